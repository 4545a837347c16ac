/*
 * Base for behavior classes that reach remote services through NetworkHandlerFactory. Every typed
 * handler getter goes through getNetworkHandlerFactory. That method first copies stored clock
 * values into the shared GoodContext, then throws SNGConnectException when no network is
 * available, then sets the device language. Callers therefore get either a prepared factory or an
 * exception. The class also provides a single-integer content query helper and a retried media
 * download.
 */
package com.lge.sns.agent;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.networkadapter.ICommunityNetworkHandler;
import com.lge.sns.networkadapter.IFeedNetworkHandler;
import com.lge.sns.networkadapter.IFriendNetworkHandler;
import com.lge.sns.networkadapter.IMediaNetworkHandler;
import com.lge.sns.networkadapter.IMessageNetworkHandler;
import com.lge.sns.networkadapter.IProfileNetworkHandler;
import com.lge.sns.networkadapter.ISearchNetworkHandler;
import com.lge.sns.networkadapter.NetworkHandlerFactory;
import com.lge.sns.util.Logging;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;

public class BaseBehavior {
	private static final String TAG = "BaseBehavior";
	
	static final NetworkHandlerFactory factory = NetworkHandlerFactory.getInstance();
	
	private final Context ctx;
	
	protected BaseBehavior(Context ctx) {
		this.ctx = ctx;
	}
	
	protected Context getContext() {
		return ctx;
	}
	
	protected ContentResolver getContentResolver() {
		return ctx.getContentResolver();
	}
	
	private NetworkInfo getActiveNetworkInfo(){
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();		
	}
	
	private boolean isNetworkAvailable() {
		NetworkInfo ni = getActiveNetworkInfo();
		// No active network (null info) counts as unavailable.
		return (ni == null) ? false : ni.isAvailable();
	}
	
	private void checkNetworkAvailability() throws SNGConnectException {
		Logging.d(TAG, "executing checkNetworkAvailability()...");
		if(isNetworkAvailable() == false) {
			Logging.d(TAG, "Network is currently unavailable.");
			throw new SNGConnectException();
		}
		else {
			Logging.d(TAG, "Network is available and ready.");
		}
	}
	
	private void checkTimestamp() {
		Logging.d(TAG, "executing checkTimestamp()...");
		// Each value defaults to 0 when its key is absent from the "SNS" preferences.
		SharedPreferences pref = this.getContext().getSharedPreferences("SNS", Context.MODE_PRIVATE);
		long serverTimestamp = pref.getLong("server_timestamp", 0);
		long clientTimestamp = pref.getLong("client_timestamp", 0);
		long summedAdjustedTime = pref.getLong("summed_adjusted_time", 0);
		
		try {
			GoodFactory.getInstance().getGoodContext().setServerTimeStamp(serverTimestamp);
			GoodFactory.getInstance().getGoodContext().setClientTimeStamp(clientTimestamp);
			GoodFactory.getInstance().getGoodContext().setSummedAdjustedTime(summedAdjustedTime);
			Logging.d(TAG, "successfully set timestamps to GoodContext");
		} catch (SNGConnectException e) {
			Logging.d(TAG, "failed to fetch GoodContext");
			e.printStackTrace();
		}
	}
	
	private void checkGoodContextAcceptLanguage(){
		Configuration configuration = this.getContext().getResources().getConfiguration();
		try {
			// Only the language part of the current locale is sent, for example "en" for an
			// English locale.
			GoodFactory.getInstance().getGoodContext().setAcceptLanguage(configuration.locale.getLanguage());
			Logging.d(TAG, "successfully set acceptLanguage to GoodContext ... "+configuration.locale.getLanguage());
		} catch (SNGConnectException e) {
			e.printStackTrace();
		}
	}
	
	public NetworkHandlerFactory getNetworkHandlerFactory() throws SNGConnectException{
		// Timestamps are pushed before the network check, so they reach GoodContext even when this
		// call then throws.
		checkTimestamp();
		checkNetworkAvailability();
		checkGoodContextAcceptLanguage();
		return factory;
	}

	protected ICommunityNetworkHandler getCommunityNetworkHandler() throws SNGConnectException{
		return getNetworkHandlerFactory().getCommunityNetworkHandler();
	}
	
	protected IFriendNetworkHandler getFriendNetworkHandler(String serviceName) throws SNGConnectException{
		return getNetworkHandlerFactory().getFriendNetworkHandler(serviceName);
	}

	protected IMediaNetworkHandler getMediaNetworkHandler(String serviceName) throws SNGConnectException {
		return getNetworkHandlerFactory().getMediaNetworkHandler(serviceName);
	}
	
	protected IMessageNetworkHandler getMessageNetworkHandler(String serviceName) throws SNGConnectException{
		return getNetworkHandlerFactory().getMessageNetworkHandler(serviceName);
	}

	protected IFeedNetworkHandler getFeedNetworkHandler(String serviceName) throws SNGConnectException{
		return getNetworkHandlerFactory().getFeedNetworkHandler(serviceName);
	}

	protected IProfileNetworkHandler getProfileNetworkHandler(String serviceName) throws SNGConnectException{
		return getNetworkHandlerFactory().getProfileNetworkHandler(serviceName);
	}
	
	protected ISearchNetworkHandler getSearchNetworkHandler(String serviceName) throws SNGConnectException{
		return getNetworkHandlerFactory().getSearchNetworkHandler(serviceName);
	}
	
	/**
	 * Returns column 0 of the first row as an int, or defVal when the query returns null or no
	 * rows; once obtained, the cursor is always closed.
	 */
	protected int queryInteger(Uri uri, String[] projection, String where, String[] whereArgs, String orderBy, int defVal) {
		int ret = defVal;
		Cursor c = getContentResolver().query(uri, projection, where, whereArgs, orderBy);
		if (c != null) {
			try {
				if(c.moveToNext()) {
					ret = c.getInt(0);
				}
			} finally {
				c.close();
			}
		}
		return ret;
	}
	
	protected byte[] getMediaData(String url) throws HttpResponseException, SNGConnectException, IOException {
		if (url != null) {
			byte[] res = null;
			// Getting the handler runs the network checks, so SNGConnectException can be thrown
			// before any download attempt.
			ICommunityNetworkHandler communityNetworkHandler = this.getCommunityNetworkHandler();
			int i = 0;
			// first attempt plus up to 5 retries
			do {
				try {
					res = communityNetworkHandler.getMediaData(url);
				} catch (Exception e) {
					Logging.e("Good", "getMediaData-url:"+url + "," +e.getMessage());
				}
				if(res != null) {
					return res;
				}
			} while (i++ < 5);
			// Reached only when every attempt failed or returned null.
			return null;		
		}
		else {
			Logging.d("Good", "getMediaData: url is null.");
		}
		return null;
	}
}
