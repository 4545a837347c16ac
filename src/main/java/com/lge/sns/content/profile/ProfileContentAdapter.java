/*
 * Maps friend profiles, profile avatars and friend requests between model objects and rows reached
 * through a ContentResolver at PROFILE_URI, PROFILE_AVATAR_URI and FRIEND_REQUEST_URI, with path
 * suffixes such as "count" or "searchFriend" choosing the provider query. Static parse methods
 * turn models into ContentValues for inserts and updates. Static convert methods read rows back,
 * by fixed column position or by column name, so the provider's column order must match. Instance
 * methods build selections from shared templates keyed on sns_id and user_id, plus owner_id for a
 * single profile, convert each row and close the cursor in a finally block. deleteOverFriends
 * chains the count query, a row lookup and single-row deletes to trim the stored profiles.
 */
package com.lge.sns.content.profile;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.content.SnsDatabaseOpenHelper;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProfileContentAdapter {

	/**
	 * Two placeholders, filled in the order snsId, userId. The query, update and delete methods
	 * below use this to scope rows to one sns_id and user_id pair.
	 */
	private static String DEFAULT_QUERY_CONDITION = "sns_id = ? AND user_id = ? ";
	/**
	 * Adds a third placeholder, so callers must pass exactly snsId, userId, ownerId in that order
	 * to address one profile or avatar row.
	 */
	private static String DEFAULT_PROFILE_QUERY_CONDITION = 
			DEFAULT_QUERY_CONDITION +
			" AND owner_id = ? ";
	private static String DEFAULT_FRIEND_REQUEST_QUERY_CONDITION = "sns_id = ? AND user_id = ? ";
	
	/**
	 * Every read and write in this class goes through this resolver rather than the open helper.
	 */
	private final ContentResolver cr;
	private SnsDatabaseOpenHelper mOpenHelper = null;

	/**
	 * Takes the shared helper instance from getInstance and the context's resolver.
	 */
	public ProfileContentAdapter(Context context) {
		mOpenHelper = SnsDatabaseOpenHelper.getInstance(context);
		cr = context.getContentResolver();
	}

	/**
	 * Leaves out null text fields, so an update does not overwrite stored values the model lacks.
	 * A missing update date is stored as 0, which convertCursorToProfile turns back into null.
	 */
	public static ContentValues parseProfile(Profile profile) {
		ContentValues values = new ContentValues();
		values.put("sns_id", profile.getSnsId());
		values.put("user_id", profile.getUserId());
		values.put("owner_id", profile.getOwnerId());

		if (profile.getUserName() != null) {
			values.put("owner_name", profile.getUserName());
		}
		if (profile.getDisplayName() != null) {
			values.put("display_name",
					profile.getDisplayName());
		}
		if (profile.getEmail() != null) {
			values.put("email", profile.getEmail());
		}
		if (profile.getPhoneNumber() != null) {

			values.put("phone_number", profile
					.getPhoneNumber());
		}
		if (profile.getOtherPhoneNumber() != null) {
			values.put("other_phone_number", profile
					.getOtherPhoneNumber());
		}
		if (profile.getGender() != null) {
			values.put("gender", profile.getGender());
		}
		if (profile.getBirthday() != null) {
			values.put("birthday", profile.getBirthday());
		}
		values.put("status", profile.getStatus());
		
		if (profile.getProfileUpdated() != null) {
			values.put("published", profile.getProfileUpdated()
					.getTime());
		} else {
			values.put("published", 0);
		}

		if (profile.getWork() != null) {
			values.put("work", profile.getWork());
		}
		if (profile.getLocation() != null) {
			values.put("location", profile.getLocation());
		}
		if (profile.getFriendStatus() != null) {
			values.put("friend_status", profile.getFriendStatus());
		}
		// Negative counts are skipped, so an unknown count keeps the stored value; 0 is still
		// written.
		if (profile.getFollowerCount() >= 0) {
			values.put("follower_cnt", profile.getFollowerCount());
		}
		if (profile.getFollowingCount() >= 0) {
			values.put("following_cnt", profile.getFollowingCount());
		}
		values.put("is_protected", profile.getIsProtected());
		
		// new rows start as non-favorite
		if (profile.get_id() == 0) {
			values.put("is_favorite", 0);
		}
		if (profile.getExtension() != null) {
			values.put("extension", profile.getExtension());
		} else {
			// Unlike the other optional fields, extension is always written: a null model value
			// clears the stored column on update.
			values.putNull("extension");
		}

		return values;
	}

	/**
	 * Puts all seven columns even when the model values are null, so an update with these values
	 * sets every listed avatar column.
	 */
	public static ContentValues parseProfileAvatar(Profile profile) {
		ContentValues values = new ContentValues();
		values.put("_profile_id", profile.getProfileId());
		values.put("sns_id", profile.getSnsId());
		values.put("user_id", profile.getUserId());
		values.put("owner_id", profile.getOwnerId());
		values.put("display_name", profile.getDisplayName());
		values.put("avatar_url", profile.getAvatarUrl());
		values.put("avatar_file", profile.getAvatarFile());
		return values;
	}

	public static ContentValues parseFriendRequest(FriendRequest profile) {
		ContentValues values = new ContentValues();
		values.put("sns_id", profile.getSnsId());
		values.put("user_id", profile.getUserId());
		values.put("requester_id", profile.getRequesterId());
		values.put("status", profile.getStatus());

		// A missing date is stored as SQL NULL here, whereas parseProfile stores 0 for a missing
		// date.
		if (profile.getPublished() != null) {
			values.put("published", profile.getPublished()
					.getTime());
		} else {
			values.putNull("published");
		}

		values.put("request_id", profile.getRequestId());
		values.put("request_message",
				profile.getRequestMessage());
		values.put("is_notified", profile.isNotified());

		return values;
	}

	/**
	 * Precondition: the cursor's columns are in the provider's profile order, indices 0 to 23. For
	 * example, index 12 holds the published time in milliseconds and 19 the favorite flag. The
	 * order of the reads does not matter, but the indices do.
	 */
	public static Profile convertCursorToProfile(Cursor c) {
		Profile profile = new Profile();

		profile.set_id(c.getLong(0));
		profile.setSnsId(c.getString(1));
		profile.setUserId(c.getString(2));
		profile.setOwnerId(c.getString(3));
		profile.setUserName(c.getString(4));
		profile.setDisplayName(c.getString(5));
		profile.setEmail(c.getString(6));
		profile.setPhoneNumber(c.getString(7));
		profile.setOtherPhoneNumber(c.getString(8));
		profile.setGender(c.getString(9));
		profile.setStatus(c.getString(10));
		profile.setBirthday(c.getString(11));
		// Any value of 0 or less becomes null, which undoes the 0 that parseProfile writes for a
		// missing date.
		profile.setProfileUpdated(c.getLong(12) > 0 ? 
				new Date(c.getLong(12)) : null);
		profile.setLocation(c.getString(14));
		profile.setWork(c.getString(13));
		profile.setFriendStatus(c.getString(15));
		profile.setFollowerCount(c.getInt(16));
		profile.setFollowingCount(c.getInt(17));
		profile.setIsProtected(c.getInt(18));
		profile.setSyncToContacts(c.getInt(20));
		profile.setExtension(c.getString(21));
		profile.setAvatarFile(c.getString(22));
		profile.setAvatarUrl(c.getString(23));
		int favorite = c.getInt(19);
		// Only exactly 1 counts as favorite; any other stored value gives false.
		profile.setFavorite(favorite == 1);

		return profile;
	}
	
	/**
	 * The avatar row's own id is at index 0 and the linked profile id at 1. Note that avatar_url
	 * (6) comes before avatar_file (7) in the cursor.
	 */
	public static FriendEntry convertCursorToProfileAvatar(Cursor c) {
		FriendEntry profile = new FriendEntry();

		profile.setProfileId(c.getLong(1));
		profile.set_avatarId(c.getLong(0));
		profile.setSnsId(c.getString(2));
		profile.setUserId(c.getString(3));
		profile.setOwnerId(c.getString(4));
		profile.setDisplayName(c.getString(5));
		profile.setAvatarFile(c.getString(7));
		profile.setAvatarUrl(c.getString(6));

		return profile;
	}

	/**
	 * Base columns are looked up by name, so column order does not matter for them. The two avatar
	 * fields use fixed positions 9 and 10, which only the withAvatar query supplies, so
	 * bWithAvatar must match the URI that was queried.
	 */
	public static FriendRequest convertCursorToFriendRequest(Cursor c, boolean bWithAvatar) {
		FriendRequest profile = new FriendRequest();

		profile.set_id(c.getLong(c.getColumnIndex("_id")));
		profile.setSnsId(c.getString(c.getColumnIndex("sns_id")));
		profile.setUserId(c.getString(c.getColumnIndex("user_id")));
		profile.setRequesterId(c.getString(c.getColumnIndex("requester_id")));
		profile.setStatus(c.getString(c.getColumnIndex("status")));
		profile.setPublished(c.getLong(c.getColumnIndex("published")) > 0 ? 
				new Date(c.getLong(c.getColumnIndex("published"))) : null);
		profile.setRequestId(c.getString(c.getColumnIndex("request_id")));
		profile.setRequestMessage(c.getString(c.getColumnIndex("request_message")));
		profile.setNotified(1 == c.getInt(c.getColumnIndex("is_notified")));
		
		// avatar columns appended by the "withAvatar" query
		if (bWithAvatar) {
			profile.setAvatarFile(c.getString(9));
			profile.setDisplayName(c.getString(10));
		}

		return profile;
	}

	/**
	 * Passes no selection string, only the three arguments in order snsId, userId, ownerId. The
	 * first row found wins. Returns null when the cursor is null or empty.
	 */
	public Profile getProfile(String snsId, String userId, String ownerId) {
		Profile profile = null;
		Cursor cursor;

		// Only the query itself is serialized on this adapter; reading the cursor happens outside
		// the lock.
		synchronized (this) {
			cursor = cr
					.query(IProfileFacade.PROFILE_URI, null, null,
							new String[] { snsId, userId, ownerId }, null);
		}
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					profile = convertCursorToProfile(cursor);
					// A profile read for another owner, for example userId "a" and ownerId "b", is
					// flagged as a friend. Reading one's own profile (userId equal to ownerId)
					// leaves the flag unset. A null userId would throw here.
					if(userId.equals(ownerId) == false) {
						profile.setIsFriend(1);
					}
				}
			} finally {
				cursor.close();
			}
		}

		return profile;
	}

	/**
	 * Counts with the two-placeholder template and no keyword filter; deleteOverFriends relies on
	 * this overload.
	 */
	public int getFriendCount(String snsId, String userId) {
		return getFriendCount(DEFAULT_QUERY_CONDITION, new String[] {snsId, userId});
	}

	/**
	 * The keyword is wrapped for a substring LIKE match on owner_name: "ann" becomes "%ann%". A
	 * null keyword falls back to the unfiltered count.
	 */
	public int getFriendCount(String snsId, String userId, String keyword) {
		String selection = null;
		String[] selectionArgs = null;
		if (keyword == null) {
			selection = DEFAULT_QUERY_CONDITION;
			selectionArgs = new String[] { snsId, userId };
		} else {
			selection = DEFAULT_QUERY_CONDITION + " and owner_name like ? ";
			selectionArgs = new String[] { snsId, userId, "%" + keyword + "%" };
		}
		return getFriendCount(selection, selectionArgs);
	}

	/**
	 * Reads the count from column 0 of the first row of the "count" path. It returns 0 when the
	 * cursor is null or has no rows, so a failed query looks the same as zero friends.
	 */
	private int getFriendCount(String selection, String[] selectionArgs) {
		Cursor cursor = cr.query(
				Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "count"),
				null, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					return cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}

		return 0;
	}

	public List<Profile> getFriendList(String snsId, String userId,
			String keyword, boolean isFavorite, int favValue) {
		return getFriendList(snsId, userId, keyword, null, isFavorite, favValue, false, false);
	}

	public List<Profile> getFriendStatus4List(String snsId, String userId,
			String keyword, boolean isFavorite, int favValue) {
		return getFriendList(snsId, userId, keyword, null, isFavorite, favValue, false, true);
	}

	public List<Profile> getFriendList(String snsId, String userId,
			String keyword, boolean isFavorite, int favValue, boolean searchAll) {
		return getFriendList(snsId, userId, keyword, null, isFavorite, favValue, searchAll, false);
	}

	/**
	 * All the public overloads route here. No selection string is sent; the provider receives only
	 * positional arguments, in the order snsId, userId, pattern and, when isFavorite is set, the
	 * favorite value as text.
	 */
	public List<Profile> getFriendList(String snsId, String userId,
			String keyword, String sortOrder, boolean isFavorite, int favValue, boolean searchAll, boolean isFriendStatus4) {
		List<Profile> friendList = new ArrayList<Profile>();
		// A null keyword becomes an empty pattern string rather than null, so the argument array
		// never holds null in that slot.
		String like = keyword == null ? "" : "%" + keyword + "%";
		Logging.d("ProfileContentAdapter", 
				"get a friend's list From DB : snsId=" + snsId + ", userId="
				+ userId + ", keyword:" + like);
		String[] selectionArgs = null;
		if (isFavorite) {
			selectionArgs = new String[] { snsId, userId, like, String.valueOf(favValue) };
		} else {
			selectionArgs = new String[] { snsId, userId, like };
		}
		Uri uri;
		// searchAll takes precedence: if both searchAll and isFriendStatus4 are true, the
		// "searchAll" path is used.
		if (searchAll) {
			uri = Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "searchAll");
		} else if (isFriendStatus4)	{
			uri = Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "searchFriendStatus4");
		} else {
			uri = Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "searchFriend");
		}
		Cursor cursor = cr.query(uri, null, null, selectionArgs, sortOrder);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Profile profile = convertCursorToProfile(cursor);
					friendList.add(profile);
				}
			} finally {
				cursor.close();
			}
		}

		return friendList;
	}
	
	/**
	 * Builds one URI per matched row by appending column 0 of each row, taken as a long, to the
	 * "searchFriend" path. The list keeps cursor order and is empty when the query returns
	 * nothing.
	 */
	public List<Uri> getFriendUriList(String snsId, String userId,
			String keyword) {
		List<Uri> uriList = new ArrayList<Uri>();
		String like = keyword == null ? "" : "%" + keyword + "%";
		
		String[] selectionArgs = null;
		selectionArgs = new String[] { snsId, userId, like };
			
		Uri uri_org = Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "searchFriend");
		Cursor cursor = cr.query(uri_org, null, null, selectionArgs, null);
		if (cursor != null) 
		{
			try {
				while (cursor.moveToNext()) {
					Uri uri = ContentUris.withAppendedId(Uri.withAppendedPath(IProfileFacade.PROFILE_URI,"searchFriend"), cursor.getLong(0));
					uriList.add(uri);
				}
			} finally {
				cursor.close();
			}
		}

		return uriList;
	}
	
	/**
	 * Same as getFriendUriList but against "searchFriend2", which receives the pattern four times
	 * after snsId and userId; all four copies are identical.
	 */
	public List<Uri> getFriendUriListEnhanced(String snsId, String userId,
			String keyword) {
		List<Uri> uriList = new ArrayList<Uri>();
		String like = keyword == null ? "" : "%" + keyword + "%";
		
		String[] selectionArgs = {
				snsId, userId, like, like, like, like
		};
			
		Uri uri_org = Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "searchFriend2");
		Cursor cursor = cr.query(uri_org, null, null, selectionArgs, null);
		if (cursor != null) 
		{
			try {
				while (cursor.moveToNext()) {
					Uri uri = ContentUris.withAppendedId(Uri.withAppendedPath(IProfileFacade.PROFILE_URI,"searchFriend2"), cursor.getLong(0));
					uriList.add(uri);
				}
			} finally {
				cursor.close();
			}
		}

		return uriList;
	}
	
	/**
	 * Unlike the list methods, this returns the open cursor, which may be null, so the caller owns
	 * it and must close it. pathSeg is appended unchecked to PROFILE_URI and picks the provider
	 * query.
	 */
	public Cursor searchCursor(String snsId, String userId, String keyword, String sortOrder, 
			 boolean isFavorite, int favValue, String pathSeg) {
		String like = keyword == null ? "" : "%" + keyword + "%";
		
		String[] selectionArgs = null;
		if (isFavorite) {
			selectionArgs = new String[] { snsId, userId, like, String.valueOf(favValue) };
		} else {
			selectionArgs = new String[] { snsId, userId, like };
		}
		
		Cursor cursor = cr.query(Uri.withAppendedPath(IProfileFacade.PROFILE_URI, pathSeg), null, null, selectionArgs, sortOrder);
		
		return cursor;
	}

	/**
	 * The whole method is synchronized on this adapter, unlike getProfile, which locks only around
	 * its query. Only the first matching avatar row is used, and null is returned with a warning
	 * log when none exists.
	 */
	public synchronized FriendEntry getProfileAvatar(String snsId, String userId, String ownerId) {
		FriendEntry profile = null;

		Logging.d("ProfileContentAdapter", 
				"get profile_avatar From DB : snsId=" + snsId + ", ownerId="
				+ ownerId);

		Cursor cursor = cr.query(IProfileFacade.PROFILE_AVATAR_URI,
				ProfileContent.ProfileAvatarColumns.COLUMNS,
				DEFAULT_PROFILE_QUERY_CONDITION, new String[] { snsId, userId, ownerId },
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					profile = convertCursorToProfileAvatar(cursor);
					Logging.d("ProfileContentAdapter", 
							"Read avatar file info:"+profile.getAvatarFile());
				}
			} finally {
				cursor.close();
			}
		}			
		
		if (profile == null) {
			Logging.w("ProfileContentAdapter", "No ProfileAvatar found:" + ownerId);
		}

		return profile;
	}
	
	/**
	 * Returns the first column of the first row from the "searchDeleteFriend" path, or null if
	 * there is none. Which row comes first is decided by that provider query.
	 */
	private String getProfileToDelete(String snsId, String userId) {
		String owenrId = null;
		
		Cursor cursor = cr.query(
				Uri.withAppendedPath(IProfileFacade.PROFILE_URI, "searchDeleteFriend"),
				new String[]{"_id"},
				DEFAULT_QUERY_CONDITION,
				new String[] { snsId, userId },
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					owenrId = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		
		return owenrId;
	}

	/**
	 * Each pass looks up one row and deletes it, so a fresh lookup runs after every delete. With
	 * count 5003, need_del_count is 3 and the inclusive loop runs 4 times. With count 5000, it
	 * runs once. The result is the sum of rows reported deleted.
	 */
	public int deleteOverFriends(String snsId, String userId) {
		int count = getFriendCount(snsId, userId);
		int deletedCount = 0;
		
		if (count >= 5000) {
			int need_del_count = count - 5000;
			for (int i=0; i<=need_del_count; i++) {
				String owenrId = getProfileToDelete(snsId, userId);
				deletedCount += deleteProfile(snsId, userId, owenrId);
			}
		}
		
		return deletedCount;
		
	}
	
	/**
	 * Looks up avatar rows rather than profile rows, and returns the owner_id of the first exact
	 * display_name match, or null.
	 */
	public String getOwnerIdByDisplayName(String snsId, String userId, String displayName) {
		String owenrId = null;

		Cursor cursor = cr.query(IProfileFacade.PROFILE_AVATAR_URI,
				new String[]{"owner_id"},
				DEFAULT_QUERY_CONDITION + " and display_name= ? ", 
				new String[] { snsId, userId, displayName },
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					owenrId = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}			
		
		return owenrId;
	}	

	/**
	 * columnName is passed as the sole projection, so any profile column can be listed. Values
	 * come back in cursor order, and duplicates are kept.
	 */
	public List<String> getProfileColumnList(String snsId, String userId,
			String columnName) {
		List<String> profileOwnerIdList = new ArrayList<String>();

		Logging.d("ProfileContentAdapter",
				"get a friend's list From DB : snsId=" + snsId + ", userId="
				+ userId);

		Cursor cursor = cr
				.query(Uri.withAppendedPath(IProfileFacade.PROFILE_URI,
						"columns"), new String[] { columnName },
						DEFAULT_QUERY_CONDITION,
						new String[] { snsId, userId }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String ownerId = cursor.getString(0);
					profileOwnerIdList.add(ownerId);
				}
			} finally {
				cursor.close();
			}
		}

		return profileOwnerIdList;
	}

	/**
	 * Convenience wrapper that lists the owner_id column.
	 */
	public List<String> getProfileOwnerIdList(String snsId, String userId) {
		return getProfileColumnList(snsId, userId, "owner_id");
	}

	/**
	 * Reads avatar_file from the avatar table for every owner of the account. Null file entries
	 * are added as null.
	 */
	public List<String> getProfileAvatarFileList(String snsId, String userId) {
		List<String> profileOwnerIdList = new ArrayList<String>();
		Cursor cursor = cr.query(IProfileFacade.PROFILE_AVATAR_URI,
				new String[] { "avatar_file" },
				DEFAULT_QUERY_CONDITION, new String[] { snsId, userId }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String ownerId = cursor.getString(0);
					profileOwnerIdList.add(ownerId);
				}
			} finally {
				cursor.close();
			}
		}
		return profileOwnerIdList;
	}

	/**
	 * Reads by column name through convertCursorToFriendRequest with avatars off, since the plain
	 * FRIEND_REQUEST_URI does not supply the extra positional columns.
	 */
	public List<FriendRequest> getFriendRequestList(String snsId, String userId) {
		List<FriendRequest> friendRequestList = new ArrayList<FriendRequest>();
		Cursor cursor = cr.query(IProfileFacade.FRIEND_REQUEST_URI, null,
				DEFAULT_QUERY_CONDITION, new String[] { snsId, userId }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					FriendRequest profile = convertCursorToFriendRequest(cursor, false);
					friendRequestList.add(profile);
				}
			} finally {
				cursor.close();
			}
		}

		return friendRequestList;
	}	
	
	/**
	 * The selection is only a fragment starting with " and ", and three arguments are sent: snsId,
	 * userId and the notified flag as "1" or "0". The table alias "a" and the join that adds
	 * avatar columns 9 and 10 come from the "withAvatar" path.
	 */
	public List<FriendRequest> getFriendRequestNotifyList(String snsId, String userId, boolean isNotify) {
		List<FriendRequest> friendRequestList = new ArrayList<FriendRequest>();
		Cursor cursor = cr.query(Uri.withAppendedPath(IProfileFacade.FRIEND_REQUEST_URI,"withAvatar"), 
				null, 
				" and a.is_notified = ? ", 
				new String[] { snsId, userId, (isNotify ? "1":"0") }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					FriendRequest profile = convertCursorToFriendRequest(cursor, true);
					friendRequestList.add(profile);
				}
			} finally {
				cursor.close();
			}
		}

		return friendRequestList;
	}	
	
	/**
	 * Callers usually build the values with parseProfile. Returns whatever Uri the resolver's
	 * insert gives back.
	 */
	public Uri insertProfile(ContentValues values) {
		return cr.insert(IProfileFacade.PROFILE_URI, values);
	}
	
	public int updateProfile(String snsId, String userId, String ownerId, ContentValues values) {
		return cr.update(IProfileFacade.PROFILE_URI,
				values, DEFAULT_PROFILE_QUERY_CONDITION, 
				new String[] { snsId, userId, ownerId });
	}

	/**
	 * Serializes the map to a JSON object string and replaces the whole extension column. Keys
	 * left out of the map are lost rather than merged. An empty map writes "{}".
	 */
	public int updateProfileInfo(String snsId, String userId, String ownerId, Map<String, String> profile_info) {
		ContentValues values = new ContentValues();
		values.put("extension",
				new JSONObject(profile_info).toString());

		return cr.update(IProfileFacade.PROFILE_URI, values, DEFAULT_PROFILE_QUERY_CONDITION, 
				new String[] { snsId, userId, ownerId });
	}

	/**
	 * Removes one profile row; the matching avatar row is removed separately through
	 * deleteProfileAvatar.
	 */
	public int deleteProfile(String snsId, String userId, String ownerId) {
		return cr.delete(IProfileFacade.PROFILE_URI,
				DEFAULT_PROFILE_QUERY_CONDITION,
				new String[] { snsId, userId, ownerId });
	}
	
	/**
	 * Removes every profile stored for the snsId and userId pair, regardless of owner.
	 */
	public int deleteProfiles(String snsId, String userId) {
		int affectedRow = 0;

		affectedRow = cr.delete(IProfileFacade.PROFILE_URI,
				DEFAULT_QUERY_CONDITION,
				new String[] { snsId, userId });
		
		return affectedRow;
	}
	
	/**
	 * The condition is the same as DEFAULT_PROFILE_QUERY_CONDITION, with favoriteUserId matched
	 * against owner_id. The flag is stored as 1 or 0, matching the "== 1" test in
	 * convertCursorToProfile.
	 */
	public int setFavoriteFriend(String snsId, String userId, String favoriteUserId, boolean isFavorite) {
		int affecedRow = 0;
		ContentValues values = new ContentValues();
		values.put("is_favorite", isFavorite ? 1 : 0);

		affecedRow = cr.update(IProfileFacade.PROFILE_URI,
				values, 
				"sns_id = ? AND user_id = ? AND owner_id = ? ",
				new String[] { snsId, userId, favoriteUserId });
		
		return affecedRow;
	}

	/**
	 * Synchronized on this adapter, like getProfileAvatar and insertFriendRequest. The row
	 * includes _profile_id taken from the model, so the profile should already have its id.
	 */
	public synchronized Uri insertProfileAvatar(Profile profile) {
		ContentValues values = parseProfileAvatar(profile);
		return cr.insert(IProfileFacade.PROFILE_AVATAR_URI,
				values);
	}
	
	/**
	 * Locates the avatar row by the profile's own snsId, userId and ownerId, and the result count
	 * is discarded. If no row matches, nothing is written and no avatar row is created.
	 */
	public void updateProfileAvatar(Profile profile) {
		ContentValues values = parseProfileAvatar(profile);
		cr.update(IProfileFacade.PROFILE_AVATAR_URI,
				values, 
				DEFAULT_PROFILE_QUERY_CONDITION, 
				new String[] { profile.getSnsId(), profile.getUserId(), profile.getOwnerId() });
	}

	public int deleteProfileAvatars(String snsId, String userId) {
		return cr.delete(IProfileFacade.PROFILE_AVATAR_URI,
				DEFAULT_QUERY_CONDITION,
				new String[] { snsId, userId });
	}
	
	public int deleteProfileAvatar(String snsId, String userId, String ownerId) {
		return cr.delete(IProfileFacade.PROFILE_AVATAR_URI,
				DEFAULT_PROFILE_QUERY_CONDITION,
				new String[] { snsId, userId, ownerId });
	}

	public synchronized Uri insertFriendRequest(FriendRequest friendRequest) {
		return cr.insert(IProfileFacade.FRIEND_REQUEST_URI,
				parseFriendRequest(friendRequest));
	}

	/**
	 * Narrows the account template with requester_id, so only that requester's rows go, for
	 * example all pending requests from one user.
	 */
	public int deleteFriendRequest(String snsId, String userId,
			String requesterId) {
		return cr.delete(IProfileFacade.FRIEND_REQUEST_URI,
				DEFAULT_FRIEND_REQUEST_QUERY_CONDITION + 
				" AND requester_id= ?",
				new String[] { snsId, userId, requesterId });
	}

	/**
	 * Sets the flag on every friend request for the account, not on a single request.
	 */
	public int updateFriendRequestNotified(String snsId, String userId,
			boolean isNotified) {
		int affectedRow = 0;
		ContentValues values = new ContentValues();
		values.put("is_notified", isNotified ? 1 : 0);
		affectedRow = cr.update(IProfileFacade.FRIEND_REQUEST_URI,
				values, DEFAULT_QUERY_CONDITION,
				new String[] { snsId, userId });
		return affectedRow;
	}

	/**
	 * Removes all friend requests for the snsId and userId pair, whatever their status or notified
	 * flag.
	 */
	public int deleteAllFriendRequest(String snsId, String userId) {
		return cr.delete(IProfileFacade.FRIEND_REQUEST_URI,
				DEFAULT_FRIEND_REQUEST_QUERY_CONDITION,
				new String[] {snsId, userId});
	}
}
