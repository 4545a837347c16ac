/*
 * Implements account storage and login on top of the network handler. Records are kept through
 * AccountContentAdapter, and per-service session data lives in a SharedPreferences file named
 * after the service id. Credential login saves an encrypted session key and the password there;
 * auto login decrypts the stored key and hands it back to the handler. Login checks ask the
 * handler for a live session key first, then fall back to matching the last_user_name entry
 * against the main and secondary records. Network errors become ServerConnectFail; other failures
 * become InvalidResponseException or auth-specific exceptions.
 */
package com.lge.sns.agent.account.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.sns.Global;
import com.lge.sns.agent.BaseBehavior;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.content.account.AccountContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.ICommunityNetworkHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;

public class AccountBehavior extends BaseBehavior{	
	private final AccountContentAdapter accountAdapter;	
	private static AccountBehavior instance;
	
	protected AccountBehavior(Context ctx) {
		super(ctx);
		accountAdapter = new AccountContentAdapter(ctx.getContentResolver());
	}
	
	/**
	 * The first context passed creates the shared instance; contexts passed on later calls are
	 * ignored.
	 */
	public static AccountBehavior getInstance(Context ctx)
	{
		if(instance == null)
			instance = new AccountBehavior(ctx);	
		
		return instance;
	}
	
	/**
	 * Returns the record found by login id with its decrypted session key installed in the
	 * handler. It returns null when there is no record or no stored key. The main and secondary
	 * branches install the key the same way and differ only in the log text.
	 */
	public AccountInfo autoLogIn(String snsId, String id) throws ServerConnectFail, InvalidResponseException{
		SharedPreferences pref = getContext().getSharedPreferences(snsId, 0);
		AccountInfo accountInfo = accountAdapter.getAccountInfoByLoginId(snsId, id);
		if (accountInfo != null){
			boolean isMain = accountInfo.isMain();
			String sessionKey = pref.getString(Global.getStringSessionKey(snsId),"");
			try {
				ICommunityNetworkHandler communityNetworkHandler = getCommunityNetworkHandler();
				// An empty string is the default when nothing is stored, so decryption is skipped
				// and the empty check below nulls the result.
				if(!"".equals(sessionKey)){				
					sessionKey = communityNetworkHandler.decrypt(sessionKey);				
				}
				if (isMain){
					if(!"".equals(sessionKey)){
						communityNetworkHandler.setSessionKey(snsId, accountInfo.getUserId(), sessionKey);
					}else{
						// 연결 시킬 세션 셋팅에 실패하였을 경우 거짓을 리턴해준다
						accountInfo = null;
					}
					Logging.d("AccountBehavior", "get session key 1");
				}else{
					if(!"".equals(sessionKey)){
						communityNetworkHandler.setSessionKey(snsId, accountInfo.getUserId(), sessionKey);
					}else{
						// 연결 시킬 세션 셋팅에 실패하였을 경우 거짓을 리턴해준다
						accountInfo = null;
					}
					Logging.d("AccountBehavior", "get session key 2");
				}
			} catch (SNGConnectException e) {
				// The SNGConnectException catch must precede the general Exception catch, which
				// wraps every other failure, runtime ones included.
				throw new ServerConnectFail(e);
			}catch (Exception e) {
				throw new InvalidResponseException(e);
			}
		}
		return accountInfo;
	}
	/**
	 * On success, commits the encrypted session key and the password to the service's preferences.
	 * A null result from the handler leaves the preferences untouched.
	 */
	public AccountInfo authLogIn(String snsId, String id, String pwd, boolean isNeedStored) throws ServerConnectFail, InvalidResponseException {
		SharedPreferences pref = getContext().getSharedPreferences(snsId, 0);
		AccountInfo accountInfo = null;
		try {
			ICommunityNetworkHandler communityNetworkHandler = getCommunityNetworkHandler();
			accountInfo = communityNetworkHandler.authLogin(snsId, id, pwd);
			if(accountInfo != null){
				SharedPreferences.Editor editor = pref.edit();
				// The key is read back from the handler after login and encrypted before storage;
				// autoLogIn reverses this with decrypt.
				String sessionKey = communityNetworkHandler.encrypt(
						communityNetworkHandler.getSessionKey(snsId, accountInfo.getUserId()));
				editor.putString(Global.getStringSessionKey(snsId), sessionKey);
				Logging.d("AccountBehavior", "set session key");
				Logging.d("AccountBehavior", "setting password to SharedPreferences...");
				editor.putString(Global.getStringPasswordKey(snsId), pwd);
				editor.commit();				
			}
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		}catch (HttpResponseException e) {
			// Codes 401 and 104 always mean unauthorized, and the other two count only for their
			// own service. For example, "tw" with 111 becomes InvalidStatusCodeException, because
			// 111 is checked only for "fb".
			if (e.getStatusCode() == 401 || e.getStatusCode() == 104
					|| ("tw".equals(snsId) && e.getStatusCode() == 120) // TW인증 발생
					|| ("fb".equals(snsId) && e.getStatusCode() == 111)){ // FB인증 발생
				throw new UnauthorizatedException(e.getStatusCode());
			}else{
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
		return accountInfo;		
	}	
	
	/**
	 * AccountBehavior addAccount메서드
	 * DB에 account를 추가합니다. 
	 * @param AccountInfo accountInfo 계정정보 
	 * @param boolean isNeedStored 메인 계정 여부 
	 */	
	public void addAccount(AccountInfo accountInfo, boolean isNeedStored){				
		if(accountInfo != null){
			// 유져아이콘 셋팅
			String iconName = accountInfo.getSnsId().toLowerCase()+".png";
			byte[] userIconPath = getBytePath(iconName);
			if(userIconPath != null){
				accountInfo.setIconImage(getBytePath(iconName));
			}else{
				accountInfo.setIconImage(getBytePath("default.png"));
			}
			if (isNeedStored){
				// 메인 설정
				accountInfo.setMain(true);			
				accountAdapter.setAccount(accountInfo);
				
			} else{
				accountInfo.setMain(false);
				accountAdapter.setAccount(accountInfo);				
			}
		}
		
	}
	
	/**
	 * Reads the whole asset into memory in 4096-byte chunks and returns null on any IOException.
	 */
	private byte[] getBytePath(String name) {
		InputStream is = null;
		try {
			is = super.getContext().getAssets().open(name);
			byte[] buf = new byte[4096];
	        int len = 0;
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	         
	        try{
	            while((len = is.read(buf)) != -1){
	                baos.write(buf, 0, len);
	            }
	            return baos.toByteArray();
	        }finally{
	            baos.close();
	        }
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// A return in finally overrides the earlier one, so a failure while closing
					// discards bytes already read and yields null.
					return null;
				}
			}
		}
        
	}

	/**
	 * Service "fb" skips the network logout and counts as 1. Feeds and the friend-request list are
	 * reset afterward. Exceptions are only printed, so cnt keeps whatever value it had reached;
	 * the account record is kept.
	 */
	public int authLogOut(String snsId, String userId) {
		int cnt = 0;
		getContext().getSharedPreferences(snsId, 0);
		try {
			ICommunityNetworkHandler communityNetworkHandler = getCommunityNetworkHandler();
			if (snsId.equals("fb")) cnt = 1;
			else cnt = communityNetworkHandler.authLogout(snsId, userId);
			IFeedFacade feedFacade = SnsManager.getInstance().getFeeds(getContext());
			feedFacade.initFeed(snsId);
			IProfileFacade profileFacade = SnsManager.getInstance().getProfile(getContext());
			profileFacade.oldTimeFriendRqtList(snsId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 로그아웃을 하더라도  db에서 삭제하지 않는다
		return cnt;
	}
	
	/**
	 * AccountBehavior getAccountList메서드
	 *  DB에 계정 리스트를 불러옵니다. 
	 * @return List<AccountInfo> 계정 리스트 
	 */	
	public List<AccountInfo> getAccountList() {
		return accountAdapter.getAccountInfoList();
	}

	public AccountInfo getAccount(String snsId, String userId) {
		return accountAdapter.getAccountInfoByUserId(snsId, userId);
	}	
	
	/**
	 * AccountBehavior deleteAccount메서드
	 * DB에 해당 계정을 삭제합니다. 
	 * @param String snsId sns 서비스 아이디 
	 * @param String userId  유져 아이디
	 * @return int cnt 삭제된 로우 
	 */
	public int deleteAccount(String snsId, String userId) {
		return accountAdapter.removeAccountInfo(snsId, userId);
	}		
	
	/**
	 * AccountBehavior getAccountInfoByMain메서드
	 * 
	 * @param String snsId 
	 * @param boolean isMain
	 * @return AccountInfo
	 */
	public AccountInfo getAccountInfoByMain(String snsId, boolean isMain) {
		AccountInfo accountInfo = accountAdapter.getAccountInfoByMain(snsId, isMain);
		if(accountInfo != null)
			return accountInfo;
		else
			return null;
	}
	
	/**
	 * AccountBehavior checkLogin메서드
	 * 로그인을 체크한다.
	 * @param String snsId 
	 * @param String userId
	 * @return int cnt
	 */
	public int checkLogin(String snsId, String userId) throws ServerConnectFail {
		// Returns 1 when the handler holds a session key for the pair; otherwise it falls back to
		// the stored preference check.
		int cnt = 0;		
		try {
			ICommunityNetworkHandler communityNetworkHandler = getCommunityNetworkHandler();
			if(communityNetworkHandler.getSessionKey(snsId, userId) != null)
				cnt = 1;
			else
				cnt = isUserStoredInPreferences(snsId, userId);
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		}
		return cnt;
	}
	
	
	/**
	 * AccountBehavior isUserStoredInPreferences메서드
	 * SharedPreferences에 저장된 로그인 데이터 check하다.
	 * @param String snsId, String userId 
	 * @return int 
	 */
	public int isUserStoredInPreferences(String snsId, String userId) {
		// Returns 1 only when a stored key exists and last_user_name matches the login id of the
		// record whose user id is userId. For example, with last_user_name "x", a main record with
		// login "x" and user "100", and a secondary with login "y", only userId "100" returns 1.
		int result = 0;
        SharedPreferences pref = getContext().getSharedPreferences(snsId, 0);
        String sessionKey = pref.getString(Global.getStringSessionKey(snsId), null);
        if (sessionKey == null || "".equals(sessionKey)){ // if session key is not valid
                return result;
        }
        String pLoginId = pref.getString("last_user_name","").trim();
        if ("".equals(Util.nvl(pLoginId))) return result;
        String pUserId = "";
        String localLoginId = "";
	    String localUserId = "";
	    AccountInfo accountInfo = getAccountInfoByMain(snsId, true);
	    if (accountInfo!=null){
	            localLoginId = Util.nvl(accountInfo.getLoginId());
	            localUserId = Util.nvl(accountInfo.getUserId());
	            if (pLoginId.equals(localLoginId)) {
	                    pUserId = localUserId;
	            }
	    }
	
	    // The secondary record is checked second, so it wins when both records share the stored
	    // login id.
	    accountInfo = getAccountInfoByMain(snsId, false);
	    if (accountInfo!=null){
	            localLoginId = Util.nvl(accountInfo.getLoginId());
	            localUserId = Util.nvl(accountInfo.getUserId());
	            if (pLoginId.equals(localLoginId)) {
	                    pUserId = localUserId;
	            }
	    }
	    if (pUserId.equals(userId)) result = 1;
		return result;
	}
	
	/**
	 * AccountBehavior isPrefUserMain메서드
	 * SharedPreferences에 저장되어 있는 유저가 메인 계졍인지 조회를 한다.
	 * 리턴 값
	 * 0 : 가상계정
	 * 1 : Main
	 * -1: null
	 * @param String snsId
	 * @return int 
	 */
	public int isPrefUserMain(String snsId) {
		// The main record is checked first, so 1 is returned when both records share the stored
		// login id.
		int result = -1;
        SharedPreferences pref = getContext().getSharedPreferences(snsId, 0);
        String sessionKey = pref.getString(Global.getStringSessionKey(snsId), null);
        if (sessionKey == null || "".equals(sessionKey)){ // if session key is not valid
                return result;
        }
        String pLoginId = pref.getString("last_user_name","").trim();
        if ("".equals(Util.nvl(pLoginId)))
        	return result;
        String localLoginId = "";
	    AccountInfo accountInfo = getAccountInfoByMain(snsId, true);
	    if (accountInfo!=null){
        	localLoginId = Util.nvl(accountInfo.getLoginId());
            if (pLoginId.equals(localLoginId))
            	return 1; // main
	    }
	    AccountInfo accountInfo2 = getAccountInfoByMain(snsId, false);
	    if (accountInfo2!=null){
        	localLoginId = Util.nvl(accountInfo2.getLoginId());
            if (pLoginId.equals(localLoginId))
            	return 0; // sub
	    }
		return result;
	}
	
	/**
	 * AccountBehavior getPrefUserLoginId메서드
	 * 로그인 ID를 리턴한다.
	 * @param String snsId
	 * @return String 
	 */
	public String getPrefUserLoginId(String snsId) {
		// Returns null without a valid stored key; otherwise it returns the trimmed
		// last_user_name, which may be empty.
		String result = null;
		SharedPreferences pref = getContext().getSharedPreferences(snsId, 0);
        String sessionKey = pref.getString(Global.getStringSessionKey(snsId), null);
        if (sessionKey == null || "".equals(sessionKey)){ // if session key is not valid
                return result;
        }
        String localLoginId = pref.getString("last_user_name","").trim();
		return localLoginId;
	}
	
	/**
	 * AccountBehavior setInitStatus메서드
	 * 계정 초기화 상태를 설정합니다.
	 * @param String snsId, String userId, int initStatus
	 * @return AccountInfo 
	 */	
	public AccountInfo setInitStatus(String snsId, String userId, int initStatus) {
		// The in-memory status changes only when the adapter reports at least one updated row.
		// Returns null when no record exists.
		AccountInfo accountInfo = getAccount(snsId, userId);
		if(accountInfo != null){
			boolean isUpdated = accountAdapter.updateInitStatus(accountInfo.get_id(), initStatus) > 0;
			if (isUpdated)
				accountInfo.setInitStatus(initStatus); 
		}
		return accountInfo;
	}	
	
	
	/**
	 * AccountBehavior getInitStatus메서드
	 * 계정 초기화 상태를 조회합니다.
	 * @param String snsId, String userId
	 * @return int 
	 */	
	public int getInitStatus(String snsId, String userId) {
		AccountInfo accountInfo = getAccount(snsId, userId);
		// A missing record reports 2, the same value AccountInitializeManager treats as
		// initialization completed.
		return (accountInfo == null) ? 2 : accountInfo.getInitStatus();
	}

	public String encrypt(String data) throws ServerConnectFail {
		try {
			ICommunityNetworkHandler communityNetworkHandler = getCommunityNetworkHandler();
			return communityNetworkHandler.encrypt(data);
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		}
	}
	
	/**
	 * Handler failures are only printed, so callers get no signal that the key was not removed.
	 */
	public void removeSessionKey(String snsId, String userId){
		try {
			ICommunityNetworkHandler communityNetworkHandler = getCommunityNetworkHandler();
			communityNetworkHandler.removeSessionKey(snsId, userId);
		} catch (SNGConnectException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the number of rows updated: 0 when the record is missing or syncTime is null.
	 */
	public int setSyncTime(String snsId, String userId, Date syncTime) {
		AccountInfo acc = getAccount(snsId, userId);
		int cnt = 0;
		if (acc != null){
			if (syncTime != null)
				cnt = accountAdapter.updateSyncTime(acc.get_id(), syncTime);
		}
		return cnt;
	}
}
