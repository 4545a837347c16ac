/*
 * Checks that posting on the comment screen sends one comment to the friend's profile on the "ms"
 * network. The screen is opened with the friend's id, the comment is typed, and post is pressed.
 * The test expects the screen to close at once and the comment call to reach the gateway
 * afterwards.
 */
package com.lge.sns.client.profile.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.stub.GoodStubServer.Call;

public class MySpaceCommentActivityTest extends SnsTestCase {

	@Test
	public void commentGoesOnFriendsProfile() throws Exception {
		String me = signIn("ms", "mia@ms.test");
		Intent intent = new Intent("com.lge.sns.profile.intent.action.COMMENT_MYSPACE");
		intent.putExtra("sns_id", "ms");
		intent.putExtra("user_id", me);
		intent.putExtra("friends_id", "300002");
		MySpaceCommentActivity screen = Robolectric.buildActivity(MySpaceCommentActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.my_cmt_text)).setText("Great gig last night");
		click(screen.getWindow().getDecorView(), screen.getString(R.string.post));
		// Finishing is asserted right after the click and before the gateway call is awaited, so
		// the screen closes without waiting for the post to finish.
		assertTrue(screen.isFinishing());
		waitFor("comment", () -> !gateway.calls("PostComment").isEmpty());
		Call comment = gateway.calls("PostComment").get(0);
		// The comment targets the profile owner named by friends_id, not the signed-in user.
		assertEquals("300002", comment.params.get("sTargetOwnerId"));
		assertEquals("Great gig last night", comment.params.get("sComment"));
	}
}
