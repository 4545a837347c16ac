/*
 * Screen shown after login that offers to import the friends of the account named by the sns_id
 * and user_id extras. "Import friends" starts the import wizard action with request code 7, and a
 * RESULT_OK from it is passed to this screen's caller. "Skip" and the Back key both return result
 * code 5 carrying user_id. The body text depends on whether the SNS id is "tw", "fb" or another
 * id, and the colours follow the login white theme setting.
 */
package com.lge.sns.client.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInitializeManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.InfoUtil;

public class LoginDialog extends Sns_Lime_Common_Activity {

	private static SnsManager snsManager = SnsManager.getInstance();
	AccountInitializeManager initManager;
	private IAccountFacade mAccountFacade;
	private AccountUpdateListener mAccountUpdateListener;
	protected LayoutInflater mInflater;
	protected TextView mLogging_title;
	protected TextView mLogging_txt;
	private String mSnsId;
	private String mUserId;
	protected View lineDivider;
	protected LinearLayout mMainLayout;

	protected boolean is_cancel_requested = false;
	protected boolean is_cancel_importing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(4);
		super.onCreate(savedInstanceState); 

		// initLayout must run before checkLogIn, because it is what reads mSnsId from the Intent.
		initManager();
		initLayout();
		// A result of 0 calls finish, but the method goes on and still registers the listener.
		// onDestroy removes it again.
		if (mAccountFacade.checkLogIn(mSnsId, true) == 0) {
			finish();
		}
		mAccountUpdateListener = new AccountUpdateListener(this, mSnsId, mUserId);
		mAccountFacade.addAccountListener(mAccountUpdateListener);
		ExceptionManager.processEnvCheck(this, mSnsId, mUserId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
		// Back gives the same result as Skip: code 5 with user_id in the result Intent.
		case KeyEvent.KEYCODE_BACK:
			Intent result_ii = new Intent();
			result_ii.putExtra("user_id", mUserId);
			setResult(5, result_ii);
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}



	private void initLayout() {
		Intent i = getIntent();
		// mSnsId must not be null, because equals is called on it below to pick the body text.
		mSnsId = i.getStringExtra("sns_id");
		mUserId = i.getStringExtra("user_id");

		mInflater = LayoutInflater.from(this);
		mMainLayout = getMainLayout();
		// Clears any views already in the main layout so the dialog body appears only once.
		if (mMainLayout.getChildCount() != 0) {
			mMainLayout.removeAllViews();
		}
		mMainLayout.addView(mInflater.inflate(R.layout.account_login_dialog, mMainLayout, false));

		mLogging_title = (TextView) findViewById(R.id.logging_in);
		mLogging_txt = (TextView) findViewById(R.id.logging_in_txt);
		lineDivider = (View)findViewById(R.id.divider);

		mLogging_title.setText(R.string.import_contacts_now);
		String temp;
		// "tw" and "fb" each have their own text, and every other SNS id gets the _ms variant. All
		// three take the SNS display name.
		if(mSnsId.equals("tw")){
			temp = getString(R.string.import_contacts_now_txt_tw, Global.getSnsName(mSnsId));
		}else if(mSnsId.equals("fb")){
			temp = getString(R.string.import_contacts_now_txt, Global.getSnsName(mSnsId));
		}else{
			temp = getString(R.string.import_contacts_now_txt_ms, Global.getSnsName(mSnsId));
		}
		mLogging_txt.setText(temp);

		if (InfoUtil.isLoginWhiteThemeEnabled()) {
			mMainLayout.setBackgroundColor(0xffffffff);
			mLogging_title.setTextColor(0xff000000);
			mLogging_txt.setTextColor(0xff000000);
			lineDivider.setBackgroundColor(0xffc8c8c8);
		} else {
			mMainLayout.setBackgroundColor(0xff000000);
			mLogging_title.setTextColor(0xffffffff);
			mLogging_txt.setTextColor(0xffffffff);
			lineDivider.setBackgroundColor(0xffffffff);
		}

		createAddCmdLine();
	}

	private void initManager() {
		initManager = AccountInitializeManager.getInstance();
		mAccountFacade = snsManager.getAccount(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAccountUpdateListener != null) {
			mAccountFacade.removeAccountListener(mAccountUpdateListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the wizard's request code 7 is handled, and only RESULT_OK closes this screen with
		// the same result.
		if (requestCode == 7) {
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	private void callImportWizardActivity() {
		// Passes the account to the wizard through the sns_id and user_id extras.
		Intent intent = new Intent("com.lge.sns.account.intent.action.IMPORT_WIZARD");
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mUserId);
		startActivityForResult(intent, 7);
	}

	private void createAddCmdLine() {
		// Rebuilds the command bar: it clears the old items, adds Import friends then Skip, and
		// invalidates the bar so the new items show.
		clearCmdItem();

		addCmdItem(getString(R.string.import_friends),
				new View.OnClickListener() {
			public void onClick(View v) {
				callImportWizardActivity();
			}
		});

		addCmdItem(getString(R.string.skip),
				new View.OnClickListener() {
			public void onClick(View v) {
				Intent result_ii = new Intent();
				result_ii.putExtra("user_id", mUserId);
				setResult(5, result_ii);
				finish();
			}
		});

		invalidateCmdBar();
	}
}
