/*
 * Adapts the shared media behaviour to Twitter by overriding the default media and avatar sizes
 * and by rewriting upload arguments before the base class handles them. Avatar uploads always use
 * the Twitter profile behaviour. Media uploads always use the Twitter feed behaviour and the fixed
 * value home, plus a default folder when none is given.
 */
package com.lge.sns.agent.media.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lge.sns.agent.feed.impl.FeedBehavior;
import com.lge.sns.agent.feed.impl.TwitterFeedBehavior;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.impl.ProfileBehavior;
import com.lge.sns.agent.profile.impl.TwitterProfileBehavior;

public class TwitterMediaBehavior extends MediaBehavior{
	private static TwitterMediaBehavior instance = null;

	protected TwitterMediaBehavior(Context context) {
		super(context);
	}

	/**
	 * Created on the first call only; later context arguments are ignored.
	 */
	public static synchronized TwitterMediaBehavior getInstance(Context context) {
		if (instance == null) {
			instance = new TwitterMediaBehavior(context);
		}
		return instance;
	}

	@Override
	int getDefaultMediaSize()
	{
		return 300;
	}

	@Override
	int getDefaultAvatarize()
	{
		return 150;
	}

	@Override
	synchronized int uploadProfileAvatar(String snsId, String userId, Bitmap bitmap, ProfileBehavior profileBehavior, Intent monitoringIntent, Intent errorIntent) {
		// In both avatar forms the caller's profileBehavior is replaced by the Twitter one before
		// the base upload runs.
		return super.uploadProfileAvatar(snsId, userId, bitmap, TwitterProfileBehavior.getInstance(getContext()), monitoringIntent, errorIntent);
	}

	@Override
	synchronized int uploadProfileAvatar(String snsId, String userId, Uri uri, ProfileBehavior profileBehavior, Intent monitoringIntent, Intent errorIntent) {
		return super.uploadProfileAvatar(snsId, userId, uri, TwitterProfileBehavior.getInstance(getContext()), monitoringIntent, errorIntent);
	}

	@Override
	synchronized int uploadMediaFile(String snsId, String userId, String ownerId, boolean isPhoto,
			String folderId, Uri uri, String title, String storyId, String albumPrivacy, FeedBehavior feedBehavior,
			IMediaFacade.MediaUploadCallback cb, Intent monitoringIntent, Intent errorIntent) {
		// A null folder becomes PostTweetPic. In this Uri form, home replaces the caller's
		// albumPrivacy while storyId passes through, and the caller's feedBehavior is replaced.
		if(null == folderId) {
			folderId = "PostTweetPic";
		}
		return super.uploadMediaFile(snsId, userId, ownerId, isPhoto, folderId, uri, title, storyId, "home", TwitterFeedBehavior.getInstance(getContext()), cb, monitoringIntent, errorIntent);
	}

	@Override
	synchronized int uploadMediaFile(String snsId, String userId, String folderId, Bitmap bitmap, String title, String storyId, FeedBehavior feedBehavior, IMediaFacade.MediaUploadCallback cb, Intent monitoringIntent, Intent errorIntent) {
		if(null == folderId) {
			folderId = "PostTweetPic";
		}
		// In the Bitmap forms, home takes the storyId position, so the caller's storyId and
		// feedBehavior are dropped.
		return super.uploadMediaFile(snsId, userId, folderId, bitmap, title, "home", TwitterFeedBehavior.getInstance(getContext()), cb,
				monitoringIntent, errorIntent);
	}

	@Override
	synchronized int uploadMediaFile(String snsId, String userId, String folderId, Bitmap bitmap, String title, String storyId, FeedBehavior feedBehavior, IMediaFacade.MediaUploadCallback cb, Intent monitoringIntent, Intent errorIntent, String parentExternalId) {
		if(null == folderId) {
			folderId = "PostTweetPic";
		}
		// Same rewriting as the Bitmap form above, with parentExternalId forwarded unchanged.
		return super.uploadMediaFile(snsId, userId, folderId, bitmap, title, "home", TwitterFeedBehavior.getInstance(getContext()), cb, monitoringIntent, errorIntent, parentExternalId);
	}
}
