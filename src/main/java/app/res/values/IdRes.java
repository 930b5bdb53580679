package app.res.values;

import com.app.filemanager.R;

/** The app's id resources, as the Kotlin screens read them. */
public final class IdRes {
    public static final int ll_banner_container = R.id.ll_banner_container;
    public static final int txt_exit_close = R.id.txt_exit_close;
}
