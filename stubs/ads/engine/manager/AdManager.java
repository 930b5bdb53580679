package ads.engine.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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

    public View getBannerView(Context context) {
        return placeholder(context, "Banner ad", Color.rgb(0xFF, 0xF9, 0xC4));
    }

    public View getNativeAdView(Context context) {
        return placeholder(context, "Native ad", Color.rgb(0xE1, 0xBE, 0xE7));
    }

    /** No interstitial is shown; the request is only logged. */
    public void showInterstitial(Activity activity, boolean force) {
        Log.i("AdManager", "interstitial requested (stand-in: nothing shown)");
    }

    /** Nothing to release: the placeholders hold no ad resources. */
    public void destroyAds() {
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
