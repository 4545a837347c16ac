/*
 * Drives two loading indicators for an activity: a circular progress in the common title bar and
 * an optional full-body wait overlay. The overlay is inflated into the activity's
 * frame_wait_load_root container. When the context is non-null, the constructors run init, which
 * casts it to Sns_Lime_Common_Activity to get the title, its progress bar and the bar style, and
 * registers two background colours. init inflates the overlay only when body support was
 * requested. The show and hide methods test what init found, so a null context or a missing
 * container leaves them doing nothing.
 */
package com.lge.sns.client.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lge.sns.R;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.cc.Sns_Lime_Common_Title;

import java.util.Hashtable;

/**
 * Manages the title bar progress and the body wait-load progress together.
 */
public class ProgressWaitLoad {
    private Context im_oContext = null;
    private ProgressBar im_oTitleProgress;
    private ProgressBar im_oBodyProgress;

    private FrameLayout im_frameWaitLoad = null;

    private Sns_Lime_Common_Title im_oCommonTitle = null;

    /**
     * Title bar style read from the activity; style 4 turns the title progress calls into no-ops.
     */
    private int im_iTitleBarStyle = 0;

    /**
     * Only the two-argument constructor can enable the body overlay; the default is title only.
     */
    private boolean im_bEnableBody = false;

    /**
     * Maps key 1 to the white colour and key 2 to the transparent popup colour, for
     * setBodyBackgroundResource.
     */
    private Hashtable<Integer, Integer> im_oResourceCache = new Hashtable<Integer, Integer>();

    public ProgressWaitLoad(Context pm_oContext) {
        im_oContext = pm_oContext;
        if (im_oContext != null) {
            init();
        }
    }

    public ProgressWaitLoad(Context pm_oContext, boolean pm_bEnableBody) {
        im_oContext = pm_oContext;
        im_bEnableBody = pm_bEnableBody;
        if (im_oContext != null) {
            init();
        }
    }

    /**
     * The context must be a Sns_Lime_Common_Activity, and an Activity for the body part, or the
     * casts throw ClassCastException.
     */
    private void init() {
        Sns_Lime_Common_Activity lm_oCommonActivity = (Sns_Lime_Common_Activity)im_oContext;
        im_oCommonTitle = lm_oCommonActivity.getCommonTitle();
        im_oTitleProgress = im_oCommonTitle.getCirCleProgress();
        im_iTitleBarStyle = lm_oCommonActivity.getTitleBarStyle();

        im_oResourceCache.put(1, R.color.rgb_255_255_255);
        im_oResourceCache.put(2, R.color.PopupTransparentColor);

        if (im_bEnableBody) {
            FrameLayout lm_oFrameRoot = (FrameLayout)((Activity)im_oContext)
                    .findViewById(R.id.frame_wait_load_root);
            if (lm_oFrameRoot != null) {
                // Inflated against the root for its layout params but not attached, then added
                // explicitly on the next line.
                View lm_oView = ((LayoutInflater)im_oContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.lime_progress_load, lm_oFrameRoot, false);
                lm_oFrameRoot.addView(lm_oView);
                im_frameWaitLoad = (FrameLayout)lm_oFrameRoot
                        .findViewById(R.id.frame_wait_load);
                im_oBodyProgress = (ProgressBar)lm_oFrameRoot
                        .findViewById(R.id.progress_wait_load);
            }
        }
    }

    public void showProgressAll() {
        showProgressTitle();
        showProgressBody();
    }

    public void hideProgressAll() {
        hideProgressTitle();
        hideProgressBody();
    }

    public void showProgressTitle() {
        if (im_oCommonTitle != null && im_iTitleBarStyle != 4) {
            im_oCommonTitle.addCircleProgress();
        }
    }

    public void hideProgressTitle() {
        if (im_oCommonTitle != null && im_iTitleBarStyle != 4) {
            im_oCommonTitle.removeCircleProgress();
        }
    }

    public void showProgressBody() {
        // Acts only on GONE, so an overlay that is INVISIBLE is left as it is.
        if (im_frameWaitLoad != null
                && im_frameWaitLoad.getVisibility() == FrameLayout.GONE) {
            im_frameWaitLoad.setVisibility(FrameLayout.VISIBLE);
        }
    }

    public void hideProgressBody() {
        if (im_frameWaitLoad != null
                && im_frameWaitLoad.getVisibility() == FrameLayout.VISIBLE) {
            im_frameWaitLoad.setVisibility(FrameLayout.GONE);
        }
    }

    /**
     * Needs a non-null id and a context given at construction. Only "tw" swaps in progress_small;
     * other ids keep the current drawable.
     */
    public void setTitleProgressDrawable(String pm_sSnsId) {
        if (pm_sSnsId.equals("tw")) {
            im_oTitleProgress
                    .setIndeterminateDrawable(im_oContext.getResources()
                            .getDrawable(R.drawable.progress_small));
        }
    }

    /**
     * pm_iColor is a key into im_oResourceCache, not a colour value; keys other than 1 and 2 are
     * ignored.
     */
    public void setBodyBackgroundResource(int pm_iColor) {
        if (im_frameWaitLoad != null && im_oResourceCache.containsKey(pm_iColor)) {
            int lm_iRscId = im_oResourceCache.get((int)pm_iColor);
            im_frameWaitLoad.setBackgroundResource(lm_iRscId);
        }
    }

}
