/*
 * Shared base for author data. Its Parcel methods are meant to be called first by the Parcelable
 * subclasses, and describeContents gives those subclasses the Parcelable method. The avatar file
 * name is derived from the URL whenever the URL is set, and can also be overridden on its own.
 */
package com.lge.sns.agent.profile;

import android.os.Parcel;

/**
 * Author fields shared by feeds, comments, media, messages and profiles. It is not Parcelable
 * itself; the Parcelable subclasses call writeToParcel and readFromParcel here first, then add
 * their own fields in the same order. Setting the avatar URL also names the avatar's file: the
 * decimal hashCode of the URL, the name ProfileFacade.getProfileAvatar saves it under.
 */
public class SnsAuthorInfo {
	private String snsId;
	private String userId;
	private String ownerId;
	private String userName;
	private String displayName;
	private String avatarUrl;
	private String avatarFile;

	public String getSnsId() { return snsId; }
	public void setSnsId(String snsId) { this.snsId = snsId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getOwnerId() { return ownerId; }
	public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getAvatarUrl() { return avatarUrl; }
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
		// String.hashCode can be negative, so a file name can begin with "-". A null URL also
		// clears the file name.
		this.avatarFile = avatarUrl == null ? null : String.valueOf(avatarUrl.hashCode());
	}
	public String getAvatarFile() { return avatarFile; }
	/**
	 * This overrides the derived name, but a later setAvatarUrl replaces it again.
	 */
	public void setAvatarFile(String avatarFile) { this.avatarFile = avatarFile; }

	/**
	 * Subclasses that declare Parcelable use this as their describeContents.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Every subclass parcel starts with these seven strings, in this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(snsId);
		dest.writeString(userId);
		dest.writeString(ownerId);
		dest.writeString(userName);
		dest.writeString(displayName);
		dest.writeString(avatarUrl);
		dest.writeString(avatarFile);
	}

	public void readFromParcel(Parcel in) {
		snsId = in.readString();
		userId = in.readString();
		ownerId = in.readString();
		userName = in.readString();
		displayName = in.readString();
		// These fields are assigned directly rather than through setAvatarUrl, so the parcelled
		// avatarFile is kept and not recomputed.
		avatarUrl = in.readString();
		avatarFile = in.readString();
	}
}
