/*
 * Static flags shared by the whole process and never saved, plus a direct read of the saved
 * free-plan flag.
 */
package core.app.plans.model;

import android.content.Context;

import core.app.billing.SubscriptionChecker;

/**
 * The plans held, as the page last read them. All false until billing reports a purchase.
 */
public class PurchaseState {
    public static boolean isPro = false;
    public static boolean isYearly = false;
    public static boolean isHalfYear = false;
    public static boolean isQuarterly = false;
    public static boolean isMonthly = false;
    public static boolean isWeekly = false;

    /** Set once billing confirms a purchase of the free plan's product. */
    public static boolean isFreePlanActive(Context context) {
        // Reads the "free" key of the file SubscriptionChecker writes; false when that key was
        // never set.
        return context.getSharedPreferences(SubscriptionChecker.PREFS, Context.MODE_PRIVATE).getBoolean("free", false);
    }
}
