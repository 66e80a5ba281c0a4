/*
 * Builds a string of n random decimal digits, each 0 to 9, so leading zeros occur; n of zero or
 * less gives empty text.
 */
package com.velrivan.media;

import java.util.Random;

public class RandomDigitGenerator {
    public static String generateDigits(int n) {
        Random random = new Random();
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < n; i++) {
            number.append(random.nextInt(10));
        }
        return number.toString();
    }
}
