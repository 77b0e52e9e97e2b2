/*
 * Adds two ways to turn off ads to an activity: watching a full rewarded video, or buying an
 * in-app product through the Checkout billing library. onCreate starts checkout, creates the
 * purchase flow and an inventory, then loads the inventory and a rewarded ad. The inventory
 * callback fills productSkus and skuTokens. purchase and consumeProduct later read those maps to
 * choose between buying, reporting an owned item, or consuming. Rewards, purchases and inventory
 * results all write flags into MemoryStorage, and subclasses react through updateIapPanels,
 * onProductReady and onItemsAlreadyBought. progressDialog and isVideoCompleted tie the waiting
 * spinner, the rewarded video and a fallback interstitial together.
 */
package com.elletor.donottouch.activity

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.elletor.donottouch.MainActivity
import com.elletor.donottouch.PaymentApp
import com.elletor.donottouch.activity.base.BaseActivity
import com.elletor.donottouch.more_apps.MemoryStorage
import com.elletor.donottouch.utils.AdUtils

import dmax.dialog.SpotsDialog

import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.ProductTypes
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.RequestListener
import org.solovyev.android.checkout.ResponseCodes
import org.solovyev.android.checkout.Sku

abstract class AdsBaseActivity : BaseActivity() {

    companion object {
        const val TAG = "AdsBaseActivity"
    }

    /**
     * Maps an SKU code to its Sku and is filled only by the inventory callback. Until the first
     * inventory load finishes, purchase finds nothing here, logs and returns.
     */
    private val productSkus = HashMap<String, Sku>()
    /**
     * Maps an SKU code to the token of a purchase in PURCHASED state, so a key being present means
     * the item is owned. The key is removed when a later inventory load no longer reports that
     * purchase.
     */
    private val skuTokens = HashMap<String, String>()

    protected fun getProductSkus(): HashMap<String, Sku> {
        return productSkus
    }

    protected fun getSkuTokens(): HashMap<String, String> {
        return skuTokens
    }

    private var inventory: Inventory? = null
    /**
     * Created lazily on first use, which is checkout.start() in onCreate, and bound to the billing
     * object held by PaymentApp.
     */
    protected val checkout: ActivityCheckout by lazy { Checkout.forActivity(this, PaymentApp.get().billing) }


    protected var rewardedVideoAd: RewardedVideoAd? = null
        private set

    /**
     * Set to true by the completion and reward callbacks, and read by handleAdClosed to decide
     * whether the viewer earned the ad-free state.
     */
    private var isVideoCompleted: Boolean = false

    protected var memoryStorage: MemoryStorage? = null
        private set

    /**
     * Assigned in initProgress near the end of onCreate. showRewardedAd and the ad listener read
     * it, so they depend on onCreate having run first.
     */
    protected lateinit var progressDialog: AlertDialog


    abstract val videoAdId: String
    abstract fun updateIapPanels()
    abstract fun onItemsAlreadyBought(sku: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        memoryStorage = MemoryStorage.getInstance(this)

        // Create reward ads
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)

        // If start throws, the error is only logged and setup carries on with the purchase flow
        // and the inventory.
        try{
            checkout.start()
        }
        catch (e: Exception){
            Log.e(TAG, e.message)
        }
        // The flow must exist before purchaseSku passes checkout.purchaseFlow. onDestroy tears it
        // down.
        checkout.createPurchaseFlow(PurchaseListener())

        inventory = checkout.makeInventory()
        loadInventory()

        loadRewardedAd()

        initProgress()
        initRewardedListener()
    }

    /**
     * Returns the Sku's price text, or an empty string when the Sku is null.
     */
    fun formatSkuPrice(sku: Sku?): String {
        return sku?.let {
            sku.price
        } ?: ""
    }

    private fun initRewardedListener() {
        rewardedVideoAd?.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdLoaded() {
                // The dialog shows only when showRewardedAd found no ad ready and is waiting. In
                // that case the fresh ad is shown right away. Otherwise it stays loaded for the
                // next showRewardedAd call.
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                    rewardedVideoAd?.show()
                }
            }

            override fun onRewardedVideoAdOpened() {

            }

            override fun onRewardedVideoCompleted() {
                isVideoCompleted = true
            }

            override fun onRewardedVideoAdLeftApplication() {}

            override fun onRewardedVideoAdClosed() {
                handleAdClosed()
            }

            // When no rewarded video can be loaded, an interstitial is tried instead.
            override fun onRewardedVideoAdFailedToLoad(code: Int) {
                showInterstitialAd()
            }

            override fun onRewardedVideoStarted() {

            }

            override fun onRewarded(rewardItem: RewardItem) {
                handleAdClosed()
                isVideoCompleted = true
            }
        }
    }

    /**
     * Example: the user watches to the end, so isVideoCompleted is true. Closing then stores
     * ADS_DISABLED=true with the current time in ADS_DISABLED_TIME and finishes the activity. If
     * the user leaves early, a new ad is requested so the next try can show one.
     */
    protected fun handleAdClosed() {
        if (isVideoCompleted) {
            memoryStorage?.setBooleanProperty("ADS_DISABLED", true)
            memoryStorage?.setLongProperty("ADS_DISABLED_TIME", System.currentTimeMillis())
            finish()
        } else {
            loadRewardedAd()
        }
    }

    /**
     * A ready ad is shown at once. Otherwise the spinner appears and onRewardedVideoAdLoaded shows
     * the ad when it arrives. In both cases AdUtils gets the dialog and a callback that tries an
     * interstitial.
     */
    protected fun showRewardedAd() {
        if (rewardedVideoAd?.isLoaded == true) {
            sendEvent("button-click","rewarded_video","-")
            rewardedVideoAd?.show()
        } else {
            progressDialog.show()
        }

        AdUtils.startProgressAutoCloseTimer(progressDialog) { showInterstitialAd() }
    }

    protected fun loadRewardedAd() {
        // Each load reuses the same videoAdId and builds a fresh request with a fixed set of test
        // devices.
        rewardedVideoAd?.loadAd(videoAdId,
                AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                        .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                        .addTestDevice("A074C8F82862E09A2ECE7AC943201012")
                        .addTestDevice("90664258BEB03A5C922B95E8920B83E6")
                        .build())
    }

    protected fun showInterstitialAd() {
        // Posted through runOnUiThread, so callers on other threads can still show the ad on the
        // UI thread.
        runOnUiThread {
            if (interstitialAd?.isLoaded == true) {
                interstitialAd.show()
            }
        }
    }

    private fun initProgress() {
        progressDialog = SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(true)
                .build()
    }

    fun purchaseFeature() {
        purchaseFeature(null)
    }

    /**
     * The View parameter lets layouts bind this as a click handler. It always targets the
     * amw_remove_ads SKU.
     */
    fun purchaseFeature(view: View?) {
        sendEvent("button-click", "remove-ads", "-")
        try {
            Log.d(TAG, "Payment: " + "amw_remove_ads")
            purchase("amw_remove_ads")
        } catch (e: Exception) {
            Log.e(TAG, "ERROR: " + e.message, e)
        }
    }

    /**
     * Cases: a code not yet in productSkus only logs. A code with a stored token goes to
     * onItemsAlreadyBought. Any other code starts the billing purchase.
     */
    fun purchase(sku: String) {
        val productSku = productSkus[sku]
        if (productSku == null) {
            Log.e(TAG, "SKU is NULL!")
            return
        }

        val token = skuTokens[sku]
        Log.i(TAG, "Purchase SKU($sku):$productSku token:$token")
        if (token == null) {
            purchaseSku(productSku)
        } else {
            onItemsAlreadyBought(sku)
        }
    }

    private fun purchaseSku(sku: Sku) {
        try {
            // whenReady defers the request until billing is connected. The result arrives at
            // PurchaseListener through the purchase flow made in onCreate.
            checkout.whenReady(object : Checkout.EmptyListener() {
                override fun onReady(requests: BillingRequests) {
                    Log.i(TAG, "purchaseSku onReady")
                    requests.purchase(sku, null, checkout.purchaseFlow)
                }
            })
        } catch (e: Exception) {

        }

    }

    /**
     * Requests every purchase plus in-app SKU details for PaymentApp.IN_APPS, with results going
     * to InventoryLoadedCallback. It runs at startup, after a purchase, and after each consume.
     */
    protected fun loadInventory() {
        inventory?.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.IN_APP, PaymentApp.IN_APPS),
                InventoryLoadedCallback())
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
        updateIapPanels()
    }

    override fun onDestroy() {
        // The purchase flow is destroyed before checkout is stopped.
        checkout.destroyPurchaseFlow()
        checkout.stop()
        // Lets the shared rewarded ad drop this activity's listener.
        rewardedVideoAd?.destroy(this)
        super.onDestroy()
    }

    fun close() {
        finish()
    }

    private inner class InventoryLoadedCallback : Inventory.Callback {

        /**
         * Products are processed only after the change-subscription check succeeds. If that check
         * fails, the error is only logged and both maps keep their old contents.
         */
        override fun onLoaded(products: Inventory.Products) {
            try{
                checkout.whenReady(object : Checkout.EmptyListener() {
                    override fun onReady(requests: BillingRequests) {
                        requests.isChangeSubscriptionSupported(object : RequestListener<Any> {
                            override fun onSuccess(result: Any) {
                                onProductsReady(products, true)
                            }

                            override fun onError(response: Int, e: Exception) {
                                Log.i(TAG, "ERROR:${e.message}")
                            }
                        })
                    }
                })
            }
            catch (e: Exception){}
        }

        /**
         * For each in-app Sku this calls the subclass hook, records the Sku and syncs its token
         * with the PURCHASED state. Example: an owned amw_remove_ads stores its token, sets
         * ADS_DISABLED and removes ADS_DISABLED_TIME.
         */
        private fun onProductsReady(products: Inventory.Products?, canChangeSubs: Boolean) {
            Log.i(TAG, "InventoryLoadedListener onLoaded")
            val inAppProducts = products?.get(ProductTypes.IN_APP)
            Log.i(TAG, "Inventory.Product:$inAppProducts")

            if (inAppProducts != null && inAppProducts.supported) {
                val orderProducts = inAppProducts.skus
                if (!orderProducts.isNullOrEmpty()) {
                    for (product in inAppProducts.skus) {

                        Log.i(TAG, "Sku:" + product?.id?.code)
                        Log.i(TAG, "Sku.price:" + product?.price)
                        Log.i(TAG, "Sku.title:" + product?.title)
                        Log.i(TAG, "Sku.description:" + product?.description)
                        Log.i(TAG, "Sku.price: " + product?.detailedPrice?.amount + " cur:" + product?.detailedPrice?.currency)

                        onProductReady(product)

                        // A null product skips the let, giving null, and is treated as not
                        // purchased.
                        val purchasedSkuChecking = product?.let {
                            productSkus[product.id.code] = product
                            inAppProducts.getPurchaseInState(product, Purchase.State.PURCHASED)
                        }
                        Log.i(TAG, "Checking Purchase: $purchasedSkuChecking")
                        if (purchasedSkuChecking != null) {
                            Log.i(TAG, "Purchase found: " + purchasedSkuChecking.orderId)
                            memoryStorage?.setBooleanProperty("ADS_DISABLED", true)

                            // product is non-null here, because purchasedSkuChecking is non-null
                            // only when the let block ran.
                            skuTokens[product.id.code] = purchasedSkuChecking.token
                            updatePurchasedFeature(product.id.code)
                        } else {
                            Log.i(TAG, "Purchase not found")
                            product?.let {
                                skuTokens.remove(product.id.code)
                            }
                        }
                    }

                } else {
                    Log.i(TAG, "InventoryLoadedListener billing_not_supported")
                }
            } else {
                Log.i(TAG, "InventoryLoadedListener billing_not_supported")
            }

            // Panels refresh after every load, even when billing is unsupported.
            updateIapPanels()

            // Once ads are disabled, by a purchase or an earlier reward, every screen except
            // MainActivity closes after the inventory loads.
            if (memoryStorage?.getBooleanProperty("ADS_DISABLED") == true && this@AdsBaseActivity !is MainActivity) {
                finish()
            }

        }
    }

    abstract fun onProductReady(product: Sku?)

    protected inner class PurchaseListener : BaseRequestListener<Purchase>() {

        override fun onSuccess(purchase: Purchase) {
            Log.i(TAG, "PurchaseListener onSuccess")
            // The flag is set before the inventory reload, so it holds even before the new token
            // reaches skuTokens.
            memoryStorage?.setBooleanProperty("ADS_DISABLED", true)
            onPurchased(purchase.sku)
            sendEvent("button-click", "buy", "success")
        }

        private fun onPurchased(productId: String?) {
            Log.i(TAG, "PurchaseListener onPurchased")
            // Reloading the inventory records the new purchase token, so purchase later treats the
            // item as owned.
            loadInventory()
            updatePurchasedFeature(productId)
        }

        override fun onError(response: Int, e: Exception) {
            Log.i(TAG, "PurchaseListener onError, response: $response")
            // For an already owned item, onPurchased(null) matches no SKU in
            // updatePurchasedFeature, so only the inventory reload updates the state.
            if (response == ResponseCodes.ITEM_ALREADY_OWNED) {
                // The item is already owned
                onPurchased(null)
            } else {
                super.onError(response, e)
            }
        }
    }

    protected abstract inner class BaseRequestListener<R> : RequestListener<R> {

        /**
         * Any listener that does not override onError just logs the response code.
         */
        override fun onError(response: Int, e: Exception) {
            Log.i(TAG, "BaseRequestListener onError, response: $response")
        }
    }

    /**
     * amw_remove_ads and amw_all_features drop the reward timestamp and set ADS_DISABLED, and
     * amw_all_features also sets CUSTOM_ALARM_ENABLED. amw_custom_alarm sets both flags but keeps
     * the timestamp. A null or unknown id changes nothing.
     */
    private fun updatePurchasedFeature(productId: String?) {
        Log.i(TAG, "updatePurchasedFeature for productId: $productId")
        when (productId) {
            "amw_remove_ads" -> {
                memoryStorage?.removeProperty("ADS_DISABLED_TIME")
                Log.i(TAG, "Purchase: IAP_REMOVE_ADS, setting: ADS_DISABLED_FLAG")
                memoryStorage?.setBooleanProperty("ADS_DISABLED", true)
            }
            "amw_all_features" -> {
                Log.i(TAG, "Purchase: IAP_ALL_FEATURES, setting: ADS_DISABLED_FLAG and CUSTOM_ALARM_ENABLED_FLAG")
                memoryStorage?.removeProperty("ADS_DISABLED_TIME")
                memoryStorage?.setBooleanProperty("ADS_DISABLED", true)
                memoryStorage?.setBooleanProperty("CUSTOM_ALARM_ENABLED", true)
            }
            "amw_custom_alarm" -> {
                Log.i(TAG, "Purchase: IAP_CUSTOM_ALARM, setting: ADS_DISABLED_FLAG and CUSTOM_ALARM_ENABLED_FLAG")
                memoryStorage?.setBooleanProperty("ADS_DISABLED", true)
                memoryStorage?.setBooleanProperty("CUSTOM_ALARM_ENABLED", true)
            }
        }
    }

    fun testDisableAds(view: View) {
        // The cast throws if this handler is bound to anything other than a CheckBox.
        val checkBox = view as CheckBox
        memoryStorage?.setBooleanProperty("ADS_DISABLED", checkBox.isChecked)
        updateIapPanels()
    }

    fun testEnableCustomAlarm(view: View) {
        val checkBox = view as CheckBox
        // Writes the checkbox state straight into the flag, bypassing billing, and then refreshes
        // the panels.
        memoryStorage?.setBooleanProperty("CUSTOM_ALARM_ENABLED", checkBox.isChecked)
        updateIapPanels()
    }

    /**
     * Consumption waits for the billing connection through whenReady. Any exception thrown while
     * queuing it is swallowed.
     */
    fun consume(token: String, onConsumed: RequestListener<Any>) {
        try{
            checkout.whenReady(object : Checkout.EmptyListener() {
                override fun onReady(requests: BillingRequests) {
                    Log.i(TAG, "consume onReady")
                    requests.consume(token, onConsumed)
                }
            })
        }
        catch (e: Exception){}

    }

    fun consumeProduct(view: View) {
        try {
            // The clicked view's tag holds the SKU code. A null tag throws here, and the catch
            // below logs it.
            val productId = view.tag.toString()
            Log.d(TAG, "Payment: $productId")
            val token = skuTokens[productId]
            if (token != null) {
                consume(token, ConsumeListener())
                // The toast appears once the request is queued, before the consume result arrives.
                Toast.makeText(this, "Product " + productId + " Consumed!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "ConsumeToken for product :" + productId + "not found",
                        Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "ERROR: " + e.message, e)
        }

        // The inventory reloads even if the lookup or consume failed.
        loadInventory()
    }

    private inner class ConsumeListener : BaseRequestListener<Any>() {

        override fun onSuccess(result: Any) {
            // A successful consume reloads the inventory, so skuTokens loses the consumed token.
            onConsumed()
        }

        private fun onConsumed() {
            loadInventory()
        }

        override fun onError(response: Int, e: Exception) {
            // an item that is not owned counts as consumed
            when (response) {
                ResponseCodes.ITEM_NOT_OWNED -> onConsumed()
                else -> super.onError(response, e)
            }
        }
    }
}
