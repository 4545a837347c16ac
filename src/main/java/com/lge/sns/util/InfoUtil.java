/*
 * Answers fixed model and feature questions for the app, and tests whether the device manufacturer
 * matches a set of accepted names. The set is filled once at class load; when the platform reports
 * "unknown" as manufacturer, one more name is read from a bundled properties resource. The other
 * methods return constants.
 */
package com.lge.sns.util;

import android.os.Build;

import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class InfoUtil {
    /**
     * Case-insensitive ordering lets contains match "lge" as well as "LGE".
     */
    private static final Set<String> MANUFACTURER_SET = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    static {
        MANUFACTURER_SET.add("LG ELECTRONICS INC.");
        MANUFACTURER_SET.add("LG ELECTRONICS");
        MANUFACTURER_SET.add("LGE");
        MANUFACTURER_SET.add("LGE.");
        // Any failure while loading the resource is swallowed, which leaves only the four built-in
        // names.
        try {
            if (Build.MANUFACTURER.equals("unknown")) {
                Properties prop = new Properties();
                Util.loadProperties(prop, "/good.properties");
                String emulManufacturer = (String) prop.get("manufacturer");
                if (emulManufacturer != null) {
                    MANUFACTURER_SET.add(emulManufacturer);
                }
            }
        } catch (Exception e) {
            // no action
        }
    }


    public static String getBaseModel() {
        return "star";
    }

    public static boolean isMyspaceEnabled() {
        return true;
    }

    public static boolean isLoginWhiteThemeEnabled() {
        return true;
    }

    public static boolean isSmartBoxEnabled() {
        return false;
    }

    public static boolean isOptimusGuiEnabled() {
        return true;
    }

    /**
     * Compares Build.MANUFACTURER against the set ignoring case, so "Lge" counts as a match.
     */
    public static boolean isSecurity() {
        return MANUFACTURER_SET.contains(Build.MANUFACTURER);
    }

    /**
     * With getBaseModel returning "star", the "star" branch is taken, and every branch gives
     * "1.1".
     */
    public static String getSnsVersion() {
        String snsVersion="1.1";
        if (getBaseModel().equals("alohaglobal")) {
            snsVersion = "1.1";
        } else if (getBaseModel().equals("swiftmr")) {
            snsVersion = "1.1";
        } else if (getBaseModel().equals("thunderc")) {
            snsVersion = "1.1";
        } else if (getBaseModel().equals("hub")) {
            snsVersion = "1.1";
        } else if (getBaseModel().equals("star")) {
            snsVersion = "1.1";
        }

        return snsVersion;
    }
}
