/*
 * Checks that VersionComparator compares dotted versions part by part as integers, so 1.10 ranks
 * above 1.9 and 2 above 1.99.99, and counts absent trailing parts as zero.
 */
package com.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparatorTest {
    private final VersionComparator comparator = new VersionComparator();

    @Test
    public void partsCompareAsNumbersAndMissingPartsCountAsZero() {
        assertTrue(comparator.compare("1.2", "1.3.0") < 0);
        assertTrue(comparator.compare("1.10", "1.9") > 0);
        assertEquals(0, comparator.compare("1.2", "1.2.0"));
        assertTrue(comparator.compare("2", "1.99.99") > 0);
    }
}
