/*
 * Refreshes one Twitter-type account. It fetches new direct-message threads, the mention, home and
 * favorite timelines, and, when the profile status is 1, the friend list on a separate thread. The
 * thread list and the mention list are kept in fields together with their counts. getUpdateReport
 * later packs them into an UpdateReport, and getMessageNotification and getFeedRequestNotification
 * turn single report entries into notifications. Friend requests produce no notification, and the
 * friend-list refresh is not awaited, so it may still be running when the report is built.
 */
package com.lge.sns.service.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lge.sns.R;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.client.UIConst;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class TwitterUpdater extends AutoUpdater {

    protected IMessageFacade messageFacade;
    protected IFeedFacade feedFacade;
    protected IMediaFacade mediaFacade;

    /**
     * Set once in the constructor. getMessageNotification uses these fields rather than the
     * parameters of executeUpdate, which hide them.
     */
    private String snsId;
    private String userId = null;

    private int messageCount = 0;
    private int friendRequestCount = 0;
    /**
     * Set only when the mention refresh returns a non-empty list. Otherwise it keeps the value
     * from the previous run.
     */
    private int feedCount = 0;

    // UI refresh
    private List<Feed> feedList = new ArrayList<Feed>();
    /**
     * Replaced only when refreshNewThreadList returns a non-null list, so a null result keeps the
     * previous list and count.
     */
    private int messageThreadCount = 0;
    private List<MessageThread> messageThreadList = new ArrayList<MessageThread>();



    public TwitterUpdater(Context context, AccountInfo info) {

        super(context, info);

        feedFacade = snsManager.getFeeds(context);
        mediaFacade = snsManager.getMedia(context);
        messageFacade = snsManager.getMessage(context);

        snsId = info.getSnsId();
        // The user id comes from the base class's account facade, and the preferences are opened
        // under the account's sns id.
        userId = accountFacade.getUserId(snsId, true);
        pref = ctx.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        feedFacade = snsManager.getFeeds(ctx);

    }

    @Override
    protected boolean executeUpdate(final String snsId, final String userId) {
        boolean updated = updateMessageThread(snsId, userId);

        // The |= operator does not short-circuit, so the feed refresh runs even after messages
        // were found.
        updated |= updateFeed(snsId, userId);
        // The friend list is refreshed only when the profile status is 1. It runs on a new thread,
        // so this method returns without waiting, and the refresh never affects the returned flag.
        if (profileFacade.getProfileStatus(snsId) == 1) {
            new Thread() {
                @Override
                public void run() {
                    updateFriends(snsId, userId);
                }
            }.start();
        }

        return updated;
    }

    private boolean updateFeed(String snsId, String userId) {
        boolean updated = false;
        long start = System.currentTimeMillis();

        //get mention for tw
        try {
            Logging.d("SNS.AutoUpdater", "tw, auto update Mention tweets");
            // feedList is replaced by whatever comes back, null included, before the size check.
            feedList = feedFacade.refreshFeedList(snsId, userId, userId, "mention") ;
            if ((feedList != null) && (feedList.size() > 0)) {
                feedCount = feedList.size();
                updated = true;
            }
            Logging.d("SNS.AutoUpdater", "tw,feedCount= " + feedCount);
            Logging.d("SNS.AutoUpdater", "tw, auto update Mention tweets end : " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "Fail to update tweets", e);
        }

        //get Home for tw
        start = System.currentTimeMillis();
         try {
             Logging.d("SNS.AutoUpdater", "tw, auto update Home tweets");
             // Home and favorite are refreshed only to update stored data. Their sizes are never
             // checked, so they never set updated.
             feedFacade.refreshFeedList(snsId, userId, userId, "home");
             Logging.d("SNS.AutoUpdater", "tw, auto update Home tweets end : " + (System.currentTimeMillis() - start));
         } catch (Exception e) {
             Logging.e("SNS.AutoUpdater", "tw, Fail to update tweets", e);
         }

         //get favorites for tw
         start = System.currentTimeMillis();
          try {
              Logging.d("SNS.AutoUpdater", "tw, auto update Favorite tweets");
              feedFacade.refreshFeedList(snsId, userId, userId, "favorite");
              Logging.d("SNS.AutoUpdater", "tw, auto update Favorite tweets end : " + (System.currentTimeMillis() - start));
          } catch (Exception e) {
              Logging.e("SNS.AutoUpdater", "tw, Fail to update tweets", e);
          }


        return updated;
    }

    private boolean updateMessageThread(String snsId, String userId) {
        long start = System.currentTimeMillis();
        try {
            Logging.d("SNS.AutoUpdater", "tw, auto update Messages");
            Logging.d("SNS.AutoUpdater", "userId= " + userId + "  snsId= " + snsId);
            // A null result leaves both messageThreadList and messageThreadCount unchanged.
            List<MessageThread>  threadList =   messageFacade.refreshNewThreadList(snsId, userId);
            if ( null !=  threadList) {
                messageThreadList =  threadList;
                messageThreadCount = threadList.size();
            }

            messageCount = messageThreadCount;
            Logging.d("SNS.AutoUpdater", "tw,messageCount= " + messageCount);
            Logging.d("SNS.AutoUpdater", "auto update Messages end : " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "tw, Fail to update profile", e);
        }
        // Based on the stored count, so after a null result or an exception it repeats the last
        // outcome. For example, 2 threads on the previous run followed by a null result returns
        // true again.
        return ( messageThreadCount>0 );
    }

    private void updateFriends(String snsId, String userId) {
        long start = System.currentTimeMillis();
        try {
            Logging.d("SNS.AutoUpdater", "tw, auto update Friend List");
            // The exception is caught here because this runs on its own thread, where nothing
            // above would handle it.
            profileFacade.refreshFriendList(snsId, userId);
            Logging.d("SNS.AutoUpdater", "tw, auto update Friend List end : " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "Fail to update Friend List", e);
        }
    }

    @Override
    protected synchronized Notification getMessageNotification(String sequentialId, UpdateReport report) {

        Notification notification = null;
        MessageThread thread = report.getMessageThread(sequentialId);
        String  displayName = thread.getDisplayName();

        // The ticker is the noti_tw_directed string resource, formatted with the sender's display
        // name.
        String  tickerText =  ctx.getString(R.string.noti_tw_directed, displayName);

        String title = displayName;
        String  message =  thread.getContent();

        // Returns null when the report counts no message threads.
        if (report.getNumberOfMessageThread() > 0) {
            Intent notificationIntent  = new Intent();

            notificationIntent.setAction("com.lge.sns.message.intent.action.MESSAGE_INBOX");
            // The extras name the account and the conversation partner for the inbox screen, and
            // "toWhere" marks the notification as the source.
            notificationIntent.putExtra("sns_id", snsId);
            notificationIntent.putExtra("user_id", userId);
            notificationIntent.putExtra("friend_userid", thread.getAuthorId());
            notificationIntent.putExtra("display_name", thread.getDisplayName());
            notificationIntent.putExtra("toWhere", "notification");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // The request code is derived from the account and conversation, so each thread gets
            // its own PendingIntent, and its extras are refreshed on reuse.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, (snsId + thread.getAuthorId()).hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification_layout);

            contentView.setImageViewResource(R.id.notification_image, R.drawable.noti_tw_msg);
            contentView.setTextViewText(R.id.notification_title, title);
            contentView.setTextViewText(R.id.notification_message, message);
            notification = new Notification(R.drawable.noti_tw_msg, tickerText, System.currentTimeMillis());
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = contentIntent;
            notification.contentView = contentView;
            // Unlike the LED settings, the default sound is added here.
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.contentIntent = contentIntent;
        }
        return notification;
    }

    @Override
    protected synchronized Notification getFriendRequestNotification(String sequentialId, UpdateReport report) {
        // Friend requests never produce a notification for this account type.
        return null;
    }

    @Override
    protected Notification getFeedRequestNotification(String sequentialId, UpdateReport report) {
        // The ticker uses the noti_tw_atme resource formatted with the author's name. The title
        // and body are the author's name and the feed content.
        Feed item = report.getFeed(sequentialId);
        String messageWithoutName =  ctx.getString(R.string.noti_tw_atme, item.getDisplayName());
        String tickerText = messageWithoutName;
        String title = item.getDisplayName();
        String messageText= item.getContent();
        Notification notification = null;
        if (report.getNumberOfFeed() > 0) {
            // The action is chosen from the feed's own sns id. The Feed object itself goes into
            // the extras, so Feed must be Parcelable or Serializable.
            String PROFILE_ACTION = UIConst.getProfileAction(item.getSnsId());
            Intent notificationIntent = new Intent(PROFILE_ACTION);
            notificationIntent.putExtra("sns_id", item.getSnsId());
            notificationIntent.putExtra("user_id", item.getUserId());
            notificationIntent.putExtra("toWhere", "notification");
            notificationIntent.putExtra("friends_id", item.getAuthorId());
            notificationIntent.putExtra("feed", item);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Request code 0 with FLAG_UPDATE_CURRENT. Mention notifications with the same action
            // share one PendingIntent, and its extras are replaced by this feed's.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification_layout);

            contentView.setImageViewResource(R.id.notification_image, R.drawable.noti_tw_msg);
            contentView.setTextViewText(R.id.notification_title, title);
            contentView.setTextViewText(R.id.notification_message, messageText);
            notification = new Notification(R.drawable.noti_tw_msg, tickerText, System.currentTimeMillis());
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = contentIntent;
            notification.contentView = contentView;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.contentIntent = contentIntent;
        }
        return notification;
    }

    @Override
    protected UpdateReport getUpdateReport(String snsId, String userId) {
        UpdateReport report = new UpdateReport();

        report.setNumberOfMessageThread(messageCount);
        // The thread list is attached only when the last refresh found threads.
        if (messageCount > 0)
            report.setMessageThreadList(messageThreadList);

        report.setNumberOfFriendRequest(friendRequestCount);
        if (friendRequestCount > 0)
            report.setFriendRequestList(profileFacade.getFriendRequestNotifyList(snsId, userId, false));
        // Runs on every report, and only after the notify list has been read.
        profileFacade.updateFriendRequestNotified(snsId, userId, true);

        // For at_me
        report.setNumberOfFeed(feedCount);
        if (feedCount > 0)
            report.setFeedList(feedList);

        return report;


    }
}
