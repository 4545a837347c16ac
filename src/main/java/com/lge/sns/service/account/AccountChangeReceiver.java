/*
 * Handles an account-change broadcast by removing stored accounts whose platform account is gone
 * from the system AccountManager. The work runs on a new background thread so onReceive returns at
 * once. The thread checks four service ids in a fixed order. For each id with no AccountManager
 * account but a stored user id, it deletes the stored account and resets that service's reusable
 * preferences.
 */
package com.lge.sns.service.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.sns.Global;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.util.Logging;

public class AccountChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		Logging.e("AccountChangeReceiver", "AccountChanger Receiver Start");
		// The facade calls run off the broadcast thread; context is declared final so the
		// anonymous thread can use it.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				IAccountFacade accountFacade = SnsManager.getInstance().getAccount(context);
				ISettingFacade settingFacade = SnsManager.getInstance().getSetting(context);

				Account account;
				String userId;

				// Facebook
				account = getPlatformAccount(context, "fb");
				// Cleanup runs only when no platform account exists; if an account exists, stored
				// data stays as it is, and a null stored user id means there is nothing to delete.
				if (account == null)
				{
					userId = accountFacade.getUserId("fb", true);
					if (userId != null)
					{
						accountFacade.deleteAccount("fb", userId);
						Logging.d("AccountChangeReceiver", "Facebook Account removed");
						// Preferences are reset only after a deletion, so a service that was never
						// stored keeps its settings.
						settingFacade.initAllReusePreferences("fb");
					}
				}

				// Twitter
				account = getPlatformAccount(context, "tw");
				if (account == null)
				{
					userId = accountFacade.getUserId("tw", true);
					if (userId != null)
					{
						accountFacade.deleteAccount("tw", userId);
						Logging.d("AccountChangeReceiver", "Twitter Account removed");
						settingFacade.initAllReusePreferences("tw");
					}
				}

				// Myspace
				account = getPlatformAccount(context, "ms");
				if (account == null)
				{
					userId = accountFacade.getUserId("ms", true);
					if (userId != null)
					{
						accountFacade.deleteAccount("ms", userId);
						Logging.d("AccountChangeReceiver", "Myspace Account removed");
						settingFacade.initAllReusePreferences("ms");
					}
				}

				// Orkut
				account = getPlatformAccount(context, "ok");
				if (account == null)
				{
					userId = accountFacade.getUserId("ok", true);
					if (userId != null)
					{
						accountFacade.deleteAccount("ok", userId);
						Logging.d("AccountChangeReceiver", "Orkut Account removed");
						settingFacade.initAllReusePreferences("ok");
					}
				}
				Logging.d("AccountChangeReceiver", "AccountChanger Receiver End");
			};
		};
		t.start();
	}

	private Account getPlatformAccount(Context context, String snsId)
	{
		Logging.e("AccountChangeReceiver", "getPlatformAccount Start");
		Account account = null;
		AccountManager am = AccountManager.get(context);
		Account[] accountList = am.getAccountsByType(Global.getAccountType(snsId));

		// Any account of the type counts as present, and the first one is returned; an empty array
		// leaves the result null.
		if (accountList.length > 0)
		{
			account = accountList[0];
		}

		return account;
	}
}
