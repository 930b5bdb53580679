/*
 * Gives every subclass fragment three helpers tied to its host activity: one blocking progress
 * dialog that is built on first use and then reused, toasts that may be requested from any thread,
 * and an ad view placed into a layout the subclass supplies. Each helper calls requireContext or
 * requireActivity, so it must run while the fragment is attached.
 */
package app.cleaner.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ads.engine.manager.AdManager;

/** What the cleaner's fragments share: a progress dialog, toasts and an ad slot. */
public class BaseFragment extends Fragment {
    /**
     * Created lazily by showProgressDialog and then kept, so repeated show and hide calls reuse
     * one dialog.
     */
    private Dialog progressDialog;

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(requireContext())
                    .setView(new ProgressBar(requireContext()))
                    .setCancelable(false)
                    .create();
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /** Shows the toast on the main thread, so CleanerFragment's delete thread may call this. */
    public void showMessage(String message) {
        Activity activity = requireActivity();
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    /** Puts an ad from the ad manager into the given slot. */
    public void addFilesLayout(LinearLayout layout) {
        layout.addView(AdManager.getInstance().getBannerView(requireActivity()));
    }
}
