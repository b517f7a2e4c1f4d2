package com.priberix.pop.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式处理
 */
public class TimeTool {

    /**
     * 时间戳转时间
     * @param s 时间戳
     * @param format 时间格式，默认yyyy-MM-dd HH:mm:ss
     * @return 时间
     */
    public static String timeStamp2Date(Long s, String format) {
        // A null or empty format falls back to yyyy-MM-dd HH:mm:ss. s must not be null, because it
        // is unboxed for Date.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(s));
    }

    /**
     * 时间转时间戳
     * @param date_str 时间
     * @param format 时间格式
     * @return 时间戳，解析失败时为0
     */
    public static Long date2TimeStamp(String date_str, String format) {
        // Returns 0 on any failure, including a null format or unparseable text, so 0 cannot be
        // told apart from the epoch.
        long s = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            s = sdf.parse(date_str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static Long timeStamp() {
        return System.currentTimeMillis();
    }
}
