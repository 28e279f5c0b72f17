package com.hd.videoplayer.helperClasses;

import java.text.DecimalFormat;

public class FileDataHelper {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count in the largest unit that keeps it at 1 or more, with one decimal at most. For
     * example, 1536 gives "1.5 KB" and 500 gives "500 B".
     */
    public static String getFileSize(long size) {
        // log10 needs a positive size.
        if (size <= 0) {
            return "0 B";
        }
        // Floor of log base 1024: 1023 gives 0 (B), 1024 gives 1 (KB).
        int unit = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }
}
