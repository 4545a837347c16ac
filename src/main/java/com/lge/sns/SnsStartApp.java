/*
 * An Application subclass that, at process start and only when InfoUtil.isSecurity allows it,
 * builds a device identity from telephony data. It fills GoodFactory properties such as uid,
 * msisdn, imei, operator, mcc and mnc. It then either reuses a stored session token or installs
 * SnsSessonTokenInitializer, which fetches and saves one on demand. The GSM and CDMA paths differ
 * in how the identity is built and how a changed SIM is handled. Both check the network first and
 * mark SnsManager active. They share state through the settings preferences keys SessionToken,
 * SessionId, SystemId and sim_no.
 */
package com.lge.sns;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lge.sns.agent.CacheManager;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.setting.AutoRefresh;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.content.SnsDatabaseOpenHelper;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.DefaultGoodSessonTokenInitializer;
import com.lge.sns.network.good.GoodContext;
import com.lge.sns.network.good.GoodFactory;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.Calendar;
import java.util.List;

public class SnsStartApp extends Application {

	/**
	 * onCreate calls this before anything else, so Global.ISLOGGABLE reflects the "SNS" tag's
	 * DEBUG level for the whole run.
	 */
	public static void isLoggable() {
        Global.ISLOGGABLE = Log.isLoggable("SNS", Log.DEBUG);
	}
	    
    /**
     * Only PHONE_TYPE_GSM takes the GSM path; every other phone type, not just CDMA, goes through
     * initLinkBookForCDMA.
     */
    public static void initSnsStart(Context context)
    		throws NoNetworkException, SimStateException, UserIdentifyException {
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    if (TelephonyManager.PHONE_TYPE_GSM == tm.getPhoneType()) {
	    	Logging.d("SnsStartApp", "PHONE TYPE GSM");
	    	initLinkBookForGSM(context, tm);
	    } else {
	    	Logging.d("SnsStartApp", "PHONE TYPE CDMA");
	    	initLinkBookForCDMA(context, tm);
	    }
	}
    
    
    public static void initLinkBookForCDMA(final Context context, final TelephonyManager tm) 
    		throws NoNetworkException, SimStateException, UserIdentifyException {

		// Without an available network, SnsManager is marked inactive and NoNetworkException
		// propagates to onCreate, where it is only logged.
		if (!isNetworkAvailable(context)){
			SnsManager.getInstance().setActivated(false);
			throw new NoNetworkException("There is no available network.");
		}

		final ISettingFacade settingFacade = SnsManager.getInstance().getSetting(context);
		SharedPreferences pref = settingFacade.getSharedPreferences();
		
		String systemId = getSystemIdForCDMA(tm);
		final String msisdn = tm.getLine1Number();
				
		// An empty identity also deactivates SnsManager and aborts; SnsManager becomes active only
		// after this check passes.
		if (Util.isEmpty(systemId)) {
			Logging.e("SnsStartApp", "Unable to identify user from SIM");
			SnsManager.getInstance().setActivated(false);
			throw new UserIdentifyException("Unable to get Line1Number(MSISDN) from SIM");
		}
		
    	SnsManager.getInstance().setActivated(true);

    	String sessionToken = pref.getString("SessionToken", null);
		String sessionId = pref.getString("SessionId", null);
		String idStored = pref.getString("SystemId", null);
		
		Logging.d("SnsStartApp", "systemId=" + systemId);
		Logging.d("SnsStartApp", "idStored=" + idStored);
		Logging.d("SnsStartApp", "sessionToken=" + (sessionToken != null ? "<set>" : null));

		
		// uid receives the whole built identity string, such as "ssn=...&mcc=...", not a single
		// number.
		GoodFactory.setProperty("uid", systemId);
		if (!Util.isEmpty(msisdn))
			GoodFactory.setProperty("msisdn", msisdn);
		
		// A device id that parses to zero, such as "0" or "000", is replaced by the line number,
		// as is a null one. An id that is not numeric or exceeds int range, like a 15-digit value,
		// throws NumberFormatException, which is ignored, so the id is kept as read.
		String imei = tm.getDeviceId();
		if (imei != null) {
			try {
				int intImei = Integer.parseInt(imei);
				if (intImei == 0) {
					imei = msisdn;
				}
			} catch (NumberFormatException e) {	
			}
		} else {
			imei = msisdn;
		}
		if (!Util.isEmpty(imei))
			GoodFactory.setProperty("imei", imei);
		
    	String operator = tm.getNetworkOperator();
    	// An operator that is empty or shorter than five characters is replaced by the fixed
    	// "45006", so the operator property is always set on this path.
    	if (Util.isEmpty(operator) || operator.length() < 5) {
    		operator = "45006";
    	}
    	if (!Util.isEmpty(operator))
    		GoodFactory.setProperty("operator", operator);

    	
    	// Both stored values must be present to reuse the session; if either is missing, the
    	// session is fetched lazily through the initializer installed below.
    	if ((sessionToken != null) && (sessionId != null)) {  // SNSManager is activated
    		Logging.d("SnsStartApp", "SnsStartApp is activated.");
    		GoodFactory.setProperty("sessionToken", sessionToken);
    		GoodFactory.setProperty("sessionId", sessionId);
    		
    		setAutoUpdate(context);
    		
    	} else {
    		Logging.d("SnsStartApp", "SnsStartApp is not activated or Subscriber Id was changed. Initializing SN Manager");
    
    		GoodFactory.setSessonTokenInitializer(new SnsSessonTokenInitializer(context, pref));
    	
    		// The database is reset only when a token was stored without a session id, because
    		// initialize checks just the token.
    		initialize(sessionToken != null, context);

    		// clear removes every key in this preferences file, including any leftover token,
    		// before the current SystemId is saved.
    		SharedPreferences.Editor editor = pref.edit();
    		editor.clear();
    		editor.putString("SystemId", systemId);
    		editor.commit();
    	}

	}

    
    public static void initLinkBookForGSM(final Context context, final TelephonyManager tm) 
			throws NoNetworkException, SimStateException, UserIdentifyException {
		
    	Logging.d("SnsStartApp", "TM " + tm.getDeviceId());
 	
    if (!isNetworkAvailable(context)){
			SnsManager.getInstance().setActivated(false);
			throw new NoNetworkException("There is no available network.");
		}
		
		Logging.d("SnsStartApp", "SIM is ready. execute initialzation");
		
		final IAccountFacade accountFacade = SnsManager.getInstance().getAccount(context);
		final ISettingFacade settingFacade = SnsManager.getInstance().getSetting(context);
		SharedPreferences pref = settingFacade.getSharedPreferences();
    	
		// Unlike the CDMA path, a null identity does not abort here; uid is simply left unset.
		String systemId = getSystemIdForGSM(tm);
		
		
    	SnsManager.getInstance().setActivated(true);

    	String sessionToken = pref.getString("SessionToken", null);
		String sessionId = pref.getString("SessionId", null);
		String idStored = pref.getString("SystemId", null);
		
		Logging.d("SnsStartApp", "systemId=" + systemId);
		Logging.d("SnsStartApp", "idStored=" + idStored);
		Logging.d("SnsStartApp", "sessionToken=" + (sessionToken != null ? "<set>" : null));

		
		if (!Util.isEmpty(systemId)) {
			GoodFactory.setProperty("uid", systemId);
		}
		
		String msisdn = tm.getLine1Number();
		if (!Util.isEmpty(msisdn))
			GoodFactory.setProperty("msisdn", msisdn);
		
		String imei = tm.getDeviceId();
		if (!Util.isEmpty(imei))
			GoodFactory.setProperty("imei", imei);
		
		
    	// The SIM operator is preferred, and the network operator is used when the SIM value is
    	// empty or shorter than five characters.
    	String operator = tm.getSimOperator();    	
    	if (Util.isEmpty(operator) || operator.length() < 5) {
    		operator = tm.getNetworkOperator();
    	}
    	if (!Util.isEmpty(operator))
    		GoodFactory.setProperty("operator", operator);
    	
    	
    	// Falls back from the SIM serial to the line number and then to the literal "empty", so
    	// ssn is never null and the equals check below cannot throw.
    	String ssn = tm.getSimSerialNumber();
    	
    	if (ssn == null)
    		ssn = tm.getLine1Number();
    	
    	if (ssn == null)
    		ssn = "empty";
    	
    	String orgSsn = pref.getString("sim_no", null);
    	
    	// A first run, where sim_no is still null, counts as a SIM change too. Manual login
    	// becomes required for fb, tw and ms, the session is dropped, and the new serial is saved.
    	// On this branch neither initialize nor setAutoUpdate runs.
    	if (!ssn.equals(orgSsn)) {  // SIM changed
    		Logging.d("SnsStartApp", "SnsStartApp is not activated. Sim changed");
  
    		// reset manual login require flag
    		settingFacade.setManualLoginRequire("fb", true);
    		settingFacade.setManualLoginRequire("tw", true);
    		settingFacade.setManualLoginRequire("ms", true);
    		
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putString("sim_no", ssn);
    		// Storing null makes later getString calls with a null default return null, so the
    		// next start will not take the session-reuse branch.
    		editor.putString("SessionToken", null);
    		editor.putString("SessionId", null);
    		editor.commit();
    		
    		GoodFactory.setSessonTokenInitializer(new SnsSessonTokenInitializer(context, pref));
    		
    		// log out of every signed-in network in the background
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				// Runs on its own thread so startup does not wait. Each of fb, tw and ms with
    				// a non-null user id is logged out, and its preferences are reset only when
    				// authLogOut returns 1.
    				boolean syncState = true;
    				if(accountFacade.getUserId("fb", syncState) != null
    						&& accountFacade.authLogOut("fb", accountFacade.getUserId("fb", syncState)) == 1)             
        		        {
    					settingFacade.initPreferencesForLogout("fb");                
        		        }
        		        
        		        if(accountFacade.getUserId("tw", syncState) != null
        		        		&& accountFacade.authLogOut("tw", accountFacade.getUserId("tw", syncState)) == 1)             
        		        {
        		        	settingFacade.initPreferencesForLogout("tw");                
        		        }

        		        if(accountFacade.getUserId("ms", syncState) != null
        		        		&& accountFacade.authLogOut("ms", accountFacade.getUserId("ms", syncState)) == 1)             
        		        {
        		        	settingFacade.initPreferencesForLogout("ms");                
        		        }
    				
    				}
    			}).start();
    		
    	}	
    	else if ((sessionToken != null) && (sessionId != null)) {  // SNGManager is activated
    		Logging.d("SnsStartApp", "SnsStartApp is activated.");
    		GoodFactory.setProperty("sessionToken", sessionToken);
    		GoodFactory.setProperty("sessionId", sessionId);
    		
    		setAutoUpdate(context);
    		
    	} else {
    		Logging.d("SnsStartApp", "SnsStartApp is not activated. Initializing SN Manager");
    
    		GoodFactory.setSessonTokenInitializer(new SnsSessonTokenInitializer(context, pref));
    	
    		

    		initialize(sessionToken != null, context);

    		// After clear, the identity and SIM serial are stored again so the next start can
    		// detect a SIM change, and the session keys remain null.
    		SharedPreferences.Editor editor = pref.edit();
    		editor.clear();
    		editor.putString("SystemId", systemId);
    		editor.putString("sim_no", ssn);
    		Logging.d("SnsStartApp", "NULLNULL");
    		editor.putString("SessionToken", null);
    		editor.putString("SessionId", null);

    		editor.commit();
    	}

	}
    
    
    /**
     * Builds a query-style identity "ssn=…&mcc=…&mnc=…&msisdn=…&imei=…". It returns null when
     * neither a SIM serial nor a line number is available, and in that case no other field is
     * read.
     */
    private static String getSystemIdForGSM(final TelephonyManager tm){
    	String systemId = null;
		// SIM
    	String ssn = tm.getSimSerialNumber();
    	Logging.d("SnsStartApp", "SSN1=" + ssn);
    	
    	if (Util.isEmpty(ssn)) {
    		ssn = tm.getLine1Number();
    		Logging.d("SnsStartApp", "SSN2=" + ssn);
    	}
    	
    	if (!Util.isEmpty(ssn)) {
    		boolean alreadySendSubscriberId = false;

    		StringBuffer sb = new StringBuffer();
    		sb.append("ssn=").append(ssn);

    		String operator = tm.getSimOperator();
    		Logging.d("SnsStartApp", "SIM Operator=" + operator);
    		if (Util.isEmpty(operator) || operator.length() < 5) {
    			operator = tm.getNetworkOperator();
    			Logging.d("SnsStartApp", "Network Operator=" + operator);
    		}
    		if (!Util.isEmpty(operator)) {
    			int len = operator.length();
    			// An operator of four to six characters is split after its third character. For
    			// example, "12345" gives mcc "123" and mnc "45", which are also published as
    			// GoodFactory properties.
    			if (len > 3 && len <= 6) {
    				String mcc = operator.substring(0,3);
    				String mnc = operator.substring(3);
    				Logging.d("SnsStartApp", "MCC=" + mcc);
    				Logging.d("SnsStartApp", "MNC=" + mnc);
    				if (!Util.isEmpty(mcc) && !Util.isEmpty(mnc)) {
    					sb.append("&mcc=").append(mcc);
    					sb.append("&mnc=").append(mnc);
    					alreadySendSubscriberId = true;  // If MNC and MCC operator has sent, subsciber id must not be sent.
    					GoodFactory.setProperty("mcc", mcc);
    					GoodFactory.setProperty("mnc", mnc);

    				} else { //Invalid sim operator
    					Logging.d("SnsStartApp", "Invaild NetworkOperator data");
    				}
    			}
    			else {
    				Logging.d("SnsStartApp", "Invaild NetworkOperator data");
    			}
    		} else {
    			Logging.d("SnsStartApp", "Unable to get NetworkOperator");
    		}

    		// The subscriber id is added only when mcc and mnc were not, so the two never appear
    		// together.
    		if (!alreadySendSubscriberId) {
    			String sid = tm.getSubscriberId();
    			Logging.d("SnsStartApp", "SID=" + sid);
    			if (!Util.isEmpty(sid)) {
    				sb.append("&sid=").append(sid);
    			} else {
    				Logging.w("SnsStartApp", "Unable to get SubscriberId");
    			}
    		}
    		
    		String msisdn = tm.getLine1Number();
    		Logging.d("SnsStartApp", "MSISDN=" + msisdn);
    		if (!Util.isEmpty(msisdn)) {
    			sb.append("&msisdn=").append(msisdn);
    		} else {
    			Logging.d("SnsStartApp", "Unable to get Line1Number");
    		}

    		String imei = tm.getDeviceId();
    		Logging.d("SnsStartApp", "IMEI=" + imei);
    		if (!Util.isEmpty(imei)) {
    			sb.append("&imei=").append(imei);
    		} else {
    			Logging.d("SnsStartApp", "Unable to get IMEI");
    		}

    		systemId = sb.toString();

    	} else {
    		Logging.w("SnsStartApp", "Unable to get SIM Serial Number");
    	}
    	
    	return systemId;
    }
    
    
    /**
     * Always returns a non-null string. It starts with "ssn=" only when the line number is known;
     * otherwise it starts with "&".
     */
    private static String getSystemIdForCDMA(final TelephonyManager tm){
    	boolean alreadySendSubscriberId = false;

		StringBuffer sb = new StringBuffer();
		String msisdn = tm.getLine1Number();
		String meid = tm.getDeviceId();
		
		if (msisdn != null) {
			sb.append("ssn=").append(msisdn);
		}
		
    	String operator = tm.getNetworkOperator();    	
    	// An empty network operator falls back to the fixed mcc "450" and mnc "06". A non-empty
    	// operator whose length is outside 4 to 6 adds neither, so the subscriber id is appended
    	// instead.
    	if (!Util.isEmpty(operator)) {
	    	int len = operator.length();
	    	if (len > 3 && len <= 6) {
	    		String mcc = operator.substring(0,3);
	    		String mnc = operator.substring(3);
	    		if (!Util.isEmpty(mcc) && !Util.isEmpty(mnc)) {
	    			sb.append("&mcc=").append(mcc);
	    			sb.append("&mnc=").append(mnc);
	    			alreadySendSubscriberId = true;  // If MNC and MCC operator has sent, subsciber id must not be sent.

	    			GoodFactory.setProperty("mcc", mcc);
	    			GoodFactory.setProperty("mnc", mnc);
	    		}
	    	}
    	} else {
    		String mcc = "450";
    		String mnc = "06";

    		sb.append("&mcc=").append(mcc);
			sb.append("&mnc=").append(mnc);
			alreadySendSubscriberId = true;  // If MNC and MCC operator has sent, subsciber id must not be sent.

			GoodFactory.setProperty("mcc", mcc);
			GoodFactory.setProperty("mnc", mnc);
    	}
    	
    	if (!alreadySendSubscriberId) {
    		String sid = tm.getSubscriberId();
    		if (!Util.isEmpty(sid)) {
    			sb.append("&sid=").append(sid);
    		}
    	}
    	
    	// A null device id, or one that parses to 0, appends the line number instead, and a null
    	// line number appends the text "null". A parse failure, such as a hex or too-long id,
    	// appends the device id unchanged.
    	try { 
    		if (meid != null && Integer.parseInt(meid) != 0) 
    			sb.append("&imei=").append(meid);
    		else 
    			sb.append("&imei=").append(msisdn);
    		
        } catch(NumberFormatException e) { 
        	sb.append("&imei=").append(meid);
        }
    	
    	return sb.toString();
}


    /**
     * Resets and closes the shared database helper only when a session token existed before;
     * otherwise this does nothing.
     */
    private static void initialize(boolean haveBeenActivated, Context context) {
		if (haveBeenActivated) {
			SnsDatabaseOpenHelper dbOpenHelper = SnsDatabaseOpenHelper.getInstance(context);
			dbOpenHelper.reset();
			dbOpenHelper.close();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		isLoggable();
		// When this check fails, initialisation is skipped entirely, so GoodFactory receives no
		// properties and no initializer.
		if(!InfoUtil.isSecurity())
		{
			Logging.d("SnsStartApp", "SnsStartApp cannot be created.");
		}
		else
		{
			Logging.d("SnsStartApp", "SnsStartApp is created");
			
			// NoNetworkException and UserIdentifyException both extend SnsException, so startup
			// failures are logged here and the application keeps running.
			try {
				initSnsStart(getApplicationContext());
				Logging.d("SnsStartApp", "initSnsStart");
			}
		
			catch (SnsException e) {
				Logging.e("SnsStartApp", e.getMessage());
			}
		}
	    
	}
	
	@Override
	public void onTerminate() {
	    super.onTerminate();
	}
	
	@Override
	public void onLowMemory() {
		Logging.d("SnsStartApp", "Receive OnLowMemory event");
		
	    // Frees memory by clearing the shared CacheManager cache.
	    CacheManager.getInstance().clearCache();
	}
	
	public static boolean isNetworkAvailable(Context context) {          
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // With no active network, getActiveNetworkInfo returns null, which counts as unavailable.
	    return ni == null ? false : ni.isAvailable();
	}
	
	/**
	 * Installed into GoodFactory when no usable session is stored. It fetches a session on demand
	 * and persists it in the same preferences the startup code reads.
	 */
	static class SnsSessonTokenInitializer extends DefaultGoodSessonTokenInitializer {
		Context context;
		SharedPreferences pref;
		private SnsSessonTokenInitializer(Context context, SharedPreferences pref) {
			this.context = context;
			this.pref = pref;
		}
		
		@Override
		public String[] getSessionInfo(GoodContext ctx) throws SNGConnectException {
			// If a token is already stored, this returns null without calling the parent
			// initializer.
			String sessionToken = pref.getString("SessionToken", null);
			String[] sessionInfo = null;
			
			if (sessionToken == null) {
				// When the context has no uid yet, the line number is used as uid if one is
				// available.
				String idStored = ctx.getUid();
				if (idStored == null) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String msisdn = tm.getLine1Number();
					if (msisdn != null) {
						ctx.setUid(msisdn);
					}
					Logging.d("SnsStartApp", "msisdn=" + msisdn);
				}
				
				sessionInfo = super.getSessionInfo(ctx);
				// Reads index 0 as the token and index 1 as the session id, so the parent must
				// return at least two entries.
				sessionToken = sessionInfo[0];
				String sessionId = sessionInfo[1];
				
				// Timestamps are saved even when the token or id turns out to be null.
				storeInitalTimestamps(ctx);
				
				Logging.d("SnsStartApp", "sessionToken=" + (sessionToken != null ? "<set>" : null));
				Logging.d("SnsStartApp", "sessionId=" + (sessionId != null ? "<set>" : null));
				
				
				// Both values must be present to be saved, so a partial answer leaves the
				// preferences unchanged and the next call asks again.
				if ((sessionToken != null) && (sessionId != null)) {

					SharedPreferences.Editor editor = pref.edit();
					editor.putString("SessionToken", sessionToken);
					editor.putString("SessionId", sessionId);
					editor.commit();
				}
			}
			return sessionInfo;
		}
		
		private void storeInitalTimestamps(GoodContext ctx) {
			ISettingFacade settingFacade = SnsManager.getInstance().getSetting(context);
			SharedPreferences snsPref = settingFacade.getSharedPreferences();
				
			long serverTimestamp =  ctx.getServerTimeStamp();
			long clientTimestamp = ctx.getClientTimeStamp();
			long summedAdjustedTime = ctx.getSummedAdjustedTime();			
			
			SharedPreferences.Editor snsEditor = snsPref.edit();
			snsEditor.putLong("server_timestamp", serverTimestamp);
			snsEditor.putLong("client_timestamp", clientTimestamp);
			snsEditor.putLong("summed_adjusted_time", summedAdjustedTime);
			// Wall-clock time and time since boot are both stored in whole seconds; for example,
			// 90,500 ms elapsed is stored as 90.
			snsEditor.putLong("boot_date_timestamp", (Calendar.getInstance().getTime().getTime())/1000);  // seconds
			snsEditor.putLong("previous_lap_timestamp", (SystemClock.elapsedRealtime())/1000);  // seconds
			snsEditor.commit();    
		}
	}
	
	public static class SimStateException extends SnsException {
	}
	
	public static class NoNetworkException extends SnsException {
		public NoNetworkException() {
			super();
		}
		
		public NoNetworkException(String detailMessage) {
			super(detailMessage);
		}
	}
	
	public static class UserIdentifyException extends SnsException {
		public UserIdentifyException() {
			super();
		}
		public UserIdentifyException(String detailMessage) {
			super(detailMessage);
		}
		public UserIdentifyException(Throwable cause) {
			super(cause);
		}
		public UserIdentifyException(String detailMessage, Throwable cause) {
			super(detailMessage, cause);
		}
	}
	
	/**
	 * For each main account whose auto-refresh setting is on, schedules an alarm starting now with
	 * a client code that counts up from 0. Two such accounts get codes 0 and 1, and non-main
	 * accounts are skipped.
	 */
	public static void setAutoUpdate(Context context){
		
		IAccountFacade accountFacade = SnsManager.getInstance().getAccount(context);
		ISettingFacade settingFacade = SnsManager.getInstance().getSetting(context);

		List<AccountInfo> accountList = accountFacade.getAccountList();
		
		 int clientCode = 0;
		 String snsID = null;
		 for(AccountInfo accountInfo: accountList){
			 
			 if(accountInfo.isMain()) {
				 snsID = accountInfo.getSnsId();
		         AutoRefresh mSet = settingFacade.getAutoRefresh(snsID);
		         if(mSet.isAutoUpdate()){
		        	Logging.d("SnsStartApp", "Schedule alarm ===== " + accountInfo.getSnsId());
			 		settingFacade.scheduleNextAlarm(accountInfo.getSnsId(), System.currentTimeMillis(), clientCode);    
			 		clientCode++;
		         }
		         else {
		        	 Logging.d("SnsStartApp", "Auto update is false");
		        }
			}
				 
		}
	}

}
