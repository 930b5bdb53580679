/*
 * Opens ExitAdsType2Activity with an optional exit-type extra and checks the dialog it shows.
 * bannerText() reads the first child of the dialog's banner container, where AdManager puts a
 * labelled TextView, so the label tells which ad the exit type chose. The close text and the exit
 * button are each checked to end the activity.
 */
package engine.app.exitapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;


import ads.core.keys.ExtraKeys;

import com.app.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExitAdsType2ActivityTest {

    private ExitAdsType2Activity open(String exitType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExitAdsType2Activity.class);
        // A null type leaves the extra out, which covers a start with no exit type at all.
        if (exitType != null)
            intent.putExtra(ExtraKeys.INSTANCE.getExitTypeKey(), exitType);
        return Robolectric.buildActivity(ExitAdsType2Activity.class, intent).setup().get();
    }

    private String bannerText(ExitAdsType2Activity activity) {
        LinearLayout banner = activity.getDialog().findViewById(R.id.ll_banner_container);
        // Null means the container stayed empty; otherwise the first child is read as a TextView,
        // which holds for AdManager's views.
        return banner.getChildCount() == 0 ? null : ((TextView) banner.getChildAt(0)).getText().toString();
    }

    @Test
    public void exitTypePutsItsAdInTheBanner() {
        ExitAdsType2Activity activity = open("exit_type_2");
        assertTrue(activity.getDialog().isShowing());
        assertEquals("Exit ad (type 2)", bannerText(activity));
        assertEquals("Exit ad (type 3)", bannerText(open("exit_type_3")));
        // Without the extra no ad is added to the banner.
        assertEquals(null, bannerText(open(null)));
    }

    @Test
    public void closeTextEndsTheActivity() {
        ExitAdsType2Activity activity = open("exit_type_2");
        activity.getDialog().findViewById(R.id.txt_exit_close).performClick();
        // Drains the main looper so a finish posted by the click has run before isFinishing() is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitButtonEndsTheTask() {
        ExitAdsType2Activity activity = open("exit_type_2");
        activity.getDialog().findViewById(R.id.btn_exit).performClick();
        ShadowLooper.idleMainLooper();
        // The exit button must both dismiss the dialog and finish the activity.
        assertTrue(!activity.getDialog().isShowing() && activity.isFinishing());
    }
}
