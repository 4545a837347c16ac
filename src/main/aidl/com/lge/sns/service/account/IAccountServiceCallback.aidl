package com.lge.sns.service.account;

import com.lge.sns.agent.account.AccountInfo;

/** Account events pushed to a client of IAccountService. */
oneway interface IAccountServiceCallback {
	void onAccountAdded(in AccountInfo account);
	void onAccountRemoved(in AccountInfo account);
	void onAccountUpdated(in AccountInfo account);
}
