/*
 * Shows an exit bottom sheet as soon as the activity is created and fills its banner container
 * with an ad view picked by the exit type from the intent. Dismissing the sheet in any way
 * finishes this activity, while appExitExit dismisses it and finishes the whole task affinity.
 */
package engine.app.exitapp

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.app.filemanager.R

import ads.core.keys.ExtraKeys
import ads.engine.manager.AdManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class ExitAdsType2Activity : AppCompatActivity() {
    var dialog: BottomSheetDialog? = null
    var exitType: String? = null

    /**
     * The sheet is dismissed before finishAffinity so its window does not outlive the activities
     * being closed; the view argument is not used.
     */
    fun appExitExit(view: View?) {
        dialog?.dismiss()
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            exitType = intent.getStringExtra(ExtraKeys.exitTypeKey)
        }
        dialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.exit_bottom_sheet)
        dialog?.setCancelable(true)
        dialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // Showing is skipped once the activity is finishing, and a BadTokenException from an
        // invalid window is only logged, so the rest of setup still runs.
        if (!isFinishing) {
            try {
                dialog?.show()
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
            }
        }

        val llBannerContainer = dialog?.findViewById<LinearLayout>(R.id.ll_banner_container)
        val exitCloseText = dialog?.findViewById<TextView>(R.id.txt_exit_close)

        // Kotlin's equals is null-safe here, so a missing extra or any other value matches neither
        // branch and the container stays empty.
        when {
            exitType.equals("exit_type_2") -> {
                if (llBannerContainer != null) {
                    llBannerContainer.addView(AdManager.getInstance().getExitType2View(this))
                }
            }
            exitType.equals("exit_type_3") -> {
                if (llBannerContainer != null) {
                    llBannerContainer.addView(AdManager.getInstance().getExitType3View(this))
                }
            }
        }

        exitCloseText?.setOnClickListener {
            dialog?.dismiss()
        }

        // Whether the sheet is closed by the close text, by back or by an outside tap, this
        // activity is finished too.
        dialog?.setOnDismissListener {
            finish()
        }
    }

    // Closes the sheet's window with its activity; the listener goes first, so a recreated activity
    // is not finished too.
    override fun onDestroy() {
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        super.onDestroy()
    }
}
