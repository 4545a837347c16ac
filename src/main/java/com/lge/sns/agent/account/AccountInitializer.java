/*
 * Base for per-service account initialization. The constructor resolves the main or secondary user
 * id and fetches the feed facade. initialize clears the shared cache and refreshes the user's own
 * profile; when that refresh returns 1, it queues the subclass's job on a background job manager
 * named snsId + "_" + userId. When that job manager finishes, registered InitializeListeners are
 * told through onJobCompleted, and profile-refresh exceptions reach them as errors. Listener
 * exceptions are swallowed, so one failing listener does not stop the rest.
 */
package com.lge.sns.agent.account;

import android.content.Context;

import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.CacheManager;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.profile.IProfileFacade;

import java.util.ArrayList;

public abstract class AccountInitializer implements BackgroundJobManager.JobListener{
	private final String snsId;
	private final String userId;
	private final Context ctx;
	/**
	 * Notified in registration order by the notify methods, which iterate under the list's own
	 * lock.
	 */
	private ArrayList<InitializeListener> listeners = new ArrayList<InitializeListener>();
	protected SnsManager snsManager = SnsManager.getInstance();
	protected IFeedFacade feedFacade;
	
	public AccountInitializer(Context ctx, String snsId, boolean isMain) {
		this.snsId = snsId;
		this.ctx = ctx;
		IAccountFacade accountFacade = snsManager.getAccount(ctx);
		// The user id is fixed at construction, so this instance keeps its id even if the account
		// chosen by isMain changes later.
		userId = accountFacade.getUserId(getSnsId(), isMain);
		feedFacade = snsManager.getFeeds(getContext());
	}
	
	public String getSnsId(){
		return snsId;
	}
	
	public String getUserId(){
		return userId;
	}
	
	public Context getContext(){
		return ctx;
	}
	
	/**
	 * Returns true only when the job was queued. The cache is cleared even when the profile
	 * refresh fails and nothing is started.
	 */
	public boolean initialize(){
		boolean started = false;
		
		CacheManager.getInstance().clearCache();
		
			if (executePreInitialize()){
				// The job manager name uses the same snsId_userId pairing as the manager's map
				// key, giving each account its own queue.
				BackgroundJobManager jobManager = BackgroundJobManager.getInstance(snsId + "_" + userId);
				InitializeCallback cb = new InitializeCallback();
				jobManager.addAndStartJob(getInitializeJob(cb));
				started = true;
			}
		return started;
	}
	
	/**
	 * Passes the user id as both owner and target, so it refreshes the user's own profile. Only a
	 * return of 1 counts as success. An SnsException is reported to listeners and yields false;
	 * any other result yields false with no notification.
	 */
	protected boolean executePreInitialize(){
		IProfileFacade profileFacade = snsManager.getProfile(getContext());
		boolean completed = false;
		try {
			completed = profileFacade.refreshProfile(getSnsId(), getUserId(), getUserId()) == 1;
		} catch (SnsException e) {
			notifyInitializeError(e);
		}
		return completed;
	}
	
	public void onJobStarted(BackgroundJobManager jobManager) {
	}
	
	public void onJobExecuting(BackgroundJobManager jobManager, Runnable currentJob)
	{
	}
	
	/**
	 * Fires when the whole job manager finishes, not per job, and is the only path that reports
	 * completion.
	 */
	public void onJobCompleted(BackgroundJobManager jobManager)
	{
		notifyInitializeCompleted();
	}
	
	/**
	 * Subclasses build the runnable and use cb to report progress while it runs.
	 */
	protected abstract Runnable getInitializeJob(InitializeCallback cb);
	
	protected void notifyInitializeCompleted(){
		synchronized (listeners) {
			for (InitializeListener l : listeners){
				try{
					l.onInitializeCompleted(snsId, userId);
				}catch(Throwable t){}
			}
		}
	}
	
	protected void notifyInitializeError(Exception e){
		synchronized (listeners) {
			for (InitializeListener l : listeners){
				try{
					l.onInitializError(snsId, userId, e);
				}catch(Throwable t){}
			}
		}
	}
	
	public interface InitializeListener{
		public void onInitializing(String snsId, String userId, int completePercentPerJobs);
		public void onInitializeCompleted(String snsId, String userId);
		public void onInitializError(String snsId, String userId, Exception ex);
	}
	
	/**
	 * Declared as an inner class so it can reach the enclosing initializer's listeners and ids.
	 */
	public class InitializeCallback{
		public void onInitializing(int completePercentPerJobs){
			for (InitializeListener l : listeners){
				try{
					l.onInitializing(snsId, userId, completePercentPerJobs);
				}catch(Throwable t){}
			}
		}
	}
	

}
