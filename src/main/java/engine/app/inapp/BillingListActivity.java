/*
 * Shows a horizontal list of purchasable plans from the shared plan catalog and handles buying,
 * restoring and leaving this screen. Tapping a plan updates the details text and restyles the
 * upgrade button through selectPlan without buying anything. Tapping the upgrade button runs
 * selectPlan again for the stored selectedIndex with purchasing enabled, which passes through
 * purchasePlan and launchPurchaseFlow to the billing manager. The shared state is the static flags
 * in PurchaseState: a plan type is blocked when the user already holds that tier or a higher one,
 * ranked pro, yearly, half-year, quarterly, monthly, weekly. Billing callbacks re-read those
 * flags, and restored purchases also record each SKU and open a dialog that offers an app restart.
 */
package engine.app.inapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import billing.library.resources.R;

import core.app.adapter.PlanAdapter;
import core.app.billing.BillingManager;
import core.app.billing.SubscriptionChecker;
import core.app.config.AppConfig;
import core.app.database.PurchaseRecorder;
import core.app.listener.ItemClickListener;
import core.app.listener.PurchaseListener;
import core.app.plans.model.PlanCatalog;
import core.app.plans.model.PlanItem;
import core.app.plans.model.PurchaseState;
import core.app.plans.model.UserProfile;
import core.app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class BillingListActivity extends AppCompatActivity implements PurchaseListener, View.OnClickListener, ItemClickListener {

    /**
     * Created in onCreate from this activity; every purchase starts through its launchBilling call
     * in launchPurchaseFlow.
     */
    public BillingManager billingManager;
    /**
     * Taken directly from the PlanCatalog singleton, so the adapter, selectedIndex and
     * purchasePlan all index into this same list; when it is null or empty, no adapter is created.
     */
    public ArrayList<PlanItem> plans;
    public PlanAdapter planAdapter;
    public Button upgradeButton;
    /**
     * Read from the "isFromSplash" extra; it decides whether the screen shows close, later and
     * restore controls or only a back arrow.
     */
    public boolean fromSplash = false;
    /**
     * Position of the last tapped plan. It starts at 0, so pressing upgrade before any tap targets
     * the first plan.
     */
    public int selectedIndex = 0;
    public AppPrefs appPrefs;
    public AppCompatTextView manageText;
    /**
     * Title of the last plan handled by selectPlan or purchasePlan.
     */
    public String selectedPlanName;
    public SubscriptionChecker subscriptionChecker;
    public AppCompatImageView backImage, closeImage;
    public AppCompatTextView planDetailsText;
    public AppCompatTextView restoreText;

    /**
     * Saves the skip-onboarding preference before closing with RESULT_OK, so the flag is already
     * stored when the caller gets the result.
     */
    private void onLaterClicked(View view) {
        appPrefs.setSkipOnboarding(true);
        finishWithResult();
    }

    /**
     * Cancels the dialog first, then closes this activity. The view parameter is taken only so the
     * method fits the click lambda in showUpgradeDialog.
     */
    private void closeDialogAndFinish(Dialog dialog, View view) {
        dialog.cancel();
        finish();
    }

    /**
     * Adapter for the dialog's "Yes" click. It clears the login state and relaunches the app.
     */
    private void onRestartClicked(View view) {
        restartApplication();
    }

    /**
     * Restyles the upgrade button for the plan at index and, when openPurchase is true and the
     * plan is not blocked, buys the adapter's selected position, not index. Returns early on a
     * null or empty list, and an index out of range throws from ArrayList.get. Example: with only
     * isMonthly set, the quarterly plan passes its check and the button reads "Upgrade", while the
     * weekly plan fails its check, so the button reads "Subscribed" and a toast appears.
     */
    public final void selectPlan(int index, boolean openPurchase) {
        if (plans == null || plans.size() == 0) return;

        PlanItem item = plans.get(index);
        selectedPlanName = item.title;
        Log.d("BillingListActivity", "Test onViewClicked...." + item.type);

        // String switch with case-sensitive matching; a type outside the seven cases below leaves
        // the button unchanged.
        switch (item.type) {
            case "halfYear":
                if (!PurchaseState.isPro && !PurchaseState.isYearly && !PurchaseState.isHalfYear) {
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.bg_select_pacakge));
                    // A lower tier is held, so the label offers an upgrade instead of the plan's
                    // own button text.
                    if (PurchaseState.isQuarterly|| PurchaseState.isMonthly|| PurchaseState.isWeekly)
                        upgradeButton.setText("Upgrade");
                    else
                         upgradeButton.setText(item.buttonText);
                    if (openPurchase) purchasePlan(planAdapter.getSelectedPosition());
                } else {
                    upgradeButton.setText("Subscribed");
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.unsubscribed_button_styling));

                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            case "quarterly":
                if (!PurchaseState.isPro && !PurchaseState.isYearly && !PurchaseState.isHalfYear&& !PurchaseState.isQuarterly) {
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.bg_select_pacakge));
                    if (PurchaseState.isMonthly|| PurchaseState.isWeekly)
                        upgradeButton.setText("Upgrade");
                    else
                         upgradeButton.setText(item.buttonText);
                    if (openPurchase) purchasePlan(planAdapter.getSelectedPosition());
                } else {
                    upgradeButton.setText("Subscribed");
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.unsubscribed_button_styling));

                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            case "yearly":
                if (!PurchaseState.isPro && !PurchaseState.isYearly) {
                    if (PurchaseState.isHalfYear|| PurchaseState.isQuarterly|| PurchaseState.isMonthly|| PurchaseState.isWeekly)
                        upgradeButton.setText("Upgrade");
                    else
                         upgradeButton.setText(item.buttonText);
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.bg_select_pacakge));
                    if (openPurchase) purchasePlan(planAdapter.getSelectedPosition());
                } else {
                    upgradeButton.setText("Subscribed");
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.unsubscribed_button_styling));

                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            case "monthly":
                if (!PurchaseState.isPro && !PurchaseState.isYearly && !PurchaseState.isHalfYear&& !PurchaseState.isQuarterly&& !PurchaseState.isMonthly) {
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.bg_select_pacakge));
                    if (PurchaseState.isWeekly)
                        upgradeButton.setText("Upgrade");
                    else
                         upgradeButton.setText(item.buttonText);
                    if (openPurchase) purchasePlan(planAdapter.getSelectedPosition());
                } else {
                    upgradeButton.setText("Subscribed");
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.unsubscribed_button_styling));

                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;

            // The pro case never touches the button; it only buys or shows a toast.
            case "pro":
                if (!PurchaseState.isPro) {
                    if (openPurchase)
                        purchasePlan(planAdapter.getSelectedPosition());
                } else
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;
            case "weekly":
                if (!PurchaseState.isPro && !PurchaseState.isYearly && !PurchaseState.isHalfYear && !PurchaseState.isQuarterly && !PurchaseState.isMonthly && !PurchaseState.isWeekly) {
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.bg_select_pacakge));
                    upgradeButton.setText(item.buttonText);
                    if (openPurchase)
                        purchasePlan(planAdapter.getSelectedPosition());

                } else {
                    upgradeButton.setText("Subscribed");
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.unsubscribed_button_styling));
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
            // The free plan is gated by isFreePlanActive rather than by the tier flags.
            case "free":
                if (!PurchaseState.isFreePlanActive(this)) {
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.bg_select_pacakge));
                    upgradeButton.setText(item.buttonText);
                    if (openPurchase)
                        purchasePlan(planAdapter.getSelectedPosition());
                } else {
                    upgradeButton.setText("Subscribed");
                    upgradeButton.setBackground(getResources().getDrawable(R.drawable.unsubscribed_button_styling));
                    Toast.makeText(BillingListActivity.this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Hands the launching intent back unchanged with RESULT_OK, then closes.
     */
    public final void finishWithResult() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_billing_list);
        // Only the splash extra is kept; it feeds the visibility block further down.
        if (getIntent() != null) {
            getIntent().getBooleanExtra("isShowBackArrow", false);
            fromSplash = getIntent().getBooleanExtra("isFromSplash", false);
        }
        appPrefs = new AppPrefs(this);
        subscriptionChecker = new SubscriptionChecker(this);
        System.out.println("InAppBillingHandler.setPurchaseData biling mlist " + PlanCatalog.getInstance().getPlans());
        plans = PlanCatalog.getInstance().getPlans();
        backImage = findViewById(R.id.backImage);
        closeImage = findViewById(R.id.closeImage);
        planDetailsText = findViewById(R.id.planDetailsText);
        manageText = findViewById(R.id.manageText);
        billingManager = new BillingManager(this, this);
        upgradeButton = findViewById(R.id.upgradeButton);
        restoreText = findViewById(R.id.restoreText);
        // Adds the underline flag while keeping the view's existing paint flags.
        restoreText.setPaintFlags(restoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        upgradeButton.setOnClickListener(this);
        restoreText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        manageText.setOnClickListener(this);
        RecyclerView planRecycler = findViewById(R.id.planRecycler);
        planRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // planAdapter stays null when there are no plans, and onClick then ignores the upgrade
        // button.
        if (plans != null && plans.size() > 0) {
            planAdapter = new PlanAdapter(this, plans, this);
            planRecycler.setAdapter(planAdapter);
            // Details are filled in for the first plan only when the adapter's first item has
            // details; otherwise the layout's own text remains.
            if (planAdapter.getItem(0).details != null)
                setPlanDetails(plans.get(0));
        }
        TextView laterText = findViewById(R.id.laterText);
        laterText.setPaintFlags(restoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Coming from splash gives a close icon, a later link and a restore link; otherwise only
        // the back arrow shows.
        if (fromSplash) {
            closeImage.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.INVISIBLE);
            laterText.setVisibility(View.VISIBLE);
            restoreText.setVisibility(View.VISIBLE);
            // Overrides the VISIBLE setting above: the later link stays only when backArrowFlag
            // contains "1".
            if (AppConfig.backArrowFlag.contains("1")) {
                laterText.setVisibility(View.VISIBLE);
            } else
                laterText.setVisibility(View.GONE);
        } else {
            closeImage.setVisibility(View.INVISIBLE);
            backImage.setVisibility(View.VISIBLE);
            restoreText.setVisibility(View.GONE);
            laterText.setVisibility(View.GONE);
        }

        laterText.setOnClickListener(this::onLaterClicked);
        // Styles the button for the first plan without buying; with an empty list, selectPlan
        // returns at once.
        selectPlan(0, false);
    }

    /**
     * Sets the plan's button text first unless the free plan is active. selectPlan then may
     * replace both the text and the background.
     */
    public final void selectAndShowPlan(int index, PlanItem item) {
        if (!PurchaseState.isFreePlanActive(this))
        upgradeButton.setText(item.buttonText);
        selectPlan(index, false);
    }

    /**
     * A type of "pro" (in any case) is bought as a one-time INAPP product, and every other type,
     * free included, as a SUBS subscription. Each call sends a one-SKU list.
     */
    public final void launchPurchaseFlow(PlanItem item) {
        if (item.type.equalsIgnoreCase("pro")) {
            List<String> skuList = new ArrayList<>();
            skuList.add(item.productId);
            billingManager.launchBilling(BillingClient.SkuType.INAPP, skuList, false);
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(item.productId);
            billingManager.launchBilling(BillingClient.SkuType.SUBS, skuList, false);
        }
    }

    /**
     * Any failure to start the view intent, such as no app to handle it, is logged and ignored,
     * and the screen stays open.
     */
    public final void openSubscriptions() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(browserIntent);
        } catch (Exception e) {
            Log.d("BillingListActivity", "Test openPlaystoreAccount.." + e.getMessage());
        }
    }

    /**
     * Clears the logged-in flags, then starts the launcher activity in a new task. CLEAR_TASK
     * removes the existing activities from that task. If the package has no launch intent, only
     * the prefs change.
     */
    public final void restartApplication() {
        appPrefs.setUserLoggedIn(false);
        appPrefs.setLastLoginFlag("false");

        Context context = getBaseContext();
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(launchIntent);
        }
    }

    /**
     * For each catalog plan, asks the checker with false and copies its answer into the matching
     * static flag right away. Free plans are skipped. Plan types not listed here change nothing.
     */
    public final void refreshPurchaseState() {
        for (PlanItem plan : PlanCatalog.getInstance().getPlans()) {
            switch (plan.type) {
                case "free":
                    break;

                case "pro":
                    subscriptionChecker.requestPro(false);
                    PurchaseState.isPro = subscriptionChecker.isPro();
                    break;
                case "yearly":
                    subscriptionChecker.requestYearly(false);
                    PurchaseState.isYearly = subscriptionChecker.isYearly();
                    break;
                case "halfYear":
                    subscriptionChecker.requestHalfYear(false);
                    PurchaseState.isHalfYear = subscriptionChecker.isHalfYear();
                    break;
                case "quarterly":
                    subscriptionChecker.requestQuarterly(false);
                    PurchaseState.isQuarterly = subscriptionChecker.isQuarterly();
                    break;
                case "monthly":
                    subscriptionChecker.requestMonthly(false);
                    PurchaseState.isMonthly = subscriptionChecker.isMonthly();
                    break;
                case "weekly":
                    subscriptionChecker.requestWeekly(false);
                    PurchaseState.isWeekly = subscriptionChecker.isWeekly();
                    break;
            }
        }
    }

    /**
     * Replaces the first "@" in the description with the plan name, markup stripped. Example:
     * "Enjoy @ today" with name "<b>Plus</b>" gives "Enjoy Plus today". The description must be
     * non-null. A blank description, or one without "@", leaves the previous text in place.
     */
    public final void setPlanDetails(PlanItem plan) {
        String description = plan.description;
        System.out.println("BillingListActivity.setPlanDetails description " + description);
        if (!description.trim().isEmpty() && description.contains("@")) {
            // "@" in the description marks where the plan name is inserted
            String[] parts = description.split("@", -1);
            String beforeName = parts[0];
            String afterName = parts[1];

            String name = Html.fromHtml(plan.name).toString();
            String finalDesc = beforeName + name + afterName;

            planDetailsText.setText(finalDesc);
        }
    }

    /**
     * Applies the same tier rule as selectPlan, but a blocked plan shows the string-resource toast
     * instead of restyling the button. The position must be a valid index into plans.
     */
    public final void purchasePlan(int position) {
        PlanItem item = plans.get(position);
        selectedPlanName = item.title;

        switch (item.type) {
            case "free":
                if (!PurchaseState.isFreePlanActive(this))
                    launchPurchaseFlow(item);
                else
                    showAlreadySubscribed();
                break;
            case "pro":
                if (!PurchaseState.isPro)
                    launchPurchaseFlow(item);
                else
                    showAlreadySubscribed();
                break;
            case "weekly":
                if (!PurchaseState.isPro && !PurchaseState.isYearly && !PurchaseState.isHalfYear && !PurchaseState.isQuarterly && !PurchaseState.isMonthly && !PurchaseState.isWeekly)
                    launchPurchaseFlow(item);
                else
                    showAlreadySubscribed();
                break;

            case "monthly":
                if (!PurchaseState.isPro && !PurchaseState.isYearly && !PurchaseState.isHalfYear && !PurchaseState.isQuarterly&& !PurchaseState.isMonthly)
                    launchPurchaseFlow(item);
                else
                    showAlreadySubscribed();
                break;
            case "quarterly":
                if (!PurchaseState.isPro && !PurchaseState.isYearly && !PurchaseState.isHalfYear&& !PurchaseState.isQuarterly)
                    launchPurchaseFlow(item);
                else
                    showAlreadySubscribed();
                break;
            case "halfYear":
                if (!PurchaseState.isPro && !PurchaseState.isYearly && !PurchaseState.isHalfYear)
                    launchPurchaseFlow(item);
                else
                    showAlreadySubscribed();
                break;

            case "yearly":
                if (!PurchaseState.isPro && !PurchaseState.isYearly)
                    launchPurchaseFlow(item);
                else
                    showAlreadySubscribed();
                break;

        }
    }

    /**
     * For each catalog plan whose productId is in the restored SKUs, asks the checker with true,
     * copies the flag and opens the upgrade dialog. This happens once per matching plan, so two
     * matches stack two dialogs. Free plans are never matched.
     */
    public final void restorePurchases(ArrayList<String> skuList) {
        for (PlanItem plan : PlanCatalog.getInstance().getPlans()) {
            switch (plan.type) {
                case "pro":
                    if (skuList.contains(plan.productId)) {
                        subscriptionChecker.requestPro(true);
                        PurchaseState.isPro = subscriptionChecker.isPro();
                        showUpgradeDialog();
                    }
                    break;
                case "weekly":
                    if (skuList.contains(plan.productId)) {
                        subscriptionChecker.requestWeekly(true);
                        PurchaseState.isWeekly = subscriptionChecker.isWeekly();
                        showUpgradeDialog();
                    }
                    break;
                case "monthly":
                    if (skuList.contains(plan.productId)) {
                        subscriptionChecker.requestMonthly(true);
                        PurchaseState.isMonthly = subscriptionChecker.isMonthly();
                        showUpgradeDialog();
                    }
                    break;
                case "quarterly":
                    if (skuList.contains(plan.productId)) {
                        subscriptionChecker.requestQuarterly(true);
                        PurchaseState.isQuarterly = subscriptionChecker.isQuarterly();
                        showUpgradeDialog();
                    }
                    break;
                case "halfYear":
                    if (skuList.contains(plan.productId)) {
                        subscriptionChecker.requestHalfYear(true);
                        PurchaseState.isHalfYear = subscriptionChecker.isHalfYear();
                        showUpgradeDialog();
                    }
                    break;
                case "yearly":
                    if (skuList.contains(plan.productId)) {
                        subscriptionChecker.requestYearly(true);
                        PurchaseState.isYearly = subscriptionChecker.isYearly();
                        showUpgradeDialog();
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedIndex = position;
        PlanItem item = plans.get(position);

        setPlanDetails(item);
        switch (item.type) {
            case "free":
            case "pro":
            case "weekly":
            case "monthly":
            case "quarterly":
            case "halfYear":
            case "yearly":
                selectAndShowPlan(position, item);
                break;
        }
    }

    /**
     * Opens a non-cancelable, untitled dialog on a transparent background, so the back key cannot
     * dismiss it and the user must pick "No" or "Yes".
     */
    public final void showUpgradeDialog() {
        Dialog dialog = new Dialog(this, R.style.mDialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.plan_selection_dialog);
        TextView username = dialog.findViewById(R.id.username);
        String status;
        UserProfile profile = new UserProfile(this);
        String userName = profile.getDisplayName();
        // Strips every "#" from the display name before it is wrapped in bold HTML.
        if(userName.contains("#")) {
            userName = userName.replace("#", "");
        }
        userName = "<b>"+userName+"</b> User,";
        username.setText(Html.fromHtml(userName));
        status = "You have been upgraded to <b>" + selectedPlanName + "</b> successfully.";
        LinearLayout noLayout = dialog.findViewById(R.id.LLNo);
        LinearLayout yesLayout = dialog.findViewById(R.id.LLYes);


        // "No" closes both the dialog and this activity, while "Yes" restarts the app with the
        // login flags cleared.
        noLayout.setOnClickListener(v -> closeDialogAndFinish(dialog, v));
        yesLayout.setOnClickListener(this::onRestartClicked);
        dialog.show();
    }

    /**
     * Shows the already-subscribed message from resources, used by purchasePlan when a plan is
     * blocked.
     */
    public final void showAlreadySubscribed() {
        Toast.makeText(this, getResources().getString(R.string.already_subscribed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemSelected(View view, String selectedPlanName) {

    }

    @Override
    public void onPurchasesUpdated(List<String> listPurchases) {
        refreshPurchaseState();
        Log.d("InAppBillingManager", "onPurchasesUpdated: listener ");
    }

    @Override
    public void onPurchasesRestored(ArrayList<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            restorePurchases(purchase.getSkus());
            for (String sku : purchase.getSkus()) {
                PurchaseRecorder recorder = new PurchaseRecorder(this);
                recorder.recordPurchase(sku);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upgradeButton) {
            // The adapter is null when no plans were loaded; in that case the purchase path is
            // skipped entirely.
            if (planAdapter != null)
                selectPlan(selectedIndex, true);
        } else if (id == R.id.restoreText) {
            finishWithResult();
        } else if (id == R.id.manageText) {
            openSubscriptions();
        } else if (id == R.id.backImage) {
            finishWithResult();
        }  else if (id == R.id.closeImage) {
            finishWithResult();
        }
    }
}
