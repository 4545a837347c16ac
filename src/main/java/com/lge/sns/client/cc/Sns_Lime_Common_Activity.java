/*
 * Gives ordinary screens the shared title bar and a bottom command bar. onCreate builds the title
 * over the common main layout first, then finds the bar and content containers, so the other
 * methods work only after onCreate. Subclasses queue items with addCmdItem and draw them with
 * invalidateCmdBar. They can hide or show the bar and place their own views in the main layout.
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

public class Sns_Lime_Common_Activity extends Activity implements Sns_Lime_Common_Title_Listener {

	/**
	 * Kept protected so subclasses can change the title text or reach its buttons directly.
	 */
	protected Sns_Lime_Common_Title mTitle;
	private int TitleFeature = 0;

	private Sns_Lime_Common_CmdBar mrCmdBarManager = null;
	private LinearLayout mrCmdBarLayout = null;
	private LinearLayout mrMainLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 

		mTitle = new Sns_Lime_Common_Title(this, R.layout.lime_main_layout,
				TitleFeature, "");
		mTitle.setTitleText("");
		mTitle.setSubTitleText(getString(R.string.sub_title));

		super.onCreate(savedInstanceState);

		mrCmdBarLayout = (LinearLayout) findViewById(R.id.andy_cmdbar_layout);
		mrMainLayout = (LinearLayout) findViewById(R.id.andy_main_layout);
		mrCmdBarManager = new Sns_Lime_Common_CmdBar(mrCmdBarLayout, this);
	}

	/**
	 * GONE removes the bar from layout entirely, so the main area can take its space, unlike
	 * INVISIBLE.
	 */
	public void hideCmdBarLayout(){
		mrCmdBarLayout.setVisibility(View.GONE);
	}
	
	public void showCmdBarLayout(){
		mrCmdBarLayout.setVisibility(View.VISIBLE);
	}
	
	public void addCmdItem(String msLabel, View.OnClickListener mrListener) {
		mrCmdBarManager.add(msLabel, false, mrListener);
	}

	public void clearCmdItem() {
		mrCmdBarManager.clear();
	}

	public LinearLayout getMainLayout() {
		return mrMainLayout;
	}

	/**
	 * Text size follows the item count here, for example 2 items are drawn at 18sp.
	 */
	public void invalidateCmdBar() {
		mrCmdBarManager.show();
	}
	
	public void setTitleBarStyle(int AndyTitleFeature) {
		this.TitleFeature = AndyTitleFeature;
	}
	
	/**
	 * title 선택 액션 처리
	 */
	@Override
	public void onAction(View atSource) {
		// This default text is shown for any source that is neither title button; buttons are
		// matched by reference.
		String lc = "onAction";
        if (atSource == mTitle.getLeftButton()) {
            lc = "Left Button";
        } else if (atSource == mTitle.getRightButton()) {
        	lc = "Right Button";
        }

        Toast lrToast = Toast.makeText(this, lc, Toast.LENGTH_SHORT);
        lrToast.show();
	}
	
	public Sns_Lime_Common_Title getCommonTitle() {
		return mTitle;
	}

	/**
	 * Returns the stored style, which matches the built title only if it was set before onCreate.
	 */
	public int getTitleBarStyle() {
		return TitleFeature;
	}
}
