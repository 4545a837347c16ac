/*
 * Base Runnable for a per-network refresh job. run clears the shared cache, lets the subclass
 * fetch new data through executeUpdate, and turns the result into status-bar notifications. When
 * the foreground task is the launcher or one of the popup views, it also opens popup activities.
 * Subclasses supply the fetch, the UpdateReport describing what is new, and the single-item
 * Notification objects. initNotify must run before either isNotify overload, and notifyUpdated
 * must run before showNotificationPopup, because it stores mReport and the running totals that the
 * popup methods read.
 */
package com.lge.sns.service.update;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lge.sns.R;
import com.lge.sns.agent.CacheManager;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.common.NotiMultiFriendRequestPopupView;
import com.lge.sns.client.common.NotiMultiPopupView;
import com.lge.sns.client.common.NotificationFriendRequestPopupView;
import com.lge.sns.client.common.NotificationPopupView;
import com.lge.sns.util.Logging;
import com.lge.sns.util.NotificationUtil;

import java.util.Iterator;
import java.util.List;

public abstract class AutoUpdater implements Runnable {

    public static int messageNum = 0;

    public static String displayName = null;

    public static String homePage = null;

    protected static int messageCount = 0;

    public static List<MessageThread> messageList = null;

    protected IProfileFacade profileFacade;

    protected final Context ctx;

    protected ContextWrapper wrapper;
    
    /**
     * This is a second gate on popups, checked in run together with isHomeScreen.
     */
    private boolean isNotiPopupON = true;

    /**
     * These three totals hold this run's counts added to the values kept in UIConst: exactly 1
     * selects the single-item notification and popup, above 1 selects the summary ones, and 0
     * selects neither.
     */
    private int mNewMessageCount = 0;

    private int mNewFriendCount = 0;

    private int mNewFeedCount = 0;

    /**
     * Holds the report from the last notifyUpdated call; showNotificationPopup only logs while it
     * is still null.
     */
    private UpdateReport mReport = null;

    /**
     * These per-network switches are loaded by initNotify from the SharedPreferences file named
     * after the sns id, and each defaults to false when its key is absent.
     */
    private boolean fbMessage_Noti = false;

    private boolean fbFriend_Noti = false;

    private boolean twDirect_Noti = false;

    private boolean twAtMe_Noti = false;

    private boolean msMessage_Noti = false;

    private boolean msFriend_Noti = false;

    private NotificationManager notifyManager;

    /**
     * Copied from accountInfo at the start of run; the summary notification intents read these
     * fields rather than the method parameters.
     */
    public String mSnsId;

    public String mUserId;

    protected SharedPreferences pref = null;

    protected String mType = null;

    protected final SnsManager snsManager = SnsManager.getInstance();

    protected final AccountInfo accountInfo;

    protected final IAccountFacade accountFacade;

    protected final ISettingFacade settingFacade;

    /**
     * The facades and the NotificationManager are captured once here, while profileFacade is only
     * fetched later, in run.
     */
    protected AutoUpdater(Context ctx, AccountInfo account) {
        this.ctx = ctx;
        this.wrapper = new ContextWrapper(ctx);

        accountInfo = account;
        accountFacade = snsManager.getAccount(ctx);
        settingFacade = snsManager.getSetting(ctx);
        this.notifyManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every exception is caught and printed, so a failed update never propagates into the job that
     * runs this updater.
     */
    public void run() {
        try {
            Logging.d("SNS.AutoUpdater", "Autoupdater run is started");
            CacheManager.getInstance().clearCache();

            String snsId = accountInfo.getSnsId();
            String userId = accountInfo.getUserId();

            mSnsId = snsId;
            mUserId = userId;
            this.profileFacade = snsManager.getProfile(this.ctx);

            // A false result skips every notification and popup, although the notification
            // switches are still loaded.
            boolean result = executeUpdate(snsId, userId);
            Logging.d("SNS.AutoUpdater", "::run....result:" + result);

            initNotify(snsId);
            Logging.d("SNS.AutoUpdater", "::run....isNotify(" + snsId + "):" + isNotify(snsId));
            // For the "ok" id initNotify loads no switches, so isNotify is false and no
            // notification or popup is ever produced for it.
            if ((result == true) && isNotify(snsId)) {
                try {
                    notifyUpdated(snsId, userId);
                    // Popups come after the status-bar notifications because they read mReport and
                    // the totals that notifyUpdated has just set.
                    if (isHomeScreen() && isNotiPopupON) {
                        showNotificationPopup(snsId, userId);
                    }

                } catch (ServerConnectFail e) {
                    Logging.e("SNS.AutoUpdater", "showNotificationPopup error");
                    e.printStackTrace();
                } catch (InvalidResponseException e) {
                    Logging.e("SNS.AutoUpdater", "showNotificationPopup error");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "fb", "tw" and "ms" have switches; any other id leaves every flag unchanged, which is
     * false on a new updater.
     */
    private void initNotify(String snsId) {
        SharedPreferences pref = ctx.getSharedPreferences(snsId, Context.MODE_PRIVATE);
        if (snsId.equals("fb")) {
            fbMessage_Noti = pref.getBoolean("messages", false);
            fbFriend_Noti = pref.getBoolean("friends_request", false);
        } else if (snsId.equals("tw")) {
            twDirect_Noti = pref.getBoolean("messages", false);
            twAtMe_Noti = pref.getBoolean("at_me", false);
        } else if (snsId.equals("ms")) {
            msMessage_Noti = pref.getBoolean("messages", false);
            msFriend_Noti = pref.getBoolean("friends_request", false);
        }
    }

    /**
     * True when either of the network's two switches is on; false for any other id.
     */
    private boolean isNotify(String snsId) {
        boolean ret = false;
        if (snsId.equals("fb")) {
            if (fbMessage_Noti || fbFriend_Noti)
                ret = true;
        } else if (snsId.equals("tw")) {
            if (twDirect_Noti || twAtMe_Noti)
                ret = true;
        } else if (snsId.equals("ms")) {
            if (msMessage_Noti || msFriend_Noti)
                ret = true;
        }
        return ret;
    }

    /**
     * Maps a preference key to one network's flag. "at_me" exists only for "tw", so feed
     * notifications can only fire for that id, and an unknown key or id gives false.
     */
    private boolean isNotify(String snsId, String fieldName) {
        boolean ret = false;
        if (snsId.equals("fb")) {
            if (fieldName.equals("messages")) {
                ret = fbMessage_Noti;
            } else if (fieldName.equals("friends_request")) {
                ret = fbFriend_Noti;
            }
        } else if (snsId.equals("tw")) {
            if (fieldName.equals("messages")) {
                ret = twDirect_Noti;
            } else if (fieldName.equals("at_me")) {
                ret = twAtMe_Noti;
            }
        } else if (snsId.equals("ms")) {
            if (fieldName.equals("messages")) {
                ret = msMessage_Noti;
            } else if (fieldName.equals("friends_request")) {
                ret = msFriend_Noti;
            }
        }
        return ret;
    }

    /**
     * Only the base activity of the top running task is checked, matched by class-name suffix, so
     * a launcher from any package counts. Any exception, such as an empty task list, yields false.
     */
    private boolean isHomeScreen() {
        boolean result = false;
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            String sClassName = am.getRunningTasks(5).get(0).baseActivity.getClassName();

            if (sClassName.endsWith("Launcher")
                    || sClassName.endsWith("NotificationFriendRequestPopupView")
                    || sClassName.endsWith("NotiMultiFriendRequestPopupView")
                    || sClassName.endsWith("NotificationPopupView")
                    || sClassName.endsWith("NotiMultiPopupView")) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Synchronized like showNotificationPopup, so the two never interleave on the same updater.
     */
    protected synchronized void notifyUpdated(String snsId, String userId) {
        this.mReport = getUpdateReport(snsId, userId);
        int notiMessageCnt = mReport.getNumberOfMessageThread();
        Logging.d("SNS.AutoUpdater", ":::::....report.numberOfMessage:"
                + mReport.numberOfMessage);
        // For example, if UIConst holds 1 unread thread for the id and the report has 2, the
        // stored total becomes 3 and messageNotifyUpdate posts the summary form showing 3.
        if (isNotify(snsId, "messages") && (notiMessageCnt > 0)) {
            mNewMessageCount = UIConst.getNewMessageCount(snsId);

            mNewMessageCount = mNewMessageCount + notiMessageCnt;
            UIConst.setNewMessageCount(snsId, mNewMessageCount);
            messageNotifyUpdate(snsId, userId);
        }

        int notiFriendCnt = mReport.getNumberOfFriendRequest();
        if (isNotify(snsId, "friends_request") && (notiFriendCnt > 0)) {
            mNewFriendCount = UIConst.getNewFriendCount(snsId);
            mNewFriendCount = mNewFriendCount + notiFriendCnt;
            UIConst.setNewFriendCount(snsId, mNewFriendCount);
            friendNotifyUpdate(snsId, userId);
        }

        int notiFeedCnt = mReport.getNumberOfFeed();
        Logging.d("SNS.AutoUpdater", ":::::....getNumberOfFeed:" + notiFeedCnt);
        // Feed counts are gated by the "at_me" switch, which only the "tw" id has.
        if (isNotify(snsId, "at_me") && (notiFeedCnt > 0)) {
            mNewFeedCount = UIConst.getNewFeedCount(snsId);
            mNewFeedCount = mNewFeedCount + notiFeedCnt;
            UIConst.setNewFeedCount(snsId, mNewFeedCount);
            feedNotifyUpdate(snsId, userId);
        }
    }

    /**
     * Cancelling first removes the previous message notification, so it is reposted with the new
     * total or stays gone.
     */
    private void messageNotifyUpdate(String snsId, String userId) {

        notifyManager.cancel(UIConst.getMsgNotiID(snsId));
        // A total of 1 means there were no earlier unread threads and there is one thread in this
        // report, so the first list element is shown; the subclass builds its notification from
        // that element's id.
        if (mNewMessageCount == 1) {
            MessageThread message = mReport.getMessageThreadList().get(0);
            notifyManager.notify(UIConst.getMsgNotiID(snsId),
                    getMessageNotification(Long.toString(message.get_id()), mReport));
        } else if (mNewMessageCount > 1) {
            // The summary form opens the network's message list with the ids and a toWhere marker
            // of "notification".
            Intent intent = new Intent(UIConst.getPlatformMessageListAction(mSnsId));
            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("toWhere", "notification");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            String sMsg = ctx.getString(R.string.noti_new_messages, mNewMessageCount);
            NotificationUtil notificationUtil = new NotificationUtil(ctx);

            notificationUtil.sendNotify(mSnsId, mUserId, UIConst.getMsgNotiID(snsId), sMsg, "",
                    intent, UIConst.getMsgNotiIconID(snsId), true, true);
        }
    }

    /**
     * Same pattern as messageNotifyUpdate, for friend requests: cancel first, then post one
     * detailed notification for a total of 1, or a summary that opens the friend request view for
     * more.
     */
    private void friendNotifyUpdate(String snsId, String userId) {

        notifyManager.cancel(UIConst.getFriendNotiID(snsId));
        if (mNewFriendCount == 1) {
            FriendRequest friendRequest = mReport.getFriendRequestList().get(0);
            notifyManager.notify(UIConst.getFriendNotiID(snsId),
                    getFriendRequestNotification(Long.toString(friendRequest.get_id()), mReport));
        } else if (mNewFriendCount > 1) {
            Intent intent = new Intent();
            intent.setAction("com.lge.sns.feed.intent.action.VIEW_FRIEND_REQUEST");
            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("toWhere", "notification");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            String sMsg = ctx.getString(R.string.noti_multi_friend_request, mNewFriendCount);
            NotificationUtil notificationUtil = new NotificationUtil(ctx);
            notificationUtil.sendNotify(mSnsId, mUserId, UIConst.getFriendNotiID(snsId), sMsg, "",
                    intent, UIConst.getFriendNotiIconID(snsId), true, true);
        }
    }

    /**
     * Same pattern for mention feeds: the summary opens the home view filtered to mentions and
     * reuses the new-messages text, formatted with the feed total.
     */
    private void feedNotifyUpdate(String snsId, String userId) {

        notifyManager.cancel(UIConst.getFeedNotiID(snsId));
        if (mNewFeedCount == 1) {
            Feed feed = mReport.getFeedList().get(0);
            notifyManager.notify(UIConst.getFeedNotiID(snsId),
                    getFeedRequestNotification(Long.toString(feed.get_Id()), mReport));
        } else if (mNewFeedCount > 1) {
            Intent intent = new Intent();
            intent.setAction("com.lge.sns.feed.intent.action.VIEW_TWITTER_HOME");
            intent.putExtra("sns_id", mSnsId);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("toWhere", "notification");
            intent.putExtra("filter_type", "mention");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            String sMsg = ctx.getString(R.string.noti_new_messages, mNewFeedCount);
            NotificationUtil notificationUtil = new NotificationUtil(ctx);
            notificationUtil.sendNotify(mSnsId, mUserId, UIConst.getFeedNotiID(snsId), sMsg,
                    "", intent, UIConst.getFeedNotiIconID(snsId), true, true);
        }
    }

    /**
     * Feeds get no popup here; only messages and friend requests do. Each is gated by its switch
     * and by this report's own count, while the running total picks the popup form.
     */
    protected synchronized void showNotificationPopup(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException {
        if (mReport == null) {
            Logging.d("SNS.AutoUpdater", "UpdateReport is expired!!");
        } else {
            Logging.d("SNS.AutoUpdater", "showNotificationPopup is started ");
            if (isNotify(snsId, "messages") && (mReport.numberOfMessage > 0)) {
                messageNotificationPopup(snsId, userId, mReport);
            }
            if (isNotify(snsId, "friends_request") && (mReport.numberOfFriendRequest > 0)) {
                friendRequestNotificationPopup(snsId, userId, mReport);
            }
        }
    }

    /**
     * Uses the running total to choose between two popups: the single-request popup, filled from
     * the first request in the report, and the multi-request popup, which only shows the count.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
     * context.
     */
    private void friendRequestNotificationPopup(String snsId, String userId, UpdateReport report) {
        List<FriendRequest> friendRequestList = report.getFriendRequestList();
        wrapper = new ContextWrapper(ctx);
        if (mNewFriendCount == 1) {
            FriendRequest request = friendRequestList.get(0);
            String requestId = request.getRequestId();
            String requesterId = request.getRequesterId();
            String displayName = request.getDisplayName();
            Intent intent = new Intent(this.ctx, NotificationFriendRequestPopupView.class);
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("requestId", requestId);
            intent.putExtra("requesterId", requesterId);
            intent.putExtra("display_name", displayName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            wrapper.startActivity(intent);

        } else if (mNewFriendCount > 1) {
            Intent intent = new Intent(this.ctx, NotiMultiFriendRequestPopupView.class);
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("count", mNewFriendCount);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            wrapper.startActivity(intent);

        }

    }

    /**
     * Mirrors friendRequestNotificationPopup for messages; for a single thread, the author name is
     * passed as sender_name and the author id as recipient_id.
     */
    private void messageNotificationPopup(String snsId, String userId, UpdateReport report)
            throws ServerConnectFail, InvalidResponseException {
        wrapper = new ContextWrapper(ctx);

        if (mNewMessageCount == 1) {
            String recipientId;
            Logging.d("SNS.AutoUpdater", "::showNotificationPopup...messageCnt="
                    + mNewMessageCount);
            MessageThread thread = report.getMessageThreadList().get(0);
            String author = thread.getAuthorName();
            String displayName = thread.getDisplayName();
            String content = thread.getContent();
            String threadId = thread.getThreadId();
            String authorName = thread.getAuthorName();
            String aurthorId = thread.getAuthorId();
            String title = thread.getTitle();
            Logging.d("SNS.AutoUpdater", "author=  " + author);
            Logging.d("SNS.AutoUpdater", "content=  " + content);
            Intent intent = new Intent(this.ctx, NotificationPopupView.class);

            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("thread_id", threadId);
            intent.putExtra("sender_name", authorName);
            recipientId = aurthorId;
            intent.putExtra("recipient_id", recipientId);
            intent.putExtra("title", title);
            intent.putExtra("display_name", displayName);
            intent.putExtra("content", content);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            wrapper.startActivity(intent);

        } else if (mNewMessageCount > 1) {
            Logging.d("SNS.AutoUpdater", "::showNotificationPopup...messageCnt!=1.."
                    + mNewMessageCount);
            Intent intent = new Intent(this.ctx, NotiMultiPopupView.class);
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("count", mNewMessageCount);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                   | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            wrapper.startActivity(intent);

        }

    }

    /**
     * Fetches and stores new data for the account; returning false suppresses all notifications
     * for this run.
     */
    protected abstract boolean executeUpdate(String snsId, String userId);

    protected abstract Notification getMessageNotification(String messageId, UpdateReport report);

    protected abstract Notification getFriendRequestNotification(String requestId,
            UpdateReport report);

    protected abstract Notification getFeedRequestNotification(String feedId, UpdateReport report);

    /**
     * Builds the report of new items that notifyUpdated and the popups read; notifyUpdated
     * dereferences the result immediately.
     */
    protected abstract UpdateReport getUpdateReport(String snsId, String userId);

    /**
     * Counts and lists are set separately, so a count need not match its list size. The
     * notification code uses the counts for gating and only the first list element for single-item
     * output.
     */
    static class UpdateReport {
        private int numberOfMessage = 0;

        private int numberOfFriendRequest = 0;

        private List<MessageThread> messageThreadList = null;

        private int numberOfFeed = 0;

        private List<FriendRequest> friendRequestList = null;

        private List<Feed> feedList = null;
        

        

        public int getNumberOfFriendRequest() {
            return numberOfFriendRequest;
        }

        public void setNumberOfFriendRequest(int numberOfFriendRequest) {
            this.numberOfFriendRequest = numberOfFriendRequest;
        }

        public int getNumberOfFeed() {
            return numberOfFeed;
        }

        public int getNumberOfMessageThread() {
            return numberOfMessage;
        }

        public void setNumberOfFeed(int numberOfFeed) {
            this.numberOfFeed = numberOfFeed;
        }

        public void setNumberOfMessageThread(int numberOfMessage) {
            this.numberOfMessage = numberOfMessage;
        }

        public void setFeedList(List<Feed> feedList) {
            this.feedList = feedList;
        }

        public List<Feed> getFeedList() {
            return feedList;
        }

        /**
         * Linear search comparing the given string with Long.toString of each feed id, returning
         * null when nothing matches. For example, "7" finds the feed with id 7, while "007" finds
         * nothing. feedList must be set first.
         */
        public Feed getFeed(String _id) {
            Iterator iterator = feedList.iterator();
            Feed feed;
            do {
                if (!iterator.hasNext()) {
                    feed = null;
                    return feed;
                }
                 feed = (Feed) iterator.next();
            } while (!_id.equals(Long.toString(feed.get_Id())));
            return feed;
        }

        public void setMessageThreadList(List<MessageThread> messageList) {
            messageThreadList = messageList;
        }

        public List<MessageThread> getMessageThreadList() {
            return messageThreadList;
        }

        /**
         * Same search over message threads: the first thread whose id in decimal equals _id is
         * returned, or null. messageThreadList must be set first.
         */
        public MessageThread getMessageThread(String _id) {
            Iterator iterator = messageThreadList.iterator();
            MessageThread message;
            do {
                if (!iterator.hasNext()) {
                    message = null;
                    return message;
                }

                 message = (MessageThread) iterator.next();
            } while (!_id.equals(Long.toString(message.get_id())));
            return message;
        }

        public void setFriendRequestList(List<FriendRequest> friendRequestList) {
            this.friendRequestList = friendRequestList;
        }

        public List<FriendRequest> getFriendRequestList() {
            return friendRequestList;
        }

        /**
         * Same search over friend requests, returning the first match by decimal id or null.
         * friendRequestList must be set first.
         */
        public FriendRequest getFriendRequest(String _id) {
            Iterator iterator = friendRequestList.iterator();
            FriendRequest friendRequest;
            do {
                if (!iterator.hasNext()) {
                    friendRequest = null;
                    return friendRequest;
                }

                friendRequest = (FriendRequest) iterator.next();
            } while (!_id.equals(Long.toString(friendRequest.get_id())));
            return friendRequest;
        }
    }
}
