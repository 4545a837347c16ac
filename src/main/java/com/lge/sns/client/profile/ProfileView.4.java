package com.lge.sns.client.profile;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lge.sns.R;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProfileView extends Sns_Lime_Common_Activity implements
        IProfileFacade.ProfileUpdateListener, IFeedFacade.FeedUpdateListener,
        IMediaFacade.MediaUpdateCallback, IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedAttachmentUpdateListener,
        IMediaFacade.MediaFolderUpdateListener, IProfileFacade.FriendEntryUpdateListener, AbsListView.OnScrollListener {
    private String mSnsId;
    private String mUserId;
    private String mOwnerId;
    private Profile mProfile = null;
    private IProfileFacade mProfileFacade = null;
    /**
     * Avatars are keyed by owner id. Soft references let the collector reclaim the bitmaps under
     * memory pressure.
     */
    private HashMap<String, SoftReference<Bitmap>> mPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
    private WallListAdapter mWallAdapter;
    private ProgressBar progress = null;
    private boolean myProfile = false;
    private ListView mListView;
    private View emptyLayout;
    private TextView emptyView;
    private boolean isDelOk = false;
    private boolean isMainAccount = false;
    private HashMap<String, String> commentListForDel = new HashMap<String, String>();
    /**
     * This is the start height until changeProgressLocation or a configuration change sets 133,
     * 233, 333 or 347. Every use passes it through Util.convertToPixel.
     */
    private int PROGBAR_Y = 500;
    private boolean ingDel;
    private Intent callIntent;
    private String sPhoneNo;
    private static String INFO = "info";
    private static String PHOTO = "photo";
    private static String WALL = "wall";
    private int HEADER_HEIGHT;
    private List<Feed> feedList = new ArrayList<Feed>();
    private ImageView avartarView;
    private Display display;
    private TextView displayName;
    private TextView message;
    private ImageView snsIcon;
    private TextView uploadTime;
    private boolean isCheckBoxDisplay = false;
    /**
     * This holds INFO, PHOTO or WALL; the empty start value matches none of them.
     */
    private String mSelectMenu = "";

    // For mutual friends
    private ArrayList<FriendEntry> mutualList =  new ArrayList<FriendEntry>();
    /**
     * This stays UNDEFINED until the first configuration change, so until then every orientation
     * check takes the portrait branch.
     */
    private int CURR_ORI = Configuration.ORIENTATION_UNDEFINED;
    private boolean modeAdd = false;
    private boolean isEmpty;
    private void setEmptyLayout() {
        // This does nothing unless isEmpty is set. The first branch is for a friend or one's own
        // profile, the second for anyone else.
        if (isEmpty) {
            if (mProfile != null && (mProfile.getIsFriend() == 1 || myProfile)) {
                if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mSelectMenu.equals(WALL)) {
                        HEADER_HEIGHT = 0;
                    } else {
                        // For example, a height of 800 and a converted 178 of 267 give (800 - 267)
                        // / 4 = 133 with integer division. Landscape adds 20 to that, and portrait
                        // adds 50 outside the wall.
                        HEADER_HEIGHT = (display.getHeight()
                                - com.lge.sns.util.Util.convertToPixel(158+20,
                                        this)) / 4
                                + 20;
                    }
                } else {
                    if (mSelectMenu.equals(WALL)) {
                        HEADER_HEIGHT = (display.getHeight()
                                - com.lge.sns.util.Util.convertToPixel(158+20,
                                        this)) / 4;
                    } else {
                        HEADER_HEIGHT = (display.getHeight()
                                - com.lge.sns.util.Util.convertToPixel(158+20,
                                        this)) / 4
                                + 50;
                    }
                }
                this.emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
                    HEADER_HEIGHT = (display.getHeight()
                            - com.lge.sns.util.Util.convertToPixel(158+20, this)) / 4;
                } else {
                    if (mutualList != null && !mutualList.isEmpty()) {
                        // A stranger with mutual friends in portrait gets a fixed 30 in place of
                        // the screen-based offset.
                        HEADER_HEIGHT = 30;
                    } else {
                        HEADER_HEIGHT = (display.getHeight()
                                - com.lge.sns.util.Util.convertToPixel(158+20,
                                        this)) / 4
                                + 50;
                    }
                }
                this.emptyView.setPadding(0, HEADER_HEIGHT, 0, 0);
                this.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void mapCall(String address) {
        Logging.d("sam.lane", "sAddress = "+address);
        String[] sAddr;
        // Words are split on single spaces, URL-encoded one by one and joined with "+". For
        // example, "1 Main St" becomes q=1+Main+St. A null address throws here.
        sAddr = address.split(" ");
        String sUrl = "http://maps.google.com/maps?f&q=";
        for(int i=0; i < sAddr.length; i++) {
            sUrl += URLEncoder.encode(sAddr[i]) + "+";
            // Only the last word has its trailing "+" removed.
            if(i == sAddr.length-1) {
                // drop the trailing "+"
                sUrl = (String) sUrl.subSequence(0, sUrl.length() - 1);
            }
            Logging.d("sam.lane", "url = "+sUrl);
        }
        Logging.d("CallMap", "Uri.parse(url)=>" + Uri.parse(sUrl));
        startActivity(new Intent(
                android.content.Intent.ACTION_VIEW, Uri.parse(sUrl)));
    }
    private PopupWindow progPop;
    private ProgressBar pb;

    private void showProgress() {
        // A new popup is built only when none is showing, so repeated calls do not stack spinners.
        // PROGBAR_Y is read when the runnable runs, not when it is posted.
        if (this.progPop == null || !this.progPop.isShowing()) {
            this.pb = new ProgressBar(this);
            this.pb.setIndeterminate(false);
            this.progPop = new PopupWindow(this.pb, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            runOnUiThread(new Runnable() {

                public void run() {
                    ProfileView.this.progPop.setTouchable(false);
                    // The popup is anchored to mListView, which must already be attached to a
                    // window.
                    ProfileView.this.progPop.showAtLocation(
                            ProfileView.this.mListView, Gravity.TOP, 0,
                            Util.convertToPixel(PROGBAR_Y, ProfileView.this));
                    if (progress != null
                            && progress.getVisibility() == View.GONE)
                        progress.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * This only recomputes PROGBAR_Y, and only when a popup exists. The popup moves on the next
     * updateProgressBar.
     */
    private void changeProgressLocation(String menu) {
        if (this.progPop != null) {
            if (CURR_ORI == Configuration.ORIENTATION_LANDSCAPE) {
                PROGBAR_Y = 133;
            } else {
                if (menu.equals(WALL)) {
                    if (modeAdd) {
                        PROGBAR_Y = 233;
                    } else {
                        PROGBAR_Y = 347;
                    }
                } else {
                    PROGBAR_Y = 333;
                }
            }
        }
    }
    private void updateProgressBar() {
        if (this.progPop != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The popup is moved only while it is showing.
                    if (progPop.isShowing()) {
                        progPop.update(0, Util.convertToPixel(PROGBAR_Y,
                                ProfileView.this), LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logging.d("SU", "Mode change.....");
        // CURR_ORI must be stored before setEmptyLayout, which reads it. PROGBAR_Y must be set
        // before updateProgressBar moves the popup.
        this.CURR_ORI = newConfig.orientation;
        // These are the same values as changeProgressLocation; keep both tables in step.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PROGBAR_Y = 133;
        } else {
            if (mSelectMenu.equals(WALL)) {
                if (modeAdd) {
                    PROGBAR_Y = 233;
                } else {
                    PROGBAR_Y = 347;
                }
            } else {
                PROGBAR_Y = 333;
            }
        }
        setEmptyLayout();
        updateProgressBar();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This does nothing visible when no popup is showing, so callers need not check first.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {

            public void run() {
                if (progPop != null && progPop.isShowing()) {
                    progPop.dismiss();
                }
                if (progress != null && progress.getVisibility() == View.VISIBLE)
                    progress.setVisibility(View.GONE);
            }
        });
    }

    private TextView mutualCnt;
    private TextView seeMore;

    private void getEmptyLayout() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Only a loaded stranger's profile gets the unknown-info text with their name.
                // Own, friend or not-yet-loaded profiles show the no-results text.
                if (mProfile != null
                        && (!myProfile && mProfile.getIsFriend() == 0)) {
                    emptyView.setText(getString(
                            R.string.unknown_info, mProfile.getDisplayName()));
                } else {
                    emptyView.setText(getString(R.string.no_searched_result));
                }
                emptyView.setGravity(Gravity.CENTER);
                Logging.d("SU", "ProfileView Get empty view layout");
            }

        });
    }
    private void setMutualFriend() {
        LinearLayout mutualLayout = ((LinearLayout) emptyLayout.findViewById(R.id.mutual_list4));
        RelativeLayout mutualCntLa = ((RelativeLayout) emptyLayout
                .findViewById(R.id.mutual_cntla));
        ImageView div1 = ((ImageView) emptyLayout.findViewById(R.id.first_divider));
        ImageView div2 = ((ImageView) emptyLayout.findViewById(R.id.second_divider));
        int maxMutualCnt = 0;
        int mutualcnt = 0;
        mutualCnt = (TextView) emptyLayout.findViewById(R.id.mutual_cnt);
        seeMore = (TextView) emptyLayout.findViewById(R.id.see_more);
        div1.setVisibility(View.VISIBLE);
        div2.setVisibility(View.VISIBLE);
        mutualLayout.setVisibility(View.VISIBLE);
        mutualCntLa.setVisibility(View.VISIBLE);

        if (mutualList.size() > 0) {
            // The shown count comes from the first entry's mutual friend count, not from the list
            // size.
            mutualcnt = mutualList.get(0).getMutualFriendCnt();
            maxMutualCnt = mutualList.get(0).getMutualFriendCnt();
        }
        this.mutualCnt.setText(getString(R.string.mutual_info,
                mutualcnt));
        // Only four slots exist, so see more is offered only past four.
        if (mutualcnt > 4) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The underline and bold spans both cover the whole see more text.
            ssb.append(getString(R.string.see_more));
            ssb.setSpan(new UnderlineSpan(), 0,
                    getString(R.string.see_more).length(),
                    256);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    getString(R.string.see_more).length(),
                    256);
            this.seeMore.setText(ssb);
            this.seeMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProfileView.this.showMutualFriendsList();
                }
            });
        }

        // getImageId and getNameId return -1 past slot 4, which ends the loop.
        for (int i = 0; i < maxMutualCnt; i++) {
            int idTag = getImageId(i+1);
            int idTag2 = getNameId(i+1);
            if (idTag != -1 && idTag2 != -1) {
                ImageView iv = (ImageView) emptyLayout.findViewById(idTag);
                Bitmap photo = mProfileFacade.getProfileAvatar(mSnsId, mUserId,
                        mutualList.get(i).getOwnerId(), mutualList.get(i)
                                .getAvatarUrl());
                TextView tv = (TextView) emptyLayout.findViewById(idTag2);
                if (photo != null) {
                    iv.setImageBitmap(photo);
                } else {
                    iv.setImageResource(R.drawable.port_linkbook_noimage);
                }
                tv.setText(mutualList.get(i).getUserName());

            } else {
                break;
            }
        }
        // hide the slots that have no mutual friend
        for (int i = 4; i > mutualcnt; i--) {
            // This is reached only for a negative count, since a count of 0 ends the loop after
            // slot 1.
            if (i == 0) {
                break;
            }
            // For example, a count of 2 hides slots 4 and 3, and a count of 4 or more hides none.
            int ll = getLinearId(i);
            if (ll != -1)
                emptyLayout.findViewById(ll)
                        .setVisibility(View.GONE);
        }

    }
    /**
     * This maps slots 1 to 4 to their photo view ids; any other value gives -1.
     */
    private int getImageId(int selector) {
        int imgId = -1;
        switch (selector) {
            case 1:
                imgId = R.id.photo_friend1;
                break;
            case 2:
                imgId = R.id.photo_friend2;
                break;
            case 3:
                imgId = R.id.photo_friend3;
                break;
            case 4:
                imgId = R.id.photo_friend4;
                break;
        }
        return imgId;
    }
    /**
     * This maps slots 1 to 4 to their name view ids; any other value gives -1.
     */
    private int getNameId(int selector) {
        int nameId = -1;
        switch (selector) {
            case 1:
                nameId = R.id.name_friend1;
                break;
            case 2:
                nameId = R.id.name_friend2;
                break;
            case 3:
                nameId = R.id.name_friend3;
                break;
            case 4:
                nameId = R.id.name_friend4;
                break;
        }
        return nameId;
    }

    /**
     * This maps slots 1 to 4 to their row layout ids; any other value gives -1.
     */
    private int getLinearId(int selector) {
        int ll = -1;
        switch (selector) {
            case 1:
                ll = R.id.friend1_ll;
                break;
            case 2:
                ll = R.id.friend2_ll;
                break;
            case 3:
                ll = R.id.friend3_ll;
                break;
            case 4:
                ll = R.id.friend4_ll;
                break;
        }
        return ll;
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logging.d("sam_debug", "resultCode : " + resultCode);

        if (resultCode == RESULT_OK) {
            Uri data2 = null;
            String extra_thumbnail_uri = null;
            String extra_uri = null;
            if (data != null) {
                data2 = data.getData();
                extra_thumbnail_uri = data.getStringExtra("uri_video_thumbnail");
                extra_uri = data.getStringExtra("uri_video");
            }
            switch (requestCode) {
            // callIntent must be set before this result arrives, since the activity finishes and
            // then starts it.
            case 2000:
                finish();
                startActivity(callIntent);
                break;
            case 2001:
                if (data2 != null) {
                    Uri imageUri = data2;
                    Logging.d("sam_bug", "imageUri = " + imageUri.toString());
                    Intent intent = new Intent("com.lge.sns.media.action.UPLOAD_FB", imageUri);
                    intent.putExtra("sns_id", mSnsId);
                    intent.putExtra("user_id", mUserId);
                    intent.putExtra("person_uri", imageUri.toString());
                    intent.setType("image/*");
                    startActivity(intent);
                }
                break;
            // This is the same upload as 2001, reading the image uri again from data.
            case 2006:
                Uri imageUri2 = null;
                if (data != null) {
                    imageUri2 = data.getData();
                }
                if (imageUri2 != null) {
                    Logging.d("sam_bug", "imageUri = " + imageUri2.toString());
                    Intent intent2 = new Intent("com.lge.sns.media.action.UPLOAD_FB", imageUri2);
                    intent2.putExtra("sns_id", mSnsId);
                    intent2.putExtra("user_id", mUserId);
                    intent2.putExtra("person_uri", imageUri2.toString());
                    intent2.setType("image/*");
                    startActivity(intent2);
                }
                break;
            case 2007:
                // mProfile must be non-null here. Only the "fb" and "ms" ids start an upload, and
                // any other id does nothing. The thumbnail and video extras are passed on as read,
                // null if absent.
                if (data != null) {
                    Uri videoUri = data.getData();
                    if (mProfile.getSnsId().equals("fb")) {
                        Intent intent3 = new Intent("com.lge.sns.media.action.UPLOAD_FB", videoUri);
                        intent3.putExtra("sns_id", mProfile.getSnsId());
                        intent3.putExtra("user_id", mProfile.getUserId());
                        intent3.putExtra("uri_video_thumbnail", extra_thumbnail_uri);
                        intent3.putExtra("uri_video", extra_uri);
                        startActivity(intent3);
                    } else if (mProfile.getSnsId().equals("ms")) {
                        Intent intent4 = new Intent("com.lge.sns.media.action.UPLOAD_MS", videoUri);
                        intent4.putExtra("sns_id", mProfile.getSnsId());
                        intent4.putExtra("user_id", mProfile.getUserId());
                        intent4.putExtra("uri_video_thumbnail", extra_thumbnail_uri);
                        intent4.putExtra("uri_video", extra_uri);
                        startActivity(intent4);
                    }
                }
                break;
            case 2002:
                finish();
                startActivity(callIntent);
                break;
            default:
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
            case 2002:
                finish();
                break;
            }
        }
    }
    public void profileUpdate() {
        Logging.d("SU", "profile update~");
        // The status is applied only when the loaded profile's owner matches this screen's owner.
        // An empty status also hides the network icon.
        if (mProfile.getStatus() != null
                && mProfile.getOwnerId().equals(mOwnerId)) {
            Logging.d("SU", "Profile Status ===> " + mProfile.getStatus());
            message.setText(mProfile.getStatus());
            if (mProfile.getStatus().equals("")) {
                snsIcon.setVisibility(View.GONE);
            } else {
                snsIcon.setVisibility(View.VISIBLE);
            }
        }


        // An empty display name keeps the current text.
        if (mProfile.getDisplayName().length() > 0) {
            displayName.setText(mProfile.getDisplayName());
        }
        if (mProfile.getProfileUpdated() != null) {
            // Own or friend profiles show the status age here, blank for an empty status. Others
            // show the mutual friend count in its place.
            if (myProfile || mProfile.getIsFriend() == 1) {
                if (!mProfile.getStatus().equals("")) {
                    uploadTime
                            .setText(com.lge.sns.util.Util.getRelativeTimeSpanString(
                                    ProfileView.this,
                                    mProfile.getProfileUpdated(),
                                    new Date()));
                } else {
                    uploadTime.setText("");
                }
            } else {
                if (mutualList != null && !mutualList.isEmpty()) {
                    uploadTime.setText(getString(
                            R.string.mutual_info,
                            mutualList.get(0).getMutualFriendCnt()));
                }
            }
        }
        new Thread(new Runnable() {

            public void run() {
                // The avatar is fetched off the UI thread. The views and the cache are touched
                // only inside runOnUiThread.
                final Bitmap photo = mProfileFacade.getProfileAvatar(mSnsId,
                        mUserId, mOwnerId, mProfile.getAvatarUrl());
                runOnUiThread(new Runnable() {

                    public void run() {
                        if (photo != null) {
                            avartarView.setImageBitmap(photo);
                        } else {
                            avartarView
                                    .setImageResource(R.drawable.port_linkbook_noimage);
                        }
                        // The cache is refreshed only for an owner already in it, and no entry is
                        // added here. Replacing an entry redraws the wall so its rows pick up the
                        // new avatar.
                        if (mPhotoCache.containsKey(mProfile.getOwnerId())) {
                            SoftReference<Bitmap> sr = new SoftReference<Bitmap>(
                                    photo);
                            mPhotoCache.put(mProfile.getOwnerId(), sr);
                            mWallAdapter.notifyDataSetChanged();

                        }
                    }

                });
            }
        }).start();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every open, so the positions read by getItem start at 0.
        menu.clear();
        if (myProfile && mProfile != null) {
            if (mSelectMenu.equals(WALL)) {
                if (isCheckBoxDisplay) {
                    menu.add(0, 14, 1, R.string.select_all).setIcon(R.drawable.ic_menu_select_all);
                    // getItem(0) and getItem(1) are select all and deselect all, added just above
                    // into a cleared menu. Select all is disabled once every feed is marked, and
                    // deselect all once none is.
                    if (commentListForDel.size() == feedList.size())
                        menu.getItem(0).setEnabled(false);
                    else
                        menu.getItem(0).setEnabled(true);
                    menu.add(0, 15, 2, R.string.deselect_all).setIcon(R.drawable.ic_menu_deselect_all);
                    if (commentListForDel.size() == 0)
                        menu.getItem(1).setEnabled(false);
                    else
                        menu.getItem(1).setEnabled(true);
                } else {
                    menu.add(0, 12, 0, getString(
                            R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
                    // Multiselect is offered only while deletion is allowed and none is running.
                    if (isDelOk && !ingDel) {
                        menu.add(0, 11, 1, getString(
                                R.string.multiselect)).setIcon(R.drawable.ic_menu_multiselect_gallery);
                    }
                    menu.add(0, 0, 2, getString(
                            R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
                    if (isMainAccount)
                        menu.add(0, -1, 3, getString(
                                R.string.settings)).setIcon(R.drawable.ic_menu_setting);
                    menu.add(0, 7, 4, getString(
                            R.string.log_out)).setIcon(R.drawable.ic_menu_logout);
                }
            } else if (mSelectMenu.equals(INFO)) {
                menu.add(0, 12, 0, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
                if (isMainAccount)
                    menu.add(0, -1, 1, getString(
                            R.string.settings)).setIcon(R.drawable.ic_menu_setting);
            } else if (mSelectMenu.equals(PHOTO)) {
                menu.add(0, 12, 0, getString(
                        R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
                menu.add(0, 2, 1, getString(
                        R.string.media_upload_photo)).setIcon(R.drawable.ic_menu_upload_photo);
                menu.add(0, 0, 2, getString(
                        R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
                if (isMainAccount)
                    menu.add(0, -1, 3, getString(
                            R.string.settings)).setIcon(R.drawable.ic_menu_setting);
                menu.add(0, 7, 4, getString(
                        R.string.log_out)).setIcon(R.drawable.ic_menu_logout);
            }
        } else if (!myProfile && mProfile != null) {
            menu.add(0, 12, 0, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_goto);
            // Call is offered if either the profile or sPhoneNo holds a number.
            if (!Util.isEmpty(mProfile.getPhoneNumber()) || !Util.isEmpty(sPhoneNo)) {
                menu.add(0, 9, 2, getString(
                        R.string.call)).setIcon(R.drawable.ic_menu_call);
            }
            if ((mSelectMenu.equals(WALL) || mSelectMenu.equals(PHOTO))
                    && mProfile.getIsFriend() == 1) {
                menu.add(0, 0, 2,
                        getString(R.string.option_refresh)).setIcon(R.drawable.ic_menu_refresh);
            }
            menu.add(0, 10, 3, getString(
                    R.string.write)).setIcon(R.drawable.ic_menu_write);
            if (isMainAccount && mProfile.getIsFriend() == 1) {
            	Logging.e("ProfileView.java", "mProfile.getSyncToContacts() = " + mProfile.getSyncToContacts());
                // This if has no braces, so it governs only the menu.add after the blank line.
                // Save contact appears only while the profile is not yet synced to contacts.
                if(mProfile.getSyncToContacts() == 0)

                menu.add(0, 6, 4, getString(
                        R.string.save_contact)).setIcon(R.drawable.ic_menu_to_contacts);
            }
        }
		// Returning true lets the menu open; with mProfile null it has no items.
		return true;


    }
}
