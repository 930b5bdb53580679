/*
 * Typed getters and setters over the "app_prefs" preferences file, which is separate from the
 * "subscriptions" file of held plans.
 */
package core.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public void setSkipOnboarding(boolean skip) {
        // apply saves in the background; a read right after already sees the new value.
        prefs.edit().putBoolean("skip_onboarding", skip).apply();
    }

    public boolean isSkipOnboarding() {
        // False until set, so MainActivity opens the plans page on every fresh start until then.
        return prefs.getBoolean("skip_onboarding", false);
    }

    public void setUserLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("user_logged_in", loggedIn).apply();
    }

    public void setLastLoginFlag(String flag) {
        prefs.edit().putString("last_login", flag).apply();
    }

    public String getUserName() {
        return prefs.getString("user_name", null);
    }
}
