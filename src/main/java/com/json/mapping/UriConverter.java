/*
 * Converts between android.net.Uri and its string form for a mapping's converter, through a lazily
 * created shared instance.
 */
package com.json.mapping;

import android.net.Uri;

import com.d.d.AppException;

public class UriConverter implements ValueConverter {
    private static String TAG = UriConverter.class.getSimpleName();
    private static UriConverter instance;

    public static synchronized UriConverter getInstance() {
        if (instance == null) {
            instance = new UriConverter();
        }
        return instance;
    }

    @Override
    public Object convertToJson(Object input) throws AppException {
        if (input == null) {
            return null;
        }
        if (input instanceof Uri) {
            Uri uri = (Uri)input;
            // Writing gives the Uri's string form; any non-Uri value, even a String, is the -11
            // error.
            return uri.toString();
        }
        throw new AppException(-11, TAG, "Cannot convert from Uri to String with input type: "  + input.getClass());
    }

    @Override
    public Object convertFromJson(Object input) throws AppException {
        if (input == null) {
            return null;
        } else if (input instanceof String) {
            return Uri.parse((String)input);
        }
        throw new AppException(-11, TAG, "Cannot convert from " + input.getClass() + " to URI");
    }
}
