/*
 * Checks Global's lookup tables per network id. Known ids must map to titles, icons, names,
 * account types, preference keys and MIME types. Unknown ids must get defaults from the text
 * lookups, while the resource lookups must throw.
 */
package com.lge.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GlobalTest {

	@Test
	public void networkIdsMapToTheirResourcesNamesAndTypes() {
		assertEquals(R.string.title_facebook, Global.getStringResId("fb"));
		assertEquals(R.string.title_orkut, Global.getStringResId("ok"));
		assertEquals(R.drawable.twitter_36x36, Global.getStringIconId("tw"));
		assertEquals("Myspace", Global.getSnsName("ms"));
		assertEquals("com.lge.sns.twitter", Global.getAccountType("tw"));
		assertEquals("ms.sns.session.key", Global.getStringSessionKey("ms"));
		assertEquals("fb", Global.getSnsIdByMimeType("vnd.android.cursor.item/vnd.lge.sns.facebook.profile"));
	}

	@Test
	public void unknownIdsAreRejectedOrMappedToDefaults() {
		assertEquals("N/A", Global.getSnsName("xx"));
		assertEquals("", Global.getAccountType("xx"));
		assertEquals("", Global.getStringPasswordKey("xx"));
		// The MIME lookup is case-sensitive: an upper-case network name maps to no id.
		assertNull(Global.getSnsIdByMimeType("vnd.android.cursor.item/vnd.lge.sns.FACEBOOK.profile"));
		assertNull(Global.getSnsIdByMimeType(null));
		// Both a null and an unknown id must make the title lookup throw rather than return a
		// default.
		for (String id : new String[] { null, "xx" }) {
			try {
				Global.getStringResId(id);
				fail("title for " + id);
			} catch (RuntimeException expected) {
			}
		}
		// Orkut has a title but no icon
		try {
			Global.getStringIconId("ok");
			fail("icon for ok");
		} catch (RuntimeException expected) {
		}
	}
}
