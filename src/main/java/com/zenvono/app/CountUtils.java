/*
 * Static conversion helpers, with no shared state, for sizes, timestamps in seconds and
 * percentages shown as text.
 */
package com.zenvono.app;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CountUtils {
    // size is given in megabytes
    public static long getBtye(String size) {
        if (!TextUtils.isEmpty(size)) {
            // "1.5" gives 1.5 × 1048576 = 1572864 bytes; text that is not a number throws
            // NumberFormatException.
            return (long) (Double.parseDouble(size) * 1024.0d * 1024.0d);
        }
        return 0L;
    }

    public static int getMb(long size) {
        if (size != 0) {
            // Integer division truncates, so 1572864 gives 1 and anything under 1048576 gives 0.
            return (int) ((size / 1024) / 1024);
        }
        return 0;
    }

    // timestamps are in seconds
    public static String getDate(long timestamp) {
        String date = null;
        try {
            // Seconds are multiplied by 1000 for Date and formatted in the default time zone; on
            // any exception null is returned.
            Date d = new Date(timestamp * 1000);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            date = sf.format(d);
        } catch (Exception e) {
        }
        return date;
    }

    public static String getDate(String timestamp) {
        String date = null;
        try {
            // An unparsable string makes this return null, whereas getSpecificDate lets the
            // NumberFormatException propagate.
            Date d = new Date(Long.parseLong(timestamp) * 1000);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            date = sf.format(d);
        } catch (Exception e) {
        }
        return date;
    }

    public static String getSpecificDate(String timestamp) {
        Date d = new Date(Long.parseLong(timestamp) * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(d);
    }

    public static String getRatio(int total, int remain) {
        if (total == 0) {
            return "0%";
        }
        // Integer math drops the remainder: remain 3 of total 8 gives 300 / 8 = 37, so "37%".
        return (remain * 100) / total + "%";
    }
}
