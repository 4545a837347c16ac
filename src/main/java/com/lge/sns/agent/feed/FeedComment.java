/*
 * Comment data object whose equality rules let a comment posted from this device and a comment
 * known only by its server id each be found in a list. equals and hashCode both start from _id, so
 * equal comments always hash alike.
 */
package com.lge.sns.agent.feed;

import android.text.TextUtils;

import com.lge.sns.agent.profile.SnsAuthorInfo;

import java.util.Date;

/**
 * One comment on a feed. _id is a local id given to a comment posted from this device; such a
 * comment has no server comment id until the post completes. Comments are equal by _id when it is
 * set, and otherwise by comment id.
 */
public class FeedComment extends SnsAuthorInfo {
	private long _id;
	private String feedId;
	private String commentId;
	private String authorId;
	private String comment;
	private Date published;
	private int isFriend;

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }
	public String getFeedId() { return feedId; }
	public void setFeedId(String feedId) { this.feedId = feedId; }
	public String getCommentId() { return commentId; }
	public void setCommentId(String commentId) { this.commentId = commentId; }
	public String getAuthorId() { return authorId; }
	public void setAuthorId(String authorId) { this.authorId = authorId; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Date getPublished() { return published; }
	public void setPublished(Date published) { this.published = published; }
	public int getIsFriend() { return isFriend; }
	public void setIsFriend(int isFriend) { this.isFriend = isFriend; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FeedComment)) return false;
		FeedComment c = (FeedComment) o;
		// Example: two comments with _id 5 are equal whatever their commentIds; with _id 0 on
		// both, "c1" matches "c1" but not "c2"; _id 5 never matches _id 0. TextUtils.equals treats
		// two null commentIds as equal.
		return _id == c._id && (_id != 0 || TextUtils.equals(commentId, c.commentId));
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit _id into 32 bits by XOR of its halves; commentId is left out, which
		// fits equals because equal comments always share _id, though every comment with _id 0
		// lands in one hash bucket.
		return (int) (_id ^ (_id >>> 32));
	}
}
