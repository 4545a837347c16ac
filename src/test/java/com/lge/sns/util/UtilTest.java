package com.lge.sns.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class UtilTest {

	@Test
	public void serverTextIsParsedLenientlySplitAndUnescaped() {
		assertEquals(42, Util.parseInt(" 42 "));
		assertEquals(0, Util.parseInt("n/a"));
		assertEquals(0, Util.parseInt(null));
		assertEquals(1300000000123L, Util.parseLong("1300000000123"));
		assertArrayEquals(new String[] { "100002", "100003" }, Util.getTokens("100002,,100003,", ","));
		assertEquals(0, Util.getTokens(null, ",").length);
		assertEquals("Tom & \"Jerry\" <3 \u00e9\u00e9 &bogus; & ;", Util.convertHtmlChar("Tom &amp; &quot;Jerry&quot; &lt;3 &#233;&#xE9; &bogus; & ;"));
		assertEquals("12", Util.getOnlyNumerics("12 photos"));
		assertTrue(Long.parseLong(Util.randomValue()) > 0);
	}

	@Test
	public void propertiesAreLoadedFromTheClassPathAndAMissingFileChangesNothing() {
		Properties p = new Properties();
		Util.loadProperties(p, "/good.properties");
		assertEquals("com.lge.sns", p.getProperty("application_id"));
		Util.loadProperties(p, "/no-such.properties");
		assertEquals("com.lge.sns", p.getProperty("application_id"));
		assertNull(p.getProperty("manufacturer"));
	}

	@Test
	public void hangulSyllablesIndexUnderTheirInitialConsonant() {
		String[] chosung = "\u3131 \u3132 \u3134 \u3137 \u3138 \u3139 \u3141 \u3142 \u3143 \u3145 \u3146 \u3147 \u3148 \u3149 \u314a \u314b \u314c \u314d \u314e".split(" ");
		assertEquals('\u3131', HanUtils.getHangulInitialSound('\uac00', chosung)); // first syllable
		assertEquals('\u314e', HanUtils.getHangulInitialSound('\ud55c', chosung));
		assertEquals('\u314e', HanUtils.getHangulInitialSound('\ud7a3', chosung)); // last syllable
		assertEquals('\u3134', HanUtils.getHangulInitialSound('\ub098', chosung));
		assertEquals('A', HanUtils.getHangulInitialSound('A', chosung));
	}

	@Test
	public void displayNamesSplitIntoGivenAndFamilyNameForTheContactsMatch() {
		// the app's word lists (strings.xml common_name_*)
		NameSplitter splitter = new NameSplitter("MR, MRS, MS, MISS, DR, PROF, REV, SIR", "DA, DE, DEL, DER, DI, DU, LA, LE, ST, VAN, VON",
				"JR, SR, II, III, IV, ESQ, PHD, MD", "AND, OR, &");
		assertEquals("John|Smith", split(splitter, "Dr. John Paul Smith Jr."));
		assertEquals("Ludwig|van Beethoven", split(splitter, "Ludwig van Beethoven"));
		assertEquals("John and Mary|Smith", split(splitter, "John and Mary Smith"));
		assertEquals("Cher|null", split(splitter, "Cher"));
		assertEquals("null|null", split(splitter, null));
	}

	private static String split(NameSplitter splitter, String fullName) {
		NameSplitter.Name name = new NameSplitter.Name();
		splitter.split(name, fullName);
		return name.getGivenNames() + "|" + name.getFamilyName();
	}
}
