/*
 * Checks the tweet compose screen for replies, direct-message text, the length limit and
 * shortening a shared URL. The openReply helper builds the intent that a reply button sends, with
 * the owner, @name prefix, tweet id and feed type. The other tests launch the screen with their
 * own intents and check which gateway call the update button causes and with what parameters.
 */
package com.lge.sns.client.profile.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.SnsTestCase;
import com.lge.sns.stub.GoodStubServer.Call;

public class TwitterTweetUpdateTest extends SnsTestCase {

	/** The intent TwitterHome sends for the reply button of a row. */
	private TwitterTweetUpdate openReply(String me) {
		// tweet_at prefills the text field, and feed_id is the tweet being replied to, which later
		// appears as sTweetId.
		Intent intent = new Intent("com.lge.sns.profile.intent.action.EDIT_TWEET");
		intent.putExtra("sns_id", "tw");
		intent.putExtra("user_id", me);
		intent.putExtra("owner_id", "200003");
		intent.putExtra("tweet_at", "@vicv");
		intent.putExtra("feed_id", "500005");
		intent.putExtra("feed_type", "home");
		return Robolectric.buildActivity(TwitterTweetUpdate.class, intent).setup().get();
	}

	@Test
	public void replyGoesToTheTweet() throws Exception {
		final TwitterTweetUpdate screen = openReply(signIn("tw", "tomt"));
		EditText edit = (EditText) screen.findViewById(R.id.tweet_edit);
		// The prefill is tweet_at followed by one space, so typed text starts after the name.
		assertEquals("@vicv ", edit.getText().toString());
		edit.append("see you there");
		click(screen.getWindow().getDecorView(), screen.getString(R.string.update));
		waitFor("reply", () -> screen.isFinishing() && !gateway.calls("PostReply").isEmpty());
		Call reply = gateway.calls("PostReply").get(0);
		// The reply is posted against feed_id, not owner_id.
		assertEquals("500005", reply.params.get("sTweetId"));
		assertTrue(reply.params.get("sTweet").contains("see you there"));
	}

	@Test
	public void aDirectMessageTweetSendsTheTextAfterTheName() throws Exception {
		// the intent TwitterHome's "what's happening" field sends
		Intent intent = new Intent("com.lge.sns.profile.intent.action.EDIT_TWEET");
		intent.putExtra("sns_id", "tw");
		intent.putExtra("user_id", signIn("tw", "tomt"));
		intent.putExtra("tweet_at", "");
		intent.putExtra("feed_type", "home");
		final TwitterTweetUpdate screen = Robolectric.buildActivity(TwitterTweetUpdate.class, intent).setup().get();
		// Calls are cleared after setup so that only the PostTweet caused by the button is
		// counted.
		gateway.clearCalls();
		((EditText) screen.findViewById(R.id.tweet_edit)).setText("d umau u free at 5?");
		click(screen.getWindow().getDecorView(), screen.getString(R.string.update));
		waitFor("the message", () -> screen.isFinishing() && !gateway.calls("PostTweet").isEmpty());
		// Text that starts with "d" and a name is sent whole as an ordinary PostTweet; the screen
		// does not split it.
		assertEquals("d umau u free at 5?", gateway.calls("PostTweet").get(0).params.get("sTweet"));
	}

	@Test
	public void tooLongTweetIsNotSent() throws Exception {
		TwitterTweetUpdate screen = openReply(signIn("tw", "tomt"));
		gateway.clearCalls();
		EditText edit = (EditText) screen.findViewById(R.id.tweet_edit);
		// Appends 140 characters after the 6-character prefix, making 146 in all.
		edit.append(new String(new char[140]).replace('\0', 'x'));
		// The counter shows the characters left: 140 minus 146 gives -6.
		assertEquals("-6", ((TextView) screen.findViewById(R.id.text_length)).getText().toString());
		click(screen.getWindow().getDecorView(), screen.getString(R.string.update));
		// A fixed sleep is used because nothing shows up when the send is refused; after it the
		// screen must still be open with no reply sent.
		Thread.sleep(300);
		assertFalse(screen.isFinishing());
		assertTrue(gateway.calls("PostReply").isEmpty());
	}

	@Test
	public void sharedLongUrlIsShortenedAndTweeted() throws Exception {
		signIn("tw", "tomt");
		String longUrl = "http://example.com/articles/2011/03/a-rather-long-address-for-a-tweet";
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, longUrl);
		final TwitterTweetUpdate screen = Robolectric.buildActivity(TwitterTweetUpdate.class, share).setup().get();
		final EditText edit = (EditText) screen.findViewById(R.id.tweet_edit);
		// The stub's short URLs contain "/s/", so this waits until the field's long URL has been
		// replaced.
		waitFor("short url", () -> edit.getText().toString().contains("/s/"));
		assertEquals(longUrl, gateway.calls("GetShortURL").get(0).params.get("sLongUrl"));
		// The trimmed field text is the short URL alone, so the tweet must carry exactly it.
		String shortUrl = edit.getText().toString().trim();
		click(screen.getWindow().getDecorView(), screen.getString(R.string.update));
		waitFor("tweet", () -> !gateway.calls("PostTweet").isEmpty());
		assertEquals(shortUrl, gateway.calls("PostTweet").get(0).params.get("sTweet").trim());
	}
}
