/*
 * Implements the message facade by routing each call to a per-network MessageBehavior chosen from
 * snsId and forwarding the arguments unchanged. Only "fb", "tw" and "ms" map to a behavior, each
 * obtained through its class's getInstance with this facade's Context. The six-argument
 * postMessage fixes the posting mode to 1, and the listener methods drop snsId once the behavior
 * is chosen. Every other method returns exactly what the behavior returns and lets the behavior's
 * exceptions propagate.
 */
package com.lge.sns.agent.message.impl;

import android.content.Context;
import android.net.Uri;

import com.lge.sns.agent.BaseFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.message.Message;
import com.lge.sns.agent.message.MessageThread;
import com.lge.sns.agent.profile.Recipient;

import java.util.List;

public class MessageFacade extends BaseFacade implements IMessageFacade {

    /**
     * The Context goes to BaseFacade and is read back through getContext() on every behavior
     * lookup, so each network's getInstance receives it.
     */
    public MessageFacade(Context context) {
        super(context);
    }

    /**
     * Returns the behavior's int unchanged; ServerConnectFail and InvalidResponseException pass
     * straight through to the caller.
     */
    @Override
    public int deleteThread(String snsId, String userId, String profileThreadId)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.deleteThread(snsId, userId, profileThreadId);
    }

    @Override
    public int deleteThreadAll(String snsId, String userId) {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.deleteThreadAll(snsId, userId);
    }

    /**
     * threadId and profileThreadId are forwarded in the same order, and nothing is returned here,
     * so any loaded data reaches callers only through the behavior.
     */
    @Override
    public void getMessageList(String snsId, String userId, String threadId,
            String profileThreadId) throws ServerConnectFail,
            InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.getMessageList(snsId, userId, threadId, profileThreadId);
    }

    @Override
    public int getThreadCount(String snsId, String userId, String mode) {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.getThreadCount(snsId, userId, mode);
    }

    /**
     * pageNum is passed through unchecked; any range rule for it belongs to the behavior.
     */
    @Override
    public void getThreadList(String snsId, String userId, String mode,
            int pageNum) throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.getThreadList(snsId, userId, mode, pageNum);
    }

    @Override
    public List<Uri> getThreadUriList(String snsId, String userId, String mode,
            int pageNum) throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.getThreadUriList(snsId, userId, mode, pageNum);
    }

    @Override
    public List<Uri> getMessageUriList(String snsId, String userId,
            String profileThreadId, String mode) throws ServerConnectFail,
            InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.getMessageUriList(snsId, userId, profileThreadId,
                mode);
    }

    /**
     * Fixes the mode to 1; in the Facebook behavior that means every failure throws and no toast
     * is shown, even for a new thread.
     */
    @Override
    public int postMessage(String snsId, String userId, String recipientId,
            String profileThreadId, String message, String title)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.postMessage(snsId, userId, recipientId,
                profileThreadId, message, title, 1);
    }

    /**
     * Passes the caller's aidlMode through as is; for Facebook, 0 allows the toast and saves
     * new-thread failures as notifications instead of throwing them.
     */
    @Override
    public int postMessage(String snsId, String userId, String recipientId,
            String profileThreadId, String message, String title, int aidlMode)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.postMessage(snsId, userId, recipientId,
                profileThreadId, message, title, aidlMode);
    }

    @Override
    public int refreshMessageList(String snsId, String userId,
            String profileThreadId) throws ServerConnectFail,
            InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.refreshMessageList(snsId, userId, profileThreadId);
    }

    /**
     * Goes to the behavior's method of the same name, not to the Facebook refreshNewMessageList.
     */
    @Override
    public List<Message> refreshNewMessageListByTime(String snsId,
            String userId, String profileThreadId) throws ServerConnectFail,
            InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.refreshNewMessageListByTime(snsId, userId,
                profileThreadId);
    }

    @Override
    public List<MessageThread> refreshNewThreadList(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.refreshNewThreadList(snsId, userId);
    }

    @Override
    public int refreshThreadList(String snsId, String userId, String mode)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.refreshThreadList(snsId, userId, mode);
    }

    @Override
    public void initAllThreadList(String snsId, String userId, String mode)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.initAllThreadList(snsId, userId, mode);
    }

    @Override
    public void refreshAllThreadList(String snsId, String userId, String mode)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.refreshAllThreadList(snsId, userId, mode);
    }

    @Override
    public int getNewThreadCount(String snsId, String userId, String mode) {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.getNewThreadCount(snsId, userId, mode);
    }

    @Override
    public int setReadThread(String snsId, String userId, String profileThreadId)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.setReadThread(snsId, userId, profileThreadId);
    }

    @Override
    public void getThreadListToPageNum(String snsId, String userId,
            String mode, int pageNum) throws ServerConnectFail,
            InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.getThreadListToPageNum(snsId, userId, mode, pageNum);
    }

    /**
     * The behavior's Uri list is returned as is; nothing is copied or filtered here.
     */
    @Override
    public List<Uri> refreshNewThreadUriList(String snsId, String userId)
            throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.refreshNewThreadUriList(snsId, userId);
    }

    @Override
    public List<Uri> refreshAllThreadUriList(String snsId, String userId,
            String mode) throws ServerConnectFail, InvalidResponseException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.refreshAllThreadUriList(snsId, userId, mode);
    }

    /**
     * Arguments go through by position: what the interface calls threadId arrives here as
     * msgThreadProvideThdId and is forwarded in the third slot.
     */
    @Override
    public List<Recipient> getMessageRecipientList(String snsId, String userId,
            String msgThreadProvideThdId, String profileThreadId)
            throws SnsException {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.getMessageRecipientList(snsId, userId,
                msgThreadProvideThdId, profileThreadId);
    }

    /**
     * The third and fourth parameters are named messageType and threadId here but are forwarded in
     * the same positions the interface calls profileThreadId and msgThreadProvideThdId.
     */
    @Override
    public String getThreadRecipientNameList(String snsId, String userId,
            String messageType, String threadId) {
        MessageBehavior behavior = getBehavior(snsId);

        return behavior.getThreadRecipientNameList(snsId, userId, messageType,
                threadId);
    }

    /**
     * snsId only selects the behavior; the listener itself is handed over without the network id.
     */
    @Override
    public void addMessageUpdateListener(String snsId,
            MessageUpdateListener messageUpdateListener) {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.addMessageUpdateListener(messageUpdateListener);
    }

    @Override
    public void addThreadUpdateListener(String snsId,
            ThreadUpdateListener threadUpdateListener) {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.addThreadUpdateListener(threadUpdateListener);
    }

    /**
     * Removal goes through the same lookup, so it reaches the behavior the listener was added to
     * only when given the same snsId.
     */
    @Override
    public void removeMessageUpdateListener(String snsId,
            MessageUpdateListener messageUpdateListener) {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.removeMessageUpdateListener(messageUpdateListener);
    }

    @Override
    public void removeThreadUpdateListener(String snsId,
            ThreadUpdateListener threadUpdateListener) {
        MessageBehavior behavior = getBehavior(snsId);

        behavior.removeThreadUpdateListener(threadUpdateListener);
    }

    /**
     * Maps the network id with case-sensitive equals: "fb" to Facebook, "tw" to Twitter, "ms" to
     * MySpace, so "FB" or a null snsId matches nothing. Any other value returns null, and each
     * public method here calls straight on the result, so snsId must be one of the three.
     */
    private MessageBehavior getBehavior(String snsId) {
        MessageBehavior behavior = null;
        if ("fb".equals(snsId)) {
            behavior = FacebookMessageBehavior.getInstance(getContext());
        } else if ("tw".equals(snsId)) {
            behavior = TwitterMessageBehavior.getInstance(getContext());
        } else if ("ms".equals(snsId)) {
            behavior = MySpaceMessageBehavior.getInstance(getContext());
        }
        return behavior;
    }
}
