/*
 * Static helpers used across the app: lenient, null-tolerant string and number conversion, random
 * local ids and HTML entity decoding. It also holds screen-density conversions, relative time text
 * and loading properties from the class path. The only shared state is one Random, and the Android
 * helpers need a Context or the device's storage state.
 */
package com.lge.sns.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;

import com.lge.sns.Global;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

public class Util {

    private static final Random RANDOM = new Random();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * null becomes "".
     */
    public static String nvl(String s) {
        return s == null ? "" : s;
    }

    /**
     * Lenient: null, blank or non-numeric text gives 0.
     */
    public static int parseInt(String s) {
        try {
            // A null s throws NullPointerException at trim, and the catch turns that into 0 along
            // with overflow and non-numeric text: "007" gives 7, while "2147483648" gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * A positive long as decimal text, used as a temporary local id (never 0, which marks "no
     * local id").
     */
    public static String randomValue() {
        // The mask clears the sign bit and the OR sets the lowest bit, so the result is odd and
        // between 1 and Long.MAX_VALUE. A draw of 0 gives 1, and a draw of -2 gives
        // Long.MAX_VALUE.
        return Long.toString((RANDOM.nextLong() & Long.MAX_VALUE) | 1L);
    }

    /**
     * Every character of delim separates tokens; empty tokens are skipped. null gives an empty
     * array.
     */
    public static String[] getTokens(String s, String delim) {
        if (s == null) {
            return new String[0];
        }
        StringTokenizer st = new StringTokenizer(s, delim);
        // countTokens sizes the array before any token is read, so "a,,b" split on "," gives
        // exactly two entries.
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = st.nextToken();
        }
        return tokens;
    }

    /**
     * Replaces the HTML character references the servers send (&amp;amp; &amp;lt; &amp;gt;
     * &amp;quot; &amp;apos; &amp;nbsp; and numeric &amp;#NN; / &amp;#xNN;) with their characters.
     */
    public static String convertHtmlChar(String s) {
        // With no '&' present, the same string instance comes back without copying.
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            // A reference is tried only when a ';' follows within ten characters and the name
            // between them is not empty. In "a &amp; b" the name "amp" becomes "&", while "&;" or
            // an '&' whose ';' lies further on is copied as is.
            String rep = semi > i + 1 && semi - i <= 10 ? entity(s.substring(i + 1, semi)) : null;
            if (rep != null) {
                sb.append(rep);
                // Scanning resumes after the ';' and the replacement is not rescanned, so
                // "&amp;lt;" decodes to "&lt;", not "<".
                i = semi + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static String entity(String name) {
        if (name.equals("amp")) return "&";
        if (name.equals("lt")) return "<";
        if (name.equals("gt")) return ">";
        if (name.equals("quot")) return "\"";
        if (name.equals("apos")) return "'";
        if (name.equals("nbsp")) return "\u00a0";
        // name is never empty here, because the caller requires at least one character between '&'
        // and ';'.
        if (name.charAt(0) == '#') {
            try {
                boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
                // "#65" and "#x41" both give "A". A bad number, or a code point Character.toChars
                // rejects, lands in the catch, and the reference is kept as written.
                int code = hex ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                return new String(Character.toChars(code));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Keeps only the digits, e.g. "12 photos" gives "12". null stays null.
     */
    public static String getOnlyNumerics(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, and they are kept as they are.
            if (Character.isDigit(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    public static String getSnsNamebySnsId(String snsId) {
        return Global.getSnsName(snsId);
    }

    public static boolean isSdPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * dp to pixels, rounded.
     */
    public static int convertToPixel(int dp, Context context) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    /**
     * pixels to dp, rounded.
     */
    public static int convertToDip(int px, Context context) {
        // 5 px at density 1.5 is about 3.33, plus 0.5 gives 3.83, which truncates to 3 dp.
        return (int) (px / getDensity(context) + 0.5f);
    }

    /**
     * "5 minutes ago" style text for the span from "from" to "to", in minutes at the finest. A
     * null from gives "".
     */
    public static String getRelativeTimeSpanString(Context context, Date from, Date to) {
        return getRelativeTimeSpanString(context, from, to, false);
    }

    /**
     * Every network shows the same wording, so snsId does not change the text.
     */
    public static String getRelativeTimeSpanString(Context context, Date from, Date to, String snsId) {
        return getRelativeTimeSpanString(context, from, to, false);
    }

    /**
     * abbreviate gives the short form ("5 min. ago") the widgets use.
     */
    public static String getRelativeTimeSpanString(Context context, Date from, Date to, boolean abbreviate) {
        if (from == null) {
            return "";
        }
        // A null to measures the span up to the current clock.
        long now = to == null ? System.currentTimeMillis() : to.getTime();
        int flags = abbreviate ? DateUtils.FORMAT_ABBREV_RELATIVE : 0;
        // Minute resolution means the text never counts seconds.
        return DateUtils.getRelativeTimeSpanString(from.getTime(), now, DateUtils.MINUTE_IN_MILLIS, flags)
                .toString();
    }

    /**
     * Loads a class-path properties file such as "/good.properties" into prop. A missing or
     * unreadable file leaves prop as it was.
     */
    public static void loadProperties(Properties prop, String resource) {
        // A leading '/' makes the name absolute on the class path rather than relative to this
        // class's package.
        InputStream is = Util.class.getResourceAsStream(resource);
        if (is == null) {
            Logging.w("Util", "loadProperties: not found " + resource);
            return;
        }
        try {
            // Properties.load adds to prop, replacing the values of keys the file repeats and
            // keeping all other entries.
            prop.load(is);
        } catch (Exception e) {
            Logging.w("Util", "loadProperties: " + resource, e);
        } finally {
            // The stream is closed on every path once it is opened, including when load fails.
            try {
                is.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
