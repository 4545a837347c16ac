/*
 * Builds the background job that loads an Orkut-style account's friends, inbox threads and friend
 * requests, and records how far initialization got. A stored status of 0 is first moved to 1, then
 * the full load runs. A status of 1 runs a refresh pass instead. Each step's failure is caught and
 * clears a shared result flag, and the status becomes 2 only if that flag is still set at the end.
 * Unlike the other initializers, this job sends no progress callbacks and makes no cancellation
 * checks.
 */
package com.lge.sns.agent.account.impl;

import android.content.Context;

import com.lge.sns.agent.account.AccountInitializer;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.util.Logging;

public class OrkutAccountInitializer extends AccountInitializer {

    public OrkutAccountInitializer(Context ctx, String snsId, boolean isMain) {
        super(ctx, snsId, isMain);
    }

    @Override
    protected Runnable getInitializeJob(final InitializeCallback cb) {
        final IProfileFacade profileFacade = snsManager.getProfile(getContext());
        final IMessageFacade messageFacade = snsManager.getMessage(getContext());
        final IAccountFacade accountFacade = snsManager.getAccount(getContext());

        return new Runnable() {

            @Override
            public void run() {
                try {

                    // This single flag is shared by every step. Any caught failure sets it false,
                    // which keeps the status from being raised to 2.
                    boolean result = true;

                    // If this call throws, no status is written. The exception leaves run() after
                    // the finally block has reported completion.
                    final int initStatus = accountFacade.getInitStatus(getSnsId(), getUserId());

                    long startTime = System.currentTimeMillis();
                    if (initStatus == 0) {
                        // mark initialization as in progress
                        accountFacade.setInitStatus(getSnsId(), getUserId(),
                                1);

                        // 1. initialize friend list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing Friend List");
                            // Both branches use refreshFriendList here, not the
                            // initFriendListAsync used by the other initializers.
                            profileFacade.refreshFriendList(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing Friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (SnsException e) {
                            // Only this step's failure goes to notifyInitializeError. The message
                            // and friend-request steps just clear the flag and log.
                            notifyInitializeError(e);
                            result = false;
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        // 2. initialize message list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing message threads start");
                            // The exception is caught broadly, so a failure here is logged, the
                            // flag is cleared and step 3 still runs.
                            messageFacade.initAllThreadList(getSnsId(), getUserId(),
                                    "Inbox");
                            Logging.d("AccountInitializer",
                                    "Initilizing message end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (Exception e) {
                            result = false;
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }
                        // 3. refresh friend request list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing friend request start");
                            // Only SnsException is caught. Any other exception skips the status
                            // update and leaves run(), while the finally block still reports
                            // completion.
                            profileFacade.refreshAllFriendRequest(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (SnsException e) {
                            result = false;
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                    } else if (initStatus == 1) {
                        // 1. refresh friend list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing Friend List");
                            // The status-1 branch runs because an earlier pass set 1 and then
                            // failed a step, or never finished. That failed pass left the status
                            // at 1, so this refresh pass runs again until every step succeeds.
                            profileFacade.refreshFriendList(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing Friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (SnsException e) {
                            notifyInitializeError(e);
                            result = false;
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        // 2. refresh message threads
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing message threads");
                            // Threads are refreshed here rather than fully fetched. A failure is
                            // logged and clears the flag.
                            messageFacade.refreshThreadList(getSnsId(), getUserId(),
                                    "Inbox");
                            Logging.d("AccountInitializer",
                                    "Initilizing message end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (Exception e) {
                            result = false;
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        // 3. refresh friend request
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing friend request");
                            profileFacade.refreshAllFriendRequest(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (SnsException e) {
                            result = false;
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }
                    }

                    // mark initialization as completed only when every step succeeded
                    if (result) {
                        // The flag starts true, so for a stored status of 2 (or any value other
                        // than 0 or 1) neither branch runs and 2 is written again. For example,
                        // status 0 with a failed message step leaves the stored status at 1.
                        accountFacade.setInitStatus(getSnsId(), getUserId(),
                                2);
                    }

                } finally {
                    Logging.d("AccountInitializer", "Facebook Initilizing Complete");
                    // Completion is reported whether or not the status reached 2, and also when an
                    // exception escapes.
                    notifyInitializeCompleted();
                }
            }
        };
    }
}
