/*
 * Converts between Calendar and the epoch-millisecond number stored in JSON, through a lazily
 * created shared instance that a mapping uses as its converter. Writing returns getTimeInMillis,
 * and reading builds a GMT Calendar from any Number.
 */
package com.json.mapping;

import java.util.Calendar;
import java.util.TimeZone;

import com.d.d.AppException;

public class CalendarConverter implements ValueConverter {
    private static String TAG = CalendarConverter.class.getSimpleName();
    private static CalendarConverter instance;

    /**
     * Lazily creates the single instance; it is synchronized so that concurrent first calls cannot
     * build two.
     */
    public static synchronized CalendarConverter getInstance() {
        if (instance == null) {
            instance = new CalendarConverter();
        }
        return instance;
    }

    @Override
    public Object convertToJson(Object input) throws AppException {
        if (input == null) {
            return null;
        }
        if (!(input instanceof Calendar)) {
            throw new AppException(-11, TAG, "Unable convert from input type: "  + input.getClass());
        }
        Calendar cal = (Calendar)input;
        return cal.getTimeInMillis();
    }

    @Override
    public Object convertFromJson(Object input) throws AppException {
        if (input == null) {
            return null;
        } else if (input instanceof Number) {
            Number num = (Number)input;
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-0:00"));
            cal.setTimeInMillis(num.longValue());
            return cal;
        } else {
            throw new AppException(-11, TAG, "Unable convert Json from type: "  + input.getClass());
        }
    }
}
