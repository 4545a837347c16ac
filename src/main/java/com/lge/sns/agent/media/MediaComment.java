/*
 * Plain holder for one media comment's id, text and publish time on top of SnsAuthorInfo's author
 * fields; it declares no parceling and no equals of its own.
 */
package com.lge.sns.agent.media;

import com.lge.sns.agent.profile.SnsAuthorInfo;

import java.util.Date;

/**
 * One comment on a photo or video; the author fields describe the commenter.
 */
public class MediaComment extends SnsAuthorInfo {
	private String commentId;
	private String comment;
	private Date published;

	public String getCommentId() { return commentId; }
	public void setCommentId(String commentId) { this.commentId = commentId; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Date getPublished() { return published; }
	public void setPublished(Date published) { this.published = published; }
}
