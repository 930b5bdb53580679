/*
 * A process-wide singleton whose plan list is replaced by load; getPlans returns the live list
 * itself, so callers see the catalog as it was last loaded.
 */
package core.app.plans.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

import billing.library.resources.R;

/**
 * The plans the app ships in res/raw/plans.json, loaded once when the app starts.
 */
public class PlanCatalog {
    private static final PlanCatalog instance = new PlanCatalog();
    /**
     * Empty until load finishes, so billing matches no plan before then.
     */
    private ArrayList<PlanItem> plans = new ArrayList<>();

    public static PlanCatalog getInstance() {
        return instance;
    }

    public ArrayList<PlanItem> getPlans() {
        return plans;
    }

    public void load(Context context) {
        ArrayList<PlanItem> list = new ArrayList<>();
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.plans), "UTF-8")) {
            // The "\\A" delimiter makes the whole resource a single token.
            JSONArray array = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                PlanItem plan = new PlanItem();
                // A missing required field throws JSONException, which becomes an
                // IllegalStateException and fails App.onCreate.
                plan.title = json.getString("title");
                plan.name = json.getString("name");
                plan.type = json.getString("type");
                plan.productId = json.getString("productId");
                plan.buttonText = json.getString("buttonText");
                plan.description = json.getString("description");
                // details is optional and stays null when absent.
                plan.details = json.optString("details", null);
                list.add(plan);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("res/raw/plans.json is not a valid plan list", e);
        }
        // Swapped in only after the whole array has parsed, so a failed load leaves the earlier
        // list in place.
        plans = list;
    }
}
