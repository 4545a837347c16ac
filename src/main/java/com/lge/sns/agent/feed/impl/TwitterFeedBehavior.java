/*
 * Handles Twitter feed actions: retweets, replies, likes, status posts and photo-post
 * notifications. It relies on FeedBehavior for network handlers, stored feed items and change
 * notifications. postReply and postFeed first announce a provisional Feed through notifyFeedAdded
 * and return at once. A background thread then posts it, and either stamps the server id and date
 * onto the same object or removes it. The Profile variants post synchronously and insert a row
 * only after the server returns an id. Network failures become ServerConnectFail, HTTP 401 becomes
 * UnauthorizatedException, other HTTP statuses become InvalidStatusCodeException, and anything
 * else becomes InvalidResponseException.
 */
package com.lge.sns.agent.feed.impl;

import android.content.Context;

import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.content.feed.FeedContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFeedNetworkHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;

public class TwitterFeedBehavior extends FeedBehavior {
	/**
	 * Shared instance created by the first getInstance call; the constructor stays public, so
	 * separately built instances can also exist.
	 */
	private static TwitterFeedBehavior instance = null;
	private final FeedContentAdapter feedAdapter;

	/**
	 * Instantiates a new TwitterFeedBehavior
	 * 
	 * @param context
	 */
	public TwitterFeedBehavior(Context context) {
		super(context);
		feedAdapter = new FeedContentAdapter(context.getContentResolver());
	}

	/**
	 * Lazily creates the shared instance with the context of the first call; contexts passed in
	 * later calls are ignored.
	 */
	public static TwitterFeedBehavior getInstance(Context context) {
		if (instance == null)
			instance = new TwitterFeedBehavior(context);

		return instance;
	}

	/**
	 * Posts the retweet, then updates local state. For feed types other than "profileTweets", the
	 * stored item is read back, retitled and rewritten. For "profileTweets", a partial Feed flags
	 * the original as retweeted, and the new tweet with id sTweetId is fetched and inserted as its
	 * own row. On success it sets initFlag and returns 1.
	 */
	@Override
	public int postRetweet(String snsId, String userId, String feedType,
			String feedId) throws ServerConnectFail, InvalidResponseException {

		try {
			IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
			String sTweetId = feedNetworkHandler.postRetweet(userId, feedId);

			Logging.d("FeedBehavior", "sTweetId===>>"+sTweetId);
			if (!feedType.equals("profileTweets")) {
				Feed feed = super.getFeedItem(snsId, userId, userId, feedType,
						feedId);

				feed.setTitle("4");
				super.feedUpdate(snsId, userId, feedType, feedId, feed);
			} else {
				Feed feed = new Feed();
				feed.setSnsId(snsId);
				feed.setUserId(userId);
				feed.setFeedType(feedType);
				feed.setFeedId(feedId);
				feed.setTitle("4");
				feed.setRetweet(1);
				super.feedUpdate(feed);
				feed = super.getFeedItem(snsId, userId, userId, feedType, sTweetId);
				feed.setTitle("4");
				super.feedInsert(feed);
			}
			initFlag = true;
			return 1;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			// 401 unauthorization
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			}

			// twitter rate limiting
			if (e.getMessage() != null
					&& e.getMessage().indexOf("Request failed due to community API rate limiting") > -1)
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());

			// The rate-limit check above ends in the same exception as this fallback, so callers
			// get the status code and message either way.
			throw new InvalidStatusCodeException(e.getStatusCode(),
					e.getMessage());
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Returns 1 as soon as the reply is queued; the server outcome arrives later through feed
	 * update or removal notifications.
	 */
	@Override
	public int postReply(String snsId, String userId, String ownerId,
			String ownerName, String feedId, String feedType, String comment) throws ServerConnectFail,
			InvalidResponseException {
		/* The HTTP post itself runs on a separate thread. */
		try {
			// Called only for its exceptions, so a connection problem surfaces here as
			// ServerConnectFail before any provisional reply appears; the background thread
			// fetches the handler again.
			getFeedNetworkHandler(snsId);
			
			Feed feed = setFeedReply(snsId, userId, ownerId, ownerName, feedId, feedType, comment);
			super.notifyFeedAdded(feed);
			bgPostReply(snsId, userId, ownerId, ownerName, feedId, feedType, comment, feed);
			return 1;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}
	
	private Feed setFeedReply(String snsId, String userId, String ownerId,
			String ownerName, String feedId, String feedType, String comment) throws InvalidResponseException{
		try {
			Feed feed = null;
			feed = setFeed(snsId, userId, userId, feedType, "@" + ownerName
					+ comment);
			feed.setRepliedTweetId(feedId);
			feed.setRepliedTweetUserId(ownerId);
			feed.setRepliedTweetUserName(ownerName);
			
			return feed;
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * The Feed passed in is the same object the caller already announced. The thread updates it in
	 * place with the server id and current date and refreshes the user's own profile. If the
	 * returned id is empty or any exception occurs, it withdraws the feed with notifyFeedRemoved.
	 * Nothing waits for this thread.
	 */
	private void bgPostReply(final String snsId, final String userId,
			final String ownerId, final String ownerName, final String feedId,
			final String feedType, final String comment, final Feed feed) {
		/* Posts the reply on a separate thread. */
		Thread t = new Thread() {
			public void run() {
				try {
					IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
					String replyId = feedNetworkHandler.postReply(userId,
							ownerId, ownerName, feedId, comment);
					if (Util.isEmpty(replyId)) {
						notifyFeedRemoved(feed);
					} else {
						feed.setFeedId(replyId);
						feed.setPublished(new Date());
						feedUpdate(feed);
						
						IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
						profilefacade.refreshProfile(snsId, userId, userId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyFeedRemoved(feed);
				}
			}
		};
		t.start();
	}

	/**
	 * Synchronous reply. An empty reply id returns 0 and leaves the store untouched. Otherwise a
	 * new reply row is inserted with the server id, the user's profile is refreshed and 1 is
	 * returned. Unlike postRetweet, no rate-limit message is singled out.
	 */
	@Override
	public int postReplyProfile(String snsId, String userId, String ownerId,
			String ownerName, String feedId, String feedType, String comment) throws ServerConnectFail,
			InvalidResponseException {
		try {
			IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
			String replyId = feedNetworkHandler.postReply(userId, ownerId,
					ownerName, feedId, comment);
			Logging.d("FeedBehavior", "postReplyProfile feedId="+replyId);
			
			int result;
			if (Util.isEmpty(replyId)) {
				result = 0;
			} else {
				Feed feed = setFeedReply(snsId, userId, ownerId, ownerName, feedId, feedType, comment);
				feed.setFeedId(replyId);
				feed.setPublished(new Date());
				feedInsert(feed);
				
				IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
				profilefacade.refreshProfile(snsId, userId, userId);
				
				result = 1;
			}
			return result;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			// 401 unauthorization
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			}

			throw new InvalidStatusCodeException(e.getStatusCode(),
					e.getMessage());
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Returns the server reply parsed by Util.parseInt. The finally block writes the like locally
	 * whenever that reply parses to the same value as "1", with likeFlag stored as the like count.
	 */
	@Override
	public int setLikeFeed(String snsId, String userId, String feedType,
			String feedId, String likeFlag) throws ServerConnectFail,
			InvalidResponseException {
		
		String ret = null;
		try {
			IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
			ret = feedNetworkHandler.postLikeMark(userId, feedId, likeFlag);
			return Util.parseInt(ret);

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			// 401 unauthorization
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			}

			// twitter rate limiting
			if (e.getMessage() != null
					&& e.getMessage().indexOf("Request failed due to community API rate limiting") > -1) {
				// A rate-limit response counts as success: with ret set to "1", the finally block
				// records the like and the method returns the same value as a successful call.
				ret = "1";
			} else
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());

		} catch (Exception e) {
			throw new InvalidResponseException(e);
		} finally {
			if (Util.parseInt(ret) == Util.parseInt("1")) {
				Feed feed = new Feed();
				
				feed.setSnsId(snsId);
				feed.setUserId(userId);
				feed.setFeedType(feedType);
				feed.setFeedId(feedId);
				feed.setLikeCnt(Util.parseInt(likeFlag));
				feed.setTitle("3");
				super.feedUpdate(feed);
				initFlag = true;
			}
		}
		return Util.parseInt(ret);
	}
	
	// mode: 1 = added, 2 = updated, 3 = removed
	private void notifyMention(Feed feed, int mode){
		if(!Util.isEmpty(feed.getContent())){
			String me = "@"+feed.getDisplayName();
			if(feed.getContent().indexOf(me)>-1){
				feed.setFeedType("mention");
				if(mode==1) super.notifyFeedAdded(feed);
				else if (mode==2) super.notifyFeedUpdated(feed);
				else if(mode==3) super.notifyFeedRemoved(feed);
			}
		}
	}

	/**
	 * postMessage runs first. A result of 3 (direct message sent) or 4 (direct message failed or
	 * malformed) is returned unchanged and nothing is posted as a feed. Only 0 leads to a
	 * provisional feed with source "API", the notifications and the background post, after which
	 * the method returns 1.
	 */
	@Override
	public int postFeed(String snsId, String userId, String recipientId,
			String feedType, String comment) throws ServerConnectFail,
			InvalidResponseException {
		try {
			getFeedNetworkHandler(snsId);
			int messageValue = postMessage(snsId, userId, comment);
			if(messageValue == 0){
				Feed feed = null;
				feed = super.setFeed(snsId, userId, recipientId, feedType, comment);
				feed.setSource("API");
				notifyFeedAdded(feed);
				notifyMention(feed, 1);
				bgPostFeed(snsId, userId, recipientId, feedType, comment, feed);
				messageValue = 1;
			}
			return messageValue;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	private void bgPostFeed(final String snsId, final String userId,
			final String recipientId, final String feedType,
			final String comment, final Feed feed) {
		Thread t = new Thread() {
			public void run() {
				String eCategory = "all";
				String tmpOwnerId = null;
				// The owner part of the cache key is null for this service's home feed type and
				// the feed's author id for other types.
				if(feedType.equals(feedTypeHome.get(snsId))){
					tmpOwnerId = null;
				}else {
					tmpOwnerId = feed.getAuthorId();
				}
				getKeyFeedCache(snsId, userId, tmpOwnerId+null, feedType, eCategory);
				try {
					// On success the shared Feed gets the server id and date, is stored and
					// re-announced as an updated mention, and the recipient's profile is
					// refreshed. An empty id or any exception removes the provisional feed.
					IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
					String feedId = feedNetworkHandler.postFeed(userId, comment,
							feedType, recipientId);
					if (Util.isEmpty(feedId)) {
						notifyFeedRemoved(feed);
					} else {
						feed.setFeedId(feedId);
						feed.setPublished(new Date());
						feedUpdate(feed);
						notifyMention(feed, 2);
						
						IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
						profilefacade.refreshProfile(snsId, userId, recipientId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyFeedRemoved(feed);
				}
			}
		};
		t.start();
	}

	/**
	 * Synchronous post. Direct-message comments return 3 or 4 as in postFeed. Otherwise an empty
	 * server id gives 0, and a non-empty id inserts a new row, refreshes the recipient's profile
	 * and gives 1.
	 */
	@Override
	public int postFeedProfile(String snsId, String userId, String recipientId,
			String feedType, String comment) throws ServerConnectFail,
			InvalidResponseException {
		try {
			int messageValue = postMessage(snsId, userId, comment);
			if(messageValue == 0){
				IFeedNetworkHandler feedNetworkHandler = getFeedNetworkHandler(snsId);
				String feedId = feedNetworkHandler.postFeed(userId, comment,
						feedType, recipientId);			
				Logging.d("FeedBehavior", "postFeed feedId="+feedId);
				int result;
				if (Util.isEmpty(feedId)) {
					result = 0;
				} else {
					Feed feed = setFeed(snsId, userId, recipientId, feedType,
							comment);
					feed.setFeedId(feedId);
					feed.setPublished(new Date());
					feedInsert(feed);
					
					IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
					profilefacade.refreshProfile(snsId, userId, recipientId);
					
					result = 1;
				}
				messageValue = result;
			}
			return messageValue;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException httpException) {
			if (httpException.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			}
			throw new InvalidStatusCodeException(httpException.getStatusCode(),
					httpException.getMessage());
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Returns the provisional feed's local _Id as a string. postFeedPhotoUpdateNoti parses the
	 * same kind of value from feedIdTmp with Util.parseLong to target that entry.
	 */
	@Override
	public String postFeedPhotoAddNoti(String snsId, String userId, String recipientId,
			String feedType, String comment) throws InvalidResponseException {
		
		try {
			Feed feed = setFeed(snsId, userId, recipientId, feedType, comment);
			notifyFeedAdded(feed);
			notifyMention(feed, 1);
			
			return Long.toString(feed.get_Id());
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidResponseException(e);
		}
	}
	
	/**
	 * Lookup failures are swallowed and leave feed null. A found feed gets tmpFeed's attachment
	 * with a count of 1 after the profile refresh. Otherwise a bare Feed with only snsId and type
	 * is built; it has no feed id, so postFeedPhotoUpdate removes the provisional entry and
	 * returns 0.
	 */
	@Override
	public int postFeedPhotoUpdateNoti(String snsId, String userId,
			String recipientId, String feedType, String comment, String feedId, String feedIdTmp, 
			Feed tmpFeed)
			throws ServerConnectFail, InvalidResponseException {	
		Feed feed = null;
		try {
			feed = super.getFeedItem(snsId, userId, userId, feedType, feedId);
			
		} catch (Exception e) {
		}
		if(feed != null){
			IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
			profilefacade.refreshProfile(feed.getSnsId(), feed.getUserId(), feed.getUserId());
			
			feed.setFeedAttachment(tmpFeed.getFeedAttachment());			
			feed.setFeedAttachmentCnt(1);
		}else{
			feed = new Feed();	
			feed.setSnsId(snsId);
			feed.setFeedType(feedType);
		}
		// Points the update or removal at the provisional entry announced by postFeedPhotoAddNoti,
		// not at the stored item's own local id.
		feed.set_Id(Util.parseLong(feedIdTmp));
		return postFeedPhotoUpdate(feed);
	}

	/**
	 * An empty feed id withdraws the entry and returns 0. Otherwise the mention notification runs
	 * before feedUpdate, so a mentioning feed is stored and queued with type "mention". Attachment
	 * fetching is then queued on the job manager keyed by this service, and 1 is returned.
	 * Exceptions also withdraw the entry before being wrapped.
	 */
	private int postFeedPhotoUpdate(final Feed feed) throws ServerConnectFail, InvalidResponseException {
		try {			
			int result = 0;
			if (Util.isEmpty(feed.getFeedId())) {
				notifyFeedRemoved(feed); 
			} else {
				notifyMention(feed, 2);
				feedUpdate(feed); //DB update
				Logging.d("FeedBehavior", "postFeedPhotoUpdate noti success...................");
				List<Feed> feedList = new ArrayList<Feed>();
				feedList.add(feed);
				
				BackgroundJobManager jobManager = BackgroundJobManager.getInstance(getKeyBackJob(feed.getSnsId()));
				jobManager.addAndStartJob(getFeedAttachmentJob(feed.getSnsId(), feed.getUserId(), feed.getFeedType(), feedList));
				Logging.d("FeedBehavior", "feed.getSnsId()=" +feed.getSnsId()+"   feed.getUserId()=" +feed.getUserId()+ "   feed.getFeedType()=" + feed.getFeedType());
				result = 1;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			notifyFeedRemoved(feed);
			throw new InvalidResponseException(e);
		}
	}
	
	// Returns 0 for a normal post, 3 if sent as a direct message ("d <user> <text>"), 4 on failure
	private int postMessage(String snsId, String userId, String comment){
		// Starts at 4, and every later assignment comes after the last call that can throw. Any
		// exception, including a null comment, therefore returns 4.
		int result = 4;
		String recipient_screen_name = null;
		String message = null;
		String tempComment = null; 
		String[] arrValue = null;
		
		try {
			tempComment = comment.trim();
			// Only a lowercase or uppercase "d" followed by a single space counts as a direct
			// message; anything else returns 0 and is posted normally.
			if(tempComment.indexOf("d ")==0 ||tempComment.indexOf("D ")==0){
				tempComment = tempComment.trim();
				
				// Splitting on single spaces keeps empty tokens: "d  bob hi" gives ["d", "",
				// "bob", "hi"], so the recipient is the empty string. "d bob" has only two tokens
				// and returns 4.
				arrValue = tempComment.split(" ");
				if(arrValue.length >= 3){
					recipient_screen_name = arrValue[1];
					// The message starts at the first occurrence of the third token after the screen
					// name, so inner spacing is kept: "d bob hi  there" sends "hi  there" to "bob".
					message = tempComment.substring(tempComment.indexOf(arrValue[2], 2 + arrValue[1].length()));
				
					// The message facade's result decides the outcome: 1 maps to 3, any other
					// value to 4.
					IMessageFacade messagefacade = SnsManager.getInstance().getMessage(getContext());
					int messageResult = messagefacade.postMessage(snsId, userId, recipient_screen_name, null, null, message, 2);
					
					if(messageResult == 1) result = 3;					
					else result = 4;
				}else{
					result = 4;
				}
			}else{
				result = 0;
			}
		}catch (Exception e) {
		}
		
		return result;
	}

}
