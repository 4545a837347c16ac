/*
 * An Android service that gives bound clients media operations through a remote stub: fetch one
 * media file, a folder's title image, a file count, folder or album URI lists, and an upload. Each
 * stub method gets the media facade from SnsManager with the application context and forwards the
 * call. On creation and on every start command, the service asks the account facade to auto-login
 * all accounts. A shutdown receiver is registered in onCreate and unregistered in onDestroy. Stub
 * methods catch every facade exception, pass it to ExceptionManager and return null or 0 instead.
 */
package com.lge.sns.service.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;

import java.util.List;

public class MediaService extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        Logging.d(this.getClass().getSimpleName(), "onBind()");
        // Every bind gets this same stub instance, so all clients share one binder object.
        return myRemoteServiceStub;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        registerIntentReceiver();
        // Runs the auto-login here as well because a service created only by binding never
        // receives onStartCommand.
        handleStart();
        Logging.d(this.getClass().getSimpleName(), "onCreate()");
    }

    @Override
    public void onDestroy() {

        // Unregisters before the superclass teardown so the shutdown receiver cannot fire on a
        // service that is being destroyed.
        unregisterIntentReceiver();
        super.onDestroy();
        Logging.d(this.getClass().getSimpleName(), "onDestroy()");
    }

    @Override
    public void onStart(final Intent intent, final int startId) {

        super.onStart(intent, startId);
        Logging.d(this.getClass().getSimpleName(), "onStart()");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        Logging.d(this.getClass().getSimpleName(), "onStartCommand()");
        handleStart();
        // START_NOT_STICKY means the system will not recreate the service after its process is
        // killed until something starts or binds it again.
        return START_NOT_STICKY;
    }

    private void handleStart() {

        IAccountFacade accFacade = SnsManager.getInstance().getAccount(this.getApplicationContext());

        // Request auto login for all accounts.
        try {
            // Connection and response failures are only printed, so the service keeps running and
            // stub calls proceed whatever the login outcome.
            accFacade.autoLogInAll();
        } catch (final ServerConnectFail e) {
            e.printStackTrace();
        } catch (final InvalidResponseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binder implementation handed out by onBind; its methods run on binder threads and reach the
     * service's context through getApplicationContext and MediaService.this.
     */
    private final IMediaService.Stub myRemoteServiceStub = new IMediaService.Stub() {

        @Override
        public MediaFile getMediaFileFromServer(final String snsId, final String userId, final String ownerId, final String folderId, final String mediaId) throws RemoteException {

            MediaFile result = null;

            try {
                Logging.d(getClass().getSimpleName(), "Stub-getMediaFileFromServer");
                IMediaFacade mediaFacade = SnsManager.getInstance().getMedia(getApplicationContext());
                result = mediaFacade.getMediaFileFromServer(snsId, userId, ownerId, folderId, mediaId);
                Logging.d(getClass().getSimpleName(), "getMediaFileFromServer : mediaFile.getPicUrl() : " + result.getPicUrl());
            } catch (final Exception e) {
                // The error is routed to the widget exception handler with snsId and userId, and
                // null is returned, so callers must check for null.
                ExceptionManager.processExceptionForWidget(MediaService.this, e, snsId, userId, false, false);
                result = null;
            }

            return result;
        }

        @Override
        public MediaFile getMediaFolderTitleImage(final String snsId, final String ownerId, final String folderId) throws RemoteException {

            MediaFile result = null;

            try {
                Logging.d(getClass().getSimpleName(), "Stub-getMediaFolderTitleImage");
                IMediaFacade mediaFacade = SnsManager.getInstance().getMedia(getApplicationContext());
                result = mediaFacade.getMediaFolderTitleImage(snsId, ownerId, folderId);
            } catch (final Exception e) {
                // Here ownerId, not a user id, is what the exception handler receives.
                ExceptionManager.processExceptionForWidget(MediaService.this, e, snsId, ownerId, false, false);
            }

            return result;
        }

        @Override
        public int getMediaFileCount(final String snsId, final String userId, final String folderId) throws RemoteException {

            // On failure the 0 default is returned, which a caller cannot tell apart from an empty
            // folder.
            int result = 0;

            try {
                Logging.d(getClass().getSimpleName(), "Stub-getMediaFileCount");
                IMediaFacade mediaFacade = SnsManager.getInstance().getMedia(getApplicationContext());
                // userId is passed as both the user and the owner argument, so the count is for
                // the caller's own folder.
                result = mediaFacade.getMediaFileCount(snsId, userId, userId, folderId);
            } catch (final Exception e) {
                ExceptionManager.processExceptionForWidget(MediaService.this, e, snsId, userId, false, false);
            }

            return result;
        }

        @Override
        public List<Uri> getMediaFolderUriList(final String snsId, final String userId) throws RemoteException {

            List<Uri> result = null;

            try {
                Logging.d(getClass().getSimpleName(), "Stub-getMediaFolderUriList");
                IMediaFacade mediaFacade = SnsManager.getInstance().getMedia(getApplicationContext());
                // Same facade call as getAlbumUriList, but with userId repeated as the owner, so
                // it lists the caller's own folders.
                result = mediaFacade.getMediaFolderUriList(snsId, userId, userId);
            } catch (final Exception e) {
                ExceptionManager.processExceptionForWidget(MediaService.this, e, snsId, userId, false, false);
            }

            return result;
        }

        @Override
        public List<Uri> getAlbumUriList(final String snsId, final String userId, final String ownerId) throws RemoteException {

            List<Uri> result = null;

            try {
                Logging.d(getClass().getSimpleName(), "Stub-getAlbumUriList");
                IMediaFacade mediaFacade = SnsManager.getInstance().getMedia(getApplicationContext());
                // Passes a separate ownerId, so albums belonging to another owner can be listed
                // with the user's credentials.
                result = mediaFacade.getMediaFolderUriList(snsId, userId, ownerId);
            } catch (final Exception e) {
                ExceptionManager.processExceptionForWidget(MediaService.this, e, snsId, ownerId, false, false);
            }

            return result;
        }

        @Override
        public int uploadMediaFile(final String snsId, final String userId, final Uri uri, final String caption, final String extraId, final Intent failIntent) throws RemoteException {

            int result = 0;

            try {
                Logging.d(getClass().getSimpleName(), "Stub-uploadMediaFile");
                IMediaFacade mediaFacade = SnsManager.getInstance().getMedia(getApplicationContext());
                // Uploads into the user's own space (userId used twice), forwarding failIntent to
                // the facade; the facade's int result is returned, or 0 if an exception was
                // caught.
                result = mediaFacade.uploadMediaFile(snsId, userId, userId, true, null, uri, caption, extraId, null, failIntent);
            } catch (final Exception e) {
                ExceptionManager.processExceptionForWidget(MediaService.this, e, snsId, userId, false, false);
            }

            return result;
        }
    };

    private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The filter only admits ACTION_SHUTDOWN, and this check still makes any other action
            // a no-op.
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                MediaService.this.stopSelf();
            }
        }
    };

    private void registerIntentReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // A null permission and a null handler mean onReceive runs on the main thread.
        registerReceiver(shutDownReceiver, filter, null, null);
    }

    private void unregisterIntentReceiver() {

        // Must match the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(shutDownReceiver);
    }

}
