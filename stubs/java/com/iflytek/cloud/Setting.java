// Stand-in for the iFlytek speech SDK (a cloud service with no key here): SDK switches.
package com.iflytek.cloud;

public class Setting {

    private static volatile boolean showLog = false;

    private Setting() {
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    /** Used by the stand-in's own classes to decide whether to log. */
    static boolean isShowLog() {
        return showLog;
    }
}
