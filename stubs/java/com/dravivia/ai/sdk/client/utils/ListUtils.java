// Stand-in for the AI recognition SDK (not served by any registry): its list helpers.
package com.dravivia.ai.sdk.client.utils;

import java.util.Collection;

public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
