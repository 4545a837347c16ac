/*
 * Feed operations for one SNS, built on FeedBehavior. Most calls get the network handler for
 * snsId, call the server, then update local feed data and notify listeners through the parent's
 * notify, feedUpdate and feedInsert methods. Posting a feed or a comment is optimistic: a locally
 * built item is broadcast first and 1 is returned at once. A background thread then sends it and
 * either completes the item with the server id or removes it. Connect errors become
 * ServerConnectFail, HTTP 401 becomes UnauthorizatedException, other status codes become
 * InvalidStatusCodeException, and any other failure becomes InvalidResponseException.
 */
package com.lge.sns.agent.feed.impl;

import android.content.Context;
import android.util.Log;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedComment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.content.feed.FeedContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFeedNetworkHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.Date;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Facebook용 Feed Behavior로 정의된다. */
public class FacebookFeedBehavior extends FeedBehavior {
	
	/**
	 * Shared instance from getInstance. It is built from the first Context passed, and later
	 * Contexts are ignored.
	 */
	private static FacebookFeedBehavior instance = null;
	
	/**
	 * Content adapter bound to the ContentResolver of the context given at construction.
	 */
	private final FeedContentAdapter feedAdapter;
	
	public FacebookFeedBehavior(Context ctx) {
		super(ctx);
		feedAdapter = new FeedContentAdapter(ctx.getContentResolver());
	}
	
	/**
	 * Creates the instance on the first call only; every later call returns that same object,
	 * whatever ctx is.
	 */
	public static FacebookFeedBehavior getInstance(Context ctx) {
		if (instance == null) {
			instance = new FacebookFeedBehavior(ctx);
		}
		
		return instance;
	}
	
	@Override
	public int deleteFeed(String snsId, String userId, String feedType, String feedId)
			throws ServerConnectFail, InvalidResponseException {
		// Passes the call unchanged to FeedBehavior.deleteFeed.
		return super.deleteFeed(snsId, userId, feedType, feedId);
	}
				
	@Override
	public int postFeedComment(String snsId, String userId, String feedType,
			String feedId, String comment) throws ServerConnectFail,
			InvalidResponseException {
		
		try {
			// The handler is fetched here only so that a failure to get it reaches the caller
			// before anything is shown; the background thread fetches it again.
			getFeedNetworkHandler(snsId);
			// The provisional comment is built from the user's own profile, so its author is
			// always userId.
			FeedComment feedComment = setFeedComment(snsId, userId, feedType, feedId, comment);
			
			/* insert comment to local storage & notify to App */
			super.notifyFeedCommentAdded(feedComment, "post");
			
			/* request comment to be added to server & update at App*/
			bgPostFeedComment(snsId, userId, feedType, feedId, comment, feedComment);
			
		} catch (SNGConnectException scex) {
			throw new ServerConnectFail(scex);
		} catch (Exception ex) {
			throw new InvalidResponseException(ex);
		}
		
		// 1 only means the comment was accepted for sending. The server outcome arrives later
		// through the comment listeners, as an update carrying the server comment id or as a
		// removal.
		return 1;
	}
	
	// 서버 전송 전에 App에 먼저 보여줄 FeedComment 생성
	private FeedComment setFeedComment(String snsId, String userId, String feedType,
			String feedId, String comment) throws ServerConnectFail,
			InvalidResponseException {
		
		// Any failure, such as a null profile or a value that Long.parseLong rejects, is wrapped
		// as InvalidResponseException.
		try {
			
			SnsManager man = SnsManager.getInstance();
			IProfileFacade profilefacade = man.getProfile(getContext());
			Profile profile = profilefacade.getProfile(snsId, userId, userId);
			
			FeedComment feedComment = new FeedComment();
			// The local _id is a random number parsed from Util.randomValue because no server id
			// exists yet; the comment id is set only after the server answers.
			feedComment.set_id(Long.parseLong(Util.randomValue()));
			feedComment.setSnsId(snsId);
			feedComment.setUserId(userId);
			feedComment.setAuthorId(userId);
			feedComment.setFeedId(feedId);
			feedComment.setComment(comment);
			feedComment.setPublished(new Date());
			feedComment.setUserName(profile.getUserName());
			feedComment.setDisplayName(profile.getDisplayName());
			feedComment.setAvatarFile(profile.getAvatarFile());
			feedComment.setAvatarUrl(profile.getAvatarUrl());
			
			return feedComment;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new InvalidResponseException(ex);
		}
	}
	
	/**
	 * Sends the comment on a new thread. An empty returned id or any exception takes the
	 * optimistic comment back with notifyFeedCommentRemoved. Success stores the id, notifies an
	 * update with action "post" and refreshes the parent feed through feedUpdate.
	 */
	private void bgPostFeedComment(final String snsId, final String userId, final String feedType,
			final String feedId, final String comment, final FeedComment feedComment) {
		Thread t = new Thread() {
			public void run() {
				try {		
					IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
					String sCommentId = feedNetworkHandler.postFeedComment(userId, feedId, comment, "", "");
					
				 	if (Util.isEmpty(sCommentId)) {
				 		notifyFeedCommentRemoved(feedComment, "post");
				 	} else {
				 		feedComment.setCommentId(sCommentId);
				 		notifyFeedCommentUpdated(feedComment, "post");
				 		feedUpdate(snsId, userId, feedType, feedId, null);
				 	}			 	
				} catch (Exception ex) {
					ex.printStackTrace();
					notifyFeedCommentRemoved(feedComment, "post");
				}
				
			}
		};
		t.start();
	}

	@Override
	public int deleteFeedComment(String snsId, String userId, String feedType,
			String feedId, String commentId) throws ServerConnectFail,
			InvalidResponseException {
		
		// Unlike posting, deletion is synchronous. The server call comes first, and the feed is
		// refreshed only if that call returns without throwing; no comment-removed notification is
		// sent here.
		try {
			IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
			feedNetworkHandler.deleteFeedComment(userId, commentId, "", "");
			
			super.feedUpdate(snsId, userId, feedType, feedId, null);				
			
		} catch (SNGConnectException scex) {
			throw new ServerConnectFail(scex);
		} catch (HttpResponseException e) {
			// HTTP errors are split by status: 401 becomes UnauthorizatedException, and any other
			// status keeps its code and message in InvalidStatusCodeException.
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception ex) {
			throw new InvalidResponseException(ex);
		}
				
		return 1;
	}

	@Override
	public void getFeedCommentList(final String snsId, final String userId,
			final String feedId, final int pageNum, final int commentCnt,
			final IFeedFacade.FeedCommentListCallback cb) {
		
		// The whole fetch runs on a new thread and the method returns at once. The callback sees
		// Started, then at most one Fail, then always Finished from the finally block. After a
		// failure, Finished reports whatever count was reached and nextPage false.
		Thread t = new Thread() {
			public void run() {
				int count = 0;
				boolean nextPage = false;
				
				if (cb != null) {
					cb.onFeedCommentStarted(snsId, userId);
					Logging.d("FeedBehavior", "onFeedCommentStarted feedId=" + 
							feedId);
					Thread.yield();
				}
					
				try {
					IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
					/* for broadcast */
					for (FeedComment c : feedNetworkHandler.getFeedComment(userId, feedId, pageNum, 25)) {
						// Each fetched comment, page size 25, goes to the comment listeners with
						// action "get" and is counted; the callback itself receives only the
						// count.
						notifyFeedCommentAdded(c, "get");
						count++;
					}
					
					// The parent's nextPageCheck decides from count, page size and pageNum. A true
					// result is then overridden when commentCnt equals pageNum*25. For example,
					// page 2 with commentCnt 50 gives 2*25 = 50, so nextPage becomes false.
					nextPage = nextPageCheck(count, 25, pageNum, 2000);
					if (nextPage) {
						if (commentCnt == (pageNum*25)) {
							nextPage = false;
						} else {
							nextPage = true;
						}						
					}	
				} catch (SNGConnectException scex) {
					scex.printStackTrace();
					if (cb != null) {
						cb.onFeedCommentFail(snsId, userId, new ServerConnectFail(scex));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (cb != null) {
						cb.onFeedCommentFail(snsId, userId, new InvalidResponseException(ex));
					}					
				} finally {
					if (cb != null) {
						cb.onFeedCommentFinished(snsId, userId, count, nextPage);
						Logging.d("FeedBehavior", "onFeedCommentFinished feedId=" + 
									feedId + "   count=" + count + "  nextPage=" + nextPage);
					}
				}
			}
		};
		
		t.start();		
	}

	@Override
	public int setLikeFeed(String snsId, String userId, String category, String feedId,
			String accountId) throws ServerConnectFail,
			InvalidResponseException {
		
		// Returns 1 only when the server answers exactly "1", after refreshing the feed; any other
		// answer returns 0 and leaves local data alone.
		int res = 0;
		
		try {
			IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
			String result = feedNetworkHandler.postLikeMark(userId, feedId, accountId);
			
			// A null answer throws NullPointerException here, which the last catch turns into
			// InvalidResponseException.
			if (result.equals("1")) {
				super.feedUpdate(snsId, userId, category, feedId, null);
				res = 1;
			}
			
		} catch (SNGConnectException scex) {
			throw new ServerConnectFail(scex);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception ex) {
			throw new InvalidResponseException(ex);
		}
		
		return res;
	}
		
	@Override
	public int postFeed(String snsId, String userId,
			String recipientId, String feedType, String comment) throws ServerConnectFail,
			InvalidResponseException {
		
		try {
			getFeedNetworkHandler(snsId);
			// The provisional feed from the parent's setFeed gets canPostComment 1 and is
			// broadcast before any server call; 1 is returned as soon as the background thread
			// starts.
			Feed feed = super.setFeed(snsId, userId, recipientId, feedType, comment);
			/* temporal set value for app to avoid autotransition */
			feed.setCanPostComment(1);
			/* broadcast feed add event */
			super.notifyFeedAdded(feed);			
			/* process background */
			bgPostFeed(snsId, userId, recipientId, feedType, comment, feed);
		} catch (SNGConnectException scex) {
			throw new ServerConnectFail(scex);
		} catch (Exception ex) {
			throw new InvalidResponseException(ex);
		}
				
		return 1;
	}

	/**
	 * On success the feed receives the server id and a new published time, is saved through
	 * feedUpdate(feed), and the profile is refreshed. An empty id or any exception calls
	 * notifyFeedRemoved on the provisional feed.
	 */
	private void bgPostFeed(final String snsId, final String userId, 
			final String recipientId, final String feedType,
			final String comment, final Feed feed) {
		Thread t = new Thread() {
			public void run() {
				try {		
					IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
					String feedId = feedNetworkHandler.postFeed(userId, comment, feedType, recipientId);
					
				 	if (Util.isEmpty(feedId)) {
				 		notifyFeedRemoved(feed);
				 	} else {
				 		feed.setFeedId(feedId);
				 		feed.setPublished(new Date());
				 		feedUpdate(feed);
				 		
				 		/* refresh my profile for feed count */
				 		SnsManager man = SnsManager.getInstance();
				 		IProfileFacade profilefacade = man.getProfile(getContext());
				 		// An exception from this refresh also reaches the catch below, which calls
				 		// notifyFeedRemoved even though feedUpdate has already run.
				 		profilefacade.refreshProfile(snsId, userId, recipientId);	
				 	}			 	
				} catch (Exception ex) {
					ex.printStackTrace();
					notifyFeedRemoved(feed);
				}
			}
		};
		t.start();
	}

	@Override
	public int postFeedProfile(String snsId, String userId,
			String recipientId, String category, String feedId) throws ServerConnectFail,
			InvalidResponseException {
		
		// Synchronous variant: the server post comes first, and the local feed is built and
		// inserted only after a non-empty id comes back. It returns 0 for an empty id, 1 on
		// success and 2 when the error message contains the "User not visible" text.
		int res = 0;		
				
		try {
			IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
			// The parameter named feedId is sent as the post content, and it is also passed to
			// setFeed in the content position.
			String feedId2 = feedNetworkHandler.postFeed(userId, feedId, category, recipientId);
						
		 	Logging.d("FeedBehavior", "postFeed feedId=" + feedId2);
		 	
		 	if (Util.isEmpty(feedId2)) {
		 		res = 0;		/* 실행 실패 */
		 	} else {
		 		                   /* Local db update */
		 		Feed feed = super.setFeed(snsId, userId, recipientId, category, feedId);
		 		feed.setCanPostComment(1);
		 		feed.setFeedId(feedId2);
		 		feed.setPublished(new Date());
		 		// Inserted directly with feedInsert; on this path no provisional feed was
		 		// broadcast beforehand.
		 		feedInsert(feed);
		 		
		 		/* refresh my profile for feed count */
		 		SnsManager man = SnsManager.getInstance();
		 		IProfileFacade profilefacade = man.getProfile(getContext());
		 		profilefacade.refreshProfile(snsId, userId, recipientId);
		 		
		 		res = 1;
		 	}
		} catch (SNGConnectException scex) {
			throw new ServerConnectFail(scex);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else if (e.getMessage() != null &&
					e.getMessage().indexOf("sn_message=210 : User not visible") > -1 ) {
				// This is the only HTTP error here that ends in a return value instead of an
				// exception, and it matches a substring of the exception message.
				res = 2; //user not visible
				Logging.d("FeedBehavior", "==" + e.getMessage());
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		} catch (Exception ex) {
			throw new InvalidResponseException(ex);
		}
		
		return res;
	}
	
	@Override
	public int postLink(String snsId, String userId, String category, String likeId, String contents)
			throws ServerConnectFail, InvalidResponseException {
		
		// Posts a link, derives the local feed id from the returned link id, fetches that feed
		// through the parent's getFeedItem, inserts it locally and refreshes the user's own
		// profile.
		int res = 0;
		try {
			IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
			String sLinkId = feedNetworkHandler.postLink(userId, category, likeId, contents);
			
			if (Util.isEmpty(sLinkId)) {
				// This is thrown inside the try, so the final catch wraps it in a second
				// InvalidResponseException.
				throw new InvalidResponseException("postLink sLinkId null..");
			}
			
			// For example, user "42" and link id "7" give feed id "42_7".
			String feedId = userId + "_" + sLinkId;
			Feed feed = super.getFeedItem(snsId, userId, userId, category, feedId);
			feedInsert(feed);
			
			Log.d("FeedBehavior", "getFeedId=" + feed.getFeedId() +  
					"   getFeedType=" + feed.getFeedType() + 
					"   setCategory=" + feed.getCategory() + 
					"   setFeedAttachmentCnt=" + feed.getFeedAttachmentCnt());
			
			/* refresh my profile for feed count */
			SnsManager man = SnsManager.getInstance();
			IProfileFacade profilefacade = man.getProfile(getContext());
			profilefacade.refreshProfile(snsId, userId, userId);	
			
			res = 1;
		} catch (SNGConnectException scex) {
			throw new ServerConnectFail(scex);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			} else if (e.getMessage() != null &&
					e.getMessage().indexOf("sn_message=210 : User not visible") > -1 ) {
				// Both branches throw the same InvalidStatusCodeException; unlike postFeedProfile,
				// "User not visible" is not turned into a return code here.
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
				
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
			}
		}  catch (Exception e) {
			throw new InvalidResponseException(e);
		}
		
		return res;
	}

	@Override
	public String[] getLinkList(String snsId, String jsonLink) throws Exception {

		// Parses jsonLink as a JSON array and returns, for each element, sName joined with sText.
		// For example, {"sName":"a","sText":"b"} gives "ab".
		String[] linkList = null;
				
		try {
			// link json parsing
			JSONArray attachmentArr = new JSONArray(jsonLink);
			// data length
			linkList = new String[attachmentArr.length()];

			// json get data
			for (int i = 0; i < attachmentArr.length(); i++) {
				
				JSONObject json = attachmentArr.getJSONObject(i);
				
				String sName = json.optString("sName");
				String sText = json.optString("sText");
								
				linkList[i] = sName + sText;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Bad JSON or a non-object element discards the entries already filled, and null is
			// returned instead of an exception.
			linkList = null;
		}
		
		return linkList;
	}
}
