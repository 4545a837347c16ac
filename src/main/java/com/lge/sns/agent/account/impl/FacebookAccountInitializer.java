/*
 * Builds the background job that loads a Facebook-style account's data in three steps: friends,
 * inbox message threads, then pending friend requests. The facades are fetched when the job is
 * built and captured by the returned Runnable. The account's stored init status chooses between a
 * first-time load (0), which fetches all message threads, and a resume/refresh pass (1), which
 * refreshes them. Progress goes to the callback as 0, 20, 60, 80 and 100. Between steps the job
 * checks the per-account BackgroundJobManager for cancellation, and a finally block reports
 * completion on every exit path.
 */
package com.lge.sns.agent.account.impl;

import android.content.Context;

import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.account.AccountInitializer;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.util.Logging;

public class FacebookAccountInitializer extends AccountInitializer {

    public FacebookAccountInitializer(Context ctx, String snsId, boolean isMain) {
        super(ctx, snsId, isMain);
    }

    @Override
    protected Runnable getInitializeJob(final InitializeCallback cb) {
        // All three facades are resolved here, on the thread that asks for the job, not inside
        // run(); run() then only uses these captured references.
        final IProfileFacade profileFacade = snsManager.getProfile(getContext());
        final IMessageFacade messageFacade = snsManager.getMessage(getContext());
        final IAccountFacade accountFacade = snsManager.getAccount(getContext());

        return new Runnable() {

            @Override
            public void run() {
                try {

                    // The manager is looked up by a key made of the SNS id and user id joined by
                    // an underscore (for example "A" and "7" give "A_7"). Cancelling that
                    // account's jobs is what makes the checkInterrupt() calls below stop this run.
                    final BackgroundJobManager jobManager = BackgroundJobManager
                            .getInstance(getSnsId() + "_" + getUserId());
                    // Only 0 and 1 select a branch. Any other value skips both, so run() just logs
                    // and reports completion without loading anything or reporting progress.
                    final int initStatus = accountFacade.getInitStatus(getSnsId(), getUserId());

                    long startTime = System.currentTimeMillis();
                    if (initStatus == 0) {
                        cb.onInitializing(0);

                        // The profile status is set to 0 before any data is loaded. Both branches
                        // do this.
                        profileFacade.setProfileStatus(getSnsId(), 0);

                        cb.onInitializing(20);

                        // 1. initialize friend list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing Friend List");
                            // A failure here is passed to notifyInitializeError as well as logged.
                            // It is the only step whose failure is reported that way, and the job
                            // still goes on to the message step.
                            profileFacade.initFriendListAsync(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing Friend request end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (Exception e) {
                            notifyInitializeError(e);
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        // Check whether interrupted or not
                        try {
                            // The return happens inside the outer try, so the finally block still
                            // calls notifyInitializeCompleted. A cancelled job therefore looks
                            // complete to listeners, with progress stuck at the last value sent
                            // (20 here).
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }
                        cb.onInitializing(60);
                        // 2. initialize message list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing message threads start");
                            // This branch fetches every thread of the "Inbox" folder, while the
                            // status-1 branch only refreshes it. A failure is logged and
                            // swallowed.
                            messageFacade.initAllThreadList(getSnsId(), getUserId(),
                                    "Inbox");
                            Logging.d("AccountInitializer",
                                    "Initilizing message end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (Exception e) {
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        // Check whether interrupted or not
                        try {
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }
                        cb.onInitializing(80);
                        // 3. refresh friend request list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing friend request start");
                            // Only SnsException is caught here. Any other exception leaves run()
                            // after the finally block has reported completion, and 100 is never
                            // sent.
                            profileFacade.refreshAllFriendRequest(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (SnsException e) {
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }
                        cb.onInitializing(100);
                    } else if (initStatus == 1) {
                        cb.onInitializing(0);
                        profileFacade.setProfileStatus(getSnsId(), 0);
                        // 1. initialize friend list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing Friend List");
                            cb.onInitializing(20);
                            profileFacade.initFriendListAsync(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing Friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (Exception e) {
                            notifyInitializeError(e);
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        // Check whether interrupted or not
                        try {
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }
                        cb.onInitializing(60);
                        // 2. refresh message threads
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing message threads");
                            // This refreshes the existing "Inbox" thread list instead of fetching
                            // all of it. A failure is only logged.
                            messageFacade.refreshThreadList(getSnsId(), getUserId(),
                                    "Inbox");
                            Logging.d("AccountInitializer",
                                    "Initilizing message end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (Exception e) {
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        // Check whether interrupted or not
                        try {
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }
                        cb.onInitializing(80);
                        // 3. refresh friend request
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing friend request");
                            profileFacade.refreshAllFriendRequest(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (SnsException e) {
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }
                        cb.onInitializing(100);
                    }

                } finally {
                    Logging.d("AccountInitializer", "Facebook Initilizing Complete");
                    // This runs on normal completion, on an interrupt return and on an uncaught
                    // exception. Nothing in this class changes the stored init status afterwards,
                    // so the next run takes the same branch.
                    notifyInitializeCompleted();
                }
            }
        };
    }
}
