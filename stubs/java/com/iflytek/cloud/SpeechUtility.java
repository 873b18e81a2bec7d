// Stand-in for the iFlytek speech SDK (a cloud service with no key here): keeps the app's
// parameters ("key=value,key=value", e.g. "appid=...") for the synthesizer.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {

    private static final String TAG = "SpeechUtility";

    private static volatile SpeechUtility utility;

    private final Map<String, String> params = new HashMap<>();

    private SpeechUtility(String initParams) {
        if (initParams == null) {
            return;
        }
        for (String pair : initParams.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public static synchronized SpeechUtility createUtility(Context context, String initParams) {
        utility = new SpeechUtility(initParams);
        if (Setting.isShowLog()) {
            Log.d(TAG, "createUtility appid = " + utility.params.get("appid"));
        }
        return utility;
    }
}
