/*
 * Maps the short network ids "fb", "tw", "ms" and "ok" to preference key names, display names,
 * resource ids and account type strings, and maps profile MIME types back to those ids. It also
 * holds process-wide defaults, including the logging flag that SnsStartApp.isLoggable sets at
 * startup.
 */
package com.lge.sns;

public class Global {

	/**
	 * The decimal text of Long.MAX_VALUE, the largest value a long id can take.
	 */
	public static final String DEFAULT_TWITTER_NTWEETIDTO = Long.toString(Long.MAX_VALUE);
	public static final String DEFAULT_TWITTER_NMESSAGEIDTO = Long.toString(Long.MAX_VALUE);
	public static int DEFAULT_MAX_WIDGET = 4;

	/**
	 * Stays false until SnsStartApp.isLoggable reads whether the "SNS" tag logs at DEBUG level.
	 */
	public static boolean ISLOGGABLE = false;

	/*
	 * Keys for accounts shared preference
	 */
	public static String getStringSessionKey(String snsId) {
		// An unknown id yields the empty string. A null id throws NullPointerException from
		// equals, and the same holds in getStringPasswordKey, getSnsName and getAccountType.
		String key = ""; 
		if (snsId.equals("fb")) {
			key = "fb.sns.session.key";
		} else if (snsId.equals("tw")) {
			key = "tw.sns.session.key";
		} else if (snsId.equals("ms")) {
			key = "ms.sns.session.key";
		} else if (snsId.equals("ok")) {
			key = "ok.sns.session.key";
		} 
		return key;	
	}
	
	public static String getStringPasswordKey(String snsId) {
		String key = ""; 
		if (snsId.equals("fb")) {
			key = "fb.sns.password.key";
		} else if (snsId.equals("tw")) {
			key = "tw.sns.password.key";
		} else if (snsId.equals("ms")) {
			key = "ms.sns.password.key";
		} else if (snsId.equals("ok")) {
			key = "ok.sns.password.key";
		}

		return key;
	}

	public static int getStringResId(String snsId) {
		int resId = 0;

		// Null and unknown ids both end in a RuntimeException wrapping a Throwable with the same
		// message.
		if (snsId == null) {
			throw new RuntimeException(new Throwable(
					"No string resource id for SNS ID"));
		}

		if (snsId.equals("fb")) {
			resId = R.string.title_facebook;
		} else if (snsId.equals("tw")) {
			resId = R.string.title_twitter;
		} else if (snsId.equals("ms")) {
			resId = R.string.title_myspace;
		} else if (snsId.equals("ok")) {
			resId = R.string.title_orkut;
		} else {
			throw new RuntimeException(new Throwable(
					"No string resource id for SNS ID"));
		}

		return resId;
	}

	/**
	 * Only "fb", "tw" and "ms" have icons, so "ok", which getStringResId accepts, throws here.
	 */
	public static int getStringIconId(String snsId) {
		int resId = 0;

		if (snsId == null) {
			throw new RuntimeException(new Throwable(
					"No string resource id for SNS ID"));
		}

		if (snsId.equals("fb")) {
			resId = R.drawable.facebook_36x36;
		} else if (snsId.equals("tw")) {
			resId = R.drawable.twitter_36x36;
		} else if (snsId.equals("ms")) {
			resId = R.drawable.myspace_36x36;
		} else {
			throw new RuntimeException(new Throwable(
					"No string resource id for SNS ID"));
		}

		return resId;
	}

	public static String getSnsName(String snsId) {
		// Any id not matched below is reported as "N/A".
		String name = "N/A"; 
		if (snsId.equals("fb")) {
			name = "Facebook";
		} else if (snsId.equals("tw")) {
			name = "Twitter";
		} else if (snsId.equals("ms")) {
			name = "Myspace";
		} else if ( snsId.equals("ok")) {
			name = "Orkut";
		}

		return name;
	}
	
	public static String getAccountType(String snsId) {
		String accountType = "";
		if (snsId.equals("fb")) {
			accountType = "com.lge.sns.facebook";
		} else if (snsId.equals("tw")) {
			accountType = "com.lge.sns.twitter";
		} else if (snsId.equals("ms")) {
			accountType = "com.lge.sns.myspace";
		} else if (snsId.equals("ok")) {
			accountType = "com.lge.sns.orkut";
		}
		return accountType;
}
	
	public static String getSnsIdByMimeType(String mimeType) {
		// The constant is compared first, so no input can throw. Both null and an unrecognised
		// MIME type return null.
		if (mimeType == null) {
			return null;
		} else if ("vnd.android.cursor.item/vnd.lge.sns.facebook.profile".equals(mimeType)) {
			return "fb";
		} else if ("vnd.android.cursor.item/vnd.lge.sns.twitter.profile".equals(mimeType)) {
			return "tw";
		} else if ("vnd.android.cursor.item/vnd.lge.sns.myspace.profile".equals(mimeType)) {
			return "ms";
		} else if ("vnd.android.cursor.item/vnd.lge.sns.orkut.profile".equals(mimeType)) {
			return "ok";
		} else {
			return null;
		}
	}
}
