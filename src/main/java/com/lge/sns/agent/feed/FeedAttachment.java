/*
 * Value holder for one attachment of a feed, parceled on its own or inside a Feed's typed list.
 * writeToParcel and CREATOR.createFromParcel mirror each other field for field, and CREATOR
 * assigns the private fields directly because there is no constructor taking them. The event time
 * is kept as a Date, so it parcels without loss and becomes text only when read.
 */
package com.lge.sns.agent.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Date;

/**
 * One attachment of a feed: a link, photo, video or event. The event time is set as a Date and
 * read as display text, because every reader puts it straight into a "Time: " line.
 */
public class FeedAttachment implements Parcelable {
	private String feedId;
	private String feedType;
	private String attachName;
	private String attachmentUrl;
	private String descript;
	private String eventLoc;
	/**
	 * Only getEventTime reads this, and it returns text; no getter hands out the Date itself.
	 */
	private Date eventTime;
	private String folderId;
	private String folderName;
	private String mediaType;
	private String pictureId;
	private String thumbnailFile;
	private String thumbnailUrl;

	public String getFeedId() { return feedId; }
	public void setFeedId(String feedId) { this.feedId = feedId; }
	public String getFeedType() { return feedType; }
	public void setFeedType(String feedType) { this.feedType = feedType; }
	public String getAttachName() { return attachName; }
	public void setAttachName(String attachName) { this.attachName = attachName; }
	public String getAttachmentUrl() { return attachmentUrl; }
	public void setAttachmentUrl(String attachmentUrl) { this.attachmentUrl = attachmentUrl; }
	public String getDescript() { return descript; }
	public void setDescript(String descript) { this.descript = descript; }
	public String getEventLoc() { return eventLoc; }
	public void setEventLoc(String eventLoc) { this.eventLoc = eventLoc; }
	public String getFolderId() { return folderId; }
	public void setFolderId(String folderId) { this.folderId = folderId; }
	public String getFolderName() { return folderName; }
	public void setFolderName(String folderName) { this.folderName = folderName; }
	public String getMediaType() { return mediaType; }
	public void setMediaType(String mediaType) { this.mediaType = mediaType; }
	public String getPictureId() { return pictureId; }
	public void setPictureId(String pictureId) { this.pictureId = pictureId; }
	public String getThumbnailFile() { return thumbnailFile; }
	public void setThumbnailFile(String thumbnailFile) { this.thumbnailFile = thumbnailFile; }
	public String getThumbnailUrl() { return thumbnailUrl; }
	public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
	public void setEventTime(Date eventTime) { this.eventTime = eventTime; }

	/** The event time in the default locale's date and time format, or "" when it is not set. */
	public String getEventTime() {
		// Builds a new formatter on each call with the default locale at that moment, so no
		// formatter instance is shared between callers; the date part uses MEDIUM style and the
		// time SHORT. The empty string for a missing time lets callers append it to "Time: "
		// without a null check.
		return eventTime == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(eventTime);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(feedId);
		dest.writeString(feedType);
		dest.writeString(attachName);
		dest.writeString(attachmentUrl);
		dest.writeString(descript);
		dest.writeString(eventLoc);
		// A null eventTime is written and read back as null, so getEventTime on the copy still
		// returns the empty string.
		dest.writeSerializable(eventTime);
		dest.writeString(folderId);
		dest.writeString(folderName);
		dest.writeString(mediaType);
		dest.writeString(pictureId);
		dest.writeString(thumbnailFile);
		dest.writeString(thumbnailUrl);
	}

	public static final Parcelable.Creator<FeedAttachment> CREATOR = new Parcelable.Creator<FeedAttachment>() {
		public FeedAttachment createFromParcel(Parcel in) {
			// Fields are read in the exact write order above; this nested class can assign the
			// private fields because it is declared inside FeedAttachment.
			FeedAttachment a = new FeedAttachment();
			a.feedId = in.readString();
			a.feedType = in.readString();
			a.attachName = in.readString();
			a.attachmentUrl = in.readString();
			a.descript = in.readString();
			a.eventLoc = in.readString();
			a.eventTime = (Date) in.readSerializable();
			a.folderId = in.readString();
			a.folderName = in.readString();
			a.mediaType = in.readString();
			a.pictureId = in.readString();
			a.thumbnailFile = in.readString();
			a.thumbnailUrl = in.readString();
			return a;
		}

		public FeedAttachment[] newArray(int size) {
			return new FeedAttachment[size];
		}
	};
}
