/*
 * Carries a pending friend request across process boundaries as a Parcelable. The requester's
 * author fields are parcelled first by SnsAuthorInfo, followed by the request's own fields, and
 * CREATOR rebuilds an instance by reading them back in the same order.
 */
package com.lge.sns.agent.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A pending friend request; the author fields describe the requester.
 */
public class FriendRequest extends SnsAuthorInfo implements Parcelable {
	/**
	 * Row id of the stored request.
	 */
	private long _id;
	private String requestId;
	private String requesterId;
	private String requestMessage;
	private String status;
	private Date published;
	/**
	 * Parcelled as an int: true is written as 1, and any nonzero value reads back as true.
	 */
	private boolean notified;

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }
	public String getRequestId() { return requestId; }
	public void setRequestId(String requestId) { this.requestId = requestId; }
	public String getRequesterId() { return requesterId; }
	public void setRequesterId(String requesterId) { this.requesterId = requesterId; }
	public String getRequestMessage() { return requestMessage; }
	public void setRequestMessage(String requestMessage) { this.requestMessage = requestMessage; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public Date getPublished() { return published; }
	public void setPublished(Date published) { this.published = published; }
	public boolean isNotified() { return notified; }
	public void setNotified(boolean notified) { this.notified = notified; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The SnsAuthorInfo fields come first, so the order here must match readFromParcel field
		// for field.
		super.writeToParcel(dest, flags);
		dest.writeLong(_id);
		dest.writeString(requestId);
		dest.writeString(requesterId);
		dest.writeString(requestMessage);
		dest.writeString(status);
		dest.writeSerializable(published);
		dest.writeInt(notified ? 1 : 0);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		_id = in.readLong();
		requestId = in.readString();
		requesterId = in.readString();
		requestMessage = in.readString();
		status = in.readString();
		published = (Date) in.readSerializable();
		notified = in.readInt() != 0;
	}

	/**
	 * Builds an empty request and fills it through readFromParcel, so the author fields are read
	 * before the request fields.
	 */
	public static final Parcelable.Creator<FriendRequest> CREATOR = new Parcelable.Creator<FriendRequest>() {
		public FriendRequest createFromParcel(Parcel in) {
			FriendRequest request = new FriendRequest();
			request.readFromParcel(in);
			return request;
		}

		public FriendRequest[] newArray(int size) {
			return new FriendRequest[size];
		}
	};
}
