/*
 * Runs queued FLRunnable jobs one at a time on a single shared background thread, and hands each
 * job's callback back to the thread that created the shared instance. Callers get the instance
 * through getFriendsDataLoader, which registers them, and release it through unregObj. When the
 * last registration is removed, the worker is stopped and joined, and the instance is cleared so
 * the next call builds a fresh one. The worker sleeps while the job count is zero or while paused,
 * and onPause and onResume toggle that pause.
 */
package com.lge.sns.client.profile;

import android.os.Handler;

import com.lge.sns.util.Logging;

import java.util.ArrayList;

public class FriendsDataLoader 
{    
    public static abstract class FLRunnable implements Runnable {
        private FLRunnableCallBack mFLCB = null;
        private Object mCallBackParamObject;
        
        /**
         * Invoked on the main handler's thread after run() has returned; it does nothing when no
         * callback is set.
         */
        public void callbackMainMethod() {
            if (mFLCB != null) {
                mFLCB.onFinishRunnable(mCallBackParamObject);
            }
        }
    }
    
    public interface FLRunnableCallBack {
    	public void onFinishRunnable(Object param);
    }
    
    private static volatile FriendsDataLoader mUniqueInstance = null;
    
    private ArrayList<FLRunnable> mEventList = new ArrayList<FLRunnable>();
    private DataLoader mLoader;
    private ArrayList<Object> mRegObj = new ArrayList<Object>(); 
    private int mTotalEventCnt = 0;
    
	//singleton architecture
	public static FriendsDataLoader getFriendsDataLoader(Object obj) {
		// Double-checked locking on the volatile field means only one instance and one worker
		// thread are created. Registration happens on every call, including repeat calls with the
		// same object.
		if(mUniqueInstance == null) {
			synchronized(FriendsDataLoader.class) {
				if (mUniqueInstance == null) {
					mUniqueInstance = new FriendsDataLoader();
				}
			}
		}
		mUniqueInstance.regObj(obj);
		return mUniqueInstance;
	}
    
    private FriendsDataLoader() {
        mLoader = new FriendsDataLoader.DataLoader(new Handler());
        mLoader.start();
    }

    private void regObj(Object obj) {
    	mRegObj.add(obj);
    }
    
    /**
     * Removes one matching registration, so an object registered twice must be unregistered twice
     * before the worker shuts down.
     */
    public void unregObj(Object obj) {
    	mRegObj.remove(obj);
    	if(mRegObj.size()<=0) {
    		onDestroy();
    	}
    }
    
    private void onDone() {
    	mLoader.onDone();
    	onResume();    	
    	
    }
    
    @Override
    public String toString() {
        return "FriendsDataLoader";
    }

    public void onPause() {
    	mLoader.onPause();    	
    }
    
    public void onResume() {
    	mLoader.onResume();    	
    }
    
    /**
     * onDone sets the done flag and onResume notifies the worker, so a thread blocked in wait()
     * wakes, sees the flag and leaves run(). The join is retried until it completes without
     * interruption.
     */
    private void onDestroy() {
    	onDone();
    	
    	boolean checktd = true;
    	while(checktd) {
        	try {
				mLoader.join();
				checktd = false;
			} catch (InterruptedException e) {
				Logging.v("FriendsDataLoader", "   ====   Destroy Thread Join Fail   ===  ");
			}    	    	
    	}
    	Logging.v("FriendsDataLoader", "   ====   Destroy Thread  ===  ");
    	mLoader = null;
    	mUniqueInstance = null;
    }

    private class DataLoader extends Thread {
        private boolean mIsDone = false;
        private boolean mIsPause;
        private Handler mMainHandler;

        public DataLoader(Handler h) {
            mMainHandler = h;
        }
   	
        public void onDone() {
            synchronized(this) {
            	mIsDone = true;
            }
        }
        
        public void onPause() {
        	synchronized(this) {
            	mIsPause = true;
	        }
        }
      
        public void onResume() {
        	synchronized(this) {
            	mIsPause = false;
            	notify();
	        }
        }
        
        @Override 
        public void run() {
            synchronized(this) {
                while (!mIsDone) {
                    try {
                        while (((mTotalEventCnt <= 0) || mIsPause) && !mIsDone) {
                            wait();
                        }

                        onSchedule();

                        if (mIsDone)
                            return;
                    } 
                    catch (InterruptedException e) {
                    } 
                }
            }
        }

        @Override 
        public void start() {
            super.start();
        }

        private void onSchedule() {
            if (mTotalEventCnt > 0) {
            	final FLRunnable flr = mEventList.remove(0);
            	flr.run();
            	mMainHandler.post(new Runnable() {
            		public void run() {
            			flr.callbackMainMethod();
            		}
            	});
                mTotalEventCnt--;
            }
        }
    }
}
