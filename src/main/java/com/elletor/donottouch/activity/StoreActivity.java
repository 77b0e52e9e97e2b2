/*
 * Runs the store screen where ads can be removed by an in-app purchase, a rewarded video or app
 * invites, each outcome written as flags into MemoryStorage. onCreate starts Checkout, registers
 * the purchase flow, builds an inventory and loads it; InventoryLoadedCallback then fills
 * productSkus and skuTokens, applies features for owned products and closes the screen once ads
 * are disabled. purchase and consumeProduct read those maps, so they only act after an inventory
 * load has finished. Results of non-invite activity requests are routed to Checkout, and onDestroy
 * tears down the purchase flow, Checkout and the video ad.
 */
package com.elletor.donottouch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.elletor.donottouch.PaymentApp;
import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;

import java.util.HashMap;
import java.util.Map;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class StoreActivity extends BaseActivity {

    private static final String TAG = "#### StoreActivity";
    private Inventory inventory;
    private RobotoTextView mRemoveAds, mRemoveAdsVideo;
    private View mainView;
    /**
     * Bound to this activity at construction; started in onCreate and stopped in onDestroy.
     */
    private final ActivityCheckout checkout = Checkout.forActivity(this, PaymentApp.get().getBilling());
    /**
     * Keyed by SKU id code and filled only in onProductsReady, so it is empty until the first
     * inventory load completes and purchase logs a missing SKU before then.
     */
    private Map<String, Sku> productSkus = new HashMap<>();
    /**
     * Holds the purchase token of each owned SKU; a missing entry means not owned, which lets
     * purchase start a new billing flow.
     */
    private Map<String, String> skuTokens = new HashMap<>();
    private MemoryStorage memoryStorage;
    private RewardedVideoAd mVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        mainView = findViewById(R.id.mainView);

        findViewById(R.id.activity_store_ivBAck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRemoveAds = (RobotoTextView) findViewById(R.id.activity_store_removeAds);
        mRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent("button-click", "buy", "click");
                purchaseFeature(view);
            }
        });

        // The click handler checks isLoaded, so taps before the ad finishes loading do nothing.
        mVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRemoveAdsVideo = (RobotoTextView) findViewById(R.id.activity_store_removeAdsVideo);
        mRemoveAdsVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoAd.isLoaded()) {
                    sendEvent("button-click", "rewarded_video", "-");
                    mVideoAd.show();
                }
            }
        });

        findViewById(R.id.activity_store_removeAdsInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp("store");
            }
        });

        memoryStorage = MemoryStorage.getInstance(this);
        // A start failure is only logged; the purchase flow and inventory setup below still run.
        try {
            checkout.start();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Registered before any purchase request so checkout.getPurchaseFlow() in purchaseSku
        // returns this flow and results reach PurchaseListener.
        checkout.createPurchaseFlow(new PurchaseListener());
        inventory = checkout.makeInventory();
        reloadInventory();

        // video ads
        final String[] adUnitId = {"ca-app-pub-0000000000000000/0000000000"};
        // Only onRewarded acts; the other callbacks are left empty.
        mVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                memoryStorage.setBooleanProperty("ADS_DISABLED", true);
                // The rewarded and invite paths set this time stamp, while updatePurchasedFeature
                // removes it for the remove-ads and all-features purchases.
                memoryStorage.setLongProperty("ADS_DISABLED_TIME", System.currentTimeMillis());
                finish();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // Loading starts only after the listener is attached, so its callbacks receive the result.
        mVideoAd.loadAd(adUnitId[0], new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                .addTestDevice("A074C8F82862E09A2ECE7AC943201012")
                .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                .build());
    }

    private void reloadInventory() {
        // Asks for all purchases and for details of PaymentApp.IN_APPS under the "inapp" type; the
        // result arrives in InventoryLoadedCallback and refreshes productSkus and skuTokens, which
        // is why purchase and consume call this again.
        inventory.load(Inventory.Request.create().loadAllPurchases().loadSkus("inapp", PaymentApp.IN_APPS), new InventoryLoadedCallback());
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        // Panels are refreshed from storage each time the screen comes back, since the test
        // checkboxes and other screens can change the flags.
        super.onResume();
        // update current IAP purchases
        updateIapPanels();
    }

    @Override
    protected void onDestroy() {
        // The purchase flow is destroyed before Checkout is stopped.
        checkout.destroyPurchaseFlow();
        checkout.stop();
        // Lets the shared rewarded ad drop this activity's listener.
        mVideoAd.destroy(this);
        super.onDestroy();
    }

    public void close(View view) {
        finish();
    }

    /**
     * With no token the billing flow starts; with a token the product is already owned, so the
     * button tagged with the product id just shows "OK". For example, purchaseFeature passes
     * "amw_remove_ads", and if the inventory recorded a token for it no new purchase begins.
     */
    public void purchase(String productId) {
        Sku sku = productSkus.get(productId);
        if (sku == null) {
        Log.e(TAG, "SKU is NULL!");
        } else {
            String token = skuTokens.get(productId);
            Log.i(TAG, "Purchase SKU(" + productId + "):" + sku + " token:" + token);
            if (token == null) {
                purchaseSku(sku);
            } else {
                Button buttonView = (Button) mainView.findViewWithTag(productId);
                buttonView.setText("OK");
            }
        }
    }

    /**
     * The request waits until Checkout is ready; its result goes to the given listener.
     */
    public void consume(@NonNull final String token, @NonNull final RequestListener<Object> listener) {
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@NonNull BillingRequests requests) {
                Log.i(TAG, "consume onReady");
                requests.consume(token, listener);
            }
        });
    }

    private void purchaseSku(@NonNull final Sku sku) {
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@NonNull BillingRequests requests) {
                Log.i(TAG, "purchaseSku onReady");
                // The purchase flow created in onCreate receives the outcome, which then reaches
                // PurchaseListener.
                requests.purchase(sku, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * The product id is fixed whatever view was tapped; any exception from purchase is only
     * logged.
     */
    public void purchaseFeature(View view) {
        sendEvent("button-click", "remove-ads", "-");
        try {
            String tag = "amw_remove_ads";
            Log.d(TAG, "Payment: " + tag);
            purchase(tag);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage(), e);
        }
    }

    /**
     * Test helpers write the flag straight from the checkbox state and then refresh the panels.
     */
    public void testDisableAds(View view) {
        CheckBox cb = (CheckBox) view;
        memoryStorage.setBooleanProperty("ADS_DISABLED", cb.isChecked());
        updateIapPanels();
    }

    public void testEnableCustomAlarm(View view) {
        CheckBox cb = (CheckBox) view;
        memoryStorage.setBooleanProperty("CUSTOM_ALARM_ENABLED", cb.isChecked());
        updateIapPanels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111: result of the app invite started by shareApp()
        if (requestCode == 111) {
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
            // Fewer than five invitation ids, or none, leaves every flag untouched and the screen
            // open.
            if (ids != null && ids.length >= 5) {
                memoryStorage.setLongProperty("ADS_DISABLED_TIME_SHARE", 2L);
                memoryStorage.setBooleanProperty("ADS_DISABLED", true);
                memoryStorage.setLongProperty("ADS_DISABLED_TIME", System.currentTimeMillis());
                finish();
            }
        } else {
            // Every other request code goes to Checkout so a running purchase flow can complete.
            checkout.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void consumeProduct(View view) {
        try {
            // The view tag is the SKU id; a view without a tag throws here and is caught and
            // logged below.
            String tag = view.getTag().toString();
            Log.d(TAG, "Payment: " + tag);
            String token = skuTokens.get(tag);
            if (token != null) {
                consume(token, new ConsumeListener());
                // The toast appears once the request is queued, before the consume outcome is
                // known.
                Toast.makeText(this, "Product "+tag+ " Consumed!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "ConsumeToken for product :"+tag+ "not found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage(), e);
        }
        // Runs whether or not a token was found, so skuTokens always reflects the latest inventory
        // afterwards.
        reloadInventory();
    }

    private class PurchaseListener extends BaseRequestListener<Purchase> {
        @Override
        public void onSuccess(@NonNull Purchase purchase) {
            Log.i(TAG, "PurchaseListener onSuccess");
            // The flag is set first; onPurchased then reloads inventory and applies the feature
            // for the bought SKU.
            memoryStorage.setBooleanProperty("ADS_DISABLED", true);
            onPurchased(purchase.sku);
            sendEvent("button-click", "buy", "success");
        }

        private void onPurchased(String sku) {
            Log.i(TAG, "PurchaseListener onPurchased");
            reloadInventory();
            updatePurchasedFeature(sku);
        }

        @Override
        public void onError(int response, @NonNull Exception e) {
            Log.i(TAG, "PurchaseListener onError, response: " + response);
            // 7: item already owned
            if (response == 7) {
                // Passing null matches no id in updatePurchasedFeature, so only the reload
                // happens, and that reload records the owned purchase and applies its feature.
                onPurchased(null);
            } else {
                super.onError(response, e);
            }
        }
    }

    private class ConsumeListener extends BaseRequestListener<Object> {
        @Override
        public void onSuccess(@NonNull Object result) {
            onConsumed();
        }

        private void onConsumed() {
            reloadInventory();
        }

        @Override
        public void onError(int response, @NonNull Exception e) {
            // 8: item not owned
            if (response == 8) {
                // The product is treated as consumed and the inventory reloaded so its token is
                // dropped.
                onConsumed();
            } else {
                super.onError(response, e);
            }
        }
    }

    /**
     * Default error handling for billing requests is a log line only; subclasses handle specific
     * response codes first.
     */
    private abstract class BaseRequestListener<R> implements RequestListener<R> {
        @Override
        public void onError(int response, @NonNull Exception e) {
            Log.i(TAG, "BaseRequestListener onError, response: " + response);
        }
    }

    private class InventoryLoadedCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@NonNull final Inventory.Products products) {
            checkout.whenReady(new Checkout.EmptyListener() {
                @Override
                public void onReady(@NonNull final BillingRequests requests) {

                    // Products are processed only when this request succeeds; if it fails, only a
                    // log line is written and onProductsReady does not run.
                    requests.isChangeSubscriptionSupported(new RequestListener<Object>() {
                        @Override
                        public void onSuccess(@NonNull Object result) {
                            onProductsReady(products, true);
                        }

                        @Override
                        public void onError(int response, @NonNull Exception e) {
                            Log.i(TAG, "ERROR:" + e.getMessage());
                        }
                    });
                }
            });
        }

        private void onProductsReady(@NonNull final Inventory.Products products, boolean changeSubscriptionSupported) {
            Log.i(TAG, "InventoryLoadedListener onLoaded");
            Inventory.Product inappProduct = products.get("inapp");
            Log.i(TAG, "Inventory.Product:" + inappProduct);

            // When in-app billing is unsupported the SKU loop is skipped, but the panels are still
            // updated and the close check still runs.
            if (inappProduct.supported) {
                final Iterable<Sku> skus = inappProduct.getSkus();
                for (Sku sku: skus) {
                    Log.i(TAG, "Sku:"+sku.id.code);
                    Log.i(TAG, "Sku.price:"+sku.price);
                    Log.i(TAG, "Sku.title:"+sku.title);
                    Log.i(TAG, "Sku.description:"+sku.description);
                    Log.i(TAG, "Sku.price: " + sku.detailedPrice.amount + " cur:" + sku.detailedPrice.currency);

                    // Runs for every SKU, so with several SKUs the label ends up showing the price
                    // of the last one iterated.
                    if (mRemoveAds != null) {
                        mRemoveAds.setText(sku.detailedPrice.currency + " " + sku.price);
                        mRemoveAds.setEnabled(true);
                    }


                    // In App ID's
                    productSkus.put(sku.id.code, sku);

                    // A product counts as owned only with a purchase in PURCHASED state; otherwise
                    // its token is removed so purchase will start a new flow, for example after it
                    // was consumed.
                    final Purchase purchase = inappProduct.getPurchaseInState(sku, Purchase.State.PURCHASED);

                    Log.i(TAG, "Checking Purchase: "+purchase);
                    if (purchase != null) {
                        Log.i(TAG, "Purchase found: "+purchase.orderId);
                        memoryStorage.setBooleanProperty("ADS_DISABLED", true);
                        skuTokens.put(sku.id.code, purchase.token);
                        updatePurchasedFeature(sku.id.code);
                    } else {
                        Log.i(TAG, "Purchase not found");
                        skuTokens.remove(sku.id.code);
                    }

                }
            } else {
                Log.i(TAG, "InventoryLoadedListener billing_not_supported");
            }


            updateIapPanels();
            // The screen closes whenever the flag is true, however it was set, so opening the
            // store with ads already disabled closes it after the load.
            if (memoryStorage.getBooleanProperty("ADS_DISABLED")) {
                finish();
            }
        }

    }

    /**
     * Maps a SKU id to the flags it unlocks; an unknown id, or null, changes nothing. For example
     * "amw_custom_alarm" sets both flags but keeps ADS_DISABLED_TIME.
     */
    private void updatePurchasedFeature(String ID) {
        Log.i(TAG, "updatePurchasedFeature for productId: " + ID);
        if ("amw_remove_ads".equals(ID)) {
            memoryStorage.removeProperty("ADS_DISABLED_TIME");
            Log.i(TAG, "Purchase: IAP_REMOVE_ADS, setting: ADS_DISABLED_FLAG");
            memoryStorage.setBooleanProperty("ADS_DISABLED", true);
        } else if ("amw_custom_alarm".equals(ID)) {
            Log.i(TAG, "Purchase: IAP_CUSTOM_ALARM, setting: ADS_DISABLED_FLAG and CUSTOM_ALARM_ENABLED_FLAG");
            memoryStorage.setBooleanProperty("ADS_DISABLED", true);
            memoryStorage.setBooleanProperty("CUSTOM_ALARM_ENABLED", true);
        } else if ("amw_all_features".equals(ID)) {
            Log.i(TAG, "Purchase: IAP_ALL_FEATURES, setting: ADS_DISABLED_FLAG and CUSTOM_ALARM_ENABLED_FLAG");
            memoryStorage.removeProperty("ADS_DISABLED_TIME");
            memoryStorage.setBooleanProperty("ADS_DISABLED", true);
            memoryStorage.setBooleanProperty("CUSTOM_ALARM_ENABLED", true);
        }
    }

    private void updateIapPanels() {
        Log.i(TAG, "updateIapPanels");
        boolean adsDisabled = memoryStorage.getBooleanProperty("ADS_DISABLED");
        boolean customAlarmEnabled = memoryStorage.getBooleanProperty("CUSTOM_ALARM_ENABLED");

        if (adsDisabled) { // Remove ads purchased
            Log.i(TAG, "updateIapPanels removeAdsPanel");
        }
        // Both flags must be set; the null check covers layouts without a view tagged
        // "amw_all_features".
        if (adsDisabled && customAlarmEnabled) {
            Button intaAllFeaturesButton = (Button) mainView.findViewWithTag("amw_all_features");
            if (intaAllFeaturesButton != null) {
                intaAllFeaturesButton.setEnabled(false);
            }
        }
    }


}
