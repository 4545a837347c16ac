/*
 * Adapts the shared media behaviour to Orkut with one lazily created instance. Photo lists come
 * from one server page per call, and folder refreshes are the base refresh wrapped in started and
 * finished notifications.
 */
package com.lge.sns.agent.media.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.media.MediaFile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IMediaNetworkHandler;
import com.lge.sns.util.LRUHashMap;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public class OrkutMediaBehavior extends MediaBehavior {
	
	private static OrkutMediaBehavior instance = null; 
	
	protected OrkutMediaBehavior(Context context) {
		super(context);
	}
	
	/**
	 * Created on the first call only; later context arguments are ignored.
	 */
	public static synchronized OrkutMediaBehavior getInstance(Context context) {
		if(instance==null) {
			instance = new OrkutMediaBehavior(context);
		}
		return instance;
	}


	@Override
	public List<MediaFile> getPhotoListFromServer(String snsId, String userId, String ownerId, String sAlbumId, int page) throws HttpResponseException, SNGConnectException, IOException, JSONException {
		IMediaNetworkHandler networkHandler = getMediaNetworkHandler(snsId);
		// The page argument goes to the server unchanged, so each call makes exactly one request
		// and reads nothing from the local store.
		return networkHandler.getAlbumPhoto(userId, ownerId, sAlbumId, page);
	}

	@Override
	public synchronized int refreshMediaFolderList(String snsId, String userId,
			String ownerId, LRUHashMap<String, SoftReference<Bitmap>> thumbNailCache)
			throws ServerConnectFail, InvalidResponseException {
		// Delegates with notification off; both overloads synchronize on the same instance, so the
		// nested call re-enters the lock it already holds.
		return this.refreshMediaFolderList(snsId, userId, ownerId, false, thumbNailCache);
	}
	
	@Override
	public synchronized int refreshMediaFolderList(String snsId, String userId,
			String ownerId, boolean isNotify, LRUHashMap<String, SoftReference<Bitmap>> thumbNailCache)
			throws ServerConnectFail, InvalidResponseException {
		notifyMediaFolderStarted();
		
		int size = super.refreshMediaFolderList(snsId, userId, ownerId, isNotify, thumbNailCache);
		
		notifyMediaFolderFinished();
		return size;
	}
}
