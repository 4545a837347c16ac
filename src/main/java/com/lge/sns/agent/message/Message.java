/*
 * Plain holder for one message's stored values, built on SnsAuthorInfo's author fields, together
 * with display values that the message views set and read. It has no equality or parceling code of
 * its own, and its fields are only read and written through the accessors.
 */
package com.lge.sns.agent.message;

import android.graphics.Bitmap;

import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.agent.profile.SnsAuthorInfo;

import java.util.Date;
import java.util.List;

/**
 * One message of a thread. _threadId is the thread's row id; unread is stored in column is_read.
 * elapsedTime and the avatar image are display caches set by the message views.
 */
public class Message extends SnsAuthorInfo {
	private long _id;
	/**
	 * The thread is kept under two keys, the numeric _threadId and the string threadId, and
	 * setting one never changes the other.
	 */
	private long _threadId;
	private String messageId;
	private String threadId;
	private String authorId;
	private String authorName;
	/**
	 * title has a setter but no getter in this class.
	 */
	private String title;
	private String body;
	private Date publishedDate;
	/**
	 * Held and returned as an int, not a boolean, exactly as set.
	 */
	private int unread;
	private String elapsedTime;
	private List<Recipient> messageRecipients;
	/**
	 * Kept as a decoded Bitmap, so a Message holds the image's memory for as long as the Message
	 * is referenced.
	 */
	private Bitmap avatarImage;

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }
	public long get_threadId() { return _threadId; }
	public void set_threadId(long _threadId) { this._threadId = _threadId; }
	public String getMessageId() { return messageId; }
	public void setMessageId(String messageId) { this.messageId = messageId; }
	public String getThreadId() { return threadId; }
	public void setThreadId(String threadId) { this.threadId = threadId; }
	public String getAuthorId() { return authorId; }
	public void setAuthorId(String authorId) { this.authorId = authorId; }
	public String getAuthorName() { return authorName; }
	public void setAuthorName(String authorName) { this.authorName = authorName; }
	public void setTitle(String title) { this.title = title; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public Date getPublishedDate() { return publishedDate; }
	public void setPublishedDate(Date publishedDate) { this.publishedDate = publishedDate; }
	public int getUnread() { return unread; }
	public void setUnread(int unread) { this.unread = unread; }
	public String getElapsedTime() { return elapsedTime; }
	public void setElapsedTime(String elapsedTime) { this.elapsedTime = elapsedTime; }
	public List<Recipient> getMessageRecipients() { return messageRecipients; }
	public void setMessageRecipients(List<Recipient> messageRecipients) { this.messageRecipients = messageRecipients; }
	public Bitmap getAvatarImage() { return avatarImage; }
	public void setAvartarImage(Bitmap avatarImage) { this.avatarImage = avatarImage; }
}
