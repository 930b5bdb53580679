/*
 * Three calls made in order for each scan; numFiles and size cover that one folder only and are
 * not a running total.
 */
package app.cleaner.common.listener;

import java.io.File;
import java.util.ArrayList;

/** Receives, on the main thread, what one FolderScanTask scan found. */
public interface FileScanCallback {
    void addFiles(ArrayList<File> files, int type, String path);

    void onScanProgress(int type, int numFiles, long size);

    void hideProgress(int type);
}
