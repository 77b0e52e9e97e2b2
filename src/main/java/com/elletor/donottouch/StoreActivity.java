/*
 * In-app store screen that lists purchasable products, starts and consumes purchases, and turns
 * owned products into feature flags in AppPreferences. onCreate sets up billingClient, registers
 * PurchaseListener and asks the inventory for the "inapp" products in PaymentApp.SKUS.
 * InventoryListener then fills skuDetails and purchaseTokens, keyed by product id, and records
 * owned products. Buttons carry the product id as their view tag, which purchaseFeature and
 * consumeProduct use to look up those maps, so buying works only after an inventory load.
 * updateIapPanels redraws the panels from the stored ADS_DISABLED and CUSTOM_ALARM_ENABLED flags
 * after each change.
 */
package com.elletor.donottouch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smartapps.moreapps.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.a.a.a.af;
import org.a.a.a.an;
import org.a.a.a.av;
import org.a.a.a.g;
import org.a.a.a.m;
import org.a.a.a.w;

public class StoreActivity extends BaseActivity {

    /**
     * Built at field initialisation from this activity and the billing object held by PaymentApp;
     * onDestroy calls its b() and then a() before the base teardown.
     */
    private final org.a.a.a.a_2 billingClient = m.a(this, PaymentApp.getInstance().getBilling());

    private w inventory;
    private AppPreferences prefs;
    private View mainView;

    private Button removeAdsButton;
    private TextView removeAdsText;
    private ImageView removeAdsTick;

    private Button customAlarmButton;
    private ImageView customAlarmTick;

    private Button allFeaturesButton;
    private ImageView allFeaturesTick;

    /**
     * Product id to product details, filled by processInventory; startPurchase ignores any id that
     * is missing here.
     */
    private Map<String, av> skuDetails = new HashMap<>();
    /**
     * Product id to purchase token for products found purchased in the last inventory load. An id
     * is removed when no purchase is found, so a token present here means the product is owned.
     */
    private Map<String, String> purchaseTokens = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        mainView = findViewById(R.id.mainView);
        prefs = AppPreferences.getInstance(this);

        // A failure here is only logged, and setup still goes on to register the listener and
        // query the inventory.
        try {
            billingClient.d();
        } catch (Exception e) {
            Log.e("#### StoreActivity", e.getMessage());
        }
        billingClient.a(new PurchaseListener());

        inventory = billingClient.e();
        // The result arrives in InventoryListener, which updates the buttons found by tag under
        // mainView and then the panels.
        queryInventory();

        initViews();
    }

    private void initViews() {
        removeAdsText = (TextView) findViewById(R.id.removeAdsTextView);
        removeAdsTick = (ImageView) findViewById(R.id.amw_remove_ads_tick);
        removeAdsButton = (Button)findViewById(R.id.amw_remove_ads_button);
        removeAdsText.setText(Html.fromHtml(getString(R.string.removeAdsDescription)));
    }

    private void queryInventory() {
        // Called again after every purchase and every consume, so the maps and panels reflect the
        // latest ownership.
        inventory.a(w.d
                .b()
                .c()
                .a("inapp", PaymentApp.SKUS), new InventoryListener());
    }

    @Override
    protected void onResume() {
        Log.i("#### StoreActivity", "onResume");
        super.onResume();
        // Refreshing on every resume makes flag changes made elsewhere show when the user returns.
        updateIapPanels();
    }

    @Override
    protected void onDestroy() {
        billingClient.b();
        billingClient.a();
        super.onDestroy();
    }

    public void close(View view) {
        finish();
    }

    /**
     * Takes a product id. An id with no details yet, because the inventory has not loaded or the
     * id is unknown, is logged and ignored. If a token is already held the product is owned, so no
     * purchase starts and the button with that tag only shows OK.
     */
    public void startPurchase(String tag) {
        av sku = skuDetails.get(tag);
        if (sku == null) {
            Log.e("#### StoreActivity", "SKU is NULL!");
            return;
        }
        String token = purchaseTokens.get(tag);
        Log.i("#### StoreActivity", "Purchase SKU(" + tag + "):" + sku + " token:" + token);
        if (token == null) {
            launchPurchaseFlow(sku);
        } else {
            Button btn = (Button) mainView.findViewWithTag(tag);
            btn.setText("OK");
        }
    }

    /**
     * Captures the token and callbacks and hands them to the request object once billingClient
     * calls back, the same pattern launchPurchaseFlow uses.
     */
    public void consumePurchase(final String token, final an<Object> callbacks) {
        billingClient.b(new m.a_2() {
            @Override
            public void a(g requests) {
                Log.i("#### StoreActivity", "consume onReady");
                requests.c(token, callbacks);
            }
        });
    }

    private void launchPurchaseFlow(final av sku) {
        billingClient.b(new m.a_2() {
            @Override
            public void a(g requests) {
                Log.i("#### StoreActivity", "purchaseSku onReady");
                requests.a(sku, null, billingClient.c());
            }
        });
    }

    /**
     * The tracked event label is the same for every product, whatever tag the view has. Any
     * exception, such as a view with no tag making toString fail, is logged instead of reaching
     * the click handler.
     */
    public void purchaseFeature(View view) {
        trackEvent("Remove Ads Button");
        try {
            String tag = view.getTag().toString();
            Log.d("#### StoreActivity", "Payment: " + tag);
            startPurchase(tag);
        } catch (Exception e) {
            Log.e("#### StoreActivity", "ERROR: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the flag straight from the checkbox state without any billing call, then redraws the
     * panels.
     */
    public void testDisableAds(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        prefs.putBoolean("ADS_DISABLED", checked);
        updateIapPanels();
    }

    /**
     * Works like testDisableAds but for CUSTOM_ALARM_ENABLED.
     */
    public void testEnableCustomAlarm(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        prefs.putBoolean("CUSTOM_ALARM_ENABLED", checked);
        updateIapPanels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also passed on to billingClient after the
        // base handling.
        billingClient.a(requestCode, resultCode, data);
    }

    /**
     * The toast reports the product as consumed as soon as consumption is requested, before
     * ConsumeListener hears back. queryInventory runs in every outcome, including after an
     * exception, and ConsumeListener queries again when the consume finishes.
     */
    public void consumeProduct(View view) {
        try {
            String tag = view.getTag().toString();
            Log.d("#### StoreActivity", "Payment: " + tag);
            String purchaseToken = purchaseTokens.get(tag);
            if (purchaseToken != null) {
                consumePurchase(purchaseToken, new ConsumeListener());
                Toast.makeText(StoreActivity.this, "Product " + tag + " Consumed!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(StoreActivity.this, "ConsumeToken for product :" + tag + "not found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("#### StoreActivity", "ERROR: " + e.getMessage(), e);
        }
        queryInventory();
    }

    /**
     * Maps a product id to flags: amw_remove_ads sets only ADS_DISABLED, while amw_custom_alarm
     * and amw_all_features both set ADS_DISABLED and CUSTOM_ALARM_ENABLED. Any other id, including
     * null, changes nothing, and this method only ever sets flags to true.
     */
    private void updatePurchasedFeature(String tag) {
        Log.i("#### StoreActivity", "updatePurchasedFeature for productId: " + tag);
        if ("amw_remove_ads".equals(tag)) {
            Log.i("#### StoreActivity", "Purchase: IAP_REMOVE_ADS, setting: ADS_DISABLED_FLAG");
            prefs.putBoolean("ADS_DISABLED", true);
        } else if ("amw_custom_alarm".equals(tag)) {
            Log.i("#### StoreActivity", "Purchase: IAP_CUSTOM_ALARM, setting: ADS_DISABLED_FLAG and CUSTOM_ALARM_ENABLED_FLAG");
            prefs.putBoolean("ADS_DISABLED", true);
            prefs.putBoolean("CUSTOM_ALARM_ENABLED", true);
        } else if ("amw_all_features".equals(tag)) {
            Log.i("#### StoreActivity", "Purchase: IAP_ALL_FEATURES, setting: ADS_DISABLED_FLAG and CUSTOM_ALARM_ENABLED_FLAG");
            prefs.putBoolean("ADS_DISABLED", true);
            prefs.putBoolean("CUSTOM_ALARM_ENABLED", true);
        }
    }

    /**
     * Panels only change in one direction: a true flag hides the buy button and shows the tick,
     * but a false flag leaves the views as they are and does not restore them.
     */
    private void updateIapPanels() {
        Log.i("#### StoreActivity", "updateIapPanels");

        boolean adsDisabled = prefs.getBoolean("ADS_DISABLED");
        boolean customAlarmEnabled = prefs.getBoolean("CUSTOM_ALARM_ENABLED");

        if (adsDisabled) {
            Log.i("#### StoreActivity", "updateIapPanels removeAdsPanel");
            removeAdsButton.setVisibility(View.GONE);
            removeAdsTick.setVisibility(View.VISIBLE);
            ((Button)mainView.findViewWithTag("amw_remove_ads")).setEnabled(false);
        }

        // Needs both flags; for example, ADS_DISABLED true with CUSTOM_ALARM_ENABLED false updates
        // only the remove-ads panel. Each view here is null-checked before use.
        if (adsDisabled && customAlarmEnabled) {
            if (customAlarmButton != null) {
                customAlarmButton.setVisibility(View.GONE);
            }
            if (customAlarmTick != null) {
                customAlarmTick.setVisibility(View.VISIBLE);
            }
            Button customAlarm = (Button) mainView.findViewWithTag("amw_custom_alarm");
            if (customAlarm != null) {
                customAlarm.setEnabled(false);
            }

            if (allFeaturesButton != null) {
                allFeaturesButton.setVisibility(View.GONE);
            }
            if (allFeaturesTick != null) {
                allFeaturesTick.setVisibility(View.VISIBLE);
            }
            Button allFeatures = (Button) mainView.findViewWithTag("amw_all_features");
            if (allFeatures != null) {
                allFeatures.setEnabled(false);
            }
        }
    }

    /**
     * Shared default error handling for the request listeners, which only logs the response code.
     */
    private abstract class BaseRequestListener<R> implements an<R> {

        @Override
        public void a(int response, Exception e) {
            Log.i("#### StoreActivity", "BaseRequestListener onError, response: " + response);
        }
    }

    /**
     * Reloads the inventory after a consume succeeds, or fails because the item is not owned, so
     * purchaseTokens drops the consumed token.
     */
    private class ConsumeListener extends BaseRequestListener<Object> {
        @Override
        public void a(Object data) {
            reloadInventory();
        }

        private void reloadInventory() {
            queryInventory();
        }

        @Override
        public void a(int response, Exception e) {
            if (response == 8) { // ITEM_NOT_OWNED
                reloadInventory();
            } else {
                super.a(response, e);
            }
        }
    }

    /**
     * Registered in onCreate. On success it reloads the inventory and sets the flags for the
     * product id taken from the result's a field.
     */
    private class PurchaseListener extends BaseRequestListener<af> {
        @Override
        public void a(af result) { // purchase completed
            Log.i("#### StoreActivity", "PurchaseListener onSuccess");
            handlePurchased(result.a);
        }

        private void handlePurchased(final String tag) {
            Log.i("#### StoreActivity", "PurchaseListener onPurchased");
            queryInventory();
            // update purchased feature
            updatePurchasedFeature(tag);
        }

        @Override
        public void a(int response, Exception e) {
            Log.i("#### StoreActivity", "PurchaseListener onError, response: " + response);
            if (response == 7) { // ITEM_ALREADY_OWNED
                // With a null id updatePurchasedFeature changes nothing, so here only the
                // inventory reload records the owned product.
                handlePurchased(null);
            } else {
                super.a(response, e);
            }
        }
    }

    /**
     * On receiving a loaded inventory it makes one more request through billingClient.
     * processInventory runs only if that request succeeds; otherwise the error is logged and the
     * maps stay as they were.
     */
    private class InventoryListener implements w.a_2 {
        @Override
        public void a(final w.c inventory) {
            billingClient.b(new m.a_2() {
                @Override
                public void a(g requests) {
                    requests.a(new an<Object>() {
                        @Override
                        public void a(Object result) {
                            processInventory(inventory, true);
                        }

                        @Override
                        public void a(int response, Exception e) {
                            Log.i("#### StoreActivity", "ERROR:" + e.getMessage());
                        }
                    });
                }
            });
        }

        /**
         * For each "inapp" product, the button tagged with its id shows the price text and is
         * enabled, its details are stored, and its token is kept or removed depending on whether a
         * purchased record exists. When billing is unsupported nothing changes except the closing
         * panel refresh.
         */
        private void processInventory(w.c data, boolean productStatusChanged) {
            Log.i("#### StoreActivity", "InventoryLoadedListener onLoaded");
            w.b productData = data.a("inapp");
            Log.i("#### StoreActivity", "Inventory.Product:" + productData);
            if (productData.b) { // billingSupported
                for (av sku : productData.a()) {
                    Log.i("#### StoreActivity", "Sku:" + sku.a.b);
                    Log.i("#### StoreActivity", "Sku.price:" + sku.b_3);
                    Log.i("#### StoreActivity", "Sku.title:" + sku.d);
                    Log.i("#### StoreActivity", "Sku.description:" + sku.e);
                    Log.i("#### StoreActivity", "Sku.price: " + sku.c.b + " cur:" + sku.c.c);
                    Button btn = (Button) mainView.findViewWithTag(sku.a.b);
                    if (btn != null) {
                        btn.setText(sku.b_3);
                        btn.setEnabled(true);
                    }
                    skuDetails.put(sku.a.b, sku);
                    af purchase = productData.a(sku, af.a_2.PURCHASED);
                    Log.i("#### StoreActivity", "Checking Purchase: " + purchase);
                    if (purchase != null) {
                        Log.i("#### StoreActivity", "Purchase found: " + purchase.b);
                        // Storing the token is what makes startPurchase treat the product as owned
                        // and lets consumeProduct find it.
                        purchaseTokens.put(sku.a.b, purchase.g);
                        updatePurchasedFeature(sku.a.b);
                    } else {
                        Log.i("#### StoreActivity", "Purchase not found");
                        // Removal matters after a consume: if the old token stayed, startPurchase
                        // would keep showing OK instead of buying.
                        purchaseTokens.remove(sku.a.b);
                    }
                }
            } else {
                Log.i("#### StoreActivity", "InventoryLoadedListener billing_not_supported");
            }
            updateIapPanels();
        }
    }
}
