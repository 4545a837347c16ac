/*
 * Same shared title and command-bar frame as the plain activity, but built on the overlay variant
 * of the main layout. This version adds command items that can show a count, for example
 * "Inbox(3)". A count update redraws the bar at once. Title clicks reach onAction only after
 * setClickOnTitleListener registers this activity with the title. As before, every method other
 * than setTitleBarStyle needs onCreate to have run first.
 */
package com.lge.sns.client.cc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lge.sns.R;

/**
 * title,Cmdbar등을 적용시키기 위한 Activity
 */
public class Sns_Lime_Common_ActivityOverlay extends Activity implements Sns_Lime_Common_Title_Listener {

	protected Sns_Lime_Common_Title mTitle;
	private int TitleFeature = 0;

	private Sns_Lime_Common_CmdBar mrCmdBarManager = null;
	private LinearLayout mrCmdBarLayout = null;
	private LinearLayout mrMainLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		mTitle = new Sns_Lime_Common_Title(this, R.layout.lime_main_overlay_layout,
				TitleFeature, "");
		mTitle.setTitleText("");
		mTitle.setSubTitleText(getString(R.string.sub_title));

		super.onCreate(savedInstanceState);

		mrCmdBarLayout = (LinearLayout) findViewById(R.id.andy_cmdbar_layout);
		mrMainLayout = (LinearLayout) findViewById(R.id.andy_main_layout);
		mrCmdBarManager = new Sns_Lime_Common_CmdBar(mrCmdBarLayout, this);
	}

	public void hideCmdBarLayout(){
		mrCmdBarLayout.setVisibility(View.GONE);
	}
	
	public void showCmdBarLayout(){
		mrCmdBarLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * title Listener 적용
	 */
	public void setClickOnTitleListener(){
		// Title button clicks are not delivered to onAction until this is called.
		mTitle.setTitleListener(this);
	}
	
	public void addCmdItem(String msLabel, View.OnClickListener mrListener) {
		mrCmdBarManager.add(msLabel, false, mrListener);
	}
	
	/**
	 * When infoNum is true, the label is drawn with the count from setNumOnCmdItem appended in
	 * parentheses once that count is above zero.
	 */
	public void addCmdItem(String msLabel, boolean infoNum, View.OnClickListener mrListener) {
		mrCmdBarManager.add(msLabel, infoNum, mrListener);
	}
	
	/**
	 * The index is a position in the order items were added. The bar is redrawn right away at the
	 * count-based text size.
	 */
	public void setNumOnCmdItem(int aItemIndex, int numOf){
		mrCmdBarManager.setNumOnCmdItem(aItemIndex, numOf);
	}
	
	/**
	 * Counts queued items, including any that are not drawn because the total is above four.
	 */
	public int getCmdItemSize(){
		return mrCmdBarManager.getCmdItemSize();
	}

	public void clearCmdItem() {
		mrCmdBarManager.clear();
	}

	public LinearLayout getMainLayout() {
		return mrMainLayout;
	}

	public void invalidateCmdBar() {
		mrCmdBarManager.show();
	}
	
	public void setTitleBarStyle(int AndyTitleFeature) {
		this.TitleFeature = AndyTitleFeature;
	}

	@Override
	public void onAction(View atSource) {
		// Toast text falls back to this when the clicked view is neither title button.
		String lc = "onAction";
        if (atSource == mTitle.getLeftButton()) {
            lc = "Left Button";
        } else if (atSource == mTitle.getRightButton()) {
        	lc = "Right Button";
        }

        Toast lrToast = Toast.makeText(this, lc, Toast.LENGTH_SHORT);
        lrToast.show();
	}
}
