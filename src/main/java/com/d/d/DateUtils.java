package com.d.d;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * kk prints hours 1-24, so midnight shows as 24.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm:ss.SSS", Locale.US);
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * @return current device local date yyyyMMdd
     */
    public static String getCompactDate() {
        return compactDateFormat.format(new Date());
    }

    //A-Z小寫都是變數名稱，數字無效
    public static SimpleDateFormat createFormat(String format) {
        //MM = 月、hh = 12小時制、kk = 24小時制、mm = 分、ss = 秒、SSS = 毫秒
        return new SimpleDateFormat(format, Locale.TAIWAN);
    }

    /**
     * @param startMs start time, local time, Long
     * @param sec     如果在第幾秒就算 timeout，int
     * @return true = timeout.
     */
    public static boolean isTimeout(long startMs, int sec) {
        // sec is multiplied as an int, so it must stay below 2147484 seconds.
        return (getLocalTimeMillis() - startMs) >= sec * 1000;
    }

    /**
     * @return current device local current time
     */
    public static String getTimeString() {
        return timeFormat.format(new Date());
    }

    public static long getLocalTimeMillis() {
        // Adds only the raw offset, so daylight saving is not applied. The result is epoch millis
        // shifted to the local wall clock.
        return System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
    }

    /**
     * @return second of day. 1 = 00:00:01
     */
    public static int getSecondOfDay() {
        // Example: 90061000 local ms gives 90061 s, and 90061 % 86400 = 3661, which is 01:01:01.
        return (int) ((getLocalTimeMillis() / 1000) % 86400);
    }
}
