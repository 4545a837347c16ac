/*
 * Sets up MediaUploader for sns id "tw" with a 110-character limit and adds a live count of the
 * characters left. initView shows the starting count. After login, a watcher recomputes maxLength
 * minus the status text length on every edit.
 */
package com.lge.sns.client.media;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lge.sns.util.Logging;

public class MediaUploadActivityForTwitter extends MediaUploader {

		
	@Override
	public void onCreate(Bundle savedInstanceState) {

		TAG = "MediaUploadActivityForTwitter";
		snsId = "tw";
		intent = getIntent();
		maxLength = 110;
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * The count goes negative once the text is too long: 30 characters shows 80, and 115
	 * characters shows -5.
	 */
	TextWatcher mEditViewChangedListener = new TextWatcher() {

		public void afterTextChanged(Editable arg0) {

			int length = maxLength - mStatusView.getText().length();

			mText.setText("" + length);

		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

			Logging.d(TAG, " mStatusView . selection    "
					+ mStatusView.getSelectionStart());

		}

	};
	
	
	@Override
	protected void afterLoginProcess() {
		super.afterLoginProcess();

		// The watcher is attached only after login, so edits made before that do not update the
		// count.
		if (mStatusView != null) mStatusView.addTextChangedListener(mEditViewChangedListener);

	}
	@Override
	protected void initView() {

		super.initView();

		int index = maxLength - mStatusView.getText().length();

		mText.setText("" + index);
		
		mText.setVisibility(View.VISIBLE);

	}	

}
