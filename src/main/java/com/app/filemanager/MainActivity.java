/*
 * Hosts the cleaner list in the content container and keeps a reference to it for back handling.
 * Starts the plans page either on a fresh launch or from the menu.
 */
package com.app.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import ads.core.keys.ExtraKeys;
import app.cleaner.CleanerFragment;
import core.app.prefs.AppPrefs;
import engine.app.exitapp.ExitAdsType2Activity;
import engine.app.inapp.BillingListActivity;

/**
 * Launcher: shows the cleaner list and, until "later" is chosen, opens the plans page as the start
 * screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate on both paths, either to the new fragment or to the one the fragment manager
     * restored, so onBackPressed can read it.
     */
    public CleanerFragment cleanerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment and may open plans; after recreation the restored
        // fragment is looked up instead, so plans does not open again.
        if (savedInstanceState == null) {
            cleanerFragment = new CleanerFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, cleanerFragment).commitNow();
            if (!new AppPrefs(this).isSkipOnboarding())
                openPlans(true);
        } else {
            cleanerFragment = (CleanerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    public final void openPlans(boolean fromSplash) {
        Intent intent = new Intent(this, BillingListActivity.class);
        // Tells the plans page whether it is the start screen (true) or was chosen from the menu
        // (false).
        intent.putExtra("isFromSplash", fromSplash);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_plans) {
            openPlans(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never finishes this activity directly: it
        // either clears the selection or opens the exit screen.
        if (cleanerFragment.selectionMode) {
            cleanerFragment.clearSelectionIfActive();
        } else {
            Intent intent = new Intent(this, ExitAdsType2Activity.class);
            intent.putExtra(ExtraKeys.INSTANCE.getExitTypeKey(), "exit_type_2");
            startActivity(intent);
        }
    }
}
