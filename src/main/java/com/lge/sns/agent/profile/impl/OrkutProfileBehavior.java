/*
 * Singleton profile behavior that changes only getFriendRequestCount, reading the count straight
 * from the network handler and mapping its failures to the agent's exceptions.
 */
package com.lge.sns.agent.profile.impl;

import android.content.Context;

import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.InvalidStatusCodeException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.UnauthorizatedException;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.networkadapter.IFriendNetworkHandler;

import org.apache.http.client.HttpResponseException;

public class OrkutProfileBehavior extends ProfileBehavior {

    /**
     * Lazily created under the class lock; later contexts passed to getInstance are ignored.
     */
    private static OrkutProfileBehavior instance;
    
    private OrkutProfileBehavior(Context context){
        super(context);
    }
    
    public static synchronized ProfileBehavior getInstance(Context context) {
        if(instance == null){
            instance = new OrkutProfileBehavior(context);
        }
        return instance;
    }

    /**
     * The count comes from the server on each call and is not stored. Connection errors become
     * ServerConnectFail, HTTP 401 becomes UnauthorizatedException, any other status becomes
     * InvalidStatusCodeException, and anything else becomes InvalidResponseException.
     */
    @Override
    public int getFriendRequestCount(String snsId, String userId)
                 throws ServerConnectFail, InvalidResponseException {
    		
    	 try {
             IFriendNetworkHandler networkAdapter = getFriendNetworkHandler(snsId);
             return networkAdapter.getFriendReqCount(userId);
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
    
}
