/*
 * Data object for one feed entry, built on the author data of SnsAuthorInfo and able to travel
 * through a Parcel. writeToParcel first lets the superclass write its fields, then writes this
 * class's fields in a fixed order. readFromParcel reads them back in exactly that order, and
 * CREATOR builds an empty Feed and fills it through readFromParcel. A field added here must sit at
 * the same position in both methods, or every field after it is read wrongly. The static emoticon
 * and mood tables are shared by all instances and hold parallel entries.
 */
package com.lge.sns.agent.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.lge.sns.R;
import com.lge.sns.agent.profile.SnsAuthorInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * One feed item (status, wall post, tweet, stream entry) with its attachments. The author fields
 * describe who posted it. textPublished, textLike and textComment cache display text and may be
 * null.
 */
public class Feed extends SnsAuthorInfo implements Parcelable {

	/**
	 * MySpace mood icons. A feed's mood emoticon is 1-based into this set and 0 means none; the
	 * first entry is the "no mood" icon.
	 */
	public static int[] emoticonSet = { R.drawable.emoticon_none, R.drawable.emoticon_happy,
			R.drawable.emoticon_sad, R.drawable.emoticon_excited, R.drawable.emoticon_tired,
			R.drawable.emoticon_angry };

	/** Mood text for each icon of emoticonSet, at the same index. */
	public static String[] moodFieldTextList = { "(none)", "happy", "sad", "excited", "tired", "angry" };

	private long _Id;
	private String feedId;
	private String authorId;
	private String feedType;
	private String category;
	private String title;
	private String content;
	private String caption;
	private String source;
	private Date published;
	private int commentCnt;
	private int likeCnt;
	/**
	 * myLike, isFriend and canPostComment are ints, not booleans, and are parceled as ints, so any
	 * stored value passes through unchanged.
	 */
	private int myLike;
	private int isFriend;
	private int canPostComment;
	/**
	 * May be null; the parcel keeps null apart from an empty list, because writeTypedList writes
	 * -1 for null and createTypedArrayList gives null back.
	 */
	private ArrayList<FeedAttachment> feedAttachment;
	/**
	 * Set separately from the list and never computed from it, so it matches the list only when
	 * the caller sets both.
	 */
	private int feedAttachmentCnt;
	private String moodFieldText;
	/**
	 * Index into both emoticonSet and moodFieldTextList; for example 2 selects the sad icon and
	 * the text "sad".
	 */
	private int moodEmoticon;
	private String ownerNickName;
	private String wallToWallId;
	private String repliedTweetId;
	private String repliedTweetUserId;
	private String repliedTweetUserName;
	private int retweet;
	private String textPublished;
	private String textLike;
	private String textComment;

	public long get_Id() { return _Id; }
	public void set_Id(long _Id) { this._Id = _Id; }
	public String getFeedId() { return feedId; }
	public void setFeedId(String feedId) { this.feedId = feedId; }
	public String getAuthorId() { return authorId; }
	public void setAuthorId(String authorId) { this.authorId = authorId; }
	public String getFeedType() { return feedType; }
	public void setFeedType(String feedType) { this.feedType = feedType; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCaption() { return caption; }
	public void setCaption(String caption) { this.caption = caption; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public Date getPublished() { return published; }
	public void setPublished(Date published) { this.published = published; }
	public int getCommentCnt() { return commentCnt; }
	public void setCommentCnt(int commentCnt) { this.commentCnt = commentCnt; }
	public int getLikeCnt() { return likeCnt; }
	public void setLikeCnt(int likeCnt) { this.likeCnt = likeCnt; }
	public int getMyLike() { return myLike; }
	public void setMyLike(int myLike) { this.myLike = myLike; }
	public int getIsFriend() { return isFriend; }
	public void setIsFriend(int isFriend) { this.isFriend = isFriend; }
	public int getCanPostComment() { return canPostComment; }
	public void setCanPostComment(int canPostComment) { this.canPostComment = canPostComment; }
	public ArrayList<FeedAttachment> getFeedAttachment() { return feedAttachment; }
	public void setFeedAttachment(ArrayList<FeedAttachment> feedAttachment) { this.feedAttachment = feedAttachment; }
	public int getFeedAttachmentCnt() { return feedAttachmentCnt; }
	public void setFeedAttachmentCnt(int feedAttachmentCnt) { this.feedAttachmentCnt = feedAttachmentCnt; }
	public String getMoodFieldText() { return moodFieldText; }
	public void setMoodFieldText(String moodFieldText) { this.moodFieldText = moodFieldText; }
	public int getMoodEmoticon() { return moodEmoticon; }
	public void setMoodEmoticon(int moodEmoticon) { this.moodEmoticon = moodEmoticon; }
	public String getOwnerNickName() { return ownerNickName; }
	public void setOwnerNickName(String ownerNickName) { this.ownerNickName = ownerNickName; }
	public String getWallToWallId() { return wallToWallId; }
	public void setWallToWallId(String wallToWallId) { this.wallToWallId = wallToWallId; }
	public String getRepliedTweetId() { return repliedTweetId; }
	public void setRepliedTweetId(String repliedTweetId) { this.repliedTweetId = repliedTweetId; }
	public String getRepliedTweetUserId() { return repliedTweetUserId; }
	public void setRepliedTweetUserId(String repliedTweetUserId) { this.repliedTweetUserId = repliedTweetUserId; }
	public String getRepliedTweetUserName() { return repliedTweetUserName; }
	public void setRepliedTweetUserName(String repliedTweetUserName) { this.repliedTweetUserName = repliedTweetUserName; }
	public int getRetweet() { return retweet; }
	public void setRetweet(int retweet) { this.retweet = retweet; }
	public String getTextPublished() { return textPublished; }
	public void setTextPublished(String textPublished) { this.textPublished = textPublished; }
	public String getTextLike() { return textLike; }
	public void setTextLike(String textLike) { this.textLike = textLike; }
	public String getTextComment() { return textComment; }
	public void setTextComment(String textComment) { this.textComment = textComment; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay first: readFromParcel calls super.readFromParcel before its own reads, so the
		// superclass fields lead the parcel in both directions.
		super.writeToParcel(dest, flags);
		dest.writeLong(_Id);
		dest.writeString(feedId);
		dest.writeString(authorId);
		dest.writeString(feedType);
		dest.writeString(category);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(caption);
		dest.writeString(source);
		// A Date travels as a Serializable; a null published date is written as null and read back
		// as null.
		dest.writeSerializable(published);
		dest.writeInt(commentCnt);
		dest.writeInt(likeCnt);
		dest.writeInt(myLike);
		dest.writeInt(isFriend);
		dest.writeInt(canPostComment);
		// Each attachment is written through FeedAttachment.writeToParcel without a class name, so
		// the reader has to supply FeedAttachment.CREATOR, as readFromParcel does.
		dest.writeTypedList(feedAttachment);
		dest.writeInt(feedAttachmentCnt);
		dest.writeString(moodFieldText);
		dest.writeInt(moodEmoticon);
		dest.writeString(ownerNickName);
		dest.writeString(wallToWallId);
		dest.writeString(repliedTweetId);
		dest.writeString(repliedTweetUserId);
		dest.writeString(repliedTweetUserName);
		dest.writeInt(retweet);
		dest.writeString(textPublished);
		dest.writeString(textLike);
		dest.writeString(textComment);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Parcel reads are positional, so each read below must match the write at the same place
		// above; a mismatch shifts values into the wrong fields without any error.
		super.readFromParcel(in);
		_Id = in.readLong();
		feedId = in.readString();
		authorId = in.readString();
		feedType = in.readString();
		category = in.readString();
		title = in.readString();
		content = in.readString();
		caption = in.readString();
		source = in.readString();
		published = (Date) in.readSerializable();
		commentCnt = in.readInt();
		likeCnt = in.readInt();
		myLike = in.readInt();
		isFriend = in.readInt();
		canPostComment = in.readInt();
		feedAttachment = in.createTypedArrayList(FeedAttachment.CREATOR);
		feedAttachmentCnt = in.readInt();
		moodFieldText = in.readString();
		moodEmoticon = in.readInt();
		ownerNickName = in.readString();
		wallToWallId = in.readString();
		repliedTweetId = in.readString();
		repliedTweetUserId = in.readString();
		repliedTweetUserName = in.readString();
		retweet = in.readInt();
		textPublished = in.readString();
		textLike = in.readString();
		textComment = in.readString();
	}

	public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
		public Feed createFromParcel(Parcel in) {
			// Feed has only the implicit no-argument constructor, so the object starts empty and
			// readFromParcel fills every field, superclass ones included.
			Feed feed = new Feed();
			feed.readFromParcel(in);
			return feed;
		}

		public Feed[] newArray(int size) {
			return new Feed[size];
		}
	};
}
