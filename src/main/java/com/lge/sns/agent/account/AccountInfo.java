/*
 * Holds one account's stored values and carries them between components as a Parcelable. The
 * public constructor fills the stored columns, while login and sessionKey are session state set
 * afterwards through setters. writeToParcel and CREATOR must keep the same field order, because a
 * Parcel has no field names. toUri builds the provider Uri from _id, so it only names a real row
 * once a stored id has been given.
 */
package com.lge.sns.agent.account;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One signed-in SNS account as stored by the account provider. A new AccountInfo has the id
 * NOT_ASSIGNED until it is stored. initStatus is 0 before initialisation, 1 while partly done and
 * 2 when done.
 */
public class AccountInfo implements Parcelable {
	/**
	 * _id holds this value until an id is passed through the constructor or read from a parcel.
	 */
	public static final long NOT_ASSIGNED = -1;

	private long _id = NOT_ASSIGNED;
	private String snsId;
	private String userId;
	private String loginId;
	private int initStatus;
	private boolean main;
	private boolean notify;
	private byte[] iconImage;
	private Date syncTime;
	private boolean login;
	private String sessionKey;

	public AccountInfo() {
	}

	/**
	 * _id has no setter, so this constructor and CREATOR are the only ways to give an object its
	 * stored id; login and sessionKey are not parameters and stay false and null here.
	 */
	public AccountInfo(long _id, String snsId, String userId, String loginId, int initStatus, boolean main,
			boolean notify, byte[] iconImage, Date syncTime) {
		this._id = _id;
		this.snsId = snsId;
		this.userId = userId;
		this.loginId = loginId;
		this.initStatus = initStatus;
		this.main = main;
		this.notify = notify;
		this.iconImage = iconImage;
		this.syncTime = syncTime;
	}

	public long get_id() { return _id; }
	public String getSnsId() { return snsId; }
	public void setSnsId(String snsId) { this.snsId = snsId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getLoginId() { return loginId; }
	public void setLoginId(String loginId) { this.loginId = loginId; }
	public int getInitStatus() { return initStatus; }
	public void setInitStatus(int initStatus) { this.initStatus = initStatus; }
	public boolean isMain() { return main; }
	public void setMain(boolean main) { this.main = main; }
	public boolean isNotify() { return notify; }
	public byte[] getIconImage() { return iconImage; }
	public void setIconImage(byte[] iconImage) { this.iconImage = iconImage; }
	public Date getSyncTime() { return syncTime; }
	public boolean isLogin() { return login; }
	public void setLogin(boolean login) { this.login = login; }
	public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }

	/** The account's icon decoded from iconImage, or null when there is none. */
	public Bitmap getBitmap() {
		// Decodes again on every call, so callers that draw often should keep the returned Bitmap;
		// decodeByteArray returns null when the bytes are not a decodable image.
		return iconImage == null ? null : BitmapFactory.decodeByteArray(iconImage, 0, iconImage.length);
	}

	public Uri toUri() {
		// With _id still NOT_ASSIGNED this appends -1 to the content Uri.
		return ContentUris.withAppendedId(IAccountFacade.ACCOUNT_CONTENT_URI, _id);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(snsId);
		dest.writeString(userId);
		dest.writeString(loginId);
		dest.writeInt(initStatus);
		// Booleans travel as ints, 1 or 0, and are read back as true for any nonzero value.
		dest.writeInt(main ? 1 : 0);
		dest.writeInt(notify ? 1 : 0);
		// A null icon is written as length -1, and createByteArray turns that back into null.
		dest.writeByteArray(iconImage);
		dest.writeSerializable(syncTime);
		dest.writeInt(login ? 1 : 0);
		dest.writeString(sessionKey);
	}

	public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
		public AccountInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads run in the order
			// writeToParcel wrote _id through syncTime; reordering either the constructor
			// parameters or the writes would shift every later field.
			AccountInfo info = new AccountInfo(in.readLong(), in.readString(), in.readString(), in.readString(),
					in.readInt(), in.readInt() != 0, in.readInt() != 0, in.createByteArray(), (Date) in.readSerializable());
			// login and sessionKey were written last and are not constructor parameters, so they
			// are read after construction and assigned directly.
			info.login = in.readInt() != 0;
			info.sessionKey = in.readString();
			return info;
		}

		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
	};
}
