/*
 * Process-wide entry point that hands out one facade per area: account, feed, profile, message,
 * media and setting. Each getter builds its facade on the first call with the Context passed then.
 * Later calls return that same object and ignore their Context argument.
 */
package com.lge.sns.agent;

import android.content.Context;

import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.account.impl.AccountFacade;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.feed.impl.FeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.media.impl.MediaFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.impl.MessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.impl.ProfileFacade;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.agent.setting.impl.SettingFacade;

public class SnsManager 
{

	/**
	 * Created eagerly at class load; the constructor is private, so getInstance is the only way to
	 * obtain it.
	 */
	private static SnsManager instance = new SnsManager();
	private IAccountFacade accountFacade = null;
	private ISettingFacade settingFacade = null;
	private IFeedFacade feedFacade = null;
	private IProfileFacade profileFacade = null;
	private IMessageFacade messageFacade = null;
	private IMediaFacade mediaFacade = null;
	private int uid = 0;
	/**
	 * Starts true and is changed only through setActivated.
	 */
	private boolean activated = true;
	

	private SnsManager()
	{
	}

	public static  SnsManager getInstance() 
	{
		return instance;
	} 
	
	public boolean isActivated() {
		return activated;
	}
	
	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public IAccountFacade getAccount(Context ctx) 
	{
		if(accountFacade == null) {
			accountFacade = new AccountFacade(ctx);
		}
		return accountFacade;
	}	
	
	public IFeedFacade getFeeds(Context ctx) {
		if(feedFacade == null) {
			feedFacade = new FeedFacade(ctx);
		}
		return feedFacade;
	}
	
	public IProfileFacade getProfile(Context ctx) {
		if(profileFacade == null) {
			profileFacade =new ProfileFacade(ctx);
		}
		return profileFacade;
	}
	
	public IMessageFacade getMessage(Context ctx) {
		if(messageFacade == null) {
			messageFacade =new MessageFacade(ctx);
		}
		return messageFacade;
	}	

	public IMediaFacade getMedia(Context ctx) {
		if(mediaFacade == null) {
			mediaFacade =new MediaFacade(ctx);
		}
		return mediaFacade;
	}	
	
	public ISettingFacade getSetting(Context ctx) {
		if(settingFacade == null) {
			settingFacade =new SettingFacade(ctx);
		}
		return settingFacade;
	}


}
