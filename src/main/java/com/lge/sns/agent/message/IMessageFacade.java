/*
 * Declares the contract for reading, refreshing, posting and deleting social-network message
 * threads and their messages, keyed by a network id (snsId) and a user id. It also covers
 * registering callbacks for thread and message events. The constant URIs address the message
 * content provider's thread, message and recipient tables. MessageFacade implements it by choosing
 * a per-network behavior from snsId and forwarding each call. Listener registration is routed the
 * same way, so a listener is attached to the behavior of the snsId it is registered under.
 */
package com.lge.sns.agent.message;

import android.net.Uri;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.profile.Recipient;

import java.util.List;

public interface IMessageFacade {

	/**
	 * All four table URIs share one provider authority and differ only in their last path segment.
	 */
	public static final Uri THREAD_CONTENT_URI = Uri
			.parse("content://com.lge.sns.content.message.provider/thread");

	public static final Uri MESSAGE_CONTENT_URI = Uri
			.parse("content://com.lge.sns.content.message.provider/message");

	public static final Uri THREADRECIPIENT_CONTENT_URI = Uri
			.parse("content://com.lge.sns.content.message.provider/thread_recipient");

	public static final Uri MESSAGERECIPIENT_CONTENT_URI = Uri
			.parse("content://com.lge.sns.content.message.provider/message_recipient");

	/**
	 * Count endpoints are the table URIs with a trailing "count" segment, so .../thread becomes
	 * .../thread/count and .../message becomes .../message/count.
	 */
	public static final Uri THREAD_COUNT_URI = Uri.withAppendedPath(
			THREAD_CONTENT_URI, "count");

	public static final Uri MESSAGE_COUNT_URI = Uri.withAppendedPath(
			MESSAGE_CONTENT_URI, "count");

	/**
	 * MessageFacade passes the third argument on unchanged as the behavior's profileThreadId.
	 */
	public int deleteThread(String snsId, String userId, String threadId)
			throws ServerConnectFail, InvalidResponseException;

	/**
	 * Declares no checked exceptions, unlike deleteThread, so a network failure cannot reach the
	 * caller as ServerConnectFail or InvalidResponseException through this method.
	 */
	public int deleteThreadAll(String snsId, String userId);

	public void getMessageList(String snsId, String userId, String threadId,
			String providerThreadId) throws ServerConnectFail,
			InvalidResponseException;

	public int getThreadCount(String snsId, String userId, String mode);

	public void getThreadList(String snsId, String userId, String mode,
			int pageNum) throws ServerConnectFail, InvalidResponseException;

	public List<Uri> getThreadUriList(String snsId, String userId,
	        String mode, int pageNum) throws ServerConnectFail,
            InvalidResponseException;

	public List<Uri> getMessageUriList(String snsId, String userId,
			String threadId, String mode) throws ServerConnectFail,
			InvalidResponseException;

	/**
	 * MessageFacade implements this overload by calling the seven-argument form with a mode of 1.
	 */
	public int postMessage(String snsId, String userId, String recipientId,
			String threadId, String message, String title)
			throws ServerConnectFail, InvalidResponseException;

    /**
     * The final int selects the posting mode; in the Facebook behavior, 0 shows a toast after a
     * new thread is posted, and 1 makes every failure throw instead of being saved as a
     * notification.
     */
    public int postMessage(String snsId, String userId, String recipientId,
            String threadId, String message, String title, int aidl)
            throws ServerConnectFail, InvalidResponseException;

	public int refreshMessageList(String snsId, String userId, String threadId)
			throws ServerConnectFail, InvalidResponseException;

	public List<Message> refreshNewMessageListByTime(String snsId,
			String userId, String threadId) throws ServerConnectFail,
			InvalidResponseException;

	public List<MessageThread> refreshNewThreadList(String snsId,
			String userId) throws ServerConnectFail, InvalidResponseException;

	public int refreshThreadList(String snsId, String userId, String mode)
			throws ServerConnectFail, InvalidResponseException;

	public void initAllThreadList(String snsId, String userId, String mode)
			throws ServerConnectFail, InvalidResponseException;

	public void refreshAllThreadList(String snsId, String userId, String mode)
			throws ServerConnectFail, InvalidResponseException;

	public int getNewThreadCount(String snsId, String userId, String mode);

	public int setReadThread(String snsId, String userId, String threadId)
			throws ServerConnectFail, InvalidResponseException;

	public void getThreadListToPageNum(String snsId, String userId,
			String mode, int pageNum) throws ServerConnectFail,
			InvalidResponseException;

	public List<Uri> refreshNewThreadUriList(String snsId, String userId)
			throws ServerConnectFail, InvalidResponseException;

	public List<Uri> refreshAllThreadUriList(String snsId, String userId,
			String mode) throws ServerConnectFail, InvalidResponseException;

	public List<Recipient> getMessageRecipientList(String snsId,
			String userId, String threadId, String profileThreadId)
			throws SnsException;

	public String getThreadRecipientNameList(String snsId, String userId,
			String profileThreadId, String msgThreadProvideThdId);

	/**
	 * MessageFacade hands the listener to the behavior chosen for snsId, and the matching remove
	 * method does the same, so pass the same snsId when adding and removing.
	 */
	public void addMessageUpdateListener(String snsId,
			MessageUpdateListener messageUpdateListener);

	public void addThreadUpdateListener(String snsId,
			ThreadUpdateListener threadUpdateListener);

	public void removeMessageUpdateListener(String snsId,
			MessageUpdateListener messageUpdateListener);

	public void removeThreadUpdateListener(String snsId,
			ThreadUpdateListener threadUpdateListener);

	public interface MessageUpdateListener {
		public void onMessageStarted();

		public void onMessageFinished();

		public void onMessageAdded(Message message);

		public void onMessageUpdated(Message message);

		public void onThreadDeletedInWeb();

		public void onMessageFail(Exception e);
	}

	/**
	 * onThreadFail has two overloads, with and without the causing exception, so every implementer
	 * must supply both.
	 */
	public interface ThreadUpdateListener {
		public void onThreadStarted();

		public void onThreadFinished();

		public void onThreadAdded(MessageThread thread);

		public void onThreadUpdated(MessageThread thread);

		public void onThreadRemoved(MessageThread thread);

		public void onThreadListRemoved(List<MessageThread> threadList);

		/**
		 * Carries a count together with a flag telling whether the load came from a manual sync.
		 */
		public void onThreadUpdatedFinished(int count,
				boolean isManualSyncLoading);

		public void onThreadFail(Exception e);

		public void onThreadFail();

		public void onThreadManualRefreshStarted(String snsId);

		public void onThreadManualRefreshFinished(String profileId);

		public void onThreadRefreshStarted();

		public void onThreadRefreshAdded(MessageThread messageThread);

		public void onThreadRefreshFinished();

	}
}
