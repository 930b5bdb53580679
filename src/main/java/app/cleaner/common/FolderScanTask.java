/*
 * Each startScan maps a scan type to a folder and walks it recursively on a shared thread pool,
 * summing the file sizes. It then posts one task to the main looper that hands the whole result to
 * the callback. A static count of unfinished listings lets callers and tests tell when background
 * work has ended. Several tasks may run at once, and each reports only its own folder.
 */
package app.cleaner.common;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.cleaner.common.listener.FileScanCallback;

/**
 * Lists the files of one WhatsApp folder off the main thread, then reports them to the callback on
 * the main thread: addFiles, onScanProgress (count and total bytes), hideProgress.
 */
public class FolderScanTask {
    private static final String MEDIA = "WhatsApp/Media/";
    private static final String NEW_MEDIA = "Android/media/com.whatsapp/WhatsApp/Media/";
    /** Folder of each scan type 1 to 14, under external storage; 10-14 are the newer location. */
    private static final String[] FOLDERS = {null,
            MEDIA + "WhatsApp Images", MEDIA + "WhatsApp Video", MEDIA + "WhatsApp Audio",
            MEDIA + "WhatsApp Voice Notes", MEDIA + "WhatsApp Documents", "WhatsApp/Databases",
            MEDIA + "WhatsApp Animated Gifs", MEDIA + "WhatsApp Profile Photos", MEDIA + "WallPaper",
            NEW_MEDIA + "WhatsApp Animated Gifs", NEW_MEDIA + "WhatsApp Video", NEW_MEDIA + "WhatsApp Images",
            NEW_MEDIA + "WhatsApp Audio", NEW_MEDIA + "WhatsApp Documents"};
    /**
     * Shared by every task; a cached pool creates threads as needed, so scans of different types
     * run side by side.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    /**
     * Raised on the caller's thread before the job is queued and lowered in finally, so isIdle is
     * false from startScan's return until the listing ends, even if the listing throws.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private final FileScanCallback callback;

    public FolderScanTask(FileScanCallback callback) {
        this.callback = callback;
    }

    /** The folder scanned for a type from 1 to 14. */
    public static File folderFor(int type) {
        // Types outside 1 to 14 are not valid: slot 0 holds null, and higher numbers fall outside
        // the array.
        return new File(Environment.getExternalStorageDirectory(), FOLDERS[type]);
    }

    /** True when no scan is listing; its report may still wait on the main looper. */
    public static boolean isIdle() {
        return RUNNING.get() == 0;
    }

    public void startScan(final int type) {
        final File folder = folderFor(type);
        final Handler main = new Handler(Looper.getMainLooper());
        RUNNING.incrementAndGet();
        BACKGROUND.execute(() -> {
            try {
                ArrayList<File> files = new ArrayList<>();
                collect(folder, files); // a missing folder lists nothing
                long size = 0;
                for (File file : files)
                    size += file.length();
                final long total = size;
                // The three calls run in one posted task, so the callback always gets them
                // together and in this order; the background thread no longer touches files once
                // it is posted.
                main.post(() -> {
                    callback.addFiles(files, type, folder.getPath());
                    callback.onScanProgress(type, files.size(), total);
                    callback.hideProgress(type);
                });
            } finally {
                RUNNING.decrementAndGet();
            }
        });
    }

    private static void collect(File dir, ArrayList<File> out) {
        // listFiles gives null for a missing, unreadable or non-directory path; directories are
        // descended into and only other entries are collected.
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                collect(child, out);
            else
                out.add(child);
        }
    }
}
