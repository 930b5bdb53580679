/*
 * Opens a billing connection in the constructor. Once setup succeeds it queries owned in-app and
 * subscription purchases and passes the bought ones to the listener. launchBilling looks up
 * product details and starts the purchase flow. The results come back to onPurchasesUpdated, which
 * acknowledges new purchases, marks matching catalog plans held through SubscriptionChecker and
 * reports the bought SKUs.
 */
package core.app.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import billing.library.resources.R;
import core.app.listener.PurchaseListener;
import core.app.plans.model.PlanCatalog;
import core.app.plans.model.PlanItem;

/**
 * Talks to Google Play billing. Only purchases the client reports as bought mark a plan held.
 */
public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    private final Activity activity;
    private final PurchaseListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Registering this object as the listener routes every purchase result to
        // onPurchasesUpdated; pending purchases are allowed and are filtered out later by their
        // state.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Asynchronous: the constructor returns before setup finishes, so a launchBilling call
        // made right away finds the client not ready and only shows a toast.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Billing setup failed: " + result.getResponseCode() + " " + result.getDebugMessage());
            return;
        }
        // These are two separate queries, so onPurchasesRestored runs twice, each time with one
        // type's bought purchases, and the list may be empty.
        restorePurchases(BillingClient.SkuType.INAPP);
        restorePurchases(BillingClient.SkuType.SUBS);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "Billing service disconnected");
    }

    private void restorePurchases(String skuType) {
        billingClient.queryPurchasesAsync(skuType, (result, purchases) -> {
            ArrayList<Purchase> owned = new ArrayList<>();
            for (Purchase purchase : purchases)
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    owned.add(purchase);
            // The listener shows dialogs, so it runs on the UI thread whatever thread answers.
            activity.runOnUiThread(() -> listener.onPurchasesRestored(owned));
        });
    }

    /** Starts the purchase flow for the first of skus. flag is the caller's and is not read here. */
    public void launchBilling(String skuType, List<String> skus, boolean flag) {
        if (!billingClient.isReady()) {
            Toast.makeText(activity, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Billing unavailable, no purchase of " + skuType + " " + skus);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, (result, details) -> {
            // With no details the flow is not started and the user sees nothing; the cause is only
            // logged.
            if (details == null || details.isEmpty()) {
                Log.d(TAG, "No SKU details for " + skus + ": " + result.getDebugMessage());
                return;
            }
            // Only the first detail the query returned is offered, whatever else skus contains.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build();
            billingClient.launchBillingFlow(activity, flowParams);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cancelled, failed or null results reach only the log, and the listener is not called.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.d(TAG, "Purchase not completed: " + result.getResponseCode() + " " + result.getDebugMessage());
            return;
        }
        SubscriptionChecker checker = new SubscriptionChecker(activity);
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Pending purchases are not acknowledged, not marked and not reported.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                // The acknowledgement result is only logged; marking the plan does not wait for
                // it.
                billingClient.acknowledgePurchase(params, r -> Log.d(TAG, "Acknowledged: " + r.getResponseCode()));
            }
            for (String sku : purchase.getSkus()) {
                // Each bought SKU is compared with every catalog plan's productId. A match, for
                // example a plan of type "weekly", saves "weekly" as held. Every SKU is reported
                // whether or not a plan matched.
                for (PlanItem plan : PlanCatalog.getInstance().getPlans())
                    if (sku.equals(plan.productId))
                        checker.request(plan.type, true);
                skus.add(sku);
            }
        }
        // Called even with an empty list, when every purchase was pending.
        listener.onPurchasesUpdated(skus);
    }
}
