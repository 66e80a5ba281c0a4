package com.json.mapping;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.d.d.AppException;

/** Value converter mapping from JSON date to Date
 *
 * The pattern used is datePattern, which the host application may change.
 */
@Deprecated
public class DateConverter implements ValueConverter {
    private static String TAG = DateConverter.class.getSimpleName();
    private static DateConverter instance;
    public static String datePattern = "yyyy-MM-dd";
    /**
     * Built once from the initial datePattern. convertToJson formats with whichever format was set
     * last, so a changed datePattern only affects output after a parse has rebuilt this. Both
     * conversions are synchronized on the shared instance, as SimpleDateFormat is not thread-safe.
     */
    private static DateFormat dateFormat = new SimpleDateFormat(datePattern);

    public static synchronized DateConverter getInstance() {
        if (instance == null) {
            instance = new DateConverter();
        }
        return instance;
    }

    @Override
    public synchronized Object convertToJson(Object input) throws AppException {
        if (input == null) {
            return null;
        }
        if (input instanceof Date) {
            return dateFormat.format((Date) input);
        }
        throw new AppException(-11, TAG, "Unable convert from input type: "  + input.getClass());
    }

    @Override
    public synchronized Object convertFromJson(Object input) throws AppException {
        // Null or empty text maps to null instead of raising an error.
        if ((input == null) || input.toString().isEmpty() || input.toString().equalsIgnoreCase("")) {
            return null;
        } else if (input instanceof String) {
            try {
                // Rebuilt on each parse so the current datePattern applies. This also replaces the
                // format convertToJson uses.
                dateFormat = new SimpleDateFormat(datePattern);
                return dateFormat.parse((String)input);
            } catch (ParseException e) {
                // not parseable, reported as a conversion error below
            }
        }
        // Reached for non-String input and for text the pattern cannot parse. Both give code -11.
        throw new AppException(-11, TAG, "Unable convert Json from type: "  + input.getClass());
    }
}
