/*
 * Refreshes one account's message threads, friend requests, live feed and wall, and also its
 * friend list when the profile status is 1. It then turns the results into status-bar
 * notifications. executeUpdate runs first and stores the latest thread list and both counts in
 * fields; getUpdateReport must come after it, because it builds the UpdateReport from those fields
 * and then marks friend requests as notified. Each refresh step checks the background job keyed by
 * snsId and userId, catches and logs its own failure, and does not stop the next step. The
 * notification builders each turn one report entry, looked up by id, into a Notification.
 */
package com.lge.sns.service.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lge.sns.R;
import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class FacebookUpdater extends AutoUpdater {
    protected IFeedFacade feedFacade;
    protected IMediaFacade mediaFacade;
    protected IMessageFacade messageFacade;

    /**
     * These counts and the list come from the last successful refresh. A refresh that throws or
     * returns null leaves them unchanged, and getUpdateReport reads them as they stand.
     */
    private int messageThreadCount = 0;
    
    private int friendRequestCount = 0;
    
    private List<MessageThread> messageThreadList = new ArrayList<MessageThread>();

    /**
     * Holds the result of the last friend-request check. If the check throws, it keeps its
     * previous value.
     */
    private boolean res = false;

    private String snsId;

    public FacebookUpdater(Context ctx, AccountInfo accountInfo) {
        super(ctx, accountInfo);

        feedFacade = snsManager.getFeeds(ctx);
        mediaFacade = snsManager.getMedia(ctx);
        messageFacade = snsManager.getMessage(ctx);
        
        snsId = accountInfo.getSnsId();
        // pref is inherited. Here it is set to a private preference file named after the account's
        // snsId.
        pref = ctx.getSharedPreferences(snsId, 0);

    }

    @Override
    protected boolean executeUpdate(final String snsId, final String userId) {
        // This local shadows the field of the same name. Only the message and friend-request
        // results are OR-ed into it; updateFeed's result is dropped. So true means at least one
        // new message thread or friend request.
        boolean res = false;
        
        res |= updateMessageThread(snsId, userId);
        
        res |= updateFriendRequest(snsId, userId);
        
        updateFeed(snsId, userId);
        
        // the friend list is refreshed in the background once the profile status is 1
        if(profileFacade.getProfileStatus(snsId) == 1 ){
            // The thread is started but never joined, so executeUpdate returns before the friend
            // list is done. updateFriends is synchronized, so it waits whenever another
            // synchronized method of this updater holds the lock.
            Thread updateFriendsThread = new Thread() {
                @Override
                public void run() {
                    updateFriends(snsId, userId);
                }
            };
            updateFriendsThread.start();
        }

        return res;
    }
    
    
    /**
     * updateFriendRequest 
     * 
     * @param snsId
     * @param userId
     * 
     * @return
     *         boolean
     *         [1] true : exist new friend request
     *         [2] false : no new requests
     */
    private synchronized boolean updateFriendRequest(final String snsId, final String userId) {
        Logging.d("SNS.AutoUpdater", "fb,updateFriendRequest is started  ");
        
        try {
            long current = System.currentTimeMillis();
            Logging.d("SNS.AutoUpdater", "fb,auto update Friend Request start");
            // The job key is snsId and userId joined by an underscore: "a" and "b" give "a_b". An
            // exception from this check is caught below and skips the refresh.
            BackgroundJobManager.getInstance((snsId +"_"+userId)).checkInterrupt();
            
            // A count of 2 sets res to true and a count of 0 sets it to false. If this call
            // throws, the count and res both keep their previous values.
            friendRequestCount = profileFacade.refreshFriendRequest(snsId, userId);
            
            if(friendRequestCount >0){
                res = true;
            }
            else{
                res = false;
            }
            
            Logging.d("SNS.AutoUpdater", "fb,friendRequestCount= " + friendRequestCount);
            
            Logging.d("SNS.AutoUpdater", "fb, auto update Friend Request end : "
                    + (System.currentTimeMillis() - current));

        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "fb, Fail to update Friend Request", e);

        }
        return res;
    }
    
    /**
     * updateFeed 
     * 
     * update live feed & wall.
     * 
     * @param snsId
     * @param userId
     * 
     * @return
     *         boolean
     *         [1] true : exist new feed
     *         [2] false : no new feed
     */
    private synchronized boolean updateFeed(final String snsId, final String userId) {
        boolean result = false;
        List<Feed> feedlist;
        long current = System.currentTimeMillis();
        
        try {
            Logging.d("SNS.AutoUpdater", "fb, auto update Live feed");
            BackgroundJobManager.getInstance((snsId +"_"+userId)).checkInterrupt();
            feedlist = feedFacade.refreshFeedList(snsId, userId, userId, "livefeed");
            // Only a list of two or more entries marks new feed. A single entry or null leaves
            // result unchanged.
            if(feedlist != null && feedlist.size() > 1) result = true;
            
            Logging.d("SNS.AutoUpdater", "fb, auto update Live feed end : "
                    + (System.currentTimeMillis() - current));

        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "fb, Fail to update feeds" , e);

        }
        
        
        current = System.currentTimeMillis();
        
        // The wall refresh has its own try block, so it still runs after a live-feed failure.
        // Either one succeeding with two or more entries makes the result true.
        try {
            Logging.d("SNS.AutoUpdater", "fb, auto update Wall");
            BackgroundJobManager.getInstance((snsId +"_"+userId)).checkInterrupt();
            feedlist = feedFacade.refreshFeedList(snsId, userId, userId, "wall");
            if(feedlist != null && feedlist.size() > 1) result = true;

            Logging.d("SNS.AutoUpdater", "fb, auto update Wall end : "
                    + (System.currentTimeMillis() - current));

        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "fb, Fail to update feeds" , e);

        }
        return result;
    }

    /**
     * Unlike the other refresh steps, this method is not synchronized.
     */
    private boolean updateMessageThread(final String snsId, final String userId) {
        long current = System.currentTimeMillis();
        
        try {
            Logging.d("SNS.AutoUpdater", "fb, auto update Messages");
            Logging.d("SNS.AutoUpdater", "userId= "+userId);
            BackgroundJobManager.getInstance((snsId +"_"+userId)).checkInterrupt();
            
            List<MessageThread> dbMessageThreadList = messageFacade.refreshNewThreadList(snsId, userId);
            
            // A refresh returning 3 threads sets the count to 3, and the method returns true. A
            // null list keeps the earlier list and count, so the returned value can come from a
            // previous run.
            if(dbMessageThreadList != null){
                messageThreadList = dbMessageThreadList;//- set latest message thread
                messageThreadCount = dbMessageThreadList.size();// - set count of the latest message thread
            }
            Logging.d("SNS.AutoUpdater", "fb, auto update Messages end : "
                    + (System.currentTimeMillis() - current));

        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "fb, Fail to update profile", e);
        }
        return messageThreadCount > 0;    
    }

    private synchronized void updateFriends(final String snsId, final String userId) {
        long current = System.currentTimeMillis();
     
        try { 
          Logging.d("SNS.AutoUpdater", "fb, auto update Friend List");
          BackgroundJobManager.getInstance((snsId +"_"+userId)).checkInterrupt();
          // Runs on the thread started by executeUpdate. A failure is only logged.
          profileFacade.refreshFriendList(snsId, userId);
          Logging.d("SNS.AutoUpdater", "fb, auto update Friend List end : " + (System.currentTimeMillis() - current)); 
        }catch (Exception e){
            Logging.e("SNS.AutoUpdater", "Fail to update Friend List", e); 
        }
    }
      
    @Override
    protected synchronized Notification getMessageNotification(final String _id, UpdateReport report) {
        Notification notification = null;
        RemoteViews contentView = null;
        Logging.d("SNS.AutoUpdater", ":::getMessageNotification start");
        
        // The thread is read and dereferenced before the count check below, so _id must match a
        // thread in the report.
        MessageThread message = report.getMessageThread(_id);
        
        String notificationMessage = (message.getDisplayName() + " - " + message.getTitle());
        CharSequence from = (message.getDisplayName());
        CharSequence messageArrived = (message.getTitle());
        CharSequence tickerText = notificationMessage;

        // If the report holds no message threads, this bare Notification is returned, not null.
        notification = new Notification();
        if (report.getNumberOfMessageThread() > 0) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.lge.cursor.item/vnd.lge.sns.snmessage.messagelist");
            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("thread_id", message.getThreadId());
            intent.putExtra("recipient_id", message.getAuthorId());
            intent.putExtra("title", message.getTitle());
            intent.putExtra("unread",1);
            intent.putExtra("body", "");
            intent.putExtra("toWhere", "notification");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // This uses request code 0. Intents that differ only in extras match, so an existing
            // PendingIntent is reused and FLAG_UPDATE_CURRENT replaces its extras with these.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The custom layout shows the message icon, the sender's display name as the title,
            // and the thread title as the text.
            contentView = new RemoteViews(ctx.getPackageName(),R.layout.custom_notification_layout);
            contentView.setImageViewResource(R.id.notification_image, R.drawable.noti_fb_msg);
            contentView.setTextViewText(R.id.notification_title, from);
            Logging.d("SNS.AutoUpdater", "::***********message.getTitle()-"+message.getTitle());
            
            contentView.setTextViewText(R.id.notification_message, message.getTitle());
            
            notification = new Notification(R.drawable.noti_fb_msg,tickerText, System.currentTimeMillis());
            // The green LED is on for 300 ms and off for 1000 ms. FLAG_SHOW_LIGHTS turns it on and
            // FLAG_AUTO_CANCEL removes the notification when tapped. Only the default sound is
            // used, not the default vibration or lights.
            notification.ledARGB = 0xFF00FF00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = contentIntent;
            notification.contentView = contentView;
            notification.defaults = Notification.DEFAULT_SOUND;
            
            notification.contentIntent = contentIntent;
        }
        return notification;
    }
    
    /**
     * getFriendRequestNotification 
     * 
     * @param _id
     * @param report
     * 
     * @return
     *         Notification
     */
    @Override
    protected synchronized Notification getFriendRequestNotification(final String _id, UpdateReport report) {
        // The request is read before the count check, so _id must match a friend request in the
        // report.
        FriendRequest friendRequest = report.getFriendRequest(_id);
        CharSequence tickerText = null; 
        Notification notification = null;

        CharSequence from = friendRequest.getDisplayName();
        CharSequence message = friendRequest.getDisplayName();

        String requesterId = friendRequest.getRequesterId();
        Logging.d("SNS.AutoUpdater", "requesterId= "+requesterId + "/" +from );
        
        tickerText = "Friend request - " + from;
        
        RemoteViews contentView = null;
        
        // Unlike the message builder, this returns null when the report holds no friend requests.
        if (report.getNumberOfFriendRequest() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.lge.sns.feed.intent.action.VIEW_FRIEND_REQUEST");
            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("toWhere", "notification");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The request code is the hash of mSnsId, so all friend-request notifications for one
            // account share one PendingIntent. FLAG_UPDATE_CURRENT replaces its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, mSnsId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            contentView = new RemoteViews(ctx.getPackageName(),R.layout.custom_notification_layout);
            contentView.setImageViewResource(R.id.notification_image, R.drawable.noti_fb_friend_request);
            contentView.setTextViewText(R.id.notification_title, ctx.getString(R.string.noti_friend_request));
            contentView.setTextViewText(R.id.notification_message, message);
            
            notification = new Notification(R.drawable.noti_fb_friend_request,
                    tickerText, System.currentTimeMillis());
            notification.ledARGB = 0xFF00FF00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = contentIntent;
            notification.contentView = contentView;
            
            notification.defaults = Notification.DEFAULT_SOUND;
            
            notification.contentIntent = contentIntent;
        }
        return notification;
    }

    
    @Override
    protected Notification getFeedRequestNotification(final String id, UpdateReport report) {
        // This updater produces no feed notifications, so the caller always gets null.
        return null;
    }

  
    @Override
    protected UpdateReport getUpdateReport(final String snsId, final String userId) {
        // Reads the counts and thread list left by the last executeUpdate. This method does no
        // message refresh of its own.
        UpdateReport report = new UpdateReport();
        
        // get message thread list of latest
        report.setNumberOfMessageThread(messageThreadCount);
        if(messageThreadCount > 0){
            report.setMessageThreadList(messageThreadList);
        }
        
        // get Friend request and set into the UpdateReport
        report.setNumberOfFriendRequest(friendRequestCount);
        if(friendRequestCount > 0){
            // The notify list is loaded from the profile facade only when the last refresh counted
            // at least one request.
            report.setFriendRequestList(profileFacade.getFriendRequestNotifyList(snsId, userId, false));
        }
        // Runs on every call, even when the count is 0, after any request list has been read into
        // the report.
        profileFacade.updateFriendRequestNotified(snsId, userId, true);
        
        return report;
    }
}
