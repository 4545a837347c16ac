/*
 * Composes a status text and posts it to the services whose icons the user selects. onCreate fills
 * the icon row from the account facade, restores a draft from a failed-post notification or a
 * music share, starts location updates and binds the music playback service. The music and
 * location commands insert stamp texts whose bounds the TextWatcher keeps in step, deleting a
 * stamp whole once an edit lands inside it. Posting starts one thread per selected id; each runs
 * doSaveAction, counts the outcome and may raise a notification that reopens this screen with the
 * draft.
 */
package com.lge.sns.client.widget.StatusWidget;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.IMediaPlaybackService;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener for the map button registered in setButtonVisibility; the
 * account icons get their own listeners in setLayout. Most state lives in fields shared between
 * the UI thread, the location thread and the posting threads, so the order in which methods set
 * them matters throughout.
 */
public class WidgetStatusUpdate extends Sns_Lime_Common_Activity implements View.OnClickListener {

    /**
     * Both lists are filled side by side in getAccountList from the accounts flagged as main, so
     * index i of one matches index i of the other. getAccountList compares mainSnsIdList.indexOf
     * with the loop index to keep only the first main account per sns id, and the posting threads
     * read mainAccountList to find the user id for each selected id.
     */
    private List<AccountInfo> mainAccountList = new ArrayList<AccountInfo>();
    private List<String> mainSnsIdList = new ArrayList<String>();

    private IFeedFacade mFeedManager;
    private IAccountFacade mAccountManager;
    private SnsManager mSnsManager;

    /**
     * Static, so it outlives a single activity instance; onCreate clears and refills it before
     * anything reads it. Its order (fb, tw, then ms when enabled) decides which ids the icon row
     * shows and the index that ServiceClass.setIndex records for each entry.
     */
    private static List<String> totalServiceName = new ArrayList<String>();
    /**
     * Slot i of this list drives icon i: entry 0 is the first icon, 1 the second, 2 the third.
     * getAccountList adds one entry for every name in totalServiceName, so it holds two or three
     * entries, and setChecked and the icon listeners index it directly by slot.
     */
    private List<ServiceClass> totalServices = new ArrayList<ServiceClass>();
    /**
     * Ids the status will be posted to. Every add goes through an indexOf check, so an id appears
     * at most once; setChecked removes ids whose service is logged out, and the Post and Cancel
     * commands clear it before finishing.
     */
    private List<String> post = new ArrayList<String>();
    /**
     * Comma-terminated list of ids whose post threw, appended in doSaveAction, for example
     * "fb,tw,". notifyPostFail passes it as status_failsnslist and onCreate splits it on commas,
     * where the trailing empty piece is dropped by String.split.
     */
    private String post_fail_list = "";
    /**
     * Set when the music playback service connects and cleared on disconnect; conn stays non-null
     * while a binding is held and is released in onDestroy.
     */
    public IMediaPlaybackService mService;
    private RemoteServiceConnection conn = null;

    /**
     * Track which stamp command was used last; keyListener reads them to keep the cursor out of
     * the stamp when arrow keys move it.
     */
    private boolean isClickedMusicBtn = false;
    private boolean isClickedLocationBtn = false;
    private boolean isShowCity = false;
    private boolean isDeleteLink = false;
    /**
     * True while a music or location stamp is in the text and its block bounds are being tracked;
     * the TextWatcher clears the flag when an edit deletes the stamp.
     */
    private boolean isMusicExist = false;
    private boolean isLocationExist = false;
    /**
     * Selection state of the first, second and third icon. updatePostButtonStatus enables Post
     * only when at least one is true, and onCreate resets all three before reselecting from an
     * intent.
     */
    private boolean isCheckedFirstIcon = false;
    private boolean isCheckedSecondIcon = false;
    private boolean isCheckedThirdIcon = false;
    /**
     * Set when a selected icon carries id tw or ms, and cleared when that icon is deselected; they
     * arm the length warning in the TextWatcher and choose the wording of
     * inform_Twitter_Character_Limit_Exceeded.
     */
    private boolean isCheckedTwitterIcon = false;
    private boolean isCheckedMySpaceIcon = false;
    /**
     * Playback state read from the music service on connect and on each window focus gain;
     * createWidgetCmdLine enables the Music command only while it is true.
     */
    private boolean isPlaying = false;

    private LinearLayout mMainLayout;
    private LayoutInflater mInflater;
    private String Tag = "WidgetStatusUpdate";
    private String mSnsId = null;
    private String mUserId = null;
    private List<AccountInfo> accountList;
    private String musicText;

    /**
     * Static copies of the last inserted stamp texts. After any rewrite that may shift a stamp,
     * its block is found again with indexOf on these strings; a missing stamp yields x = -1, which
     * replaceEditable then refuses.
     */
    private static String addressTextStamp = "";
    private static String musicTextStamp = "";

    /**
     * Address parts from reverse geocoding, or from the notification extras in onCreate.
     * showMapDialog rebuilds the stamp and the map URL from them, so they must stay in step with
     * url and locUrl.
     */
    private String curLocation;
    private String curStreet;
    private String curLocality;
    private String curThroughfare;
    private String curAdminArea;
    private String locUrl;
    private String locationPin;
    /**
     * Map link appended to the post; empty or null means no link, which hides the map button and
     * sets isDeleteLink in the TextWatcher.
     */
    private String url = "";
    private EditText m_statusEditText;
    private TextView mText;
    private double lat = 0.0;
    private double lng = 0.0;
    private int endPosition = 0;

    private Button btn_googlemap;

    private ProgressDialog mProgressLoad;
    /**
     * Set by a user cancel of the loading dialog or by a successful location lookup; when the
     * timeout message arrives the handler stays silent if it is true and resets it to false.
     */
    private boolean mOnProgressLoadCancel;
    /**
     * Highest address line index from the geocoder; 0 means a single-line address, which selects
     * the thoroughfare-and-locality form of the stamp when no admin area exists.
     */
    private int idxOfMaxAddressLine = 0;

    /**
     * Counters shared by all posting threads: postAccountSize is taken when Post is pressed, and
     * doUpdateStatusFinish compares it with completedPost plus failurePost to decide when every
     * attempt has finished.
     */
    private int postAccountSize = 0;
    private int completedPost = 0;
    private int failurePost = 0;

    private ActivityManager am;
    /**
     * rsi is left pointing at the music playback service when setButtonVisibility finds it,
     * otherwise at the last service scanned, or null when none run; createWidgetCmdLine checks the
     * class name again before enabling Music.
     */
    private List<ActivityManager.RunningServiceInfo> lRsi;
    private ActivityManager.RunningServiceInfo rsi;
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Retry counter for reverse geocoding, reset to 0 by the Location command;
     * updateWithNewLocation retries while it is below 2, giving three attempts in all.
     */
    private int gps_try = 0;
    private Geocoder gc = null;
    private Location mUpdatedLocation = null;

    /**
     * Becomes true on the first location fix and false on pause or on provider and status changes;
     * it decides whether the Location command is enabled.
     */
    private boolean isGpsLocationAvailable = false;
    private FrameLayout listProgress;

    private FrameLayout mFirstAccountLayout;
    private FrameLayout mSecondAccountLayout;
    private FrameLayout mThirdAccountLayout;
    private ImageView mFirstAccountIcon;
    private ImageView mSecondAccountIcon;
    private ImageView mThirdAccountIcon;

    private String loginSnsId;
    /**
     * Set just before code rewrites the text to place a stamp, so the next beforeTextChanged skips
     * the "insert before" shift and the long-range adjustment, which would otherwise move the
     * freshly set block; beforeTextChanged clears it at its end.
     */
    private boolean bStampFlag = false;
    /**
     * Set in beforeTextChanged when an edit touches a stamp block and consumed in
     * afterTextChanged, which then replaces the whole block with insertedString.
     */
    private boolean bNeedDeleteMusicFlag = false;
    private boolean bNeedDeleteLocationFlag = false;
    /**
     * Text the latest edit inserted, captured in onTextChanged; afterTextChanged puts it in place
     * of a deleted stamp so the typed characters are kept.
     */
    private String insertedString = "";
    /**
     * Block bounds as start (x) and end (y), end exclusive, for example (10, 25) covers characters
     * 10 to 24. Static, like the stamp strings they pair with.
     */
    private static Point addressTextBlock = new Point(0, 0);
    private static Point musicTextBlock = new Point(0, 0);

    /**
     * The call order matters: setLayout must bind the icon views before getAccountList paints
     * them, setEditView and setButtonVisibility must create the edit text and map button before
     * the intent extras are applied, and mSnsId must already be in post so setTotalServiceList can
     * show it selected.
     */
    public void onCreate(Bundle savedInstanceState) {

        setTitleBarStyle(0);
        super.onCreate(savedInstanceState);
        Logging.d(Tag, "onCreate");
        mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);

        // Clears any children left in the shared main layout so the inflated form is not added
        // twice.
        if (mMainLayout.getChildCount() != 0) {
            mMainLayout.removeAllViews();
        }
        mMainLayout.addView(mInflater.inflate(R.layout.widget_status_update, mMainLayout, false));

        mTitle.getTitleTextView().setGravity(Gravity.LEFT);
        mTitle.setTitleText(getString(R.string.my_status));

        Intent intent = getIntent();

        mSnsId = intent.getStringExtra("sns_id");
        mUserId = intent.getStringExtra("user_id");
        // The list is static, so it is cleared before refilling; with ms enabled a third service
        // and third icon take part, otherwise only two.
        if (InfoUtil.isMyspaceEnabled()) {
            Logging.d(Tag, "modelNm.equals(star)");
            totalServiceName.clear();
            totalServiceName.add("fb");
            totalServiceName.add("tw");
            totalServiceName.add("ms");
        } else {
            Logging.d(Tag, "modelNm.equals(else)");
            totalServiceName.clear();
            totalServiceName.add("fb");
            totalServiceName.add("tw");
        }

        listProgress = (FrameLayout) findViewById(R.id.listProgress);

        // Preselects the requested service; setChecked later drops it from post if that service is
        // logged out.
        if (mSnsId != null) {
            post.add(mSnsId);
        }

        setLayout();

        getAccountList();

        setEditView();
        setButtonVisibility();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        setLocation();
        getMusicServiceBind();

        // remove notification upload failed
        removeNotificationPostFail();

        // <<--getting intent from notification upload failed
        String content = intent.getStringExtra("status_message");
        // These extras are written by notifyPostFail; on an ordinary launch status_url is absent,
        // url stays null and the map button remains hidden.
        m_statusEditText.setText(content);
        url = intent.getStringExtra("status_url");
        isShowCity = intent.getBooleanExtra("status_isshowcity", false);
        if (!Util.isEmpty(url)) {
            btn_googlemap.setVisibility(View.VISIBLE);
            curStreet = intent.getStringExtra("status_curstreet");
            curThroughfare = intent.getStringExtra("status_curthroughfare");
            curLocality = intent.getStringExtra("status_curlocality");
            curAdminArea = intent.getStringExtra("status_curadminarea");
            idxOfMaxAddressLine = intent.getIntExtra("status_idxofmaxaddressline", 0);
            locUrl = intent.getStringExtra("status_locurl");
        }

        // Reopened from the failure notification: all icons are first painted unselected and their
        // flags cleared, then post is rebuilt from the failed ids only and each is reselected, so
        // services that already succeeded are not posted again.
        String temp_list = intent.getStringExtra("status_failsnslist");
        if (temp_list != null) {
            isCheckedFirstIcon = false;
            isCheckedSecondIcon = false;
            isCheckedThirdIcon = false;
            for (int idx = 0; idx < totalServices.size(); idx++) {
                setSnsImage(totalServices.get(idx), idx);
            }
            // For example "fb,tw," gives ["fb", "tw"]; the indexOf check keeps a repeated id from
            // entering post twice.
            String failed_snslist[] = temp_list.split(",");
            post.clear();
            for (int idx = 0; idx < failed_snslist.length; idx++) {
                if (post.indexOf(failed_snslist[idx]) == -1) {
                    post.add(failed_snslist[idx]);
                }
                setChecked(failed_snslist[idx]);
            }
        }
        // getting intent from notification upload failed-->>

        // <<--getting intent from Music
        boolean bFrom_Music = intent.getBooleanExtra("from_music", false);
        // A share from the music player: for text/plain or text/plain2 the intent data carries the
        // text, which becomes the whole status and the music stamp. Without such a type the
        // previous static musicTextStamp is used.
        if (bFrom_Music) {
            String type = intent.getType();
            if (type != null) {
                if (type.equals("text/plain") || type.equals("text/plain2")) {
                    String text = intent.getData().toString();
                    if (text != null) {
                        musicTextStamp = text.toString();
                    }
                }
            }

            m_statusEditText.setText(musicTextStamp);
            isMusicExist = true;

            // The stamp fills the text, so its block is (0, length), for example (0, 32) for a
            // 32-character stamp; the cursor goes to its end, clamped by selectionTrim.
            musicTextBlock.set(0, musicTextStamp.length());
            m_statusEditText.setSelection(selectionTrim(musicTextStamp.length()));

            String musicSnsId = intent.getStringExtra("snsId");
            // Lower-cased so it matches ids such as "fb" in totalServices.
            mSnsId = musicSnsId != null ? musicSnsId.toLowerCase() : null;

            if (mSnsId != null) {
                isCheckedFirstIcon = false;
                isCheckedSecondIcon = false;
                isCheckedThirdIcon = false;
                for (int idx = 0; idx < totalServices.size(); idx++) {
                    setSnsImage(totalServices.get(idx), idx);
                }
                post.clear();
                post.add(mSnsId);
                setChecked(mSnsId);

                // If the chosen service is not logged in, the login screen is opened;
                // onActivityResult then adds it to post and rebuilds the icon row.
                boolean bLogin = false;

                for (int idx = 0; idx < totalServices.size(); idx++) {
                    if (mSnsId.equals(totalServices.get(idx).getSnsId()) && totalServices.get(idx).isbLogin()) {
                        bLogin = true;
                    }
                }

                if (!bLogin) {
                    login(mSnsId);
                }
            }

        }
        // getting intent from Music-->>
    }

    /**
     * Looks up two or three icon frames and images, depending on whether ms is enabled. Frame and
     * image share a listener so a tap on either toggles the same slot; the third frame is made
     * visible only in the three-service layout.
     */
    private void setLayout() {
        Logging.d(Tag, "setLayout");
        if (InfoUtil.isMyspaceEnabled()) {

            mFirstAccountLayout = (FrameLayout) findViewById(R.id.widget_first_account_layout);
            mSecondAccountLayout = (FrameLayout) findViewById(R.id.widget_second_account_layout);
            mThirdAccountLayout = (FrameLayout) findViewById(R.id.widget_third_account_layout);
            mThirdAccountLayout.setVisibility(View.VISIBLE);

            mFirstAccountIcon = (ImageView) findViewById(R.id.widget_first_account_icon);
            mSecondAccountIcon = (ImageView) findViewById(R.id.widget_second_account_icon);
            mThirdAccountIcon = (ImageView) findViewById(R.id.widget_third_account_icon);

            mFirstAccountLayout.setOnClickListener(mFirstIconOnClickListener);
            mSecondAccountLayout.setOnClickListener(mSecondIconOnClickListener);
            mThirdAccountLayout.setOnClickListener(mThirdIconOnClickListener);

            mFirstAccountIcon.setOnClickListener(mFirstIconOnClickListener);
            mSecondAccountIcon.setOnClickListener(mSecondIconOnClickListener);
            mThirdAccountIcon.setOnClickListener(mThirdIconOnClickListener);

        } else {

            mFirstAccountLayout = (FrameLayout) findViewById(R.id.widget_first_account_layout);
            mSecondAccountLayout = (FrameLayout) findViewById(R.id.widget_second_account_layout);

            mFirstAccountIcon = (ImageView) findViewById(R.id.widget_first_account_icon);
            mSecondAccountIcon = (ImageView) findViewById(R.id.widget_second_account_icon);

            mFirstAccountLayout.setOnClickListener(mFirstIconOnClickListener);
            mSecondAccountLayout.setOnClickListener(mSecondIconOnClickListener);

            mFirstAccountIcon.setOnClickListener(mFirstIconOnClickListener);
            mSecondAccountIcon.setOnClickListener(mSecondIconOnClickListener);
        }
    }

    /**
     * Removes the pending location timeout (message 2) so it does not fire after a lookup
     * succeeded.
     */
    private void rmHandler() {
        mHandler.sendEmptyMessage(100);
        mHandler.removeMessages(2);
    }

    /**
     * Handles message 2, the location timeout posted 20000 ms after the Location command or a null
     * fix. If neither a cancel nor a success set mOnProgressLoadCancel, it re-enables the command
     * bar and shows the failure toast; otherwise it resets the flag so the next attempt starts
     * clean.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case 2:
                dialog_Loading_dismiss();
                if (!mOnProgressLoadCancel) {
                    createWidgetCmdLine(true);
                    Toast toast = Toast.makeText(WidgetStatusUpdate.this,
                            getString(R.string.GPS_data_loading_failure), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    mOnProgressLoadCancel = false;
                }
                break;
            }
        }
    };

    /**
     * Rebuilds totalServices: clears the three lists, reads every account from the account facade,
     * keeps those flagged main, asks checkLogInForWidget for each first-seen id that appears in
     * totalServiceName, then adds the remaining names as unregistered and logged out, sorts and
     * paints them.
     */
    private void getAccountList() {
        Logging.d(Tag, "getAccountList");
        if (!totalServices.isEmpty()) {
            totalServices.clear();
        }

        if (!mainAccountList.isEmpty()) {
            mainAccountList.clear();
        }

        if (!mainSnsIdList.isEmpty()) {
            mainSnsIdList.clear();
        }

        // The facades come from the SnsManager singleton and are kept in fields; mFeedManager is
        // used later by the posting threads.
        mSnsManager = SnsManager.getInstance();

        mAccountManager = mSnsManager.getAccount(this);
        mFeedManager = mSnsManager.getFeeds(this);

        accountList = mAccountManager.getAccountList();

        LinkedList<ServiceClass> registedServices = new LinkedList<ServiceClass>();

        int accountIdx = 0;
        for (AccountInfo account : accountList) {
            accountIdx++;

            Logging.d(Tag, "[" + accountIdx + "] account: " + account.getLoginId());

            if (account.isMain()) {
                Logging.d(Tag, "[" + accountIdx + "] adding " + account.getLoginId() + " to mainAccountList...");

                mainAccountList.add(account);
                mainSnsIdList.add(account.getSnsId());
            }

        }
        Logging.d(Tag, "mainAccountList: " + mainAccountList + ":::mainAccountListSize: " + mainAccountList.size()
                + ":::mainSnsIdList: " + mainSnsIdList);

        int isLogin = 0;

        // Each sns id is checked once: an id already seen earlier fails the indexOf test. With
        // mainSnsIdList [fb, tw, fb], index 2 finds "fb" at 0 and is skipped.
        for (int jnx = 0; jnx < mainAccountList.size(); jnx++) {
            String snsId = mainAccountList.get(jnx).getSnsId();
            if (mainSnsIdList.indexOf(snsId) != jnx) {
                continue;
            }

            for (int inx = 0; inx < totalServiceName.size(); inx++) {
                if (snsId.equals(totalServiceName.get(inx))) {
                    try {
                        // A result of 1 marks the service logged in. If the call throws, the
                        // exception is passed to ExceptionManager and isLogin keeps its last
                        // value, starting from 0.
                        isLogin = mAccountManager.checkLogInForWidget(snsId);
                    } catch (ServerConnectFail e) {
                        ExceptionManager.processException(this, e, mSnsId, mUserId);
                    } catch (InvalidResponseException e) {
                        ExceptionManager.processException(this, e, mSnsId, mUserId);
                    }

                    if (isLogin == 1) {
                        if (InfoUtil.isMyspaceEnabled()) {
                            registedServices.add(new ServiceClass(true, true, snsId));
                        } else {
                            if (!snsId.equals("ms")) {
                                registedServices.add(new ServiceClass(true, true, snsId));
                            }
                        }
                    } else {
                        if (InfoUtil.isMyspaceEnabled()) {
                            registedServices.add(new ServiceClass(true, false, snsId));
                        } else {
                            if (!snsId.equals("ms")) {
                                registedServices.add(new ServiceClass(true, false, snsId));
                            }
                        }
                    }
                    break;
                }
            }
        }

        // add not registered services as logged out
        boolean found = false;

        for (int i = 0; i < totalServiceName.size(); i++) {
            for (int k = 0; k < registedServices.size(); k++) {
                if (totalServiceName.get(i).equals(registedServices.get(k).getSnsId())) {
                    found = true;
                }
            }
            if (!found) {
                registedServices.add(new ServiceClass(false, false, totalServiceName.get(i)));
            }
            found = false;
        }

        // sorting registed services list by fb, tw, ms and add it to totalServices
        registedServices = SortingList(registedServices);
        setTotalServiceList(registedServices);
    }

    /**
     * Builds a new list in fixed order by three passes: all fb entries, then tw, then ms. For
     * example [tw, ms, fb] becomes [fb, tw, ms]; entries with any other id are left out.
     */
    private LinkedList<ServiceClass> SortingList(LinkedList<ServiceClass> list) {
        LinkedList<ServiceClass> tempList = new LinkedList<ServiceClass>();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSnsId().equals("fb")) {
                tempList.add(list.get(i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSnsId().equals("tw")) {
                tempList.add(list.get(i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSnsId().equals("ms")) {
                tempList.add(list.get(i));
            }
        }

        return tempList;
    }

    /**
     * Appends the sorted entries to totalServices, paints each icon in its plain logged-in or
     * dimmed look, then reapplies the selection for every id already in post.
     */
    private void setTotalServiceList(LinkedList<ServiceClass> registedServices) {
        for (int i = 0; i < registedServices.size(); i++) {
            totalServices.add(registedServices.get(i));
            Logging.d(Tag, registedServices.get(i).getSnsId() + " ");
        }

        for (int idx = 0; idx < totalServices.size(); idx++) {
            setSnsImage(totalServices.get(idx), idx);
            Logging.d(Tag, "register : " + totalServices.get(idx).isbRegisterd() + ", login : "
                    + totalServices.get(idx).isbLogin() + ", priority : " + totalServices.get(idx).getiIndex()
                    + ", snsId : " + totalServices.get(idx).getSnsId() + "\n");
        }

        for (int idx = 0; idx < post.size(); idx++) {
            setChecked(post.get(idx));
        }
    }

    /**
     * Paints one icon slot without selecting it: logged in gives the nor_unsel image, logged out
     * the dim image. Positions other than 0, 1 and 2 change nothing, and the isChecked flags are
     * left as they are, so callers reset them themselves.
     */
    private void setSnsImage(ServiceClass serviceClass, int position) {
        String snsId = serviceClass.getSnsId();
        Boolean b = serviceClass.isbLogin();
        if (position == 0) {
            Logging.d(Tag, "position==0");
            if (snsId.equals("fb")) {
                Logging.d(Tag, "SNS_FACEBOOK:::::position==0 :::: isLogin->" + b);
                if (b) {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_unsel);
                } else {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_dim);
                }
            } else if (snsId.equals("tw")) {
                Logging.d(Tag, "SNS_TWITTER:::::position==0 :::: isLogin->" + b);
                if (b) {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_unsel);
                } else {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_dim);
                }
            } else if (snsId.equals("ms")) {
                Logging.d(Tag, "SNS_MYSPACE:::::position==0 :::: isLogin->" + b);
                if (b) {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_unsel);
                } else {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_dim);
                }
            }
        } else if (position == 1) {
            if (snsId.equals("fb")) {
                Logging.d(Tag, "SNS_FACEBOOK:::::position==1 :::: isLogin->" + b);
                if (b) {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_unsel);
                } else {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_dim);
                }
            } else if (snsId.equals("tw")) {
                Logging.d(Tag, "SNS_TWITTER:::::position==1 :::: isLogin->" + b);
                if (b) {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_unsel);
                } else {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_dim);
                }
            } else if (snsId.equals("ms")) {
                Logging.d(Tag, "SNS_MYSPACE:::::position==1 :::: isLogin->" + b);
                if (b) {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_unsel);
                } else {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_dim);
                }
            }
        } else if (position == 2) {
            if (snsId.equals("fb")) {
                Logging.d(Tag, "SNS_FACEBOOK:::::position==2 :::: isLogin->" + b);
                if (b) {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_unsel);
                } else {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_dim);
                }
            } else if (snsId.equals("tw")) {
                Logging.d(Tag, "SNS_TWITTER:::::position==2 :::: isLogin->" + b);
                if (b) {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_unsel);
                } else {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_dim);
                }
            } else if (snsId.equals("ms")) {
                Logging.d(Tag, "SNS_MYSPACE:::::position==2 :::: isLogin->" + b);
                if (b) {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_unsel);
                } else {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_dim);
                }
            }
        }
    }

    /**
     * Selects every slot whose service has this id. A logged-in service gets the selected image,
     * its slot flag and, for tw or ms, the matching length flag; a logged-out one is dimmed, its
     * flag cleared and its id removed from post. Slots 0 and 1 are read unconditionally, so
     * totalServices must hold at least two entries; slot 2 is read only when ms is enabled.
     */
    private void setChecked(String snsId) {
        Logging.d(Tag, "setChecked snsId: " + snsId);
        Logging.d(Tag, "totalServices0" + totalServices.get(0).getSnsId());
        Logging.d(Tag, "totalServices1" + totalServices.get(1).getSnsId());
        if (snsId.equals(totalServices.get(0).getSnsId())) {
            if (snsId.equals("fb")) {
                if (totalServices.get(0).isbLogin()) {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_sel);
                    isCheckedFirstIcon = true;
                } else {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_dim);
                    isCheckedFirstIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            } else if (snsId.equals("tw")) {
                if (totalServices.get(0).isbLogin()) {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_sel);
                    isCheckedFirstIcon = true;
                    isCheckedTwitterIcon = true;
                } else {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_dim);
                    isCheckedFirstIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            } else if (snsId.equals("ms")) {
                if (totalServices.get(0).isbLogin()) {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_sel);
                    isCheckedFirstIcon = true;
                    isCheckedMySpaceIcon = true;
                } else {
                    mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_dim);
                    isCheckedFirstIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            }
        }
        if (snsId.equals(totalServices.get(1).getSnsId())) {
            if (snsId.equals("fb")) {
                if (totalServices.get(1).isbLogin()) {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_sel);
                    isCheckedSecondIcon = true;
                } else {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_dim);
                    isCheckedSecondIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            } else if (snsId.equals("tw")) {
                if (totalServices.get(1).isbLogin()) {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_sel);
                    isCheckedSecondIcon = true;
                    isCheckedTwitterIcon = true;
                } else {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_dim);
                    isCheckedSecondIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            } else if (snsId.equals("ms")) {
                if (totalServices.get(1).isbLogin()) {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_sel);
                    isCheckedSecondIcon = true;
                    isCheckedMySpaceIcon = true;
                } else {
                    mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_dim);
                    isCheckedSecondIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            }
        }
        if (InfoUtil.isMyspaceEnabled() && snsId.equals(totalServices.get(2).getSnsId())) {
            if (snsId.equals("fb")) {
                if (totalServices.get(2).isbLogin()) {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_sel);
                    isCheckedThirdIcon = true;
                } else {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_dim);
                    isCheckedThirdIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            } else if (snsId.equals("tw")) {
                if (totalServices.get(2).isbLogin()) {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_sel);
                    isCheckedThirdIcon = true;
                    isCheckedTwitterIcon = true;
                } else {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_dim);
                    isCheckedThirdIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            } else if (snsId.equals("ms")) {
                if (totalServices.get(2).isbLogin()) {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_sel);
                    isCheckedThirdIcon = true;
                    isCheckedMySpaceIcon = true;
                } else {
                    mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_dim);
                    isCheckedThirdIcon = false;
                    if (post.indexOf(snsId) != -1) {
                        post.remove(snsId);
                        Logging.d(Tag, "setChecked post : " + post);
                    }
                }
            }
        }
    }

    /**
     * Request code 777 is the one login() uses. On success the id that was logged in joins post,
     * the icon row is rebound and rebuilt with fresh login states, so setChecked can select it,
     * and the command bar is refreshed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logging.d(Tag, "onActivityResult resultCode" + resultCode);
        switch (requestCode) {
        case 777: {
            if (resultCode == RESULT_OK) {
                Logging.d(Tag, "Login Ok!!");
                if (post.indexOf(loginSnsId) == -1) {
                    post.add(loginSnsId);
                }
                Logging.d(Tag, "login post: " + post);
                totalServices.clear();
                Logging.d(Tag, "onActivityResult post: " + post);
                setLayout();
                getAccountList();
                updatePostButtonStatus();
            } else {
                Logging.d(Tag, "Login Fail!!");
            }

            break;
        }
        }
    }

    /**
     * Binds the map button to this activity's onClick and scans up to 50 running services for the
     * music playback service; the loop stops on a match and leaves rsi on it.
     */
    private void setButtonVisibility() {
        Logging.d(Tag, "setButtonVisibility");
        btn_googlemap = (Button) findViewById(R.id.map_url_btn);
        btn_googlemap.setOnClickListener(this);

        am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        lRsi = am.getRunningServices(50);
        for (int i = 0; (!lRsi.isEmpty() && i < lRsi.size()); i++) {
            rsi = lRsi.get(i);
            if (rsi.service.getClassName().equalsIgnoreCase("com.android.music.MediaPlaybackService")) {
                break;
            }
        }
    }

    /**
     * Releases the music service binding if one is held and clears conn so it is not unbound
     * twice.
     */
    public void onDestroy() {
        super.onDestroy();
        Logging.d(Tag, "onDestroy");
        hideKeypad();
        if (conn != null) {
            Logging.d(Tag, "onUnbind service");
            unbindService(conn);
            conn = null;
        }
    }

    /**
     * onPause sets locationManager to null, so a resume after a pause fetches it again and
     * re-registers location updates; the first resume after onCreate skips this because onCreate
     * already set it. The command bar is then rebuilt from the current state.
     */
    public void onResume() {
        super.onResume();
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            setLocation();
        }
        updatePostButtonStatus();
    }

    /**
     * Stops location updates and disables the Location command until a new fix arrives after
     * resume; any loading dialog is dismissed.
     */
    public void onPause() {
        super.onPause();
        hideKeypad();
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
            locationListener = null;
        }
        isGpsLocationAvailable = false;
        updatePostButtonStatus();
        dialog_Loading_dismiss();
        Logging.d(Tag, "onPause");

    }

    /**
     * Rebuilds the command bar from the current state: Post (no listener when enabled is false),
     * Music (only while rsi is the music playback service and isPlaying), Location (only after a
     * fix) and Cancel. invalidateCmdBar must run last so the new items show.
     */
    public void createWidgetCmdLine(boolean enabled) {
        Logging.d(Tag, "createWidgetCmdLine " + enabled);
        clearCmdItem();
        Logging.d(Tag, "post=>" + post);

        addCmdItem(getString(R.string.widget_post), !enabled ? null : new View.OnClickListener() {
            public void onClick(View v) {
                // Taken before posting so doUpdateStatusFinish can tell when every selected id has
                // reported a result.
                postAccountSize = post.size();
                Logging.d(Tag, "totalServices= >" + String.valueOf(totalServices));
                if (m_statusEditText.getText().toString().trim().length() != 0) {

                    if (post.isEmpty()) {
                        Logging.d(Tag, "post.isEmpty");
                    } else {
                        // Each thread started by updateStatus has already copied its id into a
                        // local, so clearing post right after does not change what is posted.
                        updateStatus(post);
                        Logging.d(Tag, "~~~~post=>" + String.valueOf(post));
                        isClickedLocationBtn = false;
                        isClickedMusicBtn = false;
                        isLocationExist = false;
                        isMusicExist = false;
                        post.clear();

                        hideKeypad();
                        finish();
                    }

                }
            }
        });
        if (rsi == null || !rsi.service.getClassName().equalsIgnoreCase("com.android.music.MediaPlaybackService") || !isPlaying) {
            addCmdItem(getString(R.string.widget_music), null);
        } else {
            addCmdItem(getString(R.string.widget_music), new View.OnClickListener() {
                public void onClick(View v) {
                    Logging.d(Tag, "widget_music_button");
                    isClickedMusicBtn = false;
                    isClickedLocationBtn = false;
                    getMusicInfo();
                }
            });
        }

        if (!isGpsLocationAvailable) {
            addCmdItem(getString(R.string.widget_location), null);
        } else {
            addCmdItem(isGpsLocationAvailable ? getString(R.string.widget_location)
                    : getString(R.string.widget_location), new View.OnClickListener() {
                public void onClick(View v) {
                    Logging.d(Tag, "widget_location_button");
                    isClickedMusicBtn = false;
                    isClickedLocationBtn = true;
                    isShowCity = false;
                    isDeleteLink = false;
                    gps_try = 0;

                    curLocation = "";
                    dialog_Loading_show();
                    // Shows the loading dialog, arms the 20-second timeout and geocodes the latest
                    // fix on a background thread, since the geocoder call blocks.
                    mHandler.sendEmptyMessageDelayed(2, 20000);
                    new Thread(new Runnable() {
                        public void run() {
                            updateWithNewLocation(mUpdatedLocation);
                        }
                    }).start();
                }
            });
        }

        // Leaves without posting; the stamp flags and post are reset first.
        addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                Logging.d(Tag, "cancel");
                isClickedMusicBtn = false;
                isClickedLocationBtn = false;
                isLocationExist = false;
                isMusicExist = false;
                post.clear();
                finish();
            }
        });

        invalidateCmdBar();
    }

    /**
     * Playback may have started or stopped while the window was away, so isPlaying is read again
     * on each focus gain; a remote failure counts as not playing.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (mService != null) {
                try {
                    isPlaying = mService.isPlaying();
                } catch (RemoteException e) {
                    isPlaying = false;
                    e.printStackTrace();
                }
                updatePostButtonStatus();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * On connect it stores the remote interface, reads the playback state and rebuilds the command
     * bar; on disconnect it clears mService, after which getMusicInfo uses its fallback text.
     */
    class RemoteServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {

            mService = IMediaPlaybackService.Stub.asInterface(service);

            try {
                isPlaying = mService.isPlaying();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            updatePostButtonStatus();
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    }

    /**
     * Binds by explicit package and class name with BIND_AUTO_CREATE; the conn check keeps a
     * second call from binding again.
     */
    private void getMusicServiceBind() {
        Logging.d(Tag, "getMusicServiceBind");
        if (conn == null) {
            conn = new RemoteServiceConnection();
            Logging.d(Tag, "getMusicServiceBind");
            Intent intent = new Intent();
            intent.setClassName("com.android.music",
                    "com.android.music.MediaPlaybackService");
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Binds the status field to the arrow-key listener and the stamp-tracking watcher; at density
     * 1.5 the field shows 5 lines, otherwise 3. The length counter starts at 0.
     */
    private void setEditView() {
        Logging.d(Tag, "setEditView");
        m_statusEditText = ((EditText) findViewById(R.id.widget_myStatus));
        m_statusEditText.setOnKeyListener(keyListener);
        m_statusEditText.addTextChangedListener(watcher);
        if (InfoUtil.isOptimusGuiEnabled()) {
            m_statusEditText.setBackgroundResource(R.drawable.optimus_edittext_background_native);
        }
        if (Util.getDensity(this) == 1.5f) {
            m_statusEditText.setMaxLines(5);
        } else {
            m_statusEditText.setMaxLines(3);
        }

        mText = (TextView) findViewById(R.id.text_length);
        mText.setText("" + 0);

    }

    /**
     * When an arrow key is pressed after a stamp command and that stamp still exists, a cursor at
     * or before endPosition is moved to endPosition. It returns false so the field still handles
     * the key.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isClickedMusicBtn) {
                    if (isMusicExist) {
                        if (m_statusEditText.getSelectionStart() <= endPosition)
                            m_statusEditText.setSelection(endPosition);
                    }
                } else if (isClickedLocationBtn) {
                    if (isLocationExist) {
                        if (m_statusEditText.getSelectionStart() <= endPosition)
                            m_statusEditText.setSelection(endPosition);
                    }
                }
                break;
            }
            return false;
        }
    };

    /**
     * The three callbacks run in order for each change: beforeTextChanged shifts or marks the
     * stamp blocks, onTextChanged records the inserted text, and afterTextChanged either deletes a
     * marked block or enforces limits and updates the counter.
     */
    private TextWatcher watcher = new TextWatcher() {
        // Armed while the text is at most 140 characters with tw or ms selected, so the length
        // warning is shown once when the text reaches 141, not on every keystroke after.
        boolean isToHigh = false;
        int length = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isClickedLocationBtn && curLocation == null) {
                curLocation = "";
            }

            Logging.d("winpro97", "[On] start:" + start + " before:" + before + " count:" + count);
            // The inserted characters are count long from start; typing "a" at position 5 gives
            // start 5, count 1 and insertedString "a".
            insertedString = s.subSequence(start, start + count).toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            int input_param_count;
            int temp;
            // The selection can be reversed when made from the end backwards, so the bounds are
            // swapped to keep start at or below end.
            int selection_end = m_statusEditText.getSelectionEnd();
            int selection_start = m_statusEditText.getSelectionStart();

            if (selection_start > selection_end) {
                temp = selection_end;
                selection_end = selection_start;
                selection_start = temp;
            }

            // Length before this change; it arms isToHigh while the text is still within 140.
            length = s.toString().length();
            if (isCheckedTwitterIcon || isCheckedMySpaceIcon) {
                if (length <= 140) {
                    isToHigh = true;
                }
            }
            input_param_count = count;

            // handling long range edit text-->>

            // for long range selection case ( the case that selection before
            // enter key happens)
            if (input_param_count > 0 && after != 0 && selection_start == selection_end && after != input_param_count
                    && !bStampFlag) {
                Logging.d("winpro97", "[1] input_param_count:" + input_param_count + " selection_start:"
                        + selection_start);
                // A replacement with a collapsed cursor, such as a word of 3 characters replaced
                // by 5 with the cursor at 13 and start 10, is treated as the range starting at
                // start, giving 10 to 13, so the stamp checks see the replaced span.
                selection_start = start;
            }
            // for full selection and cut case
            if (start == 0 && input_param_count > 1 && after == 0 && selection_start == selection_end) {
                Logging.d("winpro97", "[2] Cut all:");
                // Deleting several characters from position 0 with a collapsed cursor is treated
                // as a selection of everything removed; cutting 30 characters gives the range 0 to
                // 30.
                selection_start = 0;
                selection_end = input_param_count;
            }
            // handling long range edit text--<<

            input_param_count = count;
            // Net length change of the edit: replacing 2 characters with 5 gives +3, deleting 4
            // gives -4.
            temp = after - count;

            Logging.d("winpro97", "[before] start:" + start + " count:" + temp + " after:" + after + " s-start:"
                    + selection_start + " s-end:" + selection_end);

            if (isMusicExist) {
                Logging.d("winpro97", "[before]isMusicExist x:" + musicTextBlock.x + " y:" + musicTextBlock.y);

                // The edited range overlaps the music block: the block grows to cover the whole
                // range, its end is moved by the length change and it is marked for deletion.
                // Block (10, 25), selection 20 to 30 replaced by "x": y becomes 30, then 30 + (1 -
                // 10) = 21, and afterTextChanged replaces 10 to 21 with "x".
                if (isSelectionInvasion(musicTextBlock.x, musicTextBlock.y, selection_start, selection_end)) {
                    Logging.d("winpro97", "[before]isMusicExist : invasion");

                    if (selection_start < musicTextBlock.x) {
                        musicTextBlock.x = selection_start;
                    }
                    if (selection_end > musicTextBlock.y) {
                        musicTextBlock.y = selection_end;
                    }
                    musicTextBlock.y += (temp);

                    bNeedDeleteMusicFlag = true;
                } else if (start >= (musicTextBlock.x + 1) && start < musicTextBlock.y) {
                    Logging.d("winpro97", "[before]isMusicExist : middle");
                    musicTextBlock.y += (temp);
                    bNeedDeleteMusicFlag = true;
                } else if (!bStampFlag && start <= musicTextBlock.x) {
                    Logging.d("winpro97", "[before]isMusicExist : insert ");
                    musicTextBlock.x += (temp);
                    musicTextBlock.y += (temp);
                }
            }

            // Same three cases as the music block, applied to the location stamp.
            if (isLocationExist) {
                Logging.d("winpro97", "[before]isLocationExist x:" + addressTextBlock.x + " y:" + addressTextBlock.y);
                if (isSelectionInvasion(addressTextBlock.x, addressTextBlock.y, selection_start, selection_end)) {
                    Logging.d("winpro97", "[before]isLocationExist : invasion");

                    if (selection_start < addressTextBlock.x) {
                        addressTextBlock.x = selection_start;
                    }
                    if (selection_end > addressTextBlock.y) {
                        addressTextBlock.y = selection_end;
                    }
                    addressTextBlock.y += (temp);
                    bNeedDeleteLocationFlag = true;
                } else if (start >= (addressTextBlock.x + 1) && start < addressTextBlock.y) {
                    Logging.d("winpro97", "[before]isLocationExist : middle");
                    addressTextBlock.y += (temp);
                    bNeedDeleteLocationFlag = true;
                } else if (!bStampFlag && start <= addressTextBlock.x) {
                    Logging.d("winpro97", "[before]isLocationExist : insert ");
                    addressTextBlock.x += (temp);
                    addressTextBlock.y += (temp);
                }
            }
            // Cleared here so only the one change caused by the rewrite skips the shifts.
            bStampFlag = false;
        }

        public void afterTextChanged(Editable s) {

            int position;
            Editable resultEditable;
            // Both stamps were touched: the span from the lower start to the higher end is
            // replaced by the inserted text. Music (5, 20) and address (22, 40) give 5 to 40. The
            // flags are cleared before setText because setText re-enters this watcher, whose
            // nested call must take the plain branch.
            if (bNeedDeleteMusicFlag && bNeedDeleteLocationFlag) {
                int minPosition = 0;
                int maxPosition = 0;

                isMusicExist = false;
                bNeedDeleteMusicFlag = false;
                url = "";
                isLocationExist = false;
                bNeedDeleteLocationFlag = false;

                minPosition = musicTextBlock.x < addressTextBlock.x ? musicTextBlock.x : addressTextBlock.x;
                maxPosition = musicTextBlock.y > addressTextBlock.y ? musicTextBlock.y : addressTextBlock.y;

                // url is emptied with the location stamp, so the post no longer carries a map
                // link.
                resultEditable = replaceEditable(s, minPosition, maxPosition, insertedString);

                position = minPosition + insertedString.length();
                m_statusEditText.setText(resultEditable);
                m_statusEditText.setSelection(selectionTrim(position));

            } else if (bNeedDeleteMusicFlag) {

                Logging.d("winpro97", "[after]bNeedDeleteMusicFlag Editable: " + s);
                isMusicExist = false;
                bNeedDeleteMusicFlag = false;

                Logging.d("winpro97", "[after]  x:" + musicTextBlock.x + " y:" + musicTextBlock.y
                        + " insertedString : " + insertedString);

                // The music block with the edit folded in is replaced by insertedString, keeping
                // the typed characters and dropping the stamp; the cursor goes just after them.
                resultEditable = replaceEditable(s, musicTextBlock.x, musicTextBlock.y, insertedString);

                position = musicTextBlock.x + insertedString.length();
                m_statusEditText.setText(resultEditable);

                // The rewritten text can be shorter than the computed position, so the cursor is
                // clamped to the text length.
                if (position > m_statusEditText.getText().length()) {
                    m_statusEditText.setSelection(m_statusEditText.getText().length());
                } else {
                    m_statusEditText.setSelection(selectionTrim(position));
                }
                // The replacement shifted the location stamp, so its block is found again by
                // searching for the stamp text.
                if (isLocationExist) {
                    addressTextBlock.x = (m_statusEditText.getText().toString()).indexOf(addressTextStamp);
                    addressTextBlock.y = addressTextBlock.x + addressTextStamp.length();
                }

            } else if (bNeedDeleteLocationFlag) {
                // Deleting the location stamp also drops the map link by emptying url.
                Logging.d("winpro97", "[after]bNeedDeleteLocationFlag " + insertedString.length());
                url = "";
                isLocationExist = false;
                bNeedDeleteLocationFlag = false;

                resultEditable = replaceEditable(s, addressTextBlock.x, addressTextBlock.y, insertedString);

                position = addressTextBlock.x + insertedString.length();
                m_statusEditText.setText(resultEditable);

                if (position > m_statusEditText.getText().length()) {
                    m_statusEditText.setSelection(m_statusEditText.getText().length());
                } else {
                    m_statusEditText.setSelection(position);
                }
                // The music block is found again the same way after the location stamp was
                // removed.
                if (isMusicExist) {
                    musicTextBlock.x = (m_statusEditText.getText().toString()).indexOf(musicTextStamp);
                    musicTextBlock.y = musicTextBlock.x + musicTextStamp.length();
                }

            } else {
                // Plain branch, reached also by the nested call from setText. Above 420 trimmed
                // characters the text is cut to its first 420 and the cursor set to the end, which
                // triggers this watcher again with the shorter text.
                length = s.toString().trim().length();
                if (length > 420) {
                    m_statusEditText.setText(s.subSequence(0, 420));
                    m_statusEditText.setSelection(420);
                }

                // Empty text disables Post. Otherwise Post is enabled when the list progress view
                // is hidden and an id is selected, and the length warning fires once when tw or ms
                // is selected and the text has reached 141.
                if (length == 0) {
                    createWidgetCmdLine(false);
                } else {
                    if (!(listProgress.isShown()) && post.size() > 0) {
                        createWidgetCmdLine(true);
                    }
                    if (isCheckedTwitterIcon || isCheckedMySpaceIcon) {
                        if (length >= 141 && isToHigh) {
                            inform_Twitter_Character_Limit_Exceeded();
                            isToHigh = false;
                        }
                    }
                }

                // Without a link the map button is hidden and isDeleteLink set, which makes
                // doSaveAction post the plain text.
                if ((url == null) || url.length() == 0) {
                    btn_googlemap.setVisibility(View.GONE);
                    isDeleteLink = true;
                }

                // The counter shows the trimmed length.
                int Count = length;
                mText.setText(Count + "");
            }
        }

    };

    /**
     * Opens the map menu for the map button. For an icon id it offers login when that slot's
     * service is logged out.
     */
    public void onClick(View v) {
        Logging.d(Tag, "onClick");
        switch (v.getId()) {
        case R.id.map_url_btn:
            Logging.d(Tag, "map_url_btn");
            showMapDialog();
            break;

        case R.id.widget_first_account_icon:
            if (!totalServices.get(0).isbLogin()) {
                turnOnDialog(totalServices.get(0).getSnsId());
            }
            break;
        case R.id.widget_second_account_icon:
            if (!totalServices.get(1).isbLogin()) {
                turnOnDialog(totalServices.get(1).getSnsId());
            }
            break;
        case R.id.widget_third_account_icon:
            if (!totalServices.get(2).isbLogin()) {
                turnOnDialog(totalServices.get(2).getSnsId());
            }
            break;
        }
    }

    /**
     * Toggles slot 0. For a logged-in service it adds or removes the id in post, swaps the
     * selected and plain images, updates the tw or ms length flags and warns if the text already
     * exceeds 140 for tw or 420 for ms; then the command bar is rebuilt. A logged-out service
     * opens the login prompt instead.
     */
    private View.OnClickListener mFirstIconOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logging.d(Tag, "mFirstIconOnClickListener:");

            String firstSnsId = totalServices.get(0).getSnsId();

            if (totalServices.get(0).isbLogin()) {
                if (isCheckedFirstIcon) {
                    if (!post.isEmpty()) {
                        if (post.indexOf(firstSnsId) != -1) {
                            post.remove(firstSnsId);
                            Logging.d(Tag, "post1: " + String.valueOf(post));
                        }
                    }

                    if (firstSnsId.equals("fb")) {
                        mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_unsel);
                    } else if (firstSnsId.equals("tw")) {
                        mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_unsel);
                        isCheckedTwitterIcon = false;
                    } else if (firstSnsId.equals("ms")) {
                        mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_unsel);
                        isCheckedMySpaceIcon = false;
                    }

                    isCheckedFirstIcon = false;
                } else {
                    if (post.indexOf(firstSnsId) == -1) {
                        post.add(firstSnsId);
                    }
                    Logging.d(Tag, "post1: " + String.valueOf(post));

                    if (firstSnsId.equals("fb")) {
                        mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_sel);
                    } else if (firstSnsId.equals("tw")) {
                        mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_sel);
                        isCheckedTwitterIcon = true;
                        if (m_statusEditText.getText().length() > 140) {
                            inform_Twitter_Character_Limit_Exceeded();
                        }
                    } else if (firstSnsId.equals("ms")) {
                        mFirstAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_sel);
                        isCheckedMySpaceIcon = true;
                        if (m_statusEditText.getText().length() > 420) {
                            inform_Twitter_Character_Limit_Exceeded();
                        }
                    }

                    isCheckedFirstIcon = true;
                }
                updatePostButtonStatus();
            } else {
                Logging.d(Tag, "mFirstIconOnClickListener: turnOnDialog ");
                turnOnDialog(firstSnsId);
            }
        }
    };

    /**
     * Same toggle as the first icon, applied to slot 1 and isCheckedSecondIcon.
     */
    private View.OnClickListener mSecondIconOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logging.d(Tag, "mSecondIconOnClickListener:");

            String secondSnsId = totalServices.get(1).getSnsId();

            if (totalServices.get(1).isbLogin()) {
                if (isCheckedSecondIcon) {
                    if (!post.isEmpty()) {
                        if (post.indexOf(secondSnsId) != -1) {
                            post.remove(secondSnsId);
                            Logging.d(Tag, "post2: " + String.valueOf(post));
                        }
                    }
                    if (secondSnsId.equals("fb")) {
                        mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_unsel);
                    } else if (secondSnsId.equals("tw")) {
                        mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_unsel);
                        isCheckedTwitterIcon = false;
                    } else if (secondSnsId.equals("ms")) {
                        mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_unsel);
                        isCheckedMySpaceIcon = false;
                    }

                    isCheckedSecondIcon = false;
                } else {
                    if (post.indexOf(secondSnsId) == -1) {
                        post.add(secondSnsId);
                    }
                    Logging.d(Tag, "post2: " + String.valueOf(post));

                    if (secondSnsId.equals("fb")) {
                        mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_sel);

                    } else if (secondSnsId.equals("tw")) {
                        mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_sel);
                        isCheckedTwitterIcon = true;
                        if (m_statusEditText.getText().length() > 140) {
                            inform_Twitter_Character_Limit_Exceeded();
                        }
                    } else if (secondSnsId.equals("ms")) {
                        mSecondAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_sel);
                        isCheckedMySpaceIcon = true;
                        if (m_statusEditText.getText().length() > 420) {
                            inform_Twitter_Character_Limit_Exceeded();
                        }
                    }

                    isCheckedSecondIcon = true;
                }
                updatePostButtonStatus();
            } else {
                Logging.d(Tag, "mSecondIconOnClickListener: turnOnDialog ");
                turnOnDialog(secondSnsId);
            }
        }
    };

    /**
     * Same toggle for slot 2; setLayout wires it only when ms is enabled, as totalServices holds a
     * third entry only then.
     */
    private View.OnClickListener mThirdIconOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logging.d(Tag, "mThirdIconOnClickListener:");

            String thirdSnsId = totalServices.get(2).getSnsId();

            if (totalServices.get(2).isbLogin()) {
                if (isCheckedThirdIcon) {
                    if (!post.isEmpty()) {
                        if (post.indexOf(thirdSnsId) != -1) {
                            post.remove(thirdSnsId);
                            Logging.d(Tag, "post2: " + String.valueOf(post));
                        }
                    }

                    if (thirdSnsId.equals("fb")) {
                        mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_unsel);
                    } else if (thirdSnsId.equals("tw")) {
                        mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_unsel);
                        isCheckedTwitterIcon = false;
                    } else if (thirdSnsId.equals("ms")) {
                        mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_unsel);
                        isCheckedMySpaceIcon = false;
                    }

                    isCheckedThirdIcon = false;
                } else {
                    if (post.indexOf(thirdSnsId) == -1) {
                        post.add(thirdSnsId);
                    }
                    Logging.d(Tag, "post2: " + String.valueOf(post));

                    if (thirdSnsId.equals("fb")) {
                        mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_fb_nor_sel);
                    } else if (thirdSnsId.equals("tw")) {
                        mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_tw_nor_sel);
                        isCheckedTwitterIcon = true;
                        if (m_statusEditText.getText().length() > 140) {
                            inform_Twitter_Character_Limit_Exceeded();
                        }
                    } else if (thirdSnsId.equals("ms")) {
                        mThirdAccountIcon.setImageResource(R.drawable.widget_sns_icon_ms_nor_sel);
                        isCheckedMySpaceIcon = true;
                        if (m_statusEditText.getText().length() > 420) {
                            inform_Twitter_Character_Limit_Exceeded();
                        }
                    }

                    isCheckedThirdIcon = true;
                }
                updatePostButtonStatus();
            } else {
                Logging.d(Tag, "isCheckedThirdIconOnClickListener: turnOnDialog ");
                turnOnDialog(thirdSnsId);
            }
        }
    };

    /**
     * Post is enabled only when at least one icon is selected and the trimmed text is not blank;
     * an unselected row or a text of spaces both disable it.
     */
    private void updatePostButtonStatus() {
        if (!isCheckedFirstIcon && !isCheckedSecondIcon && !isCheckedThirdIcon) {
            createWidgetCmdLine(false);
        } else {
            if (m_statusEditText.getText().toString().trim().length() == 0) {
                createWidgetCmdLine(false);
            } else {
                createWidgetCmdLine(true);
            }
        }
    }

    /**
     * Builds the music stamp from the status_widget_music label, artist and track, and does
     * nothing when it would push the text past 420 characters. It replaces an existing music
     * stamp, takes the place of a location stamp when the cursor is strictly inside it, or inserts
     * at the cursor. bStampFlag is set first so the watcher does not shift the new block.
     */
    private void getMusicInfo() {
        Logging.d(Tag, "getMusicInfo");

        try {

            if (mService != null) {
                Logging.d(Tag, "getMusicInfo::mService != null, getArtistName=" + mService.getArtistName()
                        + ", getTrackName=" + mService.getTrackName());
                musicText = getString(R.string.status_widget_music) + " " + mService.getArtistName() + " - "
                        + mService.getTrackName();

                if (musicText.length() + m_statusEditText.getEditableText().length() > 420) {
                    return;
                }
                isClickedMusicBtn = true;

            } else {
                // Without a connected service the fallback text is used and isClickedMusicBtn is
                // not set.
                Logging.d(Tag, "getMusicInfo::mService == null");
                musicText = "Selected playlist is empty";
            }

            Editable resultEditable;

            bStampFlag = true;
            musicTextStamp = musicText;

            if (isMusicExist) {
                resultEditable = replaceEditable(m_statusEditText.getEditableText(), musicTextBlock.x, musicTextBlock.y,
                        musicText);

                // The new stamp may differ in length, so the end is recomputed: block (0, 20)
                // replaced by a 25-character stamp becomes (0, 25).
                musicTextBlock.y = musicTextBlock.x + musicText.length();
                m_statusEditText.setText(resultEditable);
                if (musicTextBlock.x >= 0) {
                    m_statusEditText.setSelection(selectionTrim(musicTextBlock.x + musicText.length()));
                }

            } else {
                int selectionStart = m_statusEditText.getSelectionStart();

                if (isLocationExist) {
                    // Cursor strictly inside the location stamp: the music stamp takes its place
                    // and the location stamp is dropped. Address (10, 30) with the cursor at 15
                    // becomes music (10, 10 + stamp length).
                    if (selectionStart >= (addressTextBlock.x + 1) && selectionStart < addressTextBlock.y) {
                        isLocationExist = false;
                        resultEditable = replaceEditable(m_statusEditText.getEditableText(), addressTextBlock.x,
                                addressTextBlock.y, musicText);

                        musicTextBlock.set(addressTextBlock.x, (addressTextBlock.x + musicText.length()));
                        m_statusEditText.setText(resultEditable);
                        m_statusEditText.setSelection(selectionTrim(musicTextBlock.y));

                    } else {
                        musicTextBlock.set(selectionStart, (musicText.length() + selectionStart));
                        m_statusEditText.setText(m_statusEditText.getEditableText().insert(selectionStart, musicText));
                        m_statusEditText.setSelection(selectionTrim(selectionStart + musicText.length()));
                    }

                } else {
                    musicTextBlock.set(selectionStart, (musicText.length() + selectionStart));
                    m_statusEditText.setText(m_statusEditText.getEditableText().insert(selectionStart, musicText));
                    m_statusEditText.setSelection(selectionTrim(selectionStart + musicText.length()));
                }
                isMusicExist = true;
            }

            // Any rewrite above may have shifted the location stamp, so its block is found again
            // from its text.
            if (isLocationExist) {
                addressTextBlock.x = (m_statusEditText.getText().toString()).indexOf(addressTextStamp);
                addressTextBlock.y = addressTextBlock.x + addressTextStamp.length();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed remote call is rethrown unchecked after its stack trace is printed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the geocoder once, drops the previous listener and registers a new one on every
     * enabled provider with a 2000 ms interval and 10 m distance. An exception is printed and
     * leaves the providers registered so far in place.
     */
    private void setLocation() {
        Logging.d(Tag, "setLocation");
        if (gc == null) {
            gc = new Geocoder(this, Locale.getDefault());
        }

        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new MyLocationListener();
        try {
            List<String> providers = locationManager.getProviders(true);
            if (providers != null && providers.size() > 0) {
                for (int i = 0; i < providers.size(); i++) {
                    locationManager
                            .requestLocationUpdates(providers.get(i), 2000, (float) 10, locationListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first fix enables the Location command; every fix replaces mUpdatedLocation, which the
     * Location command geocodes. Turning the GPS provider on or off disables the command and
     * re-registers so the provider list is current; out-of-service and temporarily-unavailable
     * statuses also disable it.
     */
    private class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {
            Logging.d(Tag, "onLocationChanged");
            if (!isGpsLocationAvailable) {
                isGpsLocationAvailable = true;
                updatePostButtonStatus();
            }
            mUpdatedLocation = loc;
        }

        public void onProviderDisabled(String provider) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                isGpsLocationAvailable = false;
                updatePostButtonStatus();
                setLocation();
            }
        }

        public void onProviderEnabled(String provider) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                isGpsLocationAvailable = false;
                updatePostButtonStatus();
                setLocation();
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

            if (status == LocationProvider.AVAILABLE) {
                Logging.d("GPS", "onStatusChanged:AVAILABLE");
            } else if (status == LocationProvider.OUT_OF_SERVICE) {
                Logging.d("GPS", "onStatusChanged:OUT_OF_SERVICE");
                isGpsLocationAvailable = false;
                updatePostButtonStatus();
            } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                Logging.d("GPS", "onStatusChanged:TEMPORARILY_UNAVAILABLE");
                isGpsLocationAvailable = false;
                updatePostButtonStatus();
            }
        }
    }

    /**
     * Runs on a background thread. It reverse-geocodes one address, builds the stamp text and map
     * link, and hands insertion to the UI thread. No result or an exception retries while gps_try
     * is below 2; a null location disables Post and reopens the loading dialog with a fresh
     * timeout.
     */
    private void updateWithNewLocation(final Location location) {
        Logging.d(Tag, "updateWithNewLocation::location=>" + location);

        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            List<Address> list;
            try {
                list = gc.getFromLocation(lat, lng, 1);
                if (list.size() > 0) {
                    Address result = list.get(0);
                    idxOfMaxAddressLine = result.getMaxAddressLineIndex();
                    curLocality = result.getLocality();
                    curAdminArea = result.getAdminArea();
                    curThroughfare = result.getThoroughfare();
                    curStreet = "";
                    for (int i = 0; i < idxOfMaxAddressLine; i++) {
                        curStreet += result.getAddressLine(i) + ", ";
                    }
                    curStreet += result.getAddressLine(idxOfMaxAddressLine);

                    // A single-line address without an admin area uses thoroughfare and locality
                    // for the stamp and locUrl; every other case uses locality and admin area.
                    if (idxOfMaxAddressLine == 0) {
                        if (curAdminArea == null) {
                            locationPin = curThroughfare + ", " + curLocality;
                            curLocation = getString(R.string.widget_location) + ": " + locationPin;
                            locUrl = URLEncoder.encode(curThroughfare) + "+" + URLEncoder.encode(curLocality);
                        } else {
                            locationPin = curLocality + ", " + curAdminArea;
                            curLocation = getString(R.string.widget_location) + ": " + locationPin;
                            locUrl = URLEncoder.encode(curLocality) + "+" + URLEncoder.encode(curAdminArea);
                        }

                    } else {
                        locationPin = curLocality + ", " + curAdminArea;
                        curLocation = getString(R.string.widget_location) + ": " + locationPin;
                        locUrl = URLEncoder.encode(curLocality) + "+" + URLEncoder.encode(curAdminArea);
                    }
                    // With isShowCity the link is built from the full street: each space-separated
                    // word is URL-encoded and joined with "+", so "1 Main St" adds "1+Main+St"
                    // after the query prefix. Otherwise the short locUrl is used.
                    if (isShowCity) {
                        String[] str = curStreet.split(" ");
                        url = "http://maps.google.com/maps?f&q=";
                        for (int i = 0; i < str.length; i++) {
                            url += URLEncoder.encode(str[i]);
                            if (i != str.length - 1) {
                                url += "+";
                            }
                        }
                        curLocation = getString(R.string.widget_location) + ": " + curStreet;
                    } else {
                        url = "http://maps.google.com/maps?f&q=" + locUrl;
                    }

                    // The text field can only be changed on the UI thread. The stamp is refused
                    // when it would push the text past 420 characters; otherwise it replaces the
                    // existing location stamp, takes the place of a music stamp when the cursor is
                    // strictly inside it, or is inserted at the cursor.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (curLocation != null) {
                                if (curLocation.length() + m_statusEditText.getEditableText().length() > 420) {
                                    return;
                                }
                                Editable resultEditable;

                                bStampFlag = true;
                                addressTextStamp = curLocation;

                                if (isLocationExist) {

                                    resultEditable = m_statusEditText.getEditableText();
                                    resultEditable = replaceEditable(resultEditable, addressTextBlock.x,
                                            addressTextBlock.y, curLocation);

                                    // The end is recomputed because the new stamp may differ in
                                    // length from the old one.
                                    addressTextBlock.y = (addressTextBlock.x + curLocation.length());
                                    m_statusEditText.setText(resultEditable);
                                    m_statusEditText.setSelection(selectionTrim(addressTextBlock.x
                                            + curLocation.length()));

                                } else {
                                    int cur_pos = m_statusEditText.getSelectionStart();

                                    if (isMusicExist) {
                                        if (cur_pos >= (musicTextBlock.x + 1) && cur_pos < musicTextBlock.y) {
                                            isMusicExist = false;

                                            resultEditable = m_statusEditText.getEditableText();
                                            resultEditable = replaceEditable(resultEditable, musicTextBlock.x,
                                                    musicTextBlock.y, curLocation);

                                            addressTextBlock.set(musicTextBlock.x, (musicTextBlock.x + curLocation
                                                    .length()));

                                            m_statusEditText.setText(resultEditable);
                                            m_statusEditText.setSelection(selectionTrim(addressTextBlock.y));
                                        } else {
                                            addressTextBlock.set(cur_pos, (curLocation.length() + cur_pos));
                                            m_statusEditText.setText(m_statusEditText.getEditableText().insert(cur_pos,
                                                    curLocation));
                                            m_statusEditText.setSelection(selectionTrim(addressTextBlock.y));
                                        }

                                    } else {
                                        addressTextBlock.set(cur_pos, (curLocation.length() + cur_pos));
                                        m_statusEditText.setText(m_statusEditText.getEditableText().insert(cur_pos,
                                                curLocation));
                                        m_statusEditText.setSelection(selectionTrim(addressTextBlock.y));
                                    }

                                    isLocationExist = true;
                                }

                                updatePostButtonStatus();

                                // Placing the location stamp may have shifted the music stamp, so
                                // its block is found again from its text.
                                if (isMusicExist) {
                                    musicTextBlock.x = (m_statusEditText.getText().toString()).indexOf(musicTextStamp);
                                    musicTextBlock.y = musicTextBlock.x + musicTextStamp.length();

                                }
                            }

                            if (curLocation != null) {
                                if (!curLocation.equals("")) {
                                    btn_googlemap.setVisibility(View.VISIBLE);
                                    btn_googlemap.setBackgroundResource(R.drawable.widget_map);
                                }
                            }

                        }
                    });
                    // Marking success here keeps a timeout that still fires from showing the
                    // failure toast; rmHandler also removes the pending timeout.
                    mOnProgressLoadCancel = true;
                    rmHandler();
                    dialog_Loading_dismiss();
                    Logging.d(Tag, "[Success~!]");
                } else {
                    // gps_try is 0 on the first attempt, so retries happen at 0 and 1 and the
                    // third failure gives up; the log shows the attempt number as "2/3" and "3/3".
                    if (gps_try < 2) {
                        gps_try++;

                        Logging.d(Tag, "Server Error - updateWithNewLocation : " + (gps_try + 1) + "/3");
                        updateWithNewLocation(location);
                    } else {
                        mOnProgressLoadCancel = false;
                        dialog_Loading_dismiss();
                        // The toast is posted through the handler because this code runs off the
                        // UI thread.
                        mHandler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(WidgetStatusUpdate.this,
                                        getString(R.string.GPS_data_loading_failure), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                if (gps_try < 2) {
                    gps_try++;

                    Logging.d(Tag, "Network Error - updateWithNewLocation : " + (gps_try + 1) + "/3");
                    updateWithNewLocation(location);
                } else {
                    mOnProgressLoadCancel = false;
                    dialog_Loading_dismiss();
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(WidgetStatusUpdate.this,
                                    getString(R.string.GPS_data_loading_failure), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } else {
            // Without a fix Post is disabled and a loading dialog with a new 20-second timeout is
            // shown; dialog_Loading_show moves the dialog work to the UI thread.
            Logging.d(Tag, "updateWithNewLocation::location==null");
            createWidgetCmdLine(false);
            dialog_Loading_show();
            mHandler.sendEmptyMessageDelayed(2, 20000);
        }
    }

    /**
     * A collapsed selection never touches a block. Otherwise the range touches it when they
     * overlap with both ends inclusive: selection 25 to 30 touches block (10, 25) because 25 is
     * not greater than 25, while 26 to 30 does not.
     */
    private boolean isSelectionInvasion(int leftXofRange, int rightYofRange, int leftX, int rightY) {
        boolean isInvasion = false;

        if (leftX == rightY) {
            isInvasion = false;
        } else if (leftX <= rightYofRange && rightY >= leftXofRange) {
            isInvasion = true;
            Logging.d("winpro97", "isSelectionInvasion : true");
        } else {
            isInvasion = false;
            Logging.d("winpro97", "isSelectionInvasion : false");
        }
        return isInvasion;
    }

    /**
     * Shows one of four item menus chosen by isShowCity and isDeleteLink. In each, item 0 toggles
     * whether the link is kept (the button is dimmed when it is not), item 1 opens url with
     * ACTION_VIEW after hiding the keyboard, and item 2 switches the location stamp between the
     * short place form and the full street.
     */
    private void showMapDialog() {
        Logging.d(Tag, "showMapDialog");

        if (isShowCity && isDeleteLink) {
            new AlertDialog.Builder(this).setTitle(R.string.status_widget_showMapDialog).setItems(R.array.map3,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                isDeleteLink = false;
                                btn_googlemap.setBackgroundResource(R.drawable.widget_map);
                                break;

                            case 1:
                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                m.hideSoftInputFromWindow(m_statusEditText.getApplicationWindowToken(),
                                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                                Runnable viewSite = new Runnable() {
                                    @Override
                                    public void run() {
                                        Logging.d(Tag, "Uri.parse(url)=>" + Uri.parse(url));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                    }
                                };
                                Thread viewThread = new Thread(viewSite);
                                viewThread.start();
                                break;

                            case 2:
                                Editable resultEditable;

                                String tempCurLocation;

                                // Same choice as in updateWithNewLocation: locality and admin area
                                // for a multi-line address with an admin area, thoroughfare and
                                // locality otherwise.
                                if (curAdminArea != null) {
                                    if (idxOfMaxAddressLine != 0) {
                                        tempCurLocation = getString(R.string.widget_location) + ": " + curLocality
                                                + ", " + curAdminArea;
                                    } else {
                                        tempCurLocation = getString(R.string.widget_location) + ": " + curThroughfare
                                                + ", " + curLocality;
                                    }
                                } else {
                                    tempCurLocation = getString(R.string.widget_location) + ": " + curThroughfare
                                            + ", " + curLocality;
                                }

                                // Compared with the whole current text, old stamp included, so a
                                // switch is refused when that sum exceeds 420.
                                if (tempCurLocation.length() + m_statusEditText.getEditableText().length() > 420) {
                                    return;
                                }

                                bStampFlag = true;
                                isShowCity = false;
                                curLocation = tempCurLocation;
                                addressTextStamp = curLocation;
                                resultEditable = m_statusEditText.getEditableText();
                                resultEditable = replaceEditable(resultEditable, addressTextBlock.x,
                                        addressTextBlock.y, curLocation);

                                // After setText the block start is found again from the stamp text
                                // and the cursor put at the block end; the music block is then
                                // re-found the same way.
                                addressTextBlock.y = (addressTextBlock.x + curLocation.length());
                                m_statusEditText.setText(resultEditable);

                                addressTextBlock.x = (m_statusEditText.getText().toString()).indexOf(addressTextStamp);
                                m_statusEditText.setSelection(selectionTrim(addressTextBlock.y));

                                if (isMusicExist) {
                                    musicTextBlock.x = (m_statusEditText.getText().toString()).indexOf(musicTextStamp);
                                    musicTextBlock.y = musicTextBlock.x + musicTextStamp.length();
                                }

                                btn_googlemap.setVisibility(View.VISIBLE);
                                // The short form links by locUrl, matching the short stamp.
                                url = "http://maps.google.com/maps?f&q=" + locUrl;

                                break;

                            default:
                                break;
                            }
                        }

                    }).show();
        } else if (isShowCity && !isDeleteLink) {
            new AlertDialog.Builder(this).setTitle(R.string.status_widget_showMapDialog).setItems(R.array.map1,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                isDeleteLink = true;
                                btn_googlemap.setBackgroundResource(R.drawable.widget_sns_btn_google_maps_dim);
                                break;

                            case 1:
                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                m.hideSoftInputFromWindow(m_statusEditText.getApplicationWindowToken(),
                                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                                Runnable viewSite = new Runnable() {
                                    @Override
                                    public void run() {
                                        Logging.d(Tag, "Uri.parse(url)=>" + Uri.parse(url));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                    }
                                };
                                Thread viewThread = new Thread(viewSite);
                                viewThread.start();
                                break;

                            // Same switch to the short form as in the first menu, with the block
                            // end taken from the stamp length.
                            case 2:
                                Editable resultEditable;

                                String tempCurLocation;

                                if (curAdminArea != null) {
                                    if (idxOfMaxAddressLine != 0) {
                                        tempCurLocation = getString(R.string.widget_location) + ": " + curLocality
                                                + ", " + curAdminArea;
                                    } else {
                                        tempCurLocation = getString(R.string.widget_location) + ": " + curThroughfare
                                                + ", " + curLocality;
                                    }
                                } else {
                                    tempCurLocation = getString(R.string.widget_location) + ": " + curThroughfare
                                            + ", " + curLocality;
                                }

                                if (tempCurLocation.length() + m_statusEditText.getEditableText().length() > 420) {
                                    return;
                                }

                                bStampFlag = true;
                                isShowCity = false;
                                curLocation = tempCurLocation;
                                addressTextStamp = curLocation;
                                resultEditable = m_statusEditText.getEditableText();
                                resultEditable = replaceEditable(resultEditable, addressTextBlock.x,
                                        addressTextBlock.y, curLocation);

                                addressTextBlock.y = (addressTextBlock.x + addressTextStamp.length());
                                m_statusEditText.setText(resultEditable);

                                addressTextBlock.x = (m_statusEditText.getText().toString()).indexOf(addressTextStamp);
                                m_statusEditText.setSelection(selectionTrim(addressTextBlock.y));

                                if (isMusicExist) {
                                    musicTextBlock.x = (m_statusEditText.getText().toString()).indexOf(musicTextStamp);
                                    musicTextBlock.y = musicTextBlock.x + musicTextStamp.length();
                                }

                                btn_googlemap.setVisibility(View.VISIBLE);
                                url = "http://maps.google.com/maps?f&q=" + locUrl;

                                break;

                            default:
                                break;
                            }
                        }

                    }).show();
        } else if (!isShowCity && isDeleteLink) {
            new AlertDialog.Builder(this).setTitle(R.string.status_widget_showMapDialog).setItems(R.array.map2,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                isDeleteLink = false;
                                btn_googlemap.setBackgroundResource(R.drawable.widget_map);
                                break;

                            case 1:
                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                m.hideSoftInputFromWindow(m_statusEditText.getApplicationWindowToken(),
                                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                                Runnable viewSite = new Runnable() {
                                    @Override
                                    public void run() {
                                        Logging.d(Tag, "Uri.parse(url)=>" + Uri.parse(url));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                    }
                                };
                                Thread viewThread = new Thread(viewSite);
                                viewThread.start();
                                break;

                            // Switches to the full street form, so isShowCity becomes true and the
                            // link is rebuilt word by word from curStreet.
                            case 2:
                                Editable resultEditable;

                                String tempCurLocation = getString(R.string.widget_location) + ": " + curStreet;

                                if (tempCurLocation.length() + m_statusEditText.getEditableText().length() > 420) {
                                    return;
                                }

                                curLocation = tempCurLocation;

                                bStampFlag = true;
                                isShowCity = true;
                                addressTextStamp = curLocation;
                                resultEditable = m_statusEditText.getEditableText();
                                resultEditable = replaceEditable(resultEditable, addressTextBlock.x,
                                        addressTextBlock.y, curLocation);

                                addressTextBlock.y = (addressTextBlock.x + curLocation.length());
                                m_statusEditText.setText(resultEditable);

                                addressTextBlock.x = (m_statusEditText.getText().toString()).indexOf(addressTextStamp);
                                m_statusEditText.setSelection(selectionTrim(addressTextBlock.y));

                                if (isMusicExist) {
                                    musicTextBlock.x = (m_statusEditText.getText().toString()).indexOf(musicTextStamp);
                                    musicTextBlock.y = musicTextBlock.x + musicTextStamp.length();
                                }

                                btn_googlemap.setVisibility(View.VISIBLE);

                                // "1 Main St" becomes the query "1+Main+St", each word
                                // URL-encoded.
                                String str[] = curStreet.split(" ");
                                url = "http://maps.google.com/maps?f&q=";
                                for (int i = 0; i < str.length; i++) {
                                    url += URLEncoder.encode(str[i]);

                                    if (i != str.length - 1) {
                                        url += "+";
                                    }
                                }

                                Logging.d("winpro97", "showMapDialog() - musicTextBlock.x : " + musicTextBlock.x
                                        + ", musicTextBlock.y : " + musicTextBlock.y);
                                Logging.d("winpro97", "showMapDialog() - addressTextBlock.x : " + addressTextBlock.x
                                        + ", addressTextBlock.y : " + addressTextBlock.y);
                                break;

                            default:
                                break;
                            }
                        }
                    }).show();
        } else {
            if (!isShowCity && !isDeleteLink) {
                // Shown when the short form is in use and the link is kept; its items act as in
                // the menu above.
                new AlertDialog.Builder(this).setTitle(R.string.status_widget_showMapDialog).setItems(R.array.map,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    isDeleteLink = true;
                                    btn_googlemap.setBackgroundResource(R.drawable.widget_sns_btn_google_maps_dim);
                                    break;

                                case 1:
                                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    m.hideSoftInputFromWindow(m_statusEditText.getApplicationWindowToken(),
                                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                                    Runnable viewSite = new Runnable() {
                                        @Override
                                        public void run() {
                                            Logging.d(Tag, "Uri.parse(url)=>" + Uri.parse(url));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(intent);
                                        }
                                    };
                                    Thread viewThread = new Thread(viewSite);
                                    viewThread.start();
                                    break;

                                // Switches to the full street form exactly as in the previous
                                // menu.
                                case 2:
                                    Editable resultEditable;

                                    String tempCurLocation = getString(R.string.widget_location) + ": " + curStreet;

                                    if (tempCurLocation.length() + m_statusEditText.getEditableText().length() > 420) {
                                        return;
                                    }

                                    curLocation = tempCurLocation;

                                    bStampFlag = true;
                                    isShowCity = true;
                                    addressTextStamp = curLocation;
                                    resultEditable = m_statusEditText.getEditableText();
                                    resultEditable = replaceEditable(resultEditable, addressTextBlock.x,
                                            addressTextBlock.y, curLocation);

                                    addressTextBlock.y = (addressTextBlock.x + curLocation.length());
                                    m_statusEditText.setText(resultEditable);

                                    addressTextBlock.x = (m_statusEditText.getText().toString())
                                            .indexOf(addressTextStamp);
                                    m_statusEditText.setSelection(selectionTrim(addressTextBlock.y));

                                    if (isMusicExist) {
                                        musicTextBlock.x = (m_statusEditText.getText().toString())
                                                .indexOf(musicTextStamp);
                                        musicTextBlock.y = musicTextBlock.x + musicTextStamp.length();
                                    }

                                    btn_googlemap.setVisibility(View.VISIBLE);

                                    String str[] = curStreet.split(" ");
                                    url = "http://maps.google.com/maps?f&q=";
                                    for (int i = 0; i < str.length; i++) {
                                        url += URLEncoder.encode(str[i]);

                                        if (i != str.length - 1) {
                                            url += "+";
                                        }
                                    }

                                    Logging.d("winpro97", "showMapDialog() - musicTextBlock.x : " + musicTextBlock.x
                                            + ", musicTextBlock.y : " + musicTextBlock.y);
                                    Logging.d("winpro97", "showMapDialog() - addressTextBlock.x : " + addressTextBlock.x
                                            + ", addressTextBlock.y : " + addressTextBlock.y);
                                    break;

                                default:
                                    break;
                                }
                            }

                        }).show();
            }
        }
    }

    /**
     * The success toast is shown before any thread runs; failures are reported later by
     * doUpdateStatusFinish and the notification. Each selected id gets its own thread, which posts
     * for every main account with that id, compared without case, then checks the tally and
     * refreshes the failure notification.
     */
    private void updateStatus(List<String> post) {
        Logging.d(Tag, "updateStatus");
        if (!post.isEmpty()) {
            Logging.d(Tag, "updateStatus::::else");

            Toast.makeText(this, R.string.widget_update_success, Toast.LENGTH_LONG).show();
            for (int i = 0; i < post.size(); i++) {
                // Copied into a final local so the thread keeps its id after the caller clears
                // post.
                final String sns = post.get(i).toString();

                Runnable task = new Runnable() {
                    public void run() {
                        for (AccountInfo account : mainAccountList) {
                            String snsId = account.getSnsId();
                            String userId = account.getUserId();
                            if (sns.equalsIgnoreCase(snsId)) {
                                doSaveAction(snsId, userId);
                            }
                        }

                        mHandler.post(doUpdateStatusFinish);
                        notifyPostFail();
                    }

                };

                new Thread(null, task).start();

            }
        }

    }

    /**
     * Runs on the handler thread. The failure toast shows once every attempt is counted and not
     * all succeeded: with 2 ids, 1 completed and 1 failed, 2 == 1 + 1 and 2 != 1, so it shows.
     */
    private final Runnable doUpdateStatusFinish = new Runnable() {
        public void run() {
            Logging.d(Tag, "doUpdateStatusFinish");
            if (postAccountSize == (completedPost + failurePost) && postAccountSize != completedPost) {
                Toast.makeText(WidgetStatusUpdate.this, R.string.widget_update_failure, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds and sends the post for one account. The status is the trimmed text plus, when the
     * link is kept and url is set, a space and the shortened link, or the long link if shortening
     * throws. A tw post drops the link when text plus link exceeds 140. A result of 1 counts as
     * completed, anything else as failed.
     */
    private void doSaveAction(String snsId, String userId) {
        Logging.d(Tag, "doSaveAction : " + url);
        // The local copy is changed here, so the field keeps the unshortened link for other
        // threads and for the notification.
        String url = this.url;

        String status;

        String tweetURL = m_statusEditText.getText().toString().trim();

        // After the Location command an empty text returns early only when the link is removed;
        // otherwise an empty text always returns early.
        if (isClickedLocationBtn) {
            if (Util.isEmpty(tweetURL) && isDeleteLink) {
                return;
            }
        } else {
            if (Util.isEmpty(tweetURL)) {
                return;
            }
        }

        if (isDeleteLink) {
            status = tweetURL;
        } else {
            if (!Util.isEmpty(url)) {

                String shortUrl;
                try {
                    shortUrl = mFeedManager.getShortURL(mSnsId, mUserId, url);
                    url = " " + shortUrl;
                    Logging.d(Tag, "Short URL : " + url);
                } catch (Exception e) {
                    e.printStackTrace();
                    url = " " + url;
                }
            } else {
                url = "";
            }

            if (snsId.equals("tw")) {
                // For example 130 characters of text plus " " and a 20-character short link make
                // 151, above 140, so only the text is posted.
                if ((tweetURL + url).trim().length() > 140) {
                    status = tweetURL;
                } else {
                    status = tweetURL + url;
                }
            } else {
                status = tweetURL + url;
            }
        }
        Logging.d(Tag, "status: " + status);
        try {
            int result = 0;

            if (snsId.equalsIgnoreCase("fb")) {
                if (status.length() > 420) {
                    status = status.substring(0, 420);
                }
                // url here is either empty or a space plus the link, hence the trim; without a
                // link or with it removed the text goes as a plain wall post.
                if (Util.isEmpty(url) || isDeleteLink) {
                    result = mFeedManager.postFeed(snsId, userId, userId, "wall", status);
                } else {
                    result = mFeedManager.postLink(snsId, userId, "wall", tweetURL, url.trim());
                }

                if (result == 1) {
                    completedPost++;
                } else {
                    failurePost++;
                }

            } else if (snsId.equalsIgnoreCase("tw")) {
                // Cut to 140 characters before posting.
                if (status.length() > 140) {
                    status = status.substring(0, 140);
                }
                result = mFeedManager.postFeed(snsId, userId, userId, "mention", status);
                if (result == 1) {
                    completedPost++;
                } else {
                    failurePost++;
                }
            } else if (snsId.equalsIgnoreCase("ms")) {
                result = mFeedManager.postFeedMSAIDL(snsId, userId, userId, "stream", status, "(none)", "0");
                if (result == 1) {
                    completedPost++;
                } else {
                    failurePost++;
                }
            }
            Logging.d(Tag, "status update - SNSID: [" + snsId + "]," + "  result: [" + result + "]");
        } catch (ServerConnectFail e) {
            failurePost++;
            mHandler.post(doUpdateStatusFinish);
            Logging.d(Tag, e.toString());
            ExceptionManager.processException(this, e, snsId, userId);
            post_fail_list += snsId + ",";
        } catch (InvalidResponseException e) {
            int code = 0;
            failurePost++;
            mHandler.post(doUpdateStatusFinish);
            Logging.d(Tag, e.toString());
            // The status code is taken from an InvalidStatusCodeException cause, if any; code 112
            // is reported with three false flags, every other code the default way.
            if (e.getCause() instanceof InvalidStatusCodeException) {
                code = ((InvalidStatusCodeException) e.getCause()).getStatusCode();
            }

            switch (code) {
            case 112:
                ExceptionManager.processException(this, e, snsId, userId, false, false, false);
                break;
            default:
                ExceptionManager.processException(this, e, snsId, userId);
                break;
            }
            post_fail_list += snsId + ",";
        }
    }

    /**
     * Only acts when some post failed. The notification reopens this screen through the
     * STATUS_UPDATE action with the draft text, link, address parts and failed ids, which onCreate
     * reads back. The fixed id 7777 and FLAG_UPDATE_CURRENT make each call replace the same
     * notification and its extras.
     */
    private void notifyPostFail() {
        if (!Util.isEmpty(post_fail_list)) {
            NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new Notification();

            notification.icon = R.drawable.stat_sys_upload_failed;

            notification.tickerText = getString(R.string.send_message_failed);
            notification.when = new Date().getTime();
            notification.number = 0;

            // <<--post intent again for clicking Notification
            Intent intent = new Intent("com.lge.sns.widget.intent.action.STATUS_UPDATE");

            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("friends_id", mUserId);
            intent.putExtra("status_message", m_statusEditText.getText().toString().trim());
            intent.putExtra("status_url", url);
            intent.putExtra("status_isshowcity", isShowCity);
            intent.putExtra("status_curstreet", curStreet);
            intent.putExtra("status_curthroughfare", curThroughfare);
            intent.putExtra("status_curlocality", curLocality);
            intent.putExtra("status_curadminarea", curAdminArea);
            intent.putExtra("status_idxofmaxaddressline", idxOfMaxAddressLine);
            intent.putExtra("status_locurl", locUrl);
            intent.putExtra("status_failsnslist", post_fail_list);

            PendingIntent pending = PendingIntent.getActivity(WidgetStatusUpdate.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(getBaseContext(), getString(R.string.send_message),
                    getString(R.string.send_message_failed), pending);

            notifyMgr.notify(7777, notification);
            // post intent again for clicking Notification-->>

        }
    }

    /**
     * Cancels the failure notification by the same id notifyPostFail uses, so reopening this
     * screen clears it.
     */
    private void removeNotificationPostFail() {
        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyMgr.cancel(7777);
    }

    /**
     * Title text is picked by id, and an unknown id leaves it empty; the positive button starts
     * login for that id.
     */
    private void turnOnDialog(String snsId) {
        Logging.d(Tag, "turnOnDialog");

        String title = "";

        if (snsId.equals("fb")) {
            title = getString(R.string.widget_login_message_fb);
        } else if (snsId.equals("tw")) {
            title = getString(R.string.widget_login_message_tw);
        } else if (snsId.equals("ms")) {
            title = getString(R.string.widget_login_message_ms);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        login(snsId);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void hideKeypad() {
        Logging.d(Tag, "hideKeypad");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_statusEditText.getApplicationWindowToken(), 0);
    }

    /**
     * loginSnsId is kept so onActivityResult can add the service to post; the login screen is
     * found through the action UIConst gives for the id, and request code 777 routes the result
     * back.
     */
    private void login(String snsId) {
        Logging.d(Tag, "login snsId: " + snsId);
        loginSnsId = snsId;
        Intent Login = new Intent(UIConst.getSnsLoginAction(snsId));
        Login.putExtra("sns_id", snsId);
        Login.putExtra("from_module", "external");
        Login.putExtra("fromStatusWidget", true);
        startActivityForResult(Login, 777);
    }

    /**
     * Runs on the UI thread so background code can call it. A new dialog replaces the reference on
     * every call, and a user cancel sets mOnProgressLoadCancel so the timeout stays silent.
     */
    private void dialog_Loading_show() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressLoad = new ProgressDialog(WidgetStatusUpdate.this);
                mProgressLoad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mOnProgressLoadCancel = true;
                    }
                });
                mProgressLoad.setMessage(getString(R.string.loading));
                mProgressLoad.setIndeterminate(true);
                mProgressLoad.setCancelable(true);
                mProgressLoad.show();
            }
        });
    }

    /**
     * Dismisses the most recent dialog, if one was created.
     */
    private void dialog_Loading_dismiss() {
        if (mProgressLoad != null) {
            mProgressLoad.dismiss();
        }
    }

    /**
     * The toast names the selected services using the title_twitter and title_myspace strings,
     * joined by "/" with a line break when both are selected, inside the text_limit_exceed
     * message.
     */
    private void inform_Twitter_Character_Limit_Exceeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sns_name = new StringBuilder();
                if (isCheckedTwitterIcon) {
                    sns_name.append(getString(R.string.title_twitter)).append(" : ");
                    if (isCheckedMySpaceIcon) {
                        sns_name = new StringBuilder();
                        sns_name.append(getString(R.string.title_twitter)).append("/").append(
                                getString(R.string.title_myspace)).append("\n");
                    }
                } else if (isCheckedMySpaceIcon) {
                    sns_name.append(getString(R.string.title_myspace)).append(" : ");
                }
                Toast.makeText(WidgetStatusUpdate.this,
                        getString(R.string.text_limit_exceed, sns_name), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the editable unchanged when the range is invalid: a negative bound, such as x = -1
     * from a failed indexOf, an end before the start, or an end beyond 420. Otherwise it replaces
     * the range in place with the given text.
     */
    private Editable replaceEditable(Editable disorganizedEditable, int start, int end, String replacedString) {
        boolean bFlag = false;

        if (start < 0) {
            bFlag = true;
        }

        if (end < 0) {
            bFlag = true;
        }

        if (end < start) {
            bFlag = true;
        }

        if (end > 420) {
            bFlag = true;
        }

        if (bFlag) {
            return disorganizedEditable;
        } else {
            return disorganizedEditable.replace(start, end, replacedString);
        }
    }

    /**
     * Clamps a cursor position first to 420, then to the current text length: 450 with a
     * 300-character text gives 300, 120 gives 120.
     */
    private int selectionTrim(int input) {
        int result;

        if (input > 420) {
            result = 420;
        } else {
            result = input;
        }

        int input_length = m_statusEditText.getText().length();

        if (result > input_length) {
            result = input_length;
        }

        return result;
    }

    /**
     * One entry of the icon row: registration and login state plus the sns id. iIndex is the id's
     * position in totalServiceName, or -1 when absent, read at construction, so instances must be
     * created after onCreate has filled that static list.
     */
    class ServiceClass {
        int iIndex = -1;
        boolean bRegisterd = false;
        boolean bLogin = false;
        String strServiceName = "";

        public ServiceClass(boolean registerd, boolean login, String name) {
            bRegisterd = registerd;
            bLogin = login;
            strServiceName = name;
            setIndex();
        }

        public boolean isbLogin() {
            return bLogin;
        }

        public String getSnsId() {
            return strServiceName;
        }

        public int getiIndex() {
            return iIndex;
        }

        public boolean isbRegisterd() {
            return bRegisterd;
        }

        private void setIndex() {
            for (int i = 0; i < totalServiceName.size(); i++) {
                if (totalServiceName.get(i).equals(strServiceName)) {
                    iIndex = i;
                    break;
                }
            }
        }
    }
}
