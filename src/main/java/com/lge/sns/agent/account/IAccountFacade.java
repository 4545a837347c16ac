/*
 * Contract for account operations: credential and stored-session login, logout, reading and
 * deleting stored account records, and login-state checks. It also covers per-account
 * initialization status and change notification through AccountListener. Accounts are addressed by
 * a service id plus either a user id or a main/secondary flag. ACCOUNT_CONTENT_URI names the
 * content provider table that holds the account records.
 */
package com.lge.sns.agent.account;

import android.net.Uri;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;

import java.util.List;

public interface IAccountFacade {
	public static final Uri ACCOUNT_CONTENT_URI = Uri.parse("content://com.lge.sns.content.account.provider/account");
	
	/**
	 * Callbacks registered through addAccountListener and removed through removeAccountListener.
	 */
	public interface AccountListener{
		public void onAccountAdded(AccountInfo account);
		public void onAccountUpdated(AccountInfo account);
		public void onAccountRemoved(AccountInfo account);
	}
	
	void autoLogInAll() throws ServerConnectFail, InvalidResponseException;
	
	void autoLogInBySnsId(String snsId) throws ServerConnectFail, InvalidResponseException;
	
	int autoLogIn(String snsId, String userId) throws ServerConnectFail, InvalidResponseException;
	
	String authLogIn(String snsId, String id, String pwd, boolean isMain) throws ServerConnectFail, InvalidResponseException;
	
	int authLogOut(String snsId, String userId) ;
	
	AccountInfo getAccountInfoByMain(String snsId, boolean type);
	
	List<AccountInfo> getAccountList();
	
	AccountInfo getAccount(String snsId, String userId);
	
	int deleteAccount(String snsId, String userId) ;
	
	/**
	 * AccountInitializeManager treats a return of 1 from the isMain overload as logged in.
	 */
	int checkLogIn(String snsId, String userId);
	
	int checkLogIn(String snsId, boolean isMain);
	
	int checkLogInForWidget(String snsId) throws ServerConnectFail, InvalidResponseException ;
	
	void addAccountListener(AccountListener listener);
	
	void removeAccountListener(AccountListener listener);
	
	/**
	 * AccountInitializeManager compares against 2 as initialization completed and starts nothing
	 * for such accounts.
	 */
	void setInitStatus(String snsId, String userId, int initStatus);

	/**
	 * Callers pass isMain as type, so true selects the main account and false the secondary one.
	 */
	String getUserId(String snsId, boolean type);
	
	int getInitStatus(String snsId, String userId);
	
	String encrypt(String str) throws ServerConnectFail;
	
	void setHaveLaunchedAutoLoginForWidgetTW(boolean b);

	void setHaveLaunchedAutoLoginForWidgetFB(boolean b);

	void setHaveLaunchedAutoLoginForWidgetOK(boolean b);

	void setHaveLaunchedAutoLoginForWidgetMS(boolean b);

	void setHaveLaunchedAutoLoginForWidgetBB(boolean b);

	void removeSessionKey(String snsId, String userId);
}
