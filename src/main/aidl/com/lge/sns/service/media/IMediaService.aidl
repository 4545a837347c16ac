package com.lge.sns.service.media;

import com.lge.sns.agent.media.MediaFile;

/** Photos and albums for other apps (MediaService). */
interface IMediaService {
	MediaFile getMediaFileFromServer(String snsId, String userId, String ownerId, String folderId, String mediaId);
	MediaFile getMediaFolderTitleImage(String snsId, String ownerId, String folderId);
	int getMediaFileCount(String snsId, String userId, String folderId);
	List<Uri> getMediaFolderUriList(String snsId, String userId);
	List<Uri> getAlbumUriList(String snsId, String userId, String ownerId);
	int uploadMediaFile(String snsId, String userId, in Uri uri, String caption, String extraId, in Intent failIntent);
}
