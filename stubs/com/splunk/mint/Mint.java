/*
 * Stand-in for Splunk MINT (com.splunk.mint.Mint), a crash-report service that is not served:
 * it keeps the session's extra data and sends nothing.
 */
package com.splunk.mint;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Mint {

    static final Map<String, String> extraData = new HashMap<>();

    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void addExtraData(String key, String value) {
        extraData.put(key, value);
    }
}
