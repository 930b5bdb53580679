/*
 * Starts the app from its manifest launch intent, lets the background folder scan settle and
 * drains the main looper, then passes the launcher to show(). show() prints every visible
 * non-empty text in the window's view tree through printTexts() and renders the decor view into a
 * PNG. If the launcher queued another activity, that one is built from the queued intent and shown
 * the same way.
 */
package com.app.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cleaner.common.FolderScanTask;
import engine.app.inapp.BillingListActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command, not part of the test suite: starts the app as Android does (the
 * launcher of the manifest built and resumed), prints the texts each screen shows and writes a
 * picture of it to target/. It runs on the stand-ins of stubs/ (ad placeholders) and the real billing
 * client, which answers "unavailable" here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager builds the intent from the manifest's launcher entry, so the
        // activity gets the same action and category as a real start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Same bounded wait as the tests use: at most 500 × 10 ms, after which it goes on even if
        // the scan is still running.
        for (int i = 0; i < 500 && !FolderScanTask.isIdle(); i++)
            Thread.sleep(10);
        ShadowLooper.idleMainLooper();
        show(launcher, "list");
        // On a first start the launcher opens the plans page as its start screen.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Null when the launcher started nothing, in which case only the list screen is printed.
        if (next != null)
            show(Robolectric.buildActivity(BillingListActivity.class, next).setup().get(), "plans");
    }

    /**
     * The window must already be laid out: its width and height size the bitmap, and
     * Bitmap.createBitmap throws when either is zero.
     */
    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing fills real pixels only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        String file = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the picture.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    /**
     * Depth-first walk of the tree; a view that is not VISIBLE stops the walk for its whole
     * subtree, so text inside a hidden parent is never printed even if the child itself is
     * visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit fields are TextViews too, so their labels print; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
