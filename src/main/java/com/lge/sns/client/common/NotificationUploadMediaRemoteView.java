/*
 * Shows an upload as a status-bar notification in three stages. notifyProgressBar posts an ongoing
 * notification with a custom layout and a bar at 0%, then starts a watchdog thread. changeStatus
 * steps the icon frame and the bar on each progress report. notifyStatusFinished cancels the
 * ongoing entry and posts a dismissable success or failure notice under the next id. The watchdog
 * and changeStatus share lastUpdatedTime: if no update arrives for two minutes, the thread itself
 * swaps the ongoing entry for a failure notice. changeStatus dereferences onGoingNoti, so it
 * belongs between notifyProgressBar, which creates it, and notifyStatusFinished, which nulls it.
 */
package com.lge.sns.client.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.Date;

public class NotificationUploadMediaRemoteView {

    final static String TAG = "NotificationUploadMediaRemoteView";
    // notification working member
    private Notification onGoingNoti = null; // ongoing
    private Notification finishNoti = null; // finish
    private NotificationManager notifyManager;

    private IAccountFacade accountFacade;
    private Context ctx;

    /**
     * Id of the notification currently shown. Both finishing paths cancel under this id and then
     * post the final notice under the id plus one, so the result never overwrites the cancelled
     * ongoing entry.
     */
    private int notificationId = 0;

    /**
     * Refreshed by each of the three public methods. The watchdog compares it with timeout to
     * decide whether the upload has stalled.
     */
    private long lastUpdatedTime = System.currentTimeMillis();
    /**
     * 2 * 60 * 1000 = 120000 ms, so two minutes without a changeStatus call counts as a failed
     * upload.
     */
    private long timeout = 2 * 60 * 1000L;
    /**
     * Set by notifyStatusFinished to stop the watchdog. The loop checks it both before and right
     * after each sleep, so a swallowed interrupt still ends the loop.
     */
    private boolean checkInterrupt = false;

    private String snsId;
    private String userId;

    /**
     * Watchdog thread; each notifyProgressBar call starts a new one and keeps a reference only to
     * the latest.
     */
    private Thread t = null;

    public NotificationUploadMediaRemoteView(Context ctx, String snsId,
            String userId, int notificationId) {
        this.ctx = ctx;

        this.notifyManager = (NotificationManager)ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        this.accountFacade = SnsManager.getInstance().getAccount(ctx);

        this.notificationId = notificationId;
        this.snsId = snsId;
        this.userId = userId;
    }

    public void notifyProgressBar(String message, Intent moveIntent) {
        // Prefixes the text with the name Util returns for snsId and " : ", so the ticker and the
        // layout show which network is uploading.
        message = Util.getSnsNamebySnsId(snsId) + " : " + message;
        Logging.d(TAG, "notifyProgressBar : message = " + message);
        onGoingNoti = new Notification(
                R.drawable.notification_upload_media_level_list, message,
                System.currentTimeMillis());

        RemoteViews contentView = createRemoteView(message);
        // Maximum 100 and determinate, so changeStatus can pass a plain percentage.
        contentView.setProgressBar(R.id.noti_progress_horizontal, 100, 0,
                false);
        contentView.setTextViewText(R.id.noti_progress, "0%");
        onGoingNoti.contentView = contentView;

        setNotificationFlags(onGoingNoti);
        // Ongoing, so the user cannot clear it while the upload runs.
        onGoingNoti.flags |= Notification.FLAG_ONGOING_EVENT;

        Intent i;
        // A null moveIntent becomes an empty Intent, so a PendingIntent can always be built for
        // the tap action.
        if (moveIntent == null) {
            i = new Intent();
        } else {
            i = moveIntent;
        }
        // setFlags replaces any flags already on the caller's intent, because that same object is
        // used when one is given.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 0 with FLAG_UPDATE_CURRENT means an equal existing PendingIntent is reused
        // with this intent's extras written over it.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        onGoingNoti.contentIntent = contentIntent;

        // Starting at level 0 makes the first changeStatus show frame 1.
        onGoingNoti.iconLevel = 0;

        notifyManager.notify(notificationId, onGoingNoti);
        // Stamped before the watchdog starts, so the two-minute window counts from this post.
        lastUpdatedTime = System.currentTimeMillis();
        monitorOngoingBar();
    }

    /**
     * The watchdog polls every 10 s and fires at the first check where at least 120000 ms have
     * passed. For example, if the last update came 35 s after the thread started, the checks at
     * 150 s (115 s elapsed) pass and the failure notice goes out at 160 s.
     */
    private void monitorOngoingBar(){

        t = new Thread() {
            public void run() {
                while (!checkInterrupt) {

                    try {
                        // An interrupt from notifyStatusFinished lands here. The exception is
                        // swallowed, and the checkInterrupt test below decides whether to leave.
                        sleep(10000);
                    } catch (Exception e) {
                    }

                    if(checkInterrupt) break;

                    if ((System.currentTimeMillis() - lastUpdatedTime) < timeout) {
                        continue;
                    }

                    Logging.d(
                            TAG,
                            "Ongoing noti timeout:"
                                    + new Date(System.currentTimeMillis())
                                    + ",last:" + new Date(lastUpdatedTime));
                    // cancel ongoing, change image
                    notifyManager.cancel(notificationId++);
                    // Failure notice: dismissable, with no extra text and an empty content intent,
                    // shown under the incremented id.
                    String message = ctx.getString(R.string.noti_upload_fail);
                    finishNoti = new Notification(
                            R.drawable.stat_sys_upload_failed, message,
                            System.currentTimeMillis());
                    setNotificationFlags(finishNoti);
                    finishNoti.flags |= Notification.FLAG_AUTO_CANCEL;
                    finishNoti.setLatestEventInfo(
                            ctx,
                            message,
                            "",
                            PendingIntent.getActivity(ctx, 0, new Intent(), 0));
                    notifyManager.notify(notificationId, finishNoti);
                    // Only one failure notice is posted; the thread then ends.
                    break;
                }
            }
        };
        t.start();

    }

    /**
     * The notification_upload_media layout supplies noti_image, noti_message,
     * noti_progress_horizontal and noti_progress, the view ids that the other methods update.
     */
    private RemoteViews createRemoteView(String message) {
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
                R.layout.notification_upload_media);
        contentView.setImageViewResource(R.id.noti_image,
                R.drawable.notification_upload_media_level_list);
        contentView.setTextViewText(R.id.noti_message, message);
        return contentView;
    }

    /**
     * Solid green LED, 300 ms on and 1000 ms off, shared by the ongoing and finished
     * notifications.
     */
    private void setNotificationFlags(Notification noti) {
        noti.ledARGB = 0xff00ff00;
        noti.ledOnMS = 300;
        noti.ledOffMS = 1000;
        noti.flags |= Notification.FLAG_SHOW_LIGHTS;
    }

    /**
     * progress is shown against a maximum of 100 and is passed through unchecked. Each call also
     * restarts the watchdog's two-minute window.
     */
    public void changeStatus(int progress) {
        Logging.d(TAG, "changeStatus : progress : " + progress);

        lastUpdatedTime = System.currentTimeMillis();

        Logging.d(TAG, "changeStatus : onGoingNoti.iconLevel : " + onGoingNoti.iconLevel);
        // Cycles iconLevel through 0..5. For example, 3 becomes 4, and 5 wraps to 0. The level
        // drives the status-bar level-list icon, while the switch below sets the matching image
        // inside the layout.
        if (5 > onGoingNoti.iconLevel) {
            ++onGoingNoti.iconLevel;
        } else {
            onGoingNoti.iconLevel = 0;
        }
        switch (onGoingNoti.iconLevel) {
        case 0:
            onGoingNoti.contentView.setImageViewResource(R.id.noti_image,
                    R.drawable.stat_sys_upload_anim0);
            break;
        case 1:
            onGoingNoti.contentView.setImageViewResource(R.id.noti_image,
                    R.drawable.stat_sys_upload_anim1);
            break;
        case 2:
            onGoingNoti.contentView.setImageViewResource(R.id.noti_image,
                    R.drawable.stat_sys_upload_anim3);
            break;
        case 3:
            onGoingNoti.contentView.setImageViewResource(R.id.noti_image,
                    R.drawable.stat_sys_upload_anim3);
            break;
        case 4:
            onGoingNoti.contentView.setImageViewResource(R.id.noti_image,
                    R.drawable.stat_sys_upload_anim4);
            break;
        case 5:
            onGoingNoti.contentView.setImageViewResource(R.id.noti_image,
                    R.drawable.stat_sys_upload_anim5);
            break;
        }

        onGoingNoti.contentView.setProgressBar(R.id.noti_progress_horizontal,
                100, progress, false);
        // For example, progress 42 gives the text "42%".
        onGoingNoti.contentView.setTextViewText(R.id.noti_progress, new String(progress + "%"));
        // Same id, so the existing entry is updated in place rather than a new one being added.
        notifyManager.notify(notificationId, onGoingNoti);

    }

    /**
     * Must not be followed by changeStatus, because onGoingNoti is cleared below.
     */
    public void notifyStatusFinished(boolean isSuccess, String message, Intent moveIntent) {

        message = Util.getSnsNamebySnsId(snsId) + " : " + message;
        Logging.d(TAG, "notifyStatusFinished : message = " + message);

        // interrupt ongoing monitor
        try {
            // Refreshed first so that a watchdog woken before checkInterrupt is set sees under two
            // minutes elapsed and loops back. It then exits on the flag instead of posting its own
            // failure notice.
            lastUpdatedTime = System.currentTimeMillis();
            if (t != null && t.isAlive()) {
                Logging.w(TAG, "interrupt monitorOngoingBar()");
                t.interrupt();
                checkInterrupt = true;
            }
        } catch (Exception e) {
        }

        // cancel ongoing
        notifyManager.cancel(notificationId);

        // Moves to the next id so the final notice does not reuse the cancelled ongoing one.
        ++notificationId;

        String lastMessage = "";

        if (isSuccess) {
            finishNoti = new Notification(
                    android.R.drawable.stat_sys_upload_done, message,
                    System.currentTimeMillis());
        } else {
            finishNoti = new Notification(
                    R.drawable.stat_sys_upload_failed, message,
                    System.currentTimeMillis());

            if (moveIntent != null) {
                // Intent equality counts categories, so a per-id category such as "com.lge.sns7"
                // keeps this failure notice from sharing a PendingIntent with an earlier one.
                moveIntent.addCategory("com.lge.sns" + notificationId);
            }
        }

        onGoingNoti = null;

        setNotificationFlags(finishNoti);
        // Dismissed when tapped.
        finishNoti.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent i;
        if (moveIntent == null) {
            i = new Intent();
        } else {
            i = moveIntent;
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Flags 0: if an equal PendingIntent already exists, it is returned with its original
        // extras.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i,
                0);

        finishNoti.setLatestEventInfo(ctx, message, lastMessage, contentIntent);

        notifyManager.notify(notificationId, finishNoti);

    }

}
