/*
 * Facebook-specific message behavior: it posts new threads or replies through the network handler
 * for snsId, pulls newer messages of one thread from the server into the local store, and reports
 * failed posts as notifications. One shared instance is created lazily by getInstance and keeps
 * the Context of its first call. postMessage decides from threadId whether to start a thread or to
 * reply. After a reply it reloads that thread into the Inbox listing. refreshNewMessageList
 * compares server and stored message ids numerically, so only messages newer than the first stored
 * one are added.
 */
package com.lge.sns.agent.message.impl;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.lge.sns.R;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.impl.FacebookProfileBehavior;
import com.lge.sns.agent.profile.impl.ProfileBehavior;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IMessageNetworkHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;

public class FacebookMessageBehavior extends MessageBehavior {
	/**
	 * Lazily created shared instance; later getInstance calls return it and ignore their Context
	 * argument.
	 */
	private static FacebookMessageBehavior instance = null;

	protected FacebookMessageBehavior(Context context) {
		super(context);
	}

	public static FacebookMessageBehavior getInstance(Context context) {
		if (instance == null) {
			instance = new FacebookMessageBehavior(context);
		}

		return instance;
	}

	/**
	 * Returns 1 when the network handler returns a thread id and 0 when it returns null. Failures
	 * are rethrown when replying or when aidlMode is 1: a connection error as ServerConnectFail,
	 * HTTP 401 as UnauthorizatedException, any other HTTP status as InvalidStatusCodeException,
	 * and anything else as InvalidResponseException. For a new thread in any other mode, the
	 * failure is saved as a notification instead and 0 is returned.
	 */
	@Override
	public int postMessage(String snsId, String userId, String recipientId,
			String threadId, String message, String title, int aidlMode)
			throws ServerConnectFail, InvalidResponseException {
		String sThreadId;
		int result = 0;
		// Starts true, so a failure while looking up the network handler, before the branch below
		// sets it, is treated like a reply failure and rethrown.
		boolean isReply = true;
		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			// A null or empty threadId starts a new thread to recipientId with a title; any other
			// value replies to that thread, and recipientId and title go unused.
			if (threadId == null || threadId.equals("")) {
				isReply = false;

				sThreadId = messageNetworkHandler.postThread(userId,
						recipientId, message, title);

			} else {
				isReply = true;

				sThreadId = messageNetworkHandler.postThreadReply(userId,
						threadId, message);
				// After a reply succeeds, the thread is fetched again by its id and merged into
				// the stored "Inbox" list, so the local copy of that thread is refreshed from the
				// server.
				if (sThreadId != null) {
					List<MessageThread> threadList = messageNetworkHandler
							.getThreadInboxById(userId, sThreadId);
					refreshThreadByThreadList(snsId, userId, "Inbox",
							threadList);
				}
			}

			if (!isReply && sThreadId != null) {
				result = 1;
				// The toast appears only for a new thread and only in mode 0; replies never show
				// it.
				if (aidlMode == 0) {
					saveToast();
				}

			} else if (isReply && sThreadId != null) {
				result = 1;
			} else if (sThreadId == null) {
				result = 0;
			}

		} catch (SNGConnectException e) {
			if (isReply || aidlMode == 1)
				throw new ServerConnectFail(e);

			// Only new-thread posts outside mode 1 reach this point; recipient, title and message
			// are kept in a failure notification and result stays 0.
			saveNotification(snsId, userId, null, recipientId, title, message,
					null);
		} catch (HttpResponseException e) {
			if (isReply || aidlMode == 1) {
				if (e.getStatusCode() == 401) {
					throw new UnauthorizatedException();
				} else {
					throw new InvalidStatusCodeException(e.getStatusCode(),
							e.getMessage());
				}
			}

			saveNotification(snsId, userId, null, recipientId, title, message,
					null);
		} catch (Exception e) {
			if (isReply || aidlMode == 1) {
				throw new InvalidResponseException(e);
			}

			saveNotification(snsId, userId, null, recipientId, title, message,
					null);
		}

		return result;
	}

	/**
	 * Fetches one page of a thread's messages from the server and stores those newer than the
	 * local ones, returning only the newly stored messages. The list is empty if the thread still
	 * has no local row after the lookup by threadId.
	 */
	@Override
	public List<Message> refreshNewMessageList(String snsId, String userId,
			String threadId) throws ServerConnectFail,
			InvalidResponseException {
		List<Message> mListSvr;
		List<Message> mListDB;
		List<Message> newMessageList = new ArrayList<Message>();
		MessageThread messageThread = null;
		int messageCntinThread = 0;
		int messageCntinMessage = 0;
		String mode = "Inbox";
		Long _id = messageAdapter.getThread_idByThreadId(snsId, userId, mode,
				threadId);
		int pageNum = getPageNum();
		int pageSize = getMessagePageSize();
		int messageCnt;
		Uri uri;

		// Counted before any pruning below, so the 100 threshold applies to the number stored on
		// entry.
		messageCnt = messageAdapter.getMessageCount(snsId, userId, threadId,
				mode);

		// If there isn't the thread in DB
		// Get thread id
		if (_id == 0) {
			// A zero row id means the thread is not stored yet; getThreadByMessageId runs first,
			// and then the row id is looked up again.
			messageThread = getThreadByMessageId(snsId, userId, threadId);
			_id = messageAdapter.getThread_idByThreadId(snsId, userId, mode,
					threadId);
		}
		// If the thread exists in DB
		// Refresh new Message
		if (_id != 0) {
			// If Message list of DB is 100 or more
			// Delete old messages
			// Refresh message
			if (messageCnt >= 100) {
				// With 100 or more stored messages, old ones are deleted first, and the server
				// page size becomes 70 instead of getMessagePageSize().
				messageAdapter.deleteMessageOldInMessage(snsId, userId, mode,
						threadId);
				pageSize = 70;
				mListSvr = getMessageFromServer(snsId, userId, threadId,
						pageNum, pageSize);

			} else {
				mListSvr = getMessageFromServer(snsId, userId, threadId,
						pageNum, pageSize);
			}
			// Compare between Server and DB
			// Get new Message
			mListDB = getMessageListFromDB(snsId, userId, threadId, mode);
			for (int inx = 0; inx < mListSvr.size(); inx++) {
				Message message = mListSvr.get(inx);

				long MessageIdinDB;
				if (mListDB.isEmpty()) {
					// With an empty store the mark is -1, so every server message with a
					// non-negative numeric id counts as new.
					MessageIdinDB = -1;
				} else {
					// Ids are compared as numbers after removing underscores. For example,
					// "12_345" becomes 12345, so a server id "12_350" (12350) is stored, while
					// reaching "12_345" ends the loop. Only the first stored message is compared,
					// and an id with other non-digit characters makes parseLong throw
					// NumberFormatException.
					MessageIdinDB = Long.parseLong(mListDB.get(0).getMessageId()
							.replace("_", ""));
				}

				long MessageIdinSrv = Long.parseLong(message.getMessageId()
						.replace("_", ""));

				if (MessageIdinDB >= MessageIdinSrv) {
					break; // Out of for-loop
				} else {
					// Each new message is linked to the thread row and takes its own row id from
					// the last segment of the URI the store returns.
					message.set_threadId(_id);

					uri = messageAdapter.addMessage(message);

					message.set_id(ContentUris.parseId(uri));
					notifyMessageAdded(message);
					newMessageList.add(message);
				}
			}
			// Old Message
			for (int inx = 0; inx < mListDB.size(); inx++) {
				// Every message read from the store before the new ones were added is reported as
				// updated.
				Message oldMessage = mListDB.get(inx);
				notifyMessageUpdated(oldMessage);
			}
			// Compare message count
			// If new message is exist in thread
			// Update message of thread
			messageCntinThread = getThreadItem(snsId, userId, threadId)
					.getMessageCnt();
			// The thread's stored count is compared with the size of the server page, not with the
			// number of new messages; any difference reloads the thread and reports it as updated.
			messageCntinMessage = mListSvr.size();

			if (messageCntinThread != messageCntinMessage) {
				messageThread = getThreadByMessageId(snsId, userId, threadId);
				notifyThreadUpdated(messageThread);
			}
		}
		return newMessageList;
	}

	/**
	 * Supplies the Facebook parts of a failed-post notification: the Facebook profile behavior,
	 * the send-notification intent action and the failed-message icon. Everything else is passed
	 * through to the base implementation.
	 */
	protected void saveNotification(String snsId, String userId,
			String profileThreadId, String recipientId, String title,
			String message, String captcha) throws ServerConnectFail,
			InvalidResponseException {
		ProfileBehavior profileBehavior = FacebookProfileBehavior
				.getInstance(getContext());
		String intentAnctionSNS = "com.lge.sns.message.intent.action.facebook.MESSAGE_SEND_NOTIFICATION";
		int iconId = R.drawable.noti_fb_msg_failed;

		super.saveNotification(snsId, userId, profileThreadId, recipientId,
				title, message, profileBehavior, intentAnctionSNS, captcha,
				iconId);
	}
}
