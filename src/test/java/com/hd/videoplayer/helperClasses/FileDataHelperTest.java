/*
 * Checks getFileSize at zero, just below one kilobyte (shown with a grouping comma) and exactly
 * one kilobyte.
 */
package com.hd.videoplayer.helperClasses;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileDataHelperTest {

    @Test
    public void aSizeTakesTheLargestUnitThatKeepsItAtOneOrMore() {
        assertEquals("0 B", FileDataHelper.getFileSize(0));
        assertEquals("1,023 B", FileDataHelper.getFileSize(1023));
        assertEquals("1 KB", FileDataHelper.getFileSize(1024));
        // 2621440 bytes is 2.5 in units of 1024², hence "2.5 MB".
        assertEquals("2.5 MB", FileDataHelper.getFileSize(5L * 1024 * 1024 / 2));
    }
}
