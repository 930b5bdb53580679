/*
 * Saves held plan types as booleans in the "subscriptions" preferences file and mirrors them in a
 * per-instance set that the isX checks read.
 */
package core.app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The plans held, saved so they outlast the page. requestX(true) marks a plan held once billing
 * confirmed or restored its purchase; requestX(false) only reads the saved state again.
 */
public class SubscriptionChecker {
    public static final String PREFS = "subscriptions";
    private final SharedPreferences prefs;
    /**
     * Starts empty on each new instance, so every isX stays false until the matching request call
     * has read the saved flag.
     */
    private final Set<String> held = new HashSet<>();

    public SubscriptionChecker(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** type is a plan type of the catalog ("pro", "weekly", ..., "free"). */
    public void request(String type, boolean purchased) {
        // apply writes to disk later, but the in-memory preferences change at once, so the read
        // below already sees true.
        if (purchased)
            prefs.edit().putBoolean(type, true).apply();
        // Both directions follow the saved flag: request("weekly", false) adds "weekly" if it was
        // saved earlier and removes it otherwise; this class never writes false.
        if (prefs.getBoolean(type, false))
            held.add(type);
        else
            held.remove(type);
    }

    public void requestPro(boolean purchased) {
        request("pro", purchased);
    }

    public void requestYearly(boolean purchased) {
        request("yearly", purchased);
    }

    public void requestHalfYear(boolean purchased) {
        request("halfYear", purchased);
    }

    public void requestQuarterly(boolean purchased) {
        request("quarterly", purchased);
    }

    public void requestMonthly(boolean purchased) {
        request("monthly", purchased);
    }

    public void requestWeekly(boolean purchased) {
        request("weekly", purchased);
    }

    public boolean isPro() {
        return held.contains("pro");
    }

    public boolean isYearly() {
        return held.contains("yearly");
    }

    public boolean isHalfYear() {
        return held.contains("halfYear");
    }

    public boolean isQuarterly() {
        return held.contains("quarterly");
    }

    public boolean isMonthly() {
        return held.contains("monthly");
    }

    public boolean isWeekly() {
        return held.contains("weekly");
    }
}
