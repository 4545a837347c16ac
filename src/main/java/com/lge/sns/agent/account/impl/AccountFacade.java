/*
 * Manages SNS account sign-in, sign-out and removal. Storage and server calls go to
 * AccountBehavior, and an in-memory map records which accounts are logged in during this process.
 * Log-in paths add the account to the map, may turn on contact sync for the platform account when
 * the account is main, and tell registered listeners. Log-out paths drop the map entry, blank the
 * stored session key and notify. Deletion logs out silently, deletes the stored record, then
 * queues a background job that clears friend requests, threads, media, profiles and preferences.
 * Widget checks use per-SNS flags so the first-boot auto login is skipped once it has been
 * attempted.
 */
package com.lge.sns.agent.account.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.ContactsContract;

import com.lge.sns.Global;
import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.BaseFacade;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountFacade extends BaseFacade implements IAccountFacade {
	/**
	 * Keys are snsId + "_" + userId, for example "fb_123". A present key means the account was
	 * logged in through this facade. Both checkLogIn overloads return 0 for any account whose key
	 * is absent, without asking the server.
	 */
	Map<String, AccountInfo> accountMap = null;
	final AccountBehavior    accountBehavior;
	final IFeedFacade        feedFacade;
	final IProfileFacade     profileFacade;
	final IMediaFacade       mediaFacade;
	final IMessageFacade     messageFacade;
	final ISettingFacade     settingFacade;
	
	/**
	 * Guarded by synchronizing on the list itself in add, remove and every notify method.
	 */
	ArrayList<AccountListener> listeners = new ArrayList<AccountListener>();

	/**
	 * One flag per SNS code ("fb", "tw", "ms", "ok", "bb"). Each starts false, is set true by
	 * firstBootAutoLogInForWidget once it has attempted a login for that SNS, and can be changed
	 * through the setters at the end of the class.
	 */
	private boolean haveLaunchedAutoLoginForWidgetFB;
	private boolean haveLaunchedAutoLoginForWidgetTW;
	private boolean haveLaunchedAutoLoginForWidgetMS;
	private boolean haveLaunchedAutoLoginForWidgetOK;
	private boolean haveLaunchedAutoLoginForWidgetBB;
	
	/**
	 * The other facades are fetched once from SnsManager here and reused by the delete job and the
	 * login and logout paths.
	 */
	public AccountFacade(Context ctx) {
		super(ctx);
		accountMap = new HashMap<String, AccountInfo>();
		accountBehavior = AccountBehavior.getInstance(getContext());
		feedFacade      = SnsManager.getInstance().getFeeds(getContext());
		profileFacade   = SnsManager.getInstance().getProfile(getContext());
		mediaFacade     = SnsManager.getInstance().getMedia(getContext());
		messageFacade   = SnsManager.getInstance().getMessage(getContext());
		settingFacade   = SnsManager.getInstance().getSetting(getContext());
	}

	@Override
	public int autoLogIn(String snsId, String loginId) throws ServerConnectFail, InvalidResponseException {
		int res = 0;
		
		AccountInfo accountInfo = accountBehavior.autoLogIn(snsId, loginId);
		if (accountInfo != null) {
			if (accountInfo.isMain()) {
				setSyncOn(snsId, true);
			}
			logInAccount(accountInfo);
			
			res = 1;
			
			Logging.d("AccountFacade", "autoLogIn(String snsId, String loginId) called notifyAccountUpdated()");
			accountInfo.setLogin(true);
			notifyAccountUpdated(accountInfo);
		}
		
		return res;
	}

	@Override
	public void autoLogInAll() throws ServerConnectFail, InvalidResponseException {
		autoLogInBySnsId("fb");
		autoLogInBySnsId("ms");
		autoLogInBySnsId("tw");
	}

	@Override
	public void autoLogInBySnsId(String snsId) throws ServerConnectFail, InvalidResponseException {
		String loginId = settingFacade.getLastUserName(snsId);
		if (loginId != null && !"".equals(loginId)) {
			AccountInfo accountInfo = accountBehavior.autoLogIn(snsId, loginId);
			if (accountInfo != null) {
				if (accountInfo.isMain()) {
					setSyncOn(snsId, true);
				}
				logInAccount(accountInfo);
			}
		}
	}

	@Override
	public String authLogIn(String snsId, String loginId, String password, boolean isMain) throws ServerConnectFail, InvalidResponseException {
		String userId = null;
		
		Logging.d("AccountFacade", "authLogIn(String snsId, String loginId, String password, boolean isMain) called notifyAccountUpdated()");
		Logging.d("AccountFacade", "isMain : " + isMain);
		
		AccountInfo accountInfo = accountBehavior.authLogIn(snsId, loginId, password, isMain);
		if (accountInfo != null) {
			AccountInfo dbAccountInfo = getAccount(snsId, accountInfo.getUserId());
			if (dbAccountInfo == null) {
				accountBehavior.addAccount(accountInfo, isMain);
			}
			logInAccount(accountInfo);
			
			accountInfo.setMain(isMain);
			accountInfo.setLogin(true);
			notifyAccountAdded(accountInfo);
			
			// Sync is enabled only after listeners have seen the added account.
			if(isMain) setSyncOn(snsId,true);
			
			userId = accountInfo.getUserId();
		}
		
		return userId;
	}
	
	@Override	
	public int authLogOut(String snsId, String userId) {
		return authLogOut(snsId, userId, true);
	}

	/**
	 * @param needNotify notifyAccountUpdated(AccountInfo account) 호출 여부를 정합니다. deleteAccount(String snsId, String userId)에서 호출할 때는 notifyAccountRemoved(AccountInfo account)를 호출하므로 notifyAccountUpdated(AccountInfo account)는 호출되지 않도록 <b>false</b>로 설정합니다. 
	 */
	private int authLogOut(String snsId, String userId, boolean needNotify) {
		BackgroundJobManager.getInstance(snsId+"_"+userId).interruptJob();
		settingFacade.cancelAlarm(snsId);
		logOutAccount(snsId, userId);
		
		// Preferences file is named by snsId with mode 0 (private). commit writes synchronously,
		// so the empty key is stored before AccountBehavior logs out.
		SharedPreferences pref = getContext().getSharedPreferences(snsId,0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Global.getStringSessionKey(snsId), "");
		editor.commit();

		accountBehavior.authLogOut(snsId, userId);
		
		// The record is read after logout, so it relies on logout leaving the stored account in
		// place. Only its login flag is reported as false.
		AccountInfo accountInfo = getAccount(snsId, userId);
		if(accountInfo != null && needNotify){
			if(accountInfo.isMain())
				setSyncOn(snsId, false);

			Logging.d("AccountFacade", "authLogOut() called notifyAccountUpdated()");
			accountInfo.setLogin(false);
			notifyAccountUpdated(accountInfo);
		}
		
		return 1;
	}
	
	/**
	 * <p>SNS별로 한 번만, Shared Preference에 저장된 로그인 ID로 자동 로그인을 시도합니다.</p>
	 * <ol>
	 * <li>기기의 Shared Preference에 설정데이터가 없는 경우 -> 로그인을 시도하지 않습니다.</li>
	 * </ol>
	 */
	public int firstBootAutoLogInForWidget(String snsId) throws ServerConnectFail, InvalidResponseException {
		// 1. 해당 SNS의 haveLaunchedAutoLoginForWidget 멤버변수가 이미 참이면 로그인을 시도하지 않습니다.
		Logging.d("AccountFacade", "executing firstBootAutoLogInForWidget()...");
		Logging.d("AccountFacade", "haveLaunchedAutoLoginForWidgetFB : " + haveLaunchedAutoLoginForWidgetFB);
		Logging.d("AccountFacade", "haveLaunchedAutoLoginForWidgetTW : " + haveLaunchedAutoLoginForWidgetTW);
		Logging.d("AccountFacade", "haveLaunchedAutoLoginForWidgetMS : " + haveLaunchedAutoLoginForWidgetMS);
		Logging.d("AccountFacade", "haveLaunchedAutoLoginForWidgetOK : " + haveLaunchedAutoLoginForWidgetOK);
		Logging.d("AccountFacade", "haveLaunchedAutoLoginForWidgetBB : " + haveLaunchedAutoLoginForWidgetBB);
		
		// An snsId that is not one of the five codes never matches, so the method returns 0
		// without trying.
		int ret = 0;
		if( ("fb".equals(snsId) && !haveLaunchedAutoLoginForWidgetFB) ||
			("tw".equals(snsId) && !haveLaunchedAutoLoginForWidgetTW) ||
			("ms".equals(snsId) && !haveLaunchedAutoLoginForWidgetMS) ||
			("ok".equals(snsId) && !haveLaunchedAutoLoginForWidgetOK) ||
			("bb".equals(snsId) && !haveLaunchedAutoLoginForWidgetBB) 
		  ) 
		{
			Logging.d("AccountFacade", "[" + snsId + "] firstBootAutoLogInForWidget() has been executed.");
			
			// 2. SNS 로그인 데이터가 존재하는 지 확인합니다. Shared Preference에 User Login Key 값을 확인합니다.
			String currentLoginId = accountBehavior.getPrefUserLoginId(snsId);
			Logging.d("AccountFacade", "[" + snsId + "] currentLoginId: " + currentLoginId);
			// When no stored login id exists, the flag stays false, so a later call checks again.
			if (currentLoginId != null && !"".equals(currentLoginId)) {
				// 3. 로그인 관련 데이터가 존재했다면, 로그인을 시도합니다. 여기서 ServerConnectFail이 발생할 수 있습니다.
				ret = autoLogIn(snsId, currentLoginId);
								
				// The flag is set even when autoLogIn returned 0. If autoLogIn throws, this point
				// is never reached, so the flag stays false and the next call retries.
				if( "fb".equals(snsId) )
				{
					haveLaunchedAutoLoginForWidgetFB = true;
				}
				else if( "tw".equals(snsId) )
				{
					haveLaunchedAutoLoginForWidgetTW = true;
				}
				else if( "ms".equals(snsId) )
				{
					haveLaunchedAutoLoginForWidgetMS = true;
				}
				else if( "ok".equals(snsId) )
				{
					haveLaunchedAutoLoginForWidgetOK = true;
				}
				else if( "bb".equals(snsId) )
				{
					haveLaunchedAutoLoginForWidgetBB = true;
				}
			}
		} 
	    return ret;
	}
	
	/**
	 * Looks up the non-main account for the SNS. Returns true only when that account exists and
	 * its "snsId_userId" key is in the map; a missing non-main account gives false.
	 */
	private boolean isAccountMapContainsTempKey(String snsId)
	{
		Logging.d("AccountFacade", "executing isAccountMapContainsTempKey()...");
		String tempID = getUserId(snsId, false);
		boolean ret = false;
		
		if( tempID != null )
		{
			Logging.d("AccountFacade", "temp account :" + snsId+"_"+tempID);
			// accountMap에 메인이 아닌 계정의 키가 존재하는 지 확인합니다.
			ret = accountMap.containsKey(snsId+"_"+tempID);
		}
		else{
			Logging.d("AccountFacade", "temp account is null");
		}
		
		return ret;
	}
	
	/**
	 * <p>accountMap에 로그인 기록이 없는 경우에 첫 부팅 유저라고 판단하고 firstBootAutoLogInForWidget(String snsId)로 로그인을 시도합니다.</p>
	 */
	@Override
	public int checkLogInForWidget(String snsId) throws ServerConnectFail, InvalidResponseException {
		// Returns 0 at once when the SNS has no main account.
		String userId = getUserId(snsId, true);
		
		if (userId == null)
		{
			return 0;
		}
		
		// checkLogin(메인계정) 성공 && accountMap에 키가 없는 경우 && accountMap에 메인이 아닌 계정의 키가 없는 경우 -> 자동 로그인 시도 후 결과를 리턴합니다.
		int res = 0;
		// Example: main user "123" on "fb", checkLogin returns 1, "fb_123" is not in the map, and
		// the non-main fb account is not logged in. That means nothing has logged in yet this run,
		// so the first-boot path is taken. ServerConnectFail from checkLogin propagates.
		if (accountBehavior.checkLogin(snsId, userId) == 1 &&
				!accountMap.containsKey(snsId + "_" + userId) && 
				!isAccountMapContainsTempKey(snsId)) 
		{
			// This log line calls checkLogin a second time.
			Logging.d("AccountFacade", "accountBehavior.checkLogin(snsId, userId) : " + accountBehavior.checkLogin(snsId, userId));
			Logging.d("AccountFacade", "accountMap.containsKey(snsId+\"_\"+userId) : " + accountMap.containsKey(snsId+"_"+userId));
			Logging.d("AccountFacade", "[" + snsId+"] the user '"+snsId+"_"+userId+"' has log-in data on sharedPreferences.");
			Logging.d("AccountFacade", "[" + snsId+"] accountMap doesn't contain key '"+snsId+"_"+userId+"'");
			
			int ret = firstBootAutoLogInForWidget(snsId);

			res = ret;
		}
		// 위 조건을 만족하지 않고 accountMap에 키가 있는 경우, accountBehavior.checkLogin(snsId, userId) 리턴값이 1 이면 res 에 1을 입력합니다.
		else if (accountMap.containsKey(snsId + "_" + userId))
		{
			// When the key is in the map but the server check is not 1, the result is 0. The map
			// entry is left in place.
			int result = accountBehavior.checkLogin(snsId, userId); 
			
			if (result == 1)
			{
				res = 1;
			}
			else
			{
				res = 0;
			}
		}
		else
		{
			res = 0;
		}
		
		return res;
	}
	
	@Override
	public int checkLogIn(String snsId, boolean isMain) {
		String userId = getUserId(snsId, isMain);
		if (userId != null)
		{
			if (accountMap.containsKey(snsId+"_"+userId)) {
				int result = 0;
				try {
					result = accountBehavior.checkLogin(snsId, userId);
				} catch (ServerConnectFail e) {
					Logging.d("AccountFacade", "checkLogIn(String snsId, boolean isMain) : Good server connection failed.");
					e.printStackTrace();
				}
				
				if (result == 1)
				{
					return 1;
				}
				else {
					return 0;
				}
			}
		}
		return 0;
	}
	
	@Override
	public int checkLogIn(String snsId, String userId) {
		if (userId != null)
		{
			if (accountMap.containsKey(snsId+"_"+userId)) {
				int result = 0;
				try {
					result = accountBehavior.checkLogin(snsId, userId);
				} catch (ServerConnectFail e) {
					Logging.d("AccountFacade", "checkLogIn(String snsId, String userId) : Good server connection failed.");
					e.printStackTrace();
				}
				
				if (result == 1)
				{
					return 1;
				}
				else {
					return 0;
				}
			}
		}
		return 0;
	}

	@Override
	public int deleteAccount(String snsId, String userId) {
		authLogOut(snsId, userId, false);
		
		// The record is read before it is deleted so the removal notice can carry it.
		AccountInfo dbAccountInfo = getAccount(snsId, userId);
		int ret = accountBehavior.deleteAccount(snsId, userId);
		// Pending jobs for the account are cleared before the cleanup job is queued as an
		// emergency job.
		BackgroundJobManager.getInstance(snsId+"_"+userId).clearJob();
		BackgroundJobManager.getInstance(snsId+"_"+userId).addEmergencyJob(getDeleteAccountJob(snsId, userId));
		
		// Listeners hear of the removal only when the delete result is positive. The cleanup job
		// is queued either way.
		if (ret > 0) {
			notifyAccountRemoved(dbAccountInfo);
		}
		
		return ret;
	}

	@Override
	public AccountInfo getAccount(String snsId, String userId) {
		return accountBehavior.getAccount(snsId, userId);
	}

	@Override
	public List<AccountInfo> getAccountList() {
		return accountBehavior.getAccountList();
	}

	@Override
	public String getUserId(String snsId, boolean isMain) {
		String userId = null;
		
		AccountInfo sAccountInfo = accountBehavior.getAccountInfoByMain(snsId, isMain);
		if (sAccountInfo != null) {
			userId = sAccountInfo.getUserId();
		}
		
		return userId;
	}

	@Override
	public AccountInfo getAccountInfoByMain(String snsId, boolean isMain) {
		return accountBehavior.getAccountInfoByMain(snsId, isMain);
	}

	@Override
	public void removeSessionKey(String snsId, String userId) {
		logOutAccount(snsId, userId);
		accountBehavior.removeSessionKey(snsId, userId);
	}

	@Override
	public String encrypt(String str) throws ServerConnectFail {
		return accountBehavior.encrypt(str);
	}

	@Override
	public void setInitStatus(String snsId, String userId, int initStatus) {
		AccountInfo sAccountInfo = accountBehavior.setInitStatus(snsId, userId, initStatus);
		if (sAccountInfo != null) {
			if(sAccountInfo.getInitStatus() == 2)
			{
				sAccountInfo.setLogin(true);
				notifyAccountUpdated(sAccountInfo);
			}
		}
	}

	@Override
	public int getInitStatus(String snsId, String userId) {
		return accountBehavior.getInitStatus(snsId, userId);
	}
	
	/**
	 * put replaces any earlier object stored under the same "snsId_userId" key.
	 */
	private void logInAccount(AccountInfo account)
	{
		accountMap.put(account.getSnsId()+"_"+account.getUserId(), account);
	}
	
	private void logOutAccount(String snsId, String userId)
	{
		accountMap.remove(snsId+"_"+userId);
	}


	@Override
	public void addAccountListener(AccountListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}		
	}

	@Override
	public void removeAccountListener(AccountListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Listeners are called while the list lock is held. Null entries are skipped.
	 */
	private void notifyAccountAdded(AccountInfo account) {
		synchronized (listeners) {
			int l = listeners.size();
			for (int i = 0; i < l; i++) {
				AccountListener listener = listeners.get(i);
				if (listener != null) {
					listener.onAccountAdded(account);
				}
			}
		}
	}
	
	/**
	 * The log line reads the account, so callers pass a non-null account whenever any listener is
	 * registered.
	 */
	private void notifyAccountUpdated(AccountInfo account) {
		Logging.d("AccountFacade", "executing notifyAccountUpdated()...");
		
		synchronized (listeners) {
			int l = listeners.size();
			for (int i = 0; i < l; i++) {
				AccountListener listener = listeners.get(i);
				if (listener != null) {
					listener.onAccountUpdated(account);
					Logging.d("AccountFacade", "["+account.getLoginId()+"] onAccountUpdated() called." +
							" account.isLogin() : "+account.isLogin()+" | account.isMain() : "+account.isMain());
				}
			}
		}
	}
	
	/**
	 * Receives the record read before deletion, which is null if no record existed. It runs only
	 * when the delete result is positive.
	 */
	private void notifyAccountRemoved(AccountInfo account) {
		synchronized (listeners) {
			int l = listeners.size();
			for (int i = 0; i < l; i++) {
				AccountListener listener = listeners.get(i);
				if (listener != null) {
					listener.onAccountRemoved(account);
				}
			}
		}
	}
	
	/**
	 * Sets automatic contacts sync for the first platform account of the SNS type. Nothing happens
	 * when the device has no such account.
	 */
	protected void setSyncOn(String snsId, boolean isChecked) {
		String authority = ContactsContract.AUTHORITY;
	    Account account = getPlatformSnsAccount(snsId); 
	    if (account != null)
	    {
	    	ContentResolver.setSyncAutomatically(account,
	                authority, isChecked);
		    Logging.i("AccountFacade", "LOGIN SETTINGS: sync with this account: "+isChecked);
	    }
	}
	
	/**
	 * Returns the first account of the type given by Global.getAccountType, or null when the array
	 * is empty.
	 */
	protected Account getPlatformSnsAccount(String snsId) {
		AccountManager accountManager = AccountManager.get(getContext());
		Account accounts[] = accountManager.getAccountsByType(Global.getAccountType(snsId));
		Account account = null;
		if (accounts.length > 0)
		    account = accounts[0];
		return account;
	}
	
	/**
	 * Builds the cleanup run after deleteAccount. Each step has its own try/catch, so a failure is
	 * logged and the later steps still run. Order: friend requests, message threads, media folders
	 * (skipped for "tw"), profiles, then reuse preferences.
	 */
	protected Runnable getDeleteAccountJob(final String snsId, final String userId) {
	    return new Runnable() {
	        public void run() {
	        	try{
		            Long startTime;
		            
		            try{
			            startTime = System.currentTimeMillis();
			            
			            Logging.d("AccountFacade", "Delete Friend Request start ");	
			        	// 기능의 실행이 실패시 Thread를 종료하지 않도록 하기 위해 개별 try catch를 수행합니다.
			        	profileFacade.deleteFriendRequestAll(snsId,userId);
			        	
			        	Logging.d("AccountFacade", "Delete Friend Request end : " + (System.currentTimeMillis()-startTime));
		            }
		            catch(Exception e){
		            	Logging.e("AccountFacade",e.getMessage(),e);
		            }
		            
		            try{
			            startTime = System.currentTimeMillis();
			            
			            Logging.d("AccountFacade", "Delete Thread start ");	
			            messageFacade.deleteThreadAll(snsId, userId);
			            Logging.d("AccountFacade", "Delete Thread end : " + (System.currentTimeMillis()-startTime));
			        	
		            }
		            catch(Exception e){
		            	Logging.e("AccountFacade",e.getMessage(),e);
		            }
		            
		            if(!"tw".equals(snsId)){
		            	try{
		            		startTime = System.currentTimeMillis();
		            		
		                    Logging.d("AccountFacade", "Delete Media start");
		    	        	mediaFacade.deleteMediaFolders(snsId, userId);
		    	        	Logging.d("AccountFacade", "Delete Media end : " + (System.currentTimeMillis()-startTime));	            	
		            	}
		            	catch(Exception e){
	            		Logging.e("AccountFacade",e.getMessage(),e);
		            	}
		            }
		            
		            try{
		            	startTime = System.currentTimeMillis();
	
		            	Logging.d("AccountFacade", "Delete Profile start");
		            	profileFacade.deleteProfiles(snsId, userId);
		        		Logging.d("AccountFacade", "Delete Profile end : " + (System.currentTimeMillis()-startTime));	            	
		            }
		            catch(Exception e){
		            	Logging.e("AccountFacade",e.getMessage(),e);
		            }
	        
		            try{
		            	Logging.d("AccountFacade", "Reset Preference");
		            	settingFacade.initAllReusePreferences(snsId);
		            }
		            catch(Exception e){
		            	Logging.e("AccountFacade",e.getMessage(),e);
		            }
	        	}finally{
	        		Logging.d("AccountFacade", "Facebook Initilizing Complete");
	        	}
	        }
	    };
	}
	
	@Override
	public void setHaveLaunchedAutoLoginForWidgetFB(boolean haveLaunchedAutoLoginForWidgetFB){
		this.haveLaunchedAutoLoginForWidgetFB=haveLaunchedAutoLoginForWidgetFB;
	}
	
	@Override
	public void setHaveLaunchedAutoLoginForWidgetTW(boolean haveLaunchedAutoLoginForWidgetTW){
		this.haveLaunchedAutoLoginForWidgetTW=haveLaunchedAutoLoginForWidgetTW;
	}
	
	@Override
	public void setHaveLaunchedAutoLoginForWidgetMS(boolean haveLaunchedAutoLoginForWidgetMS){
		this.haveLaunchedAutoLoginForWidgetMS=haveLaunchedAutoLoginForWidgetMS;
	}
	
	@Override
	public void setHaveLaunchedAutoLoginForWidgetOK(boolean haveLaunchedAutoLoginForWidgetOK){
		this.haveLaunchedAutoLoginForWidgetOK=haveLaunchedAutoLoginForWidgetOK;
	}
	
	@Override
	public void setHaveLaunchedAutoLoginForWidgetBB(boolean haveLaunchedAutoLoginForWidgetBB){
		this.haveLaunchedAutoLoginForWidgetBB=haveLaunchedAutoLoginForWidgetBB;
	}
}
