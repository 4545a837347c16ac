/*
 * Bound service that gives other processes account queries and change notifications through the
 * IAccountService binder. Query methods call the account facade from the SnsManager singleton and
 * catch any exception, returning 0 or null in its place. Remote callbacks are kept in a
 * RemoteCallbackList. One inner listener is attached to the facade on each registration and
 * forwards account added, removed and updated events to every registered callback. Creating or
 * starting the service runs auto-login for all accounts.
 */
package com.lge.sns.service.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.util.Logging;

import java.util.List;

public class AccountService extends Service
{
	/**
	 * RemoteCallbackList drops callbacks whose hosting process has died and lets a broadcast walk
	 * a snapshot while other callers register or unregister.
	 */
	final RemoteCallbackList<IAccountServiceCallback> mCallbacks = new RemoteCallbackList<IAccountServiceCallback>();

	private IAccountService.Stub myRemoteServiceStub = new IAccountService.Stub()
	{
		// One listener instance per stub, so adding it to and removing it from the facade always
		// refer to the same object.
		AccountListener accountListener = new AccountListener();

		@Override
		public int checkLogIn(String snsId)
		{
			int ret;
			try
			{
				IAccountFacade account = SnsManager.getInstance().getAccount(getApplicationContext());
				// A result of 1 counts as logged in. Any other value falls back to the widget
				// check, and that check's value is returned as it is. An exception gives 0.
				int result = account.checkLogIn(snsId, true);
				if (result != 1)
				{
					result = account.checkLogInForWidget(snsId);
				}

				ret = result;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ret = 0;
			}

			return ret;
		}

		@Override
		public String getUserId(String snsId)
		{
			String userId;
			try
			{
				userId = SnsManager.getInstance().getAccount(getApplicationContext()).getUserId(snsId, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				userId = null;
			}
			return userId;
		}

		@Override
		public AccountInfo getAccountInfo(String snsId)
		{
			AccountInfo accountInfo;
			try
			{
				accountInfo = SnsManager.getInstance().getAccount(getApplicationContext()).getAccountInfoByMain(snsId, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				accountInfo = null;
			}
			return accountInfo;
		}

		@Override
		public List<AccountInfo> getAccountList()
		{
			List<AccountInfo> accountInfo;
			try
			{
				IAccountFacade account = SnsManager.getInstance().getAccount(getApplicationContext());
				accountInfo = account.getAccountList();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				accountInfo = null;
			}
			return accountInfo;
		}

		@Override
		public void registerCallback(IAccountServiceCallback cb) throws RemoteException
		{
			// Add listener
			IAccountFacade account = SnsManager.getInstance().getAccount(getApplicationContext());
			// The facade listener is added before the null check, so it is attached on every call,
			// even when the callback is null.
			account.addAccountListener(accountListener);

			if (cb != null)
			{
				mCallbacks.register(cb);
			}
		}

		@Override
		public void unregisterCallback(IAccountServiceCallback cb) throws RemoteException
		{
			// Remove listener
			IAccountFacade account = SnsManager.getInstance().getAccount(getApplicationContext());
			// This mirrors registerCallback: the shared listener is removed first, and then the
			// callback is dropped if it is non-null.
			account.removeAccountListener(accountListener);
			if (cb != null)
			{
				mCallbacks.unregister(cb);
			}
		}

		class AccountListener implements IAccountFacade.AccountListener
		{
			@Override
			public void onAccountAdded(AccountInfo account)
			{
				// beginBroadcast must be paired with finishBroadcast, so the finally block is
				// needed. A RemoteException from one callback is ignored so the rest are still
				// notified.
				final int count = mCallbacks.beginBroadcast();
				try
				{
					for (int i = 0; i < count; i++)
					{
						try
						{
							mCallbacks.getBroadcastItem(i).onAccountAdded(account);
						}
						catch (RemoteException e)
						{
						}
					}
				}
				finally
				{
					mCallbacks.finishBroadcast();
				}
			}

			@Override
			public void onAccountRemoved(AccountInfo account)
			{
				// Same broadcast pattern as onAccountAdded, so removal events reach every callback
				// that is still registered.
				final int count = mCallbacks.beginBroadcast();
				try
				{
					for (int i = 0; i < count; i++)
					{
						try
						{
							mCallbacks.getBroadcastItem(i).onAccountRemoved(account);
						}
						catch (RemoteException e)
						{
						}
					}
				}
				finally
				{
					mCallbacks.finishBroadcast();
				}
			}

			@Override
			public void onAccountUpdated(AccountInfo account)
			{
				// Same broadcast pattern again, used for account updates.
				final int count = mCallbacks.beginBroadcast();
				try
				{
					for (int i = 0; i < count; i++)
					{
						try
						{
							mCallbacks.getBroadcastItem(i).onAccountUpdated(account);
						}
						catch (RemoteException e)
						{
						}
					}
				}
				finally
				{
					mCallbacks.finishBroadcast();
				}
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent)
	{
		Logging.d(this.getClass().getSimpleName(), "onBind()");
		return myRemoteServiceStub;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Auto-login runs on create and again on every start command, so a service that is both
		// created and started runs it twice.
		handleStart();
		Logging.d(this.getClass().getSimpleName(), "onCreate()");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logging.d(this.getClass().getSimpleName(), "onDestroy()");
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		Logging.d(this.getClass().getSimpleName(), "onStart()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logging.d(this.getClass().getSimpleName(), "onStartCommand()");
		handleStart();
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until it is started or bound again.
		return START_NOT_STICKY;
	}

	private void handleStart()
	{
		IAccountFacade account = SnsManager.getInstance().getAccount(getApplicationContext());
		try
		{
			// Connection and response failures are only printed; the service keeps running either
			// way.
			account.autoLogInAll();
		}
		catch (ServerConnectFail e)
		{
			e.printStackTrace();
		}
		catch (InvalidResponseException e)
		{
			e.printStackTrace();
		}
	}

}
