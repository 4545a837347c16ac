/*
 * The Facebook login screen: the shared LoginView with its sns id fixed to "fb".
 */
package com.lge.sns.client.account.facebook;

import android.os.Bundle;

import com.lge.sns.client.account.LoginView;

public class LoginFacebookView extends LoginView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the id is already set for anything the base
		// onCreate does.
		mSnsId = "fb";
		super.onCreate(savedInstanceState);
	}

}
