/*
 * Turns fields of JSON server replies into plain Java values with fixed fallbacks, so the network
 * adapters never handle a JSONException for a single field. Each getter reads the named key as
 * text and treats the literal text "null" as absent. On a JSONException it prints the stack trace
 * and returns its default: an empty string, -1 for numbers, or false.
 */
package com.lge.sns.networkadapter.good;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodNetworkAdapter {

    /**
     * Reads "bResult" as text, so a missing key or the text "null" gives an empty string rather
     * than a number.
     */
    public String parseResult(JSONObject jsonObj) {
        return getJsonString(jsonObj, "bResult");
    }

    protected String getJsonString(JSONObject jsonObj, String name) {
        // Stays empty unless a real value is found, so callers get "" rather than null for a
        // missing key.
        String str = "";

        try {
            String value = jsonObj.getString(name);
            if (value != null) {
                if ("null".equals(value)) {
                    str = "";
                } else {
                    str = value;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return str;
    }

    protected long getJsonLong(JSONObject jsonObj, String name) {
        // -1 comes back both for a missing key and for the text "null", so a stored -1 can't be
        // told apart from either.
        long result = -1;

        try {
            String value = jsonObj.getString(name);
            if (value != null) {
                if (!value.equals("null")) {
                    result = Long.parseLong(value);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    protected double getJsonDouble(JSONObject jsonObj, String name) {
        double result = -1;

        try {
            String value = jsonObj.getString(name);
            if (value != null) {
                if (!value.equals("null")) {
                    result = Double.parseDouble(value);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    protected int getJsonInt(JSONObject jsonObj, String name) {
        int result = -1;

        try {
            if (!jsonObj.getString(name).equals("null")) {
                // Reads the same key a second time, now as a number; for example the text "7"
                // gives 7.
                result = jsonObj.getInt(name);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    protected boolean getJsonBoolean(JSONObject jsonObj, String name) {
        // Only "1" or "true" give true; "yes", "2", "" or a missing key all leave the result
        // false.
        boolean result = false;

        try {
            String value = jsonObj.getString(name);

            if ("0".equals(value) || "false".equals(value)) {
                result = false;
            } else if ("1".equals(value) || "true".equals(value)) {
                result = true;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
