package com.lge.sns.service.account;

import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.service.account.IAccountServiceCallback;

/** Account state of the signed-in networks, for other apps (AccountService). */
interface IAccountService {
	int checkLogIn(String snsId);
	String getUserId(String snsId);
	AccountInfo getAccountInfo(String snsId);
	List<AccountInfo> getAccountList();
	void registerCallback(IAccountServiceCallback cb);
	void unregisterCallback(IAccountServiceCallback cb);
}
