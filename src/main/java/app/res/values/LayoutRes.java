package app.res.values;

import com.app.filemanager.R;

/** The app's layout resources, as the Kotlin screens read them. */
public final class LayoutRes {
    public static final int exit_bottom_sheet = R.layout.exit_bottom_sheet;
}
