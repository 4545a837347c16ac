/*
 * Builds the background job that loads a MySpace-style account's friends, inbox threads and
 * pending friend requests. The stored init status chooses between a full load (0) and a refresh
 * pass (1). Progress goes to the callback as 0, 20, 60, 80 and 100. This version reports 0 before
 * the status is even read, and it checks for cancellation through the per-account
 * BackgroundJobManager before each of the three steps. Completion is reported from a finally block
 * however run() ends, and the init status itself is never written here.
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

public class MySpaceAccountInitializer extends AccountInitializer {

    public MySpaceAccountInitializer(Context ctx, String snsId, boolean isMain) {
        super(ctx, snsId, isMain);
    }

    @Override
    protected Runnable getInitializeJob(final InitializeCallback cb) {
        // The facades are resolved once, when the job is created, and captured for run().
        final IProfileFacade profileFacade = snsManager.getProfile(getContext());
        final IMessageFacade messageFacade = snsManager.getMessage(getContext());
        final IAccountFacade accountFacade = snsManager.getAccount(getContext());

        return new Runnable() {

            @Override
            public void run() {
                try {

                    // The key is the SNS id and user id joined with an underscore. Interrupting
                    // that account's jobs is what the checkInterrupt() calls below detect.
                    final BackgroundJobManager jobManager = BackgroundJobManager
                            .getInstance(getSnsId() + "_" + getUserId());
                    // Progress 0 is sent before getInitStatus. If that call throws, listeners have
                    // seen 0 and then completion from the finally block, with nothing else in
                    // between.
                    cb.onInitializing(0);
                    // Only 0 and 1 lead to any work. Other values fall through to the finally
                    // block after the single 0 above.
                    final int initStatus = accountFacade.getInitStatus(getSnsId(), getUserId());

                    long startTime = System.currentTimeMillis();
                    if (initStatus == 0) {
                        profileFacade.setProfileStatus(getSnsId(), 0);
                        cb.onInitializing(20);

                        // Check whether interrupted or not
                        try {
                            // Unlike the Facebook job, this one checks for cancellation before the
                            // friend-list step as well. Returning here still runs the finally
                            // block, so completion is reported with progress left at 20.
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }

                        // 1. initialize friend list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing Friend List");
                            // A failure is passed to notifyInitializeError and logged, then the
                            // job continues. The later steps only log their failures.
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
                        // 2. initialize message list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing message threads start");
                            // The first-time branch fetches all "Inbox" threads. Any exception is
                            // logged and ignored.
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
                            // Only SnsException is caught. Other exceptions end run() early,
                            // though completion is still reported by the finally block.
                            profileFacade.refreshAllFriendRequest(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (SnsException e) {
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }
                        cb.onInitializing(100);
                    } else if (initStatus == 1) {
                        // In this branch 0 has already been sent at the top of run(), so listeners
                        // receive it twice.
                        cb.onInitializing(0);
                        profileFacade.setProfileStatus(getSnsId(), 0);

                        // Check whether interrupted or not
                        try {
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }

                        // 1. initialize friend list
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing Friend List");
                            // Progress 20 is sent inside the try, just before the friend load. If
                            // onInitializing itself throws, the error goes down the same
                            // notifyInitializeError path as a load failure.
                            cb.onInitializing(20);
                            profileFacade.initFriendListAsync(getSnsId(), getUserId());
                            Logging.d("AccountInitializer",
                                    "Initilizing Friend end : "
                                            + (System.currentTimeMillis() - startTime));
                        } catch (Exception e) {
                            notifyInitializeError(e);
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        // Here 60 is sent before the cancellation check, whereas the status-0
                        // branch checks first. A job cancelled at this point still reports 60
                        // before it stops.
                        cb.onInitializing(60);
                        // Check whether interrupted or not
                        try {
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }

                        // 2. refresh message threads
                        try {
                            startTime = System.currentTimeMillis();
                            Logging.d("AccountInitializer", "Initilizing message threads");
                            // The resume branch refreshes the "Inbox" thread list rather than
                            // fetching all of it. Failures are only logged.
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
                    // This runs after success, after an interrupt return or after an uncaught
                    // exception, so listeners always get a completion signal.
                    notifyInitializeCompleted();
                }
            }
        };
    }
}
