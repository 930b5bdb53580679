/*
 * Static helpers for showing byte counts and deleting files.
 */
package app.cleaner.common.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FileUtils() {
    }

    /** The size as "number unit" with one space, in steps of 1024: 0 gives "0 B", 1536 "1.5 KB". */
    public static String formatSize(long bytes) {
        double value = bytes;
        int unit = 0;
        // The loop stops at TB, so larger values stay in TB and negative values stay in B; 3348
        // bytes becomes 3.27 KB and prints as "3.3 KB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // The decimal separator follows the default locale.
        return new DecimalFormat("0.#").format(value) + " " + UNITS[unit];
    }

    /** Deletes each file; one that cannot be deleted is left and the next is tried. */
    public static void deleteFiles(ArrayList<File> files) {
        for (File file : files)
            file.delete();
    }
}
