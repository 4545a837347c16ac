/*
 * Keeps the local message store, reached through one content adapter, in step with the MySpace
 * network handler. Thread and message list refreshes run on new background threads and report
 * progress only through started, fail and finished listener callbacks. New server messages are
 * merged into the database by message id. Posting maps network errors to agent exceptions and
 * stores a failure notification unless the call came with aidl equal to 1. Recipient lists put the
 * thread's first recipient first and fill missing names from the MySpace profile behavior.
 */
package com.lge.sns.agent.message.impl;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lge.sns.R;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.agent.profile.impl.MySpaceProfileBehavior;
import com.lge.sns.agent.profile.impl.ProfileBehavior;
import com.lge.sns.content.message.MessageContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IMessageNetworkHandler;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;

public class MySpaceMessageBehavior extends MessageBehavior {

	private static final String TAG = "MySpaceMessageBehavior";

	/**
	 * Lazily created shared instance; the Context given on the first getInstance call is the one
	 * kept, and later calls ignore their argument.
	 */
	private static MySpaceMessageBehavior instance = null;
	/**
	 * All local reads and writes go through this adapter, built on the first context's
	 * ContentResolver.
	 */
	private final MessageContentAdapter messageAdapter;

	protected MySpaceMessageBehavior(Context ctx) {
		super(ctx);
		messageAdapter = new MessageContentAdapter(ctx.getContentResolver());
	}

	public static MySpaceMessageBehavior getInstance(Context ctx) {
		if (instance == null) {
			instance = new MySpaceMessageBehavior(ctx);
		}
		return instance;
	}

	@Override
	public void refreshAllThreadList(final String snsId, final String userId, final String mode) throws ServerConnectFail, InvalidResponseException {
		
		synchronized(threadListUpdating)
		{
			if ( threadListUpdating.contains(snsId) )
			{
				Logging.w(TAG, "now updating... return");
			}
		}
		// The refresh runs off the caller's thread, so failures reach listeners through
		// notifyThreadFail instead of being thrown to the caller.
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
					notifyThreadFinished();
					notifyThreadManualRefreshFinished(snsId);
				}

			}
		};
		t.start();
	}

	@Override
	public List<Message> refreshNewMessageList(String snsId, String userId, String threadId) throws ServerConnectFail, InvalidResponseException {
		List<Message> newMessageList = new ArrayList<Message>();
		// A value of 0 means the thread has no local Inbox row yet.
		Long _id = messageAdapter.getThread_idByThreadId(snsId, userId, "Inbox", threadId);

		int pageNum = getPageNum();
		int pageSize = getMessagePageSize();

		// The thread is fetched once and the row id read again; if it is still 0 the method
		// returns an empty list without contacting the message server.
		if (_id == 0) {
			getThreadByMessageId(snsId, userId, threadId);
			_id = messageAdapter.getThread_idByThreadId(snsId, userId, "Inbox", threadId);
		}

		if (_id != 0) {
			List<Message> mListSvr = getMessageFromServer(snsId, userId, threadId, pageNum, pageSize);
			List<Message> mListDB = getMessageListFromDB(snsId, userId, threadId, "Inbox");

			// A null server list adds nothing. Each server message is matched against every stored
			// message by messageId, so a message already stored is never inserted twice.
			for (int inx = 0; (mListSvr != null) && (inx < mListSvr.size()); inx++) {
				Message message = mListSvr.get(inx);
				boolean isExist = false;
				for (int jnx = 0; jnx < mListDB.size(); jnx++) {
					if (mListDB.get(jnx).getMessageId().equals(message.getMessageId())) {
						isExist = true;
						break;
					}
				}

				if (isExist == false) {
					message.set_threadId(_id);
					// The row id is the last path segment of the inserted URI; it is set on the
					// message before listeners and the recipient insert see it.
					message.set_id(ContentUris.parseId(messageAdapter.addMessage(message)));
					notifyMessageAdded(message);
					messageAdapter.insertMessageRecipient(message);
					newMessageList.add(message);
				}
			}
		}

		return newMessageList;
	}

	@Override
	public int deleteThread(String snsId, String userId, String threadId) throws ServerConnectFail, InvalidResponseException {
		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);

			String result = messageNetworkHandler.deleteThread(userId, threadId);

			// Only a result of "1", in any case, removes local data and returns 1; any other
			// result returns 0 and leaves the database unchanged.
			if ("1".equalsIgnoreCase(result)) {

				// The thread's local row id, as a string, is the key getMessageIdList needs.
				String _thread_id = Long.toString(messageAdapter.getThread_idByThreadId(snsId, userId, "Inbox", threadId));

				// Recipient rows are removed through the ids of the thread's messages, so this
				// runs before the thread rows are deleted. The thread is read first so listeners
				// get the removed thread's data.
				List<String> _id = messageAdapter.getMessageIdList(_thread_id);
				MessageThread thread = messageAdapter.getThreadItemDB(snsId, userId, threadId);

				messageAdapter.deletemessagerecipient(_id);
				messageAdapter.deleteThreadByThreadId(snsId, userId, threadId);

				messageAdapter.deleteThreadByThreadId(snsId, userId, threadId);
				notifyThreadRemoved(thread);

				return 1;
			} else {
				return 0;
			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);

		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Clears only local threads for the account; no server call is made and the result is always
	 * 1.
	 */
	@Override
	public int deleteThreadAll(String snsId, String userId) {
		messageAdapter.deleteThreadAll(snsId, userId);
		return 1;
	}

	@Override
	public void getMessageList(final String snsId, final String userId, final String threadId, final String mode) throws ServerConnectFail, InvalidResponseException {
		synchronized(messageListUpdating)
		{
			if ( messageListUpdating.contains(snsId) )
			{
				Logging.w(TAG, "now updating... return");
			}
		}
		Thread t = new Thread() {
			public void run() {
				notifyMessageStarted();
				List<Message> messageList = new ArrayList<Message>();
				try {
					// A null list throws at size(), and the catch below reports it through
					// notifyMessageFail.
					List<String> authorIdList = getMessageAuthorIdList(snsId, userId, threadId, mode);

					// No stored author ids means nothing is cached for the thread, so it is loaded
					// from the server.
					if (authorIdList.size() == 0) {
						refreshMessageList(snsId, userId, threadId);
					} else if (authorIdList.contains("")) {
						String _thread_id = Long.toString(messageAdapter.getThread_idByThreadId(snsId, userId, mode, threadId));

						List<String> _id = messageAdapter.getMessageIdList(_thread_id);
						messageAdapter.deleteMessageBy_id(_thread_id, _id);
						refreshMessageList(snsId, userId, threadId);
					} else {
						// A mode other than All, Inbox or Outbox leaves the list empty, so no
						// updates are sent.
						if ("All".equalsIgnoreCase(mode)) {
							messageList = getMessageAllList(snsId, userId, threadId);
						} else if ("Inbox".equalsIgnoreCase(mode)) {
							messageList = getMessageInOutboxList(snsId, userId, threadId, "Inbox");
						} else if ("Outbox".equalsIgnoreCase(mode)) {
							messageList = getMessageInOutboxList(snsId, userId, threadId, "Outbox");
						}

						for (Message message : messageList) {
							notifyMessageUpdated(message);
						}
					}

				} catch (Exception e) {
					Logging.e(TAG, "getMessageList ERROR", e);
					notifyMessageFail(e);
				} finally {
					notifyMessageFinshed();
				}
			}
		};
		t.start();
	}

	/**
	 * Returns null when the adapter gives no cursor or reading fails; errors are logged, not
	 * thrown, and the cursor is closed in every case.
	 */
	protected List<String> getMessageAuthorIdList(String snsId, String userId, String threadId, String mode) {
		List<String> authorIdList = null;
		try {
			Cursor cursor = messageAdapter.getMessageAuhourIdList(snsId, userId, threadId, mode);

			if (cursor != null) {
				try {
					authorIdList = MessageContentAdapter.setStringList(cursor);
				} catch (Exception e) {
					Logging.e(TAG, "getMessageAuthorIdList ERROR...1", e);
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			Logging.e(TAG, "getMessageAuthorIdList ERROR...2", e);
		}

		return authorIdList;
	}

	@Override
	public int postMessage(String snsId, String userId, String recipientId, String threadId, String message, String title, int aidl)
			throws ServerConnectFail, InvalidResponseException {

		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);

			String sThreadId = null;

			// A null or empty threadId starts a new thread; any other value posts a reply into
			// that thread.
			if ((threadId == null) || (threadId.equals(""))) {
				sThreadId = messageNetworkHandler.postThread(userId, recipientId, message, title);
			} else {
				sThreadId = messageNetworkHandler.postThreadReply(userId, threadId, message, recipientId, title);
			}

			// A non-null thread id from the server counts as success.
			int result = ((sThreadId != null) ? 1 : 0);

			if (result == 1) {
				// The success toast is shown only when aidl is 0.
				if(aidl == 0) {
					saveToast();
				}
				return result;
			}

		} catch (SNGConnectException e) {
			// Each failure branch stores a notification for the unsent message unless aidl is 1,
			// then rethrows.
			if (aidl != 1) {
				saveNotification(snsId, userId, threadId, recipientId, title, message, null);
			}
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				if (aidl != 1) {
					saveNotification(snsId, userId, threadId, recipientId, title, message, null);
				}
				throw new UnauthorizatedException();
			} else if (e.getStatusCode() == 130) {
				if (aidl != 1) {
					saveNotification(snsId, userId, threadId, recipientId, title, message, "captchaerr");
				}
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			} else {
				if (aidl != 1) {
					saveNotification(snsId, userId, threadId, recipientId, title, message, null);
				}
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception e) {
			if (aidl != 1) {
				saveNotification(snsId, userId, threadId, recipientId, title, message, null);
			}
			throw new InvalidResponseException(e);
		}
		// Reached when the server returned a null thread id; no notification is saved in that
		// case.
		return 0;
	}

	@Override
	public List<Recipient> getMessageRecipientList(String snsId, String userId, String threadId, String mode) throws SnsException {
		List<Recipient> recipientList = new ArrayList<Recipient>();

		// Recipients come from the thread's Inbox message with the highest message id.
		Message messageInfo = messageAdapter.getMessageMaxMessageId(snsId, userId, threadId, "Inbox");
		
		MessageThread thread = messageAdapter.getThreadItemDB(snsId, userId, threadId);

		Long _message_id = messageInfo.get_id();
		List<Recipient> messageRecipientList = messageAdapter.getMessageRecipient(userId, _message_id);
		List<Recipient> threadRecipientList = thread.getRecipients();

		// The thread's first recipient is the sender and always goes first in the result; its name
		// is looked up from the profile when missing.
		Recipient senderRecipient = threadRecipientList.get(0);
		if (senderRecipient.getRecipientName() == null) {
			ProfileBehavior profileBehavior = MySpaceProfileBehavior.getInstance(getContext());
			FriendEntry entry = profileBehavior.getProfileAvatar(snsId, userId, senderRecipient.getRecipientId());
			if (entry != null) {
				senderRecipient.setRecipientName(entry.getDisplayName());
			}
		}
		recipientList.add(senderRecipient);

		for (Recipient m : messageRecipientList) {

			String messageRecipientId = m.getRecipientId();

			// Except sender recipient id, because added first
			if (!messageRecipientId.equals(userId) && !messageRecipientId.equals(threadRecipientList.get(0).getRecipientId())
					&& Integer.parseInt(m.getRecipientId()) > 0) {
				if (m.getRecipientName() == null) {
					ProfileBehavior profileBehavior = MySpaceProfileBehavior.getInstance(getContext());
					FriendEntry entry = profileBehavior.getProfileAvatar(snsId, userId, m.getRecipientId());
					if(entry != null) {
						m.setRecipientName(entry.getDisplayName());
					}
				}
				recipientList.add(m);
			}
		}

		return recipientList;
	}

	@Override
	public List<Uri> refreshAllThreadUriList(String snsId, String userId, String mode) {
		List<Uri> newThreadUriList = null;

		notifyThreadStarted();
		notifyThreadManualRefreshStarted(snsId);

		try {
			refreshAllThreadListInServer(snsId, userId, mode);
			newThreadUriList = messageAdapter.getThreadUriList(snsId, userId, mode, getPageNum());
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
	 * Supplies the MySpace profile behavior, send-notification intent action and failed-message
	 * icon to the shared notification code, passing the captcha marker through unchanged.
	 */
	protected void saveNotification(String snsId, String userId, String threadId, String recipientId,
	                                String title, String message, String captcha) throws ServerConnectFail,
			InvalidResponseException {
		ProfileBehavior profileBehavior =
				MySpaceProfileBehavior.getInstance(getContext());
		String intentAnctionSNS =
				"com.lge.sns.message.intent.action.myspace.MESSAGE_SEND_NOTIFICATION";
		int iconId = R.drawable.noti_ms_msg_failed;

		super.saveNotification(snsId, userId, threadId, recipientId, title, message, profileBehavior,
				intentAnctionSNS, captcha, iconId);
	}
}
