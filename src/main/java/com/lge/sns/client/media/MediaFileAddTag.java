/*
 * Shows a searchable list of friend profiles for the account named by the "sns_id" and "user_id"
 * extras, so the user can pick one to tag, and returns the choice to the caller. onCreate inflates
 * the layout and must call setMode before the account listener is made, because setMode fills
 * AccountManager, mSnsID and mUserID. onResume and the search box both go through buildEntries,
 * which rebuilds mServiceEntries from the profile facade and refreshes the ViewAdapter through
 * dataChanged. Tapping a row returns that friend's ids, email and display name. Done returns the
 * typed text as the display name, and Cancel or Back leave the cancelled result set at startup.
 */
package com.lge.sns.client.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.cc.Sns_Lime_Common_PopupDialog;
import com.lge.sns.client.profile.FriendItemAdapter;
import com.lge.sns.client.profile.FriendsDataLoader;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class MediaFileAddTag extends Sns_Lime_Common_Activity implements
        AbsListView.OnScrollListener {
    /**
     * Static, so every instance of this activity shares one loader; onCreate replaces it each time
     * through getFriendsDataLoader.
     */
    private static FriendsDataLoader mFLLoader = null;
    private static int mSiFriendsCompareCount = 0;
    private LayoutInflater mInflater;
    private LinearLayout mMainLayout;
    private ListView mList;
    private ViewAdapter mAdapter;
    /**
     * Static so the static nested ViewAdapter can read the last scroll state written by
     * onScrollStateChanged.
     */
    private static int mListViewScrollState;
    /**
     * Backing list handed to ViewAdapter; positions in it match list positions used by
     * ItemClickListener.
     */
    ArrayList<ViewEntry> mServiceEntries = new ArrayList<ViewEntry>();
    private EditText mEditText;
    private boolean mIsRegListener = false;
    private IProfileFacade mProfileManager;
    private boolean mIsUpdating = false;
    private Sns_Lime_Common_PopupDialog mRefreshDialog;
    /**
     * When a loader job finishes, an intent whose action is "sns_action_error" has its error code
     * (default -1) sent to procErrorCodeAfterBackgroundJob, and any other intent is started. The
     * loading dialog is dismissed in every case, including a null result.
     */
    private FriendsDataLoader.FLRunnableCallBack mFLRunnableCallBackGoToSite = new FriendsDataLoader.FLRunnableCallBack() {
        public void onFinishRunnable(Object obj) {
            if (obj != null) {
                Intent intent = ((Intent) obj);
                if (intent.getAction().equals("sns_action_error")) {
                    int errorcode = intent.getIntExtra("sns_error_key", -1);
                    procErrorCodeAfterBackgroundJob(errorcode);
                } else {
                    startActivity(intent);
                }
            }
            if (mRefreshDialog != null)
                if (mRefreshDialog.isShowing()) {
                    mRefreshDialog.dismiss();
                }
        }
    };
    private IProfileFacade.ProfileListCallback mProfileListCB = new IProfileFacade.ProfileListCallback() {
        @Override
        public void onProfileChanged(String snsId, ProfileChangeArgsType type, String ownerUserId,
                String userId, String propertyName, String propertyData) {
        }

        @Override
        public void onProfileListChanged(ProfileListChangeArgsType type, String snsID) {
        }

        @Override
        public void onPhotoChanged(String snsId, PhotoChangeArgsType type, String ownerUserId,
                String userId) {
        }

    };
    private String mSnsID;
    private String mUserID;
    private List<Profile> profileList;
    private String mSearchKey;
    private boolean mListHasFocus;
    private Parcelable mListState = null;
    private boolean mIsSearch = false;
    private boolean mIsUpdatingSearch;
    private boolean mIsListComplete;
    private String loadingMessage;
    IAccountFacade AccountManager;
    private AccountUpdateListener mAccountUpdateListener;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTitleBarStyle(0);

        mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);
        if (mMainLayout.getChildCount() != 0)
            mMainLayout.removeAllViews();
        mMainLayout.addView(mInflater.inflate(R.layout.friend_list, mMainLayout, false));
        mProfileManager = SnsManager.getInstance().getProfile(this);

        mTitle.setTitleText(getString(R.string.add_tag));

        // Set first so Back, Cancel, or any exit without a pick gives the caller RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // Must come before the listener is created: setMode assigns AccountManager and the ids,
        // and the next two lines would use them unset.
        setMode();
        mAccountUpdateListener = new AccountUpdateListener(this, mSnsID, mUserID);
        AccountManager.addAccountListener(mAccountUpdateListener);

        mEditText = (EditText) findViewById(R.id.fl_search_edit);
        // Saving is turned off here and done by hand under "search_key_is" in onSaveInstanceState.
        mEditText.setSaveEnabled(false);

        mList = (ListView) findViewById(R.id.f1_list);
        mList.setFocusable(true);
        mList.setOnCreateContextMenuListener(this);
        mList.setOnScrollListener(this);
        mList.setSaveEnabled(false);
        mList.setOnItemClickListener(ItemClickListener);

        // Starts at 0, then gets the friend count minus a second getFriendCount call for the same
        // account.
        mFLLoader = FriendsDataLoader.getFriendsDataLoader(this);
        mSiFriendsCompareCount = 0;
        mSiFriendsCompareCount = mProfileManager.getFriendCount(mSnsID, mUserID);
        mSiFriendsCompareCount -= mProfileManager.getFriendCount(mSnsID, mUserID);
        mIsSearch = false;
        mIsUpdatingSearch = false;
        mIsListComplete = false;
        // mIsListComplete is false until buildEntries first ends, so text set before onResume (for
        // example by onRestoreInstanceState) only reaches the list when onResume rebuilds it.
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // While an update is running only remember the key; otherwise re-filter now
                if (mIsUpdating) {
                    getSearchKey();
                    mIsUpdatingSearch = true;
                } else if (mIsListComplete) {
                    getSearchKey();
                    buildEntries();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        setCommandBar();
        invalidateCmdBar();
    }

    private void setCommandBar() {
        addCmdItem(getString(R.string.done), new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("sns_id", mSnsID);
                intent.putExtra("user_id", mUserID);
                // Done returns the trimmed search text as the display name, with no friend id or
                // email.
                intent.putExtra("display_name", mEditText.getText().toString().trim());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFLLoader.onResume();
        // Reads the box again so a key restored from saved state is applied to the rebuilt list.
        getSearchKey();
        buildEntries();
        dataChanged();
        // List position is restored only after buildEntries has filled the list, and is then
        // cleared so it applies once per restore.
        if (mListState != null) {
            mList.onRestoreInstanceState(mListState);
            if (mListHasFocus) {
                mList.requestFocus();
            }
            mListHasFocus = false;
            mListState = null;
        }
    }

    @Override
    protected void onPause() {
        // The loading popup is closed before the shared loader is paused, so it is not left
        // showing.
        if ((mRefreshDialog != null) && (mRefreshDialog.isShowing())) {
            mRefreshDialog.dismiss();
        }
        mFLLoader.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mIsRegListener) {
            mIsRegListener = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the static loader and removes the account listener added in
        // onCreate.
        mFLLoader.unregObj(this);
        super.onDestroy();
        if (null != mAccountUpdateListener) {
            AccountManager.removeAccountListener(mAccountUpdateListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        // Keys read back by onRestoreInstanceState: the search text, the ListView's own state and
        // whether it had focus.
        icicle.putString("search_key_is", mSearchKey);
        icicle.putParcelable("liststate", mList.onSaveInstanceState());
        icicle.putBoolean("focused", mList.hasFocus());
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        mListState = icicle.getParcelable("liststate");
        mListHasFocus = icicle.getBoolean("focused");
        if (icicle != null) {
            String key = icicle.getString("search_key_is");
            if (key != null) {
                // Setting the text fires the TextWatcher, but the rebuild waits for onResume as
                // noted in onCreate.
                mEditText.setText(key);
            }
        }
    }

    private void dataChanged() {
        Logging.v("Add Tag", " ==== dataChanged  ==== ");
        // The first call creates the adapter over mServiceEntries; later calls only notify the
        // existing adapter instead of replacing it.
        if (mAdapter == null) {
            // Create adapter and list
            mAdapter = new ViewAdapter(MediaFileAddTag.this, mServiceEntries);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Built once and reused for later requests of dialog 1.
                if (mRefreshDialog == null) {
                    loadingMessage = this.getString(R.string.loading);
                    mRefreshDialog = new Sns_Lime_Common_PopupDialog.Builder(this).setDialogType(
                            3).setMessage(loadingMessage)
                            .create();
                }
                return mRefreshDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    private final void getSearchKey() {
        mSearchKey = mEditText.getText().toString().trim();
    }

    private final void buildEntries() {
        mIsListComplete = false;
        // The list is emptied and the adapter notified before the query, so the old rows are not
        // shown while the profiles load.
        mServiceEntries.clear();;
        dataChanged();
        // A key with no graphic characters counts as no search and becomes ""; "ann" keeps
        // mIsSearch true and is passed as the filter to getProfileList.
        if ((!TextUtils.isGraphic(mSearchKey) || mSearchKey.length() <= 0)) {
            mIsSearch = false;
            mSearchKey = "";
        } else {
            mIsSearch = true;
        }
        profileList = mProfileManager.getProfileList(mSnsID, mUserID, mSearchKey);
        for (int i = 0; i < profileList.size(); i++) {
            setEntry(i, profileList.get(i));
        }
        dataChanged();
        // Set only at the end, so the TextWatcher does not start a rebuild while one is running.
        mIsListComplete = true;
    }

    private void setEntry(int i, Profile profile) {
        // Clamps the index so add never throws. buildEntries calls this with i = 0, 1, 2... on a
        // cleared list, so i always equals the size and rows are appended in query order.
        i = i > mServiceEntries.size() ? mServiceEntries.size() : i;
        ViewEntry item = new ViewEntry();
        item.profile = profile;
        // Kind 1 is the only kind created here; it is what bindView and ItemClickListener act on.
        item.kind = 1;
        mServiceEntries.add(i, item);
    }

    private void setMode() {
        Intent intent = getIntent();
        AccountManager = SnsManager.getInstance().getAccount(this);
        // Called before the ids are read; its return value is not used here.
        AccountManager.getAccountList();
        mSnsID = intent.getStringExtra("sns_id");
        mUserID = intent.getStringExtra("user_id");
        if (mUserID == null) {
        }
    }

    private void procErrorCodeAfterBackgroundJob(int errorcode) {
        switch (errorcode) {
            // 0 opens the login activity for this SNS id, 1 shows a connection toast, and any
            // other code, including the -1 default, is ignored.
            case 0:
                Intent loginactivityIntent = new Intent(
                        "com.lge.sns.client.account.intent.action.LOGIN");
                loginactivityIntent.putExtra("sns_id", mSnsID);
                startActivity(loginactivityIntent);
                break;
            case 1:
                Toast.makeText(MediaFileAddTag.this, R.string.unable_to_connect, Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                break;
        }

    }

    /**
     * The result pairs the email from the profile fetched for the clicked entry's owner id with
     * that owner id and the entry's display name. On SnsException the result falls back to cancelled, and the
     * activity finishes either way.
     */
    public AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewEntry item = mServiceEntries.get(position);

            switch (item.kind) {
                case 1:

                    Profile profile;
                    try {
                        // The clicked entry's profile is only the list row; a fresh profile is
                        // fetched by owner id to supply the email.
                        profile = mProfileManager.getProfile(mSnsID, mUserID, item.profile.getOwnerId());    
                        Intent intent = new Intent();
                        intent.putExtra("sns_id", mSnsID);
                        intent.putExtra("friend_email", profile.getEmail());
                        intent.putExtra("friend_userid", item.profile.getOwnerId());
                        intent.putExtra("display_name", item.profile.getDisplayName());
                        setResult(Activity.RESULT_OK, intent);
                    } catch (SnsException e) {
                        setResult(Activity.RESULT_CANCELED);
                    }
                    finish();
                    break;
                default:
                    // Rows of any other kind are only marked selected and do not finish the
                    // activity.
                    view.setSelected(true);
                    break;
            }
        }
    };

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Recorded before the switch so the adapter sees the new state on its next bind.
        mListViewScrollState = scrollState;
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                break;
            case SCROLL_STATE_IDLE:
                view.getFirstVisiblePosition();
                break;
            default:
                break;
        }
    }

    /**
     * Row holder kept in each view's tag so recycled rows skip findViewById.
     */
    static class ViewCache {
        public TextView lineView;
        public ProgressBar progressView;
        public ImageView photoView;
        public TextView dataView;
        ViewEntry entry;
    }

    static final class ViewEntry extends FriendItemAdapter.Entry {
        public Profile profile;
    }

    private static final class ViewAdapter extends FriendItemAdapter<ViewEntry> {
        ViewAdapter(Context context, ArrayList<ViewEntry> sections) {
            super(context, sections);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewEntry entry = getItem(position);
            View v;
            ViewCache views;
            if (convertView != null) {
                v = convertView;
                views = (ViewCache) v.getTag();
            } else {
                // Fresh holders only look up fl_line, so progressView, photoView and dataView stay
                // null for rows made here.
                v = mInflater.inflate(R.layout.friend_list_tag, parent, false);
                views = new ViewCache();
                views.lineView = (TextView) v.findViewById(R.id.fl_line);
            }
            views.entry = entry;
            // The tag is set before bindView because setDefaultFriendsView reads the holder back
            // from the view.
            v.setTag(views);
            bindView(v, position, entry);
            return v;
        }

        @Override
        protected View newView(int position, ViewGroup parent) {
            // getView inflates rows itself; this override throws if anything calls newView.
            throw new UnsupportedOperationException();
        }

        @Override
        protected void bindView(View view, int position, ViewEntry entry) {
            switch (entry.kind) {
                case 1:
                    setDefaultFriendsView(view, entry);
                    break;
            }
        }

        private void setDefaultFriendsView(View view, ViewEntry entry) {
            ViewCache views = (ViewCache) view.getTag();
            final ProgressBar progressView = views.progressView;
            final ImageView photoView = views.photoView;
            if (MediaFileAddTag.mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                MediaFileAddTag activity = (MediaFileAddTag) mContext;
            }
            TextView lineView = views.lineView;
            if (lineView != null) {
                lineView.setVisibility(View.VISIBLE);
                // Name falls back from display name to user name to the platform unknownName
                // string; with display name "" and user name "kim" the row shows "kim".
                if (entry.profile.getDisplayName() != null
                        && entry.profile.getDisplayName().length() != 0) {
                    lineView.setText(entry.profile.getDisplayName());
                } else if (entry.profile.getUserName() != null
                        && entry.profile.getUserName().length() != 0) {
                    lineView.setText(entry.profile.getUserName());
                } else {
                    lineView.setText(mContext.getResources().getString(
                            android.R.string.unknownName));
                }

            }
            TextView dataView = views.dataView;
            if (dataView != null) {
                dataView.setVisibility(View.VISIBLE);
                // Status text is set only when the profile has one, and only for holders that have
                // a dataView.
                if (entry.profile.getStatus() != null) {
                    dataView.setText(entry.profile.getStatus());
                }
            }
        }
    }
}
