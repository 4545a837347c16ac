package com.lge.sns.agent.feed;

import android.net.Uri;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;

import java.util.List;

/**
 * SNS에 접근하여 Feed정보를 가져오는 것을 주 목적으로 하는 SnsFacade 인터페이스 <br>
 * SNS Network server와의 network exception은 SnsException(sub class)을 통하여 전달된다.
 */
public interface IFeedFacade {

	/* URI and Columns defined for ContentProvider Access */
	public static final Uri FEED_CONTENT_URI = Uri.parse("content://com.lge.sns.content.feed.provider/feed");
	/**
	 * Attachment rows sit under the same provider authority as FEED_CONTENT_URI, on their own
	 * path.
	 */
	public static final Uri FEED_ATTACHMENT_CONTENT_URI = Uri.parse("content://com.lge.sns.content.feed.provider/feedattachment");

	/**
	 * Appends the segment "count" to FEED_CONTENT_URI, so it shares that provider authority.
	 */
	public static final Uri COUNT_URI = Uri.withAppendedPath(FEED_CONTENT_URI, "count");
	
	
	/**
	 * Feed Mention 결과를 통보 받기 위한 Listener
	 */
	public interface FeedMentionListener {
		/**
		 * Mention 이 시작 됨을 알려줍니다.
		 */
		public void onFeedMentionStarted();

		/**
		 * Mention 이 종료 됨을 알려줍니다.
		 */
		public void onFeedMentionFinished();

		/**
		 * Mention 이 포함된 feed가 추가된 경우 callback됩니다.
		 * 
		 * @param feed
		 */
		public void onFeedMentionAdded(Feed feed);
	}
	
	/**
         * feed update 결과를 통보 받기 위한 FeedUpdateCallback <br>
         * 다음의 함수들이 async method후 callback형태로 호출된다. async method 수행중
         * onFeedUpdateStarted 호출 수행완료시 onFeedUpdateFinished 호출 network
         * exception 발생시 onFeedUpdateFail 호출
         */
	public interface FeedUpdateCallback {
		/**
		 * Feed Update가 시작 됨을 알려줍니다.
		 */
		public void onFeedUpdateStarted(String snsId, String userId);

		/**
		 * Feed Update가 성공적으로 종료 됨을 알려줍니다.
		 */
		public void onFeedUpdateFinished(String snsId, String userId, int count, boolean nextPage);

		/**
		 * Feed Update 작업중 오류가 발생한 경우 호출됩니다.
		 * 
		 * @param ex
		 */
		public void onFeedUpdateFail(String snsId, String userId, SnsException ex);
	}

	/**
	 * feed comment list를 가져와 callback 하기 위한 FeedCommentListCallback
	 */
	public interface FeedCommentListCallback {
		/**
		 * Feed Comment List Update가 시작 됨을 알려줍니다.
		 */
		public void onFeedCommentStarted(String snsId, String userId);

		/**
		 * Feed Comment List Update가 종료 됨을 알려줍니다.
		 * 
		 * @param count
		 */
		public void onFeedCommentFinished(String snsId, String userId, int count, boolean nextPage);

		/**
		 * Feed Comment List Update 작업중 오류가 발생한 경우 호출됩니다.
		 * 
		 * @param ex
		 */
		public void onFeedCommentFail(String snsId, String userId, SnsException ex);
	}

	/**
	 * Feed 변경 결과를 통보 받기 위한 FeedUpdateListener입니다.<br>
	 * 1) refresh 시작시 onFeedRefreshStarted 호출<br>
	 * 2) 수행완료시 onFeedRefreshFinished 호출<br>
	 * 에러 발생시 onFeedRefreshFail 호출<br>
	 */
	public interface FeedUpdateListener {
		/**
		 * Feed Refresh가 시작 됨을 알려줍니다.
		 */
		public void onFeedRefreshStarted();

		/**
		 * Feed Refresh가 종료 됨을 알려줍니다.
		 */
		public void onFeedRefreshFinished();

		/**
		 * feed가 추가된 것에 대하여 callback 됩니다.
		 * 
		 * @param feed
		 */
		public void onFeedAdded(Feed feed);

		/**
		 * feed가 삭제된 것에 대하여 callback 됩니다.
		 * 
		 * @param feed
		 */
		public void onFeedRemoved(Feed feed);

		/**
		 * feed가 update된 것에 대하여 callback 됩니다.
		 * 
		 * @param feed
		 */
		public void onFeedUpdated(Feed feed);

		/**
		 * Feed Refresh에 실패를 알려줍니다.
		 */
		public void onFeedRefreshFail();
	}

	/**
	 * Reports per-comment changes. FacebookFeedBehavior passes "get" as action for comments loaded
	 * from the server and "post" for the user's own comment. When posting, Added fires first with
	 * a temporary local entry. Updated follows with the server comment id, or Removed fires if the
	 * post fails.
	 */
	public interface FeedCommentUpdateListener {
		/**
		 * Feed Comment가 추가된 것에 대하여 callback 됩니다.
		 * 
		 * @param comment
		 * @param action
		 */
		public void onFeedCommentAdded(FeedComment comment, String action);

		/**
		 * Feed Comment가 삭제된 것에 대하여 callback 됩니다.
		 * 
		 * @param comment
		 * @param action
		 */
		public void onFeedCommentRemoved(FeedComment comment, String action);

		/**
		 * Feed Comment가 update된 것에 대하여 callback 됩니다.
		 * 
		 * @param comment
		 * @param action
		 */
		public void onFeedCommentUpdated(FeedComment comment, String action);
	}

	/**
	 * Feed Attachment Update 결과를 통보 받기 위한 FeedAttachmentUpdateListener
	 */
	public interface FeedAttachmentUpdateListener {
		/**
		 * Feed Attachment Update가 시작 됨을 알려줍니다.
		 */
		public void onFeedAttachmentStarted();

		/**
		 * Feed Attachment Update가 종료 됨을 알려줍니다.
		 */
		public void onFeedAttachmentFinished(String snsId, String userId, String feedType, String feedId, int count);

		/**
		 * Feed Attachment가 추가된 것에 대하여 callback 됩니다.
		 * 
		 * @param att
		 */
		public void onFeedAttachmentAdded(FeedAttachment att);
	}

	/**
	 * Feed Attachment List를 가져오고 callback된다.
	 */
	public interface FeedAttachmentListCallback {
		/**
		 * Feed Attachment List Update가 시작 됨을 알려줍니다.
		 */
		public void onFeedAttachmentCBStarted(String snsId, String userId, String feedId);

		/**
		 * Feed Attachment List Update가 종료 됨을 알려줍니다.
		 * 
		 * @param count 가져온 attachment의 수
		 */
		public void onFeedAttachmentCBFinished(String snsId, String userId, String feedType, String feedId, int count);

		/**
		 * Feed Attachment List Update 작업중 오류가 발생한 경우 호출됩니다.
		 * 
		 * @param ex
		 */
		public void onFeedAttachmentCBFail(String snsId, String userId, SnsException ex);
	}

    public void initFeed(String snsId);

    /**
     * 특정 snsId에 대한 feed 목록을 가져온다.
     * 
     * @param snsId Sns ID
     * @param userId Sns Account ID
     * @param recipientId Feed 리스트의 사용자 ID.
     * @param category 가져올 Feed의 Category.
     * @param pageNo 가져올 페이지 수.
     * @param callback CallBack 객체
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우
     *         IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public void getFeedList(String snsId, String userId, String recipientId, String category,
            String feedId, int pageNo, FeedUpdateCallback callback) throws ServerConnectFail,
            InvalidResponseException;

    /**
     * 특정 snsId에 대한 전체 feed 목록을 새로 가져온다.
     * 
     * @param snsId Sns ID
     * @param userId Sns Account ID
     * @param recipientId Feed 리스트의 사용자 ID.
     * @param category 가져올 Feed의 Category.
     * @param callback CallBack 객체
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우
     *         IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public int refreshAllFeedList(String snsId, String userId, String recipientId, String category,
            String feedId, FeedUpdateCallback callback) throws ServerConnectFail,
            InvalidResponseException;

    /**
     * LocalFeed로 부터 특정 snsId에 대한 feed 목록을 가져온다.
     * 
     * @param snsId Sns ID
     * @param userId Sns Account ID
     * @param recipientId Feed 리스트의 사용자 ID.
     * @param category 가져올 Feed의 Category.
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을
     *         경우IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public List<Feed> refreshFeedList(String snsId, String userId, String recipientId,
            String category) throws ServerConnectFail, InvalidResponseException;
   
    /**
     * 특정 snsId에 대한 Feed Item 정보를 가져온다.
     * 
     * @param snsId Sns ID
     * @param userId Sns Account ID
     * @param recipientId Feed 리스트의 사용자 ID.
     * @param category
     * @param feedId
     * @return Feed Item
     * @throws ServerConnectFail
     * @throws InvalidResponseException
     */
    public Feed getFeedItem(String snsId, String userId, String recipientId, String category,
            String feedId) throws ServerConnectFail, InvalidResponseException;

    /**
     * 특정 snsId에 대한 Feed Attachment Item 정보를 가져온다.
     * 
     * @param snsId Sns ID
     * @param feedId
     * @param objectId
     * @return Feed Attachment Item
     */
    public FeedAttachment getFeedAttachmentItem(String snsId, String feedId, String objectId);

    /**
     * The matching setter takes only snsId, while this getter also takes userId.
     */
    public long getFeedForWidgetListUpdatedTime(String snsId, String userId);
    
    /**
     * Takes no userId, unlike getFeedForWidgetListUpdatedTime.
     */
    public void setFeedForWidgetListUpdatedTime(String snsId, long time);
    
    /**
     * Separate from getFeedForWidgetListUpdatedTime, and this interface has no setter for it.
     */
    public long getFeedAIDLWidgetListUpdatedTime(String snsId, String userId);

    /**
     * 특정 snsId에 대한 상세 feed 목록을 가져온다.
     * 
     * @param snsId Sns ID
     * @param userId Sns Account ID
     * @param profileId Feed 리스트의 사용자 ID.
     * @param category 가져올 Feed의 Category.
     * @param pageNo 가져올 페이지 수.
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우
     *         IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public List<Feed> getWallToWallFeedList(String snsId, String userId,
            String profileId, String category, int pageNo)
            throws ServerConnectFail, InvalidResponseException;   
    
    /**
     * Same inputs as the list-returning overload, but results are reported through cb instead of a
     * returned list.
     */
    public void getWallToWallFeedList(String snsId, String userId,
            String profileId, String category, int pageNo, FeedUpdateCallback cb)
            throws ServerConnectFail, InvalidResponseException;
    
    /**
     * Declares no checked exceptions, so network failures can surface only through cb or as
     * unchecked exceptions.
     */
    public void getFeedForWidgetList(String snsId, String userId,
            FeedUpdateCallback cb);
    
    /**
     * Full reload counterpart of getFeedForWidgetList, and it likewise declares no checked
     * exceptions.
     */
    public void refreshAllFeedForWidgetList(String snsId, String userId,
            FeedUpdateCallback cb);

    /**
     * 특정 snsId에 대한 feed 목록을 가져온다.
     * 
     * @param snsId Sns ID
     * @param userId Sns Account ID
     * @param profileId Feed 리스트의 사용자 ID.
     * @param category 가져올 Feed의 Category.
     * @param pageNo 가져올 페이지 수.
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우
     *         IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public List<Feed> getFeedList(String snsId, String userId,
            String profileId, String category, String feedId, int pageNo)
            throws ServerConnectFail, InvalidResponseException;

    /**
     * Reports through callback. Here objectId comes before feedId, the reverse of
     * getFeedAttachmentItem; both are String, so a swap still compiles.
     */
    public void getFeedAttachment(String snsId, String userId,
			String objectId, String feedId, FeedAttachmentListCallback callback)
			throws ServerConnectFail, InvalidResponseException;

    /**
     * feed에 전달되는 link 정보를 전달한다.
     * 
     * @throws Exception
     */
    public String[] getLinkList(String snsId, String feed) throws Exception ;

    /**
     * FeedUpdateListener를 등록한다.
     * 
     * @param listener
     */
    public void addFeedUpdateListener(String snsId, FeedUpdateListener listener);

    /**
     * FeedUpdateListener를 해제한다.
     * 
     * @param listener
     */
    public void removeFeedUpdateListener(String snsId, FeedUpdateListener listener);

    /**
     * 특정 snsId에 대한 feed 목록을 새로운 feed항목을 추가한다.
     *
     * @param snsId Sns ID 
 	 * @param userId Sns Account ID 
     * @param recipientId Feed 리스트의 사용자 ID.
     * @param category Feed의 Category.
     * @param contents Feed Contents
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우 IOException, JSONException등의 예외를 wrapping하여 던진다.
	 */
    public int postFeedAIDL(String snsId, String userId, String recipientId, String category,
            String contents) throws ServerConnectFail,
            InvalidResponseException;
    
    /**
     * Same parameters as postFeedAIDL.
     */
    public int postFeed(String snsId, String userId, String recipientId, String category, 
    		String contents) throws ServerConnectFail, InvalidResponseException ;
    
    /**
     * Same as postFeedAIDL plus a file given by filename and filepath.
     */
    public int postFeedMSAIDL(String snsId, String userId, String profileId, String category,
            String contents, String filename,String filepath) throws ServerConnectFail,
            InvalidResponseException;
    
    /**
     * Same parameters as postFeedMSAIDL.
     */
    public int postFeedMS(String snsId, String userId, String profileId, String category, 
    		String contents, String filename, String filepath) throws ServerConnectFail, InvalidResponseException ;
    
    /**
     * The category argument is named feedType in FacebookFeedBehavior.deleteFeed.
     */
    public int deleteFeed(String snsId, String userId, String category, String feedId)
            throws ServerConnectFail, InvalidResponseException;

    /**
     * 특정 Feed에 대한 좋아요 체크를 설정한다.
     * 
     * @return 성공 여부(1 : sucess, 0 : fail)
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우 IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public int setLikeFeed(String snsId, String profileId, String category,
            String feedId, String accountId) throws ServerConnectFail,
            InvalidResponseException;

    /**
     * 특정 Comment를 지운다.
     * 
     * @return 성공 여부(1 : sucess, 0 : fail)
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우 IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public int deleteFeedComment(String snsId, String profileId, String category,
            String feedId, String commentId) throws ServerConnectFail,
            InvalidResponseException;

    /**
     * Comment을 단다.
     * 
     * @param comment Comment
     * @return 성공 여부(1 : sucess, 0 : fail)
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우 IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public int postFeedComment(String snsId, String profileId, String category,
            String feedId, String comment) throws ServerConnectFail,
            InvalidResponseException;

    /**
	 * 짧은 URL을 가져온다.
	 * 
	 * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
	 * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우 IOException, JSONException등의 예외를 wrapping하여 던진다.
	 */
    public String getShortURL(String snsId, String profileId, String sURL)
            throws ServerConnectFail, InvalidResponseException;

    /**
     * Link를 올린다.
     * 
     * @return 성공 여부(1 : sucess, 0 : fail)
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우 IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public int postLink(String snsId, String userId, String category,
            String feed, String url) throws ServerConnectFail,
            InvalidResponseException;

    /**
     * Arguments are positional and all String. The first pair is accountId then category, while
     * the later pairs are category then accountId, so a swapped order still compiles.
     */
    public int postReply(String snsId, String accountId, String category,
            String category2, String accountId2, String category3,
            String accountId3) throws ServerConnectFail,
            InvalidResponseException;             
    
    /**
     * Retweet을 한다.
     * 
     * @throws ServerConnectFail Sns Server에 Network로 접근이 되지 않음을 나타낸다.
     * @throws InvalidResponseException Sns Server가 요구한 방식대로 response을 생성하지 않을 경우 IOException, JSONException등의 예외를 wrapping하여 던진다.
     */
    public int postRetweet(String snsId, String profileId, String category,
            String accountId) throws ServerConnectFail, InvalidResponseException;

    /**
     * pageNo selects which page of likers is returned; each entry is a LikeTag.
     */
    public List<LikeTag> getLikeList(String snsId, String accountId, String category, int pageNo) throws ServerConnectFail, InvalidResponseException;

    /**
     * Registered per snsId; detach with the same snsId.
     */
    public void addFeedCommentUpdateListener(String snsId, FeedCommentUpdateListener listener);

    /**
     * Must get the snsId used when the listener was added.
     */
    public void removeFeedCommentUpdateListener(String snsId, FeedCommentUpdateListener listener);

    /**
     * Registered per snsId; detach with the same snsId.
     */
    public void addFeedAttachmentUpdateListener(String snsId, FeedAttachmentUpdateListener listener);

    /**
     * Must get the snsId used when the listener was added.
     */
    public void removeFeedAttachmentUpdateListener(String snsId, FeedAttachmentUpdateListener listener);

    /**
     * Registered per snsId; detach with the same snsId.
     */
    public void addFeedMentionListener(String snsId, FeedMentionListener listener);

    /**
     * Must get the snsId used when the listener was added.
     */
    public void removeFeedMentionListener(String snsId, FeedMentionListener listener);

	public void getFeedCommentList(String snsId, String userId, String feedId, int pageNum, int commentCnt, FeedCommentListCallback callback) throws com.lge.sns.agent.exception.ServerConnectFail, com.lge.sns.agent.exception.InvalidResponseException;
}
