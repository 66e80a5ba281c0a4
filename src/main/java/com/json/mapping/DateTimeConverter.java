package com.json.mapping;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.d.d.AppException;

/** Value converter mapping from JSON date-time or date to Date
 *
 * Date-time values are tried first with dateTimePattern, then with datePattern.
 */
public class DateTimeConverter implements ValueConverter {
    private static String TAG = DateTimeConverter.class.getSimpleName();
    private static DateTimeConverter instance;

    /**
     * The output format, built from dateTimePattern; parsing uses formats of its own.
     */
    private static DateFormat dateFormat;
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static String datePattern = "yyyy-MM-dd";
    static {
        dateFormat = new SimpleDateFormat(dateTimePattern);
    }

    public static synchronized DateTimeConverter getInstance() {
        if (instance == null) {
            instance = new DateTimeConverter();
        }
        return instance;
    }

    @Override
    public Object convertToJson(Object input) throws AppException {
        if (input == null) {
            return null;
        }
        if (input instanceof Date) {
            return dateFormat.format((Date) input);
        }
        throw new AppException(-11, TAG, "Unable convert from input type: "  + input.getClass());
    }

    @Override
    public Object convertFromJson(Object input) throws AppException {
        // Null or empty text maps to null instead of raising an error.
        if ((input == null) || input.toString().isEmpty() || input.toString().equalsIgnoreCase("")) {
            return null;
        } else if (input instanceof String) {
            try {
                // The full date-time pattern is tried first. Text with only a date fails here and
                // falls through to datePattern.
                return new SimpleDateFormat(dateTimePattern).parse((String)input);
            } catch (ParseException ex1) {
                try {
                    return new SimpleDateFormat(datePattern).parse((String)input);
                } catch (ParseException ex2) {
                    // not parseable, reported as a conversion error below
                }
            }
        }
        // Reached for non-String input and for text that neither pattern can parse.
        throw new AppException(-11, TAG, "Unable convert Json from type: " + input.getClass());
    }
}
