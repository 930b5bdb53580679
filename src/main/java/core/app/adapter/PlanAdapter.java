/*
 * Binds plan titles and details into inflated rows and keeps one selected position, which decides
 * the row that gets the highlight background. getItem and getSelectedPosition let the page read
 * the chosen plan.
 */
package core.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import billing.library.resources.R;
import core.app.listener.ItemClickListener;
import core.app.plans.model.PlanItem;

/**
 * The plan rows. A tap selects and marks the row before the listener hears of it, so the page
 * and the adapter name the same plan.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanHolder> {
    private final Context context;
    private final ArrayList<PlanItem> plans;
    private final ItemClickListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition = 0;

    public PlanAdapter(Context context, ArrayList<PlanItem> plans, ItemClickListener listener) {
        this.context = context;
        this.plans = plans;
        this.listener = listener;
    }

    public PlanItem getItem(int position) {
        return plans.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new PlanHolder(LayoutInflater.from(context).inflate(R.layout.plan_row, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanHolder holder, int position) {
        PlanItem plan = plans.get(position);
        holder.title.setText(plan.title);
        holder.details.setText(plan.details);
        // Resource 0 clears the background, which a recycled row that was once selected needs.
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.bg_select_pacakge : 0);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than captured from position, because the row may have moved
            // since it was bound.
            int tapped = holder.getBindingAdapterPosition();
            // The old row is redrawn first: with 0 selected and row 2 tapped, rows 0 and 2 rebind,
            // so 0 loses the highlight and 2 gains it.
            notifyItemChanged(selectedPosition);
            selectedPosition = tapped;
            notifyItemChanged(tapped);
            listener.onItemClick(v, tapped);
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    static class PlanHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView details;

        PlanHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.planTitle);
            details = itemView.findViewById(R.id.planDetails);
        }
    }
}
