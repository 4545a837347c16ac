/*
 * Turns exceptions from the SNS agent and network layers into user feedback and recovery steps.
 * For activities, work is posted to the UI thread, connectivity is checked first, and then the
 * exception type and status code choose an alert dialog, a login screen, or both. For services,
 * the same choices produce toasts and launch login through a PendingIntent. Status code 112 leads
 * to resetSession, which drops the stored session key, reloads the session token and id into the
 * network context, and writes fresh timestamps to shared preferences. Static flags are shared by
 * every caller: one keeps a second dialog from appearing within 3 seconds, and another blocks a
 * nested reset.
 */
package com.lge.sns.client.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.util.Logging;

import java.util.Calendar;

/**
 * Stateless apart from its three static fields, which are shared by every activity and service
 * that reports errors through these methods.
 */
public class ExceptionManager {

	/**
	 * Set when a dialog is shown, and cleared by that dialog's OK button or by cancelling it. Only
	 * matters together with dialogPoppedTime.
	 */
	private static boolean isDialogPopped = false;
	/**
	 * Wall-clock milliseconds when the last dialog was shown. Example: a dialog shown at 10,000
	 * blocks another at 12,500, because 10,000 >= 9,500. A request at 13,001 goes through even if
	 * the first dialog is still open, because 10,000 >= 10,001 is false.
	 */
	private static long dialogPoppedTime = 0;
	/**
	 * Set for the duration of resetSession and cleared in its finally block.
	 */
	private static boolean isResetSessionCurrentlyRunning = false;
	/**
	 * On the UI thread, asks the account facade for the login state. A result of 0 starts an
	 * auto-login for the SNS id. Connection and response failures are only printed, so the caller
	 * gets no signal that the attempt failed.
	 */
	public static void processEnvCheck(final Activity activity, final String snsId, final String userId) {
			activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAccountFacade accountFacade = SnsManager.getInstance().getAccount(activity.getApplicationContext());
				if (accountFacade.checkLogIn(snsId, userId) == 0) {
					try {
						accountFacade.autoLogInBySnsId(snsId);
					} catch (ServerConnectFail e) {
						e.printStackTrace();
					} catch (InvalidResponseException e) {
						e.printStackTrace();
					}
				}
			}
		});
					
	}
	
	
	
	/**
	 * Shows a dialog and, after OK, the login flow, but leaves the activity running.
	 */
	public static int processException(final Activity activity, final Throwable e, final String snsId, final String userId) {
		return processException(activity, e, snsId, userId, true, true, false);
	}
	
	/**
	 * Same as processException, except the activity is finished when the user presses OK on the
	 * dialog.
	 */
	public static int processExceptionAndFinish(final Activity activity, final Throwable e, final String snsId, final String userId) {
		return processException(activity, e, snsId, userId, true, true, true);
	}
	
	/**
	 * needDialog picks a dialog, and needLogin then runs login after OK. When needDialog is false
	 * and needLogin is true, login starts at once. When both are false, nothing is shown, although
	 * code 112 still resets the session. needFinish finishes the activity only through the
	 * dialog's OK button.
	 */
	public static int processException(final Activity activity, final Throwable e, final String snsId, final String userId, final boolean needDialog, final boolean needLogin, final boolean needFinish) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The offline case is handled before the exception is inspected. It passes
				// needLogin false, so no login screen follows, whatever the caller asked for.
				if (!isNetworkAvailable(activity)) {
					showAlertDialog(activity, snsId, userId, R.string.network_error_title, R.string.network_error_msg, false, false, needFinish);
				} else {
					if (e instanceof ServerConnectFail) {
						if (needDialog) {
							showAlertDialog(activity, snsId, userId, R.string.server_error_title, R.string.server_error_msg, needLogin, false, needFinish);
						} else if (!needDialog && needLogin) {
							showLoginActivity(activity, snsId, userId, false);
						} 
						Logging.w("Good_error", "ServerConnectFail", e);
					} else if (e instanceof UnauthorizatedException) {
						// The reset shows its own dialog here. That dialog sets the static guard,
						// so the showAlertDialog call just below returns early within 3 seconds.
						// Its login and finish actions then do not run.
						if (((UnauthorizatedException) e).getStatusCode() == 112) {
							ExceptionManager.resetSession(snsId, userId, activity, e, false, true);
						}

						if (needDialog) {
							showAlertDialog(activity, snsId, userId, R.string.server_api_error_title, R.string.server_api_error_msg, needLogin, false, needFinish);
						} else if (!needDialog && needLogin) {
							showLoginActivity(activity, snsId, userId, false);
						} 
					} else if (e instanceof InvalidStatusCodeException) {
						// Error code taken straight from the exception; 112, 404, 103 and 130 each
						// take a separate path below.
						int error = ((InvalidStatusCodeException) e).getStatusCode();

						if (error == 112) {
							ExceptionManager.resetSession(snsId, userId, activity, e, false, true);
						}
						if (needDialog) {
							// With 404, only a debug log is written: no dialog and no login.
							if (error == 404) {
								Logging.d("Good_error", "404 not found.");
							} else if (error == 103) {
								// Removing the key first, and passing showLoginView true, means
								// pressing OK leads to a logout and a login_required login rather
								// than a plain relogin.
								SnsManager.getInstance().getAccount(activity.getApplicationContext()).removeSessionKey(snsId, userId);
								showAlertDialog(activity, snsId, userId, R.string.server_api_error_title,
										R.string.server_api_error_msg, needLogin, true, needFinish);
							}else if (error == 130) {
								showAlertDialog(activity, snsId, userId, R.string.server_api_error_title, 
										R.string.toast_captcha, needLogin, false, needFinish);
							} else {
								showAlertDialog(activity, snsId, userId, R.string.server_api_error_title,
										R.string.server_api_error_msg, needLogin, false, needFinish);
							}
						} else if (!needDialog && needLogin) {
							if (error == 103) {
								SnsManager.getInstance().getAccount(activity.getApplicationContext()).removeSessionKey(snsId, userId);
								showLoginActivity(activity,snsId, userId, true);
							} else {
								showLoginActivity(activity, snsId, userId, false);
							}
						}
	
					} else if (e instanceof InvalidResponseException) {
						// The status code is read from the wrapped cause. Unlike the direct
						// InvalidStatusCodeException branch, 404 and 130 get the generic message
						// here.
						if (e.getCause() instanceof InvalidStatusCodeException) {
							int error = ((InvalidStatusCodeException)e.getCause()).getStatusCode();
	
							if (error == 112) {
								ExceptionManager.resetSession(snsId, userId, activity, e, false, true);
							}
	
							if (needDialog) {
								if (error == 103) {
									SnsManager.getInstance().getAccount(activity.getApplicationContext()).removeSessionKey(snsId, userId);

									showAlertDialog(activity, snsId, userId, R.string.server_api_error_title, 
											R.string.server_api_error_msg, needLogin, true, needFinish);
								} else {
									showAlertDialog(activity, snsId, userId, R.string.server_api_error_title, 
											R.string.server_api_error_msg, needLogin, false, needFinish);
								}
							} else if (!needDialog && needLogin) {
								if (error == 103) {
									SnsManager.getInstance().getAccount(activity.getApplicationContext()).removeSessionKey(snsId, userId);
									showLoginActivity(activity, snsId, userId, true);
								} else {
									showLoginActivity(activity, snsId, userId, false);
								}
							}
						} else {
							// A response error without a status-code cause gets the generic API
							// error and a plain relogin.
							if (needDialog) {
								showAlertDialog(activity, snsId, userId, R.string.server_api_error_title, R.string.server_api_error_msg, needLogin, false, needFinish);
							} else if (!needDialog && needLogin) {
								showLoginActivity(activity, snsId, userId, false);
							} 
						}
					}
				}
			}
		});
		
		// Computed on the caller's thread right after posting, without waiting for the posted
		// work. An InvalidResponseException returns 0 even when its cause carries a code, as does
		// any other throwable. Example: an InvalidStatusCodeException carrying 103 returns 103.
		int errorCode = 0;
		if (e instanceof UnauthorizatedException) {
			errorCode = ((UnauthorizatedException) e).getStatusCode();
		} else if (e instanceof InvalidStatusCodeException) {
			errorCode = ((InvalidStatusCodeException) e).getStatusCode();
		}
	
		return errorCode;
	}
	

	/**
	 * Service counterpart of processException: work runs on the service's main looper through a
	 * new Handler, and feedback is given as toasts. There is no connectivity check and no finish
	 * option, and throwables of other types still get a toast when needDialog is set.
	 */
	public static int processExceptionForWidget(final Service service, final Throwable e, final String snsId, final String userId, final boolean needDialog, final boolean needLogin) {
		// A Handler bound to the main looper lets the toast and intent work run on the main thread
		// whichever thread called in.
		Handler mHandler = new Handler(service.getMainLooper());
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				if (e instanceof ServerConnectFail) {
					if (needDialog) {
						showAlertToast(service, snsId, userId, R.string.server_error_title, R.string.server_error_msg, needLogin, false);
					} else if (!needDialog && needLogin) {
						showLoginActivity(service, snsId, userId, false);
					} 
					Logging.w("Good_error", "ServerConnectFail", e);
				} else if (e instanceof UnauthorizatedException) {
					if (needDialog) {
						showAlertToast(service, snsId, userId, R.string.server_api_error_title, R.string.server_api_error_msg, needLogin, false);
					} else if (!needDialog && needLogin) {
						showLoginActivity(service, snsId, userId, false);
					} 
				} else if (e instanceof InvalidStatusCodeException) {
					int error = ((InvalidStatusCodeException) e).getStatusCode();

					if (error == 112) {
						// For widgets, the reset shows a toast when needDialog is set, so code 112
						// can produce two toasts: one from the reset and one from the branch
						// below.
						ExceptionManager.resetSession(snsId, userId, service, e, true, needDialog);
					}

					if (needDialog) {
						// This direct-status branch does not remove the session key before asking
						// for login. The wrapped-cause branch below does remove it.
						if (error == 103) {
							showAlertToast(service, snsId, userId, R.string.server_api_error_title, R.string.server_api_error_msg, needLogin, true);
						} else if (error == 130) {
							showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
									R.string.toast_captcha, needLogin, false);
						}
						else {
							showAlertToast(service, snsId, userId, R.string.server_api_error_title, R.string.server_api_error_msg, needLogin, false);
						}
					} else if (!needDialog && needLogin) {
						if (error == 103) {
							showLoginActivity(service, snsId, userId, true);
						} else {
							showLoginActivity(service, snsId, userId, false);
						}
					}

				} else if (e instanceof InvalidResponseException) {
					if (e.getCause() instanceof InvalidStatusCodeException) {
						int error = ((InvalidStatusCodeException)e.getCause()).getStatusCode();

						// Reset for a 112 wrapped inside a response exception, before the dialog
						// or login choice below.
						if (error == 112) {
							ExceptionManager.resetSession(snsId, userId, service, e, true, needDialog);
						}

						if (needDialog) {
							if (error == 103) {
								SnsManager.getInstance().getAccount(service.getApplicationContext()).removeSessionKey(snsId, userId);
								showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
										R.string.server_api_error_msg, needLogin, true);
							} else {
								showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
										R.string.server_api_error_msg, needLogin, false);
							}
						} else if (!needDialog && needLogin) {
							if (error == 103) {
								SnsManager.getInstance().getAccount(service.getApplicationContext()).removeSessionKey(snsId, userId);
								showLoginActivity(service, snsId, userId, true);
							} else if (error == 112) {
								// The earlier resetSession call in this branch has already finished
								// and cleared the guard flag, so this call resets the session
								// again.
								resetSession(snsId, userId, service, e, true, needDialog);
							} else {
								showLoginActivity(service, snsId, userId, false);
							}
						} else {
							// Reached only when needDialog and needLogin are both false. The reset
							// above has already returned and cleared its guard, so a 112 is reset
							// a second time here.
							if (error == 112) {
								resetSession(snsId, userId, service, e, true, needDialog);
							}
						}
					} else {
						if (needDialog) {
							showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
									R.string.server_api_error_msg, needLogin, false);
						} else if (!needDialog && needLogin) {
							showLoginActivity(service, snsId, userId, false);
						} 
					}
				} else {
					// Any other throwable gets only a logged message and a generic toast, and only
					// when needDialog is set.
					if (needDialog) {
						Logging.d("Good_error", "[" + e.getMessage() + "] toasting up the error message - 2131362074");
						showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
								R.string.server_api_error_msg, needLogin, false);
					}
				}
			}
		});
		
		// Same return rule as processException: 0 for a wrapped status code or for other throwable
		// types.
		int errorCode = 0;
		if (e instanceof UnauthorizatedException) {
			errorCode = ((UnauthorizatedException) e).getStatusCode();
		} else if (e instanceof InvalidStatusCodeException) {
			errorCode = ((InvalidStatusCodeException) e).getStatusCode();
		}
		
		return errorCode;
	}
	
	/**
	 * Same decisions as processExceptionForWidget, run directly on the caller's thread with no
	 * Handler. Toast creation needs a thread with a Looper, so calling this from a plain worker
	 * thread is not enough to show the toast.
	 */
	public static int processExceptionForWidgetSynchronous(final Service service, final Throwable e, final String snsId, final String userId, boolean needDialog, boolean needLogin) {
		if (e instanceof ServerConnectFail) {
			if (needDialog) {
				showAlertToast(service, snsId, userId, R.string.server_error_title, R.string.server_error_msg, needLogin, false);
			} else if (!needDialog && needLogin) {
				showLoginActivity(service, snsId, userId, false);
			} 
			Logging.w("Good_error", "ServerConnectFail", e);
		} else if (e instanceof UnauthorizatedException) {
			if (needDialog) {
				showAlertToast(service, snsId, userId, R.string.server_api_error_title, R.string.server_api_error_msg, needLogin, false);
			} else if (!needDialog && needLogin) {
				showLoginActivity(service, snsId, userId, false);
			} 
		} else if (e instanceof InvalidStatusCodeException) {
			int error = ((InvalidStatusCodeException) e).getStatusCode();

			// Runs synchronously before any toast below, so the reset's preference writes have
			// finished by the time the error toast is shown.
			if (error == 112) {
				resetSession(snsId, userId, service, e, true, needDialog);
			}

			if (needDialog) {
				if (error == 103) {
					showAlertToast(service, snsId, userId, R.string.server_api_error_title, R.string.server_api_error_msg, needLogin, true);
				} else if (error == 130) {
					showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
							R.string.toast_captcha, needLogin, false);
				} else {
					showAlertToast(service, snsId, userId, R.string.server_api_error_title, R.string.server_api_error_msg, needLogin, false);
				}
			} else if (!needDialog && needLogin) {
				if (error == 103) {
					showLoginActivity(service, snsId, userId, true);
				} else {
					showLoginActivity(service, snsId, userId, false);
				}
			}

		} else if (e instanceof InvalidResponseException) {
			if (e.getCause() instanceof InvalidStatusCodeException) {
				int error = ((InvalidStatusCodeException)e.getCause()).getStatusCode();

				if (error == 112) {
					resetSession(snsId, userId, service, e, true, needDialog);
				}

				if (needDialog) {
					if (error == 103) {
						SnsManager.getInstance().getAccount(service.getApplicationContext()).removeSessionKey(snsId, userId);
						showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
								R.string.server_api_error_msg, needLogin, true);
					} else {
						showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
								R.string.server_api_error_msg, needLogin, false);
					}
				} else if (!needDialog && needLogin) {
					// Removes the session key again before the logout-based login, in addition to
					// any removal done by the reset for 112.
					if (error == 103) {
						SnsManager.getInstance().getAccount(service.getApplicationContext()).removeSessionKey(snsId, userId);
						showLoginActivity(service, snsId, userId, true);
					} else if (error == 112) {
						resetSession(snsId, userId, service, e, true, needDialog);
					} else {
						showLoginActivity(service, snsId, userId, false);
					}
				} else {
					// With both flags false, a second reset follows the first, because the guard
					// was already cleared in the finally block.
					if (error == 112) {
						resetSession(snsId, userId, service, e, true, needDialog);
					}
				}
			} else {
				if (needDialog) {
					showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
							R.string.server_api_error_msg, needLogin, false);
				} else if (!needDialog && needLogin) {
					showLoginActivity(service, snsId, userId, false);
				} 
			}
		} else {
			// Fallback for any other throwable, mirroring the asynchronous widget handler.
			if (needDialog) {
				Logging.d("Good_error", "[" + e.getMessage() + "] toasting up the error message - 2131362074");
				showAlertToast(service, snsId, userId, R.string.server_api_error_title, 
						R.string.server_api_error_msg, needLogin, false);
			}
		}

		// Return value as in the other handlers.
		int errorCode = 0;
		if (e instanceof UnauthorizatedException) {
			errorCode = ((UnauthorizatedException) e).getStatusCode();
		} else if (e instanceof InvalidStatusCodeException) {
			errorCode = ((InvalidStatusCodeException) e).getStatusCode();
		}

		return errorCode;
	}
	
	/**
	 * Dialog-only handling for the login screen. It uses the four-argument showAlertDialog, whose
	 * OK button only clears the guard, so no login screen or finish follows. Throwables of other
	 * types show nothing, though the offline dialog still appears.
	 */
	public static int processExceptionForLogin(final Activity activity, final Throwable e, final String snsId) {
			activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isNetworkAvailable(activity)) {
					showAlertDialog(activity, snsId, R.string.network_error_title, R.string.network_error_msg);
				} else {
					if (e instanceof ServerConnectFail) {
						showAlertDialog(activity, snsId, R.string.server_error_title, R.string.server_error_msg);
						Logging.w("Good_error", "ServerConnectFail", e);
					} else if (e instanceof UnauthorizatedException) {
						showAlertDialog(activity, snsId, R.string.log_in, R.string.login_user_failed);
						// The status code is used as the log message text so it shows in the log
						// line without the stack trace.
						Logging.w("Good_error", Integer.toString(((UnauthorizatedException) e).getStatusCode()), e);
					} else if (e instanceof InvalidStatusCodeException) {
						showAlertDialog(activity, snsId, R.string.server_api_error_title, R.string.server_api_error_msg);
						Logging.w("Good_error", Integer.toString(((InvalidStatusCodeException) e).getStatusCode()), e);
					} else if (e instanceof InvalidResponseException) {
						showAlertDialog(activity, snsId, R.string.server_api_error_title, R.string.server_api_error_msg);
						Logging.w("Good_error", "InvalidResponseException", e);
					}
				}
			}
		});
		
		int errorCode = 0;
		if (e instanceof UnauthorizatedException) {
			errorCode = ((UnauthorizatedException) e).getStatusCode();
		} else if (e instanceof InvalidStatusCodeException) {
			errorCode = ((InvalidStatusCodeException) e).getStatusCode();
		}
	
		return errorCode;
	}
	

	/**
	 * Does nothing unless checkLogIn returns 0. The login action comes from UIConst for the SNS id
	 * and is started through a PendingIntent, because a service cannot call
	 * startActivityForResult.
	 */
	private static void showLoginActivity(final Service service, final String snsId, final String userId, final boolean showLoginView) {
		IAccountFacade accountFacade = SnsManager.getInstance().getAccount(service.getApplicationContext());
		if (accountFacade.checkLogIn(snsId, userId) == 0) {
			Intent intent = new Intent(UIConst.getSnsLoginAction(snsId));
			intent.putExtra("sns_id", snsId);
			intent.putExtra("logout", true);
			intent.putExtra("relogin", true);
			if (showLoginView) {
				// When authLogOut returns 1, the logout preferences are reset and the intent is
				// marked login_required with flags that clear the activity stack above the target.
				// Any other result keeps the plain relogin intent.
				int errorCode = accountFacade.authLogOut(snsId, userId); 
				if (errorCode == 1) {
					ISettingFacade settingFacade = SnsManager.getInstance().getSetting(service.getApplicationContext());
					settingFacade.initPreferencesForLogout(snsId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.putExtra("sns_id", snsId);
					intent.putExtra("login_required", true);
				}
			} else {
				intent.putExtra("relogin", true);
			}

			// Request code 0 and no flags. The CanceledException raised if send fails is only
			// printed.
			PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	private static void showAlertToast(Service service, String snsId, String userId, int serverErrorTitle, int serverErrorMsg, boolean needLogin, boolean showLoginView) {
		// Only the message resource appears in the long toast; the title id is passed along for
		// symmetry with the dialog form.
		Toast.makeText(service.getApplicationContext(), service.getString(serverErrorMsg), Toast.LENGTH_LONG).show();
		if (needLogin) {
			showLoginActivity(service, snsId, userId, showLoginView);
		}
	}
	
	private static void showAlertDialog(final Activity activity, final String snsId, final String userId, final int titleId, final int msgId,
			final boolean needLogin, final boolean showLoginView, final boolean needFinish) {

		// Skips the dialog when the activity is finishing, or when another dialog was shown less
		// than 3000 ms ago and has not been dismissed.
		if (activity.isFinishing() || (isDialogPopped && dialogPoppedTime >= (System.currentTimeMillis() - (long)3000))) {
			return;
		}
		// Recorded before the dialog is built, so a second call arriving before show completes is
		// already blocked.
		isDialogPopped = true;
		dialogPoppedTime = System.currentTimeMillis();
		
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(titleId))
		.setMessage(activity.getString(msgId))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The guard is cleared before login or finish runs. A dialog raised by those steps
				// therefore is not suppressed.
				isDialogPopped = false;
				if (needLogin) {
					showLoginActivity(activity, snsId, userId, showLoginView);
				} 
				
				if (needFinish) {
					activity.finish();
				}
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismissing with back or outside touch clears the guard but skips both login and
				// finish.
				isDialogPopped = false;
				
			}
		}).create().show();
	}
	
	/**
	 * Activity version of login. It runs only when checkLogIn returns 0, and the result returns to
	 * the activity under request code 99999.
	 */
	private static void showLoginActivity(final Activity activity, final String snsId, final String userId, final boolean showLoginView) {
		if (SnsManager.getInstance().getAccount(activity.getApplicationContext()).checkLogIn(snsId, userId)
				== 0) {
			Intent intent = new Intent(UIConst.getSnsLoginAction(snsId));
			intent.putExtra("sns_id", snsId);
			intent.putExtra("logout", true);
			if (showLoginView) {
				// A successful logout (result 1) also finishes the current activity before the
				// login activity is started with login_required set.
				if (SnsManager.getInstance().getAccount(activity.getApplicationContext()).authLogOut(snsId, userId)
						== 1) {
					ISettingFacade settingFacade = SnsManager.getInstance().getSetting(activity.getApplicationContext());
					settingFacade.initPreferencesForLogout(snsId);
					activity.finish();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.putExtra("sns_id", snsId);
					intent.putExtra("login_required", true);
				} 
			} else {
				intent.putExtra("relogin", true);
			}
			// Still called after activity.finish() in the logout path, so the login activity is
			// started from a finishing activity.
			activity.startActivityForResult(intent, 99999);
		}
	}
	/**
	 * Four-argument form used for login errors: the same 3-second suppression, but OK and cancel
	 * only clear the guard.
	 */
	private static void showAlertDialog(final Activity activity, final String snsId, final int titleId, final int msgId) {
		if (activity.isFinishing() || (isDialogPopped && dialogPoppedTime >= (System.currentTimeMillis() - (long)3000))) {
			return;
		}
		isDialogPopped = true;
		dialogPoppedTime = System.currentTimeMillis();
		
		new AlertDialog.Builder(activity).setTitle(activity.getString(titleId))
		.setMessage(activity.getString(msgId))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isDialogPopped = false;
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isDialogPopped = false;
			}
		}).create().show();
	}

	/**
	 * No active network, reported as a null NetworkInfo, counts as unavailable. Otherwise the
	 * result is the active network's isAvailable flag.
	 */
	private static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni == null) {
			return false;
		}
		
		return ni.isAvailable();
	}
	
	/**
	 * resets session tokens and tries to restore failure due to invalid timestamps
	 * @param snsId SNS ID
	 * @param context Activity or Service context
	 * @param e exception
	 * @param isFromWidget whether this method is invoked from a widget service (true) or from an activity (false).
	 * @param isNecessaryPopUp whether an alert should be shown
	 */
	private static boolean resetSession(final String snsId, final String userId, final Context context, Throwable e, boolean isFromWidget, boolean isNecessaryPopUp) {
		// The guard is set before any work and cleared again when the method ends, so only a call
		// made while a reset is still in progress returns false and does nothing.
		if (isResetSessionCurrentlyRunning == false) {
			isResetSessionCurrentlyRunning = true; // guards against running this method again
			Logging.e("Good_error", "timestamp error detected");
			Logging.w("Good_error", "exception detail: \n" + e.getMessage());
			Logging.e("Good_error", "removing sessionKey for restoration of session info and timestamps...");

			// The stored session key is removed first, so later requests cannot reuse it even if
			// reloading the session info fails below.
			try {
				SnsManager.getInstance().getAccount(context.getApplicationContext()).removeSessionKey(snsId, userId);
				GoodContext ctx = GoodFactory.getInstance().getGoodContext();
				// Index 0 holds the token and index 1 the id. A null result leaves the context and
				// properties as they were, but the method still goes on to store timestamps.
				String[] sessionInfo = GoodFactory.getSessonTokenInitializer().getSessionInfo(ctx);
				if(sessionInfo != null){
					GoodFactory.setProperty("sessionToken", sessionInfo[0]);
					GoodFactory.setProperty("sessionId", sessionInfo[1]);
					ctx.setSessionToken(sessionInfo[0]);
					ctx.setSessionId(sessionInfo[1]);
				}
				Logging.e("Good_error", "restored session info and timestamps. re-setting timestamps...");
				
				ISettingFacade settingFacade = SnsManager.getInstance().getSetting(context.getApplicationContext());
				SharedPreferences snsPref = settingFacade.getSharedPreferences();
				
				// These three values are read from the shared network context and copied into
				// preferences, so they survive a restart of the process.
				long serverTimestamp = GoodFactory.getInstance().getGoodContext().getServerTimeStamp();
				long clientTimestamp = GoodFactory.getInstance().getGoodContext().getClientTimeStamp();
				long summedAdjustedTime = GoodFactory.getInstance().getGoodContext().getSummedAdjustedTime();
				SharedPreferences.Editor snsEditor = snsPref.edit();
				snsEditor.putLong("server_timestamp", serverTimestamp);
				snsEditor.putLong("client_timestamp", clientTimestamp);
				snsEditor.putLong("summed_adjusted_time", summedAdjustedTime);
				// Wall-clock time in whole seconds since the epoch, paired with the boot-relative
				// value below.
				snsEditor.putLong("boot_date_timestamp", Calendar.getInstance().getTime().getTime() / 1000);
				// Milliseconds since boot, divided down to whole seconds; for example, 125,900 ms
				// is stored as 125.
				snsEditor.putLong("previous_lap_timestamp", SystemClock.elapsedRealtime() / 1000);
				snsEditor.commit();
				Logging.e("Good_error", "don't panic. successfully restored session info and timestamps.");
				
				// All five widget auto-login flags are cleared, so each widget may attempt its
				// auto-login again after the reset.
				IAccountFacade accountFacade = SnsManager.getInstance().getAccount(context);
				accountFacade.setHaveLaunchedAutoLoginForWidgetFB(false);
				accountFacade.setHaveLaunchedAutoLoginForWidgetTW(false);
				accountFacade.setHaveLaunchedAutoLoginForWidgetMS(false);
				accountFacade.setHaveLaunchedAutoLoginForWidgetOK(false);
				accountFacade.setHaveLaunchedAutoLoginForWidgetBB(false);
				Logging.d("time","reseted all autoLogIn flags");

				// The context is cast according to isFromWidget: widget callers pass a Service and
				// activity callers pass an Activity. A mismatch would throw a ClassCastException.
				if(isFromWidget){
					if(isNecessaryPopUp){
						showAlertToast((Service) context, snsId, userId, R.string.server_api_error_title,
								R.string.server_api_error_msg, false, false);
					}
				}else{
					if(isNecessaryPopUp){
						showAlertDialog((Activity) context, snsId, userId, R.string.server_api_error_title,
								R.string.server_api_error_msg, false, false, false);
					}
				}
				
				// True means the reset steps finished. The shown message is still the generic API
				// error, not a success notice.
				return true;
			} catch (SNGConnectException e1) {
				Logging.e("Good_error", "failed to retrieve timestamps from GoodContext");
				e1.printStackTrace();
			} finally {
				isResetSessionCurrentlyRunning = false;
			}
		}
		// False when a reset was already in progress or when reading session info threw
		// SNGConnectException.
		return false;
	}

}
