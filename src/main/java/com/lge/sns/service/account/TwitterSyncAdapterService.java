/*
 * Hosts one process-wide contacts sync adapter for the "tw" service and hands its binder to the
 * system. The adapter supplies the service-specific pieces that AbstractContactsSyncAdapter asks
 * for: an id, a display name, label and icon resources, a profile MIME type, avatar bytes and
 * sync-state updates. The last two go through the profile facade from SnsManager, using a user id
 * read once when the adapter is built.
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

public class TwitterSyncAdapterService extends Service {

    private static final SnsManager mSnsManager = SnsManager.getInstance();
    /**
     * Guards the lazy creation of sSyncAdapter, so that overlapping onCreate calls build only one
     * adapter.
     */
    private static final Object sSyncAdapterLock = new Object();
    private static TwitterSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // Built with the application context, so the static adapter holds no reference to
                // this service instance.
                sSyncAdapter = new TwitterSyncAdapter(getApplicationContext(), true);
            }
        }

    }

    /**
     * Return an object that allows the system to invoke the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having already run, which the Service lifecycle ensures before
        // onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }

    private static class TwitterSyncAdapter extends AbstractContactsSyncAdapter {
        private final Context mContext;
        private final IProfileFacade mProfileFacade;

        /**
         * Assigned only in the constructor, so every facade call from this adapter uses the id
         * read at creation.
         */
        private String mMyUserId;

        public TwitterSyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
            mContext = context;
            mProfileFacade = mSnsManager.getProfile(mContext);
            // Called after mContext is set, because getMyUserId reads the account through
            // mContext.
            mMyUserId = getMyUserId();
        }

        @Override
        String getServiceName() {
            return Global.getSnsName(getServiceId());
        }

        @Override
        String getServiceId() {
            return "tw";
        }

        @Override
        byte[] getProfileAvatar(String twitterId) {
            byte[] profileImage = null;

            // The facade returns either a bitmap or null; the fourth argument is passed as null.
            Bitmap bitmap = mProfileFacade.getProfileAvatar(getServiceId(),
                    mMyUserId, twitterId, null);
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is encoded as JPEG at quality 100. With no bitmap the method returns
                // null rather than an empty array.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                profileImage = stream.toByteArray();
            }
            return profileImage;
        }

        @Override
        int getLabelResId() {
            return Global.getStringResId(getServiceId());
        }

        int getIconId() {
            return Global.getStringIconId(getServiceId());
        }

        String getMyUserId() {
            return mSnsManager.getAccount(mContext).getUserId(getServiceId(), true);
        }

        @Override
        String getMimeTypeForProfile() {
            return "vnd.android.cursor.item/vnd.lge.sns.twitter.profile";
        }

        @Override
        void updateSyncState(List<String> profileIds, int syncState) {
            Logging.d("TwitterSyncAdapterService", "updateSyncState for Twitter");
            // Forwards the profile ids and the state, tagged with this service's id and the stored
            // user id.
            mProfileFacade.updateProfilesSyncState(getServiceId(),
                    mMyUserId, profileIds, syncState);
        }
    }
}
