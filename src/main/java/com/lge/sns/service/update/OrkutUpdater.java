/*
 * Checks an account for new friend requests and refreshes two of its feed lists, then turns the
 * results into status-bar notifications. executeUpdate stores the friend-request count in a field.
 * getUpdateReport reads that count, and messageCount, as the most recent executeUpdate left them,
 * and packs them with their lists into an UpdateReport. The two notification builders read one
 * entry of such a report by its sequential id and return null when the report holds no items of
 * that kind. The facades, the profile facade, the context and the account info are shared with the
 * AutoUpdater base class.
 */
package com.lge.sns.service.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lge.sns.R;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class OrkutUpdater extends AutoUpdater {

    /**
     * Facades are fetched once, in the constructor, from the snsManager of the base class.
     */
    protected IMessageFacade messageFacade;
    protected IFeedFacade feedFacade;
    protected IMediaFacade mediaFacade;

    /**
     * Read by updateMessageThread and getUpdateReport; a positive value is what lets messageList
     * into the report.
     */
    private int messageCount = 0;
    /**
     * Set only by updateFriendRequest. If that refresh throws, the count from the previous run
     * stays and is reported again.
     */
    private int friendRequestCount = 0;
    private List<MessageThread> messageList = new ArrayList<MessageThread>();

    public OrkutUpdater(Context context, AccountInfo info) {
        super(context, info);

        feedFacade = snsManager.getFeeds(context);
        mediaFacade = snsManager.getMedia(context);
        messageFacade = snsManager.getMessage(context);
    }

    @Override
    protected boolean executeUpdate(String snsId, String userId) {
        // The |= operator does not short-circuit, so the friend-request refresh runs even when
        // messages were found. The feed refresh runs only for its effect, because its return value
        // is dropped.
        boolean updated = updateMessageThread(snsId, userId);
        updated |= updateFriendRequest(snsId, userId);
        updateFeed(snsId, userId);
        return updated;
    }

    private boolean updateFriendRequest(String snsId, String userId) {
        boolean updated = false;
        try {
            long start = System.currentTimeMillis();
            Logging.d("SNS.AutoUpdater", "auto update Friend Request start");
            // refreshFriendRequest returns the number of requests, and any count above zero marks
            // the run as updated.
            friendRequestCount = profileFacade.refreshFriendRequest(snsId, userId);
            if (friendRequestCount > 0)
                updated = true;
            Logging.d("SNS.AutoUpdater", "auto update Friend Request end : " + (System.currentTimeMillis() - start));
        } catch (SnsException e) {
            Logging.e("SNS.AutoUpdater", "Fail to update Friend Request", e);
        }
        return updated;
    }

    private boolean updateFeed(String snsId, String userId) {
        boolean updated = false;
        long start = System.currentTimeMillis();
        try {
            Logging.d("SNS.AutoUpdater", "auto update Comment feed");
            // Counts as an update only when more than one entry comes back: a size of 1 leaves
            // updated false. Each feed type has its own try block, so a failure on "scrap" does
            // not stop the "updates" refresh.
            if (feedFacade.refreshFeedList(snsId, userId, userId, "scrap").size() > 1) {
                updated = true;
            }
            Logging.d("SNS.AutoUpdater", "auto update Comment feed end : " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "Fail to update Comment feeds", e);
        }

        // The timer is reset so that the log line after it measures only the "updates" refresh.
        start = System.currentTimeMillis();
        try {
            Logging.d("SNS.AutoUpdater", "auto update Stream feed");
            if (feedFacade.refreshFeedList(snsId, userId, userId, "updates").size() > 1) {
                updated = true;
            }
            Logging.d("SNS.AutoUpdater", "auto update Stream feed end : " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "Fail to update Stream feeds", e);
        }

        return updated;
    }

    private boolean updateMessageThread(String snsId, String userId) {
        boolean updated = false;
        try {
            Logging.d("SNS.AutoUpdater", "auto update Messages");
            // No network call happens here; the result only reflects the messageCount that is
            // already stored.
            updated = (messageCount > 0);
        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "Fail to update profile", e);
        }
        return updated;
    }

    @Override
    protected Notification getMessageNotification(String sequentialId, UpdateReport report) {

        Notification notification = null;
        // Text is "displayName - content", and the same string is used for both the ticker and the
        // body.
        MessageThread message = report.getMessageThread(sequentialId);
        String msg = message.getDisplayName() + " - " + message.getContent();
        String tickerText = msg;
        String messageText = msg;
        // Nothing is built when the report holds no message threads, and null is returned.
        if (report.getNumberOfMessageThread() > 0) {
            Intent notificationIntent = new Intent("com.lge.sns.message.intent.action.MESSAGE_VIEW", accountInfo.toUri());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with no flags. The system hands back an existing PendingIntent for an
            // equal intent, so every call shares one.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

            RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification_layout);

            contentView.setImageViewBitmap(R.id.notification_image, accountInfo.getBitmap());
            String title = "Friend request";
            contentView.setTextViewText(R.id.notification_title, title);
            contentView.setTextViewText(R.id.notification_message, messageText);
            notification = new Notification(R.drawable.sns_small, tickerText, System.currentTimeMillis());
            // Green LED, 300 ms on and 1000 ms off. FLAG_AUTO_CANCEL removes the notification once
            // it is tapped.
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = contentIntent;
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
        }
        return notification;
    }

    @Override
    protected Notification getFriendRequestNotification(String sequentialId, UpdateReport report) {

        Notification notification = null;
        // Text is "Friend Request - " followed by the requester's display name, used for both
        // ticker and body.
        FriendRequest item = report.getFriendRequest(sequentialId);
        String messageWithoutName = "Friend Request - " + item.getDisplayName();
        String tickerText = messageWithoutName;
        String messageText = messageWithoutName;

        // Returns null when the report counts no friend requests.
        if (report.getNumberOfFriendRequest() > 0) {
            Intent notificationIntent = new Intent("com.lge.sns.feed.intent.action.VIEW_FRIEND_REQUEST", accountInfo.toUri());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

            RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification_layout);

            contentView.setImageViewBitmap(R.id.notification_image, accountInfo.getBitmap());
            String title = "Friend request";
            contentView.setTextViewText(R.id.notification_title, title);
            contentView.setTextViewText(R.id.notification_message, messageText);
            notification = new Notification(R.drawable.sns_small, tickerText, System.currentTimeMillis());
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = contentIntent;
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
        }
        return notification;
    }

    @Override
    protected UpdateReport getUpdateReport(String snsId, String userId) {

        UpdateReport report = new UpdateReport();
        // The thread list is attached only when messageCount is positive; otherwise the report
        // carries just the count.
        report.setNumberOfMessageThread(messageCount);
        if (messageCount > 0)
            report.setMessageThreadList(messageList);

        report.setNumberOfFriendRequest(friendRequestCount);
        // The list is fetched with false only when the last refresh found requests.
        if (friendRequestCount > 0)
            report.setFriendRequestList(profileFacade.getFriendRequestNotifyList(snsId, userId, false));

        // Runs on every report, even when no requests were found, and always after the list above
        // has been read.
        profileFacade.updateFriendRequestNotified(snsId, userId, true);
        return report;
    }

    @Override
    protected Notification getFeedRequestNotification(String sequentialId, UpdateReport report) {
        // No feed notification is built for this account type; callers get null.
        return null;
    }

}
