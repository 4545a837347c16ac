/*
 * Shows a floating row of quick-action icons (profile, call, SMS, email, contact) next to an
 * anchor rectangle for a social-network user, and starts the chosen action. show() stores the
 * anchor and ids, then a background thread loads the Profile, and handleData picks a phone number
 * and email from either the local contacts provider or the profile. A UI-thread step then sets
 * which icons are visible and counts them. If any icon is visible, showInternal adds the window's
 * decor view above or below the anchor; otherwise dismiss() runs. Touches map to icons by fixed
 * pixel columns, and a touch outside the popup or a back-key release dismisses it.
 */
package com.lge.sns.client.common;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.impl.AccountBehavior;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.UIConst;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple popup window at a specific location.
 * <p>
 * Displays a popup window anchored to a view or located at a specific position
 * inside its parent.
 */
public class QuickSnsWindow implements KeyEvent.Callback, ViewTreeObserver.OnGlobalLayoutListener, Window.Callback {

	/**
	 * Pairs a phone number or email address with its contacts type code; only getData is read
	 * back, when the first list entry becomes the fallback value.
	 */
	private static class DataList {
		private String mData;
		private int mType;

		public DataList(String data, int type) {
			Logging.d("SERA", "DataList="+data+" / "+type);
			mData = data;
			mType = type;
		}

		public String getData() {
			return mData;
		}
	}

    /**
     * Themed wrapper around the given context, used for resources, the content resolver and
     * startActivity so launched intents carry the QuickContact style.
     */
    private final Context mContext;
    private WindowManager mWindowManager;
    private Window mWindow;
    private View mDecor;
    

    private int mScreenWidth;
    private int mScreenHeight;

    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private ViewGroup mTrack;

    private ImageView mProfileBtn;
    private ImageView mCallBtn;
    private ImageView mSmsBtn;
    private ImageView mEmailBtn;
    private ImageView mContactBtn;

    private OnDismissListener mDismissListener;

    private Profile mProfile = new Profile() ;

    private IProfileFacade mProfileManager;
    private AccountBehavior accountBehavior;
    
    /**
     * Ids stored by show() and the phone and email chosen by handleData; mPhone and mEmail decide
     * which call, SMS and email icons appear and which touch columns are active.
     */
    private String mSnsId, mUserId, mPhone,mEmail,mOwnerId;
    private int mIsSync;
    /**
     * Contact id found for the owner in the local contacts, or 0 when no raw contact matched; case
     * 5 of onClick builds the contact lookup URI from it.
     */
    private long mContactId;
    /**
     * Action code chosen by the latest touch: 0 none, 1 profile, 2 call, 3 SMS, 4 email, 5
     * contact, as handled by onClick.
     */
    private int mclickType ;

    /**
     * True between showInternal adding the decor view and dismissInternal removing it;
     * layoutInScreen acts only while it is set.
     */
    private boolean mShowing = false;
    /**
     * When true the profile icon is hidden, so every other icon's touch column shifts one slot to
     * the left in dispatchTouchEvent.
     */
    private boolean mIsProfile ;

    /**
     * Rebuilt on each synced handleData pass; phoneData keeps only the types accepted by
     * isTypeIncluded, emailData keeps every non-empty address.
     */
    private List<DataList> phoneData= new ArrayList<DataList>();
    private List<DataList> emailData= new ArrayList<DataList>();
    
    long lTime = System.currentTimeMillis();

    /**
     * Pixel sizes from dimension resources: the horizontal shadow widens the window on both sides,
     * the vertical shadow shifts an above-anchor popup down, and the touch inset shrinks the hit
     * area used by detectEventOutside.
     */
    private int mShadowHoriz, mShadowVert, mShadowTouch;
    /**
     * The y position chosen by showInternal, kept so layoutInScreen can clamp from the requested
     * value rather than from an already clamped one.
     */
    private int mRequestedY;
    /**
     * A copy of the caller's rect set in show(); detectEventOutside later overwrites it with the
     * popup's own hit rect.
     */
    private Rect mAnchor;

    /**
     * Number of visible icons; show() resets it, setProfileIcon adds one for the profile icon and
     * the UI step in handleData adds the rest, and zero means the popup is dismissed instead of
     * shown.
     */
    private int nIcoCnt = 0;

    /**
     * Bounce animation started on the icon track each time the popup is shown.
     */
    private Animation mTrackAnim;
    /**
     * The owning activity, used only to run the icon update in handleData on the UI thread.
     */
    private QuickSnsActivity qAct; 

    public QuickSnsWindow(Context context) {
    	// The context must be a QuickSnsActivity, or this cast throws ClassCastException.
    	qAct = (QuickSnsActivity)context;
        mContext = new ContextThemeWrapper(context, R.style.QuickContact);
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The window uses this object as its callback, so its touch, key and attribute changes are
        // routed into the dispatch methods below.
        mWindow = new com.android.internal.policy.PhoneWindow(context);
        mWindow.setCallback(this);
        mWindow.setWindowManager(mWindowManager, null, null);
        mWindow.setContentView(R.layout.quick_sns);

        // Screen size is read once here; showInternal and layoutInScreen use these values for
        // every later show.
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();

        mArrowUp = (ImageView) mWindow.findViewById(R.id.arrow_up);
        mArrowDown = (ImageView) mWindow.findViewById(R.id.arrow_down);
        mTrack = (ViewGroup) mWindow.findViewById(R.id.quickcontact);
        
        mProfileBtn = (ImageView) mWindow.findViewById(R.id.quick_profile);
        mCallBtn = (ImageView) mWindow.findViewById(R.id.quick_call);
        mSmsBtn = (ImageView) mWindow.findViewById(R.id.quick_sms);
        mEmailBtn = (ImageView) mWindow.findViewById(R.id.quick_email);
        mContactBtn = (ImageView) mWindow.findViewById(R.id.quick_contact);
        
        mProfileManager = SnsManager.getInstance().getProfile(context);
        accountBehavior = AccountBehavior.getInstance(context);

        Resources resources = mContext.getResources();
        mShadowHoriz =
            resources.getDimensionPixelSize(R.dimen.quickcontact_shadow_horiz);
        mShadowVert = resources.getDimensionPixelSize(R.dimen.quickcontact_shadow_vert);
        mShadowTouch = resources.getDimensionPixelSize(R.dimen.quickcontact_shadow_touch);
        mTrackAnim = AnimationUtils.loadAnimation(mContext, R.anim.quickcontact);
        mTrackAnim.setInterpolator(new Interpolator() {
            // Maps animation time t in 0..1 to progress: t=0 gives 1.2-1.21=-0.01, t≈0.71 peaks at
            // 1.2 (overshoot), and t=1 gives 1.2-0.2025≈0.9975.
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                final float inner = (t * 1.55f) - 1.1f;
                return 1.2f - inner * inner;
            }
        });
    }

    /**
     * Create a QuickContact dialog with the specified {@link OnDismissListener}.
     */
    public QuickSnsWindow(Context context, OnDismissListener dismissListener) {
        this(context);
        mDismissListener = dismissListener;
    }

    /**
     * Starts showing the popup for one user; the window only appears after the background profile
     * load and handleData finish, and only if at least one icon ends up visible.
     */
    public void show(Rect rect, String snsId, String userId, String ownerId, boolean isProfile) {
    	
		// Clears the pressed look left on the buttons by an earlier onClick, since the same views
		// are reused on each show.
		mProfileBtn.setPressed(false);
		mCallBtn.setPressed(false);
		mSmsBtn.setPressed(false);
		mEmailBtn.setPressed(false);
		mContactBtn.setPressed(false);
    	
        if (mShowing) {
            dismissInternal();
        }

        // Copies the rect, so later changes by the caller do not move the popup, and
        // detectEventOutside can overwrite mAnchor freely.
        mAnchor = new Rect(rect);
        mSnsId = snsId ;
        mUserId = userId ;
        mOwnerId = ownerId ;
        mIsProfile = isProfile ;
        nIcoCnt = 0;
        
        // Needs mSnsId and mIsProfile set first, which is why it runs after the assignments above.
        setProfileIcon();
        
        // The profile fetch runs off the UI thread; on ServerConnectFail or
        // InvalidResponseException only the stack trace is printed, handleData is skipped and no
        // popup appears.
        new Thread(new Runnable() {
			public void run() {
				try {
					mProfile = mProfileManager.getProfile(mSnsId, mUserId, mOwnerId);
					handleData();
				} catch (ServerConnectFail e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					e.printStackTrace();
				}
			}
		}).start();

    }

    /**
     * From a profile screen the profile icon is hidden and not counted; otherwise it gets a
     * drawable chosen by the sns id and counts as one visible icon. mSnsId must be non-null on
     * that path because equals is called on it.
     */
    public void setProfileIcon(){
    	if ( mIsProfile ){
    		Logging.d("SERA","from profile");
    		mProfileBtn.setVisibility(View.GONE);
    	} else {
    		if ( mSnsId.equals("fb") ){
    			mProfileBtn.setImageResource(
    					R.drawable.facebook_quick_contact_profile);
    		} else if ( mSnsId.equals("tw") ){
    			mProfileBtn.setImageResource(
    					R.drawable.twitter_quick_contact_profile);
    		} else if ( mSnsId.equals("ms") ){
    			mProfileBtn.setImageResource(
    					R.drawable.myspace_quick_contact_profile);
    		} else if ( mSnsId.equals("ok") ){
    		}
    		nIcoCnt++;    		
    	}
    }
    
    /**
     * Accepts a phone type only if it is one of the five listed ContactsContract Phone types; any
     * other type is left out of the phoneData fallback list.
     */
    private boolean isTypeIncluded(int nType) {
    	int PhoneTypeList[] = {
    			Phone.TYPE_CUSTOM,
    			Phone.TYPE_HOME,
    			Phone.TYPE_MOBILE,
    			Phone.TYPE_WORK,
    			Phone.TYPE_OTHER
    	};
    	
    	for (int i=0;i<PhoneTypeList.length;i++){
    		if(PhoneTypeList[i]==nType){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Runs on the background thread started by show(). A sync value of 1 or 3 reads phone and
     * email from the local contact linked to the owner; any other value takes them from the loaded
     * Profile. Either way it ends by posting the icon update to the UI thread.
     */
    private synchronized void handleData(){
    	mIsSync = mProfile.getSyncToContacts();
    	Logging.d("SERA","handleData sync="+ mIsSync);
    	if ( mIsSync == 1 || mIsSync == 3 ) {
    		// Values from an earlier call are reset so nothing carries over when this contact has
    		// no matching rows.
    		mContactId = 0;
    		mPhone = null;
    		mEmail = null;
    		phoneData.clear();
    		emailData.clear();
            boolean isPhoneRem = false;
            boolean isEmailRem = false;
            String mobileNo = null;
            AccountInfo mainAccount = accountBehavior.getAccountInfoByMain(mSnsId, true);
            String mainAccountId  = null;

            if (mainAccount != null) {
            	mainAccountId = mainAccount.getLoginId();
            }            	

            // Finds the raw contact synced under the main account whose source id is the owner id.
            // With no main account, no cursor is opened and mContactId stays 0.
            final Cursor c = mainAccountId == null ? null : mContext.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[] { RawContacts.CONTACT_ID, RawContacts.SOURCE_ID},
                    RawContacts.ACCOUNT_NAME + " = ? AND " +RawContacts.SOURCE_ID + " = ?",
                    new String[] { mainAccountId, String.valueOf(mOwnerId) },
                    null);
            Logging.d("SERA","handleData mOwnerId:"+mOwnerId+"loginId"+mainAccountId);
            if (c != null ) {
            	// Only the first matching row is used.
            	if(c.moveToFirst()) {
            		mContactId = c.getLong(0);
            		Logging.d("SERA","mContactId="+mContactId);
            	}
            	c.close();
            }

            // Reads all data rows of the contact, ordered by Phone.TYPE (the DATA2 column), so
            // rows of one type come together.
            final Cursor cur = mContext.getContentResolver().query(
                    Uri.withAppendedPath(Contacts.CONTENT_URI, mContactId + "/data"),
                    new String[] {
                            Data.MIMETYPE, Data.IS_SUPER_PRIMARY,
                            Data.DATA1, Data.DATA2},
                    null, null,
                    Phone.TYPE );
            if (cur != null) {
                while (cur.moveToNext()) {
                    String mimeType = getAsString(cur, Data.MIMETYPE);
                    Logging.d("SERA","MIMETYPE="+mimeType);
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    	int remeber = getAsInt(cur, Data.IS_SUPER_PRIMARY);
                    	Logging.d("SERA","remeber="+remeber);
                        String phoneNo = getAsString(cur, Data.DATA1);
                        Logging.d("SERA","phoneNo="+phoneNo);
                        int t = getAsInt(cur, Data.DATA2);
                        Logging.d("SERA","type="+t);
                        if (Util.isEmpty(phoneNo)) {
                        	continue;
                        }
                        // A super-primary entry wins outright. The remaining rows are still
                        // read, so later phone or email rows are not skipped.
                        if ( remeber == 1 ) {
                        	isPhoneRem = true;
                        	mPhone = phoneNo;
                        	continue;
                        } else {
                        	// Each later mobile row overwrites mobileNo, so the last mobile row in
                        	// sort order becomes the mobile fallback.
                        	if (Phone.TYPE_MOBILE == t) {
                        		mobileNo = phoneNo;
                        	}
                        	if (isTypeIncluded(t)){
                        		DataList aData = new DataList(phoneNo, t);
                        		phoneData.add(aData);
                        	}
                        }
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    	int remeber = getAsInt(cur, Data.IS_SUPER_PRIMARY);
                    	Logging.d("SERA","remeber="+remeber);
                        String emalAddr = getAsString(cur, Data.DATA1);
                        Logging.d("SERA","emalAddr="+emalAddr);
                        int t = getAsInt(cur, Data.DATA2);
                        Logging.d("SERA","type="+t);
                        if (Util.isEmpty(emalAddr)) {
                        	continue;
                        }
                        Logging.d("SERA","emial");
                        // Same rule as for phones: a super-primary address wins, and a later
                        // super-primary row replaces an earlier one.
                        if ( remeber == 1 ) {
                        	isEmailRem = true;
                        	mEmail = emalAddr;
                        	continue;
                        }else {
                        	DataList aData = new DataList(emalAddr, t);
                        	emailData.add(aData);
                        }
                    }
                }
                cur.close();
            
            }

            // This is the fallback order for the phone: the super-primary number, then a mobile
            // number, then the first number of an included type. If none of these exist, mPhone
            // stays null.
            if ( !isPhoneRem ) {
            	if ( !Util.isEmpty(mobileNo) ) {
            		mPhone = mobileNo;
            	} else if ( !phoneData.isEmpty() ){ 
            		mPhone = phoneData.get(0).getData();
            	}
            }
            // Without a super-primary address, the first non-empty address read, of any type, is
            // used.
            if ( !isEmailRem && !emailData.isEmpty() ) {
            	mEmail = emailData.get(0).getData();
            	Logging.d("SERA","mail="+mEmail);
    		}
    	} else {
    		// For unsynced profiles the main phone number is used, falling back to the other phone
    		// number when empty; the email comes straight from the profile.
    		mPhone = mProfile.getPhoneNumber();
        	if ( Util.isEmpty(mPhone) ) {
        		mPhone = mProfile.getOtherPhoneNumber();	
        	}
        	mEmail = mProfile.getEmail();
    	}

    	// View changes must happen on the UI thread. Call and SMS share one condition, a non-empty
    	// phone, but add only one to nIcoCnt between them.
    	qAct.runOnUiThread(new Runnable() {
    		public void run() {
            	if ( Util.isEmpty(mPhone) ) {
            		mCallBtn.setVisibility(View.GONE);
            		mSmsBtn.setVisibility(View.GONE);
            	} else{
            		mCallBtn.setVisibility(View.VISIBLE);
            		mSmsBtn.setVisibility(View.VISIBLE);
            		nIcoCnt++;
            	}
            	
            	if ( Util.isEmpty(mEmail) ) {
            		mEmailBtn.setVisibility(View.GONE);
            	} else {
            		mEmailBtn.setVisibility(View.VISIBLE);
            		nIcoCnt++;
            	}
            	
            	if ( mIsSync == 1 || mIsSync == 3 ) {
            		Logging.d("SERA","mContactBtn visible");
            		mContactBtn.setVisibility(View.VISIBLE);
            		nIcoCnt++;
            	} else {
            		Logging.d("SERA","mContactBtn gone");
            		mContactBtn.setVisibility(View.GONE);
            	}

            	// Example: a profile-screen popup with no phone, no email and no sync ends with
            	// nIcoCnt 0, so dismiss() runs and the listener is told, instead of an empty popup
            	// appearing.
            	if ( nIcoCnt > 0 ) {
                    // Removes a popup still on screen before adding the decor view again, so the
                    // window manager never receives the same view twice.
                    if (mShowing) {
                        dismissInternal();
                    }
                    showInternal();
            	} else {
            		dismiss();
            	}
    		}
      	});
    	
    }
    
    /**
     * Looks up the column by name; every caller passes a column that is in the query projection,
     * so the index is valid.
     */
    private static String getAsString(Cursor c, String columnName) {
        final int index = c.getColumnIndex(columnName);
        return c.getString(index);
    }

    private static int getAsInt(Cursor c, String columnName) {
        final int index = c.getColumnIndex(columnName);
        return c.getInt(index);
    }

    /**
     * Marks the touched button pressed, builds the intent for the action code and starts it
     * through the themed context. Code 0, or any value outside 1 to 5, builds no intent and starts
     * nothing.
     */
    private void onClick(int nType) {
        Intent intent = null;
        Logging.d("SERA","quick click:"+nType);
        switch (nType) {
            case 1: {
        		mProfileBtn.setPressed(true);
				if (InfoUtil.isOptimusGuiEnabled())				{
					mProfileBtn
							.setBackgroundResource(R.drawable.quickcontact_slider_btn_optimus);
				}                
				// The profile intent's action depends on the sns id, and the extras name the
				// network, the user and the owner.
				intent = new Intent(UIConst.getProfileAction(mSnsId));
                intent.putExtra("sns_id", mSnsId);
                intent.putExtra("user_id", mUserId);
                intent.putExtra("friends_id", mOwnerId);
                QuickSnsBadge.mQuickOnClick = false;
                break;
            }
            case 2: {
            	mCallBtn.setPressed(true);
				if (InfoUtil.isOptimusGuiEnabled())				{
					mCallBtn
							.setBackgroundResource(R.drawable.quickcontact_slider_btn_optimus);
				}  
				intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                intent.setData(Uri.parse("tel:" + mPhone));
                break;
            }
            case 3: {
            	mSmsBtn.setPressed(true);
				if (InfoUtil.isOptimusGuiEnabled())				{
					mSmsBtn
							.setBackgroundResource(R.drawable.quickcontact_slider_btn_optimus);
				}
                // The smsto and mailto URIs are built with Uri.fromParts, which encodes the number
                // or address as the scheme-specific part.
                final Uri smsUri = Uri.fromParts("smsto", mPhone, null);
                intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                break;
            }
            case 4: {
              	mEmailBtn.setPressed(true);
				if (InfoUtil.isOptimusGuiEnabled())				{
					mEmailBtn
							.setBackgroundResource(R.drawable.quickcontact_slider_btn_optimus);
				}
                final Uri emailUri = Uri.fromParts("mailto", mEmail, null);
                intent = new Intent(Intent.ACTION_SENDTO, emailUri);
                break;
            }
            case 5: {
            	mContactBtn.setPressed(true);
				if (InfoUtil.isOptimusGuiEnabled())				{
					mContactBtn
							.setBackgroundResource(R.drawable.quickcontact_slider_btn_optimus);
				}
				// Converts the contact id into a lookup URI before viewing it; with mContactId 0
				// the lookup is for contact id 0.
				final Uri contactUri = ContactsContract.Contacts.getLookupUri(
						mContext.getContentResolver(), ContentUris
								.withAppendedId(
										ContactsContract.Contacts.CONTENT_URI,
										mContactId));
				intent = new Intent(Intent.ACTION_VIEW, contactUri);
				QuickSnsBadge.mQuickOnClick = false;
				break;
            }
        }
        if ( intent != null ){
        	Logging.d("SERA","start activity");
        	mContext.startActivity(intent);
        }
    }

    /**
     * Shows one arrow and hides the other, centring the shown arrow on requestedX. Example:
     * requestedX 240 and an arrow 30 px wide give leftMargin 225. The width is the up arrow's
     * measured width, so measurement must already have run, as it does in showInternal.
     */
    private void showArrow(int whichArrow, int requestedX) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

        final int arrowWidth = mArrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.
                    getLayoutParams();
        param.leftMargin = requestedX - arrowWidth / 2;

        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the QuickContact window.
     */
    private void showInternal() {
    	// Small position corrections; at density 1.0 the below-anchor offset becomes -3 and the
    	// above-anchor offset becomes 10, at other densities they are 5 and 0.
    	int NHintPosition = 5;
    	int NHintSize = 0;
    	float density = Util.getDensity(mContext);
    	if ( density == 1.0f ) {
    		NHintPosition = -3;
    		NHintSize = 10;
    	}
    	mDecor = mWindow.getDecorView();
        if (mDecor == null) {
            return;
        }
        
        // The layout listener lets layoutInScreen clamp the popup once its real height is known;
        // dismissInternal removes it again.
        mDecor.getViewTreeObserver().addOnGlobalLayoutListener(this);

        final WindowManager.LayoutParams l = mWindow.getAttributes();

        // The window is wider than the screen by one shadow on each side, and x = -mShadowHoriz
        // puts those shadows off-screen. Example: screen 480, shadow 10 gives width 500 at x -10.
        l.width = mScreenWidth + mShadowHoriz + mShadowHoriz;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Measuring here gives both the block height used for placement and the arrow width used
        // by showArrow.
        mDecor.measure(l.width, l.height);

        int blockHeight = mDecor.getMeasuredHeight();

        l.gravity = Gravity.TOP | Gravity.LEFT;

        l.x = -mShadowHoriz;
        // Goes above the anchor only when there is room for the whole block. Example: anchor top
        // 300, block 150, shadow 8 and hint 0 give y = 300-150+8 = 158; with anchor top 100 the
        // popup goes below at the anchor's bottom.
        if (mAnchor.top > blockHeight) {
        	//arrow_down
            showArrow(R.id.arrow_down, mAnchor.centerX());
            l.y = mAnchor.top - blockHeight
                      + mShadowVert + NHintSize;
            l.windowAnimations = R.style.QuickContactAboveAnimation;
        } else {
        	// arrow_up
            showArrow(R.id.arrow_up, mAnchor.centerX());
            l.y = mAnchor.bottom - NHintPosition;
            l.windowAnimations = R.style.QuickContactBelowAnimation;
        }

        // These flags let the window be placed at the negative x and anywhere on the screen.
        l.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        mRequestedY = l.y;

        mWindowManager.addView(mDecor, l);
        mShowing = true;

        mTrack.startAnimation(mTrackAnim);
    }

    @Override
    public void onGlobalLayout() {
        layoutInScreen();
    }

    /**
     * Moves the popup up so that its bottom stays on screen. Example: requested y 700, height 150
     * and screen height 800 give 850 > 800, so y becomes 650.
     */
    private void layoutInScreen() {
        if (mShowing) {
            final WindowManager.LayoutParams l = mWindow.getAttributes();
            final int originalY = l.y;
            final int blockHeight = mDecor.getHeight();

            // Try to keep entire window on-screen
            l.y = mRequestedY;
            if (mRequestedY + blockHeight > mScreenHeight) {
                l.y = mScreenHeight - blockHeight;
            }

            // Avoid updating when no change.
            if (originalY != l.y) {
                // setAttributes reaches onWindowAttributesChanged through the window callback,
                // which pushes the new position to the window manager.
                mWindow.setAttributes(l);
            }
        }
    }

    /**
     * Dismiss the QuickContact window.
     */
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Dismiss the QuickContact window.
     */
    synchronized public void dismiss() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(QuickSnsWindow.this);
        }
        dismissInternal();
    }

    /**
     * Actually reverses all the work done by {@link #showInternal()}.
     */
    private void dismissInternal() {
        // Safe to call when nothing is showing, because the view is removed only while mDecor is
        // set.
        final boolean shouldDestroy = (mDecor != null);

        if (shouldDestroy) {
            mWindowManager.removeView(mDecor);
            // mDecor is set to null after removal so that a second call does nothing and
            // showInternal fetches the decor view again.
            mDecor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            mDecor = null;
            mWindow.closeAllPanels();
        }
        mShowing = false;
    }

    /**
     * Detect if the user touches anywhere outside the main dialog window. If
     * true, change the event to an ACTION_OUTSIDE event.
     */
    protected void detectEventOutside(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDecor.getHitRect(mAnchor);

            mAnchor.top += mShadowTouch;
            mAnchor.bottom -= mShadowTouch;

            int x = (int) event.getX();
            int y = (int) event.getY();

            if (!mAnchor.contains(x, y)) {
                event.setAction(MotionEvent.ACTION_OUTSIDE);
            }
        }
    }

    /**
     * Dismisses on touches outside the window and maps touches on the icon
     * row to the matching action.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	detectEventOutside(ev);
        if ( ev.getAction() == MotionEvent.ACTION_OUTSIDE ) {
        	this.dismiss();
        	return true;
        } else if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
            mclickType = 0;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            Logging.d("SERA", "xy = " + x + "/" + y +
   					 "  xxyy = " +  (int) ev.getRawX() + "/" +(int) ev.getRawY());
    		int s23_col1_right =  0;
    		int s23_col1_left  =  0;
    		int s23_col2_right =  0;
    		int s23_col2_left  =  0;
    		int s23_col3_right =  0;
    		int s23_col3_left  =  0;
    		int s23_col4_right =  0;
    		int s23_col4_left  =  0;
    		int s23_col5_right =  0;
    		int s23_col5_left  =  0;
    		int s23_col_top    =  0;
    		int s23_col_bottom =  0;

    		// Columns are 58 px wide at density 1.0 (row y 45 to 95) and 88 px wide otherwise (row
    		// y 67 to 144).
    		if ( Util.getDensity(mContext) == 1.0f ) { // hvga
    			s23_col_top     = 45;

                s23_col1_left  =  42;
                s23_col1_right = 100;
                s23_col2_left  = 100;
                s23_col2_right = 158;
                s23_col3_left  = 158;
                s23_col3_right = 216;
                s23_col4_left  = 216;
                s23_col4_right = 274;
                s23_col5_left  = 274;
                s23_col5_right = 332;
                s23_col_bottom = 95;
    		} else {
    			s23_col_top	  = 67;
    			
    			s23_col1_left  = 63;
    			s23_col1_right = 151;
    			s23_col2_left  = 151;
    			s23_col2_right = 239;
    			s23_col3_left  = 239;
    			s23_col3_right = 327;
    			s23_col4_left  = 327;
    			s23_col4_right = 415;
    			s23_col5_left  = 415;
    			s23_col5_right = 503;
    			s23_col_bottom = 144;
    		}
    
    		// Icons are packed to the left, so an action's column depends on which icons before it
    		// are visible; the branches below list each combination of phone, email and sync.
    		if (mIsProfile){
    			Logging.d("SERA","isProfile="+mIsProfile);
    			if (   s23_col_top <= y && y <= s23_col_bottom ) {
        			if ( !Util.isEmpty(mPhone) ) { 
        				Logging.d("SERA","mPhone");
        				if ( s23_col1_left  <= x && x <  s23_col1_right ) {
        					Logging.d("SERA","dispatch>>>click call [1]");
        					mclickType = 2;
        				}
        				if ( s23_col2_left  <= x && x <  s23_col2_right ) {
        					Logging.d("SERA","dispatch>>>click sms [2]");
        					mclickType = 3;
        				}
        				if ( !Util.isEmpty(mEmail) ) {
        					Logging.d("SERA","mEmail");
        					if ( s23_col3_left  <= x && x <  s23_col3_right ) {
        						Logging.d("SERA","dispatch>>>click emal [3]");
        						mclickType = 4;
        					}
        					if ( mIsSync == 1 || mIsSync == 3 ) {
        						Logging.d("SERA","mIsSync");
        						if ( s23_col4_left  <= x && x <  s23_col4_right ) {
        							Logging.d("SERA","dispatch>>>click contact [4]");
        							mclickType = 5;
        						}
        					}
        				}else {
        					if ( mIsSync == 1 || mIsSync == 3 ) {
        						Logging.d("SERA","mIsSync");
        						if ( s23_col3_left  <= x && x <  s23_col3_right ) {
        							Logging.d("SERA","dispatch>>>click contact [3]");
        							mclickType = 5;
        						}
        					}
        				}

                        // A touch in the row that hits no active column leaves mclickType 0, so
                        // onClick starts nothing, yet the event is still consumed.
                        onClick(mclickType);
                        return true;
        			}else {
        				if ( !Util.isEmpty(mEmail) ) {
        					Logging.d("SERA","mEmail");
        					if ( s23_col1_left  <= x && x <  s23_col1_right ) {
        						Logging.d("SERA","dispatch>>>click emal [1]");
        						mclickType = 4;
        					}
        					if ( (mIsSync == 1 || mIsSync == 3) && s23_col2_left  <= x && x <  s23_col2_right ) {
        						Logging.d("SERA","dispatch>>>click contact [2]");
        						mclickType = 5;
        					}        					
        				}else {
        					if ( mIsSync == 1 || mIsSync == 3 ) {
        						Logging.d("SERA","mIsSync");
        						if ( s23_col1_left  <= x && x <  s23_col1_right ) {
        							Logging.d("SERA","dispatch>>>click contact [1]");
        							mclickType = 5;
        						}
        					}
        				}
                        onClick(mclickType);
                        return true;
        			}
        		}
    		}else {
    			Logging.d("SERA","not profile");
    			// Example at density 1.0 with a phone, no email and sync 1: profile, call, SMS and
    			// contact occupy columns 1 to 4, so a touch at x = 250, y = 60 falls in [216, 274)
    			// and chooses contact (5).
    			if ( s23_col_top <= y && y <=  s23_col_bottom ) {
        			if ( s23_col1_left  <= x && x <  s23_col1_right ) {
        				Logging.d("SERA","dispatch>>>click profile [1]");
        				mclickType = 1;
        			}
        			if ( !Util.isEmpty(mPhone) ) {
        				Logging.d("SERA","mPhone");
        				if ( s23_col2_left  <= x && x <  s23_col2_right ) {
        					Logging.d("SERA","dispatch>>>click call [2]");
        					mclickType = 2;
        				}
        				if ( s23_col3_left  <= x && x <  s23_col3_right ) {
        					Logging.d("SERA","dispatch>>>click sms [3]");
        					mclickType = 3;
        				}
        				if ( !Util.isEmpty(mEmail) ) {
        					Logging.d("SERA","mEmail");
        					if ( s23_col4_left  <= x && x <  s23_col4_right ) {
        						Logging.d("SERA","dispatch>>>click emal [4]");
        						mclickType = 4;
        					}
        					if ( mIsSync == 1 || mIsSync == 3 ) {
        						Logging.d("SERA","mIsSync");
        						if ( s23_col5_left  <= x && x <  s23_col5_right ) {
        							Logging.d("SERA","dispatch>>>click contact [5]");
        							mclickType = 5;
        						}
        					}
        				}else {
        					if ( mIsSync == 1 || mIsSync == 3 ) {
        						Logging.d("SERA","mIsSync");
        						if ( s23_col4_left  <= x && x <  s23_col4_right ) {
        							Logging.d("SERA","dispatch>>>click contact [4]");
        							mclickType = 5;
        						}
        					}
        				}
        			}else {
        				if ( !Util.isEmpty(mEmail) ) {
        					Logging.d("SERA","mEmail");
        					if ( s23_col2_left  <= x && x <  s23_col2_right ) {
        						Logging.d("SERA","dispatch>>>click emal [2]");
        						mclickType = 4;
        					}
        					if ( mIsSync == 1 || mIsSync == 3 ) {
        						Logging.d("SERA","mIsSync");
        						if ( s23_col3_left  <= x && x <  s23_col3_right ) {
        							Logging.d("SERA","dispatch>>>click contact [3]");
        							mclickType = 5;
        						}
        					}
        				}else {
        					if ( mIsSync == 1 || mIsSync == 3 ) {
        						Logging.d("SERA","mIsSync");
        						if ( s23_col2_left  <= x && x <  s23_col2_right ) {
        							Logging.d("SERA","dispatch>>>click contact [2]");
        							mclickType = 5;
        						}
        					}
        				}
        			}
                    onClick(mclickType);
        			return true;
    			}
    		}
    	}
        return false;
    }

    /**
     * Dispatch key events to the QuickContact window.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mWindow.superDispatchKeyEvent(event)) {
            return true;
        }

        return event.dispatch(this, mDecor != null
                ? mDecor.getKeyDispatcherState() : null, this);
    }

    /**
     * Dispatch a trackball event to the QuickContact window's views.
     */
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return mWindow.superDispatchTrackballEvent(ev);
    }

    /**
     * Starts tracking the back key so that its release closes the view.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            return true;
        }
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    /**
     * Handles the back key up event.
     * <p>
     * If the key is not canceled, call {@link #onBackPressed()}.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A canceled or untracked back release does not dismiss the popup.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            onBackPressed();
            return true;
        }
        return false;
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return false;
    }

    public void onAttachedToWindow() {
    }

    public void onContentChanged() {
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    public View onCreatePanelView(int featureId) {
        return null;
    }

    public void onDetachedFromWindow() {
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    public void onPanelClosed(int featureId, Menu menu) {
    }

    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return false;
    }

    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Called after mWindow.setAttributes, for example from layoutInScreen; while the popup is
     * shown, the new attributes are applied to the decor view already in the window manager.
     */
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (mDecor != null) {
            mWindowManager.updateViewLayout(mDecor, attrs);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Listener for QuickContact dismissal.
     */
    public interface OnDismissListener {
        /**
         * Called when the given QuickContact is dismissed.
         */
        public void onDismiss(QuickSnsWindow dialog);
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent event) { return false; }
    public boolean dispatchGenericMotionEvent(MotionEvent event) { return false; }
    /**
     * Forwards to the older no-argument overload, which always returns false.
     */
    public boolean onSearchRequested(android.view.SearchEvent searchEvent) { return onSearchRequested(); }
    public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) { return null; }
    public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) { return null; }
    public void onActionModeStarted(android.view.ActionMode mode) { }
    public void onActionModeFinished(android.view.ActionMode mode) { }
}
