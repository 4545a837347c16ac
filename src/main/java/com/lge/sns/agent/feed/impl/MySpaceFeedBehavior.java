/*
 * Posts to MySpace, optionally with mood text and an emoticon, in two ways. postFeedMS shows the
 * post at once: it builds a local Feed, tells listeners it was added, and hands the real request
 * to a background thread, which later puts in the server's copy or announces the removal.
 * postFeedMSProfile posts on the calling thread instead. It looks up the new item, retrying once
 * after a pause, inserts it and returns 1, or returns 0 when the server result or the lookup
 * fails.
 */
package com.lge.sns.agent.feed.impl;

import android.content.Context;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFeedNetworkHandler;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import org.apache.http.client.HttpResponseException;

public class MySpaceFeedBehavior extends FeedBehavior{
	private static MySpaceFeedBehavior instance;
	
	public MySpaceFeedBehavior(Context context) {
		super(context);
	}
	
	/**
	 * Created lazily and then shared; the context from the first call is kept and later contexts
	 * are ignored.
	 */
	public static MySpaceFeedBehavior getInstance(Context context) {
		if(instance == null)
			instance = new MySpaceFeedBehavior(context);
		
		return instance;
	}
	
	@Override
	public int postFeedMS(final String snsId, final String userId, final String recipientId, final String feedType, final String comment, 
			final String sMoodFieldText, final String sMoodEmoticon) throws ServerConnectFail, InvalidResponseException 
	{
		try {
			// The returned handler is discarded; any exception from this call stops the post
			// before listeners see the local Feed.
			getFeedNetworkHandler(snsId);
			final Feed feed = setFeed(snsId, userId, recipientId, feedType, comment, sMoodFieldText, sMoodEmoticon);
			notifyFeedAdded(feed);
			bgPostFeed(snsId, userId, recipientId, feedType, comment, feed, sMoodFieldText, sMoodEmoticon);
			// A 1 here means only that the background post was started; the server's outcome
			// arrives later as a feed update or a removal.
			return 1;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
		
	}
	private Feed setFeed(String snsId, String userId, String recipientId, String feedType, String comment, 
			String sMoodFieldText, String sMoodEmoticon) throws InvalidResponseException{
		try {
			Feed feed = super.setFeed(snsId, userId, recipientId, feedType, comment);
			
			// Only the stream type carries mood data, and the emoticon is parsed with
			// Util.parseInt. Any failure, including one from the base setFeed, is rethrown as
			// InvalidResponseException.
			if (feedType.equals("stream")) {
				feed.setMoodFieldText(sMoodFieldText);
				feed.setMoodEmoticon(Util.parseInt(sMoodEmoticon));
			}
			
			return feed;
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidResponseException(e);
		}
	}
	/**
	 * Runs the network post on a new thread so the caller is not blocked. The local feed passed in
	 * must already have been announced, because every failure path undoes it with
	 * notifyFeedRemoved.
	 */
	private void bgPostFeed(final String snsId, final String userId, final String recipientId, final String feedType, final String comment, final Feed feed, 
            final String sMoodFieldText, final String sMoodEmoticon){
		Thread thread = new Thread() {
			public void run() {
                final String eCategory = (feedType.equals("comments"))? "Profile":"all";
                final String tmpOwnerId = feedType.equals(feedTypeHome.get(snsId))?null:feed.getAuthorId();
                getKeyFeedCache(snsId, userId, tmpOwnerId+null, feedType, eCategory);
			    try {
					IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
				

					String result = handler.postFeed(userId, comment, feedType, recipientId, sMoodFieldText, sMoodEmoticon );
						
					// Only the exact result "1" counts as success. The posted item is then looked
					// up as a stream entry with the comment text. If nothing is found, the code
					// waits 3 seconds and looks once more with a null comment, and a second miss
					// removes the local feed.
					if("1".equals(result)) {
						Feed newFeed = feedItem(snsId, userId, recipientId, "stream", comment );
						if(newFeed==null) {
							Logging.d("FeedBehavior", "bgPostFeed again......");
							Thread.sleep(3*1000);
							newFeed = feedItem(snsId, userId, recipientId, "stream", null);
							if(newFeed==null) {
								notifyFeedRemoved(feed);
							}
						}
						
						if(newFeed!=null) {
							Logging.d("FeedBehavior", "bgPostFeed newFeed="+newFeed.toString());
							// The server copy takes the local entry's _Id before feedUpdate, tying
							// it to the feed that postFeedMS already announced; the recipient's
							// profile is then refreshed.
							newFeed.set_Id(feed.get_Id());
							feedUpdate(newFeed);
							IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
							profilefacade.refreshProfile(snsId, userId, recipientId);
						}
					} else {
						notifyFeedRemoved(feed);
					}
					} catch (Exception e) {
					e.printStackTrace();
					notifyFeedRemoved(feed);
				}
			}
		};
		thread.start();
		
	}

	@Override
	public int postFeedMSProfile(String snsId, String userId,
			String recipientId, String feedType, String comment,
			String sMoodFieldText, String sMoodEmoticon) throws ServerConnectFail, InvalidResponseException {
		try {
			IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);

			String result = handler.postFeed(userId, comment, feedType, recipientId, sMoodFieldText, sMoodEmoticon );
	            
			Feed feed = null;
			boolean bSuccess = false;
			if("1".equals(result))
			{
				// Comments are looked up with their own type and the comment text, retried once
				// after 2 seconds, and get no profile refresh. Other types use the stream lookup
				// with a 3-second retry and then refresh the recipient's profile. A double miss on
				// either path returns 0 even though the server accepted the post.
				if(feedType.equals("comments"))	{
					feed = super.feedItem(snsId, userId, recipientId, feedType, comment);
					if(feed==null) {
						Thread.sleep(2*1000);
						feed = super.feedItem(snsId, userId, recipientId, feedType, comment);
						if(feed==null) {
							return 0;
						}
					}
					super.feedInsert(feed);
					bSuccess = true;
				}
				else {
					feed = feedItem(snsId, userId, recipientId, "stream", comment);
					if(feed==null) {
						Logging.d("FeedBehavior", "postFeedMSProfile again......");
						Thread.sleep(3*1000);
						feed = feedItem(snsId, userId, recipientId, "stream", null);
						if(feed==null) {
							return 0;
						}
						
					}
					Logging.d("FeedBehavior", "postFeedMSProfile feed="+feed.toString());
					super.feedInsert(feed);
					bSuccess = true;
					IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
					profilefacade.refreshProfile(snsId, userId, recipientId);
				}
		
			}
			
			return bSuccess? 1:0; 
		} catch(SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch(HttpResponseException e) {
			// A 401 becomes UnauthorizatedException. Any other status becomes
			// InvalidStatusCodeException, whether or not the message mentions a block or a
			// CAPTCHA, since those cases are only logged. An exception thrown from this catch is
			// not caught by the general catch below it.
			if(e.getStatusCode() == 401){
				throw new UnauthorizatedException();
			}
			
			if(e.getMessage()!=null && (e.getMessage().indexOf("has blocked you")>-1 || e.getMessage().indexOf("A CAPTCHA is required before continuing")>-1)) {
				Logging.d("FeedBehavior", "block==>"+e.getMessage());
            	throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
            }
			throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} 
		catch (Exception e) {
		throw new InvalidResponseException(e);
	}
	}

}
