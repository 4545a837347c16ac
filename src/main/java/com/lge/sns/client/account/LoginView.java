/*
 * Runs the login screen for one social-network service, identified by mSnsId. It keeps a "main"
 * account, registered with the platform AccountManager and contact sync, apart from a "temp"
 * account, and both are stored through the account facade. onCreate reads stored accounts and
 * prefills the fields, and onResume re-reads the launching intent and picks auto login or manual
 * login. Manual login runs on a worker thread: encrypt, authenticate, record the result,
 * optionally register the platform account, then initialize, which may open LoginDialog with
 * request code 2. onActivityResult and onPostLoginProcess set the activity result, clear the
 * per-service "user_Logout" preference, and either open the service menu or finish.
 */
package com.lge.sns.client.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.SnsStartApp;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.AccountInitializeManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.setting.AutoRefresh;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.agent.setting.NotificationConf;
import com.lge.sns.agent.setting.impl.SettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_AccountAuthenticatorActivity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;


public class LoginView extends Sns_Lime_Common_AccountAuthenticatorActivity {

	private static final Boolean LAST_PASSWORD_FOR_DEVELOPER = false;
	/**
	 * User id from the last login attempt. After a failed manual login it can hold an exception
	 * message instead, which the click handler checks for. onActivityResult and initializeCanceled
	 * pass it back to the facade.
	 */
	protected String mInsideUserId = null;
	protected String mSnsId;
	protected String mLastUserName = null;
	/**
	 * Set by accountInitialization. onActivityResult reads it to choose the LoginDialog second
	 * step, and initializeCanceled reads it to also remove the platform account.
	 */
	protected boolean mIsMain = false;
	protected String mActionFromWhere = null;

	protected IAccountFacade mAccountFacadeAgent = null;
	protected ISettingFacade mSettingFacadeAgent = null;
	protected AccountInitializeManager mInitManagerAgent = null;
	/**
	 * Follows the sync checkbox while it is shown. When true, the login is made as the main
	 * account, and authLogIn gets true as its last argument.
	 */
	protected boolean mIsMainAccount = false;
	protected boolean mIsLoginRequired = false;
	/**
	 * Set when a main-account login starts. onPostLoginProcess then applies the sync choice, and
	 * the value is kept across instance-state saves.
	 */
	protected boolean mIsRequiredToSetPlatformSettingsAccountsAndSync = false;
	protected boolean mIsRequiredToDimSyncWithAccount = false;
	protected boolean mIsRequiredToDisplayHome = false;
	protected boolean mIsfromFeedWidget = false;
	protected boolean mIsfromStatusWidget = false;
	protected boolean mIsLogining = false;
	/**
	 * Set for launches from the account manager, an external module or an internal login. While
	 * set, a temp login under a name other than the main one is refused, and auto login is skipped
	 * if the last account used was temp.
	 */
	protected boolean mIsRequiredMainToReturn = false;
	protected boolean mIsReLogin = false;
	protected boolean mLastUseAccountIsMain = false;
	/**
	 * Copied from the "login_required" extra in initLayout and consumed once by autoLoginDecision,
	 * which resets it to false.
	 */
	protected boolean mLoginRequiredIntent = false;
	protected final Handler mHandler = new Handler();
	/**
	 * Sync-with-contacts choice passed to setSyncOn and to the platform account bundle.
	 * unDisplaySyncWithAccount forces it to false.
	 */
	protected boolean mWillBeSync = true;

	protected TextView userNameView = null;
	protected EditText passwordView = null;
	protected CheckBox mSyncCheckBox = null;
	protected TextView mSyncTextView = null;
	protected CheckBox mPassCheckBox = null;
	protected TextView mPassTextView = null;
	protected boolean mIsThisThreadFirstStarted = true;
	protected ProgressDialog mProgressHelpDialog;
	protected final Activity mSelf = this;
	protected LayoutInflater mInflater;
	protected LinearLayout mMainLayout;
	private AccountUpdateListener mAccountUpdateListener;
	private TextWatcher mUserName_TextWatcher;
	private TextWatcher mPassword_TextWatcher;
	private TransformationMethod tfm;
	private PasswordTransformationMethod passwdtm;

	/**
	 * Main and temp names are "" rather than null after getAccountsInfo, so the equals comparisons
	 * elsewhere are made on them directly; the temp id is null when no temp account exists.
	 */
	protected String mMainUserName = null;
	protected String mMainUserID = null;
	protected String mTempUserName = null;
	protected String mTempUserID = null;
	protected String mInputUserName;
	/**
	 * Holds the raw trimmed password on the UI thread, then the facade-encrypted value once the
	 * login thread has run.
	 */
	protected String mInputPassword;
	private Context ctx = null;
	/**
	 * Per-service preferences file named after mSnsId. It holds "user_Logout", read with default
	 * true, and "FB_Installed".
	 */
	protected SharedPreferences pref;

	/**
	 * Set before steps that leave and then come back to this activity, so the next onResume skips
	 * the auto-login decision once. onResume clears it when it skips.
	 */
	protected boolean isSkipResume = false;
	protected String mFromExternal = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the InfoUtil.isSecurity check fails, the activity finishes without building any
		// state. onDestroy can still run, and it checks mAccountUpdateListener for null.
		if (!InfoUtil.isSecurity()) {
			Logging.d("LoginView", "InfoUtil.isSecurity() FAILED : "
					+ Build.MANUFACTURER);
			finish();
		} else {
			Logging.d("LoginView", "onCreate -------- [NEW Login Start]");
			// Order matters. initManager creates the account facade that getAccountsInfo uses,
			// initLayout creates the views and the setting facade, and getAccountsInfo fills the
			// names that defaultInputField compares against.
			initManager();
			initLayout();
			inputValidation();
			getAccountsInfo();
			defaultInputField();

			facebook_First_Access_Dialog();

			// Registered once here and removed in onDestroy. Login steps detach it briefly around
			// their own deleteAccount calls.
			mAccountUpdateListener = new AccountUpdateListener(this, mSnsId,
					null);
			mAccountFacadeAgent.addAccountListener(mAccountUpdateListener);
			Logging.d("LoginView", "onCreate -------- [END]");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isSkipResume) {
			isSkipResume = false;
			Logging.d("LoginView", "onResume SKIP ! : isSkipResume "
					+ isSkipResume);

		} else {
			Logging.d("LoginView", "onResume");

			// inputValidation already created both watchers in onCreate, so this only runs if they
			// are missing.
			if (mUserName_TextWatcher == null || mPassword_TextWatcher == null) {
				createTextWatcher();
				userNameView.addTextChangedListener(mUserName_TextWatcher);
				passwordView.addTextChangedListener(mPassword_TextWatcher);
			}
			// The intent flags must come first, then the stored names, then the last-used name,
			// because autoLoginDecision reads all of them.
			checkWhereActionComesFrom();
			getAccountsInfo();
			getLastLoginInfo();

			autoLoginDecision();

			// The sync checkbox is offered only while no main account exists (main name ""), so
			// only that login can become the main account.
			if ("".equals(mMainUserName)) {
				Logging.d("LoginView", "[Sync CheckBox][Show!]");
				displaySyncWithAccount();
			} else {
				Logging.d("LoginView", "[Sync CheckBox][No-show!]");
				unDisplaySyncWithAccount();
			}
			Logging.i("LoginView",
					"[cty]----------------------------------------------- [End OF onResume]");
		}
	}

	@Override
	protected void onRestart() {
		Logging.d("LoginView", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Logging.d("LoginView", "onDestroy");
		super.onDestroy();
		dialog_LoggingIn_Dismiss();
		if (mAccountUpdateListener != null) {
			mAccountFacadeAgent.removeAccountListener(mAccountUpdateListener);
		}
	}

	@Override
	protected void onPause() {
		Logging.d("LoginView", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logging.d("LoginView", "onStop");
		super.onStop();
	}

	private void createAddCmdLine(boolean fOk) {
		clearCmdItem();
		// Rebuilds the command bar with one login item. When fOk is false the item gets a null
		// click listener, so it does nothing until the text watchers rebuild it with fOk true.
		addCmdItem(getString(R.string.log_in), (false == fOk ? null
				: new View.OnClickListener() {
					public void onClick(final View v) {
						Logging.i("LoginView",
								"[cty]------------------------ [Manual Login Start Clicked!]");
						// Keeps the onResume that follows the progress dialog and any later
						// dialogs from re-running the auto-login decision.
						isSkipResume = true;
						soft_keyborad_hide(v);
						dialog_LoggingIn();
						mInputUserName = userNameView.getText().toString()
								.trim();
						mInputPassword = passwordView.getText().toString()
								.trim();

						// The facade calls run on a worker thread. UI work from it goes through
						// dialog_LoggingIn_Dismiss, which posts to the UI thread.
						new Thread() {
							@Override
							public void run() {
								mInputUserName = userNameView.getText()
										.toString().trim();
								// When encryption fails, the attempt stops before any login call,
								// and ExceptionManager reports the error.
								try {
									mInputPassword = mAccountFacadeAgent
											.encrypt(passwordView.getText()
													.toString().trim());
								} catch (ServerConnectFail e) {
									dialog_LoggingIn_Dismiss();
									ExceptionManager.processExceptionForLogin(
											LoginView.this, e, mSnsId);
									return;
								}

								// Success is judged by whether the lower-case and upper-case forms
								// are equal. For example, "100002345" passes, while a message such
								// as "Connection refused" fails. A null result, from a refused
								// temp login or an exception with no message, also fails.
								mInsideUserId = startAccountLoginProcedure();
								// on failure an error message comes back instead of a caseless user id
								if (mInsideUserId != null
										&& mInsideUserId
												.toLowerCase()
												.equals(mInsideUserId
														.toUpperCase())) {
									// The last user name is recorded only after a successful
									// login, so setLoginResult stores the name that actually
									// worked.
									mLastUserName = mInputUserName;
									setLoginResult();

									// For a main login, sync is set and the platform account is
									// added before initialization starts, so later steps find the
									// platform account.
									if (mIsMainAccount) {
										setSyncOn(mSnsId, mWillBeSync);
										addAccountForPlatformSettings();
									}
									accountInitialization();
								} else {
									Logging.e("LoginView",
											"[cty]------------------------ [MANUAL LOGIN FAILED!]");
									dialog_LoggingIn_Dismiss();
								}

							}
						}.start();
					}
				}));

		invalidateCmdBar(18.f);
	}

	@Override
	protected void onActivityResult(int rc, int rv, Intent it) {
		// Request code 1 carries the initialization result and request code 2 carries the
		// LoginDialog second step. Any other request code finishes the activity.
		if (rc == 1) {
			switch (rv) {
			case RESULT_OK:
				if (mIsMain) {
					Logging.d("LoginView",
							"[cty] Login Dialog Main initialize OK--------------[Second Step]");
					isSkipResume = true;
					// After a main account is initialized, the same second-step LoginDialog is
					// opened that accountInitialization opens directly.
					Intent i = new Intent(LoginView.this, LoginDialog.class);
					i.putExtra("sns_id", mSnsId);
					i.putExtra("user_id", mInsideUserId);
					i.putExtra("user_name", mInputUserName);
					i.putExtra("STEP_NO", "SECOND");
					startActivityForResult(i, 2);
				} else {
					Logging.d("LoginView",
							"[cty] Login Dialog Temp initialize OK-------------[Second Step]");
					isSkipResume = true;
					// A temp account has no second step and goes straight to the post-login steps.
					setLogOutStatus();
					onPostLoginProcess();
				}
				break;

			case RESULT_CANCELED:
				Logging.d("LoginView",
						"[cty] Login Dialog initialize ------------------[RESULT_CANCELED]");
				isSkipResume = false;
				Logging.d("LoginView",
						"[cty] Login Dialog initialize canceled ---------[->Delete_Account]");

				// A cancelled initialization removes the account just created, and for a main
				// login the platform account too.
				initializeCanceled();
				break;

			}
		} else if (rc == 2) {
			// The id already held is kept; the LoginDialog extra is used only when this instance
			// lost it.
			if (mInsideUserId == null) {
				mInsideUserId = it.getStringExtra("user_id");
			}
			switch (rv) {
			case RESULT_CANCELED:
				Logging.d("LoginView",
						"[cty] Login Dialog Second Step --------------[RESULT_CANCELED]");
				// Cancelling the second step still marks the service as logged in, but sets no
				// result and neither finishes nor navigates.
				isSkipResume = true;
				setLogOutStatus();
				break;

			case RESULT_OK:
				Logging.d("LoginView",
						"[cty] Login Dialog Second Step OK----------------[RESULT_OK]");
				isSkipResume = true;
				setLogOutStatus();
				onPostLoginProcess();
				break;
			// Result codes 5 and 6 are handled exactly like RESULT_OK.
			case 5:
				Logging.d("LoginView",
						"[cty] Login Dialog Second Step----------------------[RESULT_2]");
				isSkipResume = true;
				setLogOutStatus();
				onPostLoginProcess();

				break;
			case 6:
				Logging.d("LoginView",
						"[cty] Login Dialog Second Step  ------------------[RESULT_OK]");
				isSkipResume = true;
				setLogOutStatus();
				onPostLoginProcess();

				break;
			}
		} else
		{
			finish();
			Logging.d("LoginView", "[cty][onActivityResult]--- requestCode :<"
					+ rc + "> resultCode :<" + rv + ">");

		}

	}

	/**
	 * Returns the logged-in user id, null when a temp login is refused, or the message of any
	 * exception caught. Each exception is also passed to ExceptionManager. The steps run in order:
	 * clean up the stored temp account, optionally log out a still-active temp session, then log
	 * in as main or temp.
	 */
	protected String startAccountLoginProcedure() {
		try {
			if (mIsMainAccount) {
				mIsRequiredToSetPlatformSettingsAccountsAndSync = true;
			}

			Logging.i("LoginView",
					"[cty] startAccountLoginProcedure() [START] ");
			mInsideUserId = null;

			// A main login under the name of the existing temp account deletes that temp record
			// first. The account listener is detached for the deletion and reattached afterwards.
			if ((mIsMainAccount && mTempUserName.equals(mInputUserName))) {

				if (mAccountUpdateListener != null) {
					mAccountFacadeAgent
							.removeAccountListener(mAccountUpdateListener);
				}

				mAccountFacadeAgent.deleteAccount(mSnsId, mTempUserID);
				mTempUserID = null;
				Logging.e("LoginView",
						"[cty] delete Temp Account in Main Regist");

				mAccountFacadeAgent.addAccountListener(mAccountUpdateListener);
			}
			// A new name that matches neither stored account replaces the temp account, so the old
			// temp record is deleted. This is skipped when a temp login would be refused anyway.
			if ((!mMainUserName.equals(mInputUserName))
					&& (!mTempUserName.equals(mInputUserName))
					&& !(mIsRequiredMainToReturn && !mIsMainAccount)) {
				if (mAccountUpdateListener != null) {
					mAccountFacadeAgent
							.removeAccountListener(mAccountUpdateListener);
				}
				if (mTempUserID != null) {
					mAccountFacadeAgent.deleteAccount(mSnsId, mTempUserID);
					mTempUserID = null;
				}
				Logging.e("LoginView",
						"[cty] delete Temp Account in New Temp Login");

				mAccountFacadeAgent.addAccountListener(mAccountUpdateListener);
			}
			// When a main login is required but the last account used was temp, and preferences
			// say it is still logged in, that temp session is logged out. The service's logout
			// preferences are reset only if authLogOut returns 1.
			if (mIsRequiredMainToReturn && !mLastUseAccountIsMain) {
				if (!pref.getBoolean("user_Logout", true)) {

					Logging.i("LoginView",
							"[cty]                    Temp LogOut Forced : "
									+ mLastUserName);
					String userId = mAccountFacadeAgent.getUserId(mSnsId, false);
					if ((userId != null)) {
						if (mAccountFacadeAgent.authLogOut(mSnsId, userId) == 1) {

							ISettingFacade settingFacade = SnsManager
									.getInstance().getSetting(LoginView.this);
							settingFacade.initPreferencesForLogout(mSnsId);
						}
					}

				}
			}
			if (mIsMainAccount || mMainUserName.equals(mInputUserName)) {
				Logging.i("LoginView",
						"[cty]                    Main LogIn        : "
								+ mInputUserName);
				mInsideUserId = mAccountFacadeAgent.authLogIn(mSnsId,
						mInputUserName, mInputPassword, true);
				setDefaultSettingValue();
			} else if (mIsRequiredMainToReturn
					&& (!mMainUserName.equals(mInputUserName))) {
				Logging.e("LoginView",
						"[cty][MainToReturn]  Temp LogIn Try ERROR! : "
								+ mInputUserName);
			} else {
				mInsideUserId = mAccountFacadeAgent.authLogIn(mSnsId,
						mInputUserName, mInputPassword, false);
				Logging.i("LoginView",
						"[cty]                    Temp LogIn        : "
								+ mInputUserName);
			}
			Logging.i("LoginView", "[cty] startAccountLoginProcedure() [END] ");
		} catch (ServerConnectFail scf) {
			Logging.e("LoginView", scf.getMessage(), scf);
			scf.printStackTrace();
			ExceptionManager.processExceptionForLogin(this, scf, mSnsId);
			return scf.getMessage();
		} catch (UnauthorizatedException uae) {
			Logging.e("LoginView", uae.getMessage(), uae);
			uae.printStackTrace();
			ExceptionManager.processExceptionForLogin(this, uae, mSnsId);
			return uae.getMessage();
		} catch (InvalidResponseException ire) {
			Logging.e("LoginView", ire.getMessage(), ire);
			ire.getStackTrace();
			ExceptionManager.processExceptionForLogin(this, ire, mSnsId);
			return ire.getMessage();
		} catch (Exception e) {
			Logging.e("LoginView", e.getMessage(), e);
			e.getStackTrace();
			ExceptionManager.processExceptionForLogin(this, e, mSnsId);
			return e.getMessage();
		}
		return mInsideUserId;
	}

	/**
	 * Logs in again with mLastUserName and stored credentials. It returns null when autoLogIn does
	 * not return 1, the exception message on an exception, and otherwise the user id when going to
	 * the home view. isSkipResume is held true only while this runs.
	 */
	protected String startAccountAutoLoginProcedure() {
		try {
			isSkipResume = true;
			mInsideUserId = null;

			Logging.i("LoginView", "[cty] AUTO LOGIN START --> :" + mLastUserName);
			if (!(mAccountFacadeAgent.autoLogIn(mSnsId, mLastUserName) == 1)) {
				Logging.e("LoginView", "AUTO LOGIN FAILED");
				return mInsideUserId;
			}
			Logging.i("LoginView", "[cty] AUTO LOGIN Agent : OK");
			setLoginResult();

			if (mIsfromFeedWidget) {
				// A launch from the feed widget fires a service PendingIntent (request code 999)
				// instead of setting an activity result.
				Intent intentAll = new Intent(
						"android.appwidget.action.ACTION_AGGREGATOR_ALL");
				PendingIntent pendingIntentAll = PendingIntent
						.getService(this, 999, intentAll,
								PendingIntent.FLAG_UPDATE_CURRENT);

				try {
					pendingIntentAll.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
				Logging.d("LoginView", "[cty][Result set]mIsfromFeedWidget= "
						+ mIsfromFeedWidget);
			}

			else if (mIsfromStatusWidget) {
				Logging.d("LoginView",
						"[cty][Result set] mIsfromStatusWidget= result set "
								+ mIsfromStatusWidget);
				Intent i = new Intent();
				setResult(RESULT_OK, i);
			} else {
				Logging.d("LoginView", "[cty][Result set] ETC ");
				Intent i = new Intent();
				setResult(RESULT_OK, i);
			}
			setLogOutStatus();
			Logging.d("LoginView",
					"[cty]------------------------ [Auto Login End!]");

			// The input fields are filled as if the user had typed them, and the id is fetched for
			// whichever account was last used, so startSnsGoToView sends the right user_id.
			if (mIsRequiredToDisplayHome) {
				Logging.d("LoginView", "[cty] Next Step : Goto Home Feed ");
				mInputUserName = mLastUserName;
				mInputPassword = "";
				if (mLastUseAccountIsMain) {
					mInsideUserId = mAccountFacadeAgent.getUserId(mSnsId, true);
				} else {
					mInsideUserId = mAccountFacadeAgent.getUserId(mSnsId, false);
				}

				startSnsGoToView();
			} else {
				Logging.d("LoginView", "[cty] Next Step : Finish~! ");
				finish();
			}
		} catch (ServerConnectFail scf) {
			Logging.e("LoginView", scf.getMessage(), scf);
			scf.printStackTrace();
			ExceptionManager.processExceptionForLogin(this, scf, mSnsId);
			return scf.getMessage();
		} catch (UnauthorizatedException uae) {
			Logging.e("LoginView", uae.getMessage(), uae);
			uae.printStackTrace();
			ExceptionManager.processExceptionForLogin(this, uae, mSnsId);
			return uae.getMessage();
		} catch (InvalidResponseException ire) {
			Logging.e("LoginView", ire.getMessage(), ire);
			ire.getStackTrace();
			ExceptionManager.processExceptionForLogin(this, ire, mSnsId);
			return ire.getMessage();
		} catch (Exception e) {
			Logging.e("LoginView", e.getMessage(), e);
			e.getStackTrace();
			ExceptionManager.processExceptionForLogin(this, e, mSnsId);
			return e.getMessage();
		} finally {
			// Cleared on every path, success included, so a later onResume is not skipped because
			// of this call.
			isSkipResume = false;
		}
		return mInsideUserId;
	}

	/**
	 * Runs after a successful login or initialization. The order is: apply sync, set the result
	 * for the caller, mark the service logged in, then open the home view or finish.
	 */
	protected void onPostLoginProcess() {
		if (mIsRequiredToSetPlatformSettingsAccountsAndSync) {
			Logging.d(
					"LoginView",
					"[cty][mIsRequiredToSetPlatformSettingsAccountsAndSync] : mWillBeSync ");
			setSyncOn(mSnsId, mWillBeSync);
		}

		if (mIsfromFeedWidget) {

			Intent intentAll = new Intent("android.appwidget.action.ACTION_AGGREGATOR_ALL");
			PendingIntent pendingIntentAll = PendingIntent.getService(this,
					999, intentAll, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				pendingIntentAll.send();

			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();

			}
			Logging.d("LoginView", "[cty][setResult]mIsfromFeedWidget= "
					+ mIsfromFeedWidget);
		}

		else if (mIsfromStatusWidget) {
			Logging.d("LoginView", "[cty][setResult]mIsfromStatusWidget= "
					+ mIsfromStatusWidget);
			Intent i = new Intent();
			setResult(RESULT_OK, i);
		} else if ("FromLGSetupWizard".equals(mFromExternal)) {
			Logging.d("LoginView",
					"[setResult]mFromExternal is FROM_LGSetupWizard -- "
							+ mFromExternal);
			Intent i = new Intent();
			i.setClassName("com.android.LGSetupWizard",
					"com.android.LGSetupWizard.EmailSnsSetup");
			i.putExtra("SNS", mSnsId);
			setResult(RESULT_OK, i);
		} else {
			Logging.d("LoginView", "[cty][setResult] etc ");
			Intent i = new Intent();
			setResult(RESULT_OK, i);
		}


		// Writing user_Logout false here lets autoLoginDecision pick auto login on the next
		// launch.
		setLogOutStatus();
		Logging.d("LoginView",
				"[cty]------------------------ [Manual Login End!]");

		if (mIsRequiredToDisplayHome) {
			Logging.d("LoginView", "[cty] Next Step : Goto Home Feed ");
			startSnsGoToView();
		} else {
			Logging.d("LoginView", "[cty] Next Step : Finish~! ");
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from the setup-wizard caller sets a cancel result before the default handling
			// finishes the activity.
			if ("FromLGSetupWizard".equals(mFromExternal)) {
				setCancelResultforLGWizard();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Also called from initLayout, so a setup-wizard launch returns RESULT_CANCELED unless
	 * onPostLoginProcess later overwrites the result.
	 */
	private void setCancelResultforLGWizard() {
		if ("FromLGSetupWizard".equals(mFromExternal)) {
			Intent intent = new Intent();
			intent.setClassName("com.android.LGSetupWizard",
					"com.android.LGSetupWizard.EmailSnsSetup");
			setResult(RESULT_CANCELED, intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only these three values are saved; the other flags are derived again from the intent in
		// onResume.
		outState.putBoolean("is_required_to_display_home",
				mIsRequiredToDisplayHome);
		outState.putBoolean(
				"is_required_to_set_platform_settings_accounts_and_sync",
				mIsRequiredToSetPlatformSettingsAccountsAndSync);

		outState.putString("action_from_where", mActionFromWhere);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		mIsRequiredToDisplayHome = savedInstanceState
				.getBoolean("is_required_to_display_home");
		mIsRequiredToSetPlatformSettingsAccountsAndSync = savedInstanceState
				.getBoolean("is_required_to_set_platform_settings_accounts_and_sync");

		mActionFromWhere = savedInstanceState.getString("action_from_where");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog;
		switch (id) {
		case 1:
			// Id 1 shares mProgressHelpDialog with dialog_LoggingIn, so dialog_LoggingIn_Dismiss
			// closes whichever of them is held there.
			mProgressHelpDialog = new ProgressDialog(this);
			mProgressHelpDialog.setMessage(getResources().getString(
					R.string.loading));
			mProgressHelpDialog.setIndeterminate(true);
			dialog = mProgressHelpDialog;
			break;
		case 2:
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.login_user_failed)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog = alertDialog;

			break;
		case 3:
			Toast.makeText(this, R.string.login_user_failed, Toast.LENGTH_SHORT);
			builder.setMessage(R.string.login_user_failed)
					.setTitle(R.string.log_in).setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dismissDialog(3);
								}
							});
			dialog = builder.create();
			break;
		case 6:
			// Shown by checkWhereActionComesFrom when an external module launches the screen while
			// only the temp account is logged in.
			builder.setMessage(R.string.main_login_confirm)
					.setTitle(R.string.main_login_confirm_title)
					.setCancelable(false)
					.setPositiveButton(R.string.log_in,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dismissDialog(6);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							});
			dialog = builder.create();

			break;
			
		case 10:
			builder.setMessage(R.string.facebook_login_popup)
					.setTitle(R.string.facebook_for_LG_title_must_not_be_translated)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dismissDialog(10);
								}
							});
			dialog = builder.create();

			break;
			
		}
		return dialog;
	}

	/**
	 * Starts the service layer only if it is not yet activated. Each startup failure shows a
	 * dialog whose OK button or back key finishes the activity, and sets isSkipResume.
	 */
	protected void initPhoneApplication() {
		if (!SnsManager.getInstance().isActivated()) {
			try {
				SnsStartApp.initSnsStart(this);
			} catch (SnsStartApp.NoNetworkException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							finish();
						}
						// Returning false lets the back key keep its normal dialog handling after
						// finish is requested.
						return false;
					}
				});
				builder.setTitle(R.string.network_error_title);
				builder.setMessage(R.string.network_error_msg);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.create().show();
				isSkipResume = true;
			} catch (SnsStartApp.SimStateException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							finish();
						}
						return false;
					}
				});

				builder.setMessage(R.string.sim_state_error);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.create().show();
				isSkipResume = true;
			} catch (SnsStartApp.UserIdentifyException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							finish();
						}
						return false;
					}
				});

				builder.setMessage(R.string.msisdn_error);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.create().show();
				isSkipResume = true;
			}
		}
	}

	/**
	 * Runs the initialize manager for the current login, as main or temp. The main/temp rule is
	 * the same one startAccountLoginProcedure applies. A null mSnsId aborts with a
	 * RuntimeException.
	 */
	protected void initFacadeAgents() {

		Logging.e("LoginView", "Initialize Facade Agents()~!");
		if (mSnsId == null) {
			throw new RuntimeException(new Throwable("No SNS ID"));
		}

		boolean isMainLogin;
		if (mIsMainAccount || mMainUserName.equals(mInputUserName)) {
			isMainLogin = true;
			Logging.i("LoginView", "[cty]initManager.initializeAccount : Main");
		} else {
			isMainLogin = false;
			Logging.i("LoginView", "[cty]initManager.initializeAccount : Temp");
		}
		mInitManagerAgent.initializeAccount(this, mSnsId, isMainLogin);

	}

	protected void startSnsGoToView() {
		// The menu action comes from UIConst for this service. display_home is added for every
		// service id except "ok", and the activity finishes after starting the menu.
		Intent intent = new Intent(UIConst.getMenuAction(mSnsId));
		intent.putExtra("sns_id", mSnsId);
		intent.putExtra("user_id", mInsideUserId);
		if (!"ok".equals(mSnsId)) {
			intent.putExtra("display_home", "true");
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Derives the routing flags from the current intent, resetting four flags first so nothing
	 * carries over from an earlier intent. A null action counts as ACTION_MAIN, which shows the
	 * home view after login.
	 */
	protected void checkWhereActionComesFrom() {
		mIsfromFeedWidget = getIntent().getBooleanExtra("fromFeedWidget",
				false);
		mIsfromStatusWidget = getIntent().getBooleanExtra("fromStatusWidget",
				false);
		mFromExternal = getIntent().getStringExtra("from_module");

		String action = getIntent().getAction();
		if (action == null) {
			action = Intent.ACTION_MAIN;
		}

		Logging.w("LoginView",
				"[cty] ---------------------------------- [checkWhereActionComesFrom]");

		mIsRequiredToDimSyncWithAccount = false;
		mIsRequiredToDisplayHome = false;
		mIsRequiredMainToReturn = false;
		mIsReLogin = false;

		if (action.equals(Intent.ACTION_MAIN)) {
			Logging.i("LoginView", "     - Starting From Icon :" + action);
			mIsRequiredToDisplayHome = true;
		} else if (action.equals(UIConst.getPlatformSettingsLoginAction(mSnsId))) {

			Logging.i("LoginView",
					"      - Starting From Account Manager :" + action);
			// An account-manager launch hides the sync option and requires the main account.
			mIsRequiredToDimSyncWithAccount = true;
			mIsRequiredMainToReturn = true;

		} else if (action.equals(UIConst.getSnsLoginAction(mSnsId)))
		{
			mActionFromWhere = getIntent().getStringExtra("from_module");
			if (mActionFromWhere != null) {
				Logging.i("LoginView", "      - Starting From External Module :"
						+ mActionFromWhere + " / " + action);
				mIsRequiredToDimSyncWithAccount = true;
				mIsRequiredMainToReturn = true;
				// The confirm dialog appears only when checkLogIn returns 0 for the main account
				// and 1 for the temp one.
				if (mAccountFacadeAgent.checkLogIn(mSnsId, true) == 0
						&& mAccountFacadeAgent.checkLogIn(mSnsId, false) == 1) {
					showDialog(6);
				}

			} else if (getIntent().getBooleanExtra("logout", true)) {
				// A re-login returns to the caller instead of the home view, and defaultInputField
				// locks the name field to the last user.
				if (getIntent().getBooleanExtra("relogin", false)) {
					Logging.i("LoginView",
							"      - Starting From Internal re-Login :"
									+ action);
					mIsRequiredToDisplayHome = false;
					mIsReLogin = true;
				} else {
					Logging.i("LoginView",
							"      - Starting From Internal Logout :" + action);
					mIsRequiredToDisplayHome = true;
				}
			} else {
				Logging.i("LoginView",
						"      - Starting From Internal Login :" + action);
				mIsRequiredToDimSyncWithAccount = true;
				mIsRequiredMainToReturn = true;
			}
		}
		
		Logging.w("LoginView", "[cty][Flag1] IsRequiredToDisplayHome: "
				+ mIsRequiredToDisplayHome);
		Logging.w("LoginView",
				"[cty][Flag2] mIsRequiredToDimSyncWithAccount: "
						+ mIsRequiredToDimSyncWithAccount);
		Logging.w("LoginView",
				"[cty] --------------------------- [End of checkWhereActionComesFrom]");

	}

	/**
	 * Names default to "" so later equals calls never see null. The main ID is not cleared when
	 * the main account is missing, so it keeps any earlier value; the temp ID is cleared.
	 */
	protected void getAccountsInfo() {

		// The main id is written only when a main account is found.
		AccountInfo mainInfo = retrieveMainAccount(mSnsId);
		mMainUserName = "";
		if (mainInfo != null) {
			mMainUserName = mainInfo.getLoginId().trim();
			mMainUserID = mainInfo.getUserId();
			if (mMainUserName == null) {

				mMainUserName = "";
			}
		}

		AccountInfo tempInfo = retrieveTempAccount(mSnsId);
		mTempUserName = "";
		mTempUserID = null;
		if (tempInfo != null) {
			mTempUserName = tempInfo.getLoginId().trim();
			mTempUserID = tempInfo.getUserId();
			if (mTempUserName == null) {
				mTempUserName = "";
			}
		}
		Logging.w("LoginView", "[cty][Flag3] mMainUserID: " + mMainUserID
				+ " mMainUserName: " + mMainUserName);
		Logging.w("LoginView", "[cty][Flag4] mTempUserID: " + mTempUserID
				+ " mTempUserName: " + mTempUserName);
	}


	/**
	 * Returns the first platform account of this service's account type, or null when there is
	 * none.
	 */
	protected Account getPlatformSnsAccount(String snsName) {
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType(Global
				.getAccountType(snsName));
		Account result = null;
		if (accounts.length > 0) {
			result = accounts[0];
		}

		return result;
	}

	/**
	 * Turns automatic contacts sync on or off for the platform account; without one it does
	 * nothing.
	 */
	protected void setSyncOn(String snsName, boolean sync) {
		Account mAccount = getPlatformSnsAccount(snsName);
		if (mAccount != null) {
			ContentResolver.setSyncAutomatically(mAccount,
					ContactsContract.AUTHORITY, sync);
			Logging.i("LoginView", "LOGIN SETTINGS: sync with this account: "
					+ sync);
		}
	}

	/**
	 * Null when the facade is missing or no main user id exists; otherwise the stored record for
	 * that id.
	 */
	private AccountInfo retrieveMainAccount(final String snsId) {
		String mainUserId = null;
		AccountInfo accountInfo = null;

		if (mAccountFacadeAgent != null) {
			mainUserId = mAccountFacadeAgent.getUserId(snsId, true);
			if (mainUserId != null) {
				accountInfo = mAccountFacadeAgent.getAccount(mSnsId, mainUserId);
			}
		}
		return accountInfo;
	}

	private AccountInfo retrieveTempAccount(final String snsId) {
		String tempUserId = null;
		AccountInfo accountInfo = null;

		if (mAccountFacadeAgent != null) {
			tempUserId = mAccountFacadeAgent.getUserId(snsId, false);
			if (tempUserId != null) {
				accountInfo = mAccountFacadeAgent.getAccount(mSnsId, tempUserId);
			}
		}
		return accountInfo;
	}

	/**
	 * Registers the platform account with the typed name, an empty password and the contacts-sync
	 * choice. No activity or callback is passed to addAccount.
	 */
	private void addAccountForPlatformSettings() {
		Bundle userData = new Bundle();
		userData.putString("username", mInputUserName);
		userData.putString("password", "");
		userData.putBoolean("contacts", mWillBeSync);

		AccountManager.get(getApplication()).addAccount(
				Global.getAccountType(mSnsId), null, null, userData, null,
				null, null);
		Logging.i("LoginView",
				"[cty] MainAccount regist process/addAccountForPlatformSettings()");
	}

	/**
	 * Removes the first platform account of this type, if one exists, with no callback.
	 */
	private void delAccountForPlatformSettings() {
		Account mAccount = getPlatformSnsAccount(mSnsId);
		if (mAccount != null) {
			Logging.i("LoginView",
					"[cty][delAccountForPlatformSettings : " + mAccount.name);
			AccountManager.get(getApplication()).removeAccount(mAccount, null,
					null);

		}
	}

	/**
	 * Called after each main login: auto refresh is switched on and both notification items are
	 * set to true.
	 */
	private void setDefaultSettingValue() {

		AutoRefresh autoRefreshConf = mSettingFacadeAgent
				.getAutoRefresh(mSnsId);
		autoRefreshConf.setAutoUpdate(true);
		mSettingFacadeAgent.setAutoRefresh(mSnsId, autoRefreshConf);

		NotificationConf nc = new NotificationConf();
		mSettingFacadeAgent.saveNotificationConf(mSnsId,
				nc.setItemsValues(mSnsId, new boolean[] { true, true }));
	}

	/**
	 * Stores the last user name and clears the manual-login requirement. On GSM phones it also
	 * stores the SIM serial, or the line number when the serial is null, under "sim_no". ctx must
	 * already be set, which initManager does.
	 */
	protected void setLoginResult() {
		mSettingFacadeAgent.setLastUserName(mSnsId, mLastUserName);

		mSettingFacadeAgent.setManualLoginRequire(mSnsId, false);

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (TelephonyManager.PHONE_TYPE_GSM == tm.getPhoneType()) {
			String sim_no = tm.getSimSerialNumber();
			if (sim_no == null) {
				sim_no = tm.getLine1Number();
			}
			if (sim_no != null) {
				SharedPreferences.Editor edit = mSettingFacadeAgent
						.getSharedPreferences().edit();
				edit.putString("sim_no", sim_no);
				edit.commit();
			}

		}
		Logging.i("LoginView", "[cty] setLoginResult() - fin");
	}

	/**
	 * A false user_Logout marks the service as logged in. autoLoginDecision reads it with default
	 * true, so a missing key means logged out.
	 */
	protected void setLogOutStatus() {

		ctx = getApplicationContext();
		SharedPreferences pref = ctx.getSharedPreferences(mSnsId,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("user_Logout", false);
		editor.commit();
	}

	/**
	 * While shown, the checkbox state decides both main registration and sync. In dim mode the
	 * checkbox is disabled and hidden again, and mIsMainAccount keeps its current checked value.
	 */
	protected void displaySyncWithAccount() {
		Logging.i("LoginView",
				"[cty][Display Setting] For The First Time : " + mSnsId);
		mSyncTextView.setVisibility(View.VISIBLE);
		mSyncCheckBox.setVisibility(View.VISIBLE);
		mIsMainAccount = mSyncCheckBox.isChecked();
		mWillBeSync = mSyncCheckBox.isChecked();

		if (mIsRequiredToDimSyncWithAccount) {
			Logging.i("LoginView", "[cty][Display Setting] Dim : " + mSnsId);
			mSyncTextView.setTextColor(R.color.lg_dim_foreground_light_disabled);
			mSyncCheckBox.setClickable(false);
			mSyncCheckBox.setEnabled(false);

			mSyncTextView.setVisibility(View.INVISIBLE);
			mSyncCheckBox.setVisibility(View.GONE);
		}

		mSyncCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Keeps mWillBeSync and mIsMainAccount equal to the checkbox on every
						// toggle.
						mSyncCheckBox.setChecked(isChecked);
						mWillBeSync = isChecked;
						mIsMainAccount = isChecked;
					}
				});
	}

	/**
	 * Hiding the option forces a temp, non-syncing login.
	 */
	protected void unDisplaySyncWithAccount() {
		mSyncTextView.setVisibility(View.INVISIBLE);
		mSyncCheckBox.setVisibility(View.GONE);
		mIsMainAccount = false;
		mWillBeSync = false;
	}

	/**
	 * Reads "last_password" from the per-service preferences, with "" when it is absent.
	 */
	private String getLastLoginPassword(String _snsId) {
		ctx = getApplicationContext();

		SharedPreferences pref = ctx.getSharedPreferences(_snsId,
				Context.MODE_PRIVATE);
		return pref.getString("last_password", "");
	}

	/**
	 * Reconciles the facade's main account with the platform account. A facade main account with
	 * no platform account is deleted. A platform account with no facade main account is removed.
	 * With neither, a "SelfDestroyLogin" extra equal to "SelfDestroyLogin" finishes the activity.
	 */
	private void checkMainAccountCosistency() {
		AccountInfo info = retrieveMainAccount(mSnsId);
		if (info != null) {
			if (getPlatformSnsAccount(mSnsId) == null) {
				if (mAccountUpdateListener != null) {
					mAccountFacadeAgent
							.removeAccountListener(mAccountUpdateListener);
				}
				mAccountFacadeAgent.deleteAccount(mSnsId, info.getUserId());
				mAccountFacadeAgent.addAccountListener(mAccountUpdateListener);
			}
		} else {
			if (getPlatformSnsAccount(mSnsId) != null) {
				delAccountForPlatformSettings();
			} else {
				if ("SelfDestroyLogin".equals(getIntent()
						.getStringExtra("SelfDestroyLogin"))) {
					finish();
				}
			}
		}
	}

	/**
	 * Can be called from any thread. A new non-cancelable dialog is shown only when none is
	 * currently showing.
	 */
	private void dialog_LoggingIn() {

		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressHelpDialog == null
						|| !mProgressHelpDialog.isShowing()) {
					mProgressHelpDialog = new ProgressDialog(LoginView.this);
					mProgressHelpDialog.setMessage(getResources().getString(
							R.string.logging_in)
							+ "...");
					mProgressHelpDialog.setIndeterminate(true);
					mProgressHelpDialog.setCancelable(false);
					mProgressHelpDialog.show();
				}
			}
		});
	}

	private void dialog_LoggingIn_Dismiss() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressHelpDialog != null) {
					mProgressHelpDialog.dismiss();
				}
			}
		});
	}

	private void soft_keyborad_hide(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Runs first in onCreate, since pref and the facade are needed by every later setup step.
	 */
	private void initManager() {
		mAccountFacadeAgent = SnsManager.getInstance().getAccount(this);
		mInitManagerAgent = AccountInitializeManager.getInstance();
		ctx = getApplicationContext();
		pref = ctx.getSharedPreferences(mSnsId, Context.MODE_PRIVATE);
		checkMainAccountCosistency();
		checkWhereActionComesFrom();
	}

	private void initLayout() {
		setTitleBarStyle(0);
		mInflater = LayoutInflater.from(this);
		mMainLayout = getMainLayout();
		if (mMainLayout.getChildCount() != 0)
			mMainLayout.removeAllViews();
		mMainLayout.addView(mInflater.inflate(R.layout.account_login_view,
				mMainLayout, false));
		userNameView = (TextView) findViewById(R.id.account_edittext_email);
		passwordView = (EditText) findViewById(R.id.account_edittext_password);
		mSyncTextView = (TextView) findViewById(R.id.account_sync_text);
		mSyncCheckBox = (CheckBox) findViewById(R.id.account_sync_checkbox);
		mPassTextView = (TextView) findViewById(R.id.show_password_text);
		mPassCheckBox = (CheckBox) findViewById(R.id.show_password_checkbox);

		// The cancel result is set before anything else, so leaving early still reports a cancel
		// to the setup-wizard caller.
		setCancelResultforLGWizard();
		initPhoneApplication();

		mTitle.setTitleIcon(mSnsId);
		mTitle.setTitleBackground(UIConst.getTitleResourceId(mSnsId));

		mSettingFacadeAgent = new SettingFacade(this);
		mLoginRequiredIntent = getIntent().getBooleanExtra(
				"login_required", false);
	}

	private void inputValidation() {
		// The user name hint depends on the service id.
		if ("tw".equals(mSnsId)) {
			userNameView.setHint(getString(R.string.username_or_email));
		} else {
			userNameView.setHint(getString(R.string.e_mail));
		}
		createTextWatcher();
		userNameView.addTextChangedListener(mUserName_TextWatcher);

		passwordView.setHint(getString(R.string.password));
		passwordView.addTextChangedListener(mPassword_TextWatcher);
		tfm = new SingleLineTransformationMethod();
		passwdtm = new PasswordTransformationMethod();
		passwordView.setTransformationMethod(passwdtm);
		passwordView.setTypeface(userNameView.getTypeface());

		mPassCheckBox.setChecked(false);
		mPassCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					// Checked: the password shows as plain text at size 20. Unchecked: it is
					// masked, at size 22 when non-empty and 20 when empty. The cursor moves to the
					// end in both cases.
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Typeface tf = userNameView.getTypeface();

						if (isChecked) {
							passwordView.setTextSize(20.0F);
							passwordView.setTransformationMethod(tfm);
							passwordView.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							passwordView.setTypeface(tf);
							passwordView.setSelection(passwordView.getText()
									.length());
							passwordView.requestFocus();
						} else {
							Editable et = passwordView.getText();
							if ((et != null) && (et.length() != 0)) {
								passwordView
										.setTextSize(22.0F);
							} else {
								passwordView
										.setTextSize(20.0F);
							}
							passwordView.setTransformationMethod(passwdtm);
							passwordView.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							passwordView.setTypeface(tf);
							passwordView.setSelection(passwordView.getText()
									.length());
							passwordView.clearFocus();
							passwordView.requestFocus();
						}
					}
				});
	}

	private void getLastLoginInfo() {
		mLastUserName = mSettingFacadeAgent.getLastUserName(mSnsId);
		if (mMainUserName != null && mMainUserName.equals(mLastUserName)) {
			mLastUseAccountIsMain = true;
		} else if (mTempUserName.equals(mLastUserName)) {
			mLastUseAccountIsMain = false;
		} else {
			mLastUserName = "";
		}

		Logging.w("LoginView", "[cty][Flag5] mLastUserName: " + mLastUserName
				+ " mLastUseAccountIsMain: " + mLastUseAccountIsMain);
	}

	private void defaultInputField() {

		getLastLoginInfo();


		// Required main login with a stored main account: the name is fixed to the main name and
		// locked. A re-login locks the last name instead. Otherwise the last name is prefilled and
		// can be edited.
		if (mIsRequiredMainToReturn && !"".equals(mMainUserName)) {

			if (mMainUserName != null) {
				userNameView.setText(mMainUserName);
				if (LAST_PASSWORD_FOR_DEVELOPER) {
					passwordView.setText(getLastLoginPassword(mSnsId));
				} else {
					passwordView.setText("");
				}
			}

			userNameView.setFocusable(false);
			userNameView.setEnabled(false);
		} else if (mIsReLogin && mLastUserName != null) {
			if (!mLastUserName.equals("")) {
				userNameView.setText(mLastUserName);
				if (LAST_PASSWORD_FOR_DEVELOPER) {
					passwordView.setText(getLastLoginPassword(mSnsId));
				} else {
					passwordView.setText("");
				}
				userNameView.setFocusable(false);
				userNameView.setEnabled(false);
			}
		} else {
			if (mLastUserName != null) {
				userNameView.setText(mLastUserName);
				if (LAST_PASSWORD_FOR_DEVELOPER) {
					passwordView.setText(getLastLoginPassword(mSnsId));
				} else {
					passwordView.setText("");
				}
			}
			userNameView.setFocusable(true);
		}

		// Login is enabled only when both fields are non-empty. With LAST_PASSWORD_FOR_DEVELOPER
		// false the password is blank here, so the first branch needs a stored password.
		if (userNameView.getText().toString().length() > 0) {
			if (passwordView.getText().toString().length() > 0) {
				createAddCmdLine(true);
				passwordView.requestFocus();
			} else {
				createAddCmdLine(false);
				passwordView.requestFocus();
			}
		} else {
			createAddCmdLine(false);
			userNameView.setEnabled(true);
			userNameView.requestFocus();
		}
	}

	private void facebook_First_Access_Dialog() {
		// The notice is shown only on the first launch for service id "fb"; the preference flag is
		// set right away so it is never shown again.
		if (mSnsId.equals("fb")) {
			boolean firstAccess = pref.getBoolean("FB_Installed", false);
			if (firstAccess == false) {
				showDialog(10);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("FB_Installed", true);
				editor.commit();
			}
		}
	}

	private void autoLoginDecision() {
		// Manual login is required if the service is marked logged out (default true), no last
		// name is known, or a progress dialog is showing. It is also required if the main account
		// must return while the last one used was temp, if "login_required" was passed, or if
		// settings demand it.
		if (pref.getBoolean("user_Logout", true) || "".equals(mLastUserName)
				|| (mProgressHelpDialog != null && mProgressHelpDialog
						.isShowing())) {
			Logging.i("LoginView",
					"[cty][Prev. Account Logout~!]: MANUAL :" + mSnsId);
			mIsLoginRequired = true;
		} else
		{
			if (mIsRequiredMainToReturn && !mLastUseAccountIsMain) {

				Logging.i(
						"LoginView",
						"[cty][Prev. Temp Account Keep][But Requestr Main LogIn And Return!]: Manual :"
								+ mSnsId);
				mIsLoginRequired = true;
			} else {
				Logging.i("LoginView", "[cty][Prev. Account Keep~!]: AUTO :"
						+ mSnsId);
				mIsLoginRequired = false;
			}
		}

		if (mLoginRequiredIntent) {
			mIsLoginRequired = true;
			mLoginRequiredIntent = false;
		}

		Logging.i("LoginView", "[cty][IsLoginRequired :" + mIsLoginRequired);

		if (mSettingFacadeAgent.isManualLoginRequire(mSnsId)) {
			mIsLoginRequired = true;
		}

		if (!mIsLoginRequired) {
			Logging.w("LoginView", "[cty] START AUTO LOGIN PRECEDURE !! ");
			// Only a null return sets manual login back to required. When auto login succeeds,
			// this method has already finished or left the activity.
			String id = startAccountAutoLoginProcedure();
			if (id == null)
			{
				Logging.w("LoginView", "[cty] START AUTO LOGIN FAIL!! : <TO MANUAL LOGIN>");
				mIsLoginRequired = true;
			}
		}
	}

	private void accountInitialization() {

		Logging.i("LoginView", "[cty]mSnsId = " + mSnsId + " mInsideUserId :"
				+ mInsideUserId);
		Logging.i("LoginView", "[cty]getInitStatus = "
				+ mAccountFacadeAgent.getInitStatus(mSnsId, mInsideUserId));
		// Any init status other than 2 runs account initialization. A main login then goes to the
		// second-step LoginDialog and a temp login finishes at once. Status 2 goes straight to
		// onPostLoginProcess.
		if (mAccountFacadeAgent.getInitStatus(mSnsId, mInsideUserId) != 2) {
			mIsMain = false;
			if (mIsMainAccount || mMainUserName.equals(mInputUserName)) {
				mIsMain = true;
			}
			initFacadeAgents();

			if (mIsMain) {
				Intent i = new Intent(LoginView.this, LoginDialog.class);
				i.putExtra("sns_id", mSnsId);
				i.putExtra("user_id", mInsideUserId);
				i.putExtra("user_name", mInputUserName);
				i.putExtra("STEP_NO", "SECOND");
				startActivityForResult(i, 2);
			}

			else {
				onPostLoginProcess();

			}
			dialog_LoggingIn_Dismiss();
		} else {
			onPostLoginProcess();
			dialog_LoggingIn_Dismiss();

		}

	}

	/**
	 * Undoes a login whose initialization was cancelled: the platform account is removed for a
	 * main login, and the facade account is always deleted.
	 */
	private void initializeCanceled() {
		if (mIsMain) {
			delAccountForPlatformSettings();
		}
		mAccountFacadeAgent.deleteAccount(mSnsId, mInsideUserId);
	}

	private void createTextWatcher() {
		// Both watchers enable login only when both fields are non-empty. The active flag skips
		// rebuilding the bar while it is already enabled, and an empty field rebuilds it disabled.
		// Example: typing a name with an empty password stays disabled, and the first password
		// character enables it.
		mUserName_TextWatcher = new TextWatcher() {
			boolean active = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				int user_input_length = editable.toString().length();
				int pass_input_length = passwordView.getText().toString()
						.length();
				if (!active && pass_input_length > 0 && user_input_length > 0) {
					active = true;
					createAddCmdLine(true);

				} else if (pass_input_length == 0 || user_input_length == 0) {
					active = false;
					createAddCmdLine(false);
				}
			}
		};

		mPassword_TextWatcher = new TextWatcher() {
			// Each watcher keeps its own active flag, so after a change in the other field this
			// one may rebuild the bar again on its next edit.
			boolean active = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				Logging.d("LoginView", "beforeTextChanged " + s.length());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logging.d("LoginView", "onTextChanged " + s.length());
			}

			@Override
			public void afterTextChanged(Editable editable) {
				int pass_input_length = editable.toString().length();
				int user_input_length = userNameView.getText().toString()
						.length();
				Logging.d("LoginView", "afterTextChanged2"
						+ ",pass_input_length=" + pass_input_length
						+ ",user_input_length= " + user_input_length);
				if (!active && pass_input_length > 0 && user_input_length > 0) {
					active = true;
					createAddCmdLine(active);
				} else if (pass_input_length == 0 || user_input_length == 0) {
					active = false;
					createAddCmdLine(active);
				}
			}
		};
	}

}
