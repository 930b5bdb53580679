/*
 * Callbacks from plan rows: a tap by position, or a plan chosen by name.
 */
package core.app.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemSelected(View view, String selectedPlanName);
}
