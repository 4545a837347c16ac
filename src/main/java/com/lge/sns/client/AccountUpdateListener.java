/*
 * Closes an activity when the account it shows is removed, or updated so that checkLogIn returns
 * 0. The constructor stores the activity, SNS id and optional user id, and fetches the account
 * facade from SnsManager. Each callback then compares the incoming AccountInfo against those
 * stored ids before calling finish().
 */
package com.lge.sns.client;

import android.app.Activity;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.util.Logging;

public class AccountUpdateListener implements IAccountFacade.AccountListener {

	private Activity mActivity;
	private String   mSnsId;
	private String   mUserId;
	private IAccountFacade    mAccountFacade;
	
	public AccountUpdateListener(Activity act, String aSnsId, String aUserId) {
		mActivity = act;
		mSnsId   = aSnsId;
		mUserId   = aUserId;
		Logging.d("AccountUpdateListener", "AccountUpdateListener -> add activity : " + mActivity.getLocalClassName());
		mAccountFacade = SnsManager.getInstance().getAccount(mActivity);
	}

	@Override
	public void onAccountAdded(AccountInfo info) {
		// ignore
	}

	@Override
	public void onAccountRemoved(AccountInfo info) {
		String snsIDTemp  = info.getSnsId();
		String userIDTemp = info.getUserId();
		// With no user id, any removal for the same SNS id closes the activity, without the
		// checkLogIn test used in the other branch.
		if (mUserId == null) {
			if (snsIDTemp.equals(mSnsId)) {
				Logging.d("AccountUpdateListener", "onAccountRemoved -> finish activity : " + mActivity.getLocalClassName());
				mActivity.finish();
			}
		} else {
			if (snsIDTemp.equals(mSnsId) && userIDTemp.equals(mUserId)) {
				if (mAccountFacade.checkLogIn(snsIDTemp, userIDTemp) == 0) {
					Logging.d("AccountUpdateListener", "onAccountRemoved -> finish activity : " + mActivity.getLocalClassName());
					mActivity.finish();
				}
			}
		}
	}

	@Override
	public void onAccountUpdated(AccountInfo info) {
		String snsIDTemp  = info.getSnsId();
		String userIDTemp = info.getUserId();
		// A listener built with a null user id never matches here, because String.equals(null) is
		// false for a non-null id.
		if (snsIDTemp.equals(mSnsId) && userIDTemp.equals(mUserId)) {
			if (mAccountFacade.checkLogIn(snsIDTemp, userIDTemp) == 0) {
				Logging.d("AccountUpdateListener", "onAccountUpdated -> finish activity : " + mActivity.getLocalClassName());
				mActivity.finish();
			}
		}
	}

}
