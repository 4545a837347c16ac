/*
 * Uploads the profile avatar off the UI thread. The activity's isAvartarUri flag, read once when
 * the task starts, picks the upload by URI or by bitmap. Failures are only printed, the result is
 * always null and onPostExecute does nothing, so the activity gets no outcome from this task.
 */
package com.lge.sns.client.profile.twitter;

import android.os.AsyncTask;

import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.exception.UnauthorizatedException;

import java.io.IOException;

public class TwitterUploadAsyncTask extends AsyncTask<TwitterProfileActivity, Integer, Integer> {
	private TwitterProfileActivity uploader = null;
	private boolean isUri = false;

	@Override
	protected Integer doInBackground(TwitterProfileActivity... params) {
		uploader = params[0];
		isUri = uploader.isAvartarUri;
		try {
			if(isUri) {
				uploader.uploadAvartarImage();
			} else   {
				uploader.uploadAvartarBitmapImage();
			}

		} catch (UnauthorizatedException e) {
			e.printStackTrace();
		} catch (SnsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	@Override
	protected void onPostExecute(Integer result) {
	}

}
