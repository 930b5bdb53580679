package ads.engine.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad network's manager: no ad network is reached. Each view is a plain placeholder
 * that shows where an ad would be.
 */
public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    public View getExitType2View(Context context) {
        return placeholder(context, "Exit ad (type 2)", Color.rgb(0xC8, 0xE6, 0xC9));
    }

    public View getExitType3View(Context context) {
        return placeholder(context, "Exit ad (type 3)", Color.rgb(0xBB, 0xDE, 0xFB));
    }

    private View placeholder(Context context, String label, int color) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        return view;
    }
}
