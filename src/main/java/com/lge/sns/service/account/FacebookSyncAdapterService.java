/*
 * Keeps one contacts sync adapter for "fb", created on first onCreate under a lock and shared by
 * every bind. The adapter supplies the base class with the service id, name, label, icon and
 * profile mime type. It loads avatars and updates sync state through the profile facade, using the
 * user id it read when it was constructed.
 */
package com.lge.sns.service.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.lge.sns.Global;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.util.Logging;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class FacebookSyncAdapterService extends Service {
    private static final SnsManager mSnsManager = SnsManager.getInstance();
    /**
     * Static, so every instance of the service returns the same adapter; the lock makes sure only
     * one is created even if onCreate runs concurrently.
     */
    private static FacebookSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new FacebookSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

    private static class FacebookSyncAdapter extends AbstractContactsSyncAdapter {
        private final Context mContext;
        private final IProfileFacade mProfileFacade;

        /**
         * Read once in the constructor; if the main account changes later, this value is not
         * refreshed.
         */
        private String mMyUserId;

        public FacebookSyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
            mContext = context;
            mProfileFacade = mSnsManager.getProfile(mContext);
            mMyUserId = getMyUserId();
        }

        /**
         * The avatar is JPEG-compressed at quality 100 into a byte array; the result is null when
         * no bitmap is available.
         */
        @Override
        byte[] getProfileAvatar(String userId) {
            Bitmap avatarBitmap = mProfileFacade.getProfileAvatar(
                    "fb", mMyUserId, userId, null);
            byte[] bs = null;

            if (avatarBitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bs = out.toByteArray();
            }

            return bs;
        }

        @Override
        void updateSyncState(List<String> userIds, int state) {
            Logging.e("FacebookSyncAdapterService","updateSyncState for Facebook");
            mProfileFacade.updateProfilesSyncState("fb", mMyUserId, userIds, state);
        }

        String getMyUserId() {
            // Looks up the main account's user id for "fb".
            return mSnsManager.getAccount(mContext).getUserId("fb", true);
        }

        @Override
        String getMimeTypeForProfile() {
            return "vnd.android.cursor.item/vnd.lge.sns.facebook.profile";
        }

        @Override
        String getServiceId() {
            return "fb";
        }

        @Override
        String getServiceName() {
            return Global.getSnsName("fb");
        }

        @Override
        int getLabelResId() {
            return Global.getStringResId("fb");
        }

        @Override
        int getIconId() {
            return Global.getStringIconId("fb");
        }
    }
}
