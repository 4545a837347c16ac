/*
 * Caches social-network profiles, friend lists, friend requests and avatar rows per account. Data
 * comes from the per-network handlers supplied by BaseBehavior and is written through
 * ProfileContentAdapter. Fetched profiles pass through updateProfileToDB, which compares each one
 * with the stored row, inserts or updates it, refreshes the matching avatar row and notifies
 * ProfileUpdateListeners. When contact-relevant fields changed, it also flags the row so a
 * contacts sync can be requested. Profile and avatar read-compare-write steps are serialized on
 * the instance monitor, and each listener list is guarded by its own monitor. Sent friend requests
 * are kept with timestamps in shared preferences, and friends are matched against device contacts
 * by name, email or phone for import.
 */
package com.lge.sns.agent.profile.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.BaseBehavior;
import com.lge.sns.agent.account.impl.AccountBehavior;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.profile.ContactData;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.IProfileFacade.FriendEntryUpdateListener;
import com.lge.sns.agent.profile.IProfileFacade.FriendRequestUpdateListener;
import com.lge.sns.agent.profile.IProfileFacade.InitFriendListListener;
import com.lge.sns.agent.profile.IProfileFacade.ProfileCallback;
import com.lge.sns.agent.profile.IProfileFacade.ProfileUpdateListener;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.content.media.MediaContentAdapter;
import com.lge.sns.content.profile.ProfileContentAdapter;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFriendNetworkHandler;
import com.lge.sns.networkadapter.IProfileNetworkHandler;
import com.lge.sns.networkadapter.ISearchNetworkHandler;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.NameSplitter;
import com.lge.sns.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

/**
 * Profile and friend logic shared by network-specific subclasses; the protected constructor means
 * instances come from a subclass or this package, and each instance holds its own listener lists,
 * preferences handle and match-cancel flag.
 */
public class ProfileBehavior extends BaseBehavior  {

    HashSet<String> friententryListUpdating = new HashSet<String>(); 
	/**
	 * Sent friend requests, keyed "snsId/userId/friendId" with the send time in milliseconds as
	 * the value; as a field initializer it runs after the BaseBehavior constructor, so
	 * getContext() is already usable, and mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences pref = getContext().getSharedPreferences("friendReq", 0); 
	
    /**
     * Three-digit prefixes that hasDummyNumber rejects, so a profile phone number starting with
     * any of them never counts as a match against device contacts.
     */
    private static final String[] dummyNumbers = {
        "000", "111", "222", "333", "444", 
        "555", "666", "777", "888", "999",
    };

    /**
     * Cancellation flag for getMatchCandidateList: reset to true when a match pass starts, checked
     * before each candidate row, and set false by cancelMatchCandidateList; if it is false when
     * the loop ends, the collected ids are discarded.
     */
    private boolean mSmartSelect = true;
	
    /**
     * Each listener list is locked on itself while listeners are added or notified, so
     * notification holds that lock for the whole time the callbacks run.
     */
    protected final ArrayList<InitFriendListListener> initFriendListListeners = new ArrayList<InitFriendListListener>();
    protected final ArrayList<ProfileUpdateListener> profileListeners = new ArrayList<ProfileUpdateListener>();
    protected ArrayList<FriendEntryUpdateListener> friendentryListeners = new ArrayList<FriendEntryUpdateListener>();
    protected ArrayList<FriendRequestUpdateListener> friendRequestListeners = new ArrayList<FriendRequestUpdateListener>();

    /**
     * Adapter over the profile, avatar and friend request tables; stored reads and writes in this
     * class go through it, or through the content resolver with IProfileFacade.PROFILE_URI for the
     * sync-state updates.
     */
    protected final ProfileContentAdapter profileContentAdapter;
    protected final MediaContentAdapter mediaContentAdapter;
    /**
     * Splits display names into given and family parts for lookupName; built once from the
     * localized prefix, last-name prefix, suffix and conjunction strings.
     */
    private final NameSplitter mSplitter;

    /**
     * Used only by setRefreshFriendTime, to record when the friend list was last refreshed.
     */
    private AccountBehavior accountBehavior;

    /**
     * Gets the shared AccountBehavior, then builds both adapters and the name splitter from the
     * given context, so every field is set before any other method can run.
     */
    protected ProfileBehavior(Context context) {
        super(context);
        accountBehavior = AccountBehavior.getInstance(getContext());

        profileContentAdapter = new ProfileContentAdapter(context);
        mediaContentAdapter = new MediaContentAdapter(context.getContentResolver());
        mSplitter = new NameSplitter(context.getString(R.string.common_name_prefixes), context.getString(R.string.common_last_name_prefixes),
                    context.getString(R.string.common_name_suffixes), context.getString(R.string.common_name_conjunctions));
    }

    /**
     * Stores the current time as the sync time for this account; refreshFriendList calls it only
     * after all pages, the deletion sweep and the contacts sync request ran without an exception.
     */
    protected void setRefreshFriendTime(String snsType, String userId) {
        accountBehavior.setSyncTime(snsType, userId, new Date());
    }

    /**
     * Cache-first lookup: returns the stored row when present, otherwise fetches through
     * refreshProfile. Holding the instance lock serializes this with the update methods, so a
     * second caller waits for the first fetch and then finds the row if the first one stored it. A
     * fetched profile that is neither a friend nor the user's own is returned but only its avatar
     * row is written, so the next call fetches it again.
     */
    public Profile getProfile(String snsId, String userId, String ownerId) throws ServerConnectFail, InvalidResponseException {
        synchronized(this) {
            Profile profile = profileContentAdapter.getProfile(snsId, userId, ownerId);
            if(profile == null) {
                profile = refreshProfile(snsId, userId, ownerId, true, false);
            }
			return profile;
		}		
    }
    
    /**
     * Reads only the stored row; no network handler is used.
     */
    public Profile getProfileFromDB(String snsId, String userId, String ownerId) {
        return profileContentAdapter.getProfile(snsId, userId, ownerId);
    }
    
    /**
     * Resolves the owner id from stored data through the adapter; no network handler is used here.
     */
    public String getOwnerIdByDisplayName(String snsId, String userId, String displayName) throws ServerConnectFail, InvalidResponseException {
        return profileContentAdapter.getOwnerIdByDisplayName(snsId, userId, displayName);
    }
    
    /**
     * Uses the stored info map when the row exists and has one; a missing row and a null map both
     * trigger a server fetch through refreshProfileInfo, which may also store the fetched profile.
     */
    public Map<String, String> getProfileInfo(String snsId, String userId, String ownerId) throws ServerConnectFail, InvalidResponseException {
        Profile profile = profileContentAdapter.getProfile(snsId, userId, ownerId);
        if(profile == null || profile.getProfileInfo() == null) {
            return refreshProfileInfo(snsId, userId, ownerId);
        }
        else {
            return profile.getProfileInfo();
        }
    }
    
    /**
     * refreshProfile either returns a non-null profile or throws, so the only null this can return
     * is a fetched profile that carries no info map.
     */
    protected Map<String, String> refreshProfileInfo(String snsId, String userId, String ownerId) throws ServerConnectFail, InvalidResponseException {
        Profile profile = refreshProfile(snsId, userId, ownerId, false);
        return profile.getProfileInfo();
    }
    
    /**
     * Refreshes with both flags false; updateProfileStatus uses it to reload the user's own
     * profile after posting a status.
     */
    public Profile refreshProfile(String snsId, String userId, String ownerId) throws ServerConnectFail, InvalidResponseException {
        return refreshProfile(snsId, userId, ownerId, false, false);
    }
    
    /**
     * Keeps bAvatarOnly false; used by refreshProfileInfo and getProfileAvatar.
     */
    protected Profile refreshProfile(String snsId, String userId, String ownerId, boolean bCheckedData) throws ServerConnectFail, InvalidResponseException {
        return refreshProfile(snsId, userId, ownerId, bCheckedData, false);
    }

    /**
     * Fetches one profile, stamps it with the caller's snsId and userId so the stored keys match
     * the request, then stores it or only refreshes its avatar row; bCheckedData is only logged.
     * SNGConnectException becomes ServerConnectFail, HTTP 401 becomes UnauthorizatedException,
     * other HTTP statuses become InvalidStatusCodeException, and anything else, including the
     * owner-id check, becomes InvalidResponseException. An exception thrown inside a catch block
     * is not caught by the later catch blocks, so the 401 mapping reaches the caller unchanged.
     */
    protected Profile refreshProfile(String snsId, String userId, String ownerId, boolean bCheckedData, boolean bAvatarOnly) throws ServerConnectFail, InvalidResponseException {
        try {
            Profile profile = getProfileFromServer(snsId, userId, ownerId);

            // A null response or an empty owner id is turned into an exception, so the caller gets
            // InvalidResponseException instead of a row with no key.
            if(profile == null || Util.isEmpty(profile.getOwnerId())) {
                throw new Exception("Error: getProfileFromServer");
            }

            profile.setSnsId(snsId);
            profile.setUserId(userId);

            Logging.d("ProfileBehavior", "refreshProfile(5): snsId = " + snsId + ", userId = " + userId + ", ownerId = " + ownerId + ", bCheckedData = " + bCheckedData + ", bAvatarOnly = " + bAvatarOnly + ", profile.getIsFriend() = " + profile.getIsFriend());

            // The full profile is stored when bAvatarOnly is false and isFriend is 1 or 4, or when
            // userId equals ownerId (the user's own profile). Example: isFriend 4 with bAvatarOnly
            // false stores the row; isFriend 0 for someone else only refreshes the avatar row.
            if( (bAvatarOnly == false) && (profile.getIsFriend() == 1 || profile.getIsFriend() == 4 || userId.equals(ownerId)) ) {
                // Value 4 and the own-profile case are normalized to 1 before storing, so every
                // row written on this path carries isFriend 1.
                profile.setIsFriend(1);
                // isComp false forces the write even when nothing changed; the result is true only
                // when an existing row had contact-sync fields changed while its sync_to_contacts
                // was 1 or 3.
                boolean isUpdated = updateProfileToDB(snsId, userId, ownerId, profile, false);
                Logging.d("ProfileBehavior", "refreshProfile(5): isUpdated = " + isUpdated );

                if(isUpdated) {
                    Logging.d("ProfileBehavior", "refreshProfile(5): requestContactsSyncForUpdate(snsId) : snsId = " + snsId);
                    // Only then is a contacts sync requested, so the sync adapter can push the
                    // flagged row.
                    requestContactsSyncForUpdate(snsId);
                }
            }
            else {
                Logging.d("ProfileBehavior", "refreshProfile(5): refreshProfileAvatar(profile) : profile.getUserId() = " + profile.getUserId());
                // Non-friends and avatar-only requests touch only the avatar row;
                // refreshProfileAvatar may delete a stored profile row for a non-friend.
                refreshProfileAvatar(profile);
            }

            return profile;
        } catch(SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch(HttpResponseException e) {
            if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            }
            throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
        } catch (Exception e) {
            throw new InvalidResponseException(e);
        }
    }

    /**
     * Updates only an existing row: with no stored row it returns false without inserting. isComp
     * true makes an unchanged row a no-op. The result tells whether the row was flagged for a
     * contacts update.
     */
    public boolean updateProfileToDB(String snsId, String userId, String ownerId, Profile profile) {
        synchronized(this) {
            Profile oldProfile = profileContentAdapter.getProfile(snsId, userId, ownerId);
            
            if(oldProfile == null) return false;
            
            return updateProfileToDB(snsId, userId, ownerId, oldProfile, profile, true, true);
        }
    }
    
    /**
     * Same as the four-argument form but inserts when no row is stored; with isComp false the row
     * is written even if nothing changed.
     */
    public boolean updateProfileToDB(String snsId, String userId, String ownerId, Profile profile, boolean isComp) {
        synchronized(this) {
            Profile oldProfile = profileContentAdapter.getProfile(snsId, userId, ownerId);
            return updateProfileToDB(snsId, userId, ownerId, oldProfile, profile, true, isComp);
        }
    }
    
    /**
     * Inserts or updates one profile row and keeps its avatar row in step. Returns true only on
     * the update path when contact-sync fields changed and the stored sync_to_contacts was 1 or 3;
     * inserts, skipped rows and other sync states return false. Any exception is logged and
     * swallowed, returning the flag as set so far. The overloads already hold the instance lock
     * when they call this synchronized method; the lock is reentrant, so the nested entry does not
     * block.
     */
    protected synchronized boolean updateProfileToDB(String snsId, String userId, String ownerId, Profile oldProfile, Profile newProfile, boolean bNotification, boolean isComp) {
        
        boolean isSyncUpdated = false;
        try {
            Logging.d("ProfileBehavior", "updateProfileToDB(7) : snsId = " + snsId + ", userId = " + userId + ", ownerId = " + ownerId + ", bNotification = " + bNotification + ", isComp = " + isComp);
            if(oldProfile == null) { // It's new profile.
                // The adapter's deleteOverFriends runs for the account before each insert, ahead
                // of the new row.
                profileContentAdapter.deleteOverFriends(snsId, userId);
                
                ContentValues contentValues = ProfileContentAdapter.parseProfile(newProfile);
                Uri insertedUri = profileContentAdapter.insertProfile(contentValues);

                Logging.d("ProfileBehavior", "updateProfileToDB(7) : insertedUri : " + insertedUri);
                
                // The new row id is the last segment of the returned URI; a null URI or a
                // non-numeric segment throws here, and the outer catch logs it, leaving the
                // inserted row without its avatar refresh or notification.
                long _id = Long.parseLong(insertedUri.getLastPathSegment());
                newProfile.set_id(_id);
                // Both ids take the row id so refreshProfileAvatar links the avatar row to this
                // profile (profileId above 0).
                newProfile.setProfileId(_id);
                // Runs after the ids are set; before that point the avatar row would be written
                // unlinked.
                refreshProfileAvatar(newProfile);
                if(bNotification) {
                    // Every call in this class passes bNotification true, so listeners hear about
                    // each insert.
                    notifyProfileAdded(newProfile);
                }
                
                // Clears any sent-request record for this owner, using the same key postFriendship
                // wrote, so isFriendRqt reports 0 for them afterwards.
                deleteFriendRqtList(snsId, userId, ownerId);
            }
            else { // Update or Overwrite profile
                Logging.d("ProfileBehavior", "updateProfileToDB(7) : oldProfile.getUserId() = " + oldProfile.getUserId() + ", oldProfile.getOwnerId() = " + oldProfile.getOwnerId() + ", oldProfile.getProfileUpdated() = " + oldProfile.getProfileUpdated() + ", oldProfile.getStatus() = " + oldProfile.getStatus() + ", oldProfile.getFriendStatus() = " + oldProfile.getFriendStatus() + ", oldProfile.getBirthday() = " + oldProfile.getBirthday());
                Logging.d("ProfileBehavior", "updateProfileToDB(7) : newProfile.getUserId() = " + newProfile.getUserId() + ", newProfile.getOwnerId() = " + newProfile.getOwnerId() + ", newProfile.getProfileUpdated() = " + newProfile.getProfileUpdated() + ", newProfile.getStatus() = " + newProfile.getStatus() + ", newProfile.getFriendStatus() = " + newProfile.getFriendStatus() + ", newProfile.getBirthday() = " + newProfile.getBirthday());

                // Contact-relevant differences (update time, avatar URL, status, email, both
                // phones, birthday) decide the sync flag set further down.
                boolean bSyncDataChanged = isSyncDataChanged(oldProfile, newProfile);
                Logging.d("ProfileBehavior", "updateProfileToDB(7) : bSyncDataChanged = " + bSyncDataChanged);
                
                // With isComp true, a row is rewritten only when a sync field or the friend status
                // changed; otherwise nothing is written and no listener is called.
                if(isComp == true && bSyncDataChanged == false && isOtherDataChanged(oldProfile, newProfile) == false) {
                    return false;
                }
                
                // The stored update time never moves backwards: if it is later than the fetched
                // one, it is kept. Example: stored 2000 ms and fetched 1500 ms gives -1, so the
                // new profile carries 2000 ms; a fetched 2500 ms is kept as is.
                if(compareTime(oldProfile, newProfile) == -1) {
                    newProfile.setProfileUpdated(oldProfile.getProfileUpdated());
                }
                
                Logging.d("ProfileBehavior", "updateProfileToDB(7) : snsId = " + snsId + ", userId = " + userId + ", ownerId = " + ownerId + ", newProfile.getProfileUpdated() = " + newProfile.getProfileUpdated() + ", newProfile.getStatus() = " + newProfile.getStatus() + ", newProfile.getFriendStatus() = " + newProfile.getFriendStatus() + ", newProfile.getBirthday() = " + newProfile.getBirthday());


                // Reuses the stored row id so the update and the avatar link refer to the same
                // row.
                long _id = oldProfile.get_id();
                newProfile.set_id(_id);
                newProfile.setProfileId(_id);
                ContentValues contentValues = ProfileContentAdapter.parseProfile(newProfile);
                // Only rows in state 1 are moved to 3 here; a row in any other state is not
                // flagged and isSyncUpdated stays false, so the caller requests no sync for it.
                if(bSyncDataChanged) {
                    if(oldProfile.getSyncToContacts() == 1) {
                        // Flag the already synced row for a contacts update
                        contentValues.put("sync_to_contacts", 3);
                        isSyncUpdated = true;
                    }
                    else if(oldProfile.getSyncToContacts() == 3) {
                        // Already pending an update; keep the stored value
                        isSyncUpdated = true;
                    }
                }
                
                // The write is addressed by the (snsId, userId, ownerId) key, not by _id.
                profileContentAdapter.updateProfile(snsId, userId, ownerId, contentValues);
                
                // The avatar row is refreshed after the write; this may delete the cached avatar
                // file and sets newProfile's changed-avatar flag when the URL differs.
                refreshProfileAvatar(newProfile);
                if(bNotification) {
                    // Listeners get the row as re-read from storage, with the in-memory
                    // changed-avatar flag copied over because only newProfile carries it; a null
                    // re-read throws and is logged by the outer catch.
                    Profile updatedProfile = profileContentAdapter.getProfile(snsId, userId, ownerId);
                    updatedProfile.setChangedAvatarUrl(newProfile.isChangedAvatarUrl());
                    notifyProfileUpdated(updatedProfile);
                }
            }
        } catch(Exception e) {
            Logging.w("ProfileBehavior", "updateProfileToDB:" + e.getMessage());
        }

        return isSyncUpdated;
    }
    
    /**
     * Orders two profiles by update time, treating a null date as 0 ms: -1 when the stored one is
     * later, 0 when equal, 1 when the new one is later. Example: stored null and new 500 ms
     * compares 0 with 500 and returns 1.
     */
    private int compareTime(Profile oldProfile, Profile newProfile)
    {
        long oldTimeMillis = 0;
        long newTimeMillis = 0;
        if(oldProfile.getProfileUpdated() != null) {
            oldTimeMillis = oldProfile.getProfileUpdated().getTime();
        }
        if(newProfile.getProfileUpdated() != null) {
            newTimeMillis = newProfile.getProfileUpdated().getTime();
        }
                
        if(oldTimeMillis > newTimeMillis)  return -1;
        if(oldTimeMillis == newTimeMillis) return 0;
        return 1;
    }

    /**
     * Only the friend status counts here, with null treated as empty, so null and "" compare as
     * equal.
     */
    private boolean isOtherDataChanged(Profile oldProfile, Profile newProfile)
    {
        String strOldValue = "";
        String strNewValue = "";

        if(oldProfile.getFriendStatus() != null) strOldValue = oldProfile.getFriendStatus();
        if(newProfile.getFriendStatus() != null) strNewValue = newProfile.getFriendStatus();
        if( strOldValue.equals(strNewValue) == false) return true;
        return false;
    }

    /**
     * Reports whether any field carried by the contacts sync differs. The user's own profile
     * reports false, so it is never flagged for a contacts update. Strings are compared with null
     * treated as empty, except the avatar URL, which uses TextUtils.equals, so a null URL and an
     * empty URL count as different.
     */
    private boolean isSyncDataChanged(Profile oldProfile, Profile newProfile) {
        if(oldProfile.getUserId().equals(oldProfile.getOwnerId())) { // It's my profile
            return false;
        }

        long oldTimeMillis = 0;
        long newTimeMillis = 0;
        if(oldProfile.getProfileUpdated() != null) {
            oldTimeMillis = oldProfile.getProfileUpdated().getTime();
        }
        if(newProfile.getProfileUpdated() != null) {
            newTimeMillis = newProfile.getProfileUpdated().getTime();
        }
        // Any difference in update time counts, including the stored time being later than the
        // fetched one.
        if(newTimeMillis != oldTimeMillis) {
            return true;
        }

        if(TextUtils.equals(oldProfile.getAvatarUrl(), newProfile.getAvatarUrl()) == false) {
            return true;
        }
        
        String oldStatusMessage = "";
        String newStatusMessage = "";
        if(oldProfile.getStatus() != null) oldStatusMessage = oldProfile.getStatus();
        if(newProfile.getStatus() != null) newStatusMessage = newProfile.getStatus();
        if(oldStatusMessage.equals(newStatusMessage) == false) {
            return true;
        }
        
        String oldEmail = "";
        String newEmail = "";
        if(oldProfile.getEmail() != null) oldEmail = oldProfile.getEmail();
        if(newProfile.getEmail() != null) newEmail = newProfile.getEmail();
        if(oldEmail.equals(newEmail) == false) {
            return true;
        }

        String oldPhoneNumber = "";
        String newPhoneNumber = "";
        if(oldProfile.getPhoneNumber() != null) oldPhoneNumber = oldProfile.getPhoneNumber();
        if(newProfile.getPhoneNumber() != null) newPhoneNumber = newProfile.getPhoneNumber();
        if(oldPhoneNumber.equals(newPhoneNumber) == false) {
            return true;
        }
        
        String oldOtherPhoneNumber = "";
        String newOtherPhoneNumber = "";
        if(oldProfile.getOtherPhoneNumber() != null) oldOtherPhoneNumber = oldProfile.getOtherPhoneNumber();
        if(newProfile.getOtherPhoneNumber() != null) newOtherPhoneNumber = newProfile.getOtherPhoneNumber();
        if(oldOtherPhoneNumber.equals(newOtherPhoneNumber) == false) {
            return true;
        }
        
        String oldBirthday = "";
        String newBirthday = "";
        if(oldProfile.getBirthday() != null) oldBirthday = oldProfile.getBirthday();
        if(newProfile.getBirthday() != null) newBirthday = newProfile.getBirthday();
        if(oldBirthday.equals(newBirthday) == false) {
            return true;
        }
        
        return false;
    }

    /**
     * Raw network call with no exception mapping; refreshProfile wraps what it throws.
     */
    public Profile getProfileFromServer(String snsId, String userId, String ownerId) throws HttpResponseException, SNGConnectException, IOException, JSONException {
        IProfileNetworkHandler networkHandler = getProfileNetworkHandler(snsId);
        return networkHandler.getProfile(userId, ownerId);
    }
    
    /**
     * Downloads the avatar bytes through the base class and writes them with FileUtil; returns
     * false for a null URL, when no bytes come back, or when any exception is caught, and
     * otherwise FileUtil's result.
     */
    boolean saveAvatarFile(String avatarUrl, String avatarFile) {
        boolean checkFileSave = false;
        if(avatarUrl != null) {
            try {
                byte[] data = super.getMediaData(avatarUrl);
                if(data == null) return checkFileSave;
                checkFileSave = FileUtil.urlToProfileFile(data, avatarFile,getContext());
                
            } catch(Exception e) {
                Logging.e("ProfileBehavior", "saveAvatarFile", e);
            }
            Logging.d("ProfileBehavior", "AvatarFileSave:"+checkFileSave+", avatarFile:" + avatarFile);
        }
        return checkFileSave;
    }

    /**
     * Returns the stored avatar row when present; otherwise refreshProfile fetches the profile,
     * which is returned directly because a Profile is assignable to FriendEntry. That fetch also
     * writes the avatar row, and for a friend the profile row.
     */
    public FriendEntry getProfileAvatar(String snsId, String userId, String ownerId) throws ServerConnectFail, InvalidResponseException {
        FriendEntry friendEntry = profileContentAdapter.getProfileAvatar(snsId, userId, ownerId);
        if(friendEntry == null) {
            friendEntry = refreshProfile(snsId, userId, ownerId, false);
        }
        return friendEntry;
    }

    /**
     * Posts a new status, then reloads the user's own profile so the stored copy reflects it;
     * returns 1 on success and maps errors like refreshProfile. If the reload fails after a
     * successful post, that exception still reaches the caller.
     */
    protected int updateProfileStatus(String snsId, String userId, String status) throws ServerConnectFail, InvalidResponseException {
        try {
            IProfileNetworkHandler networkHandler = getProfileNetworkHandler(snsId);
            networkHandler.postProfileUpdate(userId, status);
            refreshProfile(snsId, userId, userId);
            return 1;
        } catch(SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch(HttpResponseException e) {
            if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            }
            throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
        } catch(Exception e) {
            throw new InvalidResponseException(e);
        }
    }

    /**
     * Sends a friend request unless one is already recorded. It returns 3 without a network call
     * when a record exists. Otherwise it returns the integer the handler replies with, and records
     * codes 1 and 3 in preferences. It returns 4 when snsId is "fb" or "ms" and the HTTP error
     * message contains the text matched below. A non-numeric reply fails parseInt and becomes
     * InvalidResponseException.
     */
    public int postFriendship(String snsId, String userId, String friendOwnerId, String message) throws ServerConnectFail, InvalidResponseException {
		int result;
        try {
        	
	        	//check the friendRqt List
				int checkFriendRqt = isFriendRqt(snsId, userId, friendOwnerId);
				// The check uses only the local preference record; oldTimeFriendRqtList removes
				// records older than 30 days.
				if(checkFriendRqt==0){
				    Logging.d("ProfileBehavior","postFriendship~~~    snsId=" + snsId + "  friendId=" + friendOwnerId);
				
		            IFriendNetworkHandler networkHandler = getFriendNetworkHandler(snsId);
		            result = Integer.parseInt(networkHandler.postFriendship(userId, friendOwnerId, message));

		            Logging.d("ProfileBehavior","postFriendship~~~    result=" + result);
		            // Only codes 1 and 3 create a record, so a later call for the same friend
		            // returns 3 without contacting the server until the record is deleted or
		            // expires.
		            if(1 == result || 3 == result){
		            	insertFriendRqtList(snsId, userId, friendOwnerId);
		            }
	            
				} else {
					result=3;
				}
				
        } catch(SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch(HttpResponseException e) {
        	if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            } else if(snsId.equals("fb") && e.getMessage()!=null && e.getMessage().indexOf("210 : User not visible")>-1){
                return 4;
            }  else if(snsId.equals("ms") && e.getMessage()!=null && e.getMessage().indexOf("GeneralError:There was an error in processing your request")>-1){
                return 4;
            }else {
                throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
            }
        } catch (Exception e) {
            throw new InvalidResponseException(e);
        }
        return result;
    }

    /* Friend Request Send List */
    protected void insertFriendRqtList(String snsId, String userId, String friendId) {
    	// Records the send time; commit writes synchronously, so the record is saved before this
    	// returns.
    	String friendRqtKey = friendRqtKey(snsId, userId, friendId);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(friendRqtKey,System.currentTimeMillis());  
        editor.commit();
    }

    /**
     * Called from updateProfileToDB when a new profile row is inserted for that owner.
     */
    private void deleteFriendRqtList(String snsId, String userId, String friendId) {
    	String friendRqtKey = friendRqtKey(snsId, userId, friendId);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(friendRqtKey);  
        editor.commit();
        Logging.d("ProfileBehavior","yes delete deleteFriendRqtList....."+"friendId="+friendId);
    }
    
    /**
     * Presence only: any stored key, however old, yields 1 until it is removed.
     */
    protected int isFriendRqt(String snsId, String userId, String friendId) {
    	String friendRqtKey = friendRqtKey(snsId, userId, friendId);
    	if(pref.contains(friendRqtKey)) return 1;
    	else return 0;
    }

	/**
	 * Drops sent-request records older than 30 days. Age is counted in whole days by integer
	 * division, so 30.9 days gives 30 and is kept, while 31 days gives 31 and is removed. All
	 * removals go into one editor and are committed once after the loop.
	 */
	protected void oldTimeFriendRqtList() {
        Map<?, ?> items= pref.getAll();
        Set<?> keySet = items.keySet();
        // The keys are copied into an array first; the editor changes nothing until commit, so the
        // preferences read inside the loop stay intact.
        Object[] array = keySet.toArray();
        SharedPreferences.Editor editor = pref.edit();
        long nowTime =System.currentTimeMillis();
        for(int i=0; i<array.length; i++) {
            String tmpKey = array[i].toString();
            
            // getLong returns the default 0 for a missing key, and entries that read as 0 are
            // skipped.
            if(pref.getLong(tmpKey,0)==0) continue;
            
            long datToDay = (nowTime - pref.getLong(tmpKey,0))/(24*60*60*1000);

            // Drop requests older than 30 days
            if(datToDay>30) {
            	editor.remove(tmpKey);
            	Logging.d("ProfileBehavior","yes delete oldTimeFriendRqtList....."+datToDay+"=="+(nowTime - pref.getLong(tmpKey,0)));
            }else{
                Logging.d("ProfileBehavior","no delete oldTimeFriendRqtList....."+datToDay+"=="+(nowTime - pref.getLong(tmpKey,0)));            	
            }
        }
        editor.commit();
	}

	/**
	 * Key layout shared by the insert, delete and lookup methods; example: snsId "a", userId "b",
	 * friendId "c" gives "a/b/c".
	 */
	private String friendRqtKey(String snsId, String userId, String friendId){
    	return snsId+"/"+userId+"/"+friendId;
    }
    
    /**
     * Stored friends only, filtered by keyword; false and 0 select all friends rather than
     * favorites.
     */
    public List<Profile> getFriendList(String snsId, String userId, String keyword) {
        return profileContentAdapter.getFriendList(snsId, userId, keyword, false, 0);
    }

    /**
     * Same keyword search through the adapter's status-4 list method.
     */
    public List<Profile> getFollowingAndFollowerList(String snsId, String userId, String keyword) {
        return profileContentAdapter.getFriendStatus4List(snsId, userId, keyword, false, 0);
    }
    
    public List<Uri> getFriendUriList(String snsId, String userId, String keyword) {
    	return profileContentAdapter.getFriendUriList(snsId, userId, keyword);
    }
    
    public List<Uri> getFriendUriListEnhanced(String snsId, String userId, String keyword) {
        return profileContentAdapter.getFriendUriListEnhanced(snsId, userId, keyword);
    }

	/**
	 * Same as getFriendList but with the adapter's extra trailing true argument.
	 */
	public List<Profile> getProfileList(String snsId, String userId,
			String keyword) {
        return profileContentAdapter.getFriendList(snsId, userId, keyword, false, 0, true);

	}

    /**
     * refreshFriendList either returns a non-null list (empty when needsReturn is false) or
     * throws, so this returns 1 whenever it returns at all.
     */
    protected int refreshFriendList(String snsId, String userId) throws ServerConnectFail, InvalidResponseException {
        List<Profile> friendAllList = refreshFriendList(snsId, userId, false);
        if(friendAllList == null) {
            return 0;
        }
        return 1;
    }
    
    /**
     * Pages through the server friend list, upserting each friend, then deletes stored friends the
     * server no longer lists. Pages are requested until one returns a size other than 100.
     * Example: 250 friends gives pages of 100, 100 and 50, stopping after page 3; exactly 200
     * needs a third, empty page to stop. The sweep, finish notification, sync request and refresh
     * time run only after every page succeeded; an exception leaves earlier pages written and
     * nothing deleted.
     */
    protected List<Profile> refreshFriendList(String snsId, String userId, boolean needsReturn) throws ServerConnectFail, InvalidResponseException {
        try {
            List<String> ownerIdList = new ArrayList<String>();
            
            List<Profile> friendAllList = new ArrayList<Profile>();
            int pageNum = 1;
            // Snapshot of stored friends taken before any page is written, so each fetched friend
            // is matched against the state before this refresh; indexOf relies on Profile.equals.
            List<Profile> oldFriendList = profileContentAdapter.getFriendList(snsId, userId, null, false, 0);
            for(;;) {
                Logging.i("ProfileBehavior", "refreshFriendList pageNum:" + pageNum);
                List<Profile> friendList = getFriendListFromServer(snsId, userId, pageNum);
                for(int i = 0, c = friendList.size(); i < c; i++) {
                    Profile newProfile = friendList.get(i);                    
                    // Every owner id the server returns is collected; syncDeletedFriends keeps
                    // exactly these stored rows plus the user's own.
                    ownerIdList.add(newProfile.getOwnerId());

                    Profile oldProfile = null;
                    int oldIdx = oldFriendList.indexOf(newProfile);
					if(oldIdx > -1) {
					    oldProfile = oldFriendList.get(oldIdx);
					}
                    // A friend absent from the snapshot takes the insert path; isComp true skips
                    // unchanged friends, and listeners are notified.
                    updateProfileToDB(snsId, userId, newProfile.getOwnerId(), oldProfile, newProfile, true, true);
                    
                    // Profiles are collected only when asked, so the two-argument form receives an
                    // empty list.
                    if(needsReturn) {
                        friendAllList.add(newProfile);
                    }
                    
                }
                Logging.i("ProfileBehavior", "refreshFriendList count:" + friendList.size());
                // 100 is taken as the server's page size; a short page ends the loop.
                if(friendList.size() != 100) {
                    break;
                }
                pageNum++;
            }

            syncDeletedFriends(snsId, userId, ownerIdList);
            notifyProfileUpdateFinished();
            requestContactsSyncForUpdate(snsId);
            setRefreshFriendTime(snsId, userId);
            return friendAllList;
        } catch(SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch(HttpResponseException e) {
            if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            }
            throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
        } catch (Exception e) {
            throw new InvalidResponseException(e);
        }
    }
    
    /**
     * Asks for a manual contacts sync on each account of the network's account type whose contacts
     * auto-sync is on; does nothing when no account of that type exists.
     */
    protected void requestContactsSyncForUpdate(String snsId) {
        final String AUTHORITY = ContactsContract.AUTHORITY_URI.getAuthority();
        String accountType = Global.getAccountType(snsId);
        Account[] accounts = AccountManager.get(getContext()).getAccountsByType(accountType);
        if (accounts.length > 0) {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

            for (Account account : accounts) {
                if(ContentResolver.getSyncAutomatically(account, AUTHORITY) == true) {
                    ContentResolver.requestSync(account, AUTHORITY, extras);
                }
            }
        }
    }
    
    /**
     * Like requestContactsSyncForUpdate but adds the "import" extra and requests a sync on every
     * account of the type regardless of its auto-sync setting, pausing 20 ms between accounts; any
     * exception during the pause is ignored.
     */
    private void requestContactsSyncForImport(String snsId) {
        final String AUTHORITY = ContactsContract.AUTHORITY_URI.getAuthority();
        String accountType = Global.getAccountType(snsId);
        Account[] accounts = AccountManager.get(getContext()).getAccountsByType(accountType);
        if (accounts.length > 0) {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean("import", true);

            for (Account account : accounts) {
                ContentResolver.requestSync(account, AUTHORITY, extras);
                try { 
                    Thread.sleep(20); 
                } catch (Exception e) { } 
            }
        }
    }

    /**
     * Removes each stored profile for this account whose owner id is absent from the server list,
     * except the user's own, deleting the avatar row before the profile row and notifying
     * listeners with a profile that carries only the three keys. An empty server list therefore
     * removes every stored friend.
     */
    protected void syncDeletedFriends(String snsId, String userId, List<String> ownerIdList) {
        List<String> dbProfileOwnerIdList = profileContentAdapter.getProfileOwnerIdList(snsId, userId);
        for(String dbOwnerId : dbProfileOwnerIdList) {
        	if(dbOwnerId.equals(userId)) continue;
            if(ownerIdList.contains(dbOwnerId) == false) {
                Logging.d("ProfileBehavior", "Deleted: " + dbOwnerId);
                profileContentAdapter.deleteProfileAvatar(snsId, userId, dbOwnerId);
                profileContentAdapter.deleteProfile(snsId, userId, dbOwnerId);
                Profile profile = new Profile();
                profile.setSnsId(snsId);
                profile.setUserId(userId);
                profile.setOwnerId(dbOwnerId);
                notifyProfileRemoved(profile);
            }
        }
    }

    /**
     * Deletes the cached avatar files before the rows, because the file names are read from the
     * avatar rows; deleting the rows first would leave the files on disk.
     */
    public void deleteProfiles(String snsId, String userId) {
        List<String> avatarFileList = profileContentAdapter.getProfileAvatarFileList(snsId, userId);
        Logging.i("ProfileBehavior", "----- deleteProfiles -----");
        Logging.i("ProfileBehavior", "Avatar file count:" + avatarFileList.size());
        FileUtil.deleteProfileFiles(avatarFileList, getContext());
        profileContentAdapter.deleteProfiles(snsId, userId);
        profileContentAdapter.deleteProfileAvatars(snsId, userId);
    }

    /**
     * The user id is passed as both viewer and list owner, so this fetches the user's own friends
     * one page at a time.
     */
    protected List<Profile> getFriendListFromServer(String snsId, String userId, int pageNum) throws HttpResponseException, SNGConnectException, IOException, JSONException {
        IFriendNetworkHandler networkHandler = getFriendNetworkHandler(snsId);
        return networkHandler.getFriendList(userId, userId, pageNum);
    }
    
    public int getFriendCount(String snsId, String userId) {
        return profileContentAdapter.getFriendCount(snsId, userId);
    }
    
    public List<Profile> getFavoriteFriendList(String snsId, String userId, int fav) {
        return profileContentAdapter.getFriendList(snsId, userId, null, true, fav);
    }
    
    public int setFavoriteFriend(String snsId, String userId, String ownerId, boolean favorite) {
        return profileContentAdapter.setFavoriteFriend(snsId, userId, ownerId, favorite);
    }
    
    public int updateProfileAvatar(String snsId, String userId, String mediaId) throws ServerConnectFail, InvalidResponseException {
        return -1;
    }

    /**
     * Runs on a new thread and reports only through FriendEntryUpdateListeners: started, one
     * update per entry tagged with friendType, then finished or fail. Pages hold 5 entries, and
     * the total comes from the first entry's mutual friend count. Example: a total of 12 on page 2
     * gives 12 > 10, so hasMore is true; on page 3, 12 > 15 is false. An empty page gives a total
     * of 0 and hasMore false. Nothing is stored.
     */
    public void getMutualFriendList(final String snsId, final String userId, final String friendUserId, final int pageNum, final String friendType) {
        Thread t = new Thread() {
            public void run() {
                try {
                    notifyFriendEntryStarted(friendType);
                    int totCnt = 0;
                    ISearchNetworkHandler networkHandler = getSearchNetworkHandler(snsId);
                    List<FriendEntry> friendentryList = networkHandler.postMutualFriendSearch(userId, friendUserId, pageNum, 5);
                    for(FriendEntry friendentry : friendentryList) {
                    	friendentry.setFriendType(friendType);
                        notifyFriendEntryUpdated(friendentry);
                    }
                    if(friendentryList.size()>0) {
                    	totCnt = friendentryList.get(0).getMutualFriendCnt();
                    }	
					boolean hasMore = (totCnt > (pageNum*5))?true:false;
                    notifyFriendEntryFinished(friendType, hasMore);
                } catch(SNGConnectException e) {
                    notifyFriendEntryFail(friendType, new ServerConnectFail(e));
                } catch(Exception e) {
                    notifyFriendEntryFail(friendType, new InvalidResponseException(e));
                }
            }
        };

        t.start();
    }
    
    public void getFollowingList(String snsId, String userId, String ownerId, int pageNum, int pageSize, ProfileCallback callback) {
        
    }

    /**
     * Default friend search: "searchFriend" path and no favorite filter.
     */
    protected void getFriendList(final String snsId, final String userId, final String keyword,
    		final int pageNum, final int pageSize, final ProfileCallback callback, String order) {
        getFriendList(snsId, userId, keyword, pageNum, pageSize, callback, "searchFriend", order, false, 0);
    }
    
    /**
     * Same as getFriendList but through the "searchFriendStatus4" path.
     */
    protected void getFollowingAndFollowerList(final String snsId, final String userId, final String keyword,
            final int pageNum, final int pageSize, final ProfileCallback callback, String order) {
        getFriendList(snsId, userId, keyword, pageNum, pageSize, callback, "searchFriendStatus4", order, false, 0);
    }

    /**
     * Favorite-only search with the given favorite value; order is null, so the default name sort
     * applies.
     */
    protected void getFavoriteFriendList(final String snsId, final String userId, final String keyword,
    		final int pageNum, final int pageSize, final ProfileCallback callback, final int fav) {
        getFriendList(snsId, userId, keyword, pageNum, pageSize, callback, "searchFriend", null, true, fav);
    }
    
    /**
     * Queries on a new thread and reports through callback: started, each row as a Profile, then
     * finished with hasNextPage and the row count, or fail on any exception. With pageNum above 0
     * an SQLite "limit offset,count" clause is appended. Example: pageNum 3 and pageSize 20 give
     * "limit 40,20"; with 45 matching friends totalPage is (45+19)/20 = 3, not above 3, so
     * hasNextPage is false. pageNum 0 or less returns all rows with hasNextPage false; pageSize 0
     * with pageNum above 0 throws ArithmeticException and reports fail.
     */
    protected void getFriendList(final String snsId, final String userId, final String keyword,
    		final int pageNum, final int pageSize, final ProfileCallback callback, final String pathSeg, final String order, final boolean isFav, final int fav) {
        Thread t = new Thread() {
            public void run() {
                try {
                    callback.onProfileListStarted();
                    int count = profileContentAdapter.getFriendCount(snsId, userId, keyword);
                    String sort = null;
                    // A null or empty order falls back to case-insensitive display-name order; the
                    // limit clause rides on the sort string since searchCursor takes no separate
                    // limit argument.
                    if(Util.isEmpty(order)) {
                        sort = "display_name COLLATE NOCASE ";
                    }
                    else {
                        sort = order;
                    }
                    boolean hasNextPage = false;
                    if(pageNum > 0) {
                        int startIndex = (pageNum - 1) * pageSize;
                        sort += " limit " + startIndex + "," + pageSize;
                        Logging.d("ProfileBehavior", "-------------- pageNum:" + pageNum + ", startIndex:" + startIndex);
                        // Ceiling division: 40 friends at 20 per page gives 2 pages, 41 gives 3.
                        int totalPage = (count + pageSize - 1) / pageSize;
                        if(totalPage > pageNum) {
                            hasNextPage = true;
                        }
                        else {
                            hasNextPage = false;
                        }
                    }
                    Cursor cursor = profileContentAdapter.searchCursor(snsId, userId, keyword, sort, isFav, fav, pathSeg);
                    int notiCount = 0;
                    if(cursor != null) {
                        try {
                            // notiCount is the number of rows on this page, not the total matching
                            // count.
                            notiCount = cursor.getCount();
                            if(notiCount > 0) {
                                for(int i = 0; cursor.moveToNext(); i++) {
                                    Profile profile = ProfileContentAdapter.convertCursorToProfile(cursor);
                                    Logging.d("ProfileBehavior", "getFriendList > onLoadProfile=>" + i + ":" + profile.getOwnerId() + ", " + profile.getDisplayName());
                                    callback.onLoadProfile(profile);
                                }
                            }
                        }
                        finally {
                            // Closed in finally so a callback that throws still releases the
                            // cursor.
                            cursor.close();
                        }
                    }
                    callback.onProfileListFinished(hasNextPage, notiCount);
                    Logging.d("ProfileBehavior", "--------------- getFriendList > onProfileListFinished:hasNextPage=>" + hasNextPage);
                } catch(Exception e) {
                    callback.onProfileListFail(new InvalidResponseException(e));
                }
            }
        };

        t.start();
    }

    /**
     * Brings the avatar row for one profile in line with it, under the instance lock. With no
     * stored avatar row it inserts one. Otherwise a null or changed avatar URL deletes the cached
     * avatar file and sets the profile's changed-avatar flag. For someone else's profile with
     * isFriend 0 whose avatar row links to a profile row, that profile row is deleted and both
     * links reset to 0. Returns true when a row was inserted or updated; exceptions are logged and
     * the flag as set so far is returned.
     */
    public boolean refreshProfileAvatar(Profile profile) {
        boolean isAvatarUpdated = false;
        try {
            String snsId = profile.getSnsId();
            String currAvatarUrl = profile.getAvatarUrl();
            synchronized(this) {
                FriendEntry oldProfileAvatar = profileContentAdapter.getProfileAvatar(snsId, profile.getUserId(), profile.getOwnerId());
                if(oldProfileAvatar == null) { // It's new profile avatar
                    isAvatarUpdated = true;
                    profileContentAdapter.insertProfileAvatar(profile);
                    isAvatarUpdated = true;
                }
                else {
                    Logging.d("ProfileBehavior", "oldProfile is not null. Updating profile_id:" + oldProfileAvatar.getProfileId() + ", avatar_id:" + oldProfileAvatar.get_avatarId());
                    String avatarUrl = oldProfileAvatar.getAvatarUrl();
                    if(currAvatarUrl == null || currAvatarUrl.equals(avatarUrl) == false) {
                        FileUtil.deleteProfileFile(oldProfileAvatar.getAvatarFile(),getContext());
                        isAvatarUpdated = true;
                        profile.setChangedAvatarUrl(true);
                        isAvatarUpdated = true;
                    }
                    // Example: a search result with isFriend 0 whose avatar row has profileId 7
                    // removes stored profile 7, and the avatar row is rewritten with profileId 0.
                    if((!profile.getUserId().equals(profile.getOwnerId())) && profile.getIsFriend() == 0 && oldProfileAvatar.getProfileId() > 0) {
                        profileContentAdapter.deleteProfile(snsId, oldProfileAvatar.getUserId(), oldProfileAvatar.getOwnerId());
                        oldProfileAvatar.setProfileId(0);
                        profile.set_id(0);
                        isAvatarUpdated = true;
                    }
                    else if(profile.getDisplayName().equals(oldProfileAvatar.getDisplayName()) == false || profile.getProfileId() > 0) {
                        // A renamed entry, or any profile carrying a profile id above 0, is
                        // rewritten even when its URL is unchanged; a null display name throws
                        // here and is logged by the catch.
                        isAvatarUpdated = true;
                    }

                    if(isAvatarUpdated) {
                        // An unlinked profile (_id 0) inherits the avatar row's current link so
                        // the update does not clear it; after the deletion branch that link is
                        // already 0.
                        if(profile.get_id() == 0) {
                            profile.setProfileId(oldProfileAvatar.getProfileId());
                        }
                        profileContentAdapter.updateProfileAvatar(profile);
                        Logging.d("ProfileBehavior", "Profile Avatar  Updated:" + profile.getSnsId() + ", " + profile.getOwnerId() + ", " + profile.getDisplayName());
                    }
                }
            }
        } catch (Exception e) {
            Logging.e("ProfileBehavior", "updateProfileAvatar", e);
        }
        return isAvatarUpdated;
    }

    /**
     * Like refreshProfileAvatar but returns the avatar row's URI and never deletes profile rows. A
     * new row returns the adapter's insert URI. An existing one is rewritten when the URL changed,
     * the name changed, or the profile gains a link the row lacks, and its URI is built from
     * PROFILE_AVATAR_URI and the stored avatar id. Returns null when an exception is caught.
     */
    private Uri modifyProfileAvatarUri(Profile profile) {
        try {
            String snsId = profile.getSnsId();
            String currAvatarUrl = profile.getAvatarUrl();
            synchronized(this) {
                FriendEntry oldProfileAvatar = profileContentAdapter.getProfileAvatar(snsId, profile.getUserId(), profile.getOwnerId());
                if(oldProfileAvatar == null) { // It's new profile avatar
                    return profileContentAdapter.insertProfileAvatar(profile);
                }
                else {                    
                    boolean isAvatarUpdated = false;

                    String oldFriendEntryUrl = oldProfileAvatar.getAvatarUrl();

                    if(currAvatarUrl == null || currAvatarUrl.equals(oldFriendEntryUrl) == false) {
                        FileUtil.deleteProfileFile(oldProfileAvatar.getAvatarFile(),getContext());
                        isAvatarUpdated = true;
                    }
                    if(profile.getDisplayName().equals(oldProfileAvatar.getDisplayName()) == false
                    || (profile.getProfileId() > 0 && oldProfileAvatar.getProfileId() == 0)) {
                        isAvatarUpdated = true;
                    }
                    
                    if(isAvatarUpdated) {
                        if(profile.get_id() == 0) {
                            profile.setProfileId(oldProfileAvatar.getProfileId());
                        }
                        profileContentAdapter.updateProfileAvatar(profile);
                        Logging.d("ProfileBehavior", "Profile Avatar Updated:" + profile.getSnsId() + ", " + profile.getOwnerId());
                    }
                    else {
                        Logging.d("ProfileBehavior", "Profile Avatar - Nothing changed: profile_id:" + oldProfileAvatar.getProfileId() + ", avatar_id:" + oldProfileAvatar.get_avatarId());
                    }

                    return Uri.withAppendedPath(IProfileFacade.PROFILE_AVATAR_URI, Long.toString(oldProfileAvatar.get_avatarId()));
                }
            }
        } catch (Exception e) {
            Logging.e("ProfileBehavior", "updateProfileAvatar", e);
        }
        
        return null;
    }

    /**
     * Fetches pending requests and reports them to listeners without storing them; each is stamped
     * with the account keys and marked notified. The started event fires only after the fetch, so
     * a failed fetch produces fail without started. getProfileAvatar for each requester may call
     * the server and store that person's profile or avatar row.
     */
    public List<FriendRequest> getFriendRequestList(String snsId, String userId) throws ServerConnectFail, InvalidResponseException {
        try {
            IFriendNetworkHandler networkHandler = getFriendNetworkHandler(snsId);
            List<FriendRequest> friendRequestList = networkHandler.getFriendReqList(userId);
            notifyFriendRequestRefreshStarted();
            Logging.d("ProfileBehavior", "getFriendRequestList() : friendRequestList.size() = " + friendRequestList.size());
            for(FriendRequest friendRequest : friendRequestList) {
                friendRequest.setSnsId(snsId);
                friendRequest.setUserId(userId);
                friendRequest.setNotified(true);
                getProfileAvatar(snsId, userId, friendRequest.getRequesterId());
                notifyFriendRequestAdded(friendRequest);
            }
            notifyFriendRequestRefreshFinished();
            return friendRequestList;
        } catch(SNGConnectException e) {
            // network connect error
            notifyFriendRequestRefreshFail();
            throw new ServerConnectFail(e);
        } catch(HttpResponseException e) {
            notifyFriendRequestRefreshFail();
            if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            }
            throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
        } catch(Exception e) {
            notifyFriendRequestRefreshFail();
            throw new InvalidResponseException(e);
        }
    }

    /**
     * Replaces the stored requests with the server list: fetches both lists, deletes every stored
     * request, announces removal of each old one, then inserts and announces each server request
     * marked notified. Returns the number inserted. Both fetches happen before anything is
     * deleted, so a failed server call leaves the stored list intact.
     */
    public int refreshAllFriendRequest(String snsId, String userId) throws ServerConnectFail, InvalidResponseException {
        try {
            int count = 0;
            IFriendNetworkHandler networkHandler = getFriendNetworkHandler(snsId);
            List<FriendRequest> friendRequestList = networkHandler.getFriendReqList(userId);
            List<FriendRequest> dbFriendRequestList = profileContentAdapter.getFriendRequestList(snsId, userId);
            notifyFriendRequestRefreshStarted();
            
            deleteAllFriendRequest(snsId, userId);

            Logging.d("ProfileBehavior", "refreshAllFriendRequest() : dbFriendRequestList.size() = " + dbFriendRequestList.size());
        	if(dbFriendRequestList.size() > 0) {
                for(FriendRequest dbFriendRequest : dbFriendRequestList) {
       				notifyFriendRequestRemoved(dbFriendRequest);
                }
        	}

            Logging.d("ProfileBehavior", "refreshAllFriendRequest() : friendRequestList.size() = " + friendRequestList.size());
        	if(friendRequestList.size() > 0) {
        		for(FriendRequest friendRequest : friendRequestList) {
                    friendRequest.setSnsId(snsId);
                    friendRequest.setUserId(userId);
                    friendRequest.setNotified(true);
                    profileContentAdapter.insertFriendRequest(friendRequest);
                    ++count;
                    notifyFriendRequestAdded(friendRequest);
                }
        	}
            notifyFriendRequestRefreshFinished();
            return count;
        } catch(SNGConnectException e) {
            notifyFriendRequestRefreshFail();
            throw new ServerConnectFail(e);
        } catch(HttpResponseException e) {
            notifyFriendRequestRefreshFail();
            if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            }
            throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
        } catch(Exception e) {
            notifyFriendRequestRefreshFail();
            throw new InvalidResponseException(e);
        }
    }
    
    public int deleteAllFriendRequest(String snsId, String userId) {
    	return profileContentAdapter.deleteAllFriendRequest(snsId, userId);
    }

    /**
     * Merges by requester id under the instance lock instead of replacing. New server requests are
     * inserted unnotified, get a placeholder avatar row from the request's name and avatar when
     * none exists, and are announced. Stored requests missing from the server are deleted with
     * their avatar rows and announced as removed. Returns the count of new ones. Example: server
     * {A, B} and stored {B, C} inserts A, deletes C, leaves B, returns 1.
     */
    public synchronized int refreshFriendRequest(String snsId, String userId) throws ServerConnectFail, InvalidResponseException {
        try {
            int count = 0;
            IFriendNetworkHandler networkHandler = getFriendNetworkHandler(snsId);
            List<FriendRequest> friendRequestList = networkHandler.getFriendReqList(userId);
            List<FriendRequest> dbFriendRequestList = profileContentAdapter.getFriendRequestList(snsId, userId);
            notifyFriendRequestRefreshStarted();
            
            Logging.d("ProfileBehavior", "refreshFriendRequest : friendRequestList.size() = " + friendRequestList.size());
            Logging.d("ProfileBehavior", "refreshFriendRequest : dbFriendRequestList.size() = " + dbFriendRequestList.size());

            boolean isExist = false;
            for(FriendRequest friendRequest : friendRequestList) {
                isExist = isExistFriendRequest(dbFriendRequestList, friendRequest);
                if(!isExist) {
                    friendRequest.setSnsId(snsId);
                    friendRequest.setUserId(userId);
                    // Stored as not yet notified, unlike refreshAllFriendRequest, which stores
                    // true; getFriendRequestNotifyList and updateFriendRequestNotified read and
                    // clear this state.
                    friendRequest.setNotified(false);
                    profileContentAdapter.insertFriendRequest(friendRequest);
                    ++count;
                    if(profileContentAdapter.getProfileAvatar(snsId, userId, friendRequest.getRequesterId()) == null) {
                        Profile profile = new Profile();
                        profile.setSnsId(snsId);
                        profile.setUserId(userId);
                        profile.setOwnerId(friendRequest.getRequesterId());
                        profile.setDisplayName(friendRequest.getDisplayName());
                        profile.setAvatarUrl(friendRequest.getAvatarUrl());
                        profile.setAvatarFile(friendRequest.getAvatarFile());
                        profileContentAdapter.insertProfileAvatar(profile);
                    }
                    notifyFriendRequestAdded(friendRequest);
                }
            }
            for(FriendRequest dbFriendRequest : dbFriendRequestList) {
            	isExist = isExistFriendRequest(friendRequestList, dbFriendRequest);
            	if(!isExist) {
                   profileContentAdapter.deleteFriendRequest(snsId, userId, dbFriendRequest.getRequesterId());
                   profileContentAdapter.deleteProfileAvatar(snsId, userId, dbFriendRequest.getRequesterId());
                   notifyFriendRequestRemoved(dbFriendRequest);
            	}
            }
            notifyFriendRequestRefreshFinished();
            return count;
        } catch(SNGConnectException e) {
        	notifyFriendRequestRefreshFail();
            throw new ServerConnectFail(e);
        } catch(HttpResponseException e) {
        	notifyFriendRequestRefreshFail();
            if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            }
            throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
        } catch(Exception e) {
        	notifyFriendRequestRefreshFail();
            throw new InvalidResponseException(e);
        }
    }
    
    /**
     * Linear scan matching the requester id only, so other fields of a request are ignored; the
     * two merge loops in refreshFriendRequest therefore cost the product of the two list sizes.
     */
    private boolean isExistFriendRequest(List<FriendRequest> friendRequestList, FriendRequest friendRequest) {
    	boolean result = false;
    	for(FriendRequest tmpFriendRequest : friendRequestList) {
    		if(tmpFriendRequest.getRequesterId().equals(friendRequest.getRequesterId())) {
    			result = true;
    			break;
    		}
    	}
    	
    	return result;
    }

    public List<FriendRequest> getFriendRequestNotifyList(String snsId, String userId, boolean isNotified) {
        return profileContentAdapter.getFriendRequestNotifyList(snsId, userId, isNotified);
    }

    public int updateFriendRequestNotified(String snsId, String userId, boolean isNotified) {
        return profileContentAdapter.updateFriendRequestNotified(snsId, userId, isNotified);
    }
    
    /**
     * Server count only; nothing is read from or written to storage, and errors map as in
     * refreshProfile.
     */
    public int getFriendRequestCount(String snsId, String userId) throws ServerConnectFail, InvalidResponseException {
        try {
            IFriendNetworkHandler networkHandler = getFriendNetworkHandler(snsId);
            return networkHandler.getFriendReqCount(userId);
        } catch(SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            }
            throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
        } catch(Exception e) {
            throw new InvalidResponseException(e);
        }
    }

    public int respondToFriendRequest(String snsId, String userId, String requesterId, String requestId, Boolean isAccept) throws ServerConnectFail, InvalidResponseException {
        return -1;
    }
    
    /**
     * Runs a people search on a new thread and reports through FriendEntryUpdateListeners, 5
     * entries per page, without storing results. hasMore is true exactly when a full page came
     * back, so a final page of exactly 5 still reports more, and the next call returns an empty
     * page with hasMore false.
     */
    public void searchPeople(final String snsId, final String userId, final String keyword, final int pageNum, final String friendType) {
    	
        Thread t = new Thread() {
            public void run() {
            	Logging.d("ProfileBehavior","snsId="+snsId+"   userId="+userId+"   keyword="+keyword+"   pageNum="+pageNum);
                try {
                    notifyFriendEntryStarted(friendType);
                    ISearchNetworkHandler networkHandler = getSearchNetworkHandler(snsId);
                    List<FriendEntry> friendentryList = networkHandler.postPeopleSearch(userId, keyword, pageNum, 5);
                    for(FriendEntry friendentry : friendentryList) {
                    	Logging.d("ProfileBehavior",">>>>> add getOwnerId="+friendentry.getOwnerId()+"   getUserName="+friendentry.getUserName()+"  friendentry.getIsFriend="+friendentry.getIsFriend());
        	    		friendentry.setFriendType(friendType);
        	    		notifyFriendEntryUpdated(friendentry);
        	    	}
                    boolean hasMore = (5 == friendentryList.size()) ?true:false;
                    notifyFriendEntryFinished(friendType, hasMore);
                } catch(SNGConnectException e) {
            		notifyFriendEntryFail(friendType,new ServerConnectFail(e));
                } catch(Exception e) {
                	notifyFriendEntryFail(friendType,new InvalidResponseException(e));
                }
            }
        };
        t.start();
    }
    
    /**
     * Searches and returns one avatar URI per result, creating or updating avatar rows on the way;
     * each entry is copied field by field into a Profile because modifyProfileAvatarUri takes a
     * Profile. Entries for which no URI comes back are left out, so the list can be shorter than
     * the result page.
     */
    public List<Uri> searchPeopleUri(String snsId, String userId, String keyword, int pageNum, int rowCount) throws ServerConnectFail, InvalidResponseException {
        List<Uri> uriList = new ArrayList<Uri>();
        try {
            ISearchNetworkHandler networkHandler = getSearchNetworkHandler(snsId);
            List<FriendEntry> friendList = networkHandler.postPeopleSearch(userId, keyword, pageNum, rowCount);

            for(FriendEntry friendEntry : friendList) {
                // Stamped before the copy so the Profile inherits the account keys.
                friendEntry.setSnsId(snsId);
                friendEntry.setUserId(userId);
                Profile profile = new Profile();
                profile.set_avatarId(friendEntry.get_avatarId());
                profile.setAvatarFile(friendEntry.getAvatarFile());
                profile.setAvatarLink(friendEntry.getAvatarLink());
                profile.setAvatarUrl(friendEntry.getAvatarUrl());
                profile.setDisplayName(friendEntry.getDisplayName());
                profile.setIsFriend(friendEntry.getIsFriend());
                profile.setOwnerId(friendEntry.getOwnerId());
                profile.setProfileId(friendEntry.getProfileId());
                profile.setProfileInfo(friendEntry.getProfileInfo());
                profile.setProfileUpdated(friendEntry.getProfileUpdated());
                profile.setSnsId(friendEntry.getSnsId());
                profile.setStatus(friendEntry.getStatus());
                profile.setUserId(friendEntry.getUserId());
                profile.setUserName(friendEntry.getUserName());
                Uri uri = modifyProfileAvatarUri(profile);
                if(uri != null) {
                    uriList.add(uri);
                }
            }
            return uriList;
        } catch(SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            if(e.getStatusCode() == 401) {
                throw new UnauthorizatedException();
            }
            throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
        } catch(Exception e) {
            throw new InvalidResponseException(e);
        }
    }
    
    // Import friend to contacts
    public int importFriendToContacts(String snsId, String userId, String ownerId) {
        // Sets sync_to_contacts to 2 on one profile and, when a row changed, requests an import
        // sync on every account of the type. Returns 1 in that case and 0 for a null argument or
        // no matching row.
        int result = 0;

        if(snsId != null && userId != null && ownerId != null) {
            // Mark for import into contacts
            result = updateProfileSyncState(snsId, userId, ownerId, 2);
            if(result > 0) {
                requestContactsSyncForImport(snsId);
                result = 1;
            }
            else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * updateProfilesSyncState returns 1 for any non-null list, including an empty one or ids that
     * match no rows, so the import sync is requested in those cases too.
     */
    public int importFriendsToContacts(String snsId, String userId, List<String> ownerIdList) {
        int result = 0;

        if(snsId != null && userId != null && ownerIdList != null) {
            // Mark for import into contacts
            result = updateProfilesSyncState(snsId, userId, ownerIdList, 2);
            if(result > 0) {
                requestContactsSyncForImport(snsId);
                result = 1;
            }
            else {
                result = 0;
            }
        }

        return result;
    }
    
    /**
     * Marks every friend except the user's own profile; returns 1 when at least one row changed,
     * else 0.
     */
    public int importFriendsToContactsAll(String snsId, String userId) {
        int result = 0;

        if(snsId != null && userId != null) {
            // Mark for import into contacts
            result = updateProfilesSyncStateAll(snsId, userId, 2);
            if(result > 0) {
                requestContactsSyncForImport(snsId);
                result = 1;
            }
            else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Values above 2 are refused and return 0, so state 3 is set only by updateProfileToDB.
     * Returns the number of rows the provider updated.
     */
    public int updateProfileSyncState(String snsId, String userId, String ownerId, int _syncToContacts) {

        int result = 0;
        if(snsId != null && userId != null && ownerId != null) {
            if(_syncToContacts <= 2) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("sync_to_contacts", _syncToContacts);

                ContentResolver contentResolver = getContentResolver();
                result = contentResolver.update(IProfileFacade.PROFILE_URI, contentValues, "sns_id = ? AND user_id = ? AND owner_id = ?", new String[] { snsId, userId, ownerId });
            }
        }
        return result;
    }
    
    /**
     * One update per owner id; row counts are discarded and 1 is returned whenever the arguments
     * are non-null and the state is at most 2.
     */
    public int updateProfilesSyncState(String snsId, String userId, List<String> ownerIdList, int _syncToContacts) {
        int result = 0;
        if(snsId != null && userId != null && ownerIdList != null) {
            if(_syncToContacts <= 2) {
        		ContentValues contentValues = new ContentValues();
        		
        		contentValues.put("sync_to_contacts", _syncToContacts);
        		
                ContentResolver contentResolver = getContentResolver();
        		for(String ownerId : ownerIdList) {
        		    contentResolver.update(IProfileFacade.PROFILE_URI, contentValues, "sns_id = ? AND user_id = ? AND owner_id = ?", new String[] { snsId, userId, ownerId });
        		}
        		result = 1;
            }
        }
        return result;
    }
    
    /**
     * "owner_id != USER_ID" compares two columns, since SQLite identifiers are case-insensitive,
     * so the user's own profile row keeps its state. Returns the number of updated rows.
     */
    public int updateProfilesSyncStateAll(String snsId, String userId, int _syncToContacts) {
        int result = 0;
        if(snsId != null && userId != null) {
            if(_syncToContacts <= 2) {
        		ContentValues contentValues = new ContentValues();
        		
        		contentValues.put("sync_to_contacts", _syncToContacts);
        		
                ContentResolver contentResolver = getContentResolver();
                result = contentResolver.update(IProfileFacade.PROFILE_URI, contentValues, "sns_id = ? AND user_id = ? AND owner_id != USER_ID", new String[] { snsId, userId });
                Logging.d("ProfileBehavior", "update sync_status to " + _syncToContacts + " for all friends. count:" + result);
            }
        }
        return result;
    }
    
    /**
     * Reads the first row's _id and data1 to data3 from a contacts-provider URI; any other
     * authority, an empty result or a null cursor gives null.
     */
    public ContactData getContactData(Uri lookupUri) {
        ContactData contactData = null;
        if(lookupUri.getAuthority().compareTo("com.android.contacts") == 0) {
            Cursor cursor = getContentResolver().query(lookupUri, new String[] { "_id", "data1", "data2", "data3" },null, null, null);
            if(cursor == null) return null;
            try
            {
                if(cursor.moveToFirst()) {
                    contactData = new ContactData(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                }
            }
            finally {
                cursor.close();
            }
        }
        return contactData;
    }
    
    /**
     * Get the candidate list to matching with my contacts from sns.
     */
    public HashSet<String> getMatchCandidateList(String snsId, String userId, String keyword) {
        // Picks this account's friends, excluding the user's own row, with sync_to_contacts 0 and
        // a display name containing the keyword. Each row is checked against device contacts by
        // name, then email, then phone, then other phone, stopping at the first match; a match
        // adds the owner id. A cancel during the pass stops the loop and returns an empty set.
        HashSet<String> ownerIdSet = new HashSet<String>();
        
        ContentResolver resolver = getContentResolver();
        // The keyword goes into a LIKE pattern, so any % or _ it contains still acts as a
        // wildcard.
        Cursor cursor = resolver.query(
                Uri.parse("content://com.lge.sns.content.profile.provider/profile/columns"),
                SmartSelectQuery.PROJECTION,
                "sns_id = ? AND user_id = ? AND NOT owner_id = ? AND sync_to_contacts = ? AND display_name like ?",
                new String[] { snsId
                    , userId
                    , userId
                    , String.valueOf(0)
                    , "%"+keyword+"%"},
                null);
        
        if (cursor != null) {
            try {
                // Reset at the start so a cancel left over from an earlier pass does not stop this
                // one.
                mSmartSelect = true;
                while (cursor.moveToNext() && mSmartSelect == true) {
                    if(lookupName(resolver, mSplitter, cursor.getString(2))) {
                        Logging.d("ProfileBehavior", "Same Name founded !!! : " + cursor.getString(2));
                        ownerIdSet.add(cursor.getString(1));
                    } else if(lookupEmail(resolver, cursor.getString(5))) {
                        Logging.d("ProfileBehavior", "Same Email founded !!! : " + cursor.getString(2));
                        ownerIdSet.add(cursor.getString(1));
                    } else if(lookupPhoneNumber(resolver, cursor.getString(3))) {
                        Logging.d("ProfileBehavior", "Same PhoneNumber founded !!! : " + cursor.getString(2));
                        ownerIdSet.add(cursor.getString(1));
                    } else if(lookupOtherPhoneNumber(resolver, cursor.getString(4))) {
                        Logging.d("ProfileBehavior", "Same PhoneNumber founded !!! : " + cursor.getString(2));
                        ownerIdSet.add(cursor.getString(1));
                    }
                }
                if(mSmartSelect == false) {
                    ownerIdSet.clear();
                }
            } finally {
                cursor.close();
            }
        }
        return ownerIdSet;
    }
    
    public void cancelMatchCandidateList() {
        mSmartSelect = false;
    }

    /**
     * Column order fixes the cursor indexes used in getMatchCandidateList: 1 owner_id, 2
     * owner_name, 3 phone_number, 4 other_phone_number, 5 email.
     */
    private static final class SmartSelectQuery {
        public static final String[] PROJECTION = new String[] {
            "_id", "owner_id", "owner_name", "phone_number", "other_phone_number", "email"
        };
    }
    
    /**
     * Matches only when the splitter yields both a given and a family name and some StructuredName
     * row has exactly those two values; an empty display name never reaches the query.
     */
    private static boolean lookupName(ContentResolver resolver, NameSplitter splitter, String displayName) {
        if(Util.isEmpty(displayName) == true) return false;
        NameSplitter.Name name = new NameSplitter.Name();
        splitter.split(name, displayName);
        if(Util.isEmpty(name.getGivenNames()) == true
        || Util.isEmpty(name.getFamilyName()) == true) return false;
        
        Cursor cursor = resolver.query(Data.CONTENT_URI
                            , new String[] {Data._ID}
                            , CommonDataKinds.StructuredName.MIMETYPE+" = ? AND "+CommonDataKinds.StructuredName.GIVEN_NAME+" = ? AND "+CommonDataKinds.StructuredName.FAMILY_NAME+" = ?"
                            , new String[] {CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name.getGivenNames(), name.getFamilyName()}
                            , null);
        
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * Exact string equality against Email rows, so addresses that differ only in letter case do
     * not match.
     */
    private static boolean lookupEmail(ContentResolver resolver, String email) {
        if(Util.isEmpty(email) == true) return false;

        Cursor cursor = resolver.query(Data.CONTENT_URI
                            , new String[] {Data._ID}
                            , CommonDataKinds.Email.MIMETYPE+" = ? AND "+CommonDataKinds.Email.DATA+" = ?"
                            , new String[] {CommonDataKinds.Email.CONTENT_ITEM_TYPE, email}
                            , null);
        
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * Exact match on DATA1 of Phone rows, so a number stored with different formatting, such as
     * "010-1234" against "0101234", does not match; empty and dummy-prefixed numbers are rejected
     * before any query.
     */
    private static boolean lookupPhoneNumber(ContentResolver resolver, String phoneNumber) {
        if(Util.isEmpty(phoneNumber) || hasDummyNumber(phoneNumber)) return false;

        Cursor cursor = resolver.query(Data.CONTENT_URI
                            , new String[] {Data._ID}
                            , CommonDataKinds.Phone.MIMETYPE+" = ? AND "+Data.DATA1+" = ?"
                            , new String[] {CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneNumber}
                            , null);
        
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * Same check as lookupPhoneNumber for the second phone column.
     */
    private static boolean lookupOtherPhoneNumber(ContentResolver resolver, String otherPhoneNumber) {
        if(Util.isEmpty(otherPhoneNumber) || hasDummyNumber(otherPhoneNumber)) return false;

        Cursor cursor = resolver.query(Data.CONTENT_URI
                            , new String[] {Data._ID}
                            , CommonDataKinds.Phone.MIMETYPE+" = ? AND "+Data.DATA1+" = ?"
                            , new String[] {CommonDataKinds.Phone.CONTENT_ITEM_TYPE, otherPhoneNumber}
                            , null);
        
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Prefix test against each entry of dummyNumbers. Example: "1112345" starts with "111" and is
     * rejected; "1211111" matches no prefix and passes.
     */
    private static boolean hasDummyNumber(String phoneNumber) {
        if(Util.isEmpty(phoneNumber) == false) { // There is phone number
            for(String dummy : dummyNumbers)
            {
                if(phoneNumber.regionMatches(0, dummy, 0, dummy.length())) return true;
            }
        }
        return false;
    }

    /**
     * Reads the SOURCE_ID of raw contacts of this account type that the contacts provider marks
     * deleted and treats them as owner ids. Their profile sync state is reset to 0, so those
     * friends become candidates for matching and import again. Then those raw contacts are deleted
     * as the sync adapter. The ids must be read first, because the delete removes the rows.
     */
    public void updateSyncStateAsContactsChanged(String snsId, String userId, String accountType) {
        ContentResolver resolver = getContentResolver();
        
        ArrayList<String> deletedSyncIds = new ArrayList<String>();
        Cursor deletedCursor = resolver.query(RawContacts.CONTENT_URI, 
                new String[] { RawContacts.SOURCE_ID }, 
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.DELETED + " = 1", 
                new String[] { accountType }, 
                null);
        if (deletedCursor != null) {
            try {
                while(deletedCursor.moveToNext()) {
                    deletedSyncIds.add(deletedCursor.getString(0));
                }
            } finally {
                deletedCursor.close();
            }
        }
        
        if (deletedSyncIds.size() > 0) {
            updateProfilesSyncState(snsId, userId, deletedSyncIds, 0);
        }
        
        resolver.delete(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI), 
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.DELETED + " = 1", 
                new String[] { accountType });
        
    }
    
    /**
     * Same as the three-argument form, limited to one account name.
     */
    public void updateSyncStateAsContactsChanged(String snsId, String userId, String accountType, String accountName) {
        ContentResolver resolver = getContentResolver();
        
        ArrayList<String> deletedSyncIds = new ArrayList<String>();
        Cursor deletedCursor = resolver.query(RawContacts.CONTENT_URI, 
                new String[] { RawContacts.SOURCE_ID }, 
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.DELETED + " = 1", 
                new String[] { accountType, accountName }, 
                null);
        if (deletedCursor != null) {
            try {
                while(deletedCursor.moveToNext()) {
                    deletedSyncIds.add(deletedCursor.getString(0));
                }
            } finally {
                deletedCursor.close();
            }
        }
        
        if (deletedSyncIds.size() > 0) {
            updateProfilesSyncState(snsId, userId, deletedSyncIds, 0);
        }
        
        resolver.delete(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI), 
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.DELETED + " = 1", 
                new String[] { accountType, accountName });
    }
    
    /**
     * With CALLER_IS_SYNCADAPTER set to true, the contacts provider removes the rows outright
     * instead of only flagging them deleted.
     */
    private static Uri addCallerIsSyncAdapterParameter(final Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
    
    /**
     * Ignores null and any listener already in the list by equals, so registering twice does not
     * double the notifications.
     */
    public void addInitFriendListListener(InitFriendListListener listener) {
        synchronized(initFriendListListeners) {
            if(listener != null && initFriendListListeners.indexOf(listener) == -1) {
                initFriendListListeners.add(listener);
            }
        }
    }
    
    public void removeInitFriendListListener(InitFriendListListener listener) {
        synchronized(profileListeners) {
            initFriendListListeners.remove(listener);
        }
    }
    
    /**
     * Same duplicate and null handling as addInitFriendListListener, for profile change listeners.
     */
    public void registerProfileUpdateListener(ProfileUpdateListener listener)
    {
        synchronized(profileListeners) {
            if(listener != null && profileListeners.indexOf(listener) == -1) {
                profileListeners.add(listener);
            }
        }
    }
    
    public void removeProfileUpdateListener(ProfileUpdateListener listener) {
        synchronized(profileListeners) {
            profileListeners.remove(listener);
        }
    }
    
    public void addFriendEntryUpdateListener(FriendEntryUpdateListener listener) {
        synchronized(friendentryListeners) {
            if(listener != null && friendentryListeners.indexOf(listener) == -1) {
                friendentryListeners.add(listener);
            }
        }
    }
    
    public void removeFriendEntryUpdateListener(FriendEntryUpdateListener listener) {
        synchronized(friendentryListeners) {
            friendentryListeners.remove(listener);
        }
    }
    
    public void addFriendRequestUpdateListener(FriendRequestUpdateListener listener) {
        synchronized(friendRequestListeners) {
            if(listener != null && friendRequestListeners.indexOf(listener) == -1) {
                friendRequestListeners.add(listener);
            }
        }
    }
    
    public void removeFriendRequestUpdateListener(FriendRequestUpdateListener listener) {
        synchronized(friendRequestListeners) {
            friendRequestListeners.remove(listener);
        }
    }

    /**
     * Each notifier holds the list's lock while calling listeners in registration order; a
     * Throwable from one listener is logged and the rest are still called. A thread that adds or
     * removes listeners of that kind waits until the notification ends.
     */
    protected void notifyProfileAdded(Profile profile) {
        synchronized(profileListeners) {
            if(profileListeners.size() > 0) {
                for(ProfileUpdateListener listener : profileListeners) {
                    try {
                        Logging.d("ProfileBehavior", "Behavior> notifyProfileAdded:" + profile.getOwnerId());
                        listener.onProfileAdded(profile);
                    } catch (Throwable tr) {
                        Logging.w("Listener", "notifyProfileAdded:" + profile.getOwnerId(), tr);
                    }
                }
            }
        }
    }

    /**
     * The log distinguishes a changed avatar URL using the flag updateProfileToDB copied onto the
     * re-read row; listeners receive that same object.
     */
    protected void notifyProfileUpdated(Profile profile) {
        synchronized(profileListeners) {
            if(profileListeners.size() > 0) {
                for(ProfileUpdateListener listener : profileListeners) {
                    try {
                        if(profile.isChangedAvatarUrl()) {
                            Logging.d("ProfileBehavior", "Behavior> notifyProfileUpdated:" + profile.getOwnerId() + ", avatar was changed:" + profile.getAvatarUrl() + " => " + listener);
                        }
                        else {
                            Logging.d("ProfileBehavior", "Behavior> notifyProfileUpdated:" + profile.getOwnerId() + ", avatar is the same=>" + listener);
                        }
                        listener.onProfileUpdated(profile);
                    } catch(Throwable tr) {
                        Logging.w("Listener", "notifyProfileUpdated:" + profile.getOwnerId(), tr);
                    }
                }
            }
        }
    }

    /**
     * When sent by syncDeletedFriends, the profile carries only snsId, userId and ownerId.
     */
    protected void notifyProfileRemoved(Profile profile) {
        synchronized(profileListeners) {
            if(profileListeners.size() > 0) {
                for(ProfileUpdateListener listener : profileListeners) {
                    try {
                        listener.onProfileRemoved(profile);
                    } catch(Throwable tr) {
                        Logging.w("Listener", "notifyProfileRemoved:" + profile.getOwnerId(), tr);
                    }
                }
            }
        }
    }

    /**
     * refreshFriendList sends this once per pass, after the deletion sweep and before the contacts
     * sync request.
     */
    protected void notifyProfileUpdateFinished() {
        synchronized(profileListeners) {
            if(profileListeners.size() > 0) {
                for(ProfileUpdateListener listener : profileListeners) {
                    try {
                        Logging.d("ProfileBehavior", "notifyProfileUpdateFinished");
                        listener.onProfileUpdateFinished();
                    } catch(Throwable tr) {
                        Logging.w("Listener", "notifyProfileUpdateFinished", tr);
                    }
                }
            }
        }
    }

    /**
     * Logs the list size before taking the lock.
     */
    protected void notifyFriendEntryUpdated(FriendEntry friendentry) {

        Logging.d("Test","notifyFriendEntryUpdated ok");
        Logging.d("Test","friendentryListeners.size()"+friendentryListeners.size());

        synchronized(friendentryListeners) {
            if(friendentryListeners.size() > 0) {
                for(FriendEntryUpdateListener listener : friendentryListeners) {
                    try {
                        listener.onFriendEntryUpdated(friendentry);
                    } catch(Throwable tr) {
                        Logging.w("Listener", "onFriendEntryUpdated:" + friendentry.getOwnerId(), tr);
                    }
                }
            }
        }
    }

    protected void notifyFriendEntryStarted(String friendType) {
        synchronized(friendentryListeners) {
            if(friendentryListeners.size() > 0) {
                for(FriendEntryUpdateListener listener : friendentryListeners) {
                    try {
                        listener.onFriendEntryStarted(friendType);
                    } catch(Throwable tr) {
                        Logging.w("Listener", "onFriendEntryStarted....", tr);
                    }
                }
            }
        }
    }
    
    protected void notifyFriendEntryFinished(String friendType, boolean hasMore) {
        synchronized(friendentryListeners) {
            if(friendentryListeners.size() > 0) {
                for(FriendEntryUpdateListener listener : friendentryListeners) {
                    try {
                        listener.onFriendEntryFinished(friendType, hasMore);
                    } catch(Throwable tr) {
                        Logging.w("Listener", "onFriendEntryFinished....", tr);
                    }
                }
            }
        }
    }
    
    /**
     * e is the ServerConnectFail or InvalidResponseException built by the search threads.
     */
    protected void notifyFriendEntryFail(String friendType, SnsException e) {
        synchronized(friendentryListeners) {
            if(friendentryListeners.size() > 0) {
                for(FriendEntryUpdateListener listener : friendentryListeners) {
                    try {
                        listener.onFriendEntryFail(friendType, e);
                    } catch(Throwable tr) {
                        Logging.w("Listener", "onFriendEntryFail....", tr);
                    }
                }
            }
        }
    }
    
    protected void notifyInitFriendListStarted() {
        synchronized(initFriendListListeners) {
            if(initFriendListListeners.size() > 0) {
                for(InitFriendListListener listener : initFriendListListeners) {
                    try {
                        listener.onInitFriendListStarted();
                    } catch(Throwable tr) {
                        Logging.w("Listener", "onInitFriendListStarted....", tr);
                    }
                }
            }
        }
    }
    
    protected void notifyInitFriendListFinished(String snsId, String userId) {
        synchronized(initFriendListListeners) {
            if(initFriendListListeners.size() > 0) {
                for(InitFriendListListener listener : initFriendListListeners) {
                    try {
                        listener.onInitFriendListFinished(snsId, userId);
                    } catch(Throwable tr) {
                        Logging.w("Listener", "onFriendEntryFinished....", tr);
                    }
                }
            }
        }
    }
    
    protected void notifyInitFriendListFail(Exception e) {
        synchronized(initFriendListListeners) {
            if(initFriendListListeners.size() > 0) {
                for(InitFriendListListener listener : initFriendListListeners) {
                    try {
                        listener.onInitFriendListFail(e);
                    } catch(Throwable tr) {
                        Logging.w("Listener", "notifyInitFriendListFail....", tr);
                    }
                }
            }
        }
    }
    
    /**
     * Unlike the profile notifiers there is no size check; the loop does nothing for an empty
     * list. The log line comes after the callback, so a listener that throws skips it.
     */
    protected void notifyFriendRequestAdded(FriendRequest friendRequest) {
        synchronized(friendRequestListeners) {
            
            for(FriendRequestUpdateListener listener : friendRequestListeners) {
                try {
                    listener.onFriendRequestAdded(friendRequest);
                    Logging.d("ProfileBehavior", "notifyFriendRequestAdded() : friendRequest.toString() = " + friendRequest.toString());
                } catch(Throwable tr) {
                    Logging.w("Listener", "onFriendRequestAdded....", tr);
                }
            }
        }
    }

    protected void notifyFriendRequestRemoved(FriendRequest friendRequest) {
        synchronized(friendRequestListeners) {
            
            for(FriendRequestUpdateListener listener : friendRequestListeners) {
                try {
                    listener.onFriendRequestRemoved(friendRequest);
                    Logging.d("ProfileBehavior", "notifyFriendRequestRemoved() : friendRequest.toString() = " + friendRequest.toString());
                } catch(Throwable tr) {
                    Logging.w("Listener", "onFriendRequestRemoved....", tr);
                }
            }
        }
    }


    /**
     * Started fires after the server fetch succeeds, before any added or removed events; finished
     * follows the last of them, and fail is sent from every catch of the refresh methods.
     */
    protected void notifyFriendRequestRefreshStarted() {
        synchronized(friendRequestListeners) {
            
            for(FriendRequestUpdateListener listener : friendRequestListeners) {
                try {
                    listener.onFriendRequestRefreshStarted();
                } catch(Throwable tr) {
                    Logging.w("Listener", "onFriendRequestRefreshStarted....", tr);
                }
            }
        }
    }

    protected void notifyFriendRequestRefreshFinished() {
        synchronized(friendRequestListeners) {
            
            for(FriendRequestUpdateListener listener : friendRequestListeners) {
                try {
                    listener.onFriendRequestRefreshFinished();
                } catch(Throwable tr) {
                    Logging.w("Listener", "onFriendRequestRefreshFinished....", tr);
                }
            }
        }
    }
    
    protected void notifyFriendRequestRefreshFail() {
        synchronized(friendRequestListeners) {
            
            for(FriendRequestUpdateListener listener : friendRequestListeners) {
                try {
                    listener.onFriendRequestRefreshFail();
                } catch(Throwable tr) {
                    Logging.w("Listener", "onFriendRequestRefreshFail....", tr);
                }
            }
        }
    }
}
