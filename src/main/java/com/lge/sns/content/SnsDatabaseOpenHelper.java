/*
 * Opens one shared SQLite database file, "lge_sns2.db", at schema version 1, and hands table
 * creation, upgrade and reset to the static TableManageHelper of each content provider.
 * getInstance creates a single helper on first use, and the providers share it. SQLiteOpenHelper
 * calls onCreate when the file is new and onUpgrade when the stored version differs from 1. reset
 * works on the writable database, runs every provider's reset, and then deletes the profile and
 * media files kept in storage.
 */
package com.lge.sns.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.sns.content.account.AccountProvider;
import com.lge.sns.content.feed.FeedProvider;
import com.lge.sns.content.media.MediaProvider;
import com.lge.sns.content.message.MessageProvider;
import com.lge.sns.content.profile.ProfileProvider;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.Logging;

public class SnsDatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Lazily created on the first getInstance call and kept for the life of the process.
	 */
	private static SnsDatabaseOpenHelper helper = null;
	private Context context;
	
	private SnsDatabaseOpenHelper(Context context) {
		super(context, "lge_sns2.db", null, 1);
		this.context = context;
	}
	
	/**
	 * Only the first caller's Context is stored, and every later caller gets the helper built with
	 * it.
	 */
	public static SnsDatabaseOpenHelper getInstance(Context context) {
		if(helper == null) {
			helper = new SnsDatabaseOpenHelper(context);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logging.d("SnsDatabaseOpenHelper", "Create tables for SNS2.0");
		AccountProvider.TableManageHelper.onCreate(db);
		MessageProvider.TableManageHelper.onCreate(db);
		ProfileProvider.TableManageHelper.onCreate(db);
		MediaProvider.TableManageHelper.onCreate(db);
		FeedProvider.TableManageHelper.onCreate(db);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logging.d("SnsDatabaseOpenHelper", "Upgrade tables for SNS");
		AccountProvider.TableManageHelper.onUpgrade(db,oldVersion,newVersion);
		MessageProvider.TableManageHelper.onUpgrade(db,oldVersion,newVersion);
		ProfileProvider.TableManageHelper.onUpgrade(db,oldVersion,newVersion);
		MediaProvider.TableManageHelper.onUpgrade(db,oldVersion,newVersion);
		FeedProvider.TableManageHelper.onUpgrade(db,oldVersion,newVersion);
	
	}
	
	/**
	 * For the account table, onReset drops and recreates the table, so all account rows are lost;
	 * the profile and media files are removed after the tables.
	 */
	public void reset() {
		Logging.d("SnsDatabaseOpenHelper", "Reset tables for SNS");
		SQLiteDatabase db = getWritableDatabase();
		AccountProvider.TableManageHelper.onReset(db);
		FeedProvider.TableManageHelper.onReset(db);
		MessageProvider.TableManageHelper.onReset(db);
		ProfileProvider.TableManageHelper.onReset(db);			
		MediaProvider.TableManageHelper.onReset(db);
		FileUtil.deleteAllProfileFiles(context);
		FileUtil.deleteAllMediaFiles(context);
	}

}
