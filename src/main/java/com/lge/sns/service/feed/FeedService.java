/*
 * Runs a bound service that exposes feed operations to other processes over Binder and relays feed
 * and mention events back to registered client callbacks. Each stub method gets the feed facade
 * from the SnsManager singleton and delegates to it. On any exception it hands the error to
 * ExceptionManager and returns 0 or null instead of throwing. Creation and each start command
 * trigger an automatic log-in of all accounts, and a shutdown broadcast stops the service. Two
 * RemoteCallbackLists hold the clients; a facade listener is attached when the first client
 * registers and detached when the last leaves, and it fans each event out to every live callback
 * under that list's lock.
 */
package com.lge.sns.service.feed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;

import java.util.List;

public class FeedService extends Service {

	/**
	 * Holds clients for feed events. RemoteCallbackList drops a callback once its process dies, so
	 * the count returned by beginBroadcast can shrink without any unregister call.
	 */
	final RemoteCallbackList<IFeedServiceCallback> mCallbacks = new RemoteCallbackList<IFeedServiceCallback>();
	/**
	 * Holds clients for mention events in a separate list, so the mention listener is attached and
	 * detached independently of the feed listener.
	 */
	final RemoteCallbackList<IFeedMentionServiceCallback> mMentionCallbacks = new RemoteCallbackList<IFeedMentionServiceCallback>();	

	@Override
	public IBinder onBind(Intent intent) {
		Logging.d(getClass().getSimpleName(), "onBind()");
		// Every binding client gets this same stub instance, so all clients share both callback
		// lists.
		return myRemoteServiceStub;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Paired with the unregister call in onDestroy; the pair must stay balanced because
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		registerIntentReceiver();
		// A service created through startService runs this once here and again in onStartCommand.
		handleStart();
		Logging.d(getClass().getSimpleName(), "onCreate()");
	}

	@Override
	public void onDestroy() {
		unregisterIntentReceiver();
		super.onDestroy();
		Logging.d(getClass().getSimpleName(), "onDestroy()");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logging.d(getClass().getSimpleName(), "onStart()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.d(getClass().getSimpleName(), "onStartCommand()");
		handleStart();
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until another explicit start or bind arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Runs on the main thread and blocks until autoLogInAll returns. Connection and response
	 * failures are only printed, so the service keeps running whether or not log-in succeeded;
	 * other exceptions propagate out of onCreate or onStartCommand.
	 */
	private void handleStart()  {
		IAccountFacade accountFacade = SnsManager.getInstance().getAccount(getApplicationContext());
		try {
			accountFacade.autoLogInAll();
		} catch (ServerConnectFail e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {    	
		public void onReceive(Context context, Intent intent) {
			// The action check ignores any intent other than shutdown that reaches this receiver.
			if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()))
				stopSelf();
		}              
	};

	private void registerIntentReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Intent.ACTION_SHUTDOWN);
		// With a null permission and a null handler, onReceive runs on the main thread and no
		// permission is required of the broadcaster.
		registerReceiver(shutDownReceiver, intentfilter, null, null);
	}
	private void unregisterIntentReceiver() {
		unregisterReceiver(shutDownReceiver);
	}

	/**
	 * Binder implementation returned by onBind. Its methods run on Binder pool threads, which is
	 * why access to the callback lists is wrapped in synchronized blocks.
	 */
	private final IFeedService.Stub myRemoteServiceStub = new IFeedService.Stub() {

		// Returns the facade's result code, or 0 when any exception is thrown, after
		// ExceptionManager has handled the error for the given account.
		public int postFeed(String snsId, String userId, String recipientId, String feedType , String comment ) throws RemoteException {
			int iSuccess;
			try {
				Logging.d(getClass().getSimpleName(), "Stub-postFeed");
				IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
				iSuccess = facade.postFeedAIDL(snsId, userId, recipientId, feedType, comment);
				
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(FeedService.this, e, snsId, userId, false, false);
				iSuccess = 0;
			}			
			
			return iSuccess;			
		}
		
		// Follows the same pattern as postFeed, passing the two mood fields through unchanged; 0
		// again signals failure.
		public int postFeedMS(String snsId, String userId, String recipientId, String feedType , String comment, String sMoodFieldText,String sMoodEmoticon ) throws RemoteException {
			int iSuccess;

			try {
				Logging.d(getClass().getSimpleName(), "Stub-postFeedMS only myspace");
				IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
				iSuccess = facade.postFeedMSAIDL(snsId, userId, recipientId, feedType, comment ,sMoodFieldText, sMoodEmoticon);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(FeedService.this, e, snsId, userId, false, false);
				iSuccess = 0;
			}			
			
			return iSuccess;			
		}

		// Returns null, not an empty list, when the facade throws, so callers must check for null.
		public List<Feed> getFeedList(String snsId, String userId, String ownerId, String feedType, String eCategory, int pageNum) throws RemoteException {
			List<Feed> feedList = null;
		
			try {
				Logging.d(getClass().getSimpleName(), "Stub-getFeedList");
				IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
				feedList = facade.getFeedList(snsId, userId, ownerId, feedType, eCategory, pageNum);
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(FeedService.this, e, snsId, userId, false, false);
			}			
			   
			return feedList;			
		}
		
		// Returns null when the facade throws, as getFeedList does.
		public List<Feed> getWallToWallFeedList(String snsId,
				String userId, String ownerId, String friendId, int pageNum) throws RemoteException  {

			List<Feed> feedList = null;	
			
			try {
				Logging.d(getClass().getSimpleName(), "Stub-getFeedList");

				IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
				feedList = facade.getWallToWallFeedList(snsId, userId, ownerId, friendId, pageNum);
				
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(FeedService.this, e, snsId, userId, false, false);
			}			
			   
			return feedList;
		}

		public long getFeedAIDLWidgetListUpdatedTime(String snsId,
				String userId) throws RemoteException {
			// Stays 0 if the facade throws, so the caller receives 0 rather than an exception.
			long widgetListUpdatedTime = 0;
			try{
				Logging.d(getClass().getSimpleName(), "Stub-getFeedAIDLWidgetListUpdatedTime");
				IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
				widgetListUpdatedTime = facade.getFeedAIDLWidgetListUpdatedTime(snsId, userId);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(FeedService.this, e, snsId, userId, false, false);
					
			}
			return widgetListUpdatedTime;
		}
		
		public String getShortURL(String longURL ) throws RemoteException {
			String shortURL = null;
			String userId = null;
			// The account is fixed to the hard-coded snsId "fb". If the account lookup throws,
			// userId is still null when it is passed to ExceptionManager.
			String snsId = "fb";

			try {
				// A null account info makes getUserId throw, which the catch turns into a null
				// return.
				userId = SnsManager.getInstance().getAccount(getApplicationContext()).getAccountInfoByMain(snsId, true).getUserId();
				Log.d("Good","getShortURL   userId="+userId);
				Logging.d(getClass().getSimpleName(), "Stub-getShortURL");
				IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
				shortURL = facade.getShortURL(snsId,userId , longURL);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(FeedService.this, e, snsId, userId, false, false);
			}			
			
			return shortURL;			
		}		
		
		// Each stub holds one instance of each listener, so the add and remove calls on the facade
		// receive the same object.
		FeedUpdateListener listener = new FeedUpdateListener();
		FeedMentionListener mentionlistener = new FeedMentionListener(); 		
		
		// With no live callbacks, beginBroadcast returns 0, so the listener is attached with this
		// caller's snsId and cb is then registered, making the count 1. A second client sees 1 and
		// reuses that listener even if its snsId differs. A null cb still triggers the attach.
		public void registerCallback(String snsId,IFeedServiceCallback cb) throws RemoteException {
			synchronized(mCallbacks){
				// The facade listener is attached only for the first client
				if(mCallbacks.beginBroadcast()<1){
					IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
					facade.addFeedUpdateListener(snsId,listener);
				}
				// Every beginBroadcast needs a matching finishBroadcast before the next one, or
				// RemoteCallbackList throws IllegalStateException. The lock keeps this call from
				// interleaving with a listener broadcast.
				mCallbacks.finishBroadcast();
	
				if(cb!=null){
					mCallbacks.register(cb);
				}
			}

		}
		
		// Example: with one registered client, beginBroadcast returns 1, so the listener is
		// removed and then the callback is unregistered, leaving 0. The count is read before the
		// unregister, which is why the test is ==1 and not ==0.
		public void unregisterCallback(String snsId,IFeedServiceCallback cb) throws RemoteException {
			synchronized(mCallbacks){
				// The facade listener is detached when the last client leaves
				if(mCallbacks.beginBroadcast()==1){
					IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
					facade.removeFeedUpdateListener(snsId,listener);
				}
				mCallbacks.finishBroadcast();

				if(cb!=null){
					mCallbacks.unregister(cb);
				}
			}
		}

		// Mention counterpart of registerCallback. It uses its own list and lock, so feed clients
		// and mention clients do not affect each other's listener.
		public void registerMentionCallback(String snsId, IFeedMentionServiceCallback cb)  throws RemoteException {
			synchronized(mMentionCallbacks){
				if(mMentionCallbacks.beginBroadcast()<1){
					IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
					facade.addFeedMentionListener(snsId, mentionlistener);
				}
				mMentionCallbacks.finishBroadcast();
	
				if(cb!=null){
					mMentionCallbacks.register(cb);
				}
			}
		}

		public void unregisterMentionCallback(String snsId, IFeedMentionServiceCallback cb) throws RemoteException {
			synchronized(mMentionCallbacks){
				// Applies the same ==1 rule as unregisterCallback, because the count is read
				// before this callback is removed.
				if(mMentionCallbacks.beginBroadcast()==1){
					IFeedFacade facade = SnsManager.getInstance().getFeeds(getApplicationContext());
					facade.removeFeedMentionListener(snsId,mentionlistener);
				}
				mMentionCallbacks.finishBroadcast();

				if(cb!=null){
					mMentionCallbacks.unregister(cb);
				}
			}
		}
		
	    // Receives events from the facade on whatever thread the facade uses and forwards each one
	    // to every live feed client. Holding the list lock during the loop serializes broadcasts
	    // with register and unregister.
	    class FeedUpdateListener implements IFeedFacade.FeedUpdateListener {

			public void onFeedAdded(Feed feed) {
				synchronized(mCallbacks){
					// Broadcast to all clients the new value.
					final int N = mCallbacks.beginBroadcast();
					try{
						Logging.d("RemoteTest","onFeedAdded->N:"+N);
						// N is a snapshot of live callbacks; getBroadcastItem is valid only for
						// indices below N until finishBroadcast runs.
						for (int i=0; i<N; i++) {
							try {
								mCallbacks.getBroadcastItem(i).onFeedAdded(feed);
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
						// A non-Remote exception from one client ends the loop for the clients
						// after it, but finally still closes the broadcast.
						Log.e("RemoteTest", "onFeedAdded broadcast failed", e);
					} finally {
						mCallbacks.finishBroadcast();
					}
				}
			}

			/**
			 * Uses the same fan-out as onFeedAdded, except that other exceptions are swallowed
			 * here without a log entry.
			 */
			public void onFeedRemoved(Feed feed) {
				synchronized(mCallbacks){
					final int N = mCallbacks.beginBroadcast();
					try{
						for (int i=0; i<N; i++) {
							try {
								mCallbacks.getBroadcastItem(i).onFeedRemoved(feed);
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
					} finally {
						mCallbacks.finishBroadcast();
					}
				}
			}

			public void onFeedUpdated(Feed feed) {
				synchronized(mCallbacks){
					final int N = mCallbacks.beginBroadcast();
					try{
						Logging.d("RemoteTest","onFeedUpdated->N:"+N);
						for (int i=0; i<N; i++) {
							try {
								mCallbacks.getBroadcastItem(i).onFeedUpdated(feed);
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
					} finally {
						mCallbacks.finishBroadcast();
					}
				}
			}

			/**
			 * Refresh lifecycle events carry no data and go to the same clients as feed changes.
			 */
			public void onFeedRefreshFail() {
				synchronized(mCallbacks){
					final int N = mCallbacks.beginBroadcast();
					try{
						for (int i=0; i<N; i++) {
							try {
								mCallbacks.getBroadcastItem(i).onFeedRefreshFail();
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
					} finally {
						mCallbacks.finishBroadcast();
					}
				}
			}

			public void onFeedRefreshFinished() {
				synchronized(mCallbacks){
					final int N = mCallbacks.beginBroadcast();
					try{
						for (int i=0; i<N; i++) {
							try {
								mCallbacks.getBroadcastItem(i).onFeedRefreshFinished();
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
					} finally {
						mCallbacks.finishBroadcast();
					}
				}
			}

			public void onFeedRefreshStarted() {
				synchronized(mCallbacks){
					final int N = mCallbacks.beginBroadcast();
					try{
						for (int i=0; i<N; i++) {
							try {
								mCallbacks.getBroadcastItem(i).onFeedRefreshStarted();
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
					} finally {
						mCallbacks.finishBroadcast();
					}
				}
			}
	    }

	    // Fans mention events out to mMentionCallbacks with the same snapshot, loop and finally
	    // pattern used for feed events.
	    class FeedMentionListener implements IFeedFacade.FeedMentionListener {

	    	public void onFeedMentionAdded(Feed feed) {
				synchronized(mMentionCallbacks){
					// Broadcast to all clients the new value.
					final int N = mMentionCallbacks.beginBroadcast();
					try{
						Logging.d("RemoteTest","onFeedMentionAdded->N:"+N);
						for (int i=0; i<N; i++) {
							try {
								mMentionCallbacks.getBroadcastItem(i).onFeedMentionAdded(feed);
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
					} finally {
						mMentionCallbacks.finishBroadcast();
					}
				}
			}

			public void onFeedMentionFinished() {
				synchronized(mMentionCallbacks){
					// Broadcast to all clients the new value.
					final int N = mMentionCallbacks.beginBroadcast();
					try{
						for (int i=0; i<N; i++) {
							try {
								mMentionCallbacks.getBroadcastItem(i).onFeedMentionFinished();
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
					} finally {
						mMentionCallbacks.finishBroadcast();
					}
				}
			}

			/**
			 * Sends no log entry. An exception thrown by one client's callback stops delivery to
			 * the remaining clients.
			 */
			public void onFeedMentionStarted() {
				synchronized(mMentionCallbacks){
					final int N = mMentionCallbacks.beginBroadcast();
					try{
						for (int i=0; i<N; i++) {
							try {
								mMentionCallbacks.getBroadcastItem(i).onFeedMentionStarted();
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} catch(Exception e) {
					} finally {
						mMentionCallbacks.finishBroadcast();
					}
				}
			}
	    }	    		
	};
}
