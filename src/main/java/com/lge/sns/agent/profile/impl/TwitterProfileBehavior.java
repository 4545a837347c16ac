/*
 * Specializes ProfileBehavior for a follow-based network, where an account's friend list is its
 * own following list fetched in pages from IFriendNetworkHandler. Network failures arrive as
 * SNGConnectException or HttpResponseException, and each method maps them to agent exceptions: 401
 * becomes UnauthorizatedException, and a message containing "sn_message=404" is treated as a
 * missing user. getFollowingList pairs one page of followings with the owner's following count to
 * decide whether more pages exist, then delivers results to the callback on a new thread.
 * refreshFriendList walks every page, writes each profile to the local store, then syncs deletions
 * and contacts.
 */
package com.lge.sns.agent.profile.impl;

import android.content.Context;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFriendNetworkHandler;
import com.lge.sns.networkadapter.IProfileNetworkHandler;
import com.lge.sns.util.Logging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;

public class TwitterProfileBehavior extends ProfileBehavior {

	private static TwitterProfileBehavior instance = null;

	public TwitterProfileBehavior(Context context) {
		super(context);
	}

	/**
	 * Lazily creates one shared instance; synchronized so that concurrent first calls cannot build
	 * two, and the context passed on later calls is ignored.
	 */
	public static synchronized ProfileBehavior getInstance(Context context) {
		if (instance == null) {
			instance = new TwitterProfileBehavior(context);
		}
		return instance;
	}

	@Override
	public Profile getProfileFromServer(String snsId, String accountId,
			String ownerId) throws HttpResponseException, SNGConnectException, IOException, JSONException {
		Profile profile = null;
		try {
			IProfileNetworkHandler profileNetworkHandler = getProfileNetworkHandler(snsId);
			profile = profileNetworkHandler.getProfile(accountId, ownerId);

		} catch (HttpResponseException e) {
			// 404: fall back to the locally stored profile, marked as not a friend
			if (e.getMessage() != null
					&& e.getMessage().indexOf("sn_message=404") > -1) {
				Logging.d("ProfileBehavior", "404:" + e.getMessage());
				// The stored copy is null if the profile was never saved locally, and null is then
				// returned to the caller.
				profile = profileContentAdapter.getProfile(snsId,
						accountId, ownerId);
				if (profile != null) {
					profile.setIsFriend(0);
				}

			} else {
				Logging.w("ProfileBehavior", "==" + e.getMessage());
				throw e;
			}
		}
		return profile;
	}

	@Override
	protected List<Profile> getFriendListFromServer(String sngId, String accountId, int pageNo)
			throws HttpResponseException, SNGConnectException, IOException, JSONException {

		Logging.d("ProfileBehavior", "TwitterProfileBehavior.getFriendListFromServer => it's a following list.");
		IFriendNetworkHandler networkHandler = getFriendNetworkHandler(sngId);
		// accountId is passed as both account and owner, so the page is the signed-in account's
		// own followings.
		return networkHandler.getFollowingList(accountId, accountId, pageNo);
	}

	private void notifyFollowList(final String snsId, final List<Profile> profileList, final int totalSize,
			final boolean hasNextPage, final IProfileFacade.ProfileCallback callback) {
		// Callbacks run on a new thread, so the caller returns before onProfileListStarted fires;
		// any exception during delivery, including one thrown by the callback itself, is reported
		// once through onProfileListFail.
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					callback.onProfileListStarted();
					for (Profile profile : profileList) {
						callback.onLoadProfile(profile);
					}
					callback.onProfileListFinished(hasNextPage, profileList.size());
				} catch (Exception e) {
					callback.onProfileListFail(new InvalidResponseException(e));
				}
			}
		};
		thread.start();
	}

	@Override
	public void getFollowingList(String sngId, String accountId, String ownerId,
			int pageNo, int countInPage, IProfileFacade.ProfileCallback callback) {
		try {
			List<Profile> profileList = null;

			IFriendNetworkHandler networkHandler = getFriendNetworkHandler(sngId);
			profileList = networkHandler.getFollowingList(accountId, ownerId, pageNo);

			// A second request fetches the owner's profile only to read the total following count
			// used for paging.
			Profile profile = getProfileFromServer(sngId, accountId, ownerId);
			int followingTotalCount = profile.getFollowingCount();

			// Ceiling division: 250 followings at 100 per page gives (250 + 99) / 100 = 3 pages,
			// so page 2 has a next page and page 3 does not; a countInPage of 0 throws
			// ArithmeticException, which ends up as InvalidResponseException.
			int totalPageNo = (followingTotalCount + countInPage - 1)
					/ countInPage;
			boolean hasNextPage = (totalPageNo > pageNo);

			notifyFollowList(sngId, profileList, followingTotalCount, hasNextPage, callback);
		} catch (SNGConnectException e) {
			callback.onProfileListFail(new ServerConnectFail(e));
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				callback.onProfileListFail(new UnauthorizatedException());
			} else {
				callback.onProfileListFail(new InvalidStatusCodeException(e.getStatusCode(), e.getMessage()));
			}
		} catch (Exception e) {
			callback.onProfileListFail(new InvalidResponseException(e));
		}
	}

	@Override
	public int postFriendship(String sngId, String accountId, String friendId, String message)
			throws ServerConnectFail, InvalidResponseException {
		// Stays 4 when the rate-limit message is caught below; status 1 also refreshes the
		// friend's profile, and status 1 or 3 records the request in the friend-request list.
		int result = 4;

		try {
			IFriendNetworkHandler friendNetworkHandler = getFriendNetworkHandler(sngId);
			String status = friendNetworkHandler
					.postFollowingCreate(accountId, friendId, message);
			// A non-numeric status throws NumberFormatException, which the last catch wraps as
			// InvalidResponseException.
			result = Integer.parseInt(status);
			if (1 == result) {
				refreshProfile(sngId, accountId, friendId);
			}

			if (1 == result || 3 == result) {
				super.insertFriendRqtList(sngId, accountId, friendId);
			}

		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				// Exceptions thrown from a catch block propagate directly; the later catch
				// (Exception) covers only the try body.
				throw new UnauthorizatedException();
			} else if (e.getMessage() != null
					&& e.getMessage().indexOf(
							"Request failed due to community API rate limiting") > -1) {
				// A rate-limit message is not an error here: the method returns 4 instead of
				// throwing.
				result = 4;
			} else {
				throw new InvalidStatusCodeException(e.getStatusCode(),
						e.getMessage());
			}
		} catch (Exception e) {
			throw new InvalidResponseException(e);
		}
		return result;
	}

	@Override
	protected List<Profile> refreshFriendList(String snsId, String accountId, boolean isApi)
			throws ServerConnectFail, InvalidResponseException {

		try {
			List<String> friendIds = new ArrayList<String>();
			List<Profile> friendAllList = new ArrayList<Profile>();
			List<Profile> newFriendList = null;

			// Never changes, so every updateProfileToDB call below receives false.
			boolean isNewOwner = false;
			Profile profile = super.refreshProfile(snsId, accountId, accountId);

			int followingCnt = profile.getFollowingCount();
			// Pages hold 100 entries: 250 followings gives 3 pages, and 0 gives 0, which skips the
			// loop and leaves friendIds empty for syncDeletedFriends.
			int pageCnt = (followingCnt + 100 - 1) / 100;

			// All stored friends are loaded once; new profiles are matched against them with
			// indexOf, so matching depends on Profile.equals.
			List<Profile> oldFriendList = profileContentAdapter.getFriendList(
					snsId, accountId, null, false, 0);

			// Pages are read from last to first and each page from its end, so friendIds and
			// friendAllList hold the server order reversed.
			for (int i = pageCnt; i >= 1; i--) {
				newFriendList = getFriendListFromServer(snsId, accountId, i);
				int listSize = newFriendList.size();

				Logging.d("ProfileBehavior", "Page:" + i + ", size:" + listSize);

				for (int j = listSize - 1; j >= 0; j--) {
					Profile newProfile = newFriendList.get(j);
					// Every id seen on the server is collected so that syncDeletedFriends can
					// compare it with the stored friends.
					friendIds.add(newProfile.getOwnerId());

					Profile oldProfile = null;
					int keyIndex = oldFriendList.indexOf(newProfile);
					if (keyIndex > -1) {
						oldProfile = oldFriendList.get(keyIndex);
					}

					updateProfileToDB(snsId, accountId,
							newProfile.getOwnerId(), oldProfile,
							newProfile, isNewOwner, true);

					if (isApi) {
						friendAllList.add(newProfile);
					}
				}
			}

			// Runs only after all pages succeed; an exception on any page skips the deletion sync,
			// notifications, contacts sync and refresh timestamp.
			syncDeletedFriends(snsId, accountId, friendIds);
			notifyProfileUpdateFinished();
			requestContactsSyncForUpdate(snsId);

			setRefreshFriendTime(snsId, accountId);

			return friendAllList;
		} catch (SNGConnectException e) {
			throw new ServerConnectFail(e);
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 401) {
				throw new UnauthorizatedException();
			}
			throw new InvalidStatusCodeException(e.getStatusCode(),
					e.getMessage());
		} catch (Exception e) {
			Logging.e("ProfileBehavior", "Twitter/refreshFriendList", e);
			throw new InvalidResponseException(e);
		}
	}

	@Override
	public String getOwnerIdByDisplayName(String snsId, String accountId, String displayName)
			throws ServerConnectFail, InvalidResponseException {
		// The server is queried only when the local lookup returns null.
		String ownerId = super.getOwnerIdByDisplayName(snsId, accountId, displayName);
		if (ownerId == null) {
			try {
				IFriendNetworkHandler networkHandler = getFriendNetworkHandler(snsId);
				ownerId = networkHandler.getUidByNickname(accountId, displayName);

			} catch (SNGConnectException e) {
				throw new ServerConnectFail(e);
			} catch (HttpResponseException e) {
				if (e.getStatusCode() == 401) {
					throw new UnauthorizatedException();
				}
				// 없는 user라서 404가
				if (e.getMessage() != null
						&& e.getMessage().indexOf("sn_message=404") > -1) {
					Logging.d("ProfileBehavior", "getOwnerIdByDisplayName [" + displayName + "]"
							+ "404 Not found.");
					Logging.d("ProfileBehavior", e.getMessage());
					// A missing user still surfaces as an exception, with the status fixed at 404
					// rather than taken from getStatusCode.
					throw new InvalidStatusCodeException(404, e.getMessage());
				} else {
					throw new InvalidStatusCodeException(e.getStatusCode(),
							e.getMessage());
				}
			} catch (Exception e) {
				throw new InvalidResponseException(e);
			}
		}
		return ownerId;
	}

	@Override
	protected void getFavoriteFriendList(String sngId, String accountId, String keyword,
			int page, int countInPage, IProfileFacade.ProfileCallback callback, int favValue) {
		// Reuses the generic friend query with the fixed "searchFriend" type, "_id desc " order
		// and flag true, passing favValue through.
		super.getFriendList(sngId, accountId, keyword, page,
				countInPage, callback, "searchFriend", "_id desc ", true,
				favValue);
	}

}
