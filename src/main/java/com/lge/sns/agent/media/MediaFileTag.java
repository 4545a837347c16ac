/*
 * Parcelable value object for one person tag on a photo, carried inside MediaFile's typed tag
 * list. writeToParcel and CREATOR handle the same eleven fields in the same order. CREATOR assigns
 * the private fields directly because the class has only the default constructor. snsId, userId,
 * fileId and published have setters but no getters, so in this code they are only filled and
 * parceled.
 */
package com.lge.sns.agent.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A person tag on a photo: the tagged user and text, and the tag's rectangle (x1, y1) to (x2, y2).
 */
public class MediaFileTag implements Parcelable {
	private String snsId;
	private String userId;
	private String fileId;
	private String tagId;
	private String tagText;
	private String tagUserId;
	/**
	 * The four corners are plain ints; nothing here checks that x1 is below x2 or y1 below y2.
	 */
	private int posx1;
	private int posy1;
	private int posx2;
	private int posy2;
	private Date published;

	public void setSnsId(String snsId) { this.snsId = snsId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getTagId() { return tagId; }
	public void setTagId(String tagId) { this.tagId = tagId; }
	public String getTagText() { return tagText; }
	public void setTagText(String tagText) { this.tagText = tagText; }
	public String getTagUserId() { return tagUserId; }
	public void setTagUserId(String tagUserId) { this.tagUserId = tagUserId; }
	public int getPosx1() { return posx1; }
	public void setPosx1(int posx1) { this.posx1 = posx1; }
	public int getPosy1() { return posy1; }
	public void setPosy1(int posy1) { this.posy1 = posy1; }
	public int getPosx2() { return posx2; }
	public void setPosx2(int posx2) { this.posx2 = posx2; }
	public int getPosy2() { return posy2; }
	public void setPosy2(int posy2) { this.posy2 = posy2; }
	public void setPublished(Date published) { this.published = published; }

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(snsId);
		dest.writeString(userId);
		dest.writeString(fileId);
		dest.writeString(tagId);
		dest.writeString(tagText);
		dest.writeString(tagUserId);
		// The corners go in x1, y1, x2, y2 order and CREATOR reads them in that order; swapping
		// two reads would move the tag box without any error.
		dest.writeInt(posx1);
		dest.writeInt(posy1);
		dest.writeInt(posx2);
		dest.writeInt(posy2);
		// A null published time is written and read back as null.
		dest.writeSerializable(published);
	}

	public static final Parcelable.Creator<MediaFileTag> CREATOR = new Parcelable.Creator<MediaFileTag>() {
		public MediaFileTag createFromParcel(Parcel in) {
			MediaFileTag tag = new MediaFileTag();
			tag.snsId = in.readString();
			tag.userId = in.readString();
			tag.fileId = in.readString();
			tag.tagId = in.readString();
			tag.tagText = in.readString();
			tag.tagUserId = in.readString();
			tag.posx1 = in.readInt();
			tag.posy1 = in.readInt();
			tag.posx2 = in.readInt();
			tag.posy2 = in.readInt();
			tag.published = (Date) in.readSerializable();
			return tag;
		}

		public MediaFileTag[] newArray(int size) {
			return new MediaFileTag[size];
		}
	};
}
