/*
 * Keeps at most one running account initializer per service id and user id pair, stored in a map
 * under the key snsId + "_" + userId and guarded by the map's own lock. initializeAccount resolves
 * the user id and account record. It acts only when the account is logged in and its init status
 * is not 2: it then restarts the existing initializer for that pair, or creates one for the
 * service id and starts it. The completion and error callbacks drop the pair's entry, so a later
 * call builds a fresh initializer. All callers share the single eagerly created instance.
 */
package com.lge.sns.agent.account;

import android.content.Context;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.impl.FacebookAccountInitializer;
import com.lge.sns.agent.account.impl.MySpaceAccountInitializer;
import com.lge.sns.agent.account.impl.OrkutAccountInitializer;
import com.lge.sns.agent.account.impl.TwitterAccountInitializer;

import java.util.HashMap;

public class AccountInitializeManager implements AccountInitializer.InitializeListener{
	private static AccountInitializeManager instance = new AccountInitializeManager();
	private HashMap<String, AccountInitializer> initializerMap = new HashMap<String, AccountInitializer>();
	
	private AccountInitializeManager() {}
	
	public static AccountInitializeManager getInstance(){
		return instance;
	}
	
	/**
	 * Returns true only when an initializer reported a successful start. For example, a logged-in
	 * "fb" account with init status 0 and no map entry gets a new initializer. If that
	 * initializer's initialize() returns false, nothing is stored, so the next call tries creation
	 * again.
	 */
	public boolean initializeAccount(Context ctx, String snsId, boolean isMain){
		boolean initializeStarted = false;
		// get Account and userId
		IAccountFacade accountFacade = SnsManager.getInstance().getAccount(ctx);
		String userId = accountFacade.getUserId(snsId, isMain);
		AccountInfo accountInfo = accountFacade.getAccount(snsId, userId);
		// check Login and Init_status (2 : initialization completed)
		if (accountFacade.checkLogIn(snsId, isMain) == 1 && accountInfo.getInitStatus() != 2){
			synchronized (initializerMap) {
				// The key format must match the one built in onInitializeCompleted and
				// onInitializError, or finished entries would never be removed.
				AccountInitializer ai = initializerMap.get(snsId+"_"+userId);
				if (ai != null){
					// An existing entry is restarted rather than replaced, and the result depends
					// solely on its initialize() return.
					if (ai.initialize()) initializeStarted = true;
				}else{
					ai = createAccountInitializer(ctx, snsId, isMain);
					if (ai.initialize()){
						// The initializer is stored only after a successful start, so failed
						// attempts leave no entry behind.
						initializerMap.put(snsId+"_"+userId, ai);
						initializeStarted = true;
					}
				}
			}
		}
		return initializeStarted;
	}

	/**
	 * Removing the entry lets the next initializeAccount call for this pair create a new
	 * initializer.
	 */
	public void onInitializeCompleted(String snsId, String userId) {
		// Initialization complete.
		synchronized (initializerMap) {
			initializerMap.remove(snsId + "_" + userId);
		}
	}

	public void onInitializError(String snsId, String userId, Exception e) {
		// Initialization failed.
		synchronized (initializerMap) {
			initializerMap.remove(snsId + "_" + userId);
		}
	}
	
	/**
	 * Maps "tw", "ms", "fb" and "ok" to their initializer subclasses; any other service id yields
	 * null.
	 */
	private AccountInitializer createAccountInitializer(Context ctx, String snsId, boolean isMain){
		AccountInitializer ai = null;
		if ("tw".equals(snsId))
			ai = new TwitterAccountInitializer(ctx, snsId, isMain);
		else if ("fb".equals(snsId))
			ai = new FacebookAccountInitializer(ctx, snsId, isMain);
		else if ("ms".equals(snsId))
			ai = new MySpaceAccountInitializer(ctx, snsId, isMain);
		else if ("ok".equals(snsId))
			ai = new OrkutAccountInitializer(ctx, snsId, isMain);
		return ai;
	}

	/**
	 * Progress updates are ignored; only completion and error change the map.
	 */
	@Override
	public void onInitializing(String snsId, String userId, int completePercentPerJobs) {
	}

}
