package com.app.util;

import java.util.Comparator;

/**
 * Compares dotted version names part by part as numbers, so "1.10" sorts above "1.9". A missing
 * part counts as 0, so "1.2" equals "1.2.0" and sorts below "1.3.0".
 */
public class VersionComparator implements Comparator<String> {
    @Override
    public int compare(String first, String second) {
        String[] left = first.split("\\.");
        String[] right = second.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long a = i < left.length ? Long.parseLong(left[i]) : 0;
            long b = i < right.length ? Long.parseLong(right[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
