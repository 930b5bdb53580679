/*
 * Checks the main screen's start flow under Robolectric: launch() builds MainActivity through
 * create, start and resume, waits for the background folder scan, then drains the main looper so
 * posted work and any started activity are in place. Tests read started intents from the
 * activity's shadow, which hands each one out once, so later reads see only newer starts. The
 * plans page is started on every launch until "Later" is chosen. Back presses move from clearing a
 * selection to the exit sheet.
 */
package com.app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ads.core.keys.ExtraKeys;
import app.cleaner.common.FolderScanTask;
import engine.app.exitapp.ExitAdsType2Activity;
import engine.app.inapp.BillingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits at most 500 × 10 ms, about 5 s, for the scan to go idle and then goes on either
        // way, so a slow scan can leave the list unfilled.
        for (int i = 0; i < 500 && !FolderScanTask.isIdle(); i++)
            Thread.sleep(10);
        // Runs the tasks the scan and setup posted to the main thread; without it the fragment and
        // started intents may not reflect them yet.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void opensPlansAsStartScreenUntilLaterIsChosen() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.cleanerFragment.isResumed());
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingListActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isFromSplash", false));

        BillingListActivity plans = Robolectric.buildActivity(BillingListActivity.class, start).setup().get();
        plans.findViewById(billing.library.resources.R.id.laterText).performClick();
        // A second launch in the same test starting nothing shows that the "Later" choice outlives
        // the activity that took it.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void menuItemOpensPlansFromElsewhere() throws Exception {
        MainActivity activity = launch();
        // Takes the plans intent started on launch off the queue, so the next read sees only what
        // the menu item starts.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.action_plans);
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingListActivity.class.getName(), plans.getComponent().getClassName());
        assertFalse(plans.getBooleanExtra("isFromSplash", true));
    }

    @Test
    public void backClearsSelectionThenOpensExitSheet() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).getNextStartedActivity();
        // A long click puts the list into selection mode, so the first back press only leaves that
        // mode and starts nothing; the second opens the exit sheet.
        activity.findViewById(R.id.rl_Image).performLongClick();
        activity.onBackPressed();
        assertFalse(activity.cleanerFragment.selectionMode);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitAdsType2Activity.class.getName(), exit.getComponent().getClassName());
        assertEquals("exit_type_2", exit.getStringExtra(ExtraKeys.INSTANCE.getExitTypeKey()));
    }
}
