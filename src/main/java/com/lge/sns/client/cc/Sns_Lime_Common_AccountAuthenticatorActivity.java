/*
 * Wraps the platform account-authenticator screen in the shared title and command-bar frame.
 * onCreate builds the title over the common main layout before the superclass call, then finds the
 * command-bar and content containers and gives the bar container to a command-bar manager. Callers
 * add items and then call invalidateCmdBar to draw them at one chosen text size.
 */
package com.lge.sns.client.cc;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.sns.R;

/**
 * Account Manager 기능을 위해서 AccountAuthenticatorActivity에 title,Cmdbar등을 적용
 */

public class Sns_Lime_Common_AccountAuthenticatorActivity extends AccountAuthenticatorActivity {

	protected Sns_Lime_Common_Title mTitle;
	private int TitleFeature = 0;

	private Sns_Lime_Common_CmdBar mrCmdBarManager = null;
	private LinearLayout mrCmdBarLayout = null;
	private LinearLayout mrMainLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 

		// TitleFeature is read here, so setTitleBarStyle only takes effect if a subclass calls it
		// before calling super.onCreate.
		mTitle = new Sns_Lime_Common_Title(this, R.layout.lime_main_layout,
				TitleFeature, "");
		mTitle.setTitleText("");
		mTitle.setSubTitleText(getString(R.string.sub_title));

		super.onCreate(savedInstanceState);

		// These lookups depend on the view built above already holding both ids; the command-bar
		// methods below use the results.
		mrCmdBarLayout = (LinearLayout) findViewById(R.id.andy_cmdbar_layout);
		mrMainLayout = (LinearLayout) findViewById(R.id.andy_main_layout);
		mrCmdBarManager = new Sns_Lime_Common_CmdBar(mrCmdBarLayout, this);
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
	 * Every item is drawn at the given sp size; if more than four items are queued, nothing is
	 * redrawn.
	 */
	public void invalidateCmdBar(float ac_fTextSize) {
		mrCmdBarManager.show(ac_fTextSize);
	}

	public void setTitleBarStyle(int AndyTitleFeature) {
		this.TitleFeature = AndyTitleFeature;
	}

}
