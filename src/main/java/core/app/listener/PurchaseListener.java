/*
 * Receives BillingManager's results: SKUs just bought, and owned purchases found on restore.
 */
package core.app.listener;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public interface PurchaseListener {
    void onPurchasesUpdated(List<String> skus);

    void onPurchasesRestored(ArrayList<Purchase> purchases);
}
