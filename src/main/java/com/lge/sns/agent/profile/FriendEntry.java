/*
 * Holds the list-level friend data and sends it through a Parcel. writeToParcel and readFromParcel
 * first run the SnsAuthorInfo steps, then handle this class's fields in one fixed order. Profile
 * extends this class and appends its own fields after these. FriendEntry declares no CREATOR, so a
 * Parcelable subclass must supply one and call readFromParcel.
 */
package com.lge.sns.agent.profile;

import android.os.Parcel;

import java.util.Date;
import java.util.Map;

/**
 * A friend or search result as listed: the author fields plus the ids of its profile and avatar
 * rows and the short status data shown in lists.
 */
public class FriendEntry extends SnsAuthorInfo {
	private long profileId;
	private long _avatarId;
	private String avatarLink;
	private String friendType;
	private int isFriend;
	private String location;
	private String mood;
	private int moodIcon;
	private int mutualFriendCnt;
	/**
	 * Profile converts this map to and from JSON text through its extension field.
	 */
	private Map<String, String> profileInfo;
	private Date profileUpdated;
	private String status;
	private int syncToContacts;

	public long getProfileId() { return profileId; }
	public void setProfileId(long profileId) { this.profileId = profileId; }
	public long get_avatarId() { return _avatarId; }
	public void set_avatarId(long _avatarId) { this._avatarId = _avatarId; }
	public String getAvatarLink() { return avatarLink; }
	public void setAvatarLink(String avatarLink) { this.avatarLink = avatarLink; }
	public String getFriendType() { return friendType; }
	public void setFriendType(String friendType) { this.friendType = friendType; }
	public int getIsFriend() { return isFriend; }
	public void setIsFriend(int isFriend) { this.isFriend = isFriend; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getMood() { return mood; }
	public void setMood(String mood) { this.mood = mood; }
	public int getMoodIcon() { return moodIcon; }
	public void setMoodIcon(int moodIcon) { this.moodIcon = moodIcon; }
	public int getMutualFriendCnt() { return mutualFriendCnt; }
	public void setMutualFriendCnt(int mutualFriendCnt) { this.mutualFriendCnt = mutualFriendCnt; }
	public Map<String, String> getProfileInfo() { return profileInfo; }
	public void setProfileInfo(Map<String, String> profileInfo) { this.profileInfo = profileInfo; }
	public Date getProfileUpdated() { return profileUpdated; }
	public void setProfileUpdated(Date profileUpdated) { this.profileUpdated = profileUpdated; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public int getSyncToContacts() { return syncToContacts; }
	public void setSyncToContacts(int syncToContacts) { this.syncToContacts = syncToContacts; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The author fields go first, so a reader must also start with super.readFromParcel. Every
		// field below must be read back at the same position in readFromParcel; adding a field on
		// only one side shifts every later read.
		super.writeToParcel(dest, flags);
		dest.writeLong(profileId);
		dest.writeLong(_avatarId);
		dest.writeString(avatarLink);
		dest.writeString(friendType);
		dest.writeInt(isFriend);
		dest.writeString(location);
		dest.writeString(mood);
		dest.writeInt(moodIcon);
		dest.writeInt(mutualFriendCnt);
		// The map comes back from readHashMap as an untyped HashMap, which is why readFromParcel
		// suppresses unchecked warnings.
		dest.writeMap(profileInfo);
		dest.writeSerializable(profileUpdated);
		dest.writeString(status);
		dest.writeInt(syncToContacts);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		profileId = in.readLong();
		_avatarId = in.readLong();
		avatarLink = in.readString();
		friendType = in.readString();
		isFriend = in.readInt();
		location = in.readString();
		mood = in.readString();
		moodIcon = in.readInt();
		mutualFriendCnt = in.readInt();
		// The keys and values are strings, which Parcel reads without a class loader, so null is
		// passed.
		profileInfo = in.readHashMap(null);
		// writeSerializable stored the Date as a serialized object, so it is cast back here.
		profileUpdated = (Date) in.readSerializable();
		status = in.readString();
		syncToContacts = in.readInt();
	}
}
