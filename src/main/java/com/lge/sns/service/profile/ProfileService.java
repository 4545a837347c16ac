/*
 * An Android service that forwards profile and friend-request operations from bound clients to the
 * profile facade obtained from SnsManager. Each stub method fetches the facade again on every call
 * and passes its arguments through unchanged. On any exception the error goes to ExceptionManager
 * and the caller gets a default value, null or 0. Friend-request events reach clients through one
 * shared listener: registrations are counted per service type, and the listener is detached when
 * the last one goes. Creating or starting the service runs an automatic login of all accounts, and
 * a shutdown broadcast stops it.
 */
package com.lge.sns.service.profile;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileService extends Service {
	// This is a list of callbacks that have been registered with the service. 
	final RemoteCallbackList<IFriendRequestServiceCallback> mFriendRequestCallbacks 				= new RemoteCallbackList<IFriendRequestServiceCallback>();
	
	/**
	 * Returned by onBind to every client, so calls from all clients run through this one object on
	 * binder threads.
	 */
	private final IProfileService.Stub myRemoteServiceStub = new IProfileService.Stub() {

		// The facade lookup is inside the try, so a failure there is also reported and turned into
		// a null result.
		public Profile getProfile(String serviceType, String userId, String sOwnerId) throws RemoteException {
			Profile outProfile = null;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
	            outProfile = profile.getProfile(serviceType, userId, sOwnerId);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return outProfile;
		}
		
		@Override
		public List<Uri> getFriendUriList(String serviceType, String userId, String keyWord) throws RemoteException {
			List<Uri> uriList = null;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
				uriList = profile.getFriendUriList(serviceType, userId, keyWord);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return uriList;
		}
		
		@Override
		public List<Uri> getFriendUriListEnhanced(String serviceType, String userId, String keyWord) throws RemoteException {
			List<Uri> uriList = null;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
				uriList = profile.getFriendUriListEnhanced(serviceType, userId, keyWord);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return uriList;
		}
		
		@Override
		public List<Uri> getPeopleUriList(String serviceType, String userId,	String searchCond, int pageNum, int pageSize) throws RemoteException {
			List<Uri> uriList = null;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
				uriList = profile.searchPeopleUri(serviceType, userId, searchCond, pageNum, pageSize);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return uriList;
		}
		
		@Override
		public int importFriendToContacts(String serviceType, String userId, String ownerId) throws RemoteException {
			int retVal = 0;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
				retVal = profile.importFriendToContacts(serviceType, userId, ownerId);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return retVal;
		}

		@Override
		public int importFriendsToContacts(String serviceType, String userId, List<String> ownerIds) throws RemoteException {
			int retVal = 0;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
				retVal = profile.importFriendsToContacts(serviceType, userId, ownerIds);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return retVal;
		}

		@Override
		public int updateProfileSyncState(String serviceType, String userId, String ownerId, int syncState) throws RemoteException {
			int retVal = 0;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
				retVal = profile.updateProfileSyncState(serviceType, userId, ownerId, syncState);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return retVal;
		}

		@Override
		public int updateProfilesSyncState(String serviceType, String userId, List<String> ownerIds, int syncState) throws RemoteException {
			int retVal = 0;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
				retVal = profile.updateProfilesSyncState(serviceType, userId, ownerIds, syncState);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return retVal;
		}

		@Override
		public List<FriendRequest> getFriendRequestList(String serviceType, String userId) throws RemoteException {
			List<FriendRequest> reqList = null;
            IProfileFacade profile = null;

			try {
				profile = SnsManager.getInstance().getProfile(getApplicationContext());
				reqList = profile.getFriendRequestList(serviceType, userId);
			} catch(Exception e) {
				ExceptionManager.processExceptionForWidget(ProfileService.this, e, serviceType, userId, false, false);
			}
			return reqList;
		}

		// A single instance serves every service type, so adding and removing it always passes the
		// same object to the facade.
		FriendRequestUpdateListener 	listener = new FriendRequestUpdateListener();
		// Number of registrations per service type. Guarded by itself.
		private final Map<String, Integer> mListenerCounts = new HashMap<String, Integer>();
		// The count is incremented and the listener added on every call, not only the first. For
		// example, two registrations for one type give a count of 2, and one later unregister
		// still leaves the listener attached.
		@Override
		public void registerFriendRequestCallback(String serviceType, IFriendRequestServiceCallback cb) throws RemoteException {

			IProfileFacade 					profile = SnsManager.getInstance().getProfile(getApplicationContext());
			
			synchronized (mListenerCounts) {
				Integer count = mListenerCounts.get(serviceType);
				mListenerCounts.put(serviceType, count == null ? 1 : count + 1);
				profile.addFriendRequestUpdateListener(serviceType, listener);
			}
		    // A null callback still bumps the count, so each register call needs a matching
		    // unregister with the same service type to keep the count balanced.
		    if (cb != null) {
		    	mFriendRequestCallbacks.register(cb);
		    }
		}
		
		@Override
		public void unregisterFriendRequestCallback(String serviceType, IFriendRequestServiceCallback cb) throws RemoteException {
			
			IProfileFacade 					profile = SnsManager.getInstance().getProfile(getApplicationContext());
			
			// This detaches the shared listener for serviceType once no registration for it
			// remains.
			synchronized (mListenerCounts) {
				Integer count = mListenerCounts.get(serviceType);
				// A missing entry and a count of 1 both give 0. For example, a count of 3 becomes
				// 2 and is stored, while 1 removes the entry and detaches. An unknown service type
				// still triggers a remove on the facade.
				int remaining = (count == null || count <= 1) ? 0 : count - 1;
				if (remaining == 0) {
					mListenerCounts.remove(serviceType);
					profile.removeFriendRequestUpdateListener(serviceType, listener);
				} else {
					mListenerCounts.put(serviceType, remaining);
				}
			}
		    // RemoteCallbackList matches the callback by its binder, so a different proxy for the
		    // same client object is still found.
		    if (cb != null) {
		    	mFriendRequestCallbacks.unregister(cb);
		    }
		}
		
		
		// Every handler here sends one facade event to all callbacks currently in
		// mFriendRequestCallbacks, whichever service type raised it.
		class FriendRequestUpdateListener implements IProfileFacade.FriendRequestUpdateListener {

			//================================//
			// Friend Request Event Listener. //
			//================================//
			@Override
			public void onFriendRequestAdded(FriendRequest request) {
			    // Locks the single listener instance, so broadcasts from all five handlers run one
			    // at a time. RemoteCallbackList does not allow a second beginBroadcast before
			    // finishBroadcast.
			    synchronized (this) {
			        // Broadcast to all clients the new value.
			        final int N = mFriendRequestCallbacks.beginBroadcast();
			        // finishBroadcast in the finally block ends the broadcast even if a callback
			        // throws an unchecked exception. Without it, every later beginBroadcast would
			        // fail.
			        try {
			            Logging.d("ProfileService", "onFriendRequestAdded() : beginBroadcast->N:" + N);
			            // N is a snapshot taken by beginBroadcast, so callbacks registered during
			            // the loop get this event only next time.
			            for (int i=0; i<N; i++) {
			                try {
			                		mFriendRequestCallbacks.getBroadcastItem(i).onFriendRequestAdded(request);
			                } catch (RemoteException e) {
			                    // The RemoteCallbackList will take care of removing the dead object for us.
			                }
			            }
			        } finally {
			            mFriendRequestCallbacks.finishBroadcast();
			        }
			    }
			}

			@Override
			public void onFriendRequestRemoved(FriendRequest request) {
			    // Same broadcast pattern as onFriendRequestAdded, with the removed request as the
			    // payload.
			    synchronized (this) {
			        // Broadcast to all clients the new value.
			        final int N = mFriendRequestCallbacks.beginBroadcast();
			        try {
			            Logging.d("ProfileService", "onFriendRequestRemoved() : beginBroadcast->N:" + N);
			            for (int i=0; i<N; i++) {
			                try {
			                		mFriendRequestCallbacks.getBroadcastItem(i).onFriendRequestRemoved(request);
			                } catch (RemoteException e) {
			                    // The RemoteCallbackList will take care of removing the dead object for us.
			                }
			            }
			        } finally {
			            mFriendRequestCallbacks.finishBroadcast();
			        }
			    }
			}

			@Override
			public void onFriendRequestRefreshFail() {
			    // Carries no request, so clients learn only that a refresh failed.
			    synchronized (this) {
			        // Broadcast to all clients.
			        final int N = mFriendRequestCallbacks.beginBroadcast();
			        try {
			            Logging.d("ProfileService", "onFriendRequestRefreshFail() : beginBroadcast->N:" + N);
			            for (int i=0; i<N; i++) {
			                try {
			                		mFriendRequestCallbacks.getBroadcastItem(i).onFriendRequestRefreshFail();
			                } catch (RemoteException e) {
			                    // The RemoteCallbackList will take care of removing the dead object for us.
			                }
			            }
			        } finally {
			            mFriendRequestCallbacks.finishBroadcast();
			        }
			    }
			}

			@Override
			public void onFriendRequestRefreshFinished() {
			    // Signals the end of a refresh, and is sent to every callback under the same lock
			    // as the other events.
			    synchronized (this) {
			        // Broadcast to all clients.
			        final int N = mFriendRequestCallbacks.beginBroadcast();
			        try {
			            Logging.d("ProfileService", "onFriendRequestRefreshFinished() : beginBroadcast->N:" + N);
			            for (int i=0; i<N; i++) {
			                try {
			                		mFriendRequestCallbacks.getBroadcastItem(i).onFriendRequestRefreshFinished();
			                } catch (RemoteException e) {
			                    // The RemoteCallbackList will take care of removing the dead object for us.
			                }
			            }
			        } finally {
			            mFriendRequestCallbacks.finishBroadcast();
			        }
			    }
			}
			
			@Override
			public void onFriendRequestRefreshStarted() {
			    synchronized (this) {
			        // Broadcast to all clients.
			        final int N = mFriendRequestCallbacks.beginBroadcast();
			        try {
			            Logging.d("ProfileService", "onFriendRequestRefreshStarted() : beginBroadcast->N:" + N);
			            for (int i=0; i<N; i++) {
			                try {
			                		mFriendRequestCallbacks.getBroadcastItem(i).onFriendRequestRefreshStarted();
			                } catch (RemoteException e) {
			                    // The RemoteCallbackList will take care of removing the dead object for us.
			                }
			            }
			        } finally {
			            mFriendRequestCallbacks.finishBroadcast();
			        }
			    }
			}
		}
	};
	
	/**
	 * The filter registered in registerIntentReceiver admits only ACTION_SHUTDOWN, and the action
	 * is checked again here before stopping.
	 */
	private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
				stopSelf();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		Logging.d(getClass().getSimpleName(), "onBind()");
		
		// The intent is ignored: every binding gets the same stub.
		return this.myRemoteServiceStub;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerIntentReceiver();
		// onCreate also runs when a client only binds, so automatic login happens even without a
		// start request.
		handleStart();
		Logging.d(getClass().getSimpleName(), "onCreate()");
	}

	@Override
	public void onDestroy() {
		// Removes the receiver added in onCreate. Unregistering a receiver that was never
		// registered throws, so the two calls must stay paired.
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
		// Each start request runs another automatic login, and START_NOT_STICKY keeps the system
		// from recreating the service after it is killed.
		handleStart();
        return START_NOT_STICKY;
	}
	
	/**
	 * Runs on the calling thread, which is the main thread when called from lifecycle callbacks.
	 * Only the two declared exceptions are caught and printed, so other exceptions propagate to
	 * the caller.
	 */
	private void handleStart() { 
		IAccountFacade account = SnsManager.getInstance().getAccount(getApplicationContext());
		
		try {
			account.autoLogInAll();
		} catch (ServerConnectFail e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			e.printStackTrace();
		}
	}
	
	private void registerIntentReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SHUTDOWN);
		// A null permission means broadcasters need no permission, and a null handler runs
		// onReceive on the main thread.
		this.registerReceiver(this.shutDownReceiver, filter,null,null);
	}
	
	private void unregisterIntentReceiver() {
		this.unregisterReceiver(shutDownReceiver);
	}
}
