/*
 * An ImageView that handles its own clicks and, once assignInfo has supplied the SNS, user and
 * owner ids, turns a tap into one of two activity launches. onClick flags the shared static
 * mQuickOnClick for "tw", "fb" and "ms", stops if any id is empty, and marks the owner as not a
 * friend when the profile database has no entry for them. trigger then opens the QUICK_SNS popup
 * at the badge's screen position for another user still counted as a friend; otherwise it opens
 * the profile screen for that SNS. onDraw adds a white rounded frame unless InfoUtil reports the
 * Optimus GUI enabled.
 */
package com.lge.sns.client.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.UIConst;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

/**
 * Profile image badge that opens the quick SNS popup or the profile screen.
 */
public class QuickSnsBadge extends ImageView implements View.OnClickListener {

    private Context mContext;
    private String mOwnerId; 
    private String mUserId; 
    private String mSnsId;
    private String mDispName;
    /**
     * A field initializer, so it runs after the ImageView constructor, when getContext() already
     * returns the context.
     */
    private IProfileFacade mProfileManager = SnsManager.getInstance()
            .getProfile(getContext());
    private boolean mIsProfile = false;
    /**
     * Assumed to be a friend until a click finds no stored profile or an assignInfo overload that
     * takes sFriend says otherwise.
     */
    private String mFriend = "Y";

    /**
     * Public and static, so it is shared by every badge; this class only ever sets it to true.
     */
    public static boolean mQuickOnClick = false;

    long lTime = System.currentTimeMillis();

    public QuickSnsBadge(Context context) {
        this(context, null);
    }

    public QuickSnsBadge(Context pm_oContext, AttributeSet pm_oAttrs) {
        this(pm_oContext, pm_oAttrs, 0);
    }

    public QuickSnsBadge(Context pm_oContext, AttributeSet pm_oAttrs,
            int pm_iDefStyle) {
        super(pm_oContext, pm_oAttrs, pm_iDefStyle);
        mContext = pm_oContext;

        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    /**
     * Each overload overwrites only the fields it takes. mIsProfile, mFriend and mDispName keep
     * values from earlier calls on the same badge.
     */
    public void assignInfo(String sSnsId, String sUserId, String sOwnsersId) {
        mSnsId = sSnsId;
        mUserId = sUserId;
        mOwnerId = sOwnsersId;
    }

    public void assignInfo(String sSnsId, String sUserId, String sOwnersId, boolean bIsProfile) {
        mSnsId = sSnsId;
        mUserId = sUserId;
        mOwnerId = sOwnersId;
        mIsProfile = bIsProfile;
    }

    public void assignInfo(String sSnsId, String sUserId, String sOwnsersId,
            String sFriend) {
        mSnsId = sSnsId;
        mUserId = sUserId;
        mOwnerId = sOwnsersId;
        mFriend = sFriend;
    }
    
    public void assignInfo(String sSnsId, String sUserId, String sOwnsersId,
            String sFriend, String sDisplayname) {
        mSnsId = sSnsId;
        mUserId = sUserId;
        mOwnerId = sOwnsersId;
        mFriend = sFriend;
        mDispName = sDisplayname;
    }

    @Override
    public void onClick(View pm_oView) {
        // Set before the empty-id check, so it is set even when the click goes no further.
        if ("tw".equals(mSnsId) || "fb".equals(mSnsId) || "ms".equals(mSnsId)) {
            mQuickOnClick = true;
        }
        if (Util.isEmpty(mSnsId) || Util.isEmpty(mUserId)
                || Util.isEmpty(mOwnerId)) {
            return;
        }
        // A missing row changes mFriend to "N" for good on this badge, so later clicks go to the
        // profile screen until an overload with sFriend resets it.
        Profile TwProfile = mProfileManager.getProfileFromDB(mSnsId, mUserId,
                mOwnerId);
        if (TwProfile == null) {

            mFriend = "N";
        }
        trigger();
    }

    private void trigger() {
        // screen position of this view
        int[] location = new int[2];
        getLocationOnScreen(location);

        Logging.d("SERA", "Id=" + mOwnerId);

        // target rect handed to the popup
        Rect rect = new Rect();
        rect.left = location[0];
        // The rect starts 25 px above the view's top and keeps the view's size. For example, a 60
        // px tall badge at screen y 300 gives top 275 and bottom 335.
        rect.top = location[1] - 25;
        rect.right = rect.left + getWidth();
        rect.bottom = rect.top + getHeight();

        // 자신의 이미지를 Click 하면, 무조건 Profile 로 이동
        if ((!mUserId.equals(mOwnerId)) && "Y".equals(mFriend)) {
            // popup
            Intent intet = new Intent("com.lge.sns.action.QUICK_SNS");
            // CLEAR_TOP, so an already running popup activity is reused rather than stacked.
            intet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intet.addFlags(8388608); // exclude from recents
            // These extra keys must match the ones QuickSnsActivity.onNewIntent reads.
            intet.putExtra("target_rect", rect);
            intet.putExtra("sns_id", mSnsId);
            intet.putExtra("user_id", mUserId);
            intet.putExtra("friends_id", mOwnerId);
            intet.putExtra("is_profile", mIsProfile);

            mContext.startActivity(intet);
        }
        else {
            // Reached when the badge shows the user's own image, or when the owner is not counted
            // as a friend.
            Logging.d("SERA", "Go Profile!!! mUserId:" + mUserId
                    + " mOwnerId:" + mOwnerId + " mFriend:" + mFriend);
            // The action depends on the SNS id. user_name is null unless the five-argument
            // assignInfo supplied a display name.
            Intent lm_oIntent = new Intent(UIConst.getProfileAction(mSnsId));
            lm_oIntent.putExtra("sns_id", mSnsId);
            lm_oIntent.putExtra("user_id", mUserId);
            lm_oIntent.putExtra("friends_id", mOwnerId);
            lm_oIntent.putExtra("user_name", mDispName);
            mContext.startActivity(lm_oIntent);
        }
    }

    /**
     * Drawn after the image, so the frame sits on top of it.
     */
    @Override
    protected void onDraw(Canvas pm_oCanvas) {
        super.onDraw(pm_oCanvas);
        Context lm_oContext = getContext();
        // Corner radii of 5 and 7 dp with a 1 px ring. At density 1.5 these are replaced by fixed
        // 8 and 10 px and a 1.3 px ring; other densities keep the converted values.
        int lm_iOutter = Util.convertToPixel(5, lm_oContext);
        int lm_iInner = Util.convertToPixel(7, lm_oContext);
        float lm_fpadding = 1;
        float lm_dp = Util.getDensity(lm_oContext);
        if (lm_dp == 1.0f) {

        } else if (lm_dp == 1.5f) {
            lm_iOutter = 8;
            lm_iInner = 10;
            lm_fpadding = 1.3f;
        }

        //Gui check
        if(!InfoUtil.isOptimusGuiEnabled()){

            // RoundRectShape takes eight radii (x and y for each corner). The inset leaves a hole
            // lm_fpadding thick on every side, so only a thin white ring is painted.
            float[] outerR = new float[] { lm_iOutter, lm_iOutter, lm_iOutter, lm_iOutter, lm_iOutter, lm_iOutter, lm_iOutter, lm_iOutter };
            RectF inset = new RectF(lm_fpadding, lm_fpadding, lm_fpadding, lm_fpadding);
            float[] innerR = new float[] { lm_iInner, lm_iInner, lm_iInner, lm_iInner, lm_iInner, lm_iInner, lm_iInner, lm_iInner };
            ShapeDrawable mDrawables = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));

            mDrawables.getPaint().setColor(Color.WHITE);
            mDrawables.getPaint().setAntiAlias(true);

            // Covers the whole view, so the ring traces its outer edge.
            mDrawables.setBounds(0, 0, getWidth(), getHeight());
            mDrawables.draw(pm_oCanvas);
        }

    }

}
