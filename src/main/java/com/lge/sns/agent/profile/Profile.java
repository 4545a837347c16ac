/*
 * Extends the list entry with the full profile fields and keeps the profile info map in step with
 * a JSON string. getExtension and setExtension convert between the two forms. The equality rule
 * and hashCode let a fetched profile find its stored row. Parcelling appends this class's fields
 * after those of FriendEntry and SnsAuthorInfo, and CREATOR reads them back in the same order.
 */
package com.lge.sns.agent.profile;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A full profile row. Two profiles are equal when sns id, user id and owner id match, so a profile
 * fetched from the server finds its stored row with List.indexOf. Follower and following counts
 * start at -1, which the content adapter treats as unknown and leaves the stored count alone.
 */
public class Profile extends FriendEntry implements Parcelable {
	private long _id;
	private String birthday;
	private String email;
	private String extension;
	private int followerCount = -1;
	private int followingCount = -1;
	private String friendStatus;
	private String gender;
	private int isProtected;
	private String otherPhoneNumber;
	private String phoneNumber;
	private String work;
	/**
	 * A plain flag carried through the parcel. This class never sets it from setAvatarUrl.
	 */
	private boolean changedAvatarUrl;
	private boolean favorite;
	private boolean online;

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	/** The profile info map in its stored form, one JSON object of name/value pairs. */
	public String getExtension() {
		// The live map takes priority over the stored text. For example, a map holding work=x
		// gives {"work":"x"}. Only when the map is null is the last raw string from setExtension
		// or the parcel returned.
		return getProfileInfo() == null ? extension : new JSONObject(getProfileInfo()).toString();
	}

	/** Takes the stored form back; the profile info map is read from it ("{}" gives an empty map). */
	public void setExtension(String extension) {
		// The raw string is kept even when it fails to parse, so getExtension can still return it
		// while the map is null.
		this.extension = extension;
		Map<String, String> info = null;
		try {
			// A null or non-object string throws here, before the HashMap is created, so the map
			// ends up null rather than empty.
			JSONObject json = new JSONObject(extension);
			info = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every value is read as a string, matching the String-to-String map type.
				info.put(key, json.getString(key));
			}
		} catch (Exception e) {
			// no stored info (null or not a JSON object)
		}
		// This always replaces the map, so a string that fails to parse clears any map set
		// earlier.
		setProfileInfo(info);
	}
	public int getFollowerCount() { return followerCount; }
	public void setFollowerCount(int followerCount) { this.followerCount = followerCount; }
	public int getFollowingCount() { return followingCount; }
	public void setFollowingCount(int followingCount) { this.followingCount = followingCount; }
	public String getFriendStatus() { return friendStatus; }
	public void setFriendStatus(String friendStatus) { this.friendStatus = friendStatus; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public int getIsProtected() { return isProtected; }
	public void setIsProtected(int isProtected) { this.isProtected = isProtected; }
	public String getOtherPhoneNumber() { return otherPhoneNumber; }
	public void setOtherPhoneNumber(String otherPhoneNumber) { this.otherPhoneNumber = otherPhoneNumber; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getWork() { return work; }
	public void setWork(String work) { this.work = work; }
	public boolean isChangedAvatarUrl() { return changedAvatarUrl; }
	public void setChangedAvatarUrl(boolean changedAvatarUrl) { this.changedAvatarUrl = changedAvatarUrl; }
	public void setFavorite(boolean favorite) { this.favorite = favorite; }
	public void setOnline(boolean online) { this.online = online; }

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof Profile)) return false;
		Profile p = (Profile) o;
		// TextUtils.equals treats two nulls as equal, so profiles that all lack an owner id can
		// match each other.
		return TextUtils.equals(getSnsId(), p.getSnsId()) && TextUtils.equals(getUserId(), p.getUserId())
				&& TextUtils.equals(getOwnerId(), p.getOwnerId());
	}

	@Override
	public int hashCode() {
		// Only the owner id is hashed. Equal profiles always share an owner id, so this stays
		// consistent with equals, while profiles that differ only in sns or user id land in the
		// same bucket.
		return getOwnerId() == null ? 0 : getOwnerId().hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// These fields follow everything FriendEntry wrote, and readFromParcel reads them in this
		// same sequence.
		dest.writeLong(_id);
		dest.writeString(birthday);
		dest.writeString(email);
		// The raw extension field is written here, not getExtension(). The map itself already
		// travelled in FriendEntry's part of the parcel.
		dest.writeString(extension);
		dest.writeInt(followerCount);
		dest.writeInt(followingCount);
		dest.writeString(friendStatus);
		dest.writeString(gender);
		dest.writeInt(isProtected);
		dest.writeString(otherPhoneNumber);
		dest.writeString(phoneNumber);
		dest.writeString(work);
		// Booleans are written as 1 or 0 and read back as true when nonzero.
		dest.writeInt(changedAvatarUrl ? 1 : 0);
		dest.writeInt(favorite ? 1 : 0);
		dest.writeInt(online ? 1 : 0);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		_id = in.readLong();
		birthday = in.readString();
		email = in.readString();
		extension = in.readString();
		followerCount = in.readInt();
		followingCount = in.readInt();
		friendStatus = in.readString();
		gender = in.readString();
		isProtected = in.readInt();
		otherPhoneNumber = in.readString();
		phoneNumber = in.readString();
		work = in.readString();
		changedAvatarUrl = in.readInt() != 0;
		favorite = in.readInt() != 0;
		online = in.readInt() != 0;
	}

	/**
	 * A new Profile starts with follower counts of -1, but readFromParcel then overwrites them
	 * with the parcelled values.
	 */
	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
		public Profile createFromParcel(Parcel in) {
			Profile profile = new Profile();
			profile.readFromParcel(in);
			return profile;
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};
}
