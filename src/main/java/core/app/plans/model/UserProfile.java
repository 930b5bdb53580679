/*
 * Wraps AppPrefs to give a display name that is never empty.
 */
package core.app.plans.model;

import android.content.Context;

import core.app.prefs.AppPrefs;

/**
 * The user's name as the app keeps it in AppPrefs; there is no sign-in in this app.
 */
public class UserProfile {
    private final AppPrefs appPrefs;

    public UserProfile(Context context) {
        appPrefs = new AppPrefs(context);
    }

    public String getDisplayName() {
        String name = appPrefs.getUserName();
        // A null or empty saved name gives "Dear"; a name made of spaces is kept as it is.
        return name == null || name.isEmpty() ? "Dear" : name;
    }
}
