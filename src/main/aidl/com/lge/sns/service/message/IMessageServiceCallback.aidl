package com.lge.sns.service.message;

import com.lge.sns.agent.message.MessageThread;

/** Thread events pushed to a client of IMessageService. */
oneway interface IMessageServiceCallback {
	void onThreadAdded(in MessageThread thread);
	void onThreadFail();
	void onThreadRemoved(in MessageThread thread);
	void onThreadUpdated(in MessageThread thread);
	void onThreadRefreshStarted();
	void onThreadRefreshFinished();
	void onThreadRefreshAdded(in MessageThread thread);
	void onThreadManualRefreshFinished(String snsId);
	void onThreadManualRefreshStarted(String snsId);
}
