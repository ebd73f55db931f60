/*
 * Converts a byte count into a short size label, dividing by 1024 once per step from KB up to a
 * ceiling of TB.
 */
package com.belvirix.frwe.utils;

import java.util.Locale;

public class FileUtil {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    /**
     * 字节数转为带单位的文字。1024 以下按整数字节，例如 "0B"、"512B"；以上保留一位小数，例如
     * 1536 为 "1.5KB"，2097152 为 "2.0MB"。
     */
    public static String sizeAtUnit(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        double size = bytes / 1024.0;
        int unit = 0;
        // The loop stops at TB, so 2^50 bytes gives "1024.0TB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
    }
}
