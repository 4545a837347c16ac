/*
 * Parcels a single thread or message recipient. The four fields are written in a fixed order, and
 * CREATOR reads them straight into a new instance in that same order, without a readFromParcel
 * method.
 */
package com.lge.sns.agent.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recipient of a message thread or message. _threadId holds the owning thread's row id, or
 * the message's row id for message recipients.
 */
public class Recipient implements Parcelable {
	private long _id;
	private long _threadId;
	private String recipientId;
	private String recipientName;

	public void set_id(long _id) { this._id = _id; }
	public void set_threadId(long _threadId) { this._threadId = _threadId; }
	public String getRecipientId() { return recipientId; }
	public void setRecipientId(String recipientId) { this.recipientId = recipientId; }
	public String getRecipientName() { return recipientName; }
	public void setRecipientName(String recipientName) { this.recipientName = recipientName; }

	public int describeContents() {
		return 0;
	}

	/**
	 * The read order in CREATOR must match this write order, because Parcel values carry no names.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeLong(_threadId);
		dest.writeString(recipientId);
		dest.writeString(recipientName);
	}

	public static final Parcelable.Creator<Recipient> CREATOR = new Parcelable.Creator<Recipient>() {
		public Recipient createFromParcel(Parcel in) {
			Recipient recipient = new Recipient();
			// The fields are assigned directly, since the row ids have setters but no getters.
			recipient._id = in.readLong();
			recipient._threadId = in.readLong();
			recipient.recipientId = in.readString();
			recipient.recipientName = in.readString();
			return recipient;
		}

		public Recipient[] newArray(int size) {
			return new Recipient[size];
		}
	};
}
