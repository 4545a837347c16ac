package com.lge.sns.agent.message.impl;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.BaseBehavior;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.IMessageFacade.MessageUpdateListener;
import com.lge.sns.agent.message.IMessageFacade.ThreadUpdateListener;
import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.agent.profile.impl.MySpaceProfileBehavior;
import com.lge.sns.agent.profile.impl.ProfileBehavior;
import com.lge.sns.client.UIConst;
import com.lge.sns.content.message.MessageContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IMessageNetworkHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.NotificationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

/**
 * Agent layer message related implementation class
 * 
 * 
 */
public class MessageBehavior extends BaseBehavior {
	/**
	 * Keeps the local thread and message tables in step with a site's server and reports progress
	 * to registered listeners. Background refreshes report errors only through those listeners.
	 */
	private static final String TAG = "MessageBehavior";

	// ///////////////////////////////////////
	//
	// ** Common
	//
	// ///////////////////////////////////////
	// to save time to get more thread
	static final HashMap<String, Date> toTimebyMore = new HashMap<String, Date>();
	/**
	 * Uses the same key and holds the last thread id of a page loaded by getThreadListToPageNum.
	 */
	static final HashMap<String, String> toMessageIdbyMore = new HashMap<String, String>();

	/**
	 * Get message and applies received message.
	 */
	protected final MessageContentAdapter messageAdapter;

	/**
	 * Each list is also the lock for its own iteration and changes.
	 */
	List<MessageUpdateListener> MessageListeners = new ArrayList<MessageUpdateListener>();
	List<ThreadUpdateListener> ThreadListeners = new ArrayList<ThreadUpdateListener>();

	/**
	 * Create MessageBehavior instance
	 * 
	 * It can be used only in package .
	 * 
	 * @param ctx
	 *            the context
	 */
	protected MessageBehavior(Context ctx) {
		super(ctx);
		messageAdapter = new MessageContentAdapter(ctx.getContentResolver());
	}

	HashSet<String> threadListUpdating = new HashSet<String>();
	HashSet<String> messageListUpdating = new HashSet<String>();

	/**
	 * Update the thread item to current time stamp
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param mode
	 *            thread type ( Inbox, Outbox, All )
	 * @throws ServerConnectFail
	 *             on SNGConnectException
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public int refreshThreadList(String snsId, String userId, String mode)
			throws ServerConnectFail, InvalidResponseException {
		// Old time
		int pageNum = getPageNum();
		int pageSize = getThreadPageSize();
		Date inFrom = new Date();
		Date outFrom = new Date();

		// Get last message time from the database
		if ("All".equalsIgnoreCase(mode)) {
			inFrom = messageAdapter.getThreadLastModifiedDate(snsId, userId,
					"Inbox");
			outFrom = messageAdapter.getThreadLastModifiedDate(snsId, userId,
					"Outbox");
		} else if ("Inbox".equalsIgnoreCase(mode)) {
			inFrom = messageAdapter.getThreadLastModifiedDate(snsId, userId,
					"Inbox");
		} else if ("Outbox".equalsIgnoreCase(mode)) {
			outFrom = messageAdapter.getThreadLastModifiedDate(snsId, userId,
					"Outbox");
		}

		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			List<MessageThread> messageThreadlist = null;

			if ("All".equalsIgnoreCase(mode)) {
				// Inbox
				messageThreadlist = messageNetworkHandler.getThreadInboxByTime(
						userId, pageNum, pageSize, inFrom, null);
				refreshProfileAvatarByThread(snsId, userId, messageThreadlist);
				refreshThreadByThreadListChkMax(snsId, userId, "Inbox",
						messageThreadlist);
				// Outbox
				messageThreadlist = messageNetworkHandler
						.getThreadOutboxByTime(userId, pageNum, pageSize,
								outFrom, null);
				refreshProfileAvatarByThread(snsId, userId, messageThreadlist);
				refreshThreadByThreadListChkMax(snsId, userId, "Outbox",
						messageThreadlist);
			} else if ("Inbox".equalsIgnoreCase(mode)) {
				messageThreadlist = messageNetworkHandler.getThreadInboxByTime(
						userId, pageNum, pageSize, inFrom, null);
				refreshProfileAvatarByThread(snsId, userId, messageThreadlist);
				refreshThreadByThreadListChkMax(snsId, userId, mode,
						messageThreadlist);
			} else if ("Outbox".equalsIgnoreCase(mode)) {
				messageThreadlist = messageNetworkHandler
						.getThreadOutboxByTime(userId, pageNum, pageSize,
								outFrom, null);
				refreshProfileAvatarByThread(snsId, userId, messageThreadlist);
				refreshThreadByThreadListChkMax(snsId, userId, mode,
						messageThreadlist);
			}
		} catch (SNGConnectException e) {
			// Connection failures are wrapped as ServerConnectFail. The final catch turns
			// everything else, runtime errors included, into InvalidResponseException.
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {// error response from server
			// A 401 becomes UnauthorizatedException; any other status keeps its code and message.
			// An exception thrown from a catch block is not caught by the later catch clauses, so
			// these reach the caller as they are.
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) {
			// json parser error
			throw new InvalidResponseException(e);
		}
		// The result is always 1 when the method returns; every failure is reported by exception
		// instead. An unknown mode fetches nothing and still returns 1.
		return 1;
	}

	/**
	 * Refresh all thread items with date External data will be loaded and
	 * reflected into aidl interface. All thread's old data will be set to as
	 * merged.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param mode
	 *            type of the thread ( Inbox , Outbox , ALL )
	 * @return Returns 1 if success
	 * @throws ServerConnectFail
	 *             on SNGConnectException
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	protected int refreshAllThreadListInServer(String snsId, String userId,
			String mode) throws ServerConnectFail, InvalidResponseException {

		int pageNum = getPageNum();
		int pageSize = getThreadPageSize();
		int count = 0;
		boolean nextPage = false;
		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			List<MessageThread> messageThreadList = null;
			if ("All".equalsIgnoreCase(mode)) {
				// With mode "All" the local threads are deleted before either fetch, so a network
				// failure leaves the local list empty.
				messageAdapter.deleteAllThread(snsId, userId);

				// get All Message(inbox + Outbox)
				// inbox
				messageThreadList = messageNetworkHandler.getThreadInbox(userId,
						pageNum, pageSize);
				refreshProfileAvatarByThread(snsId, userId, messageThreadList);
				refreshThreadByThreadList(snsId, userId, "Inbox",
						messageThreadList);
				// outbox
				messageThreadList = messageNetworkHandler.getThreadOutbox(
						userId, pageNum, pageSize);
				refreshProfileAvatarByThread(snsId, userId, messageThreadList);
				refreshThreadByThreadList(snsId, userId, "Outbox",
						messageThreadList);
			} else if ("Inbox".equalsIgnoreCase(mode)) {
				// For a single box the fetch comes first and the delete after it, so a failed
				// fetch throws before anything local is removed. Only that box's threads go.
				messageThreadList = messageNetworkHandler.getThreadInbox(userId,
						pageNum, pageSize);
				messageAdapter.deleteAllThread(snsId, userId, mode);
				refreshProfileAvatarByThread(snsId, userId, messageThreadList);
				refreshThreadByThreadList(snsId, userId, mode,
						messageThreadList);
			} else if ("Outbox".equalsIgnoreCase(mode)) {
				messageThreadList = messageNetworkHandler.getThreadOutbox(
						userId, pageNum, pageSize);
				messageAdapter.deleteAllThread(snsId, userId, mode);
				refreshProfileAvatarByThread(snsId, userId, messageThreadList);
				refreshThreadByThreadList(snsId, userId, mode,
						messageThreadList);
			}

			for (int inx = 0; messageThreadList != null
					&& inx < messageThreadList.size(); inx++) {
				count++;
			}
			// A page of exactly 25 means more may exist; 24 or fewer means this was the last page.
			nextPage = nextPageCheck(count, 25);
			if (count > 0) {
				// This is the same "snsId/userId/mode" key that getThreadList reads for page 2 and
				// later. With mode "All" the list here is the Outbox list, so both the count and
				// the stored date come from the Outbox page only.
				String key = snsId + "/" + userId + "/" + mode;
				Date toTime = messageThreadList.get(count - 1)
						.getPublishedDate();
				toTimebyMore.put(key, toTime);
			}
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {// error response from server
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) { // json parser error
			throw new InvalidResponseException(e);
		} finally {
			// This runs on success and failure alike, so listeners always get a final count. After
			// an exception thrown before counting, the count is 0 with no next page.
			notifyThreadUpdatedFinished(count, nextPage);
		}
		return 1;
	}

	/**
	 * Refresh all thread item with date.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param mode
	 *            type of the thread ( Inbox , Outbox , ALL )
	 */
	protected void refreshThreadByThreadList(String snsId, String userId,
			String mode, List<MessageThread> messageinThreadList) {
		for (MessageThread thread : messageinThreadList) {
			long _id = messageAdapter.getThread_idByThreadId(snsId, userId,
					mode, thread.getThreadId());
			// A local _id of 0 means the thread is not stored yet, so it is inserted. Otherwise
			// the stored _id is copied onto the fetched thread so the update hits that row.
			// Listeners hear of an update only when a row actually changed.
			if (_id == 0) {
				insertThread(thread);
			} else {
				// To update newly arrived thread to current thread list;
				thread.set_id(_id);
				int updatedCnt = messageAdapter.updateThread(thread);
				if (updatedCnt > 0) {
					notifyThreadUpdated(thread);
				}
			}
		}
	}

	/**
	 * Refresh all thread item with date (max 300)
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param mode
	 *            type of the thread ( Inbox , Outbox , ALL )
	 */
	protected void refreshThreadByThreadListChkMax(String snsId, String userId,
			String mode, List<MessageThread> messageinThreadList) {
		Logging.d(TAG, "::refreshThreadByThreadListChkMax start");
		for (MessageThread thread : messageinThreadList) {
			long _id = messageAdapter.getThread_idByThreadId(snsId, userId,
					mode, thread.getThreadId());
			// New threads go through insertThreadChkMax, which trims the oldest Inbox threads once
			// 300 are stored.
			if (_id == 0) {
				// MAX(300) When thread is added
				insertThreadChkMax(thread);
			} else {
				// To update newly arrived thread to current thread list;
				thread.set_id(_id);
				int updatedCnt = messageAdapter.updateThread(thread);
				if (updatedCnt > 0) {
					notifyThreadUpdated(thread);
				}
			}
		}
	}

	/**
	 * Refresh all thread item with date.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param mode
	 *            type of the thread ( Inbox , Outbox , ALL )
	 * @throws ServerConnectFail
	 *             on SNGConnectException
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public void refreshAllThreadList(final String snsId, final String userId,
			final String mode) throws ServerConnectFail, InvalidResponseException {
		synchronized (threadListUpdating) {
			// Is there an updating?
			if (!threadListUpdating.contains(snsId)) {
				// There is no updating which is equalent to our task.
			} else {
				Logging.w(TAG, "now updating... return");
				// Has been already updated.
			}
		}
		// The refresh runs on a new background thread and this method returns at once. Its errors
		// go to listeners through notifyThreadFail and never reach the caller.
		Thread t = new Thread() {
			public void run() {
				notifyThreadStarted();
				notifyThreadManualRefreshStarted(snsId);
				try {
					refreshAllThreadListInServer(snsId, userId, mode);
				} catch (Exception e) {
					e.printStackTrace();
					Logging.d(TAG, "refreshAllThreadList", e);
					notifyThreadFail(e);
				} finally {
					// Started and finished calls are always paired, also on failure.
					notifyThreadFinished();
					notifyThreadManualRefreshFinished(snsId);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Delete all threads and load them again from the server.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param mode
	 *            type of the thread ( Inbox , Outbox , ALL )
	 * @throws ServerConnectFail
	 *             on SNGConnectException
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public void initAllThreadList(final String snsId, final String userId,
			final String mode) throws ServerConnectFail, InvalidResponseException {
		synchronized (threadListUpdating) {
			// Is there an updating?
			if (!threadListUpdating.contains(snsId)) {
				// There is no updating which is equalent to our task.
			} else {
				Logging.w(TAG, "now updating... return");
				// Has been already updated.
			}
		}
		// Unlike refreshAllThreadList, this runs on the calling thread and blocks it for the whole
		// fetch. Local threads are deleted before the fetch. If the fetch fails they stay deleted,
		// and the failure goes only to listeners.
		notifyThreadStarted();
		messageAdapter.deleteAllThread(snsId, userId);

		try {
			refreshAllThreadListInServer(snsId, userId, mode);
		} catch (Exception e) {
			e.printStackTrace();
			Logging.d(TAG, "refreshAllThreadList", e);
			notifyThreadFail(e);
		} finally {
			notifyThreadFinished();
		}
	}	

	/**
	 * Refresh message from thread id and etc Condition : Check for threadId
	 * Starts calling on messagebehavior -> refreshNewMessageList()
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadId
	 *            Unique WebSite identifier
	 * @throws SnsException
	 *             when SnsException occur
	 * @return 1 if success
	 */
	public int refreshMessageList(String snsId, String userId, String threadId)
			throws ServerConnectFail, InvalidResponseException {
		int result = 0;
		// refreshNewMessageList never returns null, so this returns 1 whenever no exception is
		// thrown, even when nothing new arrived.
		if (refreshNewMessageList(snsId, userId, threadId) != null) {
			result = 1;
		}
		return result;
	}

	/**
	 * Refresh all message for particular thread from server and returns new
	 * messages list.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadId
	 *            thread id
	 * @throws SnsException
	 *             when SnsException occur
	 * @return new message list
	 */
	public List<Message> refreshNewMessageList(String snsId, String userId,
			String threadId) throws ServerConnectFail, InvalidResponseException {
		// Only an Inbox thread row is looked up. If it is missing (_id 0), nothing is fetched and
		// an empty list is returned.
		String mode = "Inbox";
		List<Message> newMessageList = new ArrayList<Message>();
		Long _id = messageAdapter.getThread_idByThreadId(snsId, userId, mode,
				threadId);
		int pageNum = getPageNum();
		int pageSize = getMessagePageSize();

		if (_id != 0) {
			List<Message> mListSvr = getMessageFromServer(snsId, userId,
					threadId, pageNum, pageSize);
			List<Message> mListDB = getMessageListFromDB(snsId, userId,
					threadId, mode);
			// A server message is added only when no stored message of this thread has the same
			// message id. Each added message gets the thread's local _id and its own new row id
			// before listeners are told.
			for (int inx = 0; inx < mListSvr.size(); inx++) {
				Message message = mListSvr.get(inx);
				boolean isExist = false;
				for (int jnx = 0; jnx < mListDB.size(); jnx++) {
					if (mListDB.get(jnx).getMessageId()
							.equals(message.getMessageId())) {
						isExist = true;
						break;
					}
				}
				// If A Message is not exist at database, add it to the database
				if (!isExist) {
					message.set_threadId(_id);
					message.set_id(ContentUris.parseId(messageAdapter
							.addMessage(message)));
					notifyMessageAdded(message);
					newMessageList.add(message);
				}
			}
		}
		return newMessageList;
	}

	/**
	 * Insert or Update the server messages to local database . (DO update only
	 * when new data)
	 * 
	 * @param userId
	 *            User id
	 * @param threadId
	 *            Unique WebSite identifier
	 * @throws SnsException
	 *             when SnsException occur
	 * @return new message list
	 */
	public List<Message> refreshNewMessageListByTime(String snsId,
			String userId, String threadId) throws ServerConnectFail,
			InvalidResponseException {

		String mode = "Inbox";
		Long _id = messageAdapter.getThread_idByThreadId(snsId, userId, mode,
				threadId);
		int pageNum = getPageNum();
		int pageSize = getMessagePageSize();

		// The upper bound is the largest Date, so every message after the last stored one is
		// requested.
		Date to = new Date(Long.MAX_VALUE);
		Date from = messageAdapter.getMessageLastModifiedDate(snsId, userId,
				threadId);

		try {
			List<Message> newMessageListByTime = null;

			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			newMessageListByTime = messageNetworkHandler
					.getMessageThreadByTime(userId, threadId, pageNum, pageSize,
							from, to);

			for (Message message : newMessageListByTime) {
				message.set_threadId(_id);
				message.set_id(ContentUris.parseId(messageAdapter
						.addMessage(message)));
			}

			// update thread Counter; an empty poll has no new message to report
			if (!newMessageListByTime.isEmpty())
				notifyMessageAdded(newMessageListByTime.get(0));

			// The thread is read back from the database after the inserts, so listeners receive
			// its stored state.
			MessageThread thread = messageAdapter.getThreadItemDB(snsId,
					userId, threadId);
			notifyThreadUpdated(thread);

			return newMessageListByTime;
		} catch (HttpResponseException e) {// error response from server

			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (Exception e) { // json parser error
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Return the current thread list .
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @return thread item
	 */
	public List<MessageThread> getThreadAllList(String snsId, String userId,
			int pageNum) {
		List<MessageThread> threadList = new ArrayList<MessageThread>();
		Cursor cursor = null;
		try {
			cursor = messageAdapter.getThreadAllCusor(snsId, userId, pageNum);
			threadList = getMessageThreadList(snsId, userId, cursor);
		} catch (Exception e) {
			Logging.e(TAG, "getThreadAllList...2", e);

		} finally {

		}
		return threadList;
	}

	/**
	 * Return the current thread list as Uri from local Database.<br>
	 * 
	 * 1. use cursor 2. convert item to MessageThread 3. notify item to aidl
	 * (ThreadListener)
	 * 
	 * @return ContentContentProvider Uri for thread Items
	 * @throws ServerConnectFail
	 *             connect fail to the server
	 * @throws InvalidResponseException
	 *             response parsing fail
	 */
	public List<Uri> getThreadUriList(String snsId, String userId, String mode,
			int pageNum) throws ServerConnectFail, InvalidResponseException {

		int count = 0;

		if ("All".equalsIgnoreCase(mode)) {
			count = messageAdapter.getThreadCount(snsId, userId, "Inbox");
			count += messageAdapter.getThreadCount(snsId, userId, "Outbox");
		} else if ("Inbox".equalsIgnoreCase(mode)) {
			count = messageAdapter
					.getThreadCount(snsId, userId, "Inbox");
		} else if ("Outbox".equalsIgnoreCase(mode)) {
			count = messageAdapter.getThreadCount(snsId, userId, "Outbox");
		}

		// An empty local box triggers a full server reload before the local URIs are returned. A
		// reload failure propagates as its exception, and no URIs are returned.
		if (count == 0) {
			refreshAllThreadListInServer(snsId, userId, mode);
		}

		return messageAdapter.getThreadUriList(snsId, userId, mode, pageNum);
	}

	/**
	 * Return the . as Uri from local Database.<br>
	 * 
	 * 1. use cursor 2. convert item to MessageThread 3. notify item to aidl
	 * (ThreadListener)
	 * 
	 * @return ContentContentProvider Uri for message Items
	 * @throws ServerConnectFail
	 *             connect fail to the server
	 * @throws InvalidResponseException
	 *             response parsing fail
	 */
	public List<Uri> getMessageUriList(String snsId, String userId,
			String threadId, String mode) throws ServerConnectFail,
			InvalidResponseException {

		int count = 0;

		if ("All".equalsIgnoreCase(mode)) {
			count = messageAdapter
					.getMessageCount(snsId, userId, threadId, "Inbox");
			count += messageAdapter.getMessageCount(snsId, userId, threadId,
					"Outbox");
		} else if ("Inbox".equalsIgnoreCase(mode)) {
			count = messageAdapter.getMessageCount(snsId, userId, threadId,
					"Inbox");
		} else if ("Outbox".equalsIgnoreCase(mode)) {
			count = messageAdapter.getMessageCount(snsId, userId, threadId,
					"Outbox");
		}

		// An empty thread is filled from the server first. That reload looks up the Inbox thread
		// row whatever mode is passed.
		if (count == 0) {
			refreshMessageList(snsId, userId, threadId);
		}

		return messageAdapter.getMessageUriList(snsId, userId, threadId, mode);
	}

	/**
	 * Return the thread array list .
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @return thread item
	 */
	public List<MessageThread> getThreadInOutboxListByTime(String snsId,
			String userId, String mode, int pageNum, Date toDate) {

		List<MessageThread> threadList = new ArrayList<MessageThread>();

		Cursor cursor = null;

		try {
			cursor = messageAdapter.getThreadInOutboxCursorByTime(snsId,
					userId, mode, pageNum, toDate);
			threadList = getMessageThreadList(snsId, userId, cursor);
		} catch (Exception e) {
			Logging.e(TAG, "getThreadInOutboxList...2", e);

		} finally {
		}
		return threadList;
	}

	/**
	 * Return the thread array list .
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @return thread item
	 */
	public List<MessageThread> getThreadInOutboxListByMessageId(String snsId,
			String userId, String mode, int pageNum, String toMessageId) {

		List<MessageThread> threadList = new ArrayList<MessageThread>();

		Cursor cursor = null;

		try {
			cursor = messageAdapter.getThreadInOutboxCursorByMessageId(snsId,
					userId, mode, pageNum, toMessageId);
			threadList = getMessageThreadList(snsId, userId, cursor);
		} catch (Exception e) {
			Logging.e(TAG, "getThreadInOutboxList...2", e);
		} finally {

		}
		return threadList;
	}

	public List<MessageThread> getThreadInOutboxList(String snsId,
			String userId, String mode, int pageNum) {

		List<MessageThread> threadList = new ArrayList<MessageThread>();

		Cursor cursor = null;

		try {
			cursor = messageAdapter.getThreadInOutboxCursor(snsId, userId,
					mode, pageNum);
			threadList = getMessageThreadList(snsId, userId, cursor);
		} catch (Exception e) {
			Logging.e(TAG, "getThreadInOutboxList...2", e);
		} finally {
		}
		return threadList;
	}

	/**
	 * Load more thread list which is on DB and notify the thread items to the
	 * listeners.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public void getThreadList(final String snsId, final String userId,
			final String mode, final int pageNum) throws ServerConnectFail,
			InvalidResponseException {
		synchronized (threadListUpdating) {

			// Is there an updating?
			if (!threadListUpdating.contains(snsId)) {
				// There is no updating which is equalent to our task.
			} else {
				// Has been already updated.
				Logging.w(TAG, "now updating... return");
			}
		}
		Thread t = new Thread() {
			public void run() {
				notifyThreadStarted();
				int count = 0;
				boolean nextPage = false;

				// Lower bound for the server fetch below. It is one second after the epoch, so it
				// covers every thread older than toTime.
				Date fromTime = new Date(1000);
				Date toTime = new Date(new Date().getTime());
				String key = snsId + "/" + userId + "/" + mode;

				// to limit Page Num over 12
				List<MessageThread> threadList = new ArrayList<MessageThread>();

				// Thread paging is capped at 300 rows, 25 per page. Page 12 asks for rows up to 12
				// * 25 = 300 and proceeds, while page 13 gives 325 and stops here. Listeners still
				// receive an update-finished call with count 0 and no next page, then the finished
				// call, so a waiting list view is released.
				if (pageNum * 25 > 300) {
					notifyThreadUpdatedFinished(count, nextPage);
					notifyThreadFinished();
					return;
				}
			
				try {
					IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);

					// Every page after the first depends on the published date stored under the
					// same "snsId/userId/mode" key by the previous page or by
					// refreshAllThreadListInServer. Without it the run throws, and the catch below
					// reports the failure to listeners instead of loading a page.
					if (pageNum > 1) {
						toTime = toTimebyMore.get(key);
						if (toTime == null)
							throw new Exception("toTime is null.");
					}

					if ("All".equalsIgnoreCase(mode)) {
						threadList = getThreadAllList(snsId, userId, pageNum);												
					} else if ("Inbox".equalsIgnoreCase(mode)) {
						Logging.d(TAG, "::[EEE]fromTime=" + fromTime.getTime()
								+ "/toTime=" + toTime.getTime() + "/key=" + key
								+ "pageNum=" + pageNum);
						threadList = getThreadInOutboxListByTime(snsId, userId,
								"Inbox", pageNum, toTime);
					} else if ("Outbox".equalsIgnoreCase(mode)) {
						threadList = getThreadInOutboxListByTime(snsId, userId,
								"Outbox", pageNum, toTime);						
					}					
					
					// A later page with fewer than 25 local rows is filled from the server with
					// one page of 25 threads of the same box published between fromTime and toTime. Those
					// threads are stored through refreshThreadByThreadList, which notifies
					// listeners itself. So only the else branch notifies explicitly, for rows read
					// from the database.
					if (pageNum != 1 && threadList.size() < 25) {
						threadList = "Outbox".equalsIgnoreCase(mode)
								? messageNetworkHandler.getThreadOutboxByTime(userId, 1, 25, fromTime, toTime)
								: messageNetworkHandler.getThreadInboxByTime(userId, 1, 25, fromTime, toTime);
						refreshProfileAvatarByThread(snsId, userId, threadList);
						refreshThreadByThreadList(snsId, userId, mode,
								threadList);
					} else {
						refreshProfileAvatarByThread(snsId, userId, threadList);
						for (MessageThread thread : threadList) {
							notifyThreadUpdated(thread);
						}
					}

					count = threadList.size();
					nextPage = nextPageCheck(count, 25);

					if (count > 0) {
						// The published date of the last row becomes the upper bound for the next
						// page under the same key.
						Date to = threadList.get(count - 1).getPublishedDate();
						toTimebyMore.put(key, to);
					}

				} catch (Exception e) {
					Logging.e(TAG, "getThreadList", e);
					notifyThreadFail(e);
				} finally {
					notifyThreadUpdatedFinished(count, nextPage);
					notifyThreadFinished();
				}
			}
		};
		t.start();
	}

	/**
	 * Update SNS Site Avatar.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadList
	 *            List of Thread
	 */
	protected void refreshProfileAvatarByThread(String snsId, String userId,
			List<MessageThread> threadList) {
		// Avatars are refreshed only for snsId "ms"; for other sites this does nothing. Each
		// thread's author becomes a Profile owned by userId.
		if (snsId.equals("ms")) {
			ProfileBehavior profileBehavior = MySpaceProfileBehavior
					.getInstance(getContext());
			for (MessageThread thread : threadList) {
				Profile profile = new Profile();
				profile.setSnsId(snsId);
				profile.setUserId(userId);
				profile.setOwnerId(thread.getAuthorId());
				profile.setDisplayName(thread.getDisplayName());
				profile.setAvatarUrl(thread.getAvatarUrl());
				profile.setAvatarFile(thread.getAvatarFile());
				profile.setIsFriend(-1);
				profileBehavior.refreshProfileAvatar(profile);
			}
		}
	}

	/**
	 * Return the existence of next page for thread.
	 * 
	 * @param pageCount
	 *            Count of the current threads pages.
	 * @param pageSize
	 *            Maximum pagination limit.
	 */
	protected boolean nextPageCheck(int pageCount, int pageSize) {
		// Only a completely full page reports a next page, because the test is exact equality.
		// With a page size of 25, a count of 25 gives true and 24 gives false.
		if (pageCount == pageSize) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return the thread with threadId supplied.(for check preview)
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadId
	 *            thread id
	 * @throws ServerConnectFail
	 *             connect fail
	 * @throws InvalidResponseException
	 *             response parsing fail
	 */
	public MessageThread getThreadItem(String snsId, String userId,
			String threadId) throws ServerConnectFail, InvalidResponseException {
		MessageThread thread = messageAdapter.getThreadItemDB(snsId, userId,
				threadId);
		return thread;
	}

	/**
	 * Return message list for thread
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadId
	 *            thread id
	 * @param mode
	 *            Mode (Inbox, Outbox)
	 */
	public List<Message> getMessageInOutboxList(String snsId, String userId,
			String threadId, String mode) {
		List<Message> messageList = new ArrayList<Message>();

		Cursor cursor = null;
		try {
			cursor = messageAdapter.getMessageInOutboxCusor(snsId, userId,
					threadId, mode);
			if (null != cursor) {
				try {
					while (cursor.moveToNext()) {
						Message message = MessageContentAdapter
								.convertCursorToMessage(cursor);
						messageList.add(message);
					}
				} catch (Exception e) {
					Logging.e(TAG, "getMessageInOutboxList...1", e);
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			Logging.e(TAG, "getMessageInOutboxList...2", e);
		} finally {

		}
		return messageList;
	}

	/**
	 * Return message list for thread
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadId
	 *            thread id
	 */
	public List<Message> getMessageAllList(String snsId, String userId,
			String threadId) {
		List<Message> messageList = new ArrayList<Message>();

		Cursor cursor = null;
		try {
			cursor = messageAdapter.getMessageAllCusor(snsId, userId, threadId);
			if (null != cursor) {
				try {
					while (cursor.moveToNext()) {
						Message message = MessageContentAdapter
								.convertCursorToMessage(cursor);
						messageList.add(message);
						notifyMessageUpdated(message);
					}
				} catch (Exception e) {
					Logging.e(TAG, "getMessageAllList...1", e);
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			Logging.e(TAG, "getMessageAllList...2", e);
		} finally {

		}
		return messageList;
	}

	/**
	 * Load more message list which is on DB.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadId
	 *            thread id
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public void getMessageList(final String snsId, final String userId,
			final String threadId, final String mode) throws ServerConnectFail,
			InvalidResponseException {
		synchronized (messageListUpdating) {

			// Is there an updating?
			if (!messageListUpdating.contains(snsId)) {
				// There is no updating which is equalent to our task.
			} else {
				// Has been already updated.
				Logging.w(TAG, "now updating... return");
			}
		}
		Thread t = new Thread() {
			public void run() {
				notifyMessageStarted();

				int messageCnt = 0;
				List<Message> messageList = new ArrayList<Message>();

				try {
					messageCnt = messageAdapter.getMessageCount(snsId, userId,
							threadId, mode);

					// lastMessageId.
					Message maxMessage = null;
					if (messageCnt > 0) {
						maxMessage = messageAdapter.getMessageMaxMessageId(
								snsId, userId, threadId, mode);
					}
					// An empty local thread is loaded from the server. If that adds nothing, the
					// thread is taken as deleted on the web and listeners are told. The row is
					// then read before deletion so notifyThreadRemoved still gets its data.
					if (messageCnt == 0) {
						List<Message> message = refreshNewMessageList(snsId,
								userId, threadId);
						// check thread is exist
						if (message.isEmpty()) {
							notifyThreadDeletedInWeb();

							// Get Thread's information and delete both thread
							// and message
							MessageThread thread = messageAdapter
									.getThreadItemDB(snsId, userId, threadId);
							messageAdapter.deleteThreadByThreadId(snsId,
									userId, threadId);
							notifyThreadRemoved(thread);
						}
					}
					// synchronize messages deleted on the web with the
					// messages on the device
					else {
						String lastMessageId = maxMessage.getMessageId();
						// Message ids are read as threadId + "_" followed by a number. For thread
						// "77" and last id "77_4" the number is 4. With a stored message count of
						// 6 the check 4 < 6 - 1 holds, so the local copy is behind and the thread
						// is reloaded. A non-numeric remainder makes parseInt throw, which ends in
						// notifyMessageFail.
						String lastMsgId = lastMessageId.replace(threadId + "_", "");
						if (Integer.parseInt(lastMsgId) < getThreadItem(snsId,
								userId, threadId).getMessageCnt() - 1) {
							List<Message> message = refreshNewMessageList(
									snsId, userId, threadId);
							// check thread id is exist
							if (message.isEmpty()) {
								notifyThreadDeletedInWeb();

								// Get Thread's information and delete both
								// thread and message
								MessageThread thread = messageAdapter
										.getThreadItemDB(snsId, userId, threadId);
								messageAdapter.deleteThreadByThreadId(snsId,
										userId, threadId);
								notifyThreadRemoved(thread);
							}
						} else {
							if ("All".equalsIgnoreCase(mode)) {
								messageList = getMessageAllList(snsId, userId,
										threadId);
							} else if ("Inbox".equalsIgnoreCase(mode)) {
								messageList = getMessageInOutboxList(snsId,
										userId, threadId, "Inbox");
							} else if ("Outbox".equalsIgnoreCase(mode)) {
								messageList = getMessageInOutboxList(snsId,
										userId, threadId, "Outbox");
							}

							for (Message message : messageList) {
								notifyMessageUpdated(message);
							}
						}
					}
				} catch (Exception e) {
					Logging.e(TAG, "getMessageList", e);
					notifyMessageFail(e);
				} finally {
					notifyMessageFinshed();
				}
			}
		};
		t.start();
	}

	/**
	 * Return the message items from DB not through HTTP. Get Message from
	 * Thread id and etc <br>
	 * Used to check delete item not use network : only from DB
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param threadId
	 *            thread id
	 * @param mode
	 *            mode type can be Inbox or Outbox.
	 * @return messagelist
	 */
	protected List<Message> getMessageListFromDB(String snsId, String userId,
			String threadId, String mode) {
		List<Message> messageList = new ArrayList<Message>();
		try {
			if ("All".equalsIgnoreCase(mode)) {
				messageList = getMessageAllList(snsId, userId, threadId);
			} else if ("Inbox".equalsIgnoreCase(mode)) {
				messageList = getMessageInOutboxList(snsId, userId, threadId,
						"Inbox");
			} else if ("Outbox".equalsIgnoreCase(mode)) {
				messageList = getMessageInOutboxList(snsId, userId, threadId,
						"Outbox");
			}
		} catch (Exception e) {
			Logging.e(TAG, "getMessageListFromDB error!", e);
		}
		return messageList;
	}

	/**
	 * Send message to the server.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param recipientId
	 *            recipient id
	 * @param threadId
	 *            thread id
	 * @param message
	 *            message body
	 * @param title
	 *            message title
	 * @return Returns 1 if success, 0 if fail
	 * @throws ServerConnectFail
	 *             on SNGConnectException
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public int postMessage(String snsId, String userId, String recipientId,
			String threadId, String message, String title, int aidl)
			throws ServerConnectFail, InvalidResponseException {
		// will be over written in child class
		return 0;
	}

	/**
	 * Call toast message
	 */
	protected void saveToast() {
		// The toast is shown from the main thread's looper, so the calling worker thread returns
		// at once with the send's result.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast t = Toast.makeText(getContext(), getContext().getString(
						R.string.snmsg_success_message_send), Toast.LENGTH_SHORT);
				t.show();
			}
		});
	}

	/**
	 * Show a notification for a message that failed to be sent.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param threadId
	 *            thread id
	 * @param recipientId
	 *            recipient id
	 * @param title
	 *            message title
	 * @param message
	 *            message body
	 * @param profileBehavior
	 *            profile behavior
	 * @throws ServerConnectFail
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	protected void saveNotification(String snsId, String userId,
			String threadId, String recipientId, String title, String message,
			ProfileBehavior profileBehavior, String intentAnctionSNS,
			String captcha, int iconId) throws ServerConnectFail,
			InvalidResponseException {
		Logging.d(TAG, "::saveNotification start..." + snsId);

		int iTempID = 0;
		// The notification id is chosen per site by UIConst.
		iTempID = UIConst.getMsgFailNotiID(snsId);
		String displayNameList = "";
		String friendFamilyIdList = recipientId;

		// using friend's family id get display_name friend
		String[] recipient = friendFamilyIdList.split(",");
		for (int inx = 0; inx < recipient.length; inx++) {
			FriendEntry entry = profileBehavior.getProfileAvatar(snsId, userId,
					recipient[inx]);
			displayNameList = displayNameList + entry.getDisplayName() + ",";
		}

		Intent intent = new Intent(Intent.ACTION_INSERT);
		// The thread id goes into the intent only for "ms" and only when it is present.
		if (snsId.equalsIgnoreCase("ms")) {
			if (threadId != null && !threadId.isEmpty()) {
				intent.putExtra("thread_id", threadId);
			}
		}
		// The action passed in replaces the ACTION_INSERT set when the intent was created.
		intent.setAction(intentAnctionSNS);
		intent.putExtra("display_name", displayNameList);
		intent.putExtra("friend_userid", friendFamilyIdList);
		intent.putExtra("sns_id", snsId);
		intent.putExtra("user_id", userId);
		intent.putExtra("subject", title);
		intent.putExtra("body", message);
		intent.putExtra("captchaerr", captcha);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		NotificationUtil notificationUtil = new NotificationUtil(getContext());
		notificationUtil.sendNotify(snsId, userId, iTempID,
				getContext().getString(R.string.send_message_failed), message,
				intent, iconId, true);

	}

	// ///////////////////////////////////////
	//
	// ** Database and Utility method
	//
	// ///////////////////////////////////////

	/**
	 * Return thread counter.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id.
	 * @param mode
	 *            thread type(Inbox, Outbox) or All
	 * @return Returns thread counter
	 */
	public int getThreadCount(String snsId, String userId, String mode) {
		// "All" drops the thread_type condition and counts every thread of the user on this site.
		// Any other mode is matched literally against thread_type.
		if ("All".equalsIgnoreCase(mode)) {
			return queryInteger(IMessageFacade.THREAD_COUNT_URI, null,
					"sns_id = ? AND user_id = ? ",
					new String[] { snsId, userId }, null, 0);
		} else {
			return queryInteger(IMessageFacade.THREAD_COUNT_URI, null,
					"sns_id = ? AND user_id = ?  AND thread_type = ? ",
					new String[] { snsId, userId, mode }, null, 0);
		}
	}

	/**
	 * Remove thread with full deletion including message contents. <BR>
	 * Before Delete the message, Fires HTTP POST to remove a single thread
	 * permanently.
	 * 
	 * 1. FIRE to communicate 2. get thread id 3. after successfully getting
	 * connect to thread db delete message and notifyThreadRemoved
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id.
	 * @param threadId
	 *            thread id
	 * @return Returns 1 if success.
	 * 
	 * @throws ServerConnectFail
	 *             on SNGConnectException
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public int deleteThread(String snsId, String userId, String threadId)
			throws ServerConnectFail, InvalidResponseException {
		try {

			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			String result = messageNetworkHandler.deleteThread(userId, threadId);

			// The server reports success as "1", and only then is the local thread removed. The
			// thread is read first so listeners get the removed thread's data. Any other answer
			// leaves local data untouched and returns 0.
			if ("1".equalsIgnoreCase(result)) {

				// Get Thread's information and delete both thread and message
				MessageThread thread = messageAdapter.getThreadItemDB(snsId,
						userId, threadId);

				messageAdapter.deleteThreadByThreadId(snsId, userId, threadId);

				notifyThreadRemoved(thread);
				return 1;
			} else {
				return 0;
			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {// error response from server
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Delete all thread
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @return Returns 1 if success
	 */
	public int deleteThreadAll(String snsId, String userId) {
		messageAdapter.deleteAllThread(snsId, userId);
		return 1;
	}

	/**
	 * Fires to mark the thread as read.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadId
	 *            thread id
	 * @return Returns 1 if success.
	 * @throws ServerConnectFail
	 *             connect fail
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public int setReadThread(String snsId, String userId, String threadId)
			throws ServerConnectFail, InvalidResponseException {
		int result = 0;
		try {

			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			// The server is marked first; if that call throws, the local thread stays unread.
			// Listeners are told only when the local update changed at least one row.
			messageNetworkHandler.postThreadMark(userId, threadId,
					Integer.toString(0));

			if (messageAdapter.setReadThread(snsId, userId, threadId) > 0) {
				result = 1;
				MessageThread thread = messageAdapter.getThreadItemDB(snsId,
						userId, threadId);

				notifyThreadUpdated(thread);
			}
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {// error response from server

			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) { // json parser error
			throw new InvalidResponseException(e);
		}
		return result;
	}

	/**
	 * Returns new thread count
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @return Returns new thread count
	 */
	public int getNewThreadCount(String snsId, String userId, String mode) {
		return messageAdapter.getNewThreadCount(snsId, userId, mode);
	}

	/* /////////////////////////////////////////////////////////////////////////// */

	/**
	 * Return current page number
	 * 
	 * @return page number
	 */
	protected int getPageNum() {
		return 1;
	}

	/**
	 * Return current message page size
	 * 
	 * @return message page size
	 */
	protected int getMessagePageSize() {
		return 100;
	}

	/**
	 * Return current thread page size
	 * 
	 * @return thread page size
	 */
	protected int getThreadPageSize() {
		// Several places use the literal 25 and the 300 cap (12 pages) instead of this value, so
		// changing it alone leaves them out of step.
		return 25;
	}

	/**
	 * Insert new thread to local database.
	 * 
	 * @param thread
	 *            MessageThread Object
	 * @return Returns the new thread
	 */
	protected Uri insertThread(MessageThread thread) {
		Uri insertedUri = null;
		if (thread != null) {
			Logging.d(TAG, "::insertThread....." + thread.getThreadId());
			insertedUri = messageAdapter.addThread(thread);
		}
		// insertedUri stays null when thread is null or the add gives no URI; then no recipient
		// rows are written and no listener is told. Otherwise the new row id is read from the
		// URI's last segment.
		if (insertedUri != null) {
			thread.set_id(ContentUris.parseId(insertedUri));
			messageAdapter.insertRecipient(thread);
			notifyThreadAdded(thread);
		}

		return insertedUri;
	}

	/**
	 * Insert Thread to DB. If max is over , delete thread oldest.
	 * 
	 * @param thread
	 *            MessageThread Object
	 * @return Returns thread id
	 */
	protected Uri insertThreadChkMax(MessageThread thread) {
		Logging.d(TAG, "::insertThreadChkMax start");

		Uri insertedUri = null;
		if (thread != null) {
			// Call check MAX
			checkMaxThreadCnt(thread);
			// Add thread
			Logging.d(TAG, "::insertThreadChkMax....." + thread.getThreadId());
			insertedUri = messageAdapter.addThread(thread);
		}
		if (insertedUri != null) {
			thread.set_id(ContentUris.parseId(insertedUri));
			messageAdapter.insertRecipient(thread);
			// To Notify thread to change counter(for Inbox & All)
			notifyThreadAdded(thread);
		}

		return insertedUri;
	}

	/**
	 * If max is over , delete thread oldest.
	 * 
	 * @param thread
	 *            MessageThread Object
	 */
	private void checkMaxThreadCnt(MessageThread thread) {
		Logging.d(TAG, "::checkMaxThreadCnt start");
		String snsId = thread.getSnsId();
		String userId = thread.getUserId();
		// The count and the trim always use the Inbox, whichever box the thread belongs to.
		String mode = "Inbox";
		// Max thread cnt, if thread is over max,delete thread oldest
		if (messageAdapter.getThreadCount(snsId, userId, mode) >= 300) {
			Cursor cursor = null;
			cursor = messageAdapter.getThreadOld(snsId, userId, mode);
			List<MessageThread> threadListFromDB = new ArrayList<MessageThread>();

			// The oldest threads are read and sent to listeners before their rows are deleted, so
			// listeners still get their data. A conversion error stops the read, but the cursor is
			// always closed.
			if (null != cursor) {
				try {
					while (cursor.moveToNext()) {
						MessageThread threadfromDB = MessageContentAdapter
								.convertCursorToMessageThread(cursor);
						threadListFromDB.add(threadfromDB);
					}
					// To Notify thread to change counter(for Out-Box & All)
					notifyThreadListRemoved(threadListFromDB);
				} catch (Exception e) {
					Logging.e(TAG, "checkMaxThreadCnt...1", e);
				} finally {
					cursor.close();
				}
			}
			// delete message About threadOld
			if (snsId.equalsIgnoreCase("ms")) {
				messageAdapter.deleteMessageRecipientOld(snsId, userId, mode);
			}
			// Messages of old threads are deleted for every site except "tw", and message
			// recipients only for "ms". Recipients are then deleted for all sites, and the threads
			// themselves last.
			if (!snsId.equalsIgnoreCase("tw")) {
				messageAdapter.deleteMessageOld(snsId, userId, mode);
			}
			messageAdapter.deleteRecipientOld(snsId, userId, mode);
			// delete thread About OLD
			messageAdapter.deleteThreadOld(snsId, userId, mode);
		}
	}

	/**
	 * Get messages of a thread from network.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            user id
	 * @param threadId
	 *            thread Id
	 * @param pageNum
	 *            pageNum
	 * @param pageSize
	 *            pageSize
	 * @return messagelist
	 * @throws ServerConnectFail
	 *             on SNGConnectException
	 * @throws InvalidResponseException
	 *             when parser fails ,
	 */
	protected List<Message> getMessageFromServer(String snsId, String userId,
			String threadId, int pageNum, int pageSize)
			throws ServerConnectFail, InvalidResponseException {

		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			return messageNetworkHandler.getMessage(userId, threadId, pageNum,
					pageSize);

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {// error response from server
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) {
			// json parser error
			throw new InvalidResponseException(e);
		}

	}

	public List<MessageThread> refreshNewThreadList(String snsId, String userId)
			throws ServerConnectFail, InvalidResponseException {
		List<MessageThread> DeltaUnreadThreadList = new ArrayList<MessageThread>();
		// Old time
		int pageNum = getPageNum();
		int pageSize = getThreadPageSize();
		Date inFrom = new Date();

		// Get last message time from the database
		inFrom = messageAdapter.getThreadLastModifiedDate(snsId, userId,
				"Inbox");

		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			List<MessageThread> messageThreadList = null;

			// Inbox
			messageThreadList = messageNetworkHandler.getThreadInboxByTime(
					userId, pageNum, pageSize, inFrom, null);
			Logging.d("SEH", messageThreadList.toString());

			// Delta check: collect the unread threads
			for (MessageThread thread : messageThreadList) {
				// Only threads with unread == 1 are reported as new. All fetched threads are still
				// stored below.
				if (thread.getUnread() == 1) {
					DeltaUnreadThreadList.add(thread);
				}
			}
			Logging.d(TAG, "::refreshNewThradList....DeltaUnreadThreadList.size()"
					+ DeltaUnreadThreadList.size());

			// Threads are stored before the unread ones are announced. The announcement is
			// bracketed by refresh started and finished calls only when at least one thread is
			// unread.
			refreshThreadByThreadListChkMax(snsId, userId, "Inbox",messageThreadList);
			if (DeltaUnreadThreadList.size() > 0) {
				notifyThreadRefreshStarted();
				for (MessageThread deltaUnreadThread : DeltaUnreadThreadList) {
					notifyThreadRefreshAdded(deltaUnreadThread);
				}
				notifyThreadRefreshFinished();
			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {// error response from server
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) {
			// json parser error
			throw new InvalidResponseException(e);
		}
		return DeltaUnreadThreadList;
	}

	/**
	 * Load more thread list data from local Database. :: onClick of "More"
	 * text.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @throws InvalidResponseException
	 *             parser fail
	 */
	public void getThreadListToPageNum(final String snsId, final String userId,
			final String mode, final int pageNum) throws ServerConnectFail,
			InvalidResponseException {

		synchronized (threadListUpdating) {

			// Is there an updating?
			if (!threadListUpdating.contains(snsId)) {
				// There is no updating which is equalent to our task.
			} else {
				// Has been already updated.
				Logging.w(TAG, "now updating... return");
			}
		}
		Thread t = new Thread() {
			public void run() {
				notifyThreadStarted();
				int count = 0;
				boolean nextPage = false;
				int pageSize = getThreadPageSize();
				String key = snsId + "/" + userId + "/" + mode;

				List<MessageThread> threadList = new ArrayList<MessageThread>();
				Cursor cursor = null;

				try {
					if ("Inbox".equalsIgnoreCase(mode)
							|| "Outbox".equalsIgnoreCase(mode)) {

						// A cursor is opened only for Inbox or Outbox. For other modes it stays
						// null and the list comes back empty.
						cursor = messageAdapter.getThreadCusorToPageNum(snsId,
								userId, mode, Integer.toString(pageNum));
					}
					threadList = getMessageThreadList(snsId, userId, cursor);
					// nextPage is set when count is a multiple of pageSize: 25 gives true, 24
					// gives false.
					count = threadList.size();
					for (MessageThread thread : threadList) {
						notifyThreadUpdated(thread);
					}

					// update toMessageId.
					if ((count % pageSize) == 0)
						nextPage = true;

					if (count > 0) {
						String to = threadList.get(count - 1).getThreadId();
						// On this path the marker saved for the next page is the last thread id,
						// not a date. It is kept in toMessageIdbyMore under the same key format.
						toMessageIdbyMore.put(key, to);
					}
				} catch (Exception e) {
					Logging.e(TAG, "getThreadListToPageNum", e);
					notifyThreadFail(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					notifyThreadUpdatedFinished(count, nextPage);
					notifyThreadFinished();
				}
			}
		};
		t.start();
	}

	/**
	 * Return the Thread list.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param cursor
	 *            Cursor item
	 * @return thread item
	 */
	public List<MessageThread> getMessageThreadList(String snsId,
			String userId, Cursor cursor) {
		List<MessageThread> threadList = new ArrayList<MessageThread>();
		// A null cursor gives an empty list. The cursor is always closed here, so callers must not
		// use it afterwards. A conversion error keeps the rows read so far.
		if (null != cursor) {
			try {
				while (cursor.moveToNext()) {
					MessageThread thread = MessageContentAdapter
							.convertCursorToMessageThread(cursor);
					threadList.add(thread);
				}
			} catch (Exception e) {
				Logging.e(TAG, "getMessageThreadList error", e);
			} finally {
				cursor.close();
			}
		}
		return threadList;
	}

	public List<Uri> refreshNewThreadUriList(String snsId, String userId)
			throws ServerConnectFail, InvalidResponseException {

		// Old time
		int pageNum = getPageNum();
		int pageSize = getThreadPageSize();
		Date inFrom = new Date();

		// Get last message time from the database
		inFrom = messageAdapter.getThreadLastModifiedDate(snsId, userId,
				"Inbox");

		List<MessageThread> messageThreadList = null;
		List<Uri> newThreadUriList = null;

		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			// Inbox
			messageThreadList = messageNetworkHandler.getThreadInboxByTime(
					userId, pageNum, pageSize, inFrom, null);
			newThreadUriList = refreshThreadUriByThreadListChkMax(snsId,
					userId, "Inbox", messageThreadList);

			// Every fetched thread adds one entry to the URI list, so this holds whenever the
			// server returned any thread. In that case every unread thread in the fetch is
			// announced, not only the threads inserted now.
			if (newThreadUriList != null && newThreadUriList.size() > 0) {

				notifyThreadRefreshStarted();

				for (MessageThread deltaUnreadThread : messageThreadList) {
					if(deltaUnreadThread.getUnread() == 1){

						String recipientList = "";
						for (Recipient recipient : deltaUnreadThread.getRecipients()) {
							recipientList = recipientList + recipient.getRecipientId() + ",";
						}
						Logging.d(TAG, "deltaUnreadThread:" + deltaUnreadThread.getTitle() + "/" + recipientList);
						notifyThreadRefreshAdded(deltaUnreadThread);
					}
				}

				notifyThreadRefreshFinished();

			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {// error response from server
			if (e.getStatusCode() == 401) { // Unauthorized
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) {
			// json parser error
			throw new InvalidResponseException(e);
		}
		return newThreadUriList;
	}

	protected List<Uri> refreshThreadUriByThreadListChkMax(String snsId,
			String userId, String mode, List<MessageThread> messageThreadList) {
		Logging.d(TAG, "::refreshThreadUriByThreadListChkMax start");
		List<Uri> newThreadUriList = new ArrayList<Uri>();
		Uri newThreadUri = null;
		Uri appendUri = Uri.withAppendedPath(IMessageFacade.THREAD_CONTENT_URI,
				"thread_InOutList");

		for (MessageThread thread : messageThreadList) {
			long _id = messageAdapter.getThread_idByThreadId(snsId, userId,
					mode, thread.getThreadId());
			if (_id == 0) {
				// MAX(300) When thread is added
				newThreadUri = insertThreadChkMax(thread);
				// On a successful insert, the URI is rebuilt under the thread_InOutList path with
				// the new row id.
				if (ContentUris.parseId(newThreadUri) > 0) {
					newThreadUri = ContentUris.withAppendedId(appendUri,
							thread.get_id());
				}
			} else {
				// To update newly arrived thread to current thread list;
				thread.set_id(_id);
				int updatedCnt = messageAdapter.updateThread(thread);
				if (updatedCnt > 0) {
					newThreadUri = ContentUris.withAppendedId(appendUri,
							thread.get_id());
					notifyThreadUpdated(thread);
				}
			}
			// One entry is added per fetched thread, so the list length equals the fetch length.
			newThreadUriList.add(newThreadUri);
		}
		return newThreadUriList;
	}

	protected List<Uri> refreshThreadUriByThreadList(String snsId,
			String userId, String mode, List<MessageThread> messageinThreadList) {
		Logging.d(TAG, "::refreshThreadUriByThreadList start");
		List<Uri> newThreadUriList = new ArrayList<Uri>();
		Uri newThreadUri = null;

		for (MessageThread thread : messageinThreadList) {
			long _id = messageAdapter.getThread_idByThreadId(snsId, userId,
					mode, thread.getThreadId());
			if (_id == 0) {
				newThreadUri = insertThread(thread);
			} else {
				// To update newly arrived thread to current thread list;
				thread.set_id(_id);
				int updatedCnt = messageAdapter.updateThread(thread);
				if (updatedCnt > 0) {
					newThreadUri = ContentUris.withAppendedId(
							IMessageFacade.THREAD_CONTENT_URI, thread.get_id());
					notifyThreadUpdated(thread);
				}
			}
			newThreadUriList.add(newThreadUri);
		}
		return newThreadUriList;
	}

	/**
	 * This variant runs on the caller's thread. It reports a failure only to listeners and then
	 * returns null.
	 */
	public List<Uri> refreshAllThreadUriList(String snsId, String userId,
			String mode) {
		List<Uri> newThreadUriList = null;
		notifyThreadStarted();
		notifyThreadManualRefreshStarted(snsId);
		try {
			refreshAllThreadListInServer(snsId, userId, mode);
			newThreadUriList = messageAdapter.getThreadUriList(snsId, userId,
					mode, getPageNum());
		} catch (Exception e) {
			e.printStackTrace();
			Logging.d(TAG, "refreshAllThreadUriList", e);
			notifyThreadFail(e);
		} finally {
			notifyThreadFinished();
			notifyThreadManualRefreshFinished(snsId);
		}

		return newThreadUriList;

	}

	/**
	 * Return thread for item supplied.
	 * 
	 * @param threadId
	 *            thread Id.
	 * @return MessageThread
	 */
	public MessageThread getThreadByMessageId(String snsId, String userId,
			String threadId) {

		List<MessageThread> threadList = null;
		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			threadList = messageNetworkHandler.getThreadInboxById(userId,
					threadId);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (SNGConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MessageThread thread = null;
		// refresh thread
		if (threadList != null && threadList.size() > 0) {
			thread = threadList.get(0);
			refreshThreadByThreadList(snsId, userId, "Inbox", threadList);
		}
		return thread;
	}

	/**
	 * Return recipient list for message supplied.
	 * 
	 * @param threadId
	 *            thread Id.
	 * @param mode
	 *            mode
	 * @return Returns List of recipient
	 */

	public List<Recipient> getMessageRecipientList(String snsId, String userId,
			String threadId, String mode) throws SnsException {
		return null;

	}

	/**
	 * Returns the array of thread recipient name list.
	 * 
	 * @param snsId
	 *            SNS Site Id
	 * @param userId
	 *            User id
	 * @param threadId
	 *            thread id
	 * @return Returns recipient name list
	 */
	public String getThreadRecipientNameList(String snsId, String userId,
			String threadType, String threadId) {
		String recipientNames = messageAdapter.getThreadRecipientNameList(
				snsId, userId, threadType, threadId);
		return recipientNames;
	}

	/**
	 * Add listener for Notify the current thread status.
	 * 
	 * @param listener
	 *            listener for thread update.
	 */
	public void addThreadUpdateListener(ThreadUpdateListener listener) {
		// Null listeners are ignored, and a listener already present by equals is not added twice.
		if (listener != null) {
			synchronized (ThreadListeners) {
				if (ThreadListeners.indexOf(listener) == -1) {
					ThreadListeners.add(listener);
				}
			}
		}
	}

	/**
	 * Remove listener for Notify the current thread status.
	 * 
	 * @param listener
	 *            listener for thread update.
	 */
	public void removeThreadUpdateListener(ThreadUpdateListener listener) {
		synchronized (ThreadListeners) {
			ThreadListeners.remove(listener);
		}
	}

	/**
	 * Add listener for Notify the current message status.
	 * 
	 * @param listener
	 *            listener for message listener.
	 */
	public void addMessageUpdateListener(MessageUpdateListener listener) {
		if (listener != null) {
			synchronized (MessageListeners) {
				if (MessageListeners.indexOf(listener) == -1) {
					MessageListeners.add(listener);
				}
			}
		}
	}

	/**
	 * Remove listener for Notify the current message status.
	 * 
	 * @param listener
	 *            listener for message listener.
	 */
	public void removeMessageUpdateListener(MessageUpdateListener listener) {
		synchronized (MessageListeners) {
			MessageListeners.remove(listener);
		}
	}

	/**
	 * Callback for listener and aidl to send messages.
	 * 
	 * @param message
	 *            added message
	 */
	protected void notifyMessageAdded(Message message) {
		// The listener list stays locked while each callback runs. A callback that adds or removes
		// a listener from another thread waits for the loop to end. Doing so on the same thread
		// would change the list during iteration and throw ConcurrentModificationException.
		synchronized (MessageListeners) {
			for (MessageUpdateListener listener : MessageListeners) {
				listener.onMessageAdded(message);
			}
		}
	}

	/**
	 * Callback for listener and aidl to send messages.
	 * 
	 * @param message
	 *            updated message
	 */
	protected void notifyMessageUpdated(Message message) {
		synchronized (MessageListeners) {
			for (MessageUpdateListener listener : MessageListeners) {
				listener.onMessageUpdated(message);
			}
		}
	}

	/**
	 * Callback for listener to inform the starting of messages.
	 */
	protected void notifyMessageStarted() {
		synchronized (MessageListeners) {
			for (MessageUpdateListener listener : MessageListeners) {
				listener.onMessageStarted();
			}
		}
	}

	/**
	 * Callback for listener to inform the finishing of messages.
	 */
	protected void notifyMessageFinshed() {
		synchronized (MessageListeners) {
			for (MessageUpdateListener listener : MessageListeners) {
				listener.onMessageFinished();
			}
		}
	}

	/**
	 * Callback for listener to inform a message failure.
	 * 
	 * @param e
	 *            the failure
	 */
	protected void notifyMessageFail(Exception e) {
		synchronized (MessageListeners) {
			for (MessageUpdateListener listener : MessageListeners) {
				listener.onMessageFail(e);
			}
		}
	}

	/**
	 * Callback for listener to send thread.
	 * 
	 * @param thread
	 *            added thread
	 */
	protected void notifyThreadAdded(MessageThread thread) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				listener.onThreadAdded(thread);
				Logging.d(TAG, "notifyThreadAdded....." + "thread.getTitle="
						+ thread.getTitle() + "/" + "recipient="
						+ thread.getRecipients());
			}
		}
	}

	/**
	 * Callback for listener to send thread updated ( remove ).
	 * 
	 * @param thread
	 *            removed thread
	 */
	protected void notifyThreadRemoved(MessageThread thread) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				listener.onThreadRemoved(thread);
			}
		}
	}

	/**
	 * Callback for listener to send thread updated ( List )
	 * 
	 * @param threadList
	 *            removed threads
	 */
	protected void notifyThreadListRemoved(List<MessageThread> threadList) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				listener.onThreadListRemoved(threadList);
			}
		}
	}

	/**
	 * Callback for listener to send thread.
	 * 
	 * @param thread
	 *            updated thread
	 */
	protected void notifyThreadUpdated(MessageThread thread) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				listener.onThreadUpdated(thread);
				Logging.d(TAG, "notifyThreadUpdated....." + "thread.getTitle="
						+ thread.getTitle() + "/" + "recipient="
						+ thread.getRecipients());
			}
		}
	}

	/**
	 * Callback for listener to inform the starting of thread.
	 */
	protected void notifyThreadStarted() {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				listener.onThreadStarted();
			}
		}
	}

	/**
	 * Callback for listener to inform the finishing of thread.
	 * 
	 * 
	 */
	protected void notifyThreadFinished() {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				listener.onThreadFinished();
			}
		}
	}

	protected void notifyThreadFail(Exception e) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				// Each listener gets both overloads, with and without the exception.
				listener.onThreadFail(e);
				listener.onThreadFail();
			}
		}
	}

	/**
	 * Callback for listener to inform the finishing of thread update.
	 * 
	 * @param count
	 *            Thread count
	 * 
	 * @param nextPage
	 *            whether a next page exists
	 * 
	 * 
	 */
	protected void notifyThreadUpdatedFinished(int count, boolean nextPage) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				listener.onThreadUpdatedFinished(count, nextPage);
			}
		}
	}

	/**
	 * Callback for message listener to inform that the thread was deleted on
	 * the web.
	 */
	protected void notifyThreadDeletedInWeb() {
		synchronized (MessageListeners) {
			for (MessageUpdateListener listener : MessageListeners) {
				listener.onThreadDeletedInWeb();
			}
		}
	}

	/**
	 * Callback for listener to send a refreshed thread.
	 * 
	 * 
	 */
	protected void notifyThreadRefreshAdded(MessageThread thread) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				listener.onThreadRefreshAdded(thread);
				Logging.d(TAG, "notifyThreadRefreshAdded....."
						+ "thread.getTitle=" + thread.getTitle());
			}
		}
	}

	/**
	 * Callback for listener to inform the starting of thread refresh.
	 * 
	 * 
	 */
	protected void notifyThreadRefreshStarted() {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				Logging.d(TAG, "notifyThreadRefreshStarted");
				listener.onThreadRefreshStarted();
			}
		}
	}

	/**
	 * Callback for listener to inform the finishing of thread refresh.
	 * 
	 * 
	 */
	protected void notifyThreadRefreshFinished() {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				Logging.d(TAG, "notifyThreadRefreshFinished");
				listener.onThreadRefreshFinished();
			}
		}
	}

	/**
	 * Callback for listener to inform the starting of thread.
	 */
	protected void notifyThreadManualRefreshStarted(String snsId) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				Logging.d(TAG, "notifyThreadManualRefreshStarted");
				listener.onThreadManualRefreshStarted(snsId);
			}
		}
	}

	/**
	 * Callback for listener to inform the finishing of thread.
	 * 
	 * 
	 */
	protected void notifyThreadManualRefreshFinished(String snsId) {
		synchronized (ThreadListeners) {
			for (ThreadUpdateListener listener : ThreadListeners) {
				Logging.d(TAG, "notifyThreadManualRefreshFinished");
				listener.onThreadManualRefreshFinished(snsId);
			}
		}
	}

}
