package com.elletor.donottouch

import android.app.Application
import com.chibatching.kotpref.Kotpref
import com.google.firebase.analytics.FirebaseAnalytics
import org.solovyev.android.checkout.Billing

/**
 * The application object: holds the billing connection, the analytics instance and the in-app
 * products the store handles.
 */
class PaymentApp : Application() {

    /**
     * The publisher's public key is not part of this source: none is given, so the checkout
     * library verifies no purchase and everything reads as not purchased.
     */
    val billing: Billing by lazy {
        Billing(this, object : Billing.DefaultConfiguration() {
            override fun getPublicKey(): String = ""
        })
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        analytics = FirebaseAnalytics.getInstance(this)
        Kotpref.init(this)
    }

    companion object {
        @JvmField
        val IN_APPS = listOf("amw_remove_ads", "amw_custom_alarm", "amw_all_features")

        var analytics: FirebaseAnalytics? = null

        private lateinit var instance: PaymentApp

        @JvmStatic
        fun get(): PaymentApp = instance
    }
}
