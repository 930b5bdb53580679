/*
 * Robolectric tests of the cleaner list against real files written under the emulated external
 * storage. Setup writes three files in the older location and one video in the newer location,
 * adds the list to a plain host activity and waits for its scans. The tests check row texts and
 * totals, the category screens a tap opens and the rescan their delete triggers, and selection
 * mode with its confirm screen and bulk delete. Scans run on a thread pool and report through the
 * main looper, so every check first waits with awaitScans.
 */
package app.cleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cleaner.common.FolderScanTask;
import app.cleaner.common.ScanEvent;
import com.app.filemanager.R;
import com.application.whatsCleanner.ChatMessageDeleteActivity;
import com.application.whatsCleanner.activity.FileDisplayGrid;
import com.application.whatsCleanner.activity.FileDisplaySingle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CleanerFragmentTest {
    private static final String MEDIA = "WhatsApp/Media/";
    private ActivityController<AppCompatActivity> host;
    private CleanerFragment list;
    private File image1, image2, database;

    /**
     * Writes a zero-filled file of the given length and creates missing parent folders, so the
     * file's size is exactly bytes.
     */
    private static File make(String path, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper each round to deliver posted
     * reports. The final idle is needed because the counter drops only after a scan has posted, so
     * the last report may still be queued when isIdle turns true.
     */
    private static void awaitScans() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (FolderScanTask.isIdle())
                break;
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) list.requireView().findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return list.requireView().findViewById(id);
    }

    private Intent nextStarted() {
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Before
    public void openList() throws Exception {
        image1 = make(MEDIA + "WhatsApp Images/a.jpg", 100);
        // Placed in a subfolder to show that scans descend into subfolders.
        image2 = make(MEDIA + "WhatsApp Images/Sent/b.jpg", 200);
        database = make("WhatsApp/Databases/msgstore.db", 2048);
        // A video in the newer location, type 11, so the video row counts it.
        make("Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/v.mp4", 1000);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        list = new CleanerFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        awaitScans();
    }

    @After
    public void closeList() throws Exception {
        // Waits first so no scan reports into a destroyed host; sticky events are cleared so one
        // test's ScanEvent does not reach the next.
        awaitScans();
        host.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void scansFillRowsTotalsAndAdSlots() {
        // 100 + 200 = 300 bytes stays in B; 1000 is under 1024 and also stays in B; 2048 / 1024 =
        // 2 gives "2 KB".
        assertEquals("2 files | 300 B", text(R.id.tv_ImageDetails));
        assertEquals("1 files | 1000 B", text(R.id.tv_VideoDetails));
        assertEquals("1 files | 2 KB", text(R.id.tv_DataBaseDetails));
        assertEquals("No files", text(R.id.tv_AudioDetails));
        assertEquals("Total files: 4", text(R.id.totalFiles));
        // All four files come to 100 + 200 + 1000 + 2048 = 3348 bytes, or 3.27 KB, shown as the
        // number "3.3" and the unit " KB" in two views.
        assertEquals("3.3", text(R.id.totalMB));
        assertEquals(" KB", text(R.id.filetextMB));
        for (int bar : new int[]{R.id.pbImage, R.id.pbVideo, R.id.pbAudio, R.id.pbVoice, R.id.pbDocument,
                R.id.pbDatabase, R.id.pbGIF, R.id.pbProfile, R.id.pbWallpaper})
            assertEquals(View.GONE, view(bar).getVisibility());
        assertEquals("Banner ad", ((TextView) ((ViewGroup) view(R.id.adsbanner)).getChildAt(0)).getText());
        assertEquals("Banner ad", ((TextView) ((ViewGroup) view(R.id.adsLayout)).getChildAt(0)).getText());
        assertEquals("Native ad", ((TextView) ((ViewGroup) view(R.id.dashboardAds)).getChildAt(0)).getText());
    }

    @Test
    public void listThatLeavesBeforeItsScansReportIgnoresThem() throws Exception {
        CleanerFragment left = new CleanerFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
        // Removed before awaitScans delivers its reports; the test passes when delivering them
        // does not throw and the fragment stays detached.
        host.get().getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        awaitScans();
        assertFalse(left.isAdded());
    }

    @Test
    public void tapOpensCategoryScreenWhoseDeleteRescansTheList() throws Exception {
        view(R.id.rl_DataBase).performClick();
        Intent single = nextStarted();
        assertEquals(FileDisplaySingle.class.getName(), single.getComponent().getClassName());
        assertEquals("Database", single.getStringExtra("name"));

        view(R.id.rl_Image).performClick();
        Intent grid = nextStarted();
        assertEquals(FileDisplayGrid.class.getName(), grid.getComponent().getClassName());
        assertEquals("Image", grid.getStringExtra("name"));
        // The list goes to the background, as it would under the new screen.
        host.pause().stop();
        FileDisplayGrid screen = Robolectric.buildActivity(FileDisplayGrid.class, grid).setup().get();
        awaitScans();
        RecyclerView files = screen.findViewById(R.id.fileList);
        // Only the older image folder has files, so the grid shows image1 and image2; the newer
        // folder's scan reports an empty list.
        assertEquals(2, files.getChildCount());
        View first = files.getChildAt(0);
        // Clicking the check box row checks it and adds that file to picked.
        first.performClick();
        screen.findViewById(R.id.deleteSelected).performClick();
        assertEquals(1, screen.files.size());
        // Which file the first row holds depends on listing order, so the test only checks that
        // one of the two is gone.
        assertFalse(image1.exists() && image2.exists());
        assertEquals(8888L, EventBus.getDefault().getStickyEvent(ScanEvent.class).getCode());

        // Back in the foreground, the list picks up the sticky event and rescans, so it counts
        // only the remaining image.
        host.restart().resume();
        awaitScans();
        assertEquals("1 files | " + (image1.exists() ? "100 B" : "200 B"), text(R.id.tv_ImageDetails));
        assertEquals("Total files: 3", text(R.id.totalFiles));
    }

    @Test
    public void selectConfirmAndDeleteCategories() throws Exception {
        // A long click enters selection mode with that row already selected.
        view(R.id.rl_Image).performLongClick();
        assertEquals(View.VISIBLE, view(R.id.deleteFolder).getVisibility());
        assertEquals(View.GONE, view(R.id.topFrame).getVisibility());
        assertEquals(list.getResources().getColor(R.color.Trans),
                ((ColorDrawable) view(R.id.rl_Image).getBackground()).getColor());
        view(R.id.rl_Audio).performClick();
        view(R.id.rl_Video).performClick();
        // Image, Audio and Video are selected; a second tap on Video drops it again.
        assertEquals("3 selected", text(R.id.selectionCount));
        view(R.id.rl_Video).performClick();
        assertEquals("2 selected", text(R.id.selectionCount));
        view(R.id.rl_Image).performLongClick();
        assertEquals("2 selected", text(R.id.selectionCount));
        // While selecting, taps select rows and open no category screen.
        assertNull(nextStarted());

        view(R.id.deleteFile).performClick();
        Intent confirm = nextStarted();
        assertEquals("cleaner_whatsapp", confirm.getStringExtra("file_type"));
        // Cancelling only finishes the screen, so no broadcast is sent and the files remain.
        ChatMessageDeleteActivity cancelled = Robolectric.buildActivity(ChatMessageDeleteActivity.class, confirm).setup().get();
        cancelled.findViewById(R.id.cancelDelete).performClick();
        assertTrue(cancelled.isFinishing());
        awaitScans();
        assertTrue(image1.exists());

        ChatMessageDeleteActivity screen = Robolectric.buildActivity(ChatMessageDeleteActivity.class, confirm).setup().get();
        screen.findViewById(R.id.confirmDelete).performClick();
        assertTrue(screen.isFinishing());
        // Runs main-looper tasks one at a time, at most 100, until handling the broadcast shows
        // the progress dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing()); // the broadcast's step leaves it up while files are deleted
        // Waits up to about five seconds for the deletion to finish and dismiss the dialog.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        awaitScans();
        assertFalse(image1.exists() || image2.exists());
        assertTrue(database.exists());
        // Audio was selected but has no files, so a toast reports it.
        assertEquals("No audio files found", ShadowToast.getTextOfLatestToast());
        assertEquals("No files", text(R.id.tv_ImageDetails));
        assertEquals("Total files: 2", text(R.id.totalFiles));
        assertEquals(View.GONE, view(R.id.deleteFolder).getVisibility());

        // Selecting a single row and then deselecting it ends selection mode and brings the header
        // back.
        view(R.id.rl_Video).performLongClick();
        view(R.id.rl_Video).performClick();
        assertEquals(View.GONE, view(R.id.deleteFolder).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.topFrame).getVisibility());
    }
}
