/*
 * Shows the pending friend requests of one account and lets the user accept or ignore each one.
 * onCreate builds the layout and starts GetFriendRequestTask, whose onPostExecute creates
 * FeedListAdapter; until then mAdapter is null. Each row's buttons, and an OK result from the
 * profile screen, start a thread that runs responseFriendRequestSummit. That method removes the
 * row, calls the server, puts the row back on failure and reports the remaining count as the
 * activity result. Avatars load on a three-thread pool and are kept as soft references in
 * mPhotoCache. Feed update callbacks show and dismiss progress dialog 1000 and end with a toast.
 */
package com.lge.sns.client.feed;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.client.profile.receiver.ImageReceivedCallback;
import com.lge.sns.client.profile.receiver.ImageReceiver;
import com.lge.sns.client.profile.receiver.LazyImageDisplayer;
import com.lge.sns.util.Logging;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedList extends Sns_Lime_Common_Activity implements
        AdapterView.OnItemClickListener, IFeedFacade.FeedUpdateCallback, IProfileFacade.ProfileUpdateListener, ImageReceivedCallback {

    private LinearLayout mMainLayout;
    private LayoutInflater mInflater;
    private FrameLayout listProgress;

    private IProfileFacade mProfileFacade;
    private IAccountFacade mAccountFacade;

    private ListView listView;
    private FeedListAdapter mAdapter;
    private AccountUpdateListener mAccountUpdateListener;

    /**
     * A single static SnsManager shared by all instances; onCreate and the adapter each take a
     * profile facade from it.
     */
    private static SnsManager snsManager = SnsManager.getInstance();

    private GetFriendRequestTask friendRequestTask;
    private Thread mThreadSummit;
    
    /**
     * Avatar cache keyed by requester id and filled through putCache. Values are soft references,
     * so the garbage collector may clear a bitmap; getView then drops the entry and queues a new
     * load.
     */
    public HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Created in onCreate with POOL_SIZE workers. getView queues image loads on it, so onCreate
     * must run before any row is bound.
     */
    public ExecutorService threadPool;
    public boolean mRun = false;
    /**
     * Static, so it is shared by all instances, and it starts at 0. getView queues no image load
     * while this equals the fling scroll state.
     */
    private static int mListViewScrollState = 0;

    private int POOL_SIZE = 3;

    private String snsId = null;
    private String userId = null;
    private String displayName = null;
    private Context ctx = null;

    private ProgressBar progress = null;

    private boolean isRetryForRefreshFeedList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitleBarStyle(0);
        super.onCreate(savedInstanceState);

        threadPool = Executors.newFixedThreadPool(POOL_SIZE);

        progress = mTitle.getCirCleProgress();

        mInflater = LayoutInflater.from(this);

        mMainLayout = getMainLayout();
        // Empties the main layout so that feed_list becomes its only child.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }
        mMainLayout.addView(mInflater.inflate(R.layout.feed_list, mMainLayout, false));
        hideCmdBarLayout();
        
        listProgress = (FrameLayout) findViewById(R.id.activity_progress);
        listView = (ListView) findViewById(R.id.listView);
        listView.setBackgroundDrawable(null);
        listView.setOnItemClickListener(this);
        listView.setItemsCanFocus(false);

        mProfileFacade = snsManager.getProfile(this);
        mAccountFacade = snsManager.getAccount(this);

        Intent intent = getIntent();
        snsId = intent.getStringExtra("sns_id");
        Logging.d("FeedList", "snsId= " + snsId);
        userId = intent.getStringExtra("user_id");
        
        displayName = intent.getStringExtra("displayName");
        Logging.d("FeedList","displayName= "+displayName);

        mTitle.setTitleText(getString(R.string.title_friend_request));
        mTitle.setTitleIcon(snsId);
        mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
        mAccountFacade.addAccountListener(mAccountUpdateListener);
        
        // Login is checked only when the caller passes a toWhere extra. Any checkLogIn result
        // other than 1 opens this network's login screen with request code 5, which
        // onActivityResult answers by restarting this activity.
        if (intent.getStringExtra("toWhere") != null) {

            if (mAccountFacade.checkLogIn(snsId, true) != 1) {
                Intent login = new Intent(UIConst.getSnsLoginAction(snsId));
                login.putExtra("sns_id", snsId);
                login.putExtra("from_module", "FeedList");
                startActivityForResult(login, 5);
            }
        }
        
        ctx = getApplicationContext();
        // The preferences file is named by the network id, so the flag is kept per network. commit
        // writes it before the load starts.
        SharedPreferences pref = ctx.getSharedPreferences(snsId, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isFeedListActivated", true);
        editor.commit();

        // The activity is passed as the task parameter, but doInBackground reads the fields snsId
        // and userId, so both must be set before this line.
        new GetFriendRequestTask().execute(this);

        // The friend notification of this network is cancelled only when clearNewFriendCount
        // returns more than 0. A result of 0 leaves the notification bar alone.
        int receivedFriend = UIConst.clearNewFriendCount(snsId);
        if (receivedFriend > 0) {
            // clear notification bar
            NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifyManager.cancel(UIConst.getFriendNotiID(snsId));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The login screen succeeded: this instance finishes and a new one starts from the
                // same intent, so its onCreate loads the list again under the new login.
                case 5:
                    finish();
                    Intent callIntent = getIntent();
                    startActivity(callIntent);
                    break;

                case 6:
                    // The profile screen returns the row position as the string that onItemClick
                    // sent, so "2" parses to 2 and picks the third request. The request is read
                    // here on the UI thread and handed to the worker thread, which always accepts
                    // it.
                    String position = data.getStringExtra("friend_req_pos");

                    if (position != null) {
                        final int pos = Integer.parseInt(position);
                        final FriendRequest request = mAdapter.getItem(pos);

                        Logging.d("FeedList", "pos=" + pos);

                        if (progress != null && progress.getVisibility() == View.GONE)
                            progress.setVisibility(View.VISIBLE);

                        mThreadSummit = new Thread(new Runnable() {
                            public void run() {

                                responseFriendRequestSummit(request, true);

                            } // end of run
                        }); // end of Runnable
                        mThreadSummit.start();
                    }
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The load is cancelled only when friendRequestTask holds a task that is still running.
        if (friendRequestTask != null
                && friendRequestTask.getStatus() == AsyncTask.Status.RUNNING) {
            friendRequestTask.cancel(true);
        }
        
        if (mThreadSummit != null) {
            mThreadSummit = null;
        }

        // Undoes the addAccountListener call made in onCreate.
        if (mAccountUpdateListener != null) {
            mAccountFacade.removeAccountListener(mAccountUpdateListener);
        }
        
    }
    
    protected void onResume() {
        super.onResume();

        
        // Rebinds the rows on return, so getView reads mPhotoCache again for each row.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Only id 1000 builds a dialog: a spinner whose Hide button dismisses it.
        // onFeedUpdateStarted shows it and onFeedUpdateFinished dismisses it; any other id yields
        // null.
        switch (id) {
            case 1000:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                ((ProgressDialog) dialog).setMessage(getString(R.string.wait_for_loading));
                ((ProgressDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.hide), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    public void onFeedUpdateStarted(String snsId, String userId) {
        
        // showDialog is posted through runOnUiThread, so this callback can be invoked from any
        // thread.
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                showDialog(1000);
            }
            
        });
        
    }

    @Override
    public void onFeedUpdateFinished(String snsId, String userId, final int feedCount,
            boolean nextPage) {
        if(isRetryForRefreshFeedList) {
            isRetryForRefreshFeedList = false;
        } 
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                dismissDialog(1000);
                
                // feedCount fills the string's format argument, so an update with 12 feeds shows a
                // message containing 12.
                String msg = getString(R.string.finish_update_feeds, feedCount);
                Toast.makeText(FeedList.this, msg, Toast.LENGTH_LONG).show();
            }});
        
    }

    @Override
    public void onFeedUpdateFail(String snsId, String userId, SnsException e) {
       
    }

    /**
     * Runs on a worker thread. The item is removed from the list at once, before the server
     * answers. If the call fails, it is put back with add, which appends, so it moves to the end
     * of the list. The request is the one the user chose, taken on the UI thread.
     */
    private void responseFriendRequestSummit(final FriendRequest fReqeust, boolean isApproval) {
    	// Copied into a final local because the anonymous Runnables below read it.
    	final boolean accept = isApproval;

        // The removal is posted before the server call. Posts from this worker thread run in order
        // on the UI thread, so this removal always runs before the add in the failure branch.
        runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.remove(fReqeust);
            }

        });

        Logging.d("FeedList","responseFriendRequestSummit - " +isApproval + ", " + fReqeust.getRequesterId());

        // result stays 0 when either exception is caught, so a failed connection or a bad response
        // takes the failure branch and the row returns to the list.
        int result = 0;

        try {
            result = mProfileFacade.respondToFriendRequest(snsId, userId, fReqeust.getRequesterId(), 
                    fReqeust.getRequestId(), accept);
        } catch (ServerConnectFail scf) {
            Logging.e("FeedList", scf.getMessage(), scf);
            scf.printStackTrace();
            // The error goes to ExceptionManager with this activity and the network id. The method
            // then continues into the failure branch below.
            ExceptionManager.processExceptionForLogin(this, scf, snsId);
        } catch (InvalidResponseException ire) {
            Logging.e("FeedList", ire.getMessage(), ire);
            ire.getStackTrace();
            
            ExceptionManager.processExceptionForLogin(this, ire, snsId);
        }

        // Any non-zero result counts as success: the row stays removed, and the toast says whether
        // the request was accepted or ignored.
        if (result != 0) {
            Logging.e("FeedList", "Success to process Friend Request");
            runOnUiThread(new Runnable() {
                public void run() {
                    if (accept) {
                        Toast.makeText(FeedList.this, R.string.request_accepted, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(FeedList.this, R.string.request_ignored, Toast.LENGTH_SHORT)
                                .show();
                    }

                    mAdapter.notifyDataSetChanged();

                    if (listProgress != null)
                        listProgress.setVisibility(View.GONE);

                    if (progress != null && progress.getVisibility() == View.VISIBLE)
                        progress.setVisibility(View.GONE);

                }
            });
        } else {
            Logging.e("FeedList", "Fail to process Friend Request");
            runOnUiThread(new Runnable() {
                public void run() {

                    mAdapter.add(fReqeust);

                    if (listProgress != null)
                        listProgress.setVisibility(View.GONE);

                    if (progress != null && progress.getVisibility() == View.VISIBLE)
                        progress.setVisibility(View.GONE);
                }
            });
        }
        // The adapter's count is sent back under the "count" extra. When it reaches 0, the
        // activity closes itself.
        Intent data = new Intent();
        data.putExtra("count", mAdapter.getCount());

        setResult(RESULT_OK, data);

        if (mAdapter.getCount() == 0) {
            FeedList.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super handles every key first. For back, the result carries the current count with
        // RESULT_CANCELED, and returning true marks the key as handled.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAdapter != null) {
                Intent intent = new Intent();
                intent.putExtra("count", mAdapter.getCount());
                setResult(RESULT_CANCELED, intent);
            }
            return true;
        }
        return false;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FriendRequest friendRequest = mAdapter.getItem(position);

        if (friendRequest != null) {
            String action = UIConst.getProfileAction(snsId);
            Intent i = new Intent(action);
            Logging.d("FeedList","asdfasdf "+action);
            i.putExtra("sns_id", snsId);
            i.putExtra("friends_id", friendRequest.getRequesterId());
            i.putExtra("user_id", userId);
            // The position travels as a string extra under request code 6 and comes back in
            // onActivityResult, where it selects the request to accept. For example, row 2 sends
            // "2".
            i.putExtra("friend_req_pos", "" + position);
            Logging.d("FeedList", "getRequsterId()=" + friendRequest.getRequesterId() + ", " + position);
            this.startActivityForResult(i, 6);
        }

    }

    /**
     * The profile change callbacks are empty, so the list is not updated from them.
     */
    @Override
    public void onProfileAdded(Profile addeds) {

    }

    @Override
    public void onProfileRemoved(Profile addeds) {

    }

    @Override
    public void onProfileUpdated(Profile updated) {

    }

    @Override
    public void onProfileUpdateFinished() {

    }

    /**
     * Only request avatars are supplied; album thumbnails and feed avatars are returned as null.
     */
    @Override
    public Bitmap getAlbumThumbnail(MediaFolder folder) {
        return null;
    }

    @Override
    public Bitmap getAvatar(Feed f) {
        return null;
    }

    /**
     * Loads the request list off the UI thread. Progress shows through publishProgress, and the
     * list is delivered to onPostExecute on the UI thread.
     */
    private class GetFriendRequestTask extends AsyncTask<Object, Object, List<FriendRequest>> {

        @Override
        protected void onPostExecute(List<FriendRequest> result) {
            List<FriendRequest> request = result;

            Logging.d("FeedList", "onPostExecute");
            // Both spinners are hidden, even when the load returned null.
            listProgress.setVisibility(View.GONE);
            if (progress != null && progress.getVisibility() == View.VISIBLE)
                progress.setVisibility(View.GONE);

            // A null result leaves no adapter on the list and mAdapter null; onResume and
            // onKeyDown check for that.
            if (request != null) {
                mAdapter = new FeedListAdapter(FeedList.this,
                        R.layout.feed_list_friend_requests, request);

                listView.setAdapter(mAdapter);
            }
        }

        @Override
        protected void onProgressUpdate(Object...values) {
            if (progress != null && progress.getVisibility() == View.GONE)
                progress.setVisibility(View.VISIBLE);
            
            listProgress.setVisibility(View.VISIBLE);

            Logging.d("FeedList", "onProgressUpdate");
        }

        @Override
        protected List<FriendRequest> doInBackground(Object... params) {
            Logging.d("FeedList", "doInBackground1");
            // Called before the network request so that onProgressUpdate shows both spinners on
            // the UI thread while the request runs.
            publishProgress();
            Logging.d("FeedList", "doInBackground2");

            try {
                List<FriendRequest> friendRequestList = mProfileFacade.getFriendRequestList(snsId,
                        userId);

                if (friendRequestList != null) {

                    Logging.d("FeedList", "doInBackground3 " + friendRequestList.size());
                }

                return friendRequestList;

            } catch (ServerConnectFail e) {
                ExceptionManager.processException(FeedList.this, e, snsId, userId);
                e.printStackTrace();
            } catch (InvalidResponseException e) {
                ExceptionManager.processException(FeedList.this, e, snsId, userId);
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    public Bitmap getAvatar(FriendRequest fr) {
        return mProfileFacade.getProfileAvatar(snsId, userId, fr.getRequesterId(),
                fr.getAvatarUrl());
    }

    /**
     * Binds FriendRequest items to a row layout. The textViewResourceId is the whole row layout
     * that getView inflates, not a single TextView.
     */
    private class FeedListAdapter extends ArrayAdapter<FriendRequest> {
        /**
         * Holds only the item from the latest getView call. The click listeners keep their own
         * copy.
         */
        private FriendRequest friendRequest;
        private LayoutInflater mInflater;
        int mTextViewResourceId;
        private IProfileFacade mProfileFacade;

        public FeedListAdapter(Context context, int textViewResourceId, List<FriendRequest> objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mTextViewResourceId = textViewResourceId;
            // The adapter takes its own profile facade from the shared SnsManager.
            mProfileFacade = snsManager.getProfile(context);

        }

        /**
         * Hold view item in convert view. Avoid expensive 'findElementById'
         * invoke
         */
        class ViewHolder {
        	TextView userNameView;
            TextView MessageView;
            ImageView feedIconView;
            Button acceptButton;
            Button ignoreButton;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
            ViewHolder holder;

            // A new row looks up its child views once and keeps them in its tag; a recycled row
            // reuses that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(mTextViewResourceId, parent, false);

                holder = new ViewHolder();
                holder.userNameView = (TextView) convertView.findViewById(R.id.item_username);
                holder.MessageView = (TextView) convertView.findViewById(R.id.item_message);

                holder.feedIconView = (ImageView) convertView.findViewById(R.id.item_feed_icon);
                holder.acceptButton = (Button) convertView.findViewById(R.id.item_accept);
                holder.ignoreButton = (Button) convertView.findViewById(R.id.item_ignore);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            friendRequest = getItem(position);

            Bitmap bmp = null;
            String mKey = friendRequest.getRequesterId();

            // A cached soft reference may have been cleared. In that case bmp stays null, the
            // stale key is removed, and a load is queued below.
            if (mPhotoCache.containsKey(mKey)) {
                bmp = mPhotoCache.get(mKey).get();
                if (bmp == null) {
                    mPhotoCache.remove(mKey);
                }
            }
            
            // With a cached bitmap the view's tag ends as null. Otherwise the tag holds this
            // request, the placeholder is shown, and a load is queued with the view.
            if (bmp != null) {
                holder.feedIconView.setTag(friendRequest);
                holder.feedIconView.setImageBitmap(bmp);
                holder.feedIconView.setTag(null);
            } else {
                holder.feedIconView.setImageResource(UIConst.getNoImageResourceId(snsId));
                holder.feedIconView.setTag(friendRequest);
                
                // No load is queued during a fling, so the placeholder stays until the row is
                // bound again.
                if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    threadPool.execute(new ImageReceiver(friendRequest, FeedList.this, holder.feedIconView));
                }
            }
            
            final String displayName = friendRequest.getDisplayName();
            // Falls back to the user name when the request has no display name.
            if (displayName != null) {
                holder.userNameView.setText(displayName);
            } else {
                holder.userNameView.setText(friendRequest.getUserName());
            }
            
            // Message text is looked up per network. A network missing from feedFriendRequestMap
            // gets the default message string.
            Integer textResource = UIConst.feedFriendRequestMap.get(snsId); 
            if(textResource!=null){
                holder.MessageView.setText(textResource);
            }else{
                holder.MessageView.setText(R.string.friend_reqeust_message_fb); 
            }

            // Listeners are set again on every bind because rows are recycled. Each one keeps the
            // request of this bind.
            final FriendRequest rowRequest = friendRequest;
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (progress != null && progress.getVisibility() == View.GONE)
                        progress.setVisibility(View.VISIBLE);

                    mThreadSummit = new Thread(new Runnable() {
                        public void run() {

                            responseFriendRequestSummit(rowRequest, true);

                        } // end of run
                    }); // end of Runnable
                    mThreadSummit.start();

                }

            });

            holder.ignoreButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (progress != null && progress.getVisibility() == View.GONE)
                        progress.setVisibility(View.VISIBLE);

                    mThreadSummit = new Thread(new Runnable() {
                        public void run() {

                            responseFriendRequestSummit(rowRequest, false);
                        } // end of run
                    }); // end of Runnable

                    mThreadSummit.start();
                }
            });

            convertView.setFocusable(false);

            return convertView;
        }

    }

    @Override
    public void notifyList() {

    }

    /**
     * Each displayer runs on a new thread of its own, not on threadPool.
     */
    @Override
    public void onImageReceived(LazyImageDisplayer wd) {
        new Thread(wd).start();

    }

    /**
     * getView looks entries up by requester id, so an entry is found only when its key is a
     * requester id.
     */
    @Override
    public void putCache(String key, SoftReference<Bitmap> bitmap) {
        mPhotoCache.put(key, bitmap);
    }
    
}
