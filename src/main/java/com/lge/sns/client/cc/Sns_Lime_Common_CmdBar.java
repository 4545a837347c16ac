/*
 * Holds the items for a bottom command bar and rebuilds its row of buttons on demand. Items are
 * only queued by add, and the layout changes only when a show method runs. Each show first removes
 * all views, then adds one equally weighted button per item. If more than four items are queued,
 * both show methods leave the current row untouched. Disabled-looking buttons come from items
 * without a listener.
 */
package com.lge.sns.client.cc;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lge.sns.R;

import java.util.ArrayList;

/**
 * 하단 메뉴 관련
 * 
 * 최대 4개의 메뉴 아이템을 관리
 * 
 */
public class Sns_Lime_Common_CmdBar {

    LinearLayout mrCmdBarLayout = null;
    /**
     * Order matters: buttons are laid out left to right in this list order, and setNumOnCmdItem
     * indexes into it.
     */
    ArrayList<Native_CmdBar_Item> nativeCmdItemAr = new ArrayList<Native_CmdBar_Item>();
    Context mrContext;

    protected Sns_Lime_Common_CmdBar(LinearLayout arLinearLayout, Context arContext) {
        mrContext = arContext;
        mrCmdBarLayout = arLinearLayout;
    }

    static class Native_CmdBar_Item {
        public Native_CmdBar_Item(String asLabel, boolean infoNum, View.OnClickListener arListener) {
            this.msLabel = asLabel;
            this.mrListener = arListener;
            this.infoNum = infoNum;
            // Counts start at zero, so a count-enabled item shows its plain label until a positive
            // number is set.
            this.numOf = 0;
        }

        String msLabel;
        View.OnClickListener mrListener;
        
        private boolean infoNum;
        private int numOf;
    }

    protected void add(String asLabel, boolean infoNum, View.OnClickListener arListener) {
    	Native_CmdBar_Item lrItem = new Native_CmdBar_Item(asLabel, infoNum, arListener);
        nativeCmdItemAr.add(lrItem);
    }
    
    protected int getCmdItemSize(){
    	return nativeCmdItemAr.size();
    }
    
    protected void clear() {
    	nativeCmdItemAr.clear();
    }

    protected void show() {
        int lnSize = nativeCmdItemAr.size();

        // The size shrinks as items are added: 1 item gives 20sp, 2 give 18sp, 3 give 16sp and 4
        // give 14sp.
        if(lnSize <= 4){
        	mrCmdBarLayout.removeAllViews();
            switch (lnSize) {
                case 4:
                        for(int i = 0 ; i <lnSize ; i++)
                            addViewInternal(nativeCmdItemAr.get(i), 14);
                        break;
                case 3:
                        for(int i = 0 ; i <lnSize ; i++)
                            addViewInternal(nativeCmdItemAr.get(i), 16);
                        break;
                case 2:
                        for(int i = 0 ; i <lnSize ; i++)
                            addViewInternal(nativeCmdItemAr.get(i), 18);
                        break;
                case 1:
                        for(int i = 0 ; i <lnSize ; i++)
                            addViewInternal(nativeCmdItemAr.get(i), 20);
                        break;
                // With more than four ruled out above, this branch is only reached with zero
                // items, so it leaves the bar empty.
                default:
                        for(int i = 0 ; i <lnSize ; i++)
                            addViewInternal(nativeCmdItemAr.get(i), 14);
            }
        }
    }

    /**
     * Uses one caller-given sp size for every button in place of the count-based sizes.
     */
    protected void show(float ac_fTextSize) {
        int len =  nativeCmdItemAr.size();

        if(len <= 4){
        	mrCmdBarLayout.removeAllViews();
            for (int i=0;i<len;i++)
                addViewInternal(nativeCmdItemAr.get(i), ac_fTextSize);
        }
    }
    
    protected void setNumOnCmdItem(int aItemIndex, int numOf){
    	// An index outside 0 to size minus one throws from ArrayList.get before any update.
    	Native_CmdBar_Item cmdItem = nativeCmdItemAr.get(aItemIndex);
    	if(cmdItem != null){
    		cmdItem.numOf = numOf;
    	}
    	// Redraws with count-based sizes even if the bar was last drawn with show(float).
    	show();
    }

    /**
     * ac_fTextSize unit : sp
     * @param aCmdItem
     * @param ac_fTextSize
     */
    private void addViewInternal(Native_CmdBar_Item aCmdItem, float ac_fTextSize) {
    	FrameLayout rFrame = new FrameLayout(mrContext);
    	Button rButton = new Button(mrContext);
    	
    	// For example, label "Inbox" with count 3 becomes "Inbox(3)", and a count of 0 or less
    	// leaves "Inbox".
    	if(aCmdItem.infoNum){
    		
    		if(aCmdItem.numOf > 0){
    			rButton.setText(aCmdItem.msLabel + "(" + aCmdItem.numOf + ")");
    		}else{
    			rButton.setText(aCmdItem.msLabel);
    		}
    	}else{
    		rButton.setText(aCmdItem.msLabel);
    	}
    	
    	// Sets left and right padding to 10 pixels and keeps the theme's top and bottom padding.
    	rButton.setPadding(10, rButton.getPaddingTop(), 10, rButton.getPaddingBottom());
    	
        rButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ac_fTextSize);
        rButton.setGravity(Gravity.CENTER);
        rButton.setSingleLine();
    	// A limit of -1 repeats the marquee forever. The view must be selected, as set two lines
    	// below, for a single-line marquee to scroll.
    	rButton.setMarqueeRepeatLimit(-1);
    	rButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    	rButton.setSelected(true);
    	
    	// An item with no listener is drawn grey and takes no focus or clicks.
    	if (aCmdItem.mrListener != null) {
    		rButton.setOnClickListener(aCmdItem.mrListener);
    	}
    	else {
    		rButton.setFocusable(false);
    		rButton.setClickable(false);
    		rButton.setTextColor(mrContext.getResources().getColor(R.color.rgb_127_127_127));
    	}

    	rFrame.addView(rButton);

        // Weight 1 on each frame splits the bar width equally, for example four items each get a
        // quarter.
        mrCmdBarLayout.addView(rFrame, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1
                    ));
    }
}
