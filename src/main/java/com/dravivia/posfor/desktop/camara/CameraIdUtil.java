/*
 * Supplies default saved camera ids: on model C50, type 1 gives the main camera's id and type 2
 * the face camera's; any other case returns empty.
 */
package com.dravivia.posfor.desktop.camara;

import com.dravivia.posfor.desktop.utils.MLog;

public class CameraIdUtil {

    public static String getDefaultId(int type) {
        MLog.d("getDefaultId", "getPriviewSize:" + android.os.Build.MODEL);
        if (android.os.Build.MODEL.equals("C50")) {
            if (type == 1) {
                return "2008_3034_20871";
            } else if (type == 2) {
                return "2007_2316_13179";
            }
        }
        return "";
    }
}
