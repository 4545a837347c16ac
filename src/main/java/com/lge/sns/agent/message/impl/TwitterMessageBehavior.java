/*
 * Keeps Twitter direct-message threads in step with the server and sends new messages, on top of
 * the shared MessageBehavior helpers. Refresh methods read the last stored thread id per box from
 * the content adapter, ask the network handler either for threads after that id or for the first
 * page, and hand the result to the base class's store helpers before notifying listeners.
 * getThreadList runs on a background thread and records the last delivered thread id per
 * "snsId/userId/mode" key in toMessageIdbyMore, which refreshAllThreadListInServer also writes, so
 * both share one paging cursor. Network errors map to ServerConnectFail, UnauthorizatedException
 * for HTTP 401, InvalidStatusCodeException for other statuses, and InvalidResponseException
 * otherwise.
 */
package com.lge.sns.agent.message.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.content.message.MessageContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFeedNetworkHandler;
import com.lge.sns.networkadapter.IMessageNetworkHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.NotificationUtil;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;

public class TwitterMessageBehavior extends MessageBehavior {
	/**
	 * Single shared instance, built on the first getInstance call with that call's context;
	 * contexts passed to later calls are ignored.
	 */
	private static TwitterMessageBehavior instance;

	/**
	 * Reads the last modified thread id per box and deletes stored threads before a full reload.
	 */
	private final MessageContentAdapter messageAdapter;

	protected TwitterMessageBehavior(Context ctx) {
		super(ctx);

		messageAdapter = new MessageContentAdapter(ctx.getContentResolver());
	}

	public static TwitterMessageBehavior getInstance(Context ctx) {
		if (instance == null) {
			instance = new TwitterMessageBehavior(ctx);
		}
		return instance;
	}

	@Override
	public int refreshThreadList(String snsId, String userId, String mode)
			throws ServerConnectFail, InvalidResponseException {
		int result = 0;

		// Returns 1 whenever a list came back, even an empty one; an unrecognised mode yields null
		// and so 0.
		if (refreshThreadListByMessageId(snsId, userId, mode) != null) {
			result = 1;
		}

		return result;

	}

	@Override
	public List<MessageThread> refreshNewThreadList(String snsId, String userId)
			throws ServerConnectFail, InvalidResponseException {
		// Only the inbox is checked for new threads here.
		List<MessageThread> messageThreadlist = refreshThreadListByMessageId(
				snsId, userId, "Inbox");

		// Listeners hear nothing when no threads arrived, so an empty refresh triggers no start or
		// finish event.
		if (messageThreadlist != null && messageThreadlist.size() > 0) {
			notifyThreadRefreshStarted();
			for (MessageThread deltaThread : messageThreadlist) {
				notifyThreadRefreshAdded(deltaThread);
			}
			notifyThreadRefreshFinished();
		}

		return messageThreadlist;
	}

	/**
	 * Returns only the last list fetched: in "All" mode that is the outbox list, so callers never
	 * see the inbox threads through the return value.
	 */
	public List<MessageThread> refreshThreadListByMessageId(String snsId,
			String userId, String mode) throws ServerConnectFail,
			InvalidResponseException {

		int pageNum = getPageNum();
		int pageSize = getThreadPageSize();
		String FromMessageId = null;
		String ToMessageId = null;
		List<MessageThread> messageThreadlist = null;

		// Inbox uses FromMessageId and outbox uses ToMessageId; a null id means nothing is stored
		// yet for that box.
		if ("All".equalsIgnoreCase(mode)) {
			FromMessageId = messageAdapter.getLastModifiedThread(snsId, userId,
					"Inbox");
			ToMessageId = messageAdapter.getLastModifiedThread(snsId, userId,
					"Outbox");
		} else if ("Inbox".equalsIgnoreCase(mode)) {
			FromMessageId = messageAdapter.getLastModifiedThread(snsId, userId,
					"Inbox");
		} else if ("Outbox".equalsIgnoreCase(mode)) {
			ToMessageId = messageAdapter.getLastModifiedThread(snsId, userId,
					"Outbox");

		}

		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			if ("All".equalsIgnoreCase(mode)) {
				// With a stored id, only threads from that id up to
				// Global.DEFAULT_TWITTER_NMESSAGEIDTO are requested and stored through the ChkMax
				// variant; without one, the first page is fetched and stored whole.
				if (FromMessageId != null) {
					messageThreadlist = messageNetworkHandler
							.getThreadInboxServer(userId, FromMessageId,
									Global.DEFAULT_TWITTER_NMESSAGEIDTO,
									pageNum, pageSize);

					refreshThreadByThreadListChkMax(snsId, userId,
							"Inbox", messageThreadlist);
				} else {
					messageThreadlist = messageNetworkHandler.getThreadInbox(
							userId, pageNum, pageSize);
					refreshThreadByThreadList(snsId, userId, "Inbox",
							messageThreadlist);
				}
				if (ToMessageId != null) {
					messageThreadlist = messageNetworkHandler
							.getThreadOutboxServer(userId, ToMessageId,
									Global.DEFAULT_TWITTER_NMESSAGEIDTO,
									pageNum, pageSize);
					refreshThreadByThreadListChkMax(snsId, userId,
							"Outbox", messageThreadlist);

				} else {
					messageThreadlist = messageNetworkHandler.getThreadOutbox(
							userId, pageNum, pageSize);
					refreshThreadByThreadList(snsId, userId,
							"Outbox", messageThreadlist);
				}

			} else if ("Inbox".equalsIgnoreCase(mode)) {
				if (FromMessageId != null) {
					messageThreadlist = messageNetworkHandler
							.getThreadInboxServer(userId, FromMessageId,
									Global.DEFAULT_TWITTER_NMESSAGEIDTO,
									pageNum, pageSize);
					refreshThreadByThreadListChkMax(snsId, userId,
							"Inbox", messageThreadlist);
				} else {
					messageThreadlist = messageNetworkHandler.getThreadInbox(
							userId, pageNum, pageSize);
					refreshThreadByThreadList(snsId, userId,
							"Inbox", messageThreadlist);
				}

			} else if (("Outbox").equalsIgnoreCase(mode)) {
				if (ToMessageId != null) {
					messageThreadlist = messageNetworkHandler
							.getThreadOutboxServer(userId, ToMessageId,
									Global.DEFAULT_TWITTER_NMESSAGEIDTO,
									pageNum, pageSize);
					refreshThreadByThreadListChkMax(snsId, userId,
							"Outbox", messageThreadlist);

				} else {
					messageThreadlist = messageNetworkHandler.getThreadOutbox(
							userId, pageNum, pageSize);
					refreshThreadByThreadList(snsId, userId, "Outbox",
							messageThreadlist);

				}

			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			// A 401 becomes UnauthorizatedException; any other HTTP status keeps its code and
			// message.
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
		// Stays null when mode matches none of "All", "Inbox" or "Outbox".
		return messageThreadlist;
	}

	@Override
	public void getThreadList(final String snsId, final String userId,
			final String mode, final int pageNum) throws ServerConnectFail,
			InvalidResponseException {

		synchronized (threadListUpdating) {
			if (threadListUpdating.contains(snsId)) {
				Logging.w("TwitterMessageBehavior", "now updating... return");
			}
		}

		// The fetch runs off the caller's thread, so this method returns at once and results reach
		// listeners only through the notify callbacks.
		Thread t = new Thread() {
			@Override
			public void run() {
				notifyThreadStarted();

				int count = 0;
				boolean nextPage = false;
				int pageSize = getThreadPageSize();

				// Used only as the lower bound when a later page is refetched from the server
				// below.
				String fromMessageId = "1";
				// Same key format as in refreshAllThreadListInServer, so a full reload resets the
				// cursor this method continues from.
				String key = snsId + "/" + userId + "/" + mode;

				List<MessageThread> threadList = new ArrayList<MessageThread>();
				// Page 12 gives 300 and still loads; page 13 gives 325 and reports zero threads
				// with no next page.
				if (pageNum * 25 > 300)
				// at most 300 threads (12 pages of 25)
				{
					notifyThreadUpdatedFinished(count, nextPage);
					notifyThreadFinished();
				} else {
					// Id of the last thread delivered for this key on the previous page, or null
					// if none has been recorded.
					String toMessageId = toMessageIdbyMore.get(key);

					try {
						IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
						// Later Inbox or Outbox pages need a recorded cursor; without one
						// threadList stays the empty list created above.
						if (pageNum == 1) {
							if ("All".equalsIgnoreCase(mode)) {

								threadList = getThreadAllList(snsId, userId,
										pageNum);

							} else if ("Inbox"
									.equalsIgnoreCase(mode)) {

								threadList = getThreadInOutboxList(snsId,
										userId, "Inbox", pageNum);
							} else if ("Outbox"
									.equalsIgnoreCase(mode)) {
								threadList = getThreadInOutboxList(snsId,
										userId, "Outbox", pageNum);

							}
						} else if ("All".equalsIgnoreCase(mode)) {
							threadList = getThreadAllList(snsId, userId,
									pageNum);

						} else if (toMessageId != null
								&& "Inbox".equalsIgnoreCase(mode)) {
							threadList = getThreadInOutboxListByMessageId(
									snsId, userId, "Inbox", pageNum,
									toMessageId);

						} else if (toMessageId != null
								&& "Outbox".equalsIgnoreCase(mode)) {
							threadList = getThreadInOutboxListByMessageId(
									snsId, userId, "Outbox", pageNum,
									toMessageId);

						}
						// A first page with no threads falls back to the network; every mode
						// except "Outbox", including "All", fetches the inbox, and the result is
						// stored under the requested mode.
						if (pageNum == 1 && threadList.size() == 0) {
							threadList = "Outbox".equalsIgnoreCase(mode)
									? messageNetworkHandler.getThreadOutbox(
											userId, pageNum, pageSize)
									: messageNetworkHandler.getThreadInbox(
											userId, pageNum, pageSize);
							refreshThreadByThreadList(snsId, userId, mode,
									threadList);
						} else if (pageNum != 1 && threadList.size() < 25) {
							threadList = "Outbox".equalsIgnoreCase(mode)
									? messageNetworkHandler.getThreadOutboxServer(
											userId, fromMessageId, toMessageId, 1, 25)
									: messageNetworkHandler.getThreadInboxServer(
											userId, fromMessageId, toMessageId, 1, 25);
							refreshThreadByThreadList(snsId, userId, mode,
									threadList);
						} else {
							// Only threads that came from the two list helpers are sent one by one
							// to listeners here.
							for (MessageThread thread : threadList) {
								notifyThreadUpdated(thread);
							}
						}

						// Whichever list ended up in threadList sets the count, the next-page flag
						// and the new cursor; for 25 threads the cursor becomes the 25th thread's
						// id.
						count = threadList.size();
						nextPage = nextPageCheck(count, 25);
						if (count > 0) {
							String to = threadList.get(count - 1)
									.getThreadId();
							toMessageIdbyMore.put(key, to);
						}

					} catch (Exception e) {
						Logging.e("TwitterMessageBehavior", "getThreadList...tw", e);
						notifyThreadFail(e);
					} finally {
						notifyThreadUpdatedFinished(count, nextPage);
						notifyThreadFinished();
					}
				}
			}
		};
		t.start();
	}
	
		
	@Override
	protected int refreshAllThreadListInServer(String snsId, String userId,
			String mode) throws ServerConnectFail, InvalidResponseException {

		// Fetches only the first page of each box, with the shared page number and size.
		int pageNum = getPageNum();
		int pageSize = getThreadPageSize();
		int count = 0;
		boolean nextPage = false;
		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			List<MessageThread> messageThreadList = null;

			// Both boxes are stored under mode "All", and messageThreadList ends as the outbox
			// list, which drives the count and cursor below.
			if ("All".equalsIgnoreCase(mode)) {
				messageAdapter.deleteAllThread(snsId, userId);
				messageThreadList = messageNetworkHandler.getThreadInbox(userId,
						pageNum, pageSize);
				refreshThreadByThreadList(snsId, userId, mode, messageThreadList);

				messageThreadList = messageNetworkHandler.getThreadOutbox(
						userId, pageNum, pageSize);
				refreshThreadByThreadList(snsId, userId, mode, messageThreadList);

			} else if ("Inbox".equalsIgnoreCase(mode)) {
				// Inbox and Outbox fetch before deleting, so a network failure leaves the stored
				// threads as they were, and each deletes only its own box. All mode deletes
				// first, so a failure there can leave the store empty or holding only the inbox.
				messageThreadList = messageNetworkHandler.getThreadInbox(userId,
						pageNum, pageSize);

				messageAdapter.deleteAllThread(snsId, userId, mode);
				refreshThreadByThreadList(snsId, userId, mode, messageThreadList);
			} else if (("Outbox").equalsIgnoreCase(mode)) {
				messageThreadList = messageNetworkHandler.getThreadOutbox(userId,
						pageNum, pageSize);

				messageAdapter.deleteAllThread(snsId, userId, mode);
				refreshThreadByThreadList(snsId, userId, mode, messageThreadList);

			}
			int inx = 0;
			// Leaves count equal to the list size, or 0 when no list was fetched.
			while (messageThreadList != null && inx < messageThreadList.size()) {
				count++;
				inx++;
			}

			nextPage = nextPageCheck(count, 25);
			// Saves the last thread's id as the paging cursor so getThreadList's next page
			// continues after this reload.
			if (count > 0) {
				String key = new StringBuilder().append(snsId).append("/").append(userId).append("/").append(mode).toString();
				String toMessageId = messageThreadList.get(count - 1).getThreadId();
				MessageBehavior.toMessageIdbyMore.put(key, toMessageId);
			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
			
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		}catch (Exception e) {
			throw new InvalidResponseException(e);
		}finally{
			notifyThreadUpdatedFinished(count, nextPage);
		}
		// Success always returns 1; failures surface only as exceptions.
		return 1;
		
	}

	@Override
	public List<Uri> refreshNewThreadUriList(String snsId, String userId)
			throws ServerConnectFail, InvalidResponseException {

		int pageNum = getPageNum();
		int pageSize = getThreadPageSize();
		String fromMessageId = null;
		// Fixed to "Inbox", so the mode checks below always pass and only the inbox is refreshed.
		final String mode = "Inbox";

		List<Uri> newThreadUriList = new ArrayList<Uri>();

		if (("Inbox").equalsIgnoreCase(mode) || ("Outbox").equalsIgnoreCase(mode)) {
			fromMessageId = messageAdapter.getLastModifiedThread(snsId, userId,
					mode);
		}

		try {
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			List<MessageThread> messageThreadlist;

			if (("Inbox").equalsIgnoreCase(mode)
					|| ("Outbox").equalsIgnoreCase(mode)) {
				// A stored id limits the request to newer threads; without one the first inbox
				// page is fetched and stored.
				if (fromMessageId != null) {
					messageThreadlist = messageNetworkHandler
							.getThreadInboxServer(userId, fromMessageId,
									Global.DEFAULT_TWITTER_NMESSAGEIDTO,
									pageNum, pageSize);
					newThreadUriList = refreshThreadUriByThreadListChkMax(
							snsId, userId, mode, messageThreadlist);
				} else {
					messageThreadlist = messageNetworkHandler.getThreadInbox(
							userId, pageNum, pageSize);
					newThreadUriList = refreshThreadUriByThreadList(snsId,
							userId, mode, messageThreadlist);
				}

				// When any URI comes back, listeners are told about every fetched thread, not only
				// those whose URIs were returned.
				if (newThreadUriList != null && newThreadUriList.size() > 0) {
					notifyThreadRefreshStarted();
					for (MessageThread deltaThread : messageThreadlist) {
						notifyThreadRefreshAdded(deltaThread);
					}
					notifyThreadRefreshFinished();
				}

			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
		return newThreadUriList;

	}

	@Override
	public int postMessage(String snsId, String userId, String recipientId,
			String threadId, String message, String title, int aidl)
			throws ServerConnectFail, InvalidResponseException {

		List<String> sThreadId = new ArrayList<String>();
		try {
			int result = 1;
			IMessageNetworkHandler messageNetworkHandler = getMessageNetworkHandler(snsId);
			IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);

			List<String> recipientListwithError = new ArrayList<String>();

			// Recipients are comma-separated; empty entries between commas are skipped.
			if (threadId == null || threadId.equals("")) {
				String[] recipientIdList = recipientId.trim().split(",");
				for (String recipient : recipientIdList) {

					if (!Util.isEmpty(recipient)) {
						// With aidl 1 the message handler posts a thread and any exception aborts
						// the whole send; other aidl values post a tweet of the form "d
						// <recipient> <title>", so one failing recipient does not stop the rest.
						if (aidl == 1) {
							sThreadId.add(messageNetworkHandler.postThread(userId, recipient, message, title));
						} else {
							// direct message sent as a "d <user> <text>" tweet
							try {
								String tweetMessage = new StringBuilder()
								.append("d ")
								.append(recipient)
								.append(" ")
								.append(title).toString();
								sThreadId.add(feedNetworkHandler.postFeed(userId,
										tweetMessage, null, null));
							} catch (Exception e) {
								recipientListwithError.add(recipient);
								// A null entry marks that recipient as failed for the result check
								// below.
								sThreadId.add(null);
							}

						}
					}
				}
			}

			// The product is 1 only when every id is non-null: ids [a, null, b] give 1*1*0*1 = 0.
			// With no recipients the result stays 1.
			for (String sId : sThreadId) {
				if (sId != null)
					result *= 1;
				else
					result *= 0;
			}

			// aidl 0 shows a toast on full success; aidl 0 or 2 raises a failure notification
			// naming the failed recipients, e.g. "bob,carol". aidl 1 produces no user-facing
			// message.
			if (result == 1 && aidl == 0) {
				saveToast();
			} else if (result == 0 && (aidl == 0 || aidl == 2)) {
				String recipientwithError = recipientListwithError.get(0);
				for (int inx = 1; inx < recipientListwithError.size(); inx++) {
					recipientwithError += "," + recipientListwithError.get(inx);
				}
				saveNotification(snsId, userId, null, recipientwithError,
						title, message);
			}
			// 1 means every recipient got an id, 0 means at least one failed.
			return result;
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}
	
	
	protected void saveNotification(String snsId, String userId, String threadId,
			String recipientId, String title, String message)
			throws ServerConnectFail, InvalidResponseException {

			String intentAnctionSNS = "com.lge.sns.message.intent.action.twitter.MESSAGE_SEND_NOTIFICATION";
			int iconId = R.drawable.noti_tw_msg_failed;
		String body = title;
		Logging.d("TwitterMessageBehavior","::saveNotification start..." + snsId );
		// The notification id comes from the current time truncated to an int, so separate
		// failures normally get separate notifications.
		int iTempID = (int) System.currentTimeMillis();
		String displayNameList = recipientId;
		// The ACTION_INSERT given to the constructor is replaced by the custom action on the next
		// line.
		Intent intent = new Intent(Intent.ACTION_INSERT);   
		intent.setAction(intentAnctionSNS);
        // The comma-joined recipient list goes into both display_name and friend_userid; body
        // carries the title.
        intent.putExtra("display_name", displayNameList); 
        intent.putExtra("friend_userid", recipientId);   
        intent.putExtra("sns_id", snsId);
        intent.putExtra("user_id", userId);
        intent.putExtra("subject", title);
        intent.putExtra("body", body);
        
        // Keeps the activity launched from this notification out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        
		NotificationUtil notificationUtil = new NotificationUtil(getContext());
		// The notification shows the localized "send failed" text with the title as body, and its
		// tap opens the intent built above.
		notificationUtil.sendNotify(snsId, userId, iTempID, getContext().getString(R.string.send_message_failed), body, intent, iconId, true);
		

	}	

}
