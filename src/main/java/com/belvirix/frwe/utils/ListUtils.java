/*
 * List checks that treat null as an empty list, so callers need no null test of their own before
 * asking about emptiness or size.
 */
package com.belvirix.frwe.utils;

import java.util.List;

public class ListUtils {

    /**
     * null 或没有元素时返回 true
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * null 时返回 0
     */
    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
