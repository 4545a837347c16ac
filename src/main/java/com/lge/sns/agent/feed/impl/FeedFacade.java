/*
 * Dispatches each feed operation to a per-network FeedBehavior singleton picked from the snsId, so
 * callers never handle a network-specific class directly. Most methods only pass their arguments
 * through. The extra logic here chooses between home and profile posting paths, cancels a pending
 * fetch before queuing a background one, and keeps a per-snsId guard set so two list refreshes for
 * the same network cannot overlap. Two static bitmap caches are shared by all instances and are
 * emptied together whenever the CacheManager reports low memory.
 */
package com.lge.sns.agent.feed.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.BaseFacade;
import com.lge.sns.agent.CacheManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.feed.LikeTag;
import com.lge.sns.util.LRUHashMap;
import com.lge.sns.util.Logging;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;

public class FeedFacade extends BaseFacade 
	implements IFeedFacade
{
	/**
	 * Shared by every FeedFacade and capped at 20 entries with LRU eviction. Each value is a
	 * SoftReference, so the garbage collector can reclaim a bitmap while its key is still cached,
	 * and a present key whose reference has been cleared has to be treated as a miss.
	 */
	static LRUHashMap<String, SoftReference<Bitmap>> bitmapCache 
            = new LRUHashMap<String, SoftReference<Bitmap>>(20);

	/**
	 * A second cache with the same 20-entry LRU and soft-reference rules, kept separate so filling
	 * one never evicts entries from the other.
	 */
	static LRUHashMap<String, SoftReference<Bitmap>> orgBitmapCache 
            = new LRUHashMap<String, SoftReference<Bitmap>>(20);
	static {
		// This runs once per class load, not per instance, so a single low-memory hook clears both
		// maps at the same time.
		CacheManager.getInstance().addCacheManagable(new CacheManager.CacheManagable(){
			@Override
			public void onLowMemory() {
				bitmapCache.clear();
				orgBitmapCache.clear();
			}
			});
	
	}

    /**
     * Holds the snsIds whose feed list refresh is running. Every check, add and removal is done
     * while locked on this set, so two threads cannot both find a network idle. The set belongs to
     * one instance, so it only guards calls made through the same FeedFacade.
     */
    private final HashSet<String> feedListInsert = new HashSet<String>();

	public FeedFacade(Context context) {
		super(context);
	}
	
	@Override
    public int postFeed(String snsId, String userId, String recipientId, String feedType, String comment) throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        // If feedType equals this network's home type from FeedBehavior.feedTypeHome, the call
        // goes to behavior.postFeed; any other type goes to postFeedProfile. feedType must be
        // non-null because equals is called on it.
        return (feedType.equals(FeedBehavior.feedTypeHome.get(snsId)))? behavior.postFeed(snsId, userId, recipientId, feedType, comment): behavior.postFeedProfile(snsId, userId, recipientId, feedType, comment);
    }
	
	@Override
	public int postFeedAIDL(String snsId, String userId, String recipientId, String feedType, String comment) throws ServerConnectFail, InvalidResponseException {
		FeedBehavior behavior = getBehavior(snsId);
		// Always takes the profile posting path whatever feedType is, unlike postFeed, which can
		// choose the home path.
		return behavior.postFeedProfile(snsId, userId, recipientId, feedType, comment);
	}

	@Override
    public int deleteFeed(String snsId, String userId, String feedType, String feedId) throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.deleteFeed(snsId, userId, feedType, feedId);
    }
    
	@Override
    public int setLikeFeed(String snsId, String userId, String feedType, String feedId, String likeFlag) throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.setLikeFeed(snsId, userId, feedType, feedId, likeFlag);
    }
    
	@Override
    public void getFeedAttachment(String snsId, String userId, String feedType, String feedId, FeedAttachmentListCallback callback) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.getFeedAttachment(snsId, userId, feedType, feedId, callback);
    }

	@Override
    public List<LikeTag> getLikeList(String snsId, String userId, String feedId, int pageNum) throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.getLikeList(snsId, userId, feedId, pageNum);
    }

	@Override
	public List<Feed> refreshFeedList(String snsId, String userId, String ownerId, String sFeedType)
			throws ServerConnectFail, InvalidResponseException {
        // The contains check and the add run in one synchronized block. A second caller for the
        // same snsId during a refresh gets null instead of a list, so callers must read null as
        // "busy" rather than "empty".
        synchronized (feedListInsert) {
            if (feedListInsert.contains(snsId)) {
                Logging.w("FeedFacade","now updating... return");
                return null;
            } else {
                feedListInsert.add(snsId);
            }
        }
        
        List<Feed> list = null;
		try {
		    FeedBehavior behavior = getBehavior(snsId);
			list = behavior.refreshFeedList(snsId, userId, ownerId, sFeedType);
		} catch (ServerConnectFail  e) {
		    // A ServerConnectFail is rewrapped and keeps its type. Every other exception becomes
		    // InvalidResponseException, including the NullPointerException raised when an
		    // unsupported snsId gives a null behavior.
		    throw new ServerConnectFail(e);
        } catch (Exception e) {
            throw new InvalidResponseException(e);

		} finally {
	        // The mark is cleared in finally, on success and on every failure, so an exception
	        // never leaves the network blocked for later refreshes.
	        synchronized (feedListInsert) {
	            feedListInsert.remove(snsId);
	        }
		}
		return list;
	}

	@Override
	public int refreshAllFeedList(String snsId, String userId, String ownerId, String feedType, String eCategory, FeedUpdateCallback callback) throws ServerConnectFail, InvalidResponseException {
		// Returns 0 when the network is busy. Otherwise the result stays 1 whether the behavior
		// succeeds or throws, because failures are only printed here and never rethrown.
		int result = 1;
		 synchronized (feedListInsert) {
	            if (feedListInsert.contains(snsId)) {
	                Logging.w("FeedFacade","now updating... return");
	                return 0;
	            } else if(userId.equals(ownerId)) {
	                feedListInsert.add(snsId);
	            }
	        }
        
		try {
		    FeedBehavior behavior = getBehavior(snsId);
			behavior.refreshAllFeedList(snsId, userId, ownerId, feedType, eCategory, 1, callback);
		} catch (Exception e) {
			e.printStackTrace();
			result = 1;
		} finally {
	        synchronized (feedListInsert) {
	            feedListInsert.remove(snsId);
	        }
		}
		return result;
	}
	
	@Override
	public void addFeedUpdateListener(String snsId, FeedUpdateListener listener) {
	    FeedBehavior behavior = getBehavior(snsId);
	    behavior.addFeedUpdateListener(listener);
	}
	
	@Override
	public void removeFeedUpdateListener(String snsId, FeedUpdateListener listener) {
	    FeedBehavior behavior = getBehavior(snsId);
	    behavior.removeFeedUpdateListener(listener);
	}
	
	@Override
	public void addFeedCommentUpdateListener(String snsId, FeedCommentUpdateListener listener) {
	    FeedBehavior behavior = getBehavior(snsId);
	    behavior.addFeedCommentUpdateListener(listener);
	}	

    @Override
	public void removeFeedCommentUpdateListener(String snsId, FeedCommentUpdateListener listener) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.removeFeedCommentUpdateListener(listener);
    }

    @Override
    public void addFeedAttachmentUpdateListener(String snsId, FeedAttachmentUpdateListener listener) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.addFeedAttachmentUpdateListener(listener);
    }

    @Override
    public void removeFeedAttachmentUpdateListener(String snsId, FeedAttachmentUpdateListener listener) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.removeFeedAttachmentUpdateListener(listener);
    }
    
    @Override
    public void addFeedMentionListener(String snsId, FeedMentionListener listener) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.addFeedMentionListener(listener);
    }

    @Override
    public void removeFeedMentionListener(String snsId, FeedMentionListener listener) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.removeFeedMentionListener(listener);
    }
    
	private FeedBehavior getBehavior(String snsId) {
	    FeedBehavior behavior = null;
        // Maps "fb", "tw", "ms" and "ok" to their singleton behaviors, and the equals calls are
        // null-safe. Any other id, including null, returns null. Every caller then dereferences
        // the result, so an unsupported snsId ends in a NullPointerException, which
        // refreshFeedList wraps and refreshAllFeedList swallows.
        if("fb".equals(snsId)) {
            behavior = FacebookFeedBehavior.getInstance(getContext());
        } else if("tw".equals(snsId)) {
            behavior = TwitterFeedBehavior.getInstance(getContext());
        }
	    else if ("ms".equals(snsId)) {
	    	behavior = MySpaceFeedBehavior.getInstance(getContext());
	    } 
	    else if ("ok".equals(snsId)) {
	    	behavior = OrkutFeedBehavior.getInstance(getContext());
	    }
        return behavior;
    }
	
    //feed list
    @Override
    public void getFeedList(String snsId, String userId, String ownerId,
            String feedType, String eCategory, int pageNum, FeedUpdateCallback callback) {
        // Cancels whatever the behavior has pending for this snsId and feedType before the new job
        // is queued. The wall-to-wall variant does the same with the fixed type walltowall.
        getFeedCancel(snsId, feedType);
        FeedBehavior behavior = getBehavior(snsId);
        // The job manager is looked up by the behavior's getKeyBackJob key, and the job is handed
        // to it instead of running on the calling thread. friendId is null here because only the
        // wall-to-wall variant targets a friend.
        BackgroundJobManager backgroundManager = BackgroundJobManager.getInstance(behavior.getKeyBackJob(snsId));
        backgroundManager.addAndStartJob(behavior.getFeedListJob(snsId, userId, ownerId, null, feedType, eCategory, pageNum, "client", -1, callback));
    }

    public void getFeedCancel(String snsId, String feedType) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.getFeedCancel(snsId, feedType);
    }
    
    @Override
    public void initFeed(String snsId) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.initFeed(snsId);
    }
    
    @Override
    public List<Feed> getFeedList(String snsId, String userId,
            String ownerId, String feedType, String eCategory, int pageNum) throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        // Synchronous counterpart of the callback version: it runs on the calling thread, cancels
        // nothing and passes friendId as null.
        return behavior.getFeedList(snsId, userId, ownerId, null, feedType, eCategory, pageNum);
    }
    
    @Override
    public List<Feed> getWallToWallFeedList(String snsId, String userId, String ownerId, String friendId, int pageNum)throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        // Same fetch narrowed to friendId, with feed type walltowall and category all.
        return behavior.getFeedList(snsId, userId, ownerId, friendId, "walltowall", "all", pageNum);
    }

    @Override
    public void getFeedForWidgetList(String snsId, String userId, FeedUpdateCallback callback) {
        FeedBehavior behavior = getBehavior(snsId);
        // Both widget calls request page 1. This one passes true for the boolean flag, and
        // refreshAllFeedForWidgetList passes false.
        behavior.getFeedForWidgetList(snsId, userId, 1, true, callback);
    }
    
    @Override
    public void refreshAllFeedForWidgetList(String snsId, String userId, FeedUpdateCallback callback) {
    	FeedBehavior behavior = getBehavior(snsId);
        behavior.getFeedForWidgetList(snsId, userId, 1, false, callback);
    }
    
    @Override
    public long getFeedForWidgetListUpdatedTime(String snsId, String userId) {
        FeedBehavior behavior = getBehavior(snsId);
        // userId is ignored. The false flag keeps this timestamp apart from the one read by
        // getFeedAIDLWidgetListUpdatedTime, which passes true.
        return behavior.getFeedForWidgetListUpdatedTime(snsId, false);
    }
    
    @Override
    public void setFeedForWidgetListUpdatedTime(String snsId, long currentTime) {
        FeedBehavior behavior = getBehavior(snsId);
        behavior.setFeedForWidgetListUpdatedTime(snsId, currentTime);
    }
    
    @Override
    public long getFeedAIDLWidgetListUpdatedTime(String snsId, String userId) {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.getFeedForWidgetListUpdatedTime(snsId, true);
    }
    
	@Override
	public Feed getFeedItem(String snsId, String userId, String ownerId, String feedType, String feedId) throws ServerConnectFail, InvalidResponseException  {
	    FeedBehavior behavior = getBehavior(snsId);
	    return behavior.getFeedItem(snsId, userId, ownerId, feedType, feedId);
	}

	@Override
	public void getWallToWallFeedList(String snsId, String userId, String ownerId, String friendId, int pageNum, FeedUpdateCallback callback) {
		getFeedCancel(snsId, "walltowall");
		FeedBehavior behavior = getBehavior(snsId);
		BackgroundJobManager backgroundManager = BackgroundJobManager.getInstance(behavior.getKeyBackJob(snsId));
		backgroundManager.addAndStartJob(behavior.getFeedListJob(snsId, userId, ownerId, friendId, "walltowall", "all", pageNum, "client", -1, callback));
	}

	@Override
	public void getFeedCommentList(final String snsId, String userId, String feedId, int pageNum, int commentCnt, FeedCommentListCallback callback) throws ServerConnectFail, InvalidResponseException  {
	    FeedBehavior behavior = getBehavior(snsId);
	    behavior.getFeedCommentList(snsId, userId, feedId, pageNum, commentCnt, callback);
	}

	@Override
	public int postFeedComment(final String snsId, String userId, final String feedType,
			final String feedId, String comment) throws ServerConnectFail, InvalidResponseException {
	    FeedBehavior behavior = getBehavior(snsId);
	    return behavior.postFeedComment(snsId, userId, feedType, feedId, comment);
	}

	@Override
	public int deleteFeedComment(final String snsId, final String userId, final String feedType,
			final String feedId, final String commentId) throws ServerConnectFail, InvalidResponseException {
		FeedBehavior behavior = getBehavior(snsId);
        return behavior.deleteFeedComment(snsId, userId, feedType, feedId, commentId);
    }

    @Override
    public int postLink(String snsId, String userId, String feedType, String sFeed, String sURL) throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.postLink(snsId, userId, feedType, sFeed, sURL);
    }

    @Override
    public int postRetweet(String snsId, String userId, String feedType, String feedId) throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.postRetweet(snsId, userId, feedType, feedId);
    }

	@Override
	public int postFeedMS(String snsId, String userId, String recipientId,
			String feedType, String comment, String sMoodFieldText,
			String sMoodEmoticon) throws ServerConnectFail, InvalidResponseException {
		FeedBehavior behavior = getBehavior(snsId);
	    // The feed type "comments" goes to the synchronous postFeedMSProfile. Any other type goes
	    // to postFeedMS, which in MySpaceFeedBehavior returns 1 at once and posts on a background
	    // thread.
	    return (feedType.equals("comments"))? behavior.postFeedMSProfile(snsId, userId, recipientId, feedType, comment, sMoodFieldText, sMoodEmoticon): behavior.postFeedMS(snsId, userId, recipientId, feedType, comment, sMoodFieldText, sMoodEmoticon);
	}
	
	@Override
	public int postFeedMSAIDL(String snsId, String userId, String recipientId,
			String feedType, String comment, String sMoodFieldText,
			String sMoodEmoticon) throws ServerConnectFail, InvalidResponseException {
		FeedBehavior behavior = getBehavior(snsId);
		// Always uses the synchronous profile path, so the returned value reflects the server
		// outcome rather than an optimistic 1.
		return behavior.postFeedMSProfile(snsId, userId, recipientId, feedType, comment, sMoodFieldText, sMoodEmoticon);
	}

	@Override
	public int postReply(String snsId, String userId, String ownerId, String ownerName, String feedId, 
			String feedType, String comment) throws ServerConnectFail, InvalidResponseException {
		FeedBehavior behavior = getBehavior(snsId);
        // Makes the same home-versus-profile choice as postFeed, based on this network's home feed
        // type.
        return (feedType.equals(FeedBehavior.feedTypeHome.get(snsId)))? behavior.postReply(snsId, userId, ownerId, ownerName, feedId,feedType,  comment): behavior.postReplyProfile(snsId, userId, ownerId, ownerName, feedId,feedType,  comment);
	}

    @Override
    public String[] getLinkList(String snsId, String jsonLink) throws Exception {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.getLinkList(snsId, jsonLink);
    }

    @Override
    public String getShortURL(String snsId, String userId, String longURL) throws ServerConnectFail, InvalidResponseException {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.getShortURL(snsId, userId, longURL);
    }

    @Override
    public FeedAttachment getFeedAttachmentItem(String snsId, String userId, String fileId) {
        FeedBehavior behavior = getBehavior(snsId);
        return behavior.getFeedAttachmentItem(snsId, userId, fileId);
    }
}
