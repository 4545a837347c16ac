/*
 * Maps AccountInfo objects to and from rows of the account content provider through a
 * ContentResolver. The lookups query by sns_id together with login_id, user_id or is_main, and
 * convert the first matching row by column position. setAccount does an upsert: when the id is
 * missing it finds it from sns_id and login_id, then updates that row or inserts a new one. The
 * other methods delete by user, list every row in _id order, or patch init_status or sync_time of
 * one row by id.
 */
package com.lge.sns.content.account;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountContentAdapter {

	static final String[] ID_COLUMN = { AccountContent.AccountColumns._ID };
	
	private ContentResolver cr;

	public AccountContentAdapter(ContentResolver cr) {
		this.cr = cr;
	}
	
	/**
	 * Booleans go in as integers, and sync_time is stored as epoch milliseconds; a null Date, or
	 * one at or before the epoch (for example Date(0) gives 0), is written as SQL NULL.
	 */
	public static ContentValues convertAccountToContentValues(
			AccountInfo accountInfo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("sns_id",
				accountInfo.getSnsId());
		contentValues.put("user_id",
				accountInfo.getUserId());
		contentValues.put("login_id",
				accountInfo.getLoginId());
		contentValues.put("init_status",
				accountInfo.getInitStatus());
		contentValues.put("is_main",
				accountInfo.isMain());
		contentValues.put("is_notify",
				accountInfo.isNotify());
		contentValues.put("icon_Image",
				accountInfo.getIconImage());
		long syncTime = (accountInfo.getSyncTime()!=null)?accountInfo.getSyncTime().getTime():0;
		if (syncTime > 0) {			
			contentValues
				.put("sync_time",syncTime);
		} else {
			contentValues.putNull("sync_time");			
		}

		return contentValues;
	}

	/**
	 * The cursor must project AccountColumns.COLUMNS in order, because each index here matches
	 * that array; is_main and is_notify are true only for a stored 1, and a sync_time of 0 or less
	 * becomes a null Date.
	 */
	public AccountInfo convertCursorToAccountInfo(Cursor c) {
		return new AccountInfo(c.getLong(0), // id column 
				c.getString(1), // snsid
				c.getString(2), // userid
				c.getString(3), // loginid
				c.getInt(4), // init status
				(1 == c.getInt(5)), // is main
				(1 == c.getInt(6))  // is notify
				,c.getBlob(7)
				,(c.getLong(8)>0) ? new Date(c.getLong(8)) : null
				);
	}
	
	/**
	 * Returns the first matching row, or null when no row matches or the cursor is null; any
	 * further matches are ignored.
	 */
	public AccountInfo getAccountInfoByLoginId(String snsId, String loginId) {
		Cursor cursor = cr.query(IAccountFacade.ACCOUNT_CONTENT_URI,
				AccountContent.AccountColumns.COLUMNS, "sns_id"
				+ " = ? " + "AND " + "login_id" + " = ? ",
				new String[] { snsId,loginId },null);
		if (cursor != null) {
			try {
				// The loop returns on its first pass, so it acts as "if there is a row".
				while (cursor.moveToNext()) {
					return convertCursorToAccountInfo(cursor);
				}
			} finally {
				cursor.close();
			}
		}

		return null;
	}
	
	public AccountInfo getAccountInfoByUserId(String snsId, String userId) {
		Cursor cursor = cr.query(IAccountFacade.ACCOUNT_CONTENT_URI,
				AccountContent.AccountColumns.COLUMNS, "sns_id"
				+ " = ? " + "AND " + "user_id" + " = ? ",
				new String[] { snsId,userId },null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					return convertCursorToAccountInfo(cursor);
				}
			} finally {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * isMain is sent as "1" or "0" to match the integer that convertAccountToContentValues stores.
	 */
	public AccountInfo getAccountInfoByMain(String snsId, boolean isMain) {
		Cursor cursor = cr.query(IAccountFacade.ACCOUNT_CONTENT_URI,
				AccountContent.AccountColumns.COLUMNS, "sns_id"
				+ " = ? " + "AND " + "is_main" + " = ? ",
				new String[] { snsId,(isMain?"1":"0") },null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					return convertCursorToAccountInfo(cursor);
				}
			} finally {
				cursor.close();
			}
		}

		return null;
	}
	
	/**
	 * Returns the _id of the single row matching sns_id and login_id, NOT_ASSIGNED when there is
	 * none, and throws when there are two or more.
	 */
	private long getId(String snsId,String loginId) {
		Cursor c = cr.query(IAccountFacade.ACCOUNT_CONTENT_URI, 
				ID_COLUMN, "sns_id"
				+ " = ? " + "AND " + "login_id" + " = ? ",
				new String[] { snsId, loginId },null);
		try {
			if(c.getCount() == 1) {				
				c.moveToFirst();		
				return c.getLong(0);
			} else if (c.getCount() > 1) {
				throw new IllegalArgumentException("Duplicated row datas. [" + snsId + "] " + loginId);    
			}			
		} finally {
			c.close();
		}
		return AccountInfo.NOT_ASSIGNED;
	}
	
	/**
	 * Synchronized so that the getId lookup and the following insert or update from this adapter
	 * do not interleave with another call on the same instance; a null argument only logs and
	 * returns null.
	 */
	public synchronized Uri setAccount(AccountInfo accountInfo) {
		Logging.d("AccountContentAdapter", "setAccount\n" + accountInfo);
		Uri uri = null;
		if(accountInfo != null) {
			ContentValues cv = convertAccountToContentValues(accountInfo);
			long id = accountInfo.get_id();
			if(id == AccountInfo.NOT_ASSIGNED) {
				// Without an id, the row can only be found through sns_id plus login_id, so both
				// are required.
				if (accountInfo.getSnsId() == null || accountInfo.getLoginId() == null) {
					throw new IllegalArgumentException("Both account id and sn id have null value");
				}
				Logging.d("AccountContentAdapter", "The id is not assigned. trying to find id for " + accountInfo.getSnsId());
				id = getId(accountInfo.getSnsId(),accountInfo.getLoginId()); 
				Logging.d("AccountContentAdapter", "id = " + id);
			}
			if(id != AccountInfo.NOT_ASSIGNED) {
				uri = ContentUris.withAppendedId(IAccountFacade.ACCOUNT_CONTENT_URI, id);
				int ret = cr.update(uri, cv, null, null);
				// A zero count means the id points at no row, and the method throws instead of
				// inserting a new row.
				if (ret == 0) {
					throw new IllegalArgumentException("The account id " + id + " is not exist");
				} else {
					Logging.d("AccountContentAdapter", "The account values are updated. uri= " + uri);
				}
			} else {
				// The provider rejects values lacking sns_id or user_id, so an AccountInfo without
				// a user id fails here.
				uri = cr.insert(IAccountFacade.ACCOUNT_CONTENT_URI, convertAccountToContentValues(accountInfo));
				Logging.d("AccountContentAdapter", "The account values are inserted. uri= " + uri);
			}
		} else {
			Logging.w("AccountContentAdapter", "The account value for setAccount is null");
		}
		return uri;
	}
	
	/**
	 * Deletes every row with this sns_id and user_id and returns how many were removed (0 if
	 * none).
	 */
	public int removeAccountInfo(String snsId, String userId) {
		int count = cr.delete(IAccountFacade.ACCOUNT_CONTENT_URI,
					"sns_id"
					+ " = ? " + "AND " + "user_id" + " = ? ",
					new String[] { snsId, userId });
		return count;
	}
	
	/**
	 * Sorting by _id returns the accounts in insertion order.
	 */
	public List<AccountInfo> getAccountInfoList() {
		Cursor c = cr.query(IAccountFacade.ACCOUNT_CONTENT_URI,
				AccountContent.AccountColumns.COLUMNS, null, null, AccountContent.AccountColumns._ID);

		List<AccountInfo> list = new ArrayList<AccountInfo>();
		try {
			while (c.moveToNext()) {
				list.add(convertCursorToAccountInfo(c));
			}
		} finally {
			c.close();
		}
		
		Logging.d("AccountContentAdapter", list.size() + " items are selected");
		return list;
	}
	
	/**
	 * Returns the number of rows updated, which is 0 when no row has this id.
	 */
	public int updateInitStatus(long id,int initStatus) {
		ContentValues values = new ContentValues(); 
		values.put("init_status",initStatus); 
		Uri uri = ContentUris.withAppendedId(IAccountFacade.ACCOUNT_CONTENT_URI, id);
		int ret = cr.update(uri, values, null, null);
		return  ret;		
	}
	
	public int updateSyncTime(long id,Date syncTime) {
		ContentValues values = new ContentValues(); 
		// A null date writes 0 rather than NULL; convertCursorToAccountInfo reads both as a null
		// Date.
		values.put("sync_time",syncTime!=null?syncTime.getTime():0L); 
		Uri uri = ContentUris.withAppendedId(IAccountFacade.ACCOUNT_CONTENT_URI, id);
		int ret = cr.update(uri, values, null, null);
		return  ret;		
	}
}
