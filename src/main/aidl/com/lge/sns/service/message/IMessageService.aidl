package com.lge.sns.service.message;

import com.lge.sns.service.message.IMessageServiceCallback;

/** Message threads for other apps (MessageService). */
interface IMessageService {
	int postMessage(String snsId, String userId, String recipientId, String threadId, String message, String title);
	List<Uri> getThreadUriList(String snsId, String userId, String mode, int page);
	List<Uri> getMessageUriList(String snsId, String userId, String threadId, String mode);
	int deleteThread(String snsId, String userId, String threadId);
	int setReadThread(String snsId, String userId, String threadId);
	List<Uri> refreshNewThreadUriList(String snsId, String userId);
	List<Uri> refreshAllThreadUriList(String snsId, String userId, String mode);
	void registerCallback(String snsId, IMessageServiceCallback cb);
	void unregisterCallback(String snsId, IMessageServiceCallback cb);
}
