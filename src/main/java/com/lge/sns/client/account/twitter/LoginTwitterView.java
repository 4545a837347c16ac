/*
 * Login screen for the "tw" service, set up by the shared login view.
 */
package com.lge.sns.client.account.twitter;

import android.os.Bundle;

import com.lge.sns.client.account.LoginView;

public class LoginTwitterView extends LoginView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSnsId = "tw";
		// mSnsId is assigned before super.onCreate runs, so the base class already sees the
		// service id while it builds the screen.
		super.onCreate(savedInstanceState);
	}

}
