package com.lge.sns.client.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lge.sns.R;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.client.feed.ContextCache;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Activity showing one profile's wall. It listens for profile, feed, attachment and media updates
 * and tracks list scrolling to defer image loading.
 */
public class ProfileView extends Sns_Lime_Common_Activity implements IProfileFacade.ProfileUpdateListener,
IFeedFacade.FeedUpdateListener, IProfileFacade.FriendEntryUpdateListener, OnScrollListener,
IFeedFacade.FeedAttachmentUpdateListener, IMediaFacade.MediaFolderUpdateListener, IMediaFacade.MediaUpdateCallback,
IFeedFacade.FeedUpdateCallback {

    /**
     * Static, so every instance shares it. getView reads it to skip badges, avatar fetches and
     * thumbnail loads during a fling.
     */
    private static int mListViewScrollState = 0;
    private LayoutInflater mInflater;
    private ContextCache mStringCache;
    private IMediaFacade mMediaFacade;
    private IFeedFacade mFeedFacade;
    private Profile mProfile;
    private Feed selectedFeed;
    private String mSnsId;
    private String mUserId;
    private TextView displayName;
    private View emptyLayout;
    /**
     * Avatar bitmaps keyed by author id. The soft references let them be reclaimed under memory
     * pressure.
     */
    private HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
    private boolean isEmpty;
    private boolean myProfile = false;
    /**
     * Feeds selected for deletion, keyed by feed id.
     */
    private HashMap<String, String> commentListForDel = new HashMap<String, String>();
    private List<Feed> feedList = new ArrayList<Feed>();
    private boolean isCheckBoxDisplay = false;
    /**
     * Avatar views still showing the placeholder and waiting for an image.
     */
    private HashSet<ImageView> mItemsMissingImages = new HashSet<ImageView>();
    /**
     * Attachment thumbnails keyed by thumbnail URI, shared by all instances.
     */
    private static final HashMap<String, Bitmap> attachThumbMap = new HashMap<String, Bitmap>();

    /**
     * Adds fake bold and dithering on top of the style span, so bold shows even when the typeface
     * has no bold face.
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
     * Binds wall feeds to rows. It reuses ViewHolders and hides every optional part before showing
     * the parts that apply to each feed.
     */
    private class WallListAdapter extends ArrayAdapter<Feed> {
        private final Context mContext;
        private final int mTextViewResourceId;
        private final LayoutInflater mInflater;
        class ViewHolder {
            TextView displayName;
            TextView MessageView;
            TextView publishedView;
            QuickSnsBadge quickFrame;
            ImageView newIconView;
            ImageView photoPublishedIconView;
            ImageView[] postedImageView = new ImageView[3];
            FrameLayout[] frameLayout = new FrameLayout[3];
            LinearLayout cLay;
            LinearLayout lLay;
            TextView cmtView;
            TextView likeView;
            Button albumNameView;
            TextView newPhotoNumView;
            Button attachName;
            TextView attachDesc;
            Button wtwIconView;
            Bitmap bitmap;
            CheckBox checkBox;
        }
        /**
         * Returns false so a long press is not consumed and still reaches the default handling.
         */
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return false;
            }
        };

        public WallListAdapter(Context context, int textViewResourceId, List<Feed> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            mTextViewResourceId = textViewResourceId;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Every row returns the shared empty layout when the first feed in the list carries
            // the id "empty". A list with that marker therefore shows only the placeholder,
            // whatever its size. This assumes feedList holds at least one entry.
            if (feedList.get(0).getFeedId() != null && feedList.get(0).getFeedId().equalsIgnoreCase("empty")) {
                isEmpty = true;
                return emptyLayout;
            }

            ViewHolder holder;
            View listItemView=convertView;

            // A recycled view is reused only if it carries a ViewHolder tag. A view without one,
            // such as a placeholder returned earlier, is replaced by a freshly inflated row.
            if(listItemView==null ||  listItemView.getTag()==null){
                // With a null parent and attachToRoot false, the row's root layout_ attributes are
                // not resolved against the list. The list supplies the layout parameters when it
                // adds the row.
                listItemView=mInflater.inflate(mTextViewResourceId, null,false);
                holder = new ViewHolder();
                holder.displayName = (TextView) listItemView.findViewById(R.id.item_displayname);
                holder.MessageView = (TextView) listItemView.findViewById(R.id.item_message);
                holder.publishedView = (TextView) listItemView.findViewById(R.id.item_published);
                holder.quickFrame = (QuickSnsBadge) listItemView.findViewById(R.id.quick_frame);
                holder.newIconView = (ImageView) listItemView.findViewById(R.id.item_new_icon);
                holder.photoPublishedIconView = (ImageView) listItemView.findViewById(R.id.item_published_photo_icon);
                holder.postedImageView[0] = (ImageView) listItemView.findViewById(R.id.item_posted_image);
                holder.postedImageView[1] = (ImageView) listItemView.findViewById(R.id.item_posted_image2);
                holder.postedImageView[2] = (ImageView) listItemView.findViewById(R.id.item_posted_image3);
                holder.frameLayout[0] = (FrameLayout) listItemView.findViewById(R.id.frame_posted_image);
                holder.frameLayout[1] = (FrameLayout) listItemView.findViewById(R.id.frame_posted_image2);
                holder.frameLayout[2] = (FrameLayout) listItemView.findViewById(R.id.frame_posted_image3);
                holder.cLay = (LinearLayout) listItemView.findViewById(R.id.item_comment_layout);
                holder.lLay = (LinearLayout) listItemView.findViewById(R.id.item_like_layout);
                holder.cmtView = (TextView) listItemView.findViewById(R.id.item_comments_link);
                holder.likeView = (TextView) listItemView.findViewById(R.id.item_like_link);
                holder.albumNameView = (Button) listItemView.findViewById(R.id.item_album_link);
                holder.newPhotoNumView = (TextView) listItemView.findViewById(R.id.item_new_photo_num);
                holder.attachName = (Button) listItemView.findViewById(R.id.full_desc_attach_name);
                holder.attachDesc = (TextView) listItemView.findViewById(R.id.full_desc_description);
                holder.wtwIconView = (Button) listItemView.findViewById(R.id.item_wtw_link);
                holder.checkBox = (CheckBox) listItemView.findViewById(R.id.item_check);
                listItemView.setTag(holder);
            }

            else if(listItemView!=null && listItemView.getTag()!=null){
                holder=(ViewHolder)listItemView.getTag();
                // Resets the avatar so a recycled row does not show the previous author's picture
                // while this author's image is looked up.
                holder.newIconView.setImageResource(R.drawable.port_linkbook_noimage);
            }

            else{
                return null;
            }

            // The checkbox drawable is set on every bind to follow the current GUI setting.
            if (InfoUtil.isOptimusGuiEnabled()) {
                holder.checkBox.setButtonDrawable(R.drawable.btn_faves_checkbox_optimus);
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.btn_faves_checkbox);
            }

            final Feed wallFeed = getChild(position);
            final int commentCnt = wallFeed.getCommentCnt();
            final int likeCnt = wallFeed.getLikeCnt();
            final String detail;

            if (wallFeed != null && wallFeed.getUserId() != null) {
                // Every optional part of the row is hidden first because the view may be recycled.
                // The branches below turn on only what applies to this feed.
                holder.photoPublishedIconView.setVisibility(View.GONE);
                holder.attachName.setVisibility(View.GONE);
                holder.attachDesc.setVisibility(View.GONE);
                holder.albumNameView.setVisibility(View.GONE);
                holder.newPhotoNumView.setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    holder.postedImageView[i].setVisibility(View.GONE);
                    holder.frameLayout[i].setVisibility(View.GONE);
                }

                holder.wtwIconView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                holder.cLay.setVisibility(View.GONE);
                holder.lLay.setVisibility(View.GONE);

                final String auId = wallFeed.getAuthorId();
                final String owId = wallFeed.getOwnerId();
                // The wall-to-wall link appears only when the feed has a wall-to-wall id and the
                // author differs from the owner. auId must be non-null here.
                if (!Util.isEmpty(wallFeed.getWallToWallId()) && !auId.equals(owId)) {
                    SpannableStringBuilder descBuilder = new SpannableStringBuilder();
                    CharSequence list = getString(R.string.link_wall_to_wall);
                    descBuilder.append(list);
                    descBuilder.setSpan(new BoldText(Typeface.BOLD), 0, list.length(),
                            Spannable.SPAN_COMPOSING);

                    holder.wtwIconView.setFocusable(false);
                    holder.wtwIconView.setTextColor(R.color.rgb_59_89_152);
                    holder.wtwIconView.setBackgroundResource(R.drawable.facebook_walltowall_bg_nor);
                    holder.wtwIconView.setText(descBuilder);
                    holder.wtwIconView.setVisibility(View.VISIBLE);

                    holder.wtwIconView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View wtwView, MotionEvent ev) {
                            boolean consumed = false;
                            // In selection mode the touch is consumed, so the link neither changes
                            // its background nor opens the wall-to-wall screen.
                            if (isCheckBoxDisplay) {
                                consumed = true;
                            } else {
                                final int action = ev.getAction();
                                // DOWN shows the pressed background, and UP restores it and opens
                                // the screen. CANCEL restores it without opening. Outside
                                // selection mode false is returned, so the button's own handling
                                // still receives the event.
                                switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    wtwView.setBackgroundResource(R.drawable.facebook_walltowall_bg_pre);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    wtwView.setBackgroundResource(R.drawable.facebook_walltowall_bg_nor);
                                    Intent intent = new Intent("com.lge.sns.profile.intent.action.VIEW_PROFILE_WTW");
                                    intent.putExtra("sns_id", mSnsId);
                                    intent.putExtra("user_id", mUserId);
                                    intent.putExtra("author_id", auId);
                                    intent.putExtra("owner_id", owId);
                                    startActivity(intent);
                                    Logging.d("SU", "WTW =>" + auId + "/" + owId);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    wtwView.setBackgroundResource(R.drawable.facebook_walltowall_bg_nor);
                                    break;
                                default:
                                }
                            }
                            return consumed;
                        }
                    });
                }

                // Quick badge for the post's author.
                holder.quickFrame.assignInfo(null, null, null);
                // The badge is cleared before the rules below, so a recycled row never keeps the
                // previous author's badge. Rows matching no rule stay disabled.
                holder.quickFrame.setEnabled(false);

                // The badge stays cleared and disabled while the list is flung. It is filled in
                // only when the row is bound again outside a fling.
                if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) {
                    // On one's own profile the author's badge is enabled only when the feed marks
                    // the author as a friend (isFriend 1).
                    if (myProfile) {
                        if (wallFeed.getIsFriend() == 1) {
                            holder.quickFrame.assignInfo(mSnsId, mUserId, auId);
                            holder.quickFrame.setEnabled(true);
                        }
                    }

                    else {
                        // On a friend's profile, posts where author and owner are the same get no
                        // badge. Other authors get a badge unless the author is the feed's user.
                        if (mProfile != null && mProfile.getIsFriend() == 1) {
                            if (auId.equals(owId)) {
                                holder.quickFrame.assignInfo(null, null, null);
                                holder.quickFrame.setEnabled(false);
                            } else if (!auId.equals(wallFeed.getUserId())) {
                                holder.quickFrame.assignInfo(mSnsId, mUserId, auId, "N");
                                holder.quickFrame.setEnabled(true);
                            }
                        }

                        else {
                            // On a non-friend's profile the badge appears only for posts written
                            // by someone other than the wall owner.
                            if (!auId.equals(owId)) {
                                holder.quickFrame.assignInfo(mSnsId, mUserId, auId, "N");
                                holder.quickFrame.setEnabled(true);
                            }
                        }
                    }
                }

                // The tag ties the avatar view to the feed this row now shows.
                holder.newIconView.setTag(wallFeed);
                // Avatars are cached per author id behind SoftReferences, so memory pressure can
                // clear them. A cleared entry is removed to keep the map from holding dead keys.
                SoftReference<Bitmap> reference = mPhotoCache.get(auId);
                Bitmap b = null;
                if (reference != null) {
                    b = reference.get();
                    if (b == null) {
                        mPhotoCache.remove(auId);
                    }
                }
                if (b != null) {
                    holder.newIconView.setImageBitmap(b);
                } else {

                    holder.newIconView.setImageResource(R.drawable.port_linkbook_noimage);
                    // The view is remembered so its avatar can be filled in later. Being a set, a
                    // recycled view is recorded only once.
                    mItemsMissingImages.add(holder.newIconView);
                    if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING) {
                        // If the list is flung, we will fetch the missing image once the list scrolling stops.

                        sendFetchImageMessage(holder.newIconView);
                    }
                }

                final String tmpDpName;
                String displayName = wallFeed.getDisplayName();
                SpannableStringBuilder descBuilder = new SpannableStringBuilder();
                descBuilder.append(displayName);
                descBuilder.setSpan(new ForegroundColorSpan(Color.alpha(20)), 0, displayName.length(),
                        Spannable.SPAN_COMPOSING);
                holder.displayName.setText(descBuilder);
                tmpDpName = displayName;
                // Opens the author's profile unless the author's display name matches the profile
                // being shown. The name is captured in a final local for use in the listener.
                holder.displayName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mProfile != null && !tmpDpName.equals(mProfile.getDisplayName())) {
                            callProfile(auId);
                        }
                    }
                });

                // The builder is reused for the message line: name, a space, then the content.
                // Color and bold span only the name; e.g. "Ann" spans 0..3 of "Ann " plus the
                // content.
                descBuilder.clear();
                // Falls back to the user name, then to an empty string, so append and the span
                // length never see null.
                if (Util.isEmpty(displayName)) {
                    displayName = wallFeed.getUserName();
                }
                if (displayName == null) {
                    displayName = "";
                }
                descBuilder.append(displayName + " ");
                descBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0, displayName.length(),
                        Spannable.SPAN_COMPOSING);
                descBuilder.setSpan(new BoldText(Typeface.BOLD), 0, displayName.length(),
                        Spannable.SPAN_COMPOSING);
                Integer resId = null;
                // Maps the category to its small icon. "profileStatus" and unknown categories
                // leave resId null, and those feeds take the plain-message branch further down.
                if (wallFeed.getCategory() != null) {
                    if (wallFeed.getCategory().equals("photo")) {
                        resId = R.drawable.facebook_icon_small_photo;
                    } else if (wallFeed.getCategory().equals("profileStatus")) {
                        resId = null;
                    } else if (wallFeed.getCategory().equals("video")) {
                        resId = R.drawable.facebook_icon_small_video;
                    } else if (wallFeed.getCategory().equals("link") || wallFeed.getCategory().equals("swf")) {
                        resId = R.drawable.facebook_icon_small_link;
                    } else if (wallFeed.getCategory().equals("note")) {
                        resId = R.drawable.facebook_icon_small_memo;
                    } else if (wallFeed.getCategory().equals("event")) {
                        resId = R.drawable.facebook_icon_small_event;
                    }
                }

                if (resId != null) {
                    if (wallFeed.getCategory().equals("photo") || wallFeed.getCategory().equals("link")
                            || wallFeed.getCategory().equals("swf") || wallFeed.getCategory().equals("video")
                            || wallFeed.getCategory().equals("note") || wallFeed.getCategory().equals("event")) {
                        if (wallFeed.getFeedAttachmentCnt() > 0) {
                            List<FeedAttachment> list = null;
                            int cnt = wallFeed.getFeedAttachmentCnt();
                            // At most three attachments are shown, one per image slot.
                            if (cnt > 3) {
                                cnt = 3;
                            }
                            for (int i = 0; i < cnt; i++) {
                                list = wallFeed.getFeedAttachment();
                                String uri = null;
                                // During a fling the URI stays null, so no thumbnail is fetched. A
                                // photo feed then shows the border placeholder below, and
                                // link-like categories show nothing in that slot.
                                if (mListViewScrollState != OnScrollListener.SCROLL_STATE_FLING && list != null
                                        && list.size() > i) {
                                    uri = list.get(i).getThumbnailFile();
                                    // Bypass real download if it is a fling.
                                }
                                if (uri != null) {
                                    if (list != null && list.size() > i
                                            && list.get(i).getMediaType().equals("others")) {
                                        holder.bitmap = null;
                                        holder.postedImageView[i].setVisibility(View.GONE);
                                        holder.frameLayout[i].setVisibility(View.GONE);
                                    } else {
                                        // attachThumbMap is static, so it is shared by every
                                        // ProfileView and holds strong references keyed by
                                        // thumbnail URI. Only non-null bitmaps are stored, so a
                                        // failed load is tried again on the next bind.
                                        Bitmap map = attachThumbMap.get(uri);
                                        if (map == null) {
                                            holder.bitmap = mMediaFacade.getAttachmentPhoto(mSnsId, uri);
                                            if (holder.bitmap != null) {
                                                attachThumbMap.put(uri, holder.bitmap);
                                            }
                                            Logging.d("ProfileView", "attachThumbMap.put " + uri);
                                        } else {
                                            holder.bitmap = attachThumbMap.get(uri);
                                            Logging.d("ProfileView", "attachThumbMap.get " + uri);
                                        }
                                    }

                                } else {
                                    holder.bitmap = null;
                                }
                                if (holder.bitmap != null) {
                                    holder.postedImageView[i].setImageBitmap(holder.bitmap);
                                    if (list != null && list.size() > i
                                            && list.get(i).getMediaType().equals("others")) {
                                        holder.bitmap = null;
                                        holder.postedImageView[i].setVisibility(View.GONE);
                                        holder.frameLayout[i].setVisibility(View.GONE);
                                    } else {
                                        holder.postedImageView[i].setVisibility(View.VISIBLE);
                                    }
                                    holder.postedImageView[i].setFocusable(false);
                                    holder.attachName.setFocusable(false);
                                    // Of the categories listed here, only "photo" passes the inner
                                    // test below. Video, note and event thumbnails link to the
                                    // attachment URL instead.
                                    if (list.size() > i
                                            && (wallFeed.getCategory().equals("photo")
                                                    || wallFeed.getCategory().equals("video")
                                                    || wallFeed.getCategory().equals("note") || wallFeed.getCategory()
                                                    .equals("event"))) {
                                        if (!(wallFeed.getCategory().equals("video")
                                                || wallFeed.getCategory().equals("note")
                                                || wallFeed.getCategory().equals("link")
                                                || wallFeed.getCategory().equals("swf") 
                                                || wallFeed.getCategory().equals("event"))) {
                                            // Photo detail is offered only when the friend flag
                                            // allows it: 0 on one's own profile, or 1 or 3.
                                            // Otherwise the thumbnail opens the attachment URL.
                                            if ((wallFeed.getIsFriend() == 0 && myProfile)
                                                    || wallFeed.getIsFriend() == 1 || wallFeed.getIsFriend() == 3) {
                                                // The detail tag holds six "/"-joined fields:
                                                // author, folder, picture, thumbnail, folder name
                                                // and owner nickname, e.g.
                                                // "a1/f2/p3/t.jpg/Trip/Ann".
                                                holder.postedImageView[i].setTag(auId + "/"
                                                        + list.get(i).getFolderId() + "/"
                                                        + list.get(i).getPictureId() + "/"
                                                        + list.get(i).getThumbnailFile() + "/"
                                                        + list.get(i).getFolderName() + "/"
                                                        + wallFeed.getOwnerNickName());
                                                // Without a folder name the thumbnail opens the web
                                                // link rather than the photo detail.
                                                holder.postedImageView[i].setOnClickListener(list.get(i)
                                                        .getFolderName() == null ? linkToWebOnClickListener
                                                        : photoDetailOnClickListener);
                                                Logging.d("SU",
                                                        "link Url my =>"
                                                                + list.get(i)
                                                                .getAttachmentUrl());
                                            } else {
                                                holder.postedImageView[i].setTag(list.get(i).getAttachmentUrl());
                                                holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
                                                Logging.d("SU",
                                                        "link Url =>"
                                                                + list.get(i)
                                                                .getAttachmentUrl());
                                            }
                                        } else {
                                            holder.postedImageView[i].setTag(list.get(i).getAttachmentUrl());
                                            holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
                                            Logging.d("SU",
                                                    "link Url =>"
                                                            + list.get(i)
                                                            .getAttachmentUrl());
                                        }
                                    }
                                    holder.frameLayout[i].setVisibility(View.VISIBLE);
                                } else if (list != null && list.size() > i
                                        && list.get(i).getMediaType().equals("others")) {
                                    holder.postedImageView[i].setVisibility(View.GONE);
                                    holder.frameLayout[i].setVisibility(View.GONE);
                                } else if (!wallFeed.getCategory().equals("link")
                                        && !wallFeed.getCategory().equals("swf")
                                        && !wallFeed.getCategory().equals("note")
                                        && !wallFeed.getCategory().equals("video")
                                        && !wallFeed.getCategory().equals("event")) {
                                    // A photo feed with no bitmap yet shows an empty picture
                                    // frame, so the slot layout stays stable.
                                    holder.postedImageView[i].setImageResource(R.drawable.frame_list_picture_border_n);
                                    holder.postedImageView[i].setVisibility(View.VISIBLE);
                                    holder.frameLayout[i].setVisibility(View.VISIBLE);
                                }
                                // Link-like categories always point the slot at the attachment
                                // URL. attachName and attachDesc are single views, so with several
                                // attachments the last one processed is what remains.
                                if (list != null
                                        && (wallFeed.getCategory().equals("video")
                                                || wallFeed.getCategory().equals("note")
                                                || wallFeed.getCategory().equals("link")
                                                || wallFeed.getCategory().equals("swf") || wallFeed.getCategory().equals("event"))) {
                                    String iLink = list.get(i).getAttachmentUrl();
                                    holder.postedImageView[i].setTag(iLink);
                                    holder.postedImageView[i].setOnClickListener(linkToWebOnClickListener);
                                    String dValue = "";
                                    if (!Util.isEmpty(list.get(i).getAttachName())) {
                                        holder.attachName.setText(list.get(i).getAttachName());
                                        holder.attachName.setVisibility(View.VISIBLE);
                                        holder.attachName.setTag(list.get(i).getAttachmentUrl());
                                        holder.attachName.setOnClickListener(linkToWebOnClickListener);
                                        holder.attachName.setOnLongClickListener(longClickListener);
                                        if (wallFeed.getCategory().equals("event")) {
                                            // Events show time and location. Other categories show
                                            // the caption and description on separate lines,
                                            // followed by any links taken from the mood field
                                            // text, one per line.
                                            dValue = "Time: " + list.get(i).getEventTime()
                                                    + "\nLocation: " + list.get(i).getEventLoc();
                                        } else {
                                            dValue += wallFeed.getCaption() + "\n";

                                            Logging.d("SU", wallFeed.getContent() + "=>" + wallFeed.getCaption());
                                            dValue += list.get(i).getDescript();
                                            if (wallFeed.getMoodFieldText() != null) {

                                                // A failure to extract links is logged and ignored,
                                                // so the description is shown without them.
                                                try {
                                                    String temp[] = mFeedFacade.getLinkList(mSnsId,
                                                            wallFeed.getMoodFieldText());

                                                    for (String link : temp) {
                                                        dValue += (link + "\n");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        holder.attachName.setVisibility(View.GONE);
                                        if (wallFeed.getCategory().equals("link")
                                                || wallFeed.getCategory().equals("swf")) {
                                            // Without an attachment name, link and swf feeds show
                                            // the caption, a blank line, then the description.
                                            dValue += (wallFeed.getCaption() + "\n\n") + list.get(i).getDescript();
                                            if (wallFeed.getMoodFieldText() != null) {

                                                try {
                                                    String temp[] = mFeedFacade.getLinkList(mSnsId,
                                                            wallFeed.getMoodFieldText());

                                                    for (String link : temp) {
                                                        dValue += (link + "\n");
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    if (!Util.isEmpty(dValue)) {
                                        holder.attachDesc.setText(dValue);
                                        holder.attachDesc.setVisibility(View.VISIBLE);
                                        holder.attachDesc.setOnLongClickListener(longClickListener);
                                    } else {
                                        holder.attachDesc.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // Album data comes from the first attachment of the list fetched in
                            // the loop above. With no attachments, no album button is shown.
                            if (wallFeed.getCategory().equals("photo") || wallFeed.getCategory().equals("video")) {
                                String albumName = null;
                                String folderId = null;
                                if (list != null && list.size() > 0) {
                                    albumName = list.get(0).getFolderName();
                                    folderId = list.get(0).getFolderId();
                                }
                                holder.albumNameView.setFocusable(false);
                                if (!Util.isEmpty(albumName)) {
                                    holder.albumNameView.setText(albumName);
                                    holder.albumNameView.setVisibility(View.VISIBLE);
                                    if ((wallFeed.getIsFriend() == 0 && myProfile)
                                            || wallFeed.getIsFriend() == 1 || wallFeed.getIsFriend() == 3) {
                                        // Same six-field "/" format as the thumbnail tag, built
                                        // from the first attachment.
                                        detail = auId + "/" + folderId + "/" + list.get(0).getPictureId() + "/"
                                                + list.get(0).getThumbnailFile() + "/"
                                                + list.get(0).getFolderName() + "/"
                                                + wallFeed.getOwnerNickName();
                                        holder.albumNameView.setTag(detail);
                                        holder.albumNameView.setOnClickListener(albumDetailClickListener);
                                        holder.publishedView.setTag(detail);
                                        holder.publishedView.setOnClickListener(albumDetailClickListener);
                                        holder.photoPublishedIconView.setTag(detail);
                                        holder.photoPublishedIconView.setOnClickListener(albumDetailClickListener);
                                    }
                                }
                                if (wallFeed.getCategory().equals("photo")) {
                                    // For photo feeds the caption holds the count of new photos. A
                                    // value that does not parse shows as 0, e.g. "5" gives 5 and
                                    // "abc" gives 0.
                                    String newPhotoNum = wallFeed.getCaption();
                                    if (!Util.isEmpty(newPhotoNum)) {
                                        int nPhotoNum = 0;
                                        if (newPhotoNum != null) {
                                            try {
                                                nPhotoNum = Integer.parseInt(newPhotoNum);
                                            } catch (Exception npe) {
                                            }
                                        }
                                        Logging.d("SU", "new photo num : " + wallFeed.getCaption() + "/" + nPhotoNum);
                                        holder.newPhotoNumView.setText(getString(R.string.feed_new_photo_num,
                                                nPhotoNum));
                                        holder.newPhotoNumView.setVisibility(View.VISIBLE);
                                        // Without an album name the count opens the web link;
                                        // otherwise it opens the photo detail.
                                        holder.newPhotoNumView
                                        .setOnClickListener((albumName == null ? linkToWebOnClickListener
                                                : photoDetailOnClickListener));
                                    }

                                    else {
                                        holder.newPhotoNumView.setVisibility(View.GONE);
                                    }

                                }
                                holder.newPhotoNumView.setFocusable(false);
                            }
                        }
                        // Empty content appends nothing, so the line shows only the colored name.
                        String val = wallFeed.getContent();
                        if (Util.isEmpty(val)) {
                            val = "";
                        }
                        descBuilder.append(val);
                        holder.MessageView.setText(descBuilder);
                        holder.photoPublishedIconView.setImageResource(resId);
                        holder.photoPublishedIconView.setVisibility(View.VISIBLE);
                    } else {
                        descBuilder.append(getString(resId));
                        holder.MessageView.setText(descBuilder);
                    }
                } else {

                    String meessage = wallFeed.getContent();
                    String temp = "";

                    if (wallFeed.getCategory() != null) {
                        if (wallFeed.getCategory().equals("link")) {
                            if (meessage != null) {
                                temp = " ";
                            }
                            meessage = meessage.concat(temp + "");
                        }
                    }

                    descBuilder.append(meessage);
                    holder.MessageView.setText(descBuilder);
                    final List<FeedAttachment> list;
                    list = wallFeed.getFeedAttachment();
                    // Only the first attachment is shown on this path. Its name and description
                    // appear only when present.
                    if (list != null && list.size() > 0) {
                        if (!Util.isEmpty(list.get(0).getAttachName())) {
                            holder.attachName.setText(list.get(0).getAttachName());
                            holder.attachName.setVisibility(View.VISIBLE);
                            holder.attachName.setTag(list.get(0).getAttachmentUrl());
                            holder.attachName.setOnClickListener(linkToWebOnClickListener);
                            holder.attachName.setOnLongClickListener(longClickListener);
                        }
                        String dValue = list.get(0).getDescript();

                        if (!Util.isEmpty(dValue)) {
                            holder.attachDesc.setText(dValue);
                            holder.attachDesc.setVisibility(View.VISIBLE);
                            holder.attachDesc.setOnLongClickListener(longClickListener);
                        } else {
                            holder.attachDesc.setVisibility(View.GONE);
                        }
                    }
                }
                holder.MessageView.setFocusable(false);
                // The published text is built once and cached on the Feed. Later binds reuse it,
                // so the relative time does not advance while the feed object lives. Feeds with a
                // non-zero _Id pass their own published date as the reference time; others are
                // measured against the current time.
                if (wallFeed.getTextPublished() == null) {
                    Date publishedDate = wallFeed.getPublished();
                    String temp = null;
                    if (publishedDate != null) {
                        Date d = null;
                        if (wallFeed.get_Id() != 0) {
                            d = publishedDate;
                        } else {
                            d = new Date(System.currentTimeMillis());
                        }
                        temp = Util.getRelativeTimeSpanString(mContext, publishedDate, d, mSnsId);

                        if (!Util.isEmpty(wallFeed.getSource())) {
                            // Example: "2 hours ago" with source "Mobile" becomes "2 hours ago via
                            // Mobile".
                            temp = temp + " via " + wallFeed.getSource();
                        }
                        holder.publishedView.setText(temp);
                        wallFeed.setTextPublished(temp);
                    }
                } else {
                    holder.publishedView.setText(wallFeed.getTextPublished());
                }
                descBuilder.clear();
                if (commentCnt > 0) {
                    // The comment text is cached on the Feed the first time. Once set, it is
                    // reused even if the count later changes. A count of 1 uses the singular
                    // string; other counts use the plural format, e.g. 4 gives the plural string
                    // formatted with 4.
                    if (Util.isEmpty(wallFeed.getTextComment())) {
                        if (commentCnt == 1) {
                            wallFeed.setTextComment(String.format(
                                    mStringCache.getString(R.string.link_one_comment), commentCnt));
                        } else {
                            wallFeed.setTextComment(String
                                    .format(mStringCache.getString(R.string.link_comments), commentCnt));
                        }
                    }
                    holder.cmtView.setText(wallFeed.getTextComment());
                    holder.cmtView.getPaint().setFakeBoldText(true);
                    holder.cLay.setVisibility(View.VISIBLE);
                } else {
                    holder.cLay.setVisibility(View.GONE);
                }
                holder.cmtView.setFocusable(false);
                // The listener is attached even when the comment layout is hidden. It only fires
                // when the layout is visible and clickable.
                holder.cmtView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        goToComment(wallFeed);
                    }
                });
                descBuilder.clear();
                if (likeCnt > 0) {
                    // Same caching as the comment text. The single-like string takes no count
                    // argument.
                    if (Util.isEmpty(wallFeed.getTextLike())) {
                        if (likeCnt == 1) {
                            wallFeed.setTextLike(getString(R.string.like_one_person));
                        } else {
                            wallFeed.setTextLike(String.format(
                                    mStringCache.getString(R.string.like_people), likeCnt));
                        }
                    }
                    holder.likeView.setText(wallFeed.getTextLike());
                    holder.likeView.getPaint().setFakeBoldText(true);
                    holder.lLay.setVisibility(View.VISIBLE);
                } else {
                    holder.lLay.setVisibility(View.GONE);
                }
                holder.likeView.setFocusable(false);
                // Likes open the same comment screen as comments.
                holder.likeView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        goToComment(wallFeed);
                    }
                });
                holder.albumNameView.setOnClickListener(albumDetailClickListener);
                // Selection mode disables clicks on every part of the row and drops the message's
                // movement method. The badge is cleared, so a tap can only toggle the checkbox.
                if (isCheckBoxDisplay == true) {

                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.displayName.setClickable(false);
                    holder.cmtView.setClickable(false);
                    holder.likeView.setClickable(false);
                    holder.albumNameView.setClickable(false);
                    holder.attachDesc.setClickable(false);
                    holder.attachName.setClickable(false);
                    holder.publishedView.setClickable(false);
                    holder.postedImageView[0].setClickable(false);
                    holder.postedImageView[1].setClickable(false);
                    holder.postedImageView[2].setClickable(false);
                    holder.MessageView.setMovementMethod(null);

                    // The checked state is restored from the delete list, keyed by feed id,
                    // because views are recycled across feeds.
                    if ((String) commentListForDel.get(wallFeed.getFeedId()) != null) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                    holder.checkBox.setTag(wallFeed);
                    // The feed comes from the checkbox tag, so the click acts on whatever feed the
                    // view was last bound to. The checkbox then reflects the new membership
                    // returned by addNRemoveDelList.
                    holder.checkBox.setOnClickListener(new OnClickListener() {
                        public void onClick(View mCheckBox) {

                            CheckBox checkBoxID = (CheckBox) mCheckBox;
                            boolean result;

                            Feed selectedFeed = (Feed) mCheckBox.getTag();
                            result = addNRemoveDelList(selectedFeed);
                            checkBoxID.setChecked(result);
                        }
                    });

                    // This check runs after the key lookup above, so its result is the checked
                    // state that stays.
                    if (commentListForDel.containsValue(wallFeed.getFeedId())) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                    holder.checkBox.setFocusable(false);
                    holder.quickFrame.assignInfo(null, null, null);
                    holder.quickFrame.setEnabled(false);

                } else {

                    holder.MessageView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (wallFeed != null) {
                                // The mode is checked again at click time because it can change
                                // after the row was bound.
                                if (isCheckBoxDisplay == false) {
                                    goToComment(wallFeed);
                                }
                            }
                        }
                    });
                    holder.MessageView.setOnLongClickListener(longClickListener);

                    // Clickability is restored because a recycled view may last have been bound in
                    // selection mode.
                    holder.cmtView.setClickable(true);
                    holder.likeView.setClickable(true);
                    holder.albumNameView.setClickable(true);
                    holder.publishedView.setClickable(true);
                    holder.displayName.setClickable(true);
                    holder.attachDesc.setClickable(true);
                    holder.attachName.setClickable(true);
                    holder.postedImageView[0].setClickable(true);
                    holder.postedImageView[1].setClickable(true);
                    holder.postedImageView[2].setClickable(true);
                }
            }
            return listItemView;
        }
    }
}
