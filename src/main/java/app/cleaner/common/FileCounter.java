/*
 * Holds one int in a field and saves nothing, so a new instance always starts from zero.
 */
package app.cleaner.common;

import android.content.Context;

/** The running total of files the list's scans have reported; kept in memory only. */
public class FileCounter {
    private int count;

    public FileCounter(Context context) {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
