/*
 * Refreshes one account's message threads, friend requests, comment and stream feeds, and also its
 * friend list when the profile status is 1. It then builds notifications from the results.
 * executeUpdate stores the latest thread list and both counts in fields; getUpdateReport, called
 * afterwards, copies them into an UpdateReport and marks friend requests as notified. None of
 * these methods is synchronized and none checks a background job, so the friend-list thread can
 * run alongside later calls on the same updater. Building a friend-request notification also
 * records its display name in a static field that every instance shares.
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
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class MySpaceUpdater extends AutoUpdater {
    protected IFeedFacade feedFacade;

    protected IMediaFacade mediaFacade;

    protected IMessageFacade messageFacade;

    /**
     * These hold the last successful refresh. A refresh that fails or returns null leaves them
     * unchanged, and getUpdateReport reads them.
     */
    private int messageThreadCount = 0;
    
    private int friendRequestCount = 0;
    
    private List<MessageThread> messageThreadList = new ArrayList<MessageThread>();

    /**
     * Holds the result of the last friend-request check. It is kept when that check throws an
     * SnsException.
     */
    private boolean res = false;
    /**
     * Because it is static, every instance shares it. It holds the display name from the most
     * recently built friend-request notification and stays null until one is built.
     */
    public static String displayName = null; 

    private String snsId;

    public MySpaceUpdater(Context ctx, AccountInfo accountInfo) {
        super(ctx, accountInfo);

        feedFacade = snsManager.getFeeds(ctx);
        mediaFacade = snsManager.getMedia(ctx);
        messageFacade = snsManager.getMessage(ctx);
        
        snsId = accountInfo.getSnsId();
        // pref is inherited. It is set to the private preference file named after the account's
        // snsId.
        pref = ctx.getSharedPreferences(snsId, 0);
    }


    @Override
    protected boolean executeUpdate(final String snsId, final String userId) {
        // Only the message and friend-request results set the returned flag; the feed result is
        // dropped. So true means at least one new thread or request.
        boolean res = false;
       
        res |= updateMessageThread(snsId, userId);
        
        res |= updateFriendRequest(snsId, userId);
        
        updateFeed(snsId, userId);

        // the friend list is refreshed in the background once the profile status is 1
        if(profileFacade.getProfileStatus(snsId) == 1 ){
            // The thread is started but not joined, so executeUpdate returns while the friend list
            // may still be loading. Nothing serializes it with other calls on this updater.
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
    

    private boolean updateFriendRequest(final String snsId, final String userId) {
        Logging.d("SNS.AutoUpdater", "ms,updateFriendRequest is started  ");
        try {
            long current = System.currentTimeMillis();
            Logging.d("SNS.AutoUpdater", "ms,auto update Friend Request start");
            
            // Only SnsException is caught below. Any other exception leaves this method and
            // executeUpdate before the feeds are refreshed.
            friendRequestCount = profileFacade.refreshFriendRequest(snsId, userId);
            
            // Four requests set res to true; zero set it to false.
            if(friendRequestCount >0){
                res = true;
            }
            else{
                res = false;
            }
            
            Logging.d("SNS.AutoUpdater", "ms,friendRequestCount= " + friendRequestCount);
            Logging.d("SNS.AutoUpdater", "ms,auto update Friend Request end : "
                    + (System.currentTimeMillis() - current));

        } catch (SnsException e) {
            Logging.e("SNS.AutoUpdater", "ms,Fail to update Friend Request", e);

        }
        return res;
    }
    
    
    /**
     * updateFeed 
     * 
     * update comment feed & stream feed.
     * 
     * @param snsId
     * @param userId
     * 
     * @return
     *         boolean
     *         [1] true : exist new feed
     *         [2] false : no new feed
     */
    private boolean updateFeed(final String snsId, final String userId) {
        List<Feed> feedlist;
        boolean result = false;
        long current = System.currentTimeMillis();
        
        try {
            Logging.d("SNS.AutoUpdater", "ms,auto update Comment feed");
            feedlist = feedFacade.refreshFeedList(snsId, userId, userId, "comments");
            // Two or more entries count as new feed. A single entry or null does not.
            if(feedlist != null && feedlist.size() > 1) result = true;
            
            Logging.d("SNS.AutoUpdater", "ms,auto update Comment feed end : "
                    + (System.currentTimeMillis() - current));

        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "ms,Fail to update Comment feeds" , e);

        }
        
        
        current = System.currentTimeMillis();
        
        // The stream refresh has its own try block, so it still runs when the comment refresh
        // failed.
        try {
            Logging.d("SNS.AutoUpdater", "ms,auto update Stream feed");
            
            feedlist = feedFacade.refreshFeedList(snsId, userId, userId, "stream");
            if(feedlist != null && feedlist.size() > 1) result = true;
            
            Logging.d("SNS.AutoUpdater", "ms,auto update Stream feed end : "
                    + (System.currentTimeMillis() - current));

        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "ms,Fail to update Stream feeds" , e);

        }
        
        return result;
    }

    private boolean updateMessageThread(final String snsId, final String userId) {
        long current = System.currentTimeMillis();
        
        try {
            Logging.d("SNS.AutoUpdater", "ms, auto update Messages");
            Logging.d("SNS.AutoUpdater", "userId= "+userId);
            List<MessageThread> dbMessageThreadList = messageFacade.refreshNewThreadList(snsId, userId);
            
            // A null result keeps the earlier list and count, so the returned value can come from
            // a previous run. A list of 2 threads sets the count to 2 and returns true.
            if(dbMessageThreadList != null){
                messageThreadList = dbMessageThreadList;//- set latest message thread
                messageThreadCount = dbMessageThreadList.size();// - set count of the latest message thread
            }
            Logging.d("SNS.AutoUpdater", "ms, auto update Messages end : "
                    + (System.currentTimeMillis() - current));

        } catch (Exception e) {
            Logging.e("SNS.AutoUpdater", "ms, Fail to update profile", e);
        }
        return messageThreadCount > 0; 
    }

    
    private void updateFriends(final String snsId, final String userId) {
        long current = System.currentTimeMillis();
     
    try { 
        Logging.d("SNS.AutoUpdater", "auto update Friend List");
        // Runs on the thread started by executeUpdate. Failures are only logged.
        profileFacade.refreshFriendList(snsId, userId);
        Logging.d("SNS.AutoUpdater", "ms,auto update Friend List end : " + (System.currentTimeMillis() - current)); 
    }catch (Exception e){
        Logging.e("SNS.AutoUpdater", "Fail to update Friend List", e); 
       }
    }
    

    @Override
    protected Notification getMessageNotification(final String _id, UpdateReport report) {
        Notification notification = null;
        RemoteViews contentView = null;
        
        // The thread is dereferenced before the count check, so _id must name a thread in the
        // report.
        MessageThread message = report.getMessageThread(_id);
        
        // The ticker text is the sender's name joined to the message content with " - ". The
        // notification body shows the thread title instead.
        String notificationMessage = (message.getDisplayName() + " - " + message.getContent());
        CharSequence tickerText = notificationMessage;

        // This empty Notification is returned as is, not null, when the report has no message
        // threads.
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

            // The request code comes from _id, so each thread gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, _id.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            contentView = new RemoteViews(ctx.getPackageName(),R.layout.custom_notification_layout);
            contentView.setImageViewResource(R.id.notification_image, R.drawable.noti_ms_msg);
            contentView.setTextViewText(R.id.notification_title, message.getDisplayName());
            Logging.d("SNS.AutoUpdater", "::***********message.getTitle()-"+message.getTitle());
            contentView.setTextViewText(R.id.notification_message, message.getTitle());

            notification = new Notification(R.drawable.noti_ms_msg,tickerText, System.currentTimeMillis());
            // The green LED blinks 300 ms on and 1000 ms off. The notification clears itself when
            // tapped and plays only the default sound.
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
    protected Notification getFriendRequestNotification(final String _id, UpdateReport report) {
        FriendRequest friendRequest = report.getFriendRequest(_id);
        CharSequence tickerText = null;
        Notification notification = null;
        CharSequence message = friendRequest.getDisplayName();
        // The static field is written before the count check, so it changes even when this method
        // returns null below.
        displayName = (String)message;
        String requesterId = friendRequest.getRequesterId();
        Logging.d("SNS.AutoUpdater", "requesterId= "+ requesterId);
        // The ticker is the requester's display name alone, with no prefix.
        tickerText = message;
        RemoteViews contentView = null;

        // With no friend requests in the report, the method returns null.
        if (report.getNumberOfFriendRequest() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.lge.sns.feed.intent.action.VIEW_FRIEND_REQUEST");
            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("toWhere", "notification");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The request code is the hash of mSnsId, giving one friend-request PendingIntent per
            // account. FLAG_UPDATE_CURRENT replaces its extras on each call.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, mSnsId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            contentView = new RemoteViews(ctx.getPackageName(),R.layout.custom_notification_layout);

            contentView.setImageViewResource(R.id.notification_image, R.drawable.noti_ms_friend_request);
            contentView.setTextViewText(R.id.notification_title, ctx.getString(R.string.noti_friend_request));
    
            contentView.setTextViewText(R.id.notification_message, message);

           notification = new Notification(R.drawable.noti_ms_friend_request, tickerText, 
                    System.currentTimeMillis());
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
        // This updater never builds feed notifications.
        return null;
    }

 
    @Override
    protected UpdateReport getUpdateReport(final String snsId, final String userId) {
        // The report is built from the fields left by executeUpdate, so this must be called after
        // it.
        UpdateReport report = new UpdateReport();
        
        // get message thread list of latest
        report.setNumberOfMessageThread(messageThreadCount);
        if(messageThreadCount > 0){
            report.setMessageThreadList(messageThreadList);
        }
        
        // get Friend request and set into the UpdateReport
        report.setNumberOfFriendRequest(friendRequestCount);
        if(friendRequestCount > 0){
            // The request list is loaded only when the last refresh counted at least one request.
            report.setFriendRequestList(profileFacade.getFriendRequestNotifyList(snsId, userId, false));
        }
        // Called every time, even when the count is 0, after any request list has been read into
        // the report.
        profileFacade.updateFriendRequestNotified(snsId, userId, true);
                
        return report;
    }
}
