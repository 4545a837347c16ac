/*
 * Runs an Android bound service that lets other processes read and change message threads through
 * a binder stub. Each remote call gets the message facade from SnsManager, passes the arguments
 * through and returns the facade's result; on an exception it hands the error to ExceptionManager
 * and returns 0 or null instead. Clients register remote callbacks per snsId. A single shared
 * ThreadUpdateListener is attached to the facade for that snsId, and a per-snsId count decides
 * when to detach it. The listener forwards facade events to every registered callback. On creation
 * and on each start command the service auto-logs-in all accounts, and a shutdown broadcast stops
 * it.
 */
package com.lge.sns.service.message;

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
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;

import java.util.HashMap;
import java.util.List;

public class MessageService extends Service 
{
	/**
	 * Callbacks from all clients and all snsIds share this one list, so each callback receives the
	 * events of every snsId currently listened to. RemoteCallbackList drops a callback when its
	 * client process dies.
	 */
	final RemoteCallbackList<IMessageServiceCallback> mCallbacks = new RemoteCallbackList<IMessageServiceCallback>();
	private final IMessageService.Stub myRemoteServiceStub = new IMessageService.Stub() {

		// One listener instance serves every snsId. removeThreadUpdateListener must get this same
		// object, which is why it is kept as a field rather than created per call.
		ThreadUpdateListener listener = new ThreadUpdateListener();

		// Number of registerCallback calls per snsId that still hold the shared listener.
		final HashMap<String, Integer> mListenerCounts = new HashMap<String, Integer>();
		
        // Returns the facade's result, or 0 after ExceptionManager has handled any exception, so 0
        // also stands for failure here.
        public int postMessage(String snsId, String userId,
				String recipientId, String threadId, String message,
				String title) throws RemoteException 
		{
			IMessageFacade facade = null;
			int result = 0;
			
			try {
				facade = SnsManager.getInstance(). getMessage(getApplicationContext());
                result = facade.postMessage(snsId, userId, recipientId, threadId, message, title);
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(MessageService.this, e, snsId, userId, false, false);
			}			
			
			return result;  
		}

		// Returns null, not an empty list, when the facade throws. Callers must null-check before
		// iterating.
		public List<Uri> getThreadUriList(String snsId, String userId,
				String mode, int page) throws RemoteException 
		{
			List<Uri> uriList = null;
			IMessageFacade facade = null;			
			
			try {
				facade = SnsManager.getInstance(). getMessage(getApplicationContext());				
				uriList = facade.getThreadUriList(snsId, userId, mode, page);
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(MessageService.this, e, snsId, userId, false, false);
			}							
			
			return uriList;
		}

		public List<Uri> getMessageUriList(String snsId, String userId,
				String threadId, String mode) throws RemoteException 
		{
			List<Uri> uriList = null;
			IMessageFacade facade = null;

			try {
				facade = SnsManager.getInstance().getMessage(getApplicationContext());
				uriList = facade.getMessageUriList(snsId, userId, threadId, mode);
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(MessageService.this, e, snsId, userId, false, false);
			}
			
			return uriList;
		}

		// Like postMessage, a thrown exception yields 0 after ExceptionManager has run.
		public int deleteThread(String snsId, String userId, String threadId)
				throws RemoteException 
		{
			IMessageFacade facade = null;
			int result = 0;
			
			try {
				facade = SnsManager.getInstance().getMessage(getApplicationContext());
			    result = facade.deleteThread(snsId, userId, threadId);
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(MessageService.this, e, snsId, userId, false, false);
			}

			return result;
		}

		public int setReadThread(String snsId, String userId, String threadId)
				throws RemoteException 
		{
			IMessageFacade facade = null;
			int result = 0;
			
			try {
				facade = SnsManager.getInstance().getMessage(getApplicationContext());
				result = facade.setReadThread(snsId, userId, threadId);
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(MessageService.this, e, snsId, userId, false, false);
			}
			
			return result;
		}
		
		// Null on failure, as with the other list-returning calls.
		public List<Uri> refreshNewThreadUriList(String snsId, String userId) throws RemoteException
		{
			IMessageFacade facade = null;
			List<Uri> uriList = null;
			
			try {
				facade = SnsManager.getInstance().getMessage(getApplicationContext());
				uriList = facade.refreshNewThreadUriList(snsId, userId);
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(MessageService.this, e, snsId, userId, false, false);
			}
			
			return uriList;
		}
		
		public List<Uri> refreshAllThreadUriList(String snsId, String userId, String mode) throws RemoteException
		{
			IMessageFacade facade = null;
			List<Uri> uriList = null;
			
			try {
				facade = SnsManager.getInstance().getMessage(getApplicationContext());
				uriList = facade.refreshAllThreadUriList(snsId, userId, mode);
			} catch (Exception e) {
				ExceptionManager.processExceptionForWidget(MessageService.this, e, snsId, userId, false, false);
			}
			
			return uriList;						
		}
		
		// Unlike the data calls, exceptions from the facade are not caught here and reach the
		// binder caller. addThreadUpdateListener runs on every registration, not only the first.
		// The count lets unregisterCallback detach only on the last one: two registrations for
		// "fb" give a count of 2, the first unregister leaves 1 and keeps the listener, and the
		// second removes it.
		public void registerCallback(String snsId, IMessageServiceCallback cb) throws RemoteException {

			IMessageFacade facade = null;

			facade = SnsManager.getInstance(). getMessage(getApplicationContext());					
			facade.addThreadUpdateListener(snsId, listener);
			synchronized (mListenerCounts) {
				Integer count = mListenerCounts.get(snsId);
				// A missing entry starts at 1. The lock keeps concurrent binder threads from
				// losing an increment.
				mListenerCounts.put(snsId, count == null ? 1 : count + 1);
			}

            // A null cb is allowed. It still counts a listener attachment, so it must later be
            // matched by an unregister to bring the count back to zero.
            if (cb != null) {
                mCallbacks.register(cb);
            }
		}
		
		// This detaches the shared listener for snsId only when its last registration is
		// released, so other clients keep getting events for that snsId.
		public void unregisterCallback(String snsId, IMessageServiceCallback cb) throws RemoteException {
			
			IMessageFacade facade = null;
			
			facade = SnsManager.getInstance(). getMessage(getApplicationContext());					
			boolean last;
			synchronized (mListenerCounts) {
				Integer count = mListenerCounts.get(snsId);
				// A missing entry counts as the last registration. An unregister with no matching
				// register therefore still calls removeThreadUpdateListener and leaves no map
				// entry behind.
				last = count == null || count <= 1;
				if (last) {
					mListenerCounts.remove(snsId);
				} else {
					mListenerCounts.put(snsId, count - 1);
				}
			}
			if (last) {
				// Called outside the lock; only the count bookkeeping needs to be atomic.
				facade.removeThreadUpdateListener(snsId, listener);
			}
			
			 if (cb != null) {
	             mCallbacks.unregister(cb);
	         }							
		}
		
		// Each forwarding method brackets its loop with beginBroadcast and finishBroadcast.
		// RemoteCallbackList allows only one broadcast at a time, and because one listener
		// instance handles every snsId, synchronized(this) serializes all broadcasts across them.
		class ThreadUpdateListener implements IMessageFacade.ThreadUpdateListener 
		{
			public void onThreadAdded(MessageThread thread) {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadAdded");
				
				synchronized (this) {
                    // N is the number of callbacks snapshotted for this broadcast. Registrations
                    // made during the loop are not seen until the next event.
                    final int N = mCallbacks.beginBroadcast();
                    try {
                        Logging.d("RemoteTest", "ThreadUpdateListener->N:"+N);

                        for (int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).onThreadAdded(thread);
                            } catch (RemoteException e) {
                                // The RemoteCallbackList will take care of removing
                                // the dead object for us.
                            }
                        }
                    } finally {
                        // In finally so that a runtime exception inside the loop does not leave
                        // the list stuck in broadcast state, which would make every later
                        // beginBroadcast throw.
                        mCallbacks.finishBroadcast();
                    }
                }		
			}
			
			public void onThreadFail() {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadFail");
				
				synchronized (this) {

                    final int N = mCallbacks.beginBroadcast();
                    try {

                        for (int i=0; i<N; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).onThreadFail();
                            } catch (RemoteException e) {
                                // The RemoteCallbackList will take care of removing
                                // the dead object for us.
                            }
                        }
                    } finally {
                        mCallbacks.finishBroadcast();
                    }
				}
			}
			
			/**
			 * Not forwarded: clients receive no start or finish notice for the plain thread update
			 * cycle.
			 */
			public void onThreadFinished() {
			}						

			/**
			 * Bulk removal is not forwarded either; only single-thread removals reach clients.
			 */
			public void onThreadListRemoved(List<MessageThread> threadList) {
			}

			public void onThreadRemoved(MessageThread thread) {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadRemoved");
				
				synchronized (this) {

					final int N = mCallbacks.beginBroadcast();
					try {
					
						for (int i=0; i<N; i++) {
							try {
								mCallbacks.getBroadcastItem(i).onThreadRemoved(thread);
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} finally {
						mCallbacks.finishBroadcast();
					}
				}
			}

			public void onThreadStarted() {
			}

			public void onThreadUpdated(MessageThread thread) {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadUpdated");
				
				synchronized (this) {

					final int N = mCallbacks.beginBroadcast();
					try {

						for (int i=0; i<N; i++) {
							try {
								mCallbacks.getBroadcastItem(i).onThreadUpdated(thread);
							} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
							}
						}
					} finally {
						mCallbacks.finishBroadcast();
					}
				}				
			}

			/**
			 * Update completion, with its count and paging flag, is not passed to clients.
			 */
			public void onThreadUpdatedFinished(int count, boolean isNext) { }

			/**
			 * This overload swallows the event. Only the no-argument onThreadFail is broadcast.
			 */
			public void onThreadFail(Exception e) { }
			
			public void onThreadRefreshStarted() {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadRefreshStarted");
		        
		        synchronized (this) {
		            final int N = mCallbacks.beginBroadcast();
		            try {
		                Logging.d("RemoteTest", "ThreadUpdateListener->N:"+N);

		                for (int i=0; i<N; i++) {
		                    try {
		                        mCallbacks.getBroadcastItem(i).onThreadRefreshStarted();
		                    } catch (RemoteException e) {
		                        // The RemoteCallbackList will take care of removing
		                        // the dead object for us.
		                    }
		                }
		            } finally {
		                mCallbacks.finishBroadcast();
		            }
		        }
			}

			public void onThreadRefreshFinished() {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadRefreshFinished");
		        
		        synchronized (this) {
		            final int N = mCallbacks.beginBroadcast();
		            try {
		                Logging.d("RemoteTest", "ThreadUpdateListener->N:"+N);

		                for (int i=0; i<N; i++) {
		                    try {
		                        mCallbacks.getBroadcastItem(i).onThreadRefreshFinished();
		                    } catch (RemoteException e) {
		                        // The RemoteCallbackList will take care of removing
		                        // the dead object for us.
		                    }
		                }
		            } finally {
		                mCallbacks.finishBroadcast();
		            }
		        }
			}

			public void onThreadRefreshAdded(MessageThread thread) {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadRefreshAdded");
		        
		        synchronized (this) {
		            final int N = mCallbacks.beginBroadcast();
		            try {
		                Logging.d("RemoteTest", "ThreadUpdateListener->N:"+N);

		                for (int i=0; i<N; i++) {
		                    try {
		                        mCallbacks.getBroadcastItem(i).onThreadRefreshAdded(thread);
		                    } catch (RemoteException e) {
		                        // The RemoteCallbackList will take care of removing
		                        // the dead object for us.
		                    }
		                }
		            } finally {
		                mCallbacks.finishBroadcast();
		            }
		        }
			}
			
			/**
			 * The snsId is passed through so a client can tell which account finished, since
			 * callbacks are not filtered per snsId.
			 */
			public void onThreadManualRefreshFinished(String snsId) {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadManualRefreshFinished");
		        
		        synchronized (this) {
		            final int N = mCallbacks.beginBroadcast();
		            try {
		                Logging.d("RemoteTest", "ThreadUpdateListener->N:"+N);

		                for (int i=0; i<N; i++) {
		                    try {
		                        mCallbacks.getBroadcastItem(i).onThreadManualRefreshFinished(snsId);
		                    } catch (RemoteException e) {
		                        // The RemoteCallbackList will take care of removing
		                        // the dead object for us.
		                    }
		                }
		            } finally {
		                mCallbacks.finishBroadcast();
		            }
		        }
			}

			/**
			 * Same broadcast pattern as the refresh-finished event, carrying the snsId for the
			 * same reason.
			 */
			public void onThreadManualRefreshStarted(String snsId) {
				Logging.d("RemoteTest", "ThreadUpdateListener->onThreadManualRefreshStarted");
		        
		        synchronized (this) {
		            final int N = mCallbacks.beginBroadcast();
		            try {
		                Logging.d("RemoteTest", "ThreadUpdateListener->N:"+N);

		                for (int i=0; i<N; i++) {
		                    try {
		                        mCallbacks.getBroadcastItem(i).onThreadManualRefreshStarted(snsId);
		                    } catch (RemoteException e) {
		                        // The RemoteCallbackList will take care of removing
		                        // the dead object for us.
		                    }
		                }
		            } finally {
		                mCallbacks.finishBroadcast();
		            }
		        }
			}
		}		
    };
	    
	/**
	 * Every binding gets the same stub, so the listener counts and the callback list are shared by
	 * all clients.
	 */
	public IBinder onBind(Intent arg0) {
		Logging.d(getClass().getSimpleName(), "onBind()");
		return myRemoteServiceStub;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // The shutdown receiver is registered before auto-login starts, so a shutdown during login
        // still stops the service.
        registerIntentReceiver();
		handleStart();
		
		Logging.d(getClass().getSimpleName(), "onCreate()");
	}
	
	@Override
	public void onDestroy() {		
		// Must pair with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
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
		
		// On a fresh start, onCreate and then onStartCommand both run handleStart, so all accounts
		// are logged in twice. START_NOT_STICKY keeps the system from recreating the service after
		// it is killed.
		handleStart();
		return START_NOT_STICKY;
	}
		
	/**
	 * Only the two checked exceptions are caught and printed. Any runtime exception from
	 * autoLogInAll propagates into onCreate or onStartCommand.
	 */
	private void handleStart() {
            IAccountFacade accountFacade = SnsManager.getInstance().getAccount(getApplicationContext());
    
            try {
                accountFacade.autoLogInAll();
            } catch (ServerConnectFail e) {
                e.printStackTrace();
            } catch (InvalidResponseException e) {
                e.printStackTrace();
            }
	}
	
    private void registerIntentReceiver() {
        final IntentFilter filter = new IntentFilter();
        // Only the shutdown action is matched, so this receiver reacts to nothing else.
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // A null permission accepts the broadcast from any sender, and a null handler runs
        // onReceive on the main thread.
        registerReceiver(shutDownReceiver, filter, null, null);
    }
    private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {            
            String action = intent.getAction();
            // The action is checked again even though the filter admits only shutdown, so other
            // intents delivered here are ignored.
            if (Intent.ACTION_SHUTDOWN.equals(action)) {
                stopSelf();
            }
        }
    };

    private void unregisterIntentReceiver() {
        unregisterReceiver(shutDownReceiver);
    }

}
