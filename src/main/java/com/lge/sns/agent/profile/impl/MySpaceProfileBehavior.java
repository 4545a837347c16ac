/*
 * Singleton profile behavior that builds on ProfileBehavior with three changes. refreshProfile
 * turns an "Unable to retrieve user profile" failure into a null result instead of an exception.
 * updateProfileAvatar posts a new photo, then waits and refreshes the user's own profile,
 * comparing avatar URLs before and after. respondToFriendRequest follows the same notify, post,
 * refresh, delete order as the other behaviors but sends the request id to the server.
 */
package com.lge.sns.agent.profile.impl;

import android.content.Context;
import android.text.TextUtils;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.agent.profile.FriendRequest;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFriendNetworkHandler;
import com.lge.sns.networkadapter.IProfileNetworkHandler;
import com.lge.sns.util.Logging;

import org.apache.http.client.HttpResponseException;

public class MySpaceProfileBehavior extends ProfileBehavior {

    /**
     * Lazily created under the class lock; only the first caller's Context is used.
     */
    private static MySpaceProfileBehavior instance;
    
    private MySpaceProfileBehavior(Context context){
        super(context);
    }
    
    public static synchronized ProfileBehavior getInstance(Context context) {
        if(instance == null){
            instance = new MySpaceProfileBehavior(context);
        }
        return instance;
    }

    /**
     * Delegates with both flags false, so callers must handle a null profile.
     */
    public Profile refreshProfile(String snsId, String userId, String targetId)
            throws ServerConnectFail, InvalidResponseException {
        return refreshProfile(snsId, userId, targetId, false,false);
    }

    /**
     * The message test is a substring match; a null message, or any other
     * InvalidResponseException, is logged and rethrown unchanged, and ServerConnectFail is not
     * caught here.
     */
    protected Profile refreshProfile(String snsId, String userId, String targetId, 
            boolean bCheckedData, boolean setExtension) throws ServerConnectFail, InvalidResponseException {
        Profile profile = null;
        try{
            profile = super.refreshProfile(snsId, userId, targetId, bCheckedData,setExtension);
        } catch (InvalidResponseException e) {
            if(e.getMessage() != null && e.getMessage().indexOf("Unable to retrieve user profile") > -1) {
                Logging.w("MySpaceProfileBehavior", targetId + ":Unable to retrieve user profile");
                profile = null;
            } else {
                Logging.w("MySpaceProfileBehavior", "=========================== " + e.getMessage());
                throw(e); 
            }
        }
        return profile;
    }

    /**
     * The third parameter is passed to postProfilePhoto as mediaId with three null extras; on the
     * normal path the result is 1.
     */
    @Override
    public int updateProfileAvatar(String snsId, String userId, String mediaId) throws ServerConnectFail, InvalidResponseException {
        try {
            IProfileNetworkHandler networkAdapter = getProfileNetworkHandler(snsId);
            Logging.d("MySpaceProfileBehavior", "updateProfileAvatar mediaId:"+mediaId);
            // Read through the base getProfile before posting, so it holds the old avatar URL for
            // the later comparison.
            Profile before = super.getProfile(snsId, userId, userId);
            networkAdapter.postProfilePhoto(userId, mediaId, null, null, null);
            try{
                // Waits 1.5 s before the first refresh; an interrupt only shortens the wait and is
                // swallowed.
                Thread.sleep(1500);
            } catch (Exception ee) {}
            // Calls the base refresh directly, so the "Unable to retrieve user profile" case is
            // not turned into null here but lands in the catch blocks below as
            // InvalidResponseException.
            Profile after = super.refreshProfile(snsId, userId, userId, false,false);

            // If the URL is unchanged, one more refresh runs after 1 s, for up to 2.5 s in total.
            // Its result is not checked, so 1 is returned either way. A missing profile or URL
            // counts as a null URL in the comparison.
            String beforeUrl = before == null ? null : before.getAvatarUrl();
            String afterUrl = after == null ? null : after.getAvatarUrl();
            if (TextUtils.equals(beforeUrl, afterUrl)) {
                try{
                    Thread.sleep(1000);
                } catch (Exception ee) {}
                Logging.d("MySpaceProfileBehavior", "call refreshProfile one more because the before action didn't return the changed avatarUrl.");
                super.refreshProfile(snsId, userId, userId, false,false);
            }

            return 1;
        } catch (SNGConnectException e) {
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            if(e.getStatusCode()==401){
                throw new UnauthorizatedException();
            } else {
                throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
            }
        } catch (Exception e) {
            throw new InvalidResponseException(e);
        }
    }

    @Override
    public int respondToFriendRequest(String snsId, String userId,
                                      String requesterId, String requestId, Boolean isConfirm) throws ServerConnectFail, InvalidResponseException {
        try {
            IFriendNetworkHandler networkAdapter = getFriendNetworkHandler(snsId);
            notifyFriendRequestRefreshStarted();

            String confirm_Or_Ignore = isConfirm ? "1" : "0";
            // Unlike the requester-based delete below, the server call sends requestId.
            networkAdapter.postFriendReqConfirm(userId, requestId, confirm_Or_Ignore);

            if(isConfirm){//if add following will get profilephoto of requester
                // Goes through this class's refreshProfile, so a requester whose profile cannot be
                // retrieved yields null and the flow continues.
                refreshProfile(snsId, userId, requesterId);
            }

            FriendRequest tempFriendRequest = new FriendRequest();
            tempFriendRequest.setSnsId(snsId);
            tempFriendRequest.setUserId(userId);
            tempFriendRequest.setRequesterId(requesterId);
            tempFriendRequest.setRequestId(requestId);

            // The local row is deleted by requesterId, not requestId.
            profileContentAdapter.deleteFriendRequest(snsId, userId, requesterId);
            if(!isConfirm){ //reject following
                profileContentAdapter.deleteProfileAvatar(snsId,userId,requesterId);
            }
            notifyFriendRequestRemoved(tempFriendRequest);
            notifyFriendRequestRefreshFinished();

            return 1;
        } catch (SNGConnectException e) {
            notifyFriendRequestRefreshFail();
            throw new ServerConnectFail(e);
        } catch (HttpResponseException e) {
            notifyFriendRequestRefreshFail();
            if(e.getStatusCode()==401){
                throw new UnauthorizatedException();
            } else {
                throw new InvalidStatusCodeException(e.getStatusCode(), e.getMessage());
            }
        } catch (Exception e) {
            notifyFriendRequestRefreshFail();
            throw new InvalidResponseException(e);
        }
    }

}
