// Stand-in for the AI recognition SDK (not served by any registry): its string helper.
package com.dravivia.ai.sdk.client.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
