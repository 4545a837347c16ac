/*
 * Data object for one message thread with its latest content and recipients, carried between
 * components as a Parcelable. writeToParcel lets the superclass write first and then writes these
 * fields in a fixed order, and readFromParcel reads them back in the same order. CREATOR builds an
 * empty thread and fills it through readFromParcel, so both methods must change together whenever
 * a field is added.
 */
package com.lge.sns.agent.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.lge.sns.agent.profile.Recipient;
import com.lge.sns.agent.profile.SnsAuthorInfo;

import java.util.Date;
import java.util.List;

/**
 * A message thread with its latest content and its recipients. isFriend is stored only as 0, 1
 * or 3.
 */
public class MessageThread extends SnsAuthorInfo implements Parcelable {
	private long _id;
	private String threadId;
	private String threadType;
	private String title;
	private String content;
	private String authorId;
	private String authorName;
	private Date publishedDate;
	private int unread;
	private int messageCnt;
	/**
	 * Parceled as a plain int, so any value set here passes through unchanged; this class does not
	 * enforce the 0, 1 or 3 limit.
	 */
	private int isFriend;
	/**
	 * A null recipient list is parceled as -1 and read back as null; entries are written without
	 * class names, so readFromParcel must use Recipient.CREATOR.
	 */
	private List<Recipient> recipients;

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }
	public String getThreadId() { return threadId; }
	public void setThreadId(String threadId) { this.threadId = threadId; }
	public String getThreadType() { return threadType; }
	public void setThreadType(String threadType) { this.threadType = threadType; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getAuthorId() { return authorId; }
	public void setAuthorId(String authorId) { this.authorId = authorId; }
	public String getAuthorName() { return authorName; }
	public void setAuthorName(String authorName) { this.authorName = authorName; }
	public Date getPublishedDate() { return publishedDate; }
	public void setPublishedDate(Date publishedDate) { this.publishedDate = publishedDate; }
	public int getUnread() { return unread; }
	public void setUnread(int unread) { this.unread = unread; }
	public int getMessageCnt() { return messageCnt; }
	public void setMessageCnt(int messageCnt) { this.messageCnt = messageCnt; }
	public int getIsFriend() { return isFriend; }
	public void setIsFriend(int isFriend) { this.isFriend = isFriend; }
	public List<Recipient> getRecipients() { return recipients; }
	public void setRecipients(List<Recipient> recipients) { this.recipients = recipients; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Stays first, matching the super.readFromParcel call that opens readFromParcel.
		super.writeToParcel(dest, flags);
		dest.writeLong(_id);
		dest.writeString(threadId);
		dest.writeString(threadType);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(authorId);
		dest.writeString(authorName);
		// A null date is written and read back as null.
		dest.writeSerializable(publishedDate);
		dest.writeInt(unread);
		dest.writeInt(messageCnt);
		dest.writeInt(isFriend);
		dest.writeTypedList(recipients);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// The reads below follow the write order above one for one; Parcel reads are positional,
		// so a mismatch shifts every later field.
		super.readFromParcel(in);
		_id = in.readLong();
		threadId = in.readString();
		threadType = in.readString();
		title = in.readString();
		content = in.readString();
		authorId = in.readString();
		authorName = in.readString();
		publishedDate = (Date) in.readSerializable();
		unread = in.readInt();
		messageCnt = in.readInt();
		isFriend = in.readInt();
		recipients = in.createTypedArrayList(Recipient.CREATOR);
	}

	public static final Parcelable.Creator<MessageThread> CREATOR = new Parcelable.Creator<MessageThread>() {
		public MessageThread createFromParcel(Parcel in) {
			// Built empty and filled by readFromParcel, superclass fields included.
			MessageThread thread = new MessageThread();
			thread.readFromParcel(in);
			return thread;
		}

		public MessageThread[] newArray(int size) {
			return new MessageThread[size];
		}
	};
}
