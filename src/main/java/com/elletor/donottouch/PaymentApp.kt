/*
 * Starts analytics, Kotpref and a screen receiver when the process starts. get() returns the
 * instance set in onCreate, and billing is built on the first read of the property.
 */
package com.elletor.donottouch

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import com.chibatching.kotpref.Kotpref
import com.elletor.donottouch.utils.PowerReceiver
import com.google.firebase.analytics.FirebaseAnalytics
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.PurchaseVerifier

/**
 * The application object: holds the billing connection, the analytics instance and the in-app
 * products the store handles.
 */
class PaymentApp : Application() {

    /**
     * The publisher's public key is not part of this source. In its place stands a word that is
     * no key, and the verifier accepts no purchase, so everything reads as not purchased.
     */
    val billing: Billing by lazy {
        Billing(this, object : Billing.DefaultConfiguration() {
            override fun getPublicKey(): String = "none"

            override fun getPurchaseVerifier() = PurchaseVerifier { _, listener -> listener.onSuccess(emptyList()) }
        })
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so get() works for anything the later lines start; calling get() before
        // onCreate throws, because instance is lateinit.
        instance = this
        analytics = FirebaseAnalytics.getInstance(this)
        // Kotpref must be initialised before any of its preference models is read.
        Kotpref.init(this)
        // Screen-off reaches only receivers registered at run time.
        registerReceiver(PowerReceiver(), IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_USER_PRESENT) })
    }

    companion object {
        @JvmField
        val IN_APPS = listOf("amw_remove_ads", "amw_custom_alarm", "amw_all_features")

        /**
         * Null until onCreate has run.
         */
        var analytics: FirebaseAnalytics? = null

        private lateinit var instance: PaymentApp

        @JvmStatic
        fun get(): PaymentApp = instance
    }
}
