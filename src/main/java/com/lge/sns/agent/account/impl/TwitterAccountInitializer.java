/*
 * Builds the background job that loads a Twitter-style account in two steps: the friend list, then
 * the inbox message threads. There is no friend-request step. The stored init status chooses
 * between fetching all threads (0) and refreshing them (1). Progress goes to the callback as 0,
 * 20, 50 and 100, with a cancellation check before each step. Completion is reported from a
 * finally block on every exit, and the init status is never written here.
 */
package com.lge.sns.agent.account.impl;

import android.content.Context;

import com.lge.sns.agent.BackgroundJobManager;
import com.lge.sns.agent.account.AccountInitializer;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.util.Logging;

public class TwitterAccountInitializer extends AccountInitializer {

    public TwitterAccountInitializer(Context ctx, String snsId, boolean isMain) {
        super(ctx, snsId, isMain);
    }

    @Override
    protected Runnable getInitializeJob(final InitializeCallback cb) {

        // The facades are taken from the inherited snsManager when the job is built, and captured
        // for later use by run().
        final IProfileFacade profileFacade = snsManager.getProfile(getContext());
        final IMessageFacade messageFacade = snsManager.getMessage(getContext());
        final IAccountFacade accountFacade = snsManager.getAccount(getContext());

        return new Runnable() {

            @Override
            public void run() {
                try {

                    // The job manager is keyed by the SNS id and user id joined with an
                    // underscore. Interrupting jobs under that key is what makes checkInterrupt()
                    // throw.
                    final BackgroundJobManager jobManager = BackgroundJobManager
                            .getInstance(getSnsId() + "_" + getUserId());
                    // Values other than 0 and 1 match no branch. run() then reports only
                    // completion, with no progress at all.
                    final int initStatus = accountFacade.getInitStatus(getSnsId(), getUserId());

                    if (initStatus == 0) {
                        cb.onInitializing(0);
                        profileFacade.setProfileStatus(getSnsId(), 0);

                        cb.onInitializing(20);

                        // Check whether interrupted or not
                        try {
                            // The return is inside the outer try, so notifyInitializeCompleted
                            // still runs and a cancelled job looks finished to listeners.
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }

                        // 1. initialize friend list
                        try {
                            Logging.d("AccountInitializer", "Initilizing Friend List");
                            // This step's failures are caught broadly and go to
                            // notifyInitializeError. It is the only step reported that way.
                            profileFacade.initFriendListAsync(getSnsId(), getUserId());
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
                        // With two steps, the midpoint is 50, not the 60/80 split the three-step
                        // initializers use.
                        cb.onInitializing(50);
                        // 2. initialize message list
                        try {
                            Logging.d("AccountInitializer", "Initilizing message threads");
                            // Any exception here is logged and swallowed, so 100 is still sent
                            // afterwards.
                            messageFacade.initAllThreadList(getSnsId(), getUserId(),
                                    "Inbox");
                        } catch (Exception e) {
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }

                        cb.onInitializing(100);
                    } else if (initStatus == 1) {
                        cb.onInitializing(0);
                        // This resets the profile status to 0, the same as the first-time branch.
                        profileFacade.setProfileStatus(getSnsId(), 0);
                        // Check whether interrupted or not
                        try {
                            jobManager.checkInterrupt();
                        } catch (InterruptedException e) {
                            return;
                        }
                        // 1. initialize friend list
                        try {
                            Logging.d("AccountInitializer", "Initilizing Friend List");
                            // Progress 20 is sent inside the try block, so an exception thrown by
                            // the callback is treated like a friend-list failure.
                            cb.onInitializing(20);
                            profileFacade.initFriendListAsync(getSnsId(), getUserId());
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
                        cb.onInitializing(50);
                        // 2. refresh message threads
                        try {
                            Logging.d("AccountInitializer", "Initilizing message threads");
                            // The refresh path only updates the existing "Inbox" thread list.
                            // Failures are logged, not reported.
                            messageFacade.refreshThreadList(getSnsId(), getUserId(),
                                    "Inbox");
                        } catch (Exception e) {
                            Logging.e("AccountInitializer", e.getMessage(), e);
                        }
                        cb.onInitializing(100);
                    }

                } finally {
                    Logging.d("AccountInitializer", "Facebook Initilizing Complete");
                    // This runs on every exit from run(), including interrupt returns and escaping
                    // exceptions.
                    notifyInitializeCompleted();
                }
            }
        };

    }
}
