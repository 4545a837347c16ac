/*
 * Data object for one photo or video, carried between components as a Parcelable and matched in
 * lists by its service ids. Parceling has the superclass write first, then this class's fields in
 * a fixed order that readFromParcel repeats, and CREATOR fills an empty MediaFile through
 * readFromParcel. The two-argument constructor builds a key-only object whose equals and hashCode
 * still work against fully filled files. getUri depends on a positive _id.
 */
package com.lge.sns.agent.media;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lge.sns.agent.profile.SnsAuthorInfo;

import java.util.Date;
import java.util.List;

/**
 * One photo or video. Files are equal when folder id and file id match, so the removal notice
 * (a new MediaFile(folderId, fileId)) and an updated copy find the listed file. A null tag list
 * means the tags have not been loaded.
 */
public class MediaFile extends SnsAuthorInfo implements Parcelable {
	/**
	 * _id and _folderId are numeric ids, while fileId and folderId are strings; equals and
	 * hashCode use only the string ids.
	 */
	private long _id;
	private long _folderId;
	private String fileId;
	private String folderId;
	private int folderKind;
	private String title;
	private String mimeType;
	private String picUrl;
	private String thumbnailUrl;
	private String thumbnailFile;
	private Date published;
	private int commentCnt;
	private int existTag;
	private boolean taggedMe;
	/**
	 * null and empty mean different things here, and the parcel keeps them apart.
	 */
	private List<MediaFileTag> mediaFileTag;

	public MediaFile() {
	}

	/**
	 * Sets only the two fields that equals and hashCode read, which is enough to find or remove
	 * the matching file in a list.
	 */
	public MediaFile(String folderId, String fileId) {
		this.folderId = folderId;
		this.fileId = fileId;
	}

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }
	public long get_folderId() { return _folderId; }
	public void set_folderId(long _folderId) { this._folderId = _folderId; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getFolderId() { return folderId; }
	public void setFolderId(String folderId) { this.folderId = folderId; }
	public int getFolderKind() { return folderKind; }
	public void setFolderKind(int folderKind) { this.folderKind = folderKind; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getMimeType() { return mimeType; }
	public void setMimeType(String mimeType) { this.mimeType = mimeType; }
	public String getPicUrl() { return picUrl; }
	public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
	public String getThumbnailUrl() { return thumbnailUrl; }
	public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
	public String getThumbnailFile() { return thumbnailFile; }
	public void setThumbnailFile(String thumbnailFile) { this.thumbnailFile = thumbnailFile; }
	public Date getPublished() { return published; }
	public void setPublished(Date published) { this.published = published; }
	public int getCommentCnt() { return commentCnt; }
	public void setCommentCnt(int commentCnt) { this.commentCnt = commentCnt; }
	public int getExistTag() { return existTag; }
	public void setExistTag(int existTag) { this.existTag = existTag; }
	public void setTaggedMe(boolean taggedMe) { this.taggedMe = taggedMe; }
	public List<MediaFileTag> getMediaFileTag() { return mediaFileTag; }
	public void setMediaFileTag(List<MediaFileTag> mediaFileTag) { this.mediaFileTag = mediaFileTag; }

	/** The file row's content Uri, or null when the file has no row id yet. */
	public Uri getUri() {
		// Zero or a negative _id gives null instead of a Uri, so callers must check before
		// querying.
		return _id > 0 ? ContentUris.withAppendedId(IMediaFacade.MEDIA_FILE_CONTENT_URI, _id) : null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaFile)) return false;
		MediaFile f = (MediaFile) o;
		// Example: new MediaFile("a", "7") equals a full file with folderId "a" and fileId "7"
		// whatever its title or row id; the same fileId in folder "b" is a different file. Two
		// null ids count as equal.
		return TextUtils.equals(folderId, f.folderId) && TextUtils.equals(fileId, f.fileId);
	}

	@Override
	public int hashCode() {
		// Hashes fileId only; files that are equal share fileId and so hash alike, while the same
		// fileId in different folders only collides.
		return fileId == null ? 0 : fileId.hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(_id);
		dest.writeLong(_folderId);
		dest.writeString(fileId);
		dest.writeString(folderId);
		dest.writeInt(folderKind);
		dest.writeString(title);
		dest.writeString(mimeType);
		dest.writeString(picUrl);
		dest.writeString(thumbnailUrl);
		dest.writeString(thumbnailFile);
		dest.writeSerializable(published);
		dest.writeInt(commentCnt);
		dest.writeInt(existTag);
		// taggedMe has no getter here but is still parceled, as 1 or 0, and read back as nonzero.
		dest.writeInt(taggedMe ? 1 : 0);
		// A null tag list is written as -1 and read back as null, so "not loaded" survives the
		// trip instead of turning into an empty list; tags are written without class names and
		// read with MediaFileTag.CREATOR.
		dest.writeTypedList(mediaFileTag);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// The superclass fields come first, then these reads in the same order as the writes
		// above.
		super.readFromParcel(in);
		_id = in.readLong();
		_folderId = in.readLong();
		fileId = in.readString();
		folderId = in.readString();
		folderKind = in.readInt();
		title = in.readString();
		mimeType = in.readString();
		picUrl = in.readString();
		thumbnailUrl = in.readString();
		thumbnailFile = in.readString();
		published = (Date) in.readSerializable();
		commentCnt = in.readInt();
		existTag = in.readInt();
		taggedMe = in.readInt() != 0;
		mediaFileTag = in.createTypedArrayList(MediaFileTag.CREATOR);
	}

	public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
		public MediaFile createFromParcel(Parcel in) {
			// Built empty and filled by readFromParcel, which reads the superclass fields as well.
			MediaFile file = new MediaFile();
			file.readFromParcel(in);
			return file;
		}

		public MediaFile[] newArray(int size) {
			return new MediaFile[size];
		}
	};
}
