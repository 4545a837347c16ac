/*
 * Login screen that sets the network id to "ms" before the shared login view's creation runs.
 */
package com.lge.sns.client.account.myspace;

import android.os.Bundle;

import com.lge.sns.client.account.LoginView;

public class LoginMyspaceView extends LoginView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSnsId = "ms";
        super.onCreate(savedInstanceState);
    }

}
