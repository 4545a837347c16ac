/*
 * Routes profile, friend-list, friend-request and avatar operations to a per-network
 * ProfileBehavior picked by the snsId string, adding caching and concurrency control on top.
 * Profiles and avatar bitmaps are kept in two static LRU maps of soft references, shared by every
 * instance and emptied together when CacheManager reports low memory. Friend-list refreshes,
 * synchronous or background, are serialized per "snsId/userId" key through one shared set, so only
 * one runs per key at a time. Progress and failure of the background friend-list load are recorded
 * in the account init status and in a per-network "Profile_Status" preference.
 */
package com.lge.sns.agent.profile.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.lge.sns.agent.BaseFacade;
import com.lge.sns.agent.CacheManager;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.account.impl.AccountBehavior;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.profile.ContactData;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.UIConst;
import com.lge.sns.util.FileUtil;
import com.lge.sns.util.LRUHashMap;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileFacade extends BaseFacade implements IProfileFacade {

    private static final String TAG = "ProfileFacade";

    static {
        // The listener reads bitmapCache and profileCache only when onLowMemory fires, which
        // happens after class initialization has run the field initializers below, so declaring
        // the fields after this block is harmless.
        CacheManager.getInstance().addCacheManagable(
                new CacheManager.CacheManagable() {
                    @Override
                    public void onLowMemory() {
                        bitmapCache.clear();
                        profileCache.clear();
                    }
                });
    }

    /**
     * Avatar bitmaps keyed by the decimal hash code of the avatar URL, with 20 passed as the LRU
     * size; soft references let the VM reclaim bitmaps, so every lookup must handle a cleared
     * reference.
     */
    static LRUHashMap<String, SoftReference<Bitmap>> bitmapCache = new LRUHashMap<String, SoftReference<Bitmap>>(
            20);
    /**
     * Profiles keyed by "userId_ownerId", with 10 passed as the LRU size; an entry whose profile
     * has a null owner id records that the behavior returned no profile for that key.
     */
    static LRUHashMap<String, SoftReference<Profile>> profileCache = new LRUHashMap<String, SoftReference<Profile>>(
            10);
    private final HashSet<String> profileListUpdating = new HashSet<String>();
    /**
     * Networks for which a completed background friend-list load should go on to import all
     * friends into contacts; entries are added and removed through setSyncAll and consumed once by
     * the background thread.
     */
    private Set<String> syncAllSet = new HashSet<String>();

    /**
     * Keys of the form "snsId/userId" for friend-list refreshes now in progress; always read and
     * changed while holding this set's monitor, and shared by initFriendListAsync and
     * refreshFriendList.
     */
    private final HashSet<String> friendListUpdating = new HashSet<String>();

    public ProfileFacade(Context context) {
        super(context);
    }

    @Override
    public void addInitFriendListListener(String snsId,
            InitFriendListListener listener) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.addInitFriendListListener(listener);
    }

    @Override
    public void addFriendEntryUpdateListener(String snsId, FriendEntryUpdateListener listener) {
    	ProfileBehavior profileBehavior = getBehavior(snsId);
    	profileBehavior.addFriendEntryUpdateListener(listener);
    }

	@Override
    public void addFriendRequestUpdateListener(String snsId,
    		FriendRequestUpdateListener listener) {
		ProfileBehavior profileBehavior = getBehavior(snsId);
		profileBehavior.addFriendRequestUpdateListener(listener);
    }

    @Override
    public void deleteProfiles(String snsId, String accountId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.deleteProfiles(snsId, accountId);
    }

    @Override
    public List<Profile> getFavoriteFriendList(String snsId, String userId,
            boolean isFavorite) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        // The behavior expects the favorite flag as an int, so true becomes 1 and false becomes 0.
        return profileBehavior.getFavoriteFriendList(snsId, userId, isFavorite
                ? 1 : 0);
    }

    @Override
    public void getFollowingList(String snsId, String userId, String ownerId,
            String keywords, int pageNum, int pageSize,
            IProfileFacade.ProfileCallback callback) {
        // Without a callback there is nowhere to deliver results, so the call does nothing.
        if (callback != null) {
            ProfileBehavior profileBehavior = getBehavior(snsId);
            // A null ownerId, or one equal to userId, means the caller's own list, which is read
            // as the friend list sorted by "_id desc "; any other owner goes through
            // getFollowingList for that owner. userId must be non-null here.
            if (ownerId == null || userId.equals(ownerId)) {
                profileBehavior.getFriendList(snsId, userId, keywords,
                        pageNum, pageSize, callback, "_id desc ");
            } else {
                profileBehavior.getFollowingList(snsId, userId, ownerId,
                        pageNum, pageSize, callback);
            }
        }
    }

    @Override
    public int getFriendCount(String snsId, String userId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.getFriendCount(snsId, userId);

    }

    @Override
    public List<Uri> getFriendUriList(String snsId, String userId,
            String groupId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.getFriendUriList(snsId, userId,
                groupId);
    }

    @Override
    public List<Uri> getFriendUriListEnhanced(String snsId, String userId,
            String groupId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.getFriendUriListEnhanced(snsId, userId,
                groupId);
    }

    @Override
    public List<Profile> getProfileList(String snsId, String userId, String groupId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.getProfileList(snsId, userId, groupId);
    }

    @Override
    public List<Profile> getFriendList(String snsId, String userId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.getFriendList(snsId, userId,
                null);
    }

    @Override
    public List<Profile> getFollowingAndFollowerList(String snsId,
    		String userId, String groupId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.getFollowingAndFollowerList(snsId, userId,
        		groupId);
    }

	@Override
    public void getFollowingAndFollowerList(String snsId, String userId,
    		String keywords, int start, int count,
            ProfileCallback callback) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.getFollowingAndFollowerList(snsId, userId, keywords,
        		start, count, callback, null);
    }

	@Override
    public void getFavoriteFriendList(String snsId, String userId,
    		String keywords, boolean isFavorite, ProfileCallback callback) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        // Start and count of 0 are passed for paging, and the boolean favorite flag becomes 1 or
        // 0.
        profileBehavior.getFavoriteFriendList(snsId, userId, keywords,
                0, 0, callback, isFavorite ? 1 : 0);
    }

	@Override
    public void getMutualFriendList(String snsId, String userId,
            String opUserId, int startIndex, String priority)
            throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.getMutualFriendList(snsId, userId, opUserId, startIndex,
                priority);
    }

    @Override
    public synchronized Profile getProfile(String snsId, String userId, String ownerId)
            throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Profile result = null;
        // For example, userId "u1" and ownerId "o2" give the key "u1_o2"; getProfileInfo builds
        // the same key so both methods share entries.
        String cacheKey = userId + "_" + ownerId;
        boolean isInCache = false;
        SoftReference<Profile> softRef = profileCache.get(cacheKey);
        if (softRef != null) {
            Profile cache = softRef.get();
            if (cache != null) {
                Logging.d(TAG, "GetProfile[cache:" + cacheKey + "]" +
                        cache.getGender());
                // A cached profile with a null owner id is the marker stored for an earlier null
                // result, so the call returns null without asking the behavior again.
                if (cache.getOwnerId() != null) { // valid?
                    result = cache;
                    isInCache = true;
                } else {
                    result = null;
                    isInCache = true;
                }
            } else {
                // The soft reference was cleared by the garbage collector, so the stale entry is
                // dropped and the profile is fetched fresh below.
                profileCache.remove(cacheKey);
            }
        }
        if (!isInCache) {
            result = profileBehavior.getProfile(snsId, userId, ownerId);
            if (result == null) {
                // A null result is remembered by caching an empty Profile, so repeated lookups for
                // that key do not reach the behavior again until the entry is evicted or
                // reclaimed.
                profileCache.put(cacheKey, new SoftReference<Profile>(
                        new Profile()));
                Logging.d(TAG, "GetProfile[write to cache]" + cacheKey + "-null");
            } else if (result != null && result.getIsFriend() != 1 &&
                    !userId.equals(ownerId)) {
                // Only profiles that are not friends (getIsFriend() != 1) and not the user's own
                // profile are cached; friends and self are fetched through the behavior on each
                // call.
                profileCache
                        .put(cacheKey, new SoftReference<Profile>(result));
                Logging.d(TAG, "GetProfile[write to cache]" + cacheKey);
            }
        }
        return result;
    }

    @Override
    public Profile getProfileFromDB(String snsId, String userId, String ownerId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.getProfileFromDB(snsId, userId, ownerId);
    }

    @Override
    public String getOwnerIdByDisplayName(String snsId, String userId,
            String displayName) throws ServerConnectFail,
            InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior
                .getOwnerIdByDisplayName(snsId, userId, displayName);
    }

    @Override
    public Map<String, String> getProfileInfo(String snsId, String userId,
            String ownerId) throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        // Fresh profile info is always fetched from the behavior first; the cache is then only
        // patched, never used as a source here.
        Map<String, String> ret = profileBehavior.getProfileInfo(snsId, userId,
                ownerId);
        String cacheKey = userId + "_" + ownerId;
        SoftReference<Profile> softRef = profileCache.get(cacheKey);
        if (softRef != null) {
            Profile profile = softRef.get();
            if (profile != null) {
                Logging.d(TAG, "getProfile[cache :" + cacheKey + "]"
                        + profile.getProfileUpdated());
                // When a live cached profile exists for the same "userId_ownerId" key, the new
                // info map is merged into it so a later getProfile sees the update.
                profile.setProfileInfo(ret);
                profileCache.put(cacheKey, new SoftReference<Profile>(profile));
            } else {
                // A cleared soft reference is removed so the key no longer holds an empty wrapper.
                profileCache.remove(cacheKey);
            }
        }
        return ret;
    }

    @Override
    public Bitmap getProfileAvatar(String snsId, String userId, String ownerId, String url) {
    	// The cache and file name is String.valueOf(url.hashCode()), so the same URL always maps
    	// to the same bitmap entry and profile file.
    	String fileName = null;

    	if (!Util.isEmpty(url)) {
    		fileName = String.valueOf(url.hashCode());
    	}
        
    	// With no URL, the avatar URL is looked up from the behavior using ownerId; with neither a
    	// URL nor an ownerId there is nothing to load and null is returned.
    	if (Util.isEmpty(url)) {
    		if (Util.isEmpty(ownerId)) {
    			return null;
    		} else {
	            ProfileBehavior profileBehavior = getBehavior(snsId);
	            try {
		            FriendEntry ret = profileBehavior.getProfileAvatar(snsId,
		                    userId, ownerId);
		            // The URL returned by the behavior replaces the empty argument, and the file
		            // name is derived from it; any exception during lookup ends the call with
		            // null.
		            url = ret.getAvatarUrl();
		            if (Util.isEmpty(url)) {
	            		Logging.w(TAG, "[url:null]" + ownerId);
	            		return null;
		            } else {
		            	fileName = String.valueOf(url.hashCode());
	            		Logging.w(TAG, "[behavior:id]" + fileName);
		            }
	            } catch (Exception e) {
	            	Logging.e(TAG, e.getMessage(), e);
	            	return null;
	            }
    		}
    	}

        /* existing in Bitmap cache */
        if (bitmapCache == null)
            bitmapCache = new LRUHashMap<String, SoftReference<Bitmap>>(20);
        // First, lock-free check of the bitmap cache; a live bitmap is returned at once, a cleared
        // reference is removed.
        SoftReference<Bitmap> softRef = bitmapCache.get(fileName);
        if (softRef != null) {
            Bitmap bitmap = softRef.get();
            if (bitmap != null) {
            	Logging.d(TAG, "[cache:" + fileName + "]" + 
            			url);
                return bitmap;
            } else {
                bitmapCache.remove(fileName);
            }
        }

        /* existing in File? */
        boolean fileFlag = true;
        // Holding this facade's monitor makes the file-existence check and the download one step,
        // so two threads asking for the same avatar do not both save the file.
        synchronized (this) {
	        if (!FileUtil.existsProfileFile(fileName, getContext())) {
	        	ProfileBehavior profileBehavior = getBehavior(snsId);
	            // saveAvatarFile reports whether the file was written; false makes the code below
	            // fall back to the network's no-image drawable.
	            fileFlag = profileBehavior.saveAvatarFile(url, fileName);
	            Logging.d(TAG, "[server:" + fileFlag + "] " + url);
	        } else {
	        	// The file already exists, so another thread may have decoded and cached it while
	        	// this one waited for the lock; a live cached bitmap is reused instead of decoding
	        	// the file again.
	        	softRef = bitmapCache.get(fileName);
	            if (softRef != null) {
	                Bitmap bitmap = softRef.get();
	                if (bitmap != null) {
	                	Logging.d(TAG, "[cache2:" + fileName + "] " + url);
	                	return bitmap;
	                }
	            }
	        }
        }

        Bitmap bitmap = null;

        // fileFlag stays true when the file already existed, so the bitmap is decoded from the
        // stored profile file.
        if (fileFlag) {
        	Logging.d(TAG, "getProfileAvatar : fileFlag == true");
        	bitmap = FileUtil.getBitmapFromProfileFile(fileName, getContext());
        } else {
        	Logging.d(TAG, "getProfileAvatar : fileFlag == false");
            try {
				// The fallback image comes from a per-network resource id via UIConst; any
				// failure, including a drawable that is not a BitmapDrawable, yields null.
				int resourceId = UIConst.getNoImageResourceId(snsId);
				Logging.d(TAG, "getProfileAvatar : resourceId = " + resourceId);
				Drawable drawable = getContext().getResources().getDrawable(resourceId);
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            } catch (Exception e) {
            	Logging.e(TAG, e.getMessage(), e);
                bitmap = null;
            }
        }
        
        try {
	        // The resulting bitmap, whether decoded or the fallback image, is cached under the URL
	        // hash so the next call returns it from memory.
	        if (bitmap != null && fileName != null && bitmapCache != null) {
	            bitmapCache.put(fileName, new SoftReference<Bitmap>(bitmap));
	            Logging.d(TAG, "[file]"+ url);
	        }
        } catch (Exception e) {
        	Logging.e(TAG, e.getMessage(), e);
        }

        return bitmap;
    }

    @Override
    public int postFriendship(String snsId, String srcUserId,
            String dstUserId, String message) throws ServerConnectFail,
            InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.postFriendship(snsId, srcUserId, dstUserId, message);
    }

    @Override
    public int isFriendRqt(String snsId, String userId, String opFriendId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.isFriendRqt(snsId, userId, opFriendId);
    }

    @Override
    public void oldTimeFriendRqtList(String snsId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.oldTimeFriendRqtList();
    }

    @Override
    public void setProfileStatus(String snsId, int value) {
        Context context = getContext();
        // Each network has its own private preferences file named by snsId, holding the integer
        // under "Profile_Status".
        SharedPreferences preference = context.getSharedPreferences(snsId,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("Profile_Status", value);
        // commit writes synchronously, so a getProfileStatus call right after sees the new value.
        editor.commit();
    }

    @Override
    public int getProfileStatus(String snsId) {
        Context context = getContext();
        SharedPreferences preference = context.getSharedPreferences(snsId,
                Context.MODE_PRIVATE);

        // 0 is returned when the network has never stored a status; initFriendListAsync stores 1
        // after a failed load and refreshFriendList stores 0 after a result of 1.
        return preference.getInt("Profile_Status", 0);
    }

    @Override
    public void setSyncAll(String snsId, boolean syncAll) {
        // An empty snsId is ignored, so it never enters syncAllSet.
        if (!Util.isEmpty(snsId)) {
            if (syncAll) {
                syncAllSet.add(snsId);
            } else {
                syncAllSet.remove(snsId);
            }
        }
    }

    @Override
    public void initFriendListAsync(final String snsId, final String userId) {
        // For example, snsId "fb" and userId "123" give the key "fb/123", the same key
        // refreshFriendList uses.
        final String syncKey = snsId + "/" + userId;
        // If a refresh for this key is already running the call returns at once; otherwise the key
        // is claimed before the thread starts so a second call cannot slip in.
        synchronized (friendListUpdating) {
            if (friendListUpdating.contains(syncKey)) {
                Logging.w(TAG,
                        "initFriendListAsync: now updating... return ==> userId:"
                                + userId);
                return;
            }
            friendListUpdating.add(syncKey);
        }
        // The refresh runs on a new thread, so this method returns before the friend list is
        // loaded; results reach callers only through the behavior's init listeners.
        Thread t = new Thread() {
            @Override
            public void run() {
                boolean successful = false;
                long startTime = System.currentTimeMillis();
                ProfileBehavior profileBehavior = getBehavior(snsId);
                IAccountFacade accountFacade = SnsManager.getInstance().getAccount(getContext());
                try {
                	profileBehavior.notifyInitFriendListStarted();
                	// Init status 0 is moved to 1 before the first refresh; on success the finally
                	// block sets it to 2, so 1 remains after a failed first load.
                	int refreshStatus = accountFacade.getInitStatus(snsId, userId);
                	if (refreshStatus == 0) {
	                    accountFacade.setInitStatus(snsId, userId, 1);
	                    profileBehavior.refreshFriendList(snsId, userId);
                	} else {
                		profileBehavior.refreshFriendList(snsId, userId);
                	}
                    successful = true; // no exception.
                } catch (Exception e) {
                	// An InvalidResponseException gets exactly one more refresh attempt; any other
                	// exception, or a failure of the retry, notifies the listeners of the failure
                	// and stores Profile_Status 1.
                	if (e instanceof InvalidResponseException) {
                		Logging.i(TAG, "initFriendListAsync fail-1:" + e.getMessage());
                		Logging.i(TAG, "initFriendListAsync -- retry......");
                		// Even if InvalidResponseException occurs, retry once more
                		try {
                			profileBehavior.refreshFriendList(snsId, userId);
                			successful = true;
                		} catch (Exception e2) {
                			Logging.d(TAG, "initFriendListAsync fail-2:", e);
                			profileBehavior.notifyInitFriendListFail(e);
                			setProfileStatus(snsId, 1);
                		}
                	} else {
                		Logging.d(TAG, "initFriendListAsync fail-1:", e);
                		profileBehavior.notifyInitFriendListFail(e);
                		setProfileStatus(snsId, 1);
                	}
                } finally {
                    // The key is released before the success handling so a later refresh can start
                    // even while contacts are being imported below.
                    synchronized (friendListUpdating) {
                        friendListUpdating.remove(syncKey);
                    }

                    // Only a successful load marks init status 2 and tells the listeners it
                    // finished.
                    if (successful) {
                        accountFacade.setInitStatus(snsId, userId, 2);
                    	profileBehavior.notifyInitFriendListFinished(snsId, userId);
                        if (syncAllSet.contains(snsId)) {
                            // The automatic import of all friends into contacts runs once per
                            // setSyncAll(true) request, and only when checkLogIn returns 1; the
                            // snsId is removed from the set before importing.
                            if (accountFacade.checkLogIn(snsId, userId)
                                    == 1) {
                                syncAllSet.remove(snsId);
                                Logging.i(TAG,
                                        "-- Starting sync all to contact automatically. --");
                                profileBehavior.importFriendsToContactsAll(snsId, userId);
                            }
                        }
                    }

                    long seconds = (System.currentTimeMillis() - startTime) / 1000;
                    Logging.d(TAG, "initFriendListAsync: Finished=> snsId:"
                            + snsId + ", userId:" + userId + "," + seconds
                            + " secs.");
                }
            }
        };
        t.start();
    }

    @Override
    public int refreshFriendList(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException {

        // Uses the same "snsId/userId" key and set as initFriendListAsync, so a synchronous
        // refresh and a background load for one account never run together.
        String syncKey = snsId + "/" + userId;
        synchronized (friendListUpdating) {
            if (friendListUpdating.contains(syncKey)) {
                Logging.w(TAG,
                        "refreshFriendList: now updating... return ==> userId:"
                                + userId);
                // 0 is returned when another refresh for the key is already running, without
                // contacting the server.
                return 0;
            }
            friendListUpdating.add(syncKey);
        }

        ProfileBehavior profileBehavior = getBehavior(snsId);
        try {
            Logging.d(TAG, "refreshFriendList: Started=> userId:" + userId);
            int result = profileBehavior.refreshFriendList(snsId,
                    userId);
            // A result of 1 resets Profile_Status to 0, undoing the 1 stored after a failed
            // background load.
            if (result == 1) {
                setProfileStatus(snsId, 0);
            }
            return result;
        } finally {
            // Runs in finally so the key is released even when the behavior throws; otherwise
            // every later refresh for this account would return 0.
            synchronized (friendListUpdating) {
                friendListUpdating.remove(syncKey);
            }
            Logging.d(TAG, "refreshFriendList: Finished=> userId:" + userId);

            // After every refresh attempt, successful or not, old profile files are deleted on a
            // separate thread so the caller is not held up by file I/O.
            Thread t = new Thread() {
                @Override
                public void run() {
                    FileUtil.deleteOldProfileFiles(getContext());
                }
            };
            t.start();
        }
    }

    @Override
    public int refreshProfile(String snsId, String userId, String ownerId)
            throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Profile profile = profileBehavior.refreshProfile(snsId, userId, ownerId);
        // Drops the bitmap cache entry whose key is the hash code of ownerId; ownerId must be
        // non-null here.
        bitmapCache.remove(String.valueOf(ownerId.hashCode()));
        // 1 means the behavior returned a refreshed profile, 0 means it returned null.
        return profile == null ? 0 : 1;
    }

    @Override
    public void searchPeople(String snsId, String userId, String keyword,
            int startIndex, String priority) throws ServerConnectFail,
            InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.searchPeople(snsId, userId, keyword, startIndex, priority);
    }

    @Override
    public List<Uri> searchPeopleUri(String snsId, String userId, String keyword, int startIndex, int totalCount)
            throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.searchPeopleUri(snsId, userId, keyword, startIndex, totalCount);
    }

    @Override
    public int importFriendToContacts(String snsId, String userId,
            String accountName) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.importFriendToContacts(snsId, userId, accountName);
    }

    @Override
    public int importFriendsToContacts(String snsId, String userId,
            List<String> accountNames) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.importFriendsToContacts(snsId, userId, accountNames);
    }

    @Override
    public int importFriendsToContactsAll(String snsId, String userId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.importFriendsToContactsAll(snsId, userId);
    }

    @Override
    public int updateProfileSyncState(String snsId, String userId, String ownerId,
            int state) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.updateProfileSyncState(snsId, userId, ownerId, state);
    }

    @Override
    public int updateProfilesSyncState(String snsId, String userId,
            List<String> ownerIds, int state) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.updateProfilesSyncState(snsId, userId, ownerIds, state);
    }

    @Override
    public int setFavoriteFriend(String snsId, String userId,
            String favoriteUserId, boolean isFavorite) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.setFavoriteFriend(snsId, userId, favoriteUserId, isFavorite);
    }

    @Override
	public int updateProfileAvatar(String snsId, String userId, String message)
			throws ServerConnectFail, InvalidResponseException {
		// Any snsId other than "ms" returns -1 without reaching a behavior.
		if (!"ms".equals(snsId)) {
			return -1;
		}
		ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.updateProfileAvatar(snsId, userId, message);
    }

	@Override
	public int updateProfileStatus(String snsId, String userId, String message)
			throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        return profileBehavior.updateProfileStatus(snsId, userId, message);
	}

	@Override
	public List<FriendRequest> getFriendRequestList(String snsId, String userId)
			throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Logging.d(TAG, "getFriendRequestList() : snsId = " + snsId
        		+ ", userId = " + userId);
        return profileBehavior.getFriendRequestList(snsId, userId);
	}

	@Override
	public int getFriendRequestCount(String snsId, String userId)
			throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Logging.d(TAG, "getFriendRequestCount() : snsId = " + snsId
        		+ ", userId = " + userId);
        return profileBehavior.getFriendRequestCount(snsId, userId);
	}

	@Override
	public int deleteFriendRequestAll(String snsId, String userId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Logging.d(TAG, "deleteFriendRequestAll() : snsId = " + snsId
        		+ ", userId = " + userId);
        return profileBehavior.deleteAllFriendRequest(snsId, userId);
		
	}

	@Override
	public int respondToFriendRequest(String snsId, String userId, String requesterId,
			String requestId, Boolean isAccept) throws ServerConnectFail,
			InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Logging.d(TAG, "respondToFriendRequest() : snsId = " + snsId
        		+ ", userId = " + userId
        		+ ", requesterId = " + requesterId
        		+ ", requestId = " + requestId
        		+ ", isAccept = " + isAccept);
        return profileBehavior.respondToFriendRequest(snsId, userId, requesterId,
        		requestId, isAccept);
	}

	@Override
    public int refreshFriendRequest(String snsId, String userId)
    		throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Logging.d(TAG, "refreshFriendRequest() : snsId = " + snsId
        		+ ", userId = " + userId);
        return profileBehavior.refreshFriendRequest(snsId, userId);
    }

	@Override
    public int refreshAllFriendRequest(String snsId, String userId)
    		throws ServerConnectFail, InvalidResponseException {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Logging.d(TAG, "refreshAllFriendRequest() : snsId = " + snsId
        		+ ", userId = " + userId);
        return profileBehavior.refreshAllFriendRequest(snsId, userId);
    }
	
	@Override
	public List<FriendRequest> getFriendRequestNotifyList(String snsId,
			String userId, boolean isNotified) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Logging.d(TAG, "getFriendRequestNotifyList() : snsId = " + snsId
        		+ ", userId = " + userId
        		+ ", isNotified = " + isNotified);
        return profileBehavior.getFriendRequestNotifyList(snsId, userId, isNotified);
	}

	@Override
	public int updateFriendRequestNotified(String snsId, String userId,
			boolean isNotified) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        Logging.d(TAG, "updateFriendRequestNotified() : snsId = " + snsId
        		+ ", userId = " + userId
        		+ ", isNotified = " + isNotified);
        return profileBehavior.updateFriendRequestNotified(snsId, userId, isNotified);
	}

    /**
     * Maps snsId to a behavior singleton: "fb" to FacebookProfileBehavior, "tw" to
     * TwitterProfileBehavior, "ms" to MySpaceProfileBehavior and "ok" to OrkutProfileBehavior;
     * each getInstance is given this facade's context.
     */
    private ProfileBehavior getBehavior(String snsId) {
        ProfileBehavior behavior = null;
        if ("fb".equals(snsId)) {
            behavior = FacebookProfileBehavior.getInstance(getContext());
        } else if ("tw".equals(snsId)) {
            behavior = TwitterProfileBehavior.getInstance(getContext());
        }
        else if ("ms".equals(snsId)) {
            behavior = MySpaceProfileBehavior.getInstance(getContext());
        }
        else if ("ok".equals(snsId)) {
            behavior = OrkutProfileBehavior.getInstance(getContext());
        } 
        // null is returned for any other snsId, including null, since each comparison calls equals
        // on the literal.
        return behavior;
    }
    
	@Override
	public void removeInitFriendListListener(String snsId,
			InitFriendListListener listener) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.removeInitFriendListListener(listener);		
	}
	
	@Override
    public void removeFriendEntryUpdateListener(String snsId,
    		FriendEntryUpdateListener listener) {
		ProfileBehavior profileBehavior = getBehavior(snsId);
		profileBehavior.removeFriendEntryUpdateListener(listener);
    }	

	@Override
	public void removeFriendRequestUpdateListener(String snsId,
			FriendRequestUpdateListener listener) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.removeFriendRequestUpdateListener(listener);		
	}
	
	@Override
	public void registerProfileUpdateListener(String snsId,
			ProfileUpdateListener listener) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.registerProfileUpdateListener(listener);
	}
	
    @Override
	public void removeProfileUpdateListener(String snsId, 
			ProfileUpdateListener listener) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        profileBehavior.removeProfileUpdateListener(listener);
	}

    @Override
    public ContactData getContactData(String snsId, Uri uri) {
    	// Both a null snsId and an snsId without a behavior yield null instead of a ContactData.
    	if (snsId == null) {
    		return null;
    	}
    	ProfileBehavior profileBehavior = getBehavior(snsId);
    	if (profileBehavior == null) {
    		return null;
    	}
    	return profileBehavior.getContactData(uri);
    }
    
	@Override
    public HashSet<String> getMatchCandidateList(String snsId,
    		String userId, String inputName) {
    	// Same guard as getContactData: a null or unmapped snsId returns null rather than a
    	// candidate set.
    	if (snsId == null) {
    		return null;
    	}
    	ProfileBehavior profileBehavior = getBehavior(snsId);
    	if (profileBehavior == null) {
    		return null;
    	}
    	return profileBehavior.getMatchCandidateList(snsId, userId, inputName);
    }

	@Override
    public void cancelMatchCandidateList(String snsId) {
    	// A null or unmapped snsId makes the cancel a no-op.
    	if (snsId == null) {
    		return;
    	}
    	ProfileBehavior profileBehavior = getBehavior(snsId);
    	if (profileBehavior == null) {
    		return;
    	}
    	profileBehavior.cancelMatchCandidateList();
    }

	@Override
	public void updateSyncStateAsContactsChanged(String snsId, String userId,
			String groupId) {
        ProfileBehavior profileBehavior = getBehavior(snsId);
        // The login id comes from the main account info for this network, looked up with true as
        // the second argument; it stays null when no account info exists.
        AccountInfo info = AccountBehavior.getInstance(getContext())
				.getAccountInfoByMain(snsId, true);
        String loginId = null;
        if (info != null) {
        	loginId = info.getLoginId();
        }
    	if (profileBehavior != null) {
            // With a login id the four-argument behavior method is used, otherwise the
            // three-argument one; an unmapped snsId skips the update entirely.
            if (loginId != null) {
                profileBehavior.updateSyncStateAsContactsChanged(
                		snsId, userId, groupId, loginId);
            } else {
                profileBehavior.updateSyncStateAsContactsChanged(
                		snsId, userId, groupId);
            }
    	}		
	}
}
