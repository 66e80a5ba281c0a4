/*
 * Turns a string-array resource of bar-separated items into a HashMap, splitting each at the first
 * bar only, so "a|b|c" gives key a and value b|c. An item without a bar makes the whole result
 * null, and a later duplicate key wins.
 */
package com.velrivan.media;

import android.content.Context;
import android.support.annotation.ArrayRes;

import java.util.HashMap;
import java.util.Map;

public class ArrayMapParser {

    public static Map<String, String> loadStringArrayMap(Context context, @ArrayRes int arrayResourceId) {
        Map<String, String> map = null;
        try {
            String[] keyValuePairs = context.getResources().getStringArray(arrayResourceId);
            map = new HashMap<>();
            // Each entry has the form "key|value".
            for (String entry : keyValuePairs) {
                String key = entry.split("\\|", 2)[0];
                String value = entry.split("\\|", 2)[1];
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
}
