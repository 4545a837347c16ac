/*
 * Runs the avatar upload off the UI thread for the MySpaceProfileActivity passed as the first
 * parameter. It calls uploadAvartarImage when that activity's isAvartarUri flag is set and
 * uploadAvartarBitmapImage otherwise. Upload exceptions are only printed, and onPostExecute calls
 * getProfileStatus on the UI thread whether or not the upload succeeded.
 */
package com.lge.sns.client.profile.myspace;

import android.os.AsyncTask;

import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.exception.UnauthorizatedException;

import java.io.IOException;

public class MySpaceUploadAsyncTask extends AsyncTask<MySpaceProfileActivity, Integer, Integer>{

	private MySpaceProfileActivity uploader = null;
	private boolean isUri = false;
	
	@Override
	protected void onPostExecute(Integer result) {
		uploader.getProfileStatus();
	}

	@Override
	protected Integer doInBackground(MySpaceProfileActivity... params) {
		
		uploader = params[0];
		isUri = uploader.isAvartarUri;

		if(isUri) {
			try {
				uploader.uploadAvartarImage();
			} catch (UnauthorizatedException e) {
				e.printStackTrace();
			} catch (SnsException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			try {
				uploader.uploadAvartarBitmapImage();
			} catch (UnauthorizatedException e) {
				e.printStackTrace();
			} catch (SnsException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
