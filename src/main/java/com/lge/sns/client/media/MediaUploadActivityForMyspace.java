/*
 * Sets up MediaUploader for sns id "ms" with a 420-character limit, before the superclass onCreate
 * runs.
 */
package com.lge.sns.client.media;

import android.os.Bundle;

public class MediaUploadActivityForMyspace extends MediaUploader{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		TAG = "MediaUploadActivityForMyspace";
		snsId = "ms";
		intent = getIntent();
		maxLength = 420;
		super.onCreate(savedInstanceState);

	}
		
}
