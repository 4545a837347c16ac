/*
 * Data object for one media folder, matched in lists by service identity rather than by row id.
 * The four-argument constructor fills the superclass fields through setSnsId, setUserId and
 * setOwnerId and sets folderId. That covers every field equals compares, so such an object works
 * as a lookup key. getUri gives a Uri only for folders with a positive row id.
 */
package com.lge.sns.agent.media;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.sns.agent.profile.SnsAuthorInfo;

import java.util.Date;

/**
 * A photo album or special folder. folderKind 0 and 1 are the "of me" folders, 2 the video
 * folder and higher values albums. Folders are equal when sns id, owner id and folder id match,
 * so a folder sent by a listener finds the one already listed.
 */
public class MediaFolder extends SnsAuthorInfo {
	private long _id;
	private String folderId;
	private String folderName;
	// Albums that no naming rule gives a kind 0 to 4 are plain albums, listed after those.
	private int folderKind = 5;
	private int fileCnt;
	private String coverFileId;
	private String coverFileUrl;
	private Date published;
	/**
	 * Display text for published, set by callers; nothing here keeps it in step with published.
	 */
	private String textPublished;

	public MediaFolder() {
	}

	/**
	 * userId is set but not compared by equals, so folders that differ only in userId are equal.
	 */
	public MediaFolder(String snsId, String userId, String ownerId, String folderId) {
		setSnsId(snsId);
		setUserId(userId);
		setOwnerId(ownerId);
		this.folderId = folderId;
	}

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }
	public String getFolderId() { return folderId; }
	public void setFolderId(String folderId) { this.folderId = folderId; }
	public String getFolderName() { return folderName; }
	public void setFolderName(String folderName) { this.folderName = folderName; }
	public int getFolderKind() { return folderKind; }
	public void setFolderKind(int folderKind) { this.folderKind = folderKind; }
	public int getFileCnt() { return fileCnt; }
	public void setFileCnt(int fileCnt) { this.fileCnt = fileCnt; }
	public String getCoverFileId() { return coverFileId; }
	public void setCoverFileId(String coverFileId) { this.coverFileId = coverFileId; }
	public String getCoverFileUrl() { return coverFileUrl; }
	public void setCoverFileUrl(String coverFileUrl) { this.coverFileUrl = coverFileUrl; }
	public Date getPublished() { return published; }
	public void setPublished(Date published) { this.published = published; }
	public String getTextPublished() { return textPublished; }
	public void setTextPublished(String textPublished) { this.textPublished = textPublished; }

	/** The folder row's content Uri, or null when the folder has no row id (the special folders). */
	public Uri getUri() {
		return _id > 0 ? ContentUris.withAppendedId(IMediaFacade.MEDIA_FOLDER_CONTENT_URI, _id) : null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaFolder)) return false;
		MediaFolder f = (MediaFolder) o;
		// Example: folders with the same sns id and folder id but different owner ids are
		// different folders; TextUtils.equals counts two nulls as equal.
		return TextUtils.equals(getSnsId(), f.getSnsId()) && TextUtils.equals(getOwnerId(), f.getOwnerId())
				&& TextUtils.equals(folderId, f.folderId);
	}

	@Override
	public int hashCode() {
		// Only folderId is hashed; it is one of the three compared fields, so equal folders always
		// hash alike.
		return folderId == null ? 0 : folderId.hashCode();
	}
}
