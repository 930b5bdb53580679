/*
 * Drives the plans page under Robolectric, where the billing client reports itself unavailable.
 * open() starts the page as start screen or not through the "isFromSplash" extra, and tap() clicks
 * a row of the plan list. Owned plans live in static PurchaseState flags that the page both reads,
 * to label its button, and writes, on restored or bought purchases; each test clears them first.
 * Ending paths must finish with RESULT_OK and hand back the starting intent.
 */
package engine.app.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import billing.library.resources.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.app.filemanager.MainActivity;

import core.app.config.AppConfig;
import core.app.database.PurchaseRecorder;
import core.app.plans.model.PurchaseState;
import core.app.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingListActivityTest {

    @Before
    public void resetFlags() {
        // Static flags outlive a single test, so without this reset a plan owned in one test would
        // still count as owned in the next.
        PurchaseState.isPro = PurchaseState.isYearly = PurchaseState.isHalfYear = false;
        PurchaseState.isQuarterly = PurchaseState.isMonthly = PurchaseState.isWeekly = false;
    }

    private BillingListActivity open(boolean fromSplash) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingListActivity.class);
        intent.putExtra("isFromSplash", fromSplash);
        return Robolectric.buildActivity(BillingListActivity.class, intent).setup().get();
    }

    private void tap(BillingListActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.planRecycler);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen after setup can be tapped.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private Purchase purchase(String sku, int state) throws Exception {
        // The purchase comes from its JSON; in the tests below state 1 counts as bought and state
        // 4 as pending.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\",\"purchaseState\":" + state + "}", "sig");
    }

    /**
     * Each argument is a View visibility constant, in the order back, close, restore, later.
     */
    private void assertShown(Activity activity, int back, int close, int restore, int later) {
        assertEquals(back, activity.findViewById(R.id.backImage).getVisibility());
        assertEquals(close, activity.findViewById(R.id.closeImage).getVisibility());
        assertEquals(restore, activity.findViewById(R.id.restoreText).getVisibility());
        assertEquals(later, activity.findViewById(R.id.laterText).getVisibility());
    }

    private void assertEndedOk(BillingListActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries back the very intent the page was started with.
        assertEquals(activity.getIntent(), shadowOf(activity).getResultIntent());
    }

    @Test
    public void opensWithTheShippedCatalog() {
        BillingListActivity activity = open(false);
        RecyclerView recycler = activity.findViewById(R.id.planRecycler);
        // The catalog has four plans and the weekly one is shown first, so details and button
        // start with weekly texts.
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertEquals("Weekly Premium removes ads for a week.", activity.planDetailsText.getText().toString());
        assertEquals("Start weekly", activity.upgradeButton.getText().toString());
    }

    @Test
    public void startScreenShowsCloseRestoreAndLater() {
        // On the start screen back is INVISIBLE, so it still keeps its space, while close, restore
        // and later are shown.
        assertShown(open(true), View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        // backArrowFlag "0" removes Later (GONE); the finally block puts back "1" because the flag
        // is static and would leak into other tests.
        AppConfig.backArrowFlag = "0";
        try {
            assertShown(open(true), View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        } finally {
            AppConfig.backArrowFlag = "1";
        }
        // Opened from elsewhere, only back shows: close is INVISIBLE, restore and later are GONE.
        assertShown(open(false), View.VISIBLE, View.INVISIBLE, View.GONE, View.GONE);
    }

    @Test
    public void tappingAPlanFollowsTheRanks() {
        // With the weekly plan owned, row 1 offers "Upgrade" and row 0, the owned weekly plan,
        // shows "Subscribed".
        PurchaseState.isWeekly = true;
        BillingListActivity activity = open(false);
        tap(activity, 1);
        assertEquals("Upgrade", activity.upgradeButton.getText().toString());
        tap(activity, 0);
        assertEquals("Subscribed", activity.upgradeButton.getText().toString());
    }

    @Test
    public void upgradeGoesToBillingOrSaysAlreadySubscribed() {
        PurchaseState.isWeekly = true;
        BillingListActivity activity = open(false);
        tap(activity, 1);
        activity.upgradeButton.performClick();
        ShadowLooper.idleMainLooper();
        // An upgrade to another plan reaches billing, which is unavailable here, so it toasts
        // billing_unavailable; the owned row toasts already_subscribed instead.
        assertEquals(activity.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        tap(activity, 0);
        activity.upgradeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.already_subscribed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoredPurchaseSetsItsFlagOpensTheDialogAndIsRecorded() throws Exception {
        // commit() writes synchronously, so the name is stored before the page reads it for the
        // dialog's greeting, "Sam" plus " User,".
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0).edit().putString("user_name", "Sam").commit();
        BillingListActivity activity = open(false);
        // One restored monthly purchase must set its flag, open the dialog and be written to the
        // purchases table.
        activity.onPurchasesRestored(new ArrayList<>(Arrays.asList(purchase("filemanager_monthly", 1))));
        assertTrue(PurchaseState.isMonthly);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sam User,", ((TextView) dialog.findViewById(R.id.username)).getText().toString());
        // Try-with-resources closes both the cursor and the helper; a count of 1 shows the
        // restored purchase was recorded once.
        try (PurchaseRecorder recorder = new PurchaseRecorder(activity);
             Cursor rows = recorder.getReadableDatabase().rawQuery("SELECT sku FROM purchases", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("filemanager_monthly", rows.getString(0));
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void boughtPurchaseUpdatesTheFlagsAndPendingOneDoesNot() throws Exception {
        BillingListActivity activity = open(false);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        activity.billingManager.onPurchasesUpdated(ok, Arrays.asList(purchase("filemanager_weekly", 4)));
        // A pending purchase (state 4) leaves the weekly flag unset, while a bought one (state 1)
        // sets the monthly flag.
        assertFalse(PurchaseState.isWeekly);
        activity.billingManager.onPurchasesUpdated(ok, Arrays.asList(purchase("filemanager_monthly", 1)));
        assertTrue(PurchaseState.isMonthly);
    }

    @Test
    public void manageOpensTheStoreSubscriptions() {
        BillingListActivity activity = open(false);
        activity.manageText.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Managing goes through an ACTION_VIEW intent to the store's subscriptions page.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", started.getDataString());
    }

    @Test
    public void backCloseRestoreAndSystemBackEndWithOk() {
        for (int id : new int[]{R.id.backImage, R.id.closeImage, R.id.restoreText}) {
            // A fresh start-screen page for each button, since a finishing activity cannot be
            // clicked again; system back is checked on a page opened from elsewhere.
            BillingListActivity activity = open(true);
            activity.findViewById(id).performClick();
            assertEndedOk(activity);
        }
        BillingListActivity activity = open(false);
        activity.onBackPressed();
        assertEndedOk(activity);
    }

    @Test
    public void laterSavesSkipOnboarding() {
        BillingListActivity activity = open(true);
        activity.findViewById(R.id.laterText).performClick();
        // Later stores the skip-onboarding choice, which is what keeps the main screen from
        // opening this page on its next launch.
        assertTrue(new AppPrefs(activity).isSkipOnboarding());
        assertEndedOk(activity);
    }

    @Test
    public void upgradeDialogYesClearsLoginAndNoClosesThePage() {
        BillingListActivity activity = open(false);
        // Sets the login state that the dialog's Yes is expected to clear: user_logged_in becomes
        // false and last_login the string "false".
        activity.appPrefs.setUserLoggedIn(true);
        activity.appPrefs.setLastLoginFlag("true");
        activity.showUpgradeDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.LLYes).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("app_prefs", 0);
        assertFalse(prefs.getBoolean("user_logged_in", true));
        assertEquals("false", prefs.getString("last_login", null));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch of MainActivity must carry FLAG_ACTIVITY_CLEAR_TASK, checked by masking the
        // flags.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        activity.showUpgradeDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.LLNo).performClick();
        // No only dismisses the dialog and finishes the page; it starts nothing.
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
