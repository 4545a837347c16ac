package com.lge.sns.client.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Utility class for popping up a little window that the user can take actions
 * on people associated with the window bounds
 */
public final class QuickSnsActivity extends Activity implements
        QuickSnsWindow.OnDismissListener {
    private QuickSnsWindow mQuickSnsWindow;
    private String ownerId;


    private boolean isShow = false;
    long lTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (isShow) {

        }    
 
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Created on the first intent and reused for later ones.
        if (mQuickSnsWindow == null)
            mQuickSnsWindow = new QuickSnsWindow(this, this);
        Bundle bundle = intent.getExtras();

        // The extras must be present, or this throws. The keys match those QuickSnsBadge puts in
        // its popup intent.
        Rect rect = (Rect)bundle.getParcelable("target_rect");
        String snsId = bundle.getString("sns_id");
        String userId = bundle.getString("user_id");
        ownerId = bundle.getString("friends_id");
        boolean isProfile = bundle.getBoolean("is_profile");
        
        isShow = true;
        mQuickSnsWindow.show(rect, snsId, userId, ownerId, isProfile);
    }

    @Override
    public void onAttachedToWindow() {
        // onCreate shows nothing. The popup opens here from the launch intent, once the activity
        // has a window to anchor to.
        onNewIntent(getIntent());
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // A rotation closes the popup rather than laying it out again.
        this.finish();
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Dismissing leads to onDismiss, which finishes the activity.
        mQuickSnsWindow.dismiss();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // just consume any touch events by default so detail view doesn't close
        // itself if touch events are outside of the window bounds
        return true;
    }

    public void onDismiss(QuickSnsWindow dialog) {
        isShow = false;
        finish();
    }
}
