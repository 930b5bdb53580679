package app.res.values;

import com.app.filemanager.R;

/** The app's style resources, as the Kotlin screens read them. */
public final class StyleRes {
    public static final int BottomSheetDialogTheme = R.style.BottomSheetDialogTheme;
}
