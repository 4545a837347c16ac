/*
 * Loads social-network feeds page by page, keeps them in static in-memory caches, and pushes each
 * loaded, refreshed, changed or removed item to registered listeners. List requests are queued as
 * Runnables on a BackgroundJobManager keyed by snsId. Each job reads a from/to time window from
 * byTimeFeed, serves the page from feedCache or fetches and appends it, notifies listeners, then
 * queues thumbnail-download and profile-update jobs. Auto refresh uses a separate "Y" window that
 * the latest loaded feed moves forward. Setting initFlag makes the next list job drop that
 * network's time windows and cached lists first.
 */
package com.lge.sns.agent.feed.impl;

import android.content.Context;

import com.lge.sns.Global;
import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.BaseBehavior;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.FeedComment;
import com.lge.sns.agent.feed.IFeedFacade.FeedAttachmentListCallback;
import com.lge.sns.agent.feed.IFeedFacade.FeedAttachmentUpdateListener;
import com.lge.sns.agent.feed.IFeedFacade.FeedCommentListCallback;
import com.lge.sns.agent.feed.IFeedFacade.FeedCommentUpdateListener;
import com.lge.sns.agent.feed.IFeedFacade.FeedMentionListener;
import com.lge.sns.agent.feed.IFeedFacade.FeedUpdateCallback;
import com.lge.sns.agent.feed.IFeedFacade.FeedUpdateListener;
import com.lge.sns.agent.feed.LikeTag;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.agent.profile.impl.FacebookProfileBehavior;
import com.lge.sns.agent.profile.impl.ProfileBehavior;
import com.lge.sns.content.feed.FeedContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFeedNetworkHandler;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.LRUHashMap;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpResponseException;

/*
 Class 설명 
 	getFeedList			: 리스트 가져오기 
 	refreshFeedList		: 새 리스트 가져오기 (자동 갱신)
 	postFeed			: 피드 등록
 	postRetweet			: 리트윗
 	postLink			: 링크
 	deleteFeed			: 피드 삭제 
 	deleteFeedComment	: 피드 댓글 삭제
 	getFeedAttachment	: 이미지 다운로드
 	postFeedProfile		: 프로필 피드 등록
 	getFeedItem 		: 피드 가져오기 
 	getCacheFeed		: 페이징 구현 
 	cacheInsert			: 피드 캐쉬 insert
 	cacheUpdate			: 피드 캐쉬 update
 	notifyFeedAdded		: notification인터페이스(피드)
 	feedItem			: feedType 맞춰서 feed 리스트 가져오기 
 	setFeed				: 피드 setting
*/

public class FeedBehavior extends BaseBehavior {
	// 일반 피드, 위젯 분리 (20, 3)
	private final static LRUHashMap<String, List<Feed>> feedCache = new LRUHashMap<String, List<Feed>>(20);
	/**
	 * Attachment lists keyed by feed id alone, not by network; getCacheFeedAttachment fills it on
	 * a miss and refreshAllFeedList clears it.
	 */
	private final static LRUHashMap<String, List<FeedAttachment>> feedAttachmentCache = new LRUHashMap<String, List<FeedAttachment>>(200);
	/**
	 * Only cleared by initFeed; nothing else here reads or writes it.
	 */
	private final static LRUHashMap<String, List<Feed>> feedNotiCache = new LRUHashMap<String, List<Feed>>(3);

	/**
	 * Last list update time in milliseconds, as a string, keyed by getKeyWidget: the bare snsId
	 * for the widget and snsId + "AIDL" for the other entry.
	 */
	final static HashMap<String, String> widgetListUpdatedTime = new HashMap<String, String>();
	
	/**
	 * Paging windows keyed by getKeyFeedTime; each value holds three strings, [from, to, millis
	 * when set], written only by setByTimeKey.
	 */
	final static HashMap<String, List<String>> byTimeFeed = new HashMap<String, List<String>>();
	/**
	 * Home feed type for each snsId; list jobs compare feedType against it to null the owner id
	 * and to decide profile and widget-time updates.
	 */
	final static HashMap<String, String> feedTypeHome = new HashMap<String, String>() { { put("fb", "livefeed"); put("tw", "home");		put("ms", "stream");		put("ok", "updates"); } };
	final static String feedTypeFB[] = { "livefeed", "wall" };
	final static String feedTypeTW[] = { "home", "favorite", "mention", "profileTweets" };
	final static String feedTypeMS[] = { "stream", "comments" };
	final static HashMap<String, String[]> feedTypeAll = new HashMap<String, String[]>() { { put("fb", feedTypeFB); put("tw", feedTypeTW);		put("ms", feedTypeMS); } };

	/**
	 * Listener lists are also the locks that add, remove and every notify method synchronize on.
	 */
	List<FeedUpdateListener> feedListeners = new ArrayList<FeedUpdateListener>();
	List<FeedCommentUpdateListener> feedCommentListeners = new ArrayList<FeedCommentUpdateListener>();
	List<FeedAttachmentUpdateListener> feedAttachmentListeners = new ArrayList<FeedAttachmentUpdateListener>();
	List<FeedMentionListener> feedMentionListeners = new ArrayList<FeedMentionListener>();
	
	private final FeedContentAdapter feedAdapter;
	/**
	 * Set by getCacheFeed: true after a network fetch, false on a cache hit, so profile updates
	 * run only for freshly fetched home pages.
	 */
	private boolean profileFlag = false;
	/**
	 * When true, the next list job calls initFeed first; the job resets it to false after a
	 * successful page.
	 */
	protected boolean initFlag = false;

	protected FeedBehavior(Context context) {
		super(context);
		feedAdapter = new FeedContentAdapter(context.getContentResolver());
	}

	// Background 피드 리스트 작업 - [1개 페이지] - 일반 피드, 위젯
	protected Runnable getFeedListJob(final String snsId, final String userId, final String ownerId, final String friendId, final String feedType, final String eCategory, final int pageNum, final String mode, final int pageNum_widget, final FeedUpdateCallback cb) {
		return new Runnable() {
			public void run() {
				int count = 0;
				boolean nextPage = false;
				List<Feed> feedList = new ArrayList<Feed>();
				
				if (cb != null) { 
					cb.onFeedUpdateStarted(snsId, userId); 
					Logging.d("FeedBehavior", "onFeedUpdateStarted"); 
				}

				String fullKey = getKeyBackJob(snsId);
				BackgroundJobManager manager = BackgroundJobManager.getInstance(fullKey);
				
				Logging.d("FeedBehavior", "getFeedListJob... mode=" + mode + "  pageNum=" + pageNum + "   pageNum_widget=" + pageNum_widget);

				String ownerId_time = ownerId;
				// The home tab keys its time window and cache by user only, so the same key serves
				// manual paging and auto refresh.
				if (feedType.equals(feedTypeHome.get(snsId)) == true) ownerId_time = null; // 홈탭일경우, 유저아이디만 갖고 TL확인 

				try {
					// initFlag here means an earlier insert, update or delete left the cached data
					// stale, so this network's windows and lists are dropped before reading.
					if (initFlag == true) initFeed(snsId);

					// getByTimeFeed always stores a three-item list before returning, so the size
					// check normally passes; the else branch throws to reach the generic failure
					// path.
					List<String> nTime = getByTimeFeed(snsId, feedType, ownerId_time, friendId, eCategory, "N", pageNum);
					manager.checkInterrupt();
					if (nTime != null && nTime.size() > 2) {
						feedList = getCacheFeed(snsId, userId, ownerId_time, friendId, feedType, eCategory, pageNum, nTime.get(0), nTime.get(1));
						manager.checkInterrupt();

						// 일반 feed일경우 
						if (mode.equals("client") == true) {
							for (Feed feed : feedList) {
								count++;
								feed.setTitle("client");
								notifyFeedAdded(feed);
								manager.checkInterrupt();
							}

							// Twitter pages are judged full at 22 items, the rest at 25, with 300
							// items as the cap; see nextPageCheck for the arithmetic.
							if (snsId.equals("tw") == true) nextPage = nextPageCheck(count, 22, pageNum, 300);
							else nextPage = nextPageCheck(count, 25, pageNum, 300);
							
							if (nextPage == true) {
								// Facebook manual windows include the page number, so the next
								// page's window is stored now, from "1000" up to the publish time
								// of this page's last item.
								if (snsId.equals("fb") == true && feedType.equals("walltowall") == false) { 
									Feed feed = feedList.get(feedList.size()-1);
									String keyFeedTime = getKeyFeedTime(snsId, feedType, ownerId_time, friendId, eCategory, "N", pageNum +1);
									setByTimeKey(keyFeedTime, "1000", Long.toString(feed.getPublished().getTime())); 
								}    
							}

							manager.addAndStartJob(getFeedAttachmentJob(snsId, userId, feedType, feedList));
							manager.checkInterrupt();

							// 프로필(상태) 업데이트를 위해  
							if (feedType.equals(feedTypeHome.get(snsId)) == true && profileFlag == true) { 
								manager.addAndStartJob(profileUpdate(snsId, userId, feedList));
								manager.checkInterrupt();
							}
						} 
						// 위젯일경우 
						else {
							// cnt counts every item while count counts only the first 24 that are
							// sent as "widget", so the finished callback reports at most 24.
							int cnt = 0;
							for (Feed feed : feedList) {
								// 위젯 갯수 만큼만 보여줌
								if (cnt < 24) {
									count++;
									feed.setTitle("widget");
									notifyFeedAdded(feed);
									manager.checkInterrupt();
								}
								cnt++;
							}

							// After a reset, the same items are also sent as "client" so the
							// client list is rebuilt along with the widget.
							if (initFlag == true) {
								for (Feed feed : feedList) {
									feed.setTitle("client");
									notifyFeedAdded(feed);
								}
							}
							
							nextPage = nextPageWidget(pageNum_widget, feedList.size());
							// nTime[2] is when the window was stored; the widget time only moves
							// forward, never back to an older value.
							long curTime = Util.parseLong(nTime.get(2));
							long oldTime = getFeedForWidgetListUpdatedTime(snsId, false);
							
							if (curTime >= oldTime) widgetListUpdatedTime.put(getKeyWidget(snsId, false), nTime.get(2));
						}

						// 리스트를 처음 불렀을경우 
						if (pageNum == 1 && count > 0) {
							setFeedListTime(feedList.get(0), ownerId_time, friendId, eCategory, pageNum);
							
							// AutoRefresh를 위해 
							autoRefreshTime(feedList.get(0), ownerId_time);			
						}
						
						initFlag = false;
					} else throw new Exception();
				} catch (InterruptedException ie) { // ignore
					Logging.d("FeedBehavior", "InterruptedException => ignore");
				} catch (ServerConnectFail e) {
					Logging.d("FeedBehavior", "onFeedUpdateFail ServerConnectFail.........");
					e.printStackTrace();
					
					if (cb != null) cb.onFeedUpdateFail(snsId, userId, new ServerConnectFail(e));
				} catch (Exception e) {
					Logging.d("FeedBehavior", "onFeedUpdateFail InvalidResponseException.........");
					e.printStackTrace();
					
					if (cb != null) cb.onFeedUpdateFail(snsId, userId, new InvalidResponseException(e));
				} finally {
					if (cb != null) { cb.onFeedUpdateFinished(snsId, userId, count, nextPage); Logging.d("FeedBehavior", "onFeedUpdateFinished nextPage=  " + nextPage); }
				}
			}
		};
	}

	// [feed] getFeedList (sync) - [1개 페이지] - 일반 피드
	public List<Feed> getFeedList(String snsId, String userId, String ownerUserId, String targetUserId, String sFeedType, String sFeedFilter, int pageNum) throws ServerConnectFail, InvalidResponseException {
		try {
			IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
			List<Feed> feedList = newLineChangeList(snsId, handler.getFeed(userId, ownerUserId, targetUserId, sFeedType, sFeedFilter, pageNum, 25));
			
			// walltowall이 아닐 경우만 AIDL update time 갱신 
			if (sFeedType.equals("walltowall") == false) widgetListUpdatedTime.put(getKeyWidget(snsId, true), Long.toString(System.currentTimeMillis()));
			
			return feedList;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) throw new UnauthorizatedException();
			else throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	// [feed] getFeedForWidgetList (async) - [1개 페이지] 
	public void getFeedForWidgetList(String snsId, String userId, int pageNum, boolean initPagingFlag, FeedUpdateCallback cb) {
		if (initPagingFlag == false) {
			widgetListUpdatedTime.put(getKeyWidget(snsId, false), Long.toString(System.currentTimeMillis()));
			initFlag = true;
		}
		
		getFeedCancel(snsId, feedTypeHome.get(snsId));
		
		String fullKey = getKeyBackJob(snsId);
		BackgroundJobManager manager = BackgroundJobManager.getInstance(fullKey);
		manager.addAndStartJob(getFeedListJob(snsId, userId, null, null, feedTypeHome.get(snsId), "all", 1, "widget", pageNum, cb));
	}

	// [feed] getFeedForWidgetListUpdatedTime
	public long getFeedForWidgetListUpdatedTime(String snsId, boolean fixFlag) {
		String key = getKeyWidget(snsId, fixFlag);
		long curTime = System.currentTimeMillis();
		String oldTime = widgetListUpdatedTime.get(key);
		
		if (Util.isEmpty(oldTime) == true) {
			widgetListUpdatedTime.put(key, Long.toString(curTime));
		} else curTime = Util.parseLong(oldTime);
		
		return curTime;
	}

	public void setFeedForWidgetListUpdatedTime(String snsId, long currentTime) {
		String key = getKeyWidget(snsId, false);
		widgetListUpdatedTime.put(key, Long.toString(currentTime));
	}

	// [feed] getFeedCancel
	public void getFeedCancel(String snsId, String sFeedType) {
		// Interrupts the manager keyed by snsId, e.g. "FeedJobfb", where the list jobs are queued.
		String fullKey = getKeyBackJob(snsId);
		BackgroundJobManager manager = BackgroundJobManager.getInstance(fullKey);
		manager.interruptJob();
	}

	// [feed] refreshAllFeedList (async) - [1개 페이지] - 일반 피드, 위젯
	public int refreshAllFeedList(String snsId, String userId, String ownerId, String feedType, String eCategory, int pageNum, FeedUpdateCallback cb) {
		int totCnt = 1;

		// 로딩, 이미지를 다시 가져오기 위해 
		getFeedCancel(snsId, feedType);
		initFlag = true;
		
		feedAttachmentCache.clear();
		FileUtil.deleteOldAttachFiles(getContext());
		
		try {
			String fullKey = getKeyBackJob(snsId);
			BackgroundJobManager manager = BackgroundJobManager.getInstance(fullKey);
			manager.addAndStartJob(getFeedListJob(snsId, userId, ownerId, null, feedType, eCategory, 1, "client", -1, cb));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return totCnt;	
	}

	// [feed] refreshFeedList (sync 자동실행) - refresh data for AUTOREFRESH_YES
	public List<Feed> refreshFeedList(String snsId, String userId, String ownerUserId, String feedType) throws ServerConnectFail, InvalidResponseException {
		try {
			String ownerId_time = ownerUserId;
			if (feedType.equals(feedTypeHome.get(snsId)) == true) ownerId_time = null; // 홈탭일경우, 유저아이디만 갖고 TL확인(더보기와 일치)
			
			String targetUserId = null;
			String category = "all";

			List<String> nTime = getByTimeFeed(snsId, feedType, ownerId_time, targetUserId, category, "Y", 1);
			// The empty braces mean a three-item window passes; anything else throws to the
			// failure path.
			if (nTime != null && nTime.size() > 2) { } else throw new Exception();

			// A mention window still at the default upper bound has never been moved by
			// autoRefreshTime, so the home timeline's "Y" window is used instead.
			if ("tw".equals(snsId) && "mention".equals(feedType) && nTime.get(0).equals(Global.DEFAULT_TWITTER_NTWEETIDTO)) {
				Logging.d("FeedBehavior", "refreshFeedList time TYPE_TW_MENTION => TYPE_TW_HOME");
				nTime = getByTimeFeed(snsId, "home", null, targetUserId, category, "Y", 1);
				if (nTime != null && nTime.size() > 2) { } else throw new Exception();
			}
			Logging.d("FeedBehavior", "refreshFeedList  feedType" + feedType + "   nTime.get(0)=" + nTime.get(0) + "   nTime.get(1)=" + nTime.get(1));
			IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
			List<Feed> feedList = newLineChangeList(snsId, handler.getFeedAsync(userId, ownerId_time, targetUserId, feedType, category, 1, 300, nTime.get(0), nTime.get(1)));
			if (feedList != null) Logging.d("FeedBehavior", "refreshFeedList feedList" + feedList.size());
			
			// Concatenating a null owner with the null target gives "nullnull", which matches the
			// key getFeedListJob builds for a home page with no friend and category "all", so new
			// items land in that list.
			String key = getKeyFeedCache(snsId, userId, ownerId_time + targetUserId, feedType, category);

			if (feedList != null && feedList.size() >= 1) {
				if (feedType.equals(feedTypeHome.get(snsId))) {
					widgetListUpdatedTime.put(getKeyWidget(snsId, false), Long.toString(System.currentTimeMillis()));
					widgetListUpdatedTime.put(getKeyWidget(snsId, true), Long.toString(System.currentTimeMillis()));
				}

				// 자동실행 전 str noti 
				notifyFeedRefreshStarted();

				// cacheInsert puts each item at index 0, so these items end up in the cache in the
				// reverse of feedList's order. It is a no-op when the key has no list yet.
				for (Feed feed : feedList) {
					cacheInsert(key, feed);
					feed.setTitle("1");
					notifyFeedAdded(feed);
				}

				// 자동실행 후 end noti 
				notifyFeedRefreshFinished();

				// Twitter mentions are sent a second time through the mention listener channel.
				if ("tw".equals(snsId) && "mention".equals(feedType)) {
					notifyFeedMentionStarted();
					for (Feed feed : feedList) {
						notifyFeedMentionAdded(feed);
					}
					notifyFeedMentionFinished();
				}

				// AutoRefresh를 위해 
				autoRefreshTime(feedList.get(0), ownerId_time);	

				String fullKey = getKeyBackJob(snsId);
				BackgroundJobManager manager = BackgroundJobManager.getInstance(fullKey);
				manager.addAndStartJob(getFeedAttachmentJob(snsId, userId, feedType, feedList));

				// Unlike the list job, auto refresh queues the profile update for the home type
				// without checking profileFlag.
				if (feedType.equals(feedTypeHome.get(snsId))) manager.addAndStartJob(profileUpdate(snsId, userId, feedList));
			} else {
				// 새 피드가 없을 경우 
				if (feedType.equals(feedTypeHome.get(snsId))) {
					widgetListUpdatedTime.put(getKeyWidget(snsId, false), Long.toString(System.currentTimeMillis()));
					widgetListUpdatedTime.put(getKeyWidget(snsId, true), Long.toString(System.currentTimeMillis()));
					
					// Even with no new items, listeners get a bare feed titled "5" that carries
					// only snsId and userId.
					Feed feed = new Feed();
					feed.setSnsId(snsId); 
					feed.setUserId(userId);
					feed.setTitle("5");
					notifyFeedAdded(feed); 
				}
			}
			
			return feedList;
		} catch (SNGConnectException e) {
			// Refresh listeners hear of every failure before the mapped exception is thrown.
			notifyFeedRefreshFail();
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			notifyFeedRefreshFail();
			if (e.getStatusCode() == 401) throw new UnauthorizatedException();
			else throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} catch (Exception e) {
			notifyFeedRefreshFail();
			throw new InvalidResponseException(e);
		}
	}

	// [feed]getFeedAttachment (async) - [1개 페이지] - 이미지 다운로드
	public void getFeedAttachment(final String snsId, final String userId, final String feedType, final String feedId, final FeedAttachmentListCallback cb) {
		Thread t = new Thread() {
			public void run() {
				if (cb != null) { cb.onFeedAttachmentCBStarted(snsId, userId, feedId); Logging.d("FeedBehavior", "onFeedAttachmentStarted    feedId=" + feedId); Thread.yield(); }

				int count = 0;
				
				try {
					// Cache first, network on a miss; a network that throws
					// UnsupportedOperationException yields an empty list, so the loop does
					// nothing.
					List<FeedAttachment> feedAttachmentList = getCacheFeedAttachment(snsId, userId, feedId);
					int size = feedAttachmentList.size();

					for (int i = 0; i < size; i++) {
						final FeedAttachment feedAttachment = feedAttachmentList.get(i);
						count++;

						// thumbnail 파일다운로드 
						insertFileFeedAttachment(feedAttachment.getThumbnailFile(), feedAttachment.getThumbnailUrl());
						
						feedAttachment.setFeedType(feedType);
						notifyFeedAttachmentAdded(feedAttachment);
					}
				} catch (ServerConnectFail e) {
					e.printStackTrace();
					if (cb != null) cb.onFeedAttachmentCBFail(snsId, userId, new ServerConnectFail(e));
				} catch (Exception e) {
					e.printStackTrace();
					if (cb != null) cb.onFeedAttachmentCBFail(snsId, userId, new InvalidResponseException(e));
				} finally {
					if (cb != null) { cb.onFeedAttachmentCBFinished(snsId, userId, feedId, feedType, count); Logging.d("FeedBehavior", "onFeedAttachmentFinished    feedId=" + feedId + "  count=" + count); }
				}
			}
		};
		
		t.start();
	}

	// [feed] getFeedAttachmentJob - 이미지 다운로드
	protected Runnable getFeedAttachmentJob(final String snsId, final String userId, final String feedType, final List<Feed> feedList) {
		return new Runnable() {
			public void run() {
				BackgroundJobManager.getInstance(getKeyBackJob(snsId));

				try {
					int size = feedList.size();
					Feed feed;

					for (int i = 0; i < size; i++) {
						feed = feedList.get(i); 
						String feedId = feed.getFeedId();
						List<FeedAttachment> feedAttachmentList = feed.getFeedAttachment();
						int attCount = 0;

						// Started and finished are sent for every feed, including feeds with no
						// attachments, which report a count of 0.
						notifyFeedAttachmentStarted();

						// 이미지가 있으면 cache에 setting 
						if ((!snsId.equals("ms")) && !Util.isEmpty(feedId) && feedAttachmentList != null) setCacheFeedAttachment(feedAttachmentList, feedId);

						if (feedAttachmentList != null) {
							int attSize = feedAttachmentList.size();

							for (int j = 0; j < attSize; j++) {
								FeedAttachment feedAttachment = feedAttachmentList.get(j);

								feedAttachment.setFeedType(feedType);

								// thumbnail 파일다운로드
								insertFileFeedAttachment(feedAttachment.getThumbnailFile(), feedAttachment.getThumbnailUrl());

								// addFeedAttachmentUpdateListener에 이미지가 등록된 것을 알림
								notifyFeedAttachmentAdded(feedAttachment);

								attCount++;
							}
						}
						
						notifyFeedAttachmentFinished(snsId, userId, feedId, feedType, attCount);
					}
				} catch (Exception e) {
					Logging.d("FeedBehavior", "getFeedAttachmentJob error............");
					e.printStackTrace();
				}
			}
		};
	}

	// 피드 작성자의 프로필(상태) 업데이트 
	protected Runnable profileUpdate(final String snsId, final String userId, final List<Feed> feedList) {
		return new Runnable() {
			public void run() {
				try {
					String fullKey = getKeyBackJob(snsId);
					BackgroundJobManager manager = BackgroundJobManager.getInstance(fullKey);

					List<String> strList = new ArrayList<String>();
					String category = null; // Tw일경우 profleTweets로 들어와도 처리됨 
					
					// Only status-type posts count on Facebook and MySpace; with a null category,
					// every post qualifies on other networks.
					if (snsId.equals("fb")) category = "profileStatus";
					else if (snsId.equals("ms")) category = "statusAndMood";
					
					for (Feed feed : feedList) {
						// An author qualifies when the flag says friend (1), or when the flag is 0
						// and the author is the signed-in user; wall-to-wall posts are skipped.
						if ((category == null || category.equals(feed.getCategory())) && 
								((feed.getIsFriend() == 0 && feed.getAuthorId().equals(userId)) || feed.getIsFriend() == 1)) { 
							
							// wall to wall은 제외 
							if (Util.isEmpty(feed.getWallToWallId())) {
								// 중복 작성자 제외 
								if (strList.contains(feed.getAuthorId()) == false) { 
									strList.add(feed.getAuthorId()); 

									// The update always goes through FacebookProfileBehavior's
									// instance, whatever the snsId.
									ProfileBehavior pbs = FacebookProfileBehavior.getInstance(getContext());
									pbs.updateProfileToDB(snsId, userId, feed.getAuthorId(), getProfile(feed));

									manager.checkInterrupt();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logging.d("FeedBehavior", "profileUpdate error............");
				}
			}
		};
	}

	/**
	 * Copies a feed's sender fields into a Profile, with the post's content as the status and its
	 * publish time as the profile update time.
	 */
	private Profile getProfile(Feed feed) {
		Profile profile = new Profile();
		
		profile.setSnsId(feed.getSnsId()); 
		profile.setUserId(feed.getUserId()); 
		profile.setOwnerId(feed.getAuthorId()); 
		profile.setUserName(feed.getUserName()); 
		profile.setDisplayName(feed.getDisplayName());
		profile.setProfileUpdated(feed.getPublished());
		profile.setAvatarUrl(feed.getAvatarUrl());
		profile.setStatus(feed.getContent());
		profile.setIsFriend(feed.getIsFriend());
		
		return profile;
	}
	
	// [feed]getFeedCommentList (async) - [1개 페이지]
	public void getFeedCommentList(String snsId, String userId, String sFeedId, int pageNum, int maxItems, FeedCommentListCallback callback) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("Only Facebook snsId=" + snsId);
	}

	// [feed]getLikeList (sync)
	public List<LikeTag> getLikeList(String snsId, String userId, String sFeedId, int pageNum) throws ServerConnectFail, InvalidResponseException {
		try {
			IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
			return handler.getLikeList(userId, sFeedId, pageNum, 25);
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) throw new UnauthorizatedException();
			else throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	// [feed]getFeedItem (sync)
	public Feed getFeedItem(String snsId, String userId, String ownerUserId, String sFeedType, String sFeedId) throws ServerConnectFail, InvalidResponseException {
		Feed feed = null;

		Logging.d("FeedBehavior", "getFeedItem.....   feedType=" + sFeedType + "   feedId=" + sFeedId + "   ownerId=" + ownerUserId);

		if (Util.isEmpty(sFeedId) || "null".equals(sFeedId)) {
			Logging.d("FeedBehavior", "getFeedItem   feedId null error~~~~~~");
			return feed;
		}
		
		try {
			IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
			List<Feed> feedList = handler.getFeedById(userId, ownerUserId, sFeedType, sFeedId);
			
			if (feedList != null && feedList.size() >= 1) {
				feed = feedList.get(0);
				feed.setContent(newLineChange(snsId, feed.getContent()));
			}
			return feed;
		} catch (Exception e) {
			// 실패 시 2초 후 한번 더 시도 
			try {
				Thread.sleep(2000);
				
				IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
				List<Feed> feedList = handler.getFeedById(userId, ownerUserId, sFeedType, sFeedId);
				
				if (feedList != null && feedList.size() >= 1) {
					feed = feedList.get(0);
					feed.setContent(newLineChange(snsId, feed.getContent()));
				}
				return feed;
			} catch (SNGConnectException e1) {
				throw new ServerConnectFail(e1);
			} catch (HttpResponseException e1) {
				if (e1.getStatusCode() == 401) throw new UnauthorizatedException();
				else throw new InvalidStatusCodeException(e1.getStatusCode(), e1.getMessage());
			} catch (Exception e1) {
				throw new InvalidResponseException(e1);
			}
		}
	}

	// [feed] postFeed (sync)
	public int postFeed(String snsId, String userId, String ownerUserId, String sFeedType, String sContent) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("postFeed...  snsId=" + snsId);
	}

	// [feed] postFeedPhotoAddNoti (sync) - Only twitter
	public String postFeedPhotoAddNoti(String snsId, String userId, String ownerUserId, String sFeedType, String sContent) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("postFeed... only TW snsId=" + snsId);
	}

	// [feed] postFeedPhotoUpdateNoti (sync) - Only twitter
	public int postFeedPhotoUpdateNoti(String snsId, String userId, String ownerUserId, String sFeedType, String sContent, String beforefeedId, String actualfeedId, Feed feed) throws ServerConnectFail, InvalidResponseException {
		// Returns 0 and does nothing for every input here.
		return 0;
	}
	
	// [feed] postLink (sync) - (only Facebook)
	public int postLink(String snsId, String userId, String targetUserId, String sLinkFeed, String linkURL) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("postLink only fb...  snsId=" + snsId);
	}

	// [feed] postFeedProfile (sync)
	public int postFeedProfile(String snsId, String userId, String ownerUserId, String sFeedType, String sContent) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("postFeed...  snsId=" + snsId);
	}
	
	// [feed] postFeedMS (sync) - Only myspace
	public int postFeedMS(String snsId, String userId, String ownerUserId, String sFeedType, String sContent, String sMoodFieldText, String sMoodEmoticon) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("Only myspace snsId=" + snsId);
	}

	// [feed] postFeedMSProfile (sync) - Only myspace
	public int postFeedMSProfile(String snsId, String userId, String ownerUserId, String sFeedType, String sContent, String sMoodFieldText, String sMoodEmoticon) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("Only myspace snsId=" + snsId);
	}

	// [feed] postReply (sync) - Only twitter
	public int postReply(String snsId, String userId, String ownerUserId, String ownerName, String likeFeedId, String sFeedType, String sContent) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("Only twitter snsId=" + snsId);
	}
	
	// [feed] postReplyProfile (sync) - Only twitter
	public int postReplyProfile(String snsId, String userId, String ownerUserId, String ownerName, String sPostId, String sFeedType, String sContent) throws ServerConnectFail, InvalidResponseException { 
		throw new UnsupportedOperationException("Only twitter snsId=" + snsId);
	}

	// [feed] postFeedComment (sync) - Only Facebook
	public int postFeedComment(String snsId, String userId, String ownerId, String likeFeedId, String sComment) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("Only Facebook snsId=" + snsId);
	}

	// [feed] deleteFeedComment (sync) - Only Facebook
	public int deleteFeedComment(String snsId, String userId, String sFeedType, String postId, String commentId) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("Only Facebook snsId=" + snsId);
	}
	
	// [feed] setLikeFeed (sync) - 라이크 등록하기
	public int setLikeFeed(String snsId, String userId, String targetUserId, String feedId, String likeFalg) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("Only Facebook, Twitter snsId=" + snsId);
	}

	// [feed] getLinkList() --> json을 넣어 리턴하기 위해
	public String[] getLinkList(String snsId, String json) throws Exception {
		throw new UnsupportedOperationException("Only Facebook snsId=" + snsId);
	}

	/**
	 * Downloads a thumbnail into the "attach" area only when both names are given and the file is
	 * not already there. Failures are logged and dropped, so callers still announce the
	 * attachment.
	 */
	private void insertFileFeedAttachment(String thumbnailFile, String thumbnailUrl) {
		boolean result = false;
		
		try {
			if (thumbnailFile != null && thumbnailUrl != null && FileUtil.existsFile("attach", thumbnailFile, getContext()) == false) {
				result = FileUtil.urlToFeedFile(getMediaData(thumbnailUrl), thumbnailFile, getContext());
				Logging.d("FeedBehavior", "save img fileId=" + thumbnailFile + "     result=" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// [feed]getFeedAttachmentItem - DB 없음
	public FeedAttachment getFeedAttachmentItem(String snsId, String userId, String sFeedId) {
		throw new UnsupportedOperationException("feed no DB...");
	}

	/**
	 * Every notify method follows this pattern: it holds the list lock for the whole loop and
	 * catches each listener's Throwable, so one failing listener does not block the rest.
	 * Listeners that call add or remove from another thread wait until the loop ends.
	 */
	protected void notifyFeedAdded(Feed feed) {
		synchronized (feedListeners) {
			for (FeedUpdateListener ln : feedListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ onFeedAdded " + feed.toString());
					ln.onFeedAdded(feed);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedAdded..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedUpdated(Feed feed) {
		synchronized (feedListeners) {
			for (FeedUpdateListener ln : feedListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ onFeedUpdated " + feed.toString());
					ln.onFeedUpdated(feed);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedUpdated..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedRemoved(Feed feed) {
		synchronized (feedListeners) {
			for (FeedUpdateListener ln : feedListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ onFeedRemoved " + feed.toString());
					ln.onFeedRemoved(feed);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedRemoved..." + t); } // Ignore listener exception
			}
		}
	}

	/**
	 * 로딩창을 띄우기 위한 Notification 
	 */
	protected void notifyFeedRefreshStarted() {
		synchronized (feedListeners) {
			for (FeedUpdateListener ln : feedListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ notifyFeedRefreshStarted !!!");
					ln.onFeedRefreshStarted();
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedRefreshStarted..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedRefreshFinished() {
		synchronized (feedListeners) {
			for (FeedUpdateListener ln : feedListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ notifyFeedRefreshFinished !!!");
					ln.onFeedRefreshFinished();
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedRefreshFinished..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedRefreshFail() {
		synchronized (feedListeners) {
			for (FeedUpdateListener ln : feedListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ notifyFeedRefreshFail !!!");
					ln.onFeedRefreshFail();
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedRefreshFail..." + t); } // Ignore listener exception
			}
		}
	}

	/**
	 * addContentObserver 처럼 등록 
	 */
	public void addFeedUpdateListener(FeedUpdateListener listener) {
		if (listener == null) return;
		// A null listener is ignored, and one already registered is not added twice; the same rule
		// holds for the other three add methods.
		synchronized (feedListeners) { if (feedListeners.indexOf(listener) == -1) feedListeners.add(listener); }
	}

	/**
	 * addContentObserver 처럼 제거 
	 */
	public void removeFeedUpdateListener(FeedUpdateListener listener) {
		synchronized (feedListeners) { feedListeners.remove(listener); }
	}

	protected void notifyFeedCommentAdded(FeedComment feedComment, String mode) {
		synchronized (feedCommentListeners) {
			for (FeedCommentUpdateListener ln : feedCommentListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ notifyFeedCommentAdded !!!  getCommentId=" + feedComment.getCommentId() + "   _id=" + feedComment.get_id() + "  mode=" + mode);
					ln.onFeedCommentAdded(feedComment, mode);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedCommentAdded..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedCommentUpdated(FeedComment feedComment, String mode) {
		synchronized (feedCommentListeners) {
			for (FeedCommentUpdateListener ln : feedCommentListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ notifyFeedCommentUpdated !!!  getCommentId=" + feedComment.getCommentId() + "   _id=" + feedComment.get_id() + "  mode=" + mode);
					ln.onFeedCommentUpdated(feedComment, mode);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedCommentUpdated..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedCommentRemoved(FeedComment feedComment, String mode) {
		synchronized (feedCommentListeners) {
			for (FeedCommentUpdateListener ln : feedCommentListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ notifyFeedCommentRemoved !!!  getCommentId=" + feedComment.getCommentId() + "   _id=" + feedComment.get_id() + "  mode=" + mode);
					ln.onFeedCommentRemoved(feedComment, mode);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedCommentRemoved..." + t); } // Ignore listener exception
			}
		}
	}

	public void addFeedCommentUpdateListener(FeedCommentUpdateListener listener) {
		if (listener == null) return;
		synchronized (feedCommentListeners) { if (feedCommentListeners.indexOf(listener) == -1) feedCommentListeners.add(listener); }
	}

	public void removeFeedCommentUpdateListener(FeedCommentUpdateListener listener) {
		synchronized (feedCommentListeners) { feedCommentListeners.remove(listener); }
	}

	/**
	 * 로딩창을 띄우기 위한 Notification 
	 */
	protected void notifyFeedAttachmentAdded(FeedAttachment feedAttachment) {
		synchronized (feedAttachmentListeners) {
			for (FeedAttachmentUpdateListener ln : feedAttachmentListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ notifyFeedAttachmentAdded !!! getFeedId=" + feedAttachment.getFeedId() + " getThumbnailFile=" + feedAttachment.getThumbnailFile() + " getAttachName=" + feedAttachment.getAttachName() + " getMediaType=" + feedAttachment.getMediaType() + " getAttachmentUrl=" + feedAttachment.getAttachmentUrl());
					ln.onFeedAttachmentAdded(feedAttachment);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedAttachmentAdded..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedAttachmentStarted() {
		synchronized (feedAttachmentListeners) {
			for (FeedAttachmentUpdateListener ln : feedAttachmentListeners) {
				try {
					ln.onFeedAttachmentStarted();
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedAttachmentStarted..." + t); } // Ignore listener exception
			}
		}
	}

	/**
	 * The last argument is the number of attachments handled for that feed, not an attachment.
	 */
	protected void notifyFeedAttachmentFinished(String snsId, String userId, String feedId, String feedType, int feedAttachment) {
		synchronized (feedAttachmentListeners) {
			for (FeedAttachmentUpdateListener ln : feedAttachmentListeners) {
				try {
					ln.onFeedAttachmentFinished(snsId, userId, feedId, feedType, feedAttachment);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedAttachmentFinished..." + t); } // Ignore listener exception
			}
		}
	}

	/**
	 * addContentObserver 처럼 등록 
	 */
	public void addFeedAttachmentUpdateListener(FeedAttachmentUpdateListener listener) {
		if (listener == null) return;
		synchronized (feedAttachmentListeners) { if (feedAttachmentListeners.indexOf(listener) == -1) feedAttachmentListeners.add(listener); }
	}

	/**
	 * addContentObserver 처럼 제거 
	 */
	public void removeFeedAttachmentUpdateListener(FeedAttachmentUpdateListener listener) {
		synchronized (feedAttachmentListeners) { feedAttachmentListeners.remove(listener); }
	}

	// Twitter Mention 용 
	protected void notifyFeedMentionAdded(Feed feed) {
		synchronized (feedMentionListeners) {
			for (FeedMentionListener ln : feedMentionListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ onFeedMentionAdded " + feed.toString());
					ln.onFeedMentionAdded(feed);
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedMentionAdded..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedMentionStarted() {
		synchronized (feedMentionListeners) {
			for (FeedMentionListener ln : feedMentionListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ onFeedMentionStarted !!!");
					ln.onFeedMentionStarted();
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedMentionStarted..." + t); } // Ignore listener exception
			}
		}
	}

	protected void notifyFeedMentionFinished() {
		synchronized (feedMentionListeners) {
			for (FeedMentionListener ln : feedMentionListeners) {
				try {
					Logging.d("FeedBehavior", "@@@ onFeedMentionFinished !!!");
					ln.onFeedMentionFinished();
				} catch (Throwable t) { Logging.d("FeedBehavior", "Listener onFeedMentionFinished..." + t); } // Ignore listener exception
			}
		}
	}

	public void addFeedMentionListener(FeedMentionListener listener) {
		if (listener == null) return;
		synchronized (feedMentionListeners) { if (feedMentionListeners.indexOf(listener) == -1) feedMentionListeners.add(listener); }
	}

	public void removeFeedMentionListener(FeedMentionListener listener) {
		synchronized (feedMentionListeners) { feedMentionListeners.remove(listener); }
	}

	/**
	 * True only when the page was full and the pages so far stay under the total. With max 25,
	 * page 1 gives 25 < 300 and page 12 gives 300, not below 300; with max 22, page 13 gives 286
	 * (true) and page 14 gives 308 (false).
	 */
	public boolean nextPageCheck(int count, int max, int pageNum, int totCnt) {
		boolean nextFlag = false;

		// count가 max 미만이면 nextPage가 없는것으로 간주 
		if (count >= max && (pageNum*max) < totCnt) nextFlag = true;
		
		return nextFlag;
	}
	
	/**
	 * True when DEFAULT_MAX_WIDGET times pageNum is still below the list size, except when that
	 * product is exactly 24, the number of items shown as "widget".
	 */
	private boolean nextPageWidget(int pageNum, int listSize) {
		boolean nextFlag = false;

		if (Global.DEFAULT_MAX_WIDGET * pageNum < listSize && Global.DEFAULT_MAX_WIDGET * pageNum != 24) nextFlag = true;

		return nextFlag;
	}
	
	/**
	 * Builds a local Feed for a post that has just been written, filled from the poster's stored
	 * profile. _id is a random value parsed as long, so a non-numeric value makes it fail with
	 * InvalidResponseException.
	 */
	protected Feed setFeed(String snsId, String userId, String ownerUserId, String sFeedType, String content) throws InvalidResponseException {
		try {
			IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
			Profile profile = profilefacade.getProfile(snsId, userId, userId);

			Feed feed = new Feed();
			feed.set_Id(Long.parseLong(Util.randomValue()));
			feed.setSnsId(snsId);
			feed.setFeedType(sFeedType);
			feed.setUserId(userId);
			feed.setAuthorId(userId);
			feed.setContent(newLineChange(snsId, content));
			feed.setPublished(new Date());
			feed.setDisplayName(profile.getDisplayName());
			feed.setUserName(profile.getUserName());
			feed.setAvatarFile(profile.getAvatarFile());
			feed.setAvatarUrl(profile.getAvatarUrl());
			feed.setIsFriend(Util.parseInt(profile.getFriendStatus()));
			feed.setCategory(getCategory(snsId, sFeedType));
			
			// With no owner, or the poster as owner, the post is on the poster's own wall;
			// otherwise it is wall-to-wall, and the owner's display name comes from a second
			// profile lookup.
			if (Util.isEmpty(ownerUserId) == true || userId.equals(ownerUserId)) {
				feed.setOwnerId(userId); // 내프로필에 등록됨 
				feed.setOwnerNickName(profile.getDisplayName());
			} else {
				feed.setWallToWallId(userId); // 상대프로필에 등록됨 - WalltoWall을 위해 
				
				Profile profile_ower = profilefacade.getProfile(snsId, userId, ownerUserId);
				feed.setOwnerId(ownerUserId); // 상대프로필에 등록됨 
				feed.setOwnerNickName(profile_ower.getDisplayName());
			}
			
			return feed;
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidResponseException(e);
		}
	}
	
	/**
	 * Facebook always gives "profileStatus"; MySpace maps "comments" to "Profile" and "stream" to
	 * "statusAndMood"; every other case gives null.
	 */
	protected String getCategory(String snsId, String feedType) {
		String category = null;
		
		if (snsId.equals("fb")) category = "profileStatus";
		else if (snsId.equals("ms")) {
			if (feedType.equals("comments")) category = "Profile";
			else if (feedType.equals("stream")) category = "statusAndMood";
		}
		
		return category;
	}
	
	/**
	 * Finds a just-posted item: fetches the first 25 items over the widest window and returns the
	 * first one written by userId. That is either any such item when content is null, or the one
	 * whose raw content equals content. Returns null if none matches.
	 */
	protected Feed feedItem(String snsId, String userId, String ownerUserId, String sFeedType, String content) throws ServerConnectFail, InvalidResponseException {
		String sFeedFilter = "all";
		if (sFeedType.equals("comments")) sFeedFilter = "Profile";
		else if (sFeedType.equals("stream")) sFeedFilter = "statusAndMood";

		Logging.d("FeedBehavior", "feedItem userId=" + userId + "    recipientId=" + ownerUserId +  "   feedType=" + sFeedType + "     eCategory=" + sFeedFilter);
		
		try {
			IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
			List<Feed> feedList = handler.getFeedAsync(userId, ownerUserId, null, sFeedType, sFeedFilter, 1, 25, "1000", Global.DEFAULT_TWITTER_NTWEETIDTO);

			Feed m_feed = null;
			for (Feed feed : feedList) {
				// publish 타입일 경우 = id와 비교, replyPublish 타입일 경우 = content와 비교
				if (userId.equals(feed.getAuthorId())) {
					if (content == null) {
						feed.setContent(newLineChange(snsId, feed.getContent()));
						m_feed = feed;
						break;
					}
					if (feed.getContent().equals(content)) {
						feed.setContent(newLineChange(snsId, content));
						m_feed = feed;
						break;
					}
				}
			}
			
			return m_feed;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) throw new UnauthorizatedException();
			else throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}
	
	// [feed]postRetweet (sync) - Only Twitter/Retweet
	public int postRetweet(String snsId, String userId, String sFeedId, String sFeedType) throws ServerConnectFail, InvalidResponseException {
		throw new UnsupportedOperationException("Only Twitter snsId=" + snsId);
	}
	
	// [feed] getCacheFeed (페이징 구현)
	private List<Feed> getCacheFeed(String snsId, String userId, String ownerUserId, String targetUserId, String sFeedType, String sFeedFilter, int pageNum, String nFromTime, String nToTime) throws ServerConnectFail, InvalidResponseException {
		List<Feed> cacheFeedList = new ArrayList<Feed>(); 
		
		try {
			String cacheKey = getKeyFeedCache(snsId, userId, ownerUserId + targetUserId, sFeedType, sFeedFilter);
			List<Feed> feedList = feedCache.get(cacheKey);

			// 캐쉬 갖고오는 범위 
			int start = 25 * pageNum - 25 + 1;
			int end = 25 * pageNum;

			Logging.d("FeedBehavior", "cachekey=" + cacheKey + "    page==>" + pageNum + ":" + start + "~" + end);
			
			if (feedList != null) {
				Logging.d("FeedBehavior", "size==" + feedList.size());
				int count = 0;
				for (Feed feed : feedList) {
					count++;
					// Every cached item served is relabelled with the requested feed type.
					if (start <= count && count <= end) {
						feed.setFeedType(sFeedType);
						cacheFeedList.add(feed);
					}
				}
			}
			
			// Cache 없으면 네트워크에서 가져옴 
			if (cacheFeedList.size() == 0) {
				if (feedList == null) feedList = new ArrayList<Feed>();
			
				IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
				cacheFeedList = handler.getFeedAsync(userId, ownerUserId, targetUserId, sFeedType, sFeedFilter, pageNum, 25, nFromTime, nToTime);

				// 캐쉬에 집어넣어준다 
				for (Feed feed : cacheFeedList) feedList.add(feed);
				
				// Putting the list back also counts as a use in the 20-entry LRU, making this key
				// the most recent.
				feedCache.put(cacheKey, feedList);
				profileFlag = true;
				
				Logging.d("FeedBehavior", "***** Cache NO~~~~~~ size=" + cacheFeedList.size() + "   cacheFeedList=" + feedList.size());
			} else {
				profileFlag = false;
				Logging.d("FeedBehavior", "***** Cache YES~~~~~~ size=" + cacheFeedList.size());
			}
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) throw new UnauthorizatedException();
			else if (snsId.equals("tw") && sFeedType.equals("profileTweets") && e.getMessage() != null && e.getMessage().indexOf("sn_message=111") > -1) { 
				cacheFeedList = new ArrayList<Feed>();
			} else if (snsId.equals("ms") && sFeedType.equals("comments") && e.getMessage() != null && e.getMessage().indexOf("sn_message=This profile is set to private") > -1) {
				cacheFeedList = new ArrayList<Feed>();
			}
			else throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
		
		return newLineChangeList(snsId, cacheFeedList);
	}

	// 이미지 cache 조회 
	private List<FeedAttachment> getCacheFeedAttachment(String snsId, String userId, String sFeedId) throws ServerConnectFail, InvalidResponseException {
		List<FeedAttachment> feedAttachmentList = null;
		
		try {
			feedAttachmentList = feedAttachmentCache.get(sFeedId);
				
			if (feedAttachmentList != null) {
				Logging.d("FeedBehavior", "***** Attach Cache Yes~~~ feedId=" + sFeedId + "=  size=" + feedAttachmentList.size());
			} else {
				IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
				feedAttachmentList = handler.getFeedAttachment(userId, sFeedId);
				feedAttachmentCache.put(sFeedId, feedAttachmentList);
				
				Logging.d("FeedBehavior", "***** Attach Cache No~~~ feedId=" + sFeedId + "=  size=" + feedAttachmentList.size());
			}
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) throw new UnauthorizatedException();
			else throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} catch (UnsupportedOperationException e) { // 지원하지 않을 경우 빈 리스트 
			feedAttachmentList = new ArrayList<FeedAttachment>(); 
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}

		return feedAttachmentList;
	}
	
	// 이미지 cache insert 
	private void setCacheFeedAttachment(List<FeedAttachment> feedAttachmentList, String sFeedId) {
		try {
			List<FeedAttachment> feedAttachment = feedAttachmentCache.get(sFeedId);
			if (feedAttachment == null) feedAttachmentCache.put(sFeedId, feedAttachmentList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// snsId의 time key, feed cache 초기화 
	public void initFeed(String snsId) {
		feedNotiCache.clear();
		
		Logging.d("FeedBehavior", "initFeed....................................");

		String keyPrefix = snsId + "/";
		String cachePrefix = snsId + "/";

		Object[] keys_time = byTimeFeed.keySet().toArray();
		for (Object key : keys_time) {
			String key_time = key.toString();

			if (key_time.indexOf(keyPrefix) > -1) {
				byTimeFeed.remove(key_time);
				
				Logging.d("FeedBehavior", "remove........." + key_time);
			}
		}

		Object[] keys_cache = feedCache.keySet().toArray();
		for (Object key : keys_cache) {
			String key_cache = key.toString();

			if (key_cache.indexOf(cachePrefix) > -1) {
				feedCache.remove(key_cache);

				Logging.d("FeedBehavior", "remove........." + key_cache);
			}
		}
	}

	// [caller] 1) manual(N)	 2) auto(Y)
	private List<String> getByTimeFeed(String snsId, String feedType, String ownerId, String targetId, String eCategory, String autoRefreshFlag, int pageNum) {
		String key = getKeyFeedTime(snsId, feedType, ownerId, targetId, eCategory, autoRefreshFlag, pageNum);
		String nFromTime_write = "1000";
		String nToTime_write = maxTimefeed(snsId);

		List<String> list = new ArrayList<String>();
		list = getByTimeKey(key);
		
		if (list != null && list.size() > 2) {
			Logging.d("FeedBehavior", "getByTimeFeed  oldValue .....................................");
		} else {
			// time key가 없으면 새로 setting 
			if ("N".equalsIgnoreCase(autoRefreshFlag)) {
				setByTimeKey(key, nFromTime_write, nToTime_write);
				
				Logging.d("FeedBehavior", "getByTimeFeed AUTOREFRESH_NO new ......................");
			} else { 
				// YES일 경우, 자동 갱신시 setting하기 위해
				setByTimeKey(key, nToTime_write, nToTime_write);
				
				Logging.d("FeedBehavior", "getByTimeFeed AUTOREFRESH_YES no feed data...................");
			}
		
			list = getByTimeKey(key);	
		}

		if (list != null && list.size() > 2) {
			Logging.d("FeedBehavior", "getByTimeFeed     >>>> key=" + key + "   nFromFeed=" + list.get(0) + "   nToFeed=" + list.get(1));
		} else {
			setByTimeKey(key, nFromTime_write, nToTime_write); 
			list = getByTimeKey(key);
			Logging.d("FeedBehavior", "######################################################################## getByTimeFeed error");
		}
		
		return list;
	}
	
	private List<String> getByTimeKey(String nKey) {
		return byTimeFeed.get(nKey);
	}

	private void setByTimeKey(String nKey, String nFromFeed, String nToFeed) {
		List<String> list = new ArrayList<String>();
		list.add(nFromFeed);
		list.add(nToFeed);
		list.add(Long.toString(System.currentTimeMillis()));
		byTimeFeed.put(nKey, list);
	}

	/**
	 * The upper bound is Global.DEFAULT_TWITTER_NTWEETIDTO for every network here;
	 * refreshFeedList's mention check compares against this same value.
	 */
	protected String maxTimefeed(String snsId) {
		String toTime = Global.DEFAULT_TWITTER_NTWEETIDTO;
		return toTime;
	}

	/**
	 * return : (문자열)snsId/feedType/ownerId/targetId/category/caller[/pageNum]
	 */
	private String getKeyFeedTime(String snsId, String feedType, String ownerId, String targetId, String eCategory, String caller, int pageNum) {
		String key = null;

		if (snsId.equals("fb") && "N".equals(caller) 
				&& feedType.equals("walltowall") == false) { 
			key = snsId + "/" + feedType + "/" + ownerId + "/" + targetId + "/" + eCategory + "/" + caller + "/" + pageNum;
		} else {
			key = snsId + "/" + feedType + "/" + ownerId + "/" + targetId + "/" + eCategory + "/" + caller;
		}

		return key;
	}

	/**
	 * return : (문자열)snsId/feedType/userId/ownerUserId/category
	 */
	protected String getKeyFeedCache(String snsId, String userId, String ownerUserId, String feedType, String eCategory) {
		// The key starts with snsId + "/", which lets initFeed and feedCacheKey find a network's
		// lists by substring.
		String key = snsId + "/" + feedType + "/" + userId + "/" + ownerUserId + "/" + eCategory;
		return key;
	}

	/**
	 * return : (문자열)FeedJob + snsId
	 */
	protected String getKeyBackJob(String snsId) {
		// Both the list jobs and the attachment and profile jobs go to this one manager per
		// network, so getFeedCancel interrupts them all.
		return "FeedJob" + snsId;
	}
	
	/**
	 * return : (문자열)snsId[AIDL]
	 */
	protected String getKeyWidget(String snsId, boolean fixFlag) {
		// fixFlag true => AIDL, false => 위젯
		if (fixFlag == true) return snsId + "AIDL";
		else return snsId;
	}
	
	/**
	 * Pushes an item onto the front of an existing cached list and returns 1, or returns 0 without
	 * creating a list. One tail item is dropped per insert, so a list already grown past 25 by
	 * paging keeps its length.
	 */
	protected int cacheInsert(String key, Feed feed) {
		int size = 0;

		List<Feed> feedList = feedCache.get(key);
		if (feedList != null) {
			feedList.add(0, feed);
			if (feedList.size() > 25) { // 25개만 가지고 있자 
				feedList.remove(feedList.size()-1);
			}
			
			Logging.d("FeedBehavior", "cache Insert size=>" + feedList.size());
			feedCache.put(key, feedList);
			size = 1;
		}

		return size;
	}

	/**
	 * Replaces the cached item with the same feed id, keeping its feed type, and returns 1 if any
	 * match was found. Title "3" marks a like change, so only the like count is copied into the
	 * cached item.
	 */
	private int cacheUpdate(String key, Feed feed) {
		int size = 0;

		String id = feed.getFeedId();
		if (id == null) return 0;

		List<Feed> feedList = feedCache.get(key);
		if (feedList != null) {
			int i = 0;

			for (Feed ifeed : feedList) {
				if (id.equals(ifeed.getFeedId())) {
					// feed를 기존 feedType로 set해줌
					feed.setFeedType(ifeed.getFeedType());
					if ("3".equals(feed.getTitle())) ifeed.setLikeCnt(feed.getLikeCnt());
					else ifeed = feed;
					feedList.set(i, ifeed); // modify list
					size = 1;
				}
			
				i++;
			}

			feedCache.put(key, feedList);
		}

		return size;	
	}

	/**
	 * Announces a locally created feed wrapped in refresh started and finished. It also flags a
	 * reset so the next list job reloads from the network.
	 */
	public void feedInsert(Feed feed) {
		try {
			if (feed != null) {
				notifyFeedRefreshStarted();
				notifyFeedAdded(feed); 
				notifyFeedRefreshFinished();
				initFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyFeedRefreshFail();
		}
	}

	/**
	 * Sends an update for a feed that has an id, then flags a cache reset; a feed without an id is
	 * skipped silently.
	 */
	public void feedUpdate(Feed feed) throws InvalidResponseException {
		try {
			if (feed != null) {
				String id = feed.getFeedId();

				if (Util.isEmpty(id)) return;
				
				notifyFeedUpdated(feed);
				initFlag = true;
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	// 피드 재조회 후 cache 변경 
	public void feedUpdate(String snsId, String userId, String sFeedType, String sFeedId, Feed feed) {
		try {
			if (feed == null) feed = getFeedItem(snsId, userId, userId, sFeedType, sFeedId);

			if (feed != null) {
				notifyFeedRefreshStarted();
				notifyFeedUpdated(feed);

				List<String> key = feedCacheKey(snsId);			
				int size = 0;
				for (String imKey : key) {
					Logging.d("FeedBehavior", "cache update yes.....................key=" + imKey);	
					
					size += cacheUpdate(imKey, feed);
				}
				if (size == 0) {
					Logging.d("FeedBehavior", "cache update no.........................initFeed");	
					initFlag = true;
				}

				notifyFeedRefreshFinished();
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyFeedRefreshFail();
		}
	}
	
	/**
	 * Collects current feedCache keys containing snsId + "/"; copying to an array avoids iterating
	 * the live LRU map.
	 */
	private List<String> feedCacheKey(String snsId) {
		String cacheKey = snsId + "/";
		Object[] keys_cache = feedCache.keySet().toArray();
		List<String> key = new ArrayList<String>();

		for (Object imKey : keys_cache) {
			String key_cache = imKey.toString();

			if (key_cache.indexOf(cacheKey) > -1) key.add(key_cache);
		}

		return key;
	}

	// [feed]deleteFeed (sync)
	public int deleteFeed(String snsId, String userId, String sFeedType, String sFeedId) throws ServerConnectFail, InvalidResponseException {
		try {
			IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
			String ret = handler.deleteFeed(userId, sFeedId);
			if ("1".equalsIgnoreCase(ret)) {
				notifyFeedRefreshStarted();
				
				Logging.d("FeedBehavior", "feedtype== " + sFeedType);
				Feed feed = new Feed();
				feed.setSnsId(snsId); 
				feed.setUserId(userId); 
				feed.setFeedType(sFeedType); 
				feed.setFeedId(sFeedId);
				notifyFeedRemoved(feed); 
				notifyFeedRefreshFinished();
				initFlag = true;
				
				// 프로필 갱신 
				IProfileFacade profilefacade = SnsManager.getInstance().getProfile(getContext());
				profilefacade.refreshProfile(snsId, userId, userId);

				return 1;
			} else return 0;
		} catch (SNGConnectException e) {
			notifyFeedRefreshFail();
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			notifyFeedRefreshFail();
			if (e.getStatusCode() == 401) throw new UnauthorizatedException();
			else throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} catch (Exception e) {
			notifyFeedRefreshFail();
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * Rewrites the manual window for the first page to run from "1000" to just past the newest
	 * item. On Twitter that is the numeric feed id plus 1; elsewhere it is the publish time plus
	 * 1000 ms, so published 5000 gives "6000".
	 */
	private void setFeedListTime(Feed feed, String ownerId, String targetId, String eCategory, int pageNum) {
		String key = null;
		
		try {
			key = getKeyFeedTime(feed.getSnsId(), feed.getFeedType(), ownerId, targetId, eCategory, "N", pageNum); 
			if (feed.getSnsId().equals("tw")) setByTimeKey(key, "1000", Long.toString(Util.parseLong(feed.getFeedId()) + 1));
			else setByTimeKey(key, "1000", Long.toString(feed.getPublished().getTime() + 1000));
		} catch (Exception e) {
			Logging.d("FeedBehavior", "setFeedListTime    timeKey=" + key + "   getFeedId=" + feed.getFeedId() + "   getTime=" + feed.getPublished().getTime());
			e.printStackTrace();
		}
	}

	/**
	 * Moves the "Y" window so auto refresh asks only for items after the newest one. Twitter
	 * starts from its feed id; other networks start from the publish time plus 1000 ms, up to
	 * maxTimefeed.
	 */
	private void autoRefreshTime(Feed feed, String ownerId) {
		String key = null;
		
		try {
			key = getKeyFeedTime(feed.getSnsId(), feed.getFeedType(), ownerId, null, "all", "Y", 1); 
			if (feed.getSnsId().equals("tw")) setByTimeKey(key, feed.getFeedId(), maxTimefeed(feed.getSnsId()));
			else setByTimeKey(key, Long.toString(feed.getPublished().getTime() + 1000), maxTimefeed(feed.getSnsId()));
		} catch (Exception e) {
			Logging.d("FeedBehavior", "autoRefreshTime    timeKey=" + key + "   getFeedId=" + feed.getFeedId() + "   getTime=" + feed.getPublished().getTime());
			e.printStackTrace();
		}
	}

	/**
	 * synchronized allows only one short-URL request at a time on this instance; errors map as in
	 * getFeedList.
	 */
	public synchronized String getShortURL(String snsId, String userId, String longURL) throws ServerConnectFail, InvalidResponseException {
		try {
			IFeedNetworkHandler handler = getFeedNetworkHandler(snsId);
			return handler.getShortURL(snsId, userId, longURL);
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) throw new UnauthorizatedException();
			else throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
	}

	/**
	 * For Twitter and MySpace, each platform line separator in the text becomes a single space;
	 * other networks and null text pass through unchanged.
	 */
	private String newLineChange(String snsId, String text) {
		String outText = text;

		if ("tw".equals(snsId) || "ms".equals(snsId)) {
			if (outText != null) outText = outText.replace(System.getProperty("line.separator"), " ");
		}
		
		return outText;
	}

	/**
	 * Changes the items' content in place and returns a new list holding the same Feed objects;
	 * other networks and a null list come back as given.
	 */
	private List<Feed> newLineChangeList(String snsId, List<Feed> feedList) {
		if (feedList != null && ("tw".equals(snsId) || "ms".equals(snsId))) {
			List<Feed> feedList_changed = new ArrayList<Feed>();
			
			for (Feed feed : feedList) {
				String content = feed.getContent();
				if (content != null) feed.setContent(content.replace(System.getProperty("line.separator"), " "));
				feedList_changed.add(feed);
			}
			
			feedList = feedList_changed;
		}
		
		return feedList;
	}
}
