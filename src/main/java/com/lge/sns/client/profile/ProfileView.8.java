package com.lge.sns.client.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.lge.sns.R;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFolder;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Profile screen that receives profile, friend, feed and media callbacks from the facades. It
 * shows mutual friends, wall feeds and media folders.
 */
public class ProfileView extends Sns_Lime_Common_Activity implements AbsListView.OnScrollListener,
        IProfileFacade.ProfileUpdateListener, IProfileFacade.FriendEntryUpdateListener, IFeedFacade.FeedUpdateListener,

        IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedAttachmentUpdateListener, IMediaFacade.MediaFolderUpdateListener,
        IMediaFacade.MediaUpdateCallback {

    private IProfileFacade mProfileFacade;
    private IMediaFacade mMediaFacade;
    public AlertDialog mutualDialog;
    private int nReq;

    private boolean mNextPage;

    /**
     * Bitmaps are held softly so the VM can reclaim them under memory pressure. Feed rows use the
     * author id as the key and folder rows use the cover file id. A cleared entry is removed when
     * it is found, then fetched again.
     */
    private HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
    private String mOwnerId;
    private String mSnsId;
    private String mUserId;
    private final Handler mHandler = new Handler();
    private List<Feed> feedList = new ArrayList<Feed>();
    private List<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
    /**
     * This is static, so every instance shares one scroll state. Thumbnail fetches are skipped
     * while it is SCROLL_STATE_FLING.
     */
    private static int mListViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private ArrayList<FriendEntry> mutualList = new ArrayList<FriendEntry>();
    private Display display;
    private boolean isCheckBoxDisplay = false;
    private ImageView addFriendsBtn;
    SimpleAdapter mSA;
    /**
     * Image views still showing a placeholder. A view leaves this set only when the handler
     * applies its bitmap.
     */
    private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
    private ImageFetchHandler mImageFetchHandler = new ImageFetchHandler();
    private List<HashMap<String, Object>> mMutualAdapterList;
    private boolean isEmpty;
    private LayoutInflater mInflater;
    private TextView uploadTime;
    private Button moreButton;
    private TextView message;
    private View emptyLayout;
    View.OnTouchListener addFriTouch;

    @Override
    public void onFriendEntryFinished(String friendType, boolean isNextPage) {

        this.mNextPage = isNextPage;
        Logging.d("ProfileView", "onFriendEntryFinished");

        // Only entries requested with the "ProfileView" type are handled, and only when
        // IsMeOrFriend() is false.
        if (friendType.equals("ProfileView")) {
            if (!IsMeOrFriend()) {
                if (mutualList != null && !mutualList.isEmpty()) {
                    // View updates are posted through mHandler or runOnUiThread so they run on the
                    // UI thread, not on the thread delivering the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setMutualFriend();
                            // The mutual count shown comes from the first entry of the list.
                            uploadTime.setText(getString(R.string.mutual_info,
                                    mutualList.get(0).getMutualFriendCnt()));

                            nReq = mProfileFacade.isFriendRqt(mSnsId, mUserId, mOwnerId);

                            // A result of 1 shows the spinner image in place of the add button.
                            // Any other value makes the button visible (0 is View.VISIBLE) and
                            // attaches the touch listener.
                            if (nReq == 1) {
                                addFriendsBtn.setImageResource(R.drawable.spinner_black_20);
                            } else {
                                addFriendsBtn.setVisibility(0);
                                addFriendsBtn.setOnTouchListener(addFriTouch);
                            }
                            uploadTime.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showMutualFriendsList();
                                }
                            });
                        }
                    });
                }

                // The first finished page builds the mutual friends list. Later pages only refresh
                // the adapter and the more button, since onFriendEntryUpdated already appended
                // their rows.
                if (mutualDialog == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareMutualFriendsList();
                        }
                    });
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mNextPage is read when the runnable runs, so a later callback can
                            // change it before this executes. When there is no next page, the more
                            // button is removed.
                            if (mNextPage) {
                                moreButton.setEnabled(true);
                            }
                            else {
                                if (moreButton != null)
                                    moreButton.setVisibility(View.GONE);
                            }
                            mSA.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onFriendEntryUpdated(FriendEntry friendEntry) {

        String str = friendEntry.getFriendType();

        if (str.equals("ProfileView")) {
            // Every entry is kept in mutualList. A row and an image thread are added only once
            // mMutualAdapterList exists, so entries that arrive earlier appear only through a
            // later list build.
            mutualList.add(friendEntry);

            if (mMutualAdapterList != null) {
                mMutualAdapterList.add(mapConvert(friendEntry));
                final Thread t = getImage(friendEntry);
                t.start();
            }
        }
    }

    @Override
    public void onFriendEntryStarted(String friendType) {}

    @Override
    public void onFeedAttachmentStarted() {}

    @Override
    public void onFriendEntryFail(String friendType, SnsException e) {}

    /**
     * Returns true only for an ImageView bound to a Bitmap. Every other view is left to
     * SimpleAdapter's default binding.
     */
    public class MutualDataViewBinder implements SimpleAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            boolean result = false;

            Logging.d("ProfileView", "MutualDataViewBinder : " + textRepresentation);

            if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                ImageView cty_img_view = (ImageView)view;
                Bitmap tBitMap = (Bitmap)data;
                if (tBitMap != null) {
                    cty_img_view.setImageBitmap(tBitMap);
                }
                else {

                    cty_img_view.setImageResource(R.drawable.port_linkbook_noimage);
                }

                result = true;
            }

            return result;
        }
    }

    // =========================================================================
    // Message Handlers Implementation
    // =========================================================================

    private class ImageFetchHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (isFinishing())
                return;

            switch (message.what) {
                case 1: {
                    ImageView imageView = (ImageView)message.obj;
                    if (imageView != null) {
                        String key = null;

                        if (imageView.getTag() instanceof Feed) {
                            key = ((Feed)imageView.getTag()).getAuthorId();
                        }
                        else {
                            key = ((MediaFolder)imageView.getTag()).getCoverFileId();
                        }

                        // The bitmap is looked up again rather than passed in the message. If the
                        // soft reference was cleared in between, the entry is dropped and the
                        // placeholder stays.
                        if (key != null) {
                            SoftReference<Bitmap> photoRef = mPhotoCache.get(key);
                            if (photoRef != null) {
                                Bitmap photo = photoRef.get();

                                if (photo == null) {
                                    mPhotoCache.remove(key);
                                }
                                else {
                                    synchronized (imageView) {
                                        String currentUserId = null;

                                        if (imageView.getTag() instanceof Feed) {
                                            currentUserId = ((Feed)imageView.getTag()).getAuthorId();
                                        }
                                        else {
                                            currentUserId = ((MediaFolder)imageView.getTag()).getCoverFileId();
                                        }

                                        // The tag is read again under the view's lock because a
                                        // recycled row may have been bound to another item while
                                        // the load ran. The bitmap is applied only if the view
                                        // still shows the item it was fetched for.
                                        if (currentUserId.equals(key)) {
                                            imageView.setImageBitmap(photo);
                                            mItemsMissingImages.remove(imageView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    // =========================================================================
    // Image Loading/Caching Runnables
    // =========================================================================

    private class ImageLoader implements Runnable {

        private String key;
        private ImageView mImageView;
        private String avaUrl;

        public ImageLoader(String key, String avaUrl, ImageView view) {
            this.key = key;
            this.avaUrl = avaUrl;
            mImageView = view;
        }

        @Override
        public void run() {
            if (!isFinishing()) {
                Bitmap photo = null;
                try {
                    // A Feed tag loads the author avatar by key and URL; any other tag is taken as
                    // a MediaFolder, and its thumbnail is requested with 0, 0 sizes.
                    if (mImageView.getTag() instanceof Feed) {
                        photo = mProfileFacade.getProfileAvatar(mSnsId, mUserId, key, avaUrl);
                    }
                    else {
                        MediaFolder item = (MediaFolder)mImageView.getTag();

                        photo = mMediaFacade.getThumbnailMediaTitleImage(
                                mSnsId, mUserId, mOwnerId, item.getFolderId(), 0, 0);
                    }
                }
                catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                // Only a non-null bitmap is cached and announced. A failed or out-of-memory load
                // leaves the placeholder and the view stays in mItemsMissingImages.
                if (photo != null) {
                    mPhotoCache.put(key, new SoftReference<Bitmap>(photo));
                    Logging.d("SU", "new avatar get " + this.key);

                    // Notify the main UI thread
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = mImageView;
                    mImageFetchHandler.sendMessage(msg);
                }
            }
        }
    }

    private class PhotoListAdapter extends BaseAdapter {
        public PhotoListAdapter(Context context)
        {}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoViewHolder photoHolder;

            // Only the first folder is checked: a first folder whose id equals "empty" (any case)
            // marks the whole list empty, and every position then returns the same emptyLayout
            // view.
            if (mediaFolders.get(0).getFolderId() != null && mediaFolders.get(0).getFolderId().equalsIgnoreCase("empty")) {
                isEmpty = true;

                return emptyLayout;
            }
            else {
                // A recycled view is reused only if it carries a holder tag. Otherwise a new row
                // is inflated and tagged with its holder.
                if (convertView != null && convertView.getTag() != null) {

                }
                else {

                    convertView = mInflater.inflate(R.layout.media_folder_list_item, parent, false);

                    photoHolder = new PhotoViewHolder();
                    photoHolder.folderNameView = (TextView)convertView.findViewById(R.id.item_foleder_name);
                    photoHolder.countView = (TextView)convertView.findViewById(R.id.item_folder_count);
                    photoHolder.imageView = (ImageView)convertView.findViewById(R.id.item_photo_image);
                    photoHolder.dateView = (TextView)convertView.findViewById(R.id.item_folder_date);
                    convertView.setTag(photoHolder);
                }
                if (convertView != null && convertView.getTag() != null) {
                    photoHolder = (PhotoViewHolder)convertView.getTag();
                }
                else
                {
                    return null;
                }

                MediaFolder item = (MediaFolder)getItem(position);
                if (item == null)
                    return convertView;

                int photoCount = item.getFileCnt();

                String name = null;

                if (item.getFolderName() != null) {

                    name = item.getFolderName().toString();
                    Display display = getWindow().getWindowManager().getDefaultDisplay();

                    // Names are cut to 16 characters in portrait and 40 in landscape. For example,
                    // a 20-character name in portrait shows its first 16 characters plus "...", 19
                    // in all.
                    int nMaxValue;
                    if (display.getHeight() > display.getWidth()) {

                        nMaxValue = 16;
                    }
                    else {
                        nMaxValue = 40;
                    }

                    if (item.getFolderName().length() > nMaxValue) {
                        name = name.substring(0, nMaxValue);
                        name += "...";
                    }

                }

                photoHolder.folderNameView.setText(name == null ? "" : name);

                if (item.getPublished() != null) {
                    String published = null;

                    // The relative time is formatted once and stored on the item. Later binds
                    // reuse that text, so it is not recomputed as time passes.
                    if (item.getTextPublished() == null) {

                        published = Util.getRelativeTimeSpanString(ProfileView.this,
                                item.getPublished(),
                                new Date(System.currentTimeMillis()));
                        photoHolder.dateView.setText(published);
                        item.setTextPublished(published);

                    }
                    else {

                        published = item.getTextPublished();
                        photoHolder.dateView.setText(published);

                    }
                }
                else {
                    photoHolder.dateView.setVisibility(View.GONE);
                }

                // Counts below 10 are zero-padded: 7 becomes "[07]", 0 becomes "[00]" and 12
                // becomes "[12]".
                if (photoCount < 10) {
                    photoHolder.countView.setText("[0" + photoCount + "]");
                }
                else {
                    photoHolder.countView.setText("[" + photoCount + "]");
                }

                // A thumbnail is looked up only for folders with files, a folder id and a cover
                // file id. The cover file id is the cache key.
                if (photoCount != 0 && item.getFolderId() != null && item.getCoverFileId() != null) {
                    String fUrl;

                    fUrl = item.getCoverFileId();
                    SoftReference<Bitmap> avatarRef = mPhotoCache.get(fUrl);

                    Bitmap avatar = null;
                    if (avatarRef != null) {
                        avatar = avatarRef.get();
                        if (avatar == null) {
                            // The cached bitmap has been reclaimed
                            mPhotoCache.remove(fUrl);
                        }
                    }

                    // The tag must be set before the fetch is queued, because ImageLoader and
                    // ImageFetchHandler both read it to pick the source and to match the result.
                    photoHolder.imageView.setTag(item);

                    if (avatar != null) {
                        photoHolder.imageView.setImageBitmap(avatar);
                    }
                    else {
                        photoHolder.imageView.setImageResource(R.drawable.ic_contact_list_picture);
                        mItemsMissingImages.add(photoHolder.imageView);

                        // Only fetch the image while the list is not flinging
                        if (mListViewScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                            sendFetchImageMessage(photoHolder.imageView);
                        }
                    }
                }
                return convertView;
            }
        }

        @Override
        public int getCount() {
            return (mediaFolders == null) ? 0 : mediaFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class PhotoViewHolder {
            TextView folderNameView;
            TextView countView;
            ImageView imageView;
            TextView dateView;
        }
    }

    private class WallListAdapter extends ArrayAdapter<Feed> {
        private final Context mContext;
        private final int mTextViewResourceId;
        private final LayoutInflater mInflater;

        public WallListAdapter(Context context, int textViewResourceId, List<Feed> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            mTextViewResourceId = textViewResourceId;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from feedList, not from the list handed to the ArrayAdapter
            // constructor.
            return (feedList == null) ? 0 : feedList.size();

        }

        public Feed getChild(int childPosition) {
            // Returns null when childPosition is past the end of feedList.
            return (feedList.size() > 0 && feedList.size() > childPosition) ? feedList.get(childPosition) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        // ========================================================================
        // Listeners
        // ========================================================================

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false; // false: events still fired
            }
        };

        View.OnClickListener linkToWebOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Link and photo clicks are ignored while check boxes are displayed.
                if (!isCheckBoxDisplay) {
                    String linkUrl = (String)v.getTag();

                    Logging.d("SU", "link Url =>" + linkUrl);

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(linkUrl));
                    startActivity(intent);
                }
            }
        };

        /**
         * Image Click Listener
         */
        View.OnClickListener photoDetailOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d("SU", "photoDetailOnClickListener click");
                if (!isCheckBoxDisplay) {
                    // The tag holds six slash-separated fields: owner id, folder id, media id,
                    // attach type, folder name and folder user name. For example, "o/f/m/a/n/u"
                    // gives tags[0]="o" through tags[5]="u". A '/' inside any field shifts the
                    // fields after it.
                    String fullid = (String)v.getTag();
                    if (fullid != null) {
                        String tags[] = fullid.split("/");
                        String oid = tags[0];
                        String fid = tags[1];
                        String mediaId = tags[2];
                        String attachType = tags[3];
                        String folderName = tags[4];
                        String folderUserName = (tags[5]);

                        MediaFolder mediaFolder = mMediaFacade.getMediaFolder(mSnsId, mUserId, oid,
                                fid);

                        // With no local folder, the gallery is started from the tag fields alone.
                        // Otherwise the folder's URI, id and user name replace the values from the
                        // tag.
                        if (mediaFolder == null) {
                            Logging.d("SU", "mediaFolder null " + fid + "::" + attachType + "::"
                                    + mediaId + "::");

                            Intent intent = new Intent(
                                    "com.lge.sns.media.action.PHOTO_GALLERY_VIEW");

                            intent.setType("vnd.android.cursor.item/vnd.lge.sns.media.file");

                            intent.putExtra("sns_id", mSnsId);
                            intent.putExtra("user_id", mUserId);
                            intent.putExtra("friends_id", oid);
                            intent.putExtra("folder_name", folderName);
                            intent.putExtra("folder_id", fid);
                            intent.putExtra("at_user_name", folderUserName);
                            intent.putExtra("media_id", mediaId);
                            intent.putExtra("file_id", attachType);
                            intent.putExtra("from_where", "wall");
                            startActivity(intent);

                        }
                        else {
                            Logging.d("SU", "mediaFolder not null " + mediaFolder.getFolderId()
                                    + "::" + attachType + "::" + mediaId + "::");

                            Intent intent = new Intent(
                                    "com.lge.sns.media.action.PHOTO_GALLERY_VIEW",
                                    mediaFolder.getUri());
                            intent.setType("vnd.android.cursor.item/vnd.lge.sns.media.file");
                            intent.putExtra("sns_id", mSnsId);
                            intent.putExtra("user_id", mUserId);
                            intent.putExtra("friends_id", oid);
                            intent.putExtra("folder_name", folderName);
                            intent.putExtra("folder_id", mediaFolder.getFolderId());
                            intent.putExtra("at_user_name", mediaFolder.getUserName());
                            intent.putExtra("media_id", mediaId);
                            intent.putExtra("file_id", attachType);
                            intent.putExtra("from_where", "wall");

                            startActivity(intent);
                        }

                    }
                }
            }

        };

        /**
         * Album Click Listener
         */
        View.OnClickListener albumDetailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album tag needs at least two slash-separated fields: owner id, then folder
                // id.
                String tagString = (String)v.getTag();
                if (tagString != null) {
                    String tags[] = tagString.split("/");
                    String oid = tags[0];
                    String fid = tags[1];

                    MediaFolder mediaFolder = null;
                    try {
                        mediaFolder = mMediaFacade.getMediaFolder(mSnsId, mUserId, oid, fid);
                        if (fid != null)
                            Logging.d("Folder ...................", fid);
                        else
                            Logging.d("Folder ...................", "Null................................");

                        // If the folder is not known locally, a refresh of the owner's folder list
                        // is requested and the grid view opens with the ids from the tag. A known
                        // folder opens its URI, and nothing opens when that URI is null.
                        if (mediaFolder == null) {
                            mMediaFacade.refreshMediaFolderList(mSnsId, mUserId, oid);

                            Intent intent = new Intent(
                                    "com.lge.sns.media.action.PHOTO_GRIDE_VIEW");
                            intent.putExtra("sns_id", mSnsId);
                            intent.putExtra("user_id", mUserId);
                            intent.putExtra("friends_id", oid);
                            intent.putExtra("folder_id", fid);
                            startActivity(intent);

                        }
                        else {
                            Logging.d("Folder ...................",
                                    "mediaFolder.getUri(): " + mediaFolder.getUri());
                            if (mediaFolder.getUri() != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        mediaFolder.getUri());
                                intent.putExtra("sns_id", mSnsId);
                                intent.putExtra("user_id", mUserId);
                                intent.putExtra("friends_id", oid);
                                startActivity(intent);
                            }
                        }
                    } catch (ServerConnectFail e) {
                        e.printStackTrace();
                    } catch (InvalidResponseException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Adds fake bold and dithering on top of the given style.
     */
    private class BoldText extends StyleSpan {

        public BoldText(int style) {
            super(style);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setFakeBoldText(true);
            ds.setDither(true);
        }
    }

    /**
     * Delegates span clicks to the listener. The ClickableSpan default drawing (link colour and
     * underline) is kept, with anti-aliasing added.
     */
    private class LinkText extends ClickableSpan {

        View.OnClickListener mListener;

        public LinkText(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setAntiAlias(true);
        }
    }

}
