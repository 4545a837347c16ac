/*
 * Maps a short SNS id ("fb", "tw", "ms" or "ok") to the intent action strings, drawable resources
 * and notification ids the client uses. It also keeps per-SNS counters of new messages, friends
 * and feed items in static maps. Most lookups are if/else chains over the id that throw a
 * RuntimeException for an id they do not list, while the notification-id methods return the "fb"
 * value instead. The counters share one pattern: get stores 0 for an unseen id, and clear returns
 * the old count before zeroing it.
 */
package com.lge.sns.client;

import com.lge.sns.R;

import java.util.HashMap;
import java.util.Map;

public class UIConst {
	public final static Map<String, Integer> feedIconMap = new HashMap<String, Integer>();
	/**
	 * Keyed by SNS id; only "fb" and "ms" have an entry, so a get for any other id returns null.
	 */
	public final static Map<String, Integer> feedFriendRequestMap = new HashMap<String, Integer>();
	/**
	 * Keyed by a feed filter value; "photo,video" is a single combined key, not two entries.
	 */
	public final static Map<String, Integer> feedFilterMap = new HashMap<String, Integer>();
	/**
	 * These three counters are keyed by SNS id; an id stays absent until it is first set or read,
	 * and reading an absent id inserts 0.
	 */
	private static HashMap<String, Integer> mNewMessageCount;
    private static HashMap<String, Integer> mNewFriendCount;
    private static HashMap<String, Integer> mNewFeedCount;
	
	static {
		feedFriendRequestMap.put("fb", R.string.friend_reqeust_message_fb);
		feedFriendRequestMap.put("ms", R.string.friend_reqeust_message_ms);

		feedFilterMap.put("all", R.string.feed_list_label_news_feed);
		feedFilterMap.put("profileStatus", R.string.feed_filter_profile_status);
		feedFilterMap.put("photo,video", R.string.feed_filter_photo_video);
		
		mNewMessageCount = new HashMap<String, Integer>();
		mNewFriendCount  = new HashMap<String, Integer>();
		mNewFeedCount    = new HashMap<String, Integer>();
	}
	
	/**
	 * Unlike the lookups below, this one checks for null, so a null id also ends in the
	 * RuntimeException rather than a NullPointerException.
	 */
	public static String getSnsLoginAction(String snsId) {
		if (snsId != null) {
			if (snsId.equals("fb")) {
				return "com.lge.sns.client.account.intent.action.FACEBOOK_LOGIN";
			} else if (snsId.equals("tw")) {
				return "com.lge.sns.client.account.intent.action.TWITTER_LOGIN";
			} else if (snsId.equals("ms")) {
				return "com.lge.sns.client.account.intent.action.MYSPACE_LOGIN";
			} else if (snsId.equals("ok")) {
				return "com.lge.sns.client.account.intent.action.ORKUT_LOGIN";
			}
		}
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	/**
	 * A null snsId throws NullPointerException from equals before the RuntimeException is reached.
	 * The same holds for every lookup below that calls snsId.equals directly.
	 */
	public static String getPlatformSettingsLoginAction(String snsId) {
	    if (snsId.equals("fb")) {
	        return "com.android.settings.intent.action.SNS_FACEBOOK_LOGIN";
	    } else if (snsId.equals("tw")) {
	        return "com.android.settings.intent.action.SNS_TWITTER_LOGIN";
	    } else if (snsId.equals("ms")) {
	        return "com.android.settings.intent.action.SNS_MYSPACE_LOGIN";
	    } else if (snsId.equals("ok")) {
	        return "com.android.settings.intent.action.SNS_ORKUT_LOGIN";
	    }
	    throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	/**
	 * Returns the header drawable for the id; "ok" returns the same drawable as "tw".
	 */
	public static int getTitleResourceId(String snsId) {
		if (snsId.equals("fb")) {
			return R.drawable.facebook_header;
		} else if (snsId.equals("tw")) {
			return R.drawable.twitter_header;
		} else if (snsId.equals("ms")) {
			return R.drawable.myspace_header;
		} else if (snsId.equals("ok")) {
			return R.drawable.twitter_header;
		}
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	/**
	 * Only "fb", "tw" and "ms" are listed here, so "ok" throws even though getTitleResourceId
	 * accepts it.
	 */
	public static int getTitleIconResourceId(String snsId) {
		if (snsId.equals("fb")) {
			return R.drawable.facebook_header_logo;
		} else if (snsId.equals("tw")) {
			return R.drawable.twitter_header_logo;
		} else if (snsId.equals("ms")) {
			return R.drawable.myspace_header_logo;
		}
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	public static String getProfileAction(String snsId) {
		if (snsId.equals("fb")) {
			return "com.lge.sns.profile.intent.action.VIEW_PROFILE";
		} else if (snsId.equals("tw")) {
			return "com.lge.sns.profile.intent.action.VIEW_PROFILE_TWITTER";
		} else if (snsId.equals("ms")) {
			return "com.lge.sns.profile.intent.action.VIEW_PROFILE_MYSPACE";
		} else if (snsId.equals("ok")) {
			return "com.lge.sns.profile.intent.action.VIEW_PROFILE_ORKUT";
		}
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	public static String getMenuAction(String snsId) {
		if (snsId.equals("fb")) {
			return "com.lge.sns.account.intent.action.VIEW_FACEBOOK_MENU";
		} else if (snsId.equals("tw")) {
			return "com.lge.sns.account.intent.action.VIEW_TWITTER_MENU";
		} else if (snsId.equals("ms")) {
			return "com.lge.sns.account.intent.action.VIEW_MYSPACE_MENU";
		} else if (snsId.equals("ok")) {
			return "com.lge.sns.account.intent.action.VIEW_ORKUT_MENU";
		}
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	/**
	 * Returns the generic search action for "fb" and "ms" and a following-list action for "tw";
	 * "ok" throws.
	 */
	public static String getMenuFriendsAction(String snsId) {
		if (snsId.equals("fb")) {
			return "android.intent.action.SEARCH";
		} else if (snsId.equals("tw")) {
			return "com.lge.sns.profile.intent.action.VIEW_TWITTER_FOLLOWING";
		} else if (snsId.equals("ms")) {
			return "android.intent.action.SEARCH";
		}
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	/**
	 * This and getFeedNotiIconID return the same drawable for each listed id; "ok" is not listed
	 * and throws.
	 */
	public static int getMsgNotiIconID(String snsId) {
		if (snsId.equals("fb")) {
			return R.drawable.noti_fb_msg;
		} else if (snsId.equals("tw")) {
			return R.drawable.noti_tw_msg;
		} else if (snsId.equals("ms")) {
			return R.drawable.noti_ms_msg;
		} 
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	public static int getFeedNotiIconID(String snsId) {
		if (snsId.equals("fb")) {
			return R.drawable.noti_fb_msg;
		} else if (snsId.equals("tw")) {
			return R.drawable.noti_tw_msg;
		} else if (snsId.equals("ms")) {
			return R.drawable.noti_ms_msg;
		} 
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	/**
	 * Only "fb" and "ms" have a friend-request icon, so "tw" and "ok" throw.
	 */
	public static int getFriendNotiIconID(String snsId) {
		if (snsId.equals("fb")) {
			return R.drawable.noti_fb_friend_request;
		} else if (snsId.equals("ms")) {
			return R.drawable.noti_ms_friend_request;
		} 
		throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
	// Unknown SNS IDs fall back to the Facebook notification ID.
	public static int getMsgNotiID(String snsId) {
		if (snsId.equals("fb")) {
			return 537919489;
		} else if (snsId.equals("tw")) {
			return 537919490;
		} else if (snsId.equals("ms")) {
			return 537919491;
		} 
		return 537919489;
	}
	
	/**
	 * As in getMsgNotiID, any other non-null id gets the "fb" value. The message, friend, feed and
	 * failure families use values distinct from one another, so the four kinds of notification for
	 * one SNS never share an id.
	 */
	public static int getFriendNotiID(String snsId) {
		if (snsId.equals("fb")) {
			return 537919505;
		} else if (snsId.equals("tw")) {
			return 537919506;
		} else if (snsId.equals("ms")) {
			return 537919507;
		} 
		return 537919505;
	}
	
	public static int getFeedNotiID(String snsId) {
		if (snsId.equals("fb")) {
			return 537919521;
		} else if (snsId.equals("tw")) {
			return 537919522;
		} else if (snsId.equals("ms")) {
			return 537919523;
		} 
		return 537919521;
	}
	
	public static int getMsgFailNotiID(String snsId) {
		if (snsId.equals("fb")) {
			return 537919537;
		} else if (snsId.equals("tw")) {
			return 537919538;
		} else if (snsId.equals("ms")) {
			return 537919539;
		} 
		return 537919537;
	}

	/**
	 * Boxes the count and overwrites any previous value; HashMap also accepts a null snsID as a
	 * key.
	 */
	public static void setNewMessageCount(String snsID, int aNewMessageCount) {
		mNewMessageCount.put(snsID, new Integer(aNewMessageCount));
	}
	
	/**
	 * Reading an unseen id stores 0 for it as a side effect. For example, a first
	 * getNewMessageCount("tw") inserts "tw"→0 and returns 0; after setNewMessageCount("tw", 3),
	 * the same call returns 3.
	 */
	public static int getNewMessageCount(String snsID) {
		if (mNewMessageCount.containsKey(snsID)) {
			return mNewMessageCount.get(snsID);
		} else {
			setNewMessageCount(snsID, 0);
			return 0;
		}
	}
	
	/**
	 * Returns the pending count and resets it. With "fb"→5 this returns 5 and leaves 0. A zero or
	 * unseen count skips the extra put, because the get has already stored 0.
	 */
	public static int clearNewMessageCount(String snsID) {
		int ret = getNewMessageCount(snsID);
		
		if (ret != 0) {
			setNewMessageCount(snsID, 0);
		}
		
		return ret;
	}
	
	public static void setNewFriendCount(String snsID, int aNewFriendCount) {
		mNewFriendCount.put(snsID, new Integer(aNewFriendCount));
	}
	
    /**
     * Uses the same lazy-zero rule as getNewMessageCount, applied to the friend counter map.
     */
    public static int getNewFriendCount(String snsID) {
        if (mNewFriendCount.containsKey(snsID)) {
            return mNewFriendCount.get(snsID);
        } else {
            setNewFriendCount(snsID, 0);
            return 0;
        }
    }

	/**
	 * Returns the friend count and zeroes it only when it was non-zero, as clearNewMessageCount
	 * does.
	 */
	public static int clearNewFriendCount(String snsID) {
		int ret = getNewFriendCount(snsID);
		
		if (ret != 0) {
			setNewFriendCount(snsID, 0);
		}
		
		return ret;
	}
    
    public static void setNewFeedCount(String snsID, int aNewFeedCount) {
		mNewFeedCount.put(snsID, new Integer(aNewFeedCount));
	}
	
    /**
     * Same lazy-zero read as the other counters, applied to the feed map.
     */
    public static int getNewFeedCount(String snsID) {
        if (mNewFeedCount.containsKey(snsID)) {
            return mNewFeedCount.get(snsID);
        } else {
            setNewFeedCount(snsID, 0);
            return 0;
        }
    }

	/**
	 * Returns the pending feed count and leaves 0 stored for the id.
	 */
	public static int clearNewFeedCount(String snsID) {
		int ret = getNewFeedCount(snsID);
		
		if (ret != 0) {
			setNewFeedCount(snsID, 0);
		}
		
		return ret;
	}
	
	/**
	 * "ok" returns the same inbox action string as "ms".
	 */
	public static String getPlatformMessageListAction(String snsId) {
	    if (snsId.equals("fb")) {
	        return "com.lge.sns.message.intent.action.facebook.MESSAGE_INBOX";
	    } else if (snsId.equals("tw")) {
	        return "com.lge.sns.message.intent.action.twitter.MESSAGE_INBOX";
	    } else if (snsId.equals("ms")) {
	        return "com.lge.sns.message.intent.action.myspace.MESSAGE_INBOX";
	    } else if (snsId.equals("ok")) {
	        return "com.lge.sns.message.intent.action.myspace.MESSAGE_INBOX";
	    }
	    throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
	}
	
    /**
     * "fb" and "ok" share one placeholder drawable, while "tw" and "ms" each have their own small
     * one.
     */
    public static int getNoImageResourceId(String snsId) {
        if (snsId.equals("fb")) {
            return R.drawable.port_linkbook_noimage;
        } else if (snsId.equals("tw")) {
            return R.drawable.twitter_no_photo_small;
        } else if (snsId.equals("ms")) {
            return R.drawable.myspace_no_photo_small;
        } else if (snsId.equals("ok")) {
            return R.drawable.port_linkbook_noimage;
        }
        throw new RuntimeException(new Throwable("Required a reasonable SNS ID"));
    }
}
