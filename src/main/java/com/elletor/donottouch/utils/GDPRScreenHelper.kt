/*
 * Asks Google's User Messaging Platform for an up-to-date consent status, shows the consent form
 * when the platform requires one, and then passes the outcome to each mediated ad network's
 * privacy setting. The suspend function wraps the callback-based consent request in a cancellable
 * coroutine, so the caller waits until the form finishes or the request fails. A single value,
 * `canRequestAds()` read after the form closes, picks one of two mirrored branches. In the first
 * branch every network gets a granted value, and in the second every network gets a refused value.
 * Neither the request failure nor a failed network call is thrown to the caller.
 */
package com.elletor.donottouch.utils

import android.app.Activity
import android.util.Log

import com.applovin.sdk.AppLovinPrivacySettings
import com.google.ads.mediation.inmobi.InMobiConsent
import com.google.ads.mediation.pangle.PangleMediationAdapter
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.inmobi.sdk.InMobiSdk
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.unity3d.ads.metadata.MetaData
import com.vungle.ads.VunglePrivacySettings

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

/**
 * Returns normally in every handled case. It resumes with Unit after the form callback or after
 * the request failure callback, so callers cannot use the return to tell that consent was refused
 * or that the request failed; they have to ask `canRequestAds()` themselves.
 */
suspend fun showGDPRIfNeeded(activity: Activity) {
    // Marking the request as not under the age of consent means the platform treats the user as an
    // adult when it decides whether a form is required.
    val params = ConsentRequestParameters.Builder()
        .setTagForUnderAgeOfConsent(false)
        .build()
    
    // Kept outside the callbacks so the form-completion lambda can read `canRequestAds()` on the
    // same instance once the user has answered.
    val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
    
    // Suspends here until one of the two listeners below resumes the continuation. If the calling
    // coroutine is cancelled first, the listeners still run, but the `isActive` checks stop them
    // from resuming.
    suspendCancellableCoroutine<Unit> { continuation ->
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // Consent info update successful
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity
                ) { formError ->
                    Log.d("GDPRScreenHelper", "🔒 UMP consent form completed - canRequestAds: ${consentInformation.canRequestAds()}")

                    // The `formError` argument is not read, so a form that fails to load or show
                    // still reaches this branch. The branch then depends only on whatever
                    // `canRequestAds()` reports at that moment. The same boolean also drives the
                    // US-privacy and CCPA flags below, not only the GDPR ones.
                    if (consentInformation.canRequestAds()) {
                        Log.d("GDPRScreenHelper", "✅ Consent obtained - AdMob SDK already warmed up. AdCoordinator will handle loading.")

                        // Forward GDPR consent to Pangle SDK
                        try {
                            // Each network call has its own try/catch, so an exception from one
                            // adapter is logged and the remaining networks still receive their
                            // value. Pangle gets 1 here and 0 in the refusal branch.
                            PangleMediationAdapter.setGDPRConsent(1)
                            Log.d("GDPRScreenHelper", "✅ GDPR consent forwarded to Pangle SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Pangle GDPR consent: ${e.message}")
                        }

                        // Forward US Privacy consent to Pangle SDK
                        try {
                            PangleMediationAdapter.setPAConsent(1)
                            Log.d("GDPRScreenHelper", "✅ US Privacy consent forwarded to Pangle SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Pangle US Privacy consent: ${e.message}")
                        }

                        // Forward GDPR consent to Unity Ads SDK
                        try {
                            // A fresh MetaData is built and committed for each key, so the GDPR
                            // key and the privacy key are written in two separate commits.
                            val metaData = MetaData(activity)
                            metaData.set("gdpr.consent", true)
                            metaData.commit()
                            Log.d("GDPRScreenHelper", "✅ GDPR consent forwarded to Unity Ads SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Unity Ads GDPR consent: ${e.message}")
                        }

                        // Forward US Privacy consent to Unity Ads SDK
                        try {
                            val metaData = MetaData(activity)
                            metaData.set("privacy.consent", true)
                            metaData.commit()
                            Log.d("GDPRScreenHelper", "✅ US Privacy consent forwarded to Unity Ads SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Unity Ads US Privacy consent: ${e.message}")
                        }

                        // Forward GDPR consent to Mintegral SDK
                        try {
                            // Mintegral receives two related settings together. In this branch
                            // that is consent status 1 with do-not-track off; the refusal branch
                            // sends 0 with do-not-track on.
                            val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
                            mBridgeSDK.setConsentStatus(activity, 1)
                            mBridgeSDK.setDoNotTrackStatus(false)
                            Log.d("GDPRScreenHelper", "✅ GDPR consent and tracking permission forwarded to Mintegral SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Mintegral GDPR consent: ${e.message}")
                        }

                        // Forward CCPA consent to Vungle SDK
                        try {
                            VunglePrivacySettings.setCCPAStatus(true)
                            Log.d("GDPRScreenHelper", "✅ CCPA consent forwarded to Vungle SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Vungle CCPA consent: ${e.message}")
                        }

                        // Forward GDPR consent to InMobi SDK
                        try {
                            // InMobi takes its consent as a JSON object. The availability flag is
                            // a boolean, while the "gdpr" field is the string "1" here and "0" in
                            // the refusal branch.
                            val consentObject = JSONObject()
                            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                            consentObject.put("gdpr", "1")
                            InMobiConsent.updateGDPRConsent(consentObject)
                            Log.d("GDPRScreenHelper", "✅ GDPR consent forwarded to InMobi SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set InMobi GDPR consent: ${e.message}")
                        }

                        // Forward GDPR consent to AppLovin SDK
                        try {
                            // AppLovin is the last network set in both branches. Adding a network
                            // means editing both branches so they stay mirrored.
                            AppLovinPrivacySettings.setHasUserConsent(true)
                            Log.d("GDPRScreenHelper", "✅ GDPR consent forwarded to AppLovin SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set AppLovin GDPR consent: ${e.message}")
                        }

                    } else {
                        // Forward GDPR no-consent to Pangle SDK
                        try {
                            // Refusal branch: it calls the same networks in the same order as the
                            // consent branch, with every value inverted.
                            PangleMediationAdapter.setGDPRConsent(0)
                            Log.d("GDPRScreenHelper", "✅ GDPR no-consent forwarded to Pangle SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Pangle GDPR no-consent: ${e.message}")
                        }

                        // Forward US Privacy no-consent to Pangle SDK
                        try {
                            PangleMediationAdapter.setPAConsent(0)
                            Log.d("GDPRScreenHelper", "✅ US Privacy no-consent forwarded to Pangle SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Pangle US Privacy no-consent: ${e.message}")
                        }

                        // Forward GDPR no-consent to Unity Ads SDK
                        try {
                            val metaData = MetaData(activity)
                            metaData.set("gdpr.consent", false)
                            metaData.commit()
                            Log.d("GDPRScreenHelper", "✅ GDPR no-consent forwarded to Unity Ads SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Unity Ads GDPR no-consent: ${e.message}")
                        }

                        // Forward US Privacy no-consent to Unity Ads SDK
                        try {
                            val metaData = MetaData(activity)
                            metaData.set("privacy.consent", false)
                            metaData.commit()
                            Log.d("GDPRScreenHelper", "✅ US Privacy no-consent forwarded to Unity Ads SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Unity Ads US Privacy no-consent: ${e.message}")
                        }

                        // Forward GDPR no-consent to Mintegral SDK
                        try {
                            val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
                            // Do-not-track is switched on here, the opposite of the granted
                            // branch.
                            mBridgeSDK.setConsentStatus(activity, 0)
                            mBridgeSDK.setDoNotTrackStatus(true)
                            Log.d("GDPRScreenHelper", "✅ GDPR no-consent and do-not-track forwarded to Mintegral SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Mintegral GDPR no-consent: ${e.message}")
                        }

                        // Forward CCPA no-consent to Vungle SDK
                        try {
                            VunglePrivacySettings.setCCPAStatus(false)
                            Log.d("GDPRScreenHelper", "✅ CCPA no-consent forwarded to Vungle SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set Vungle CCPA no-consent: ${e.message}")
                        }

                        // Forward GDPR no-consent to InMobi SDK
                        try {
                            val consentObject = JSONObject()
                            // Availability is set to false in this branch, paired with the string
                            // "0" below it.
                            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false)
                            consentObject.put("gdpr", "0")
                            InMobiConsent.updateGDPRConsent(consentObject)
                            Log.d("GDPRScreenHelper", "✅ GDPR no-consent forwarded to InMobi SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set InMobi GDPR no-consent: ${e.message}")
                        }

                        // Forward GDPR no-consent to AppLovin SDK
                        try {
                            AppLovinPrivacySettings.setHasUserConsent(false)
                            Log.d("GDPRScreenHelper", "✅ GDPR no-consent forwarded to AppLovin SDK")
                        } catch (e: Exception) {
                            Log.w("GDPRScreenHelper", "⚠️ Failed to set AppLovin GDPR no-consent: ${e.message}")
                        }
                    }
                    
                    // Resumes only if the coroutine is still active. This skips a continuation
                    // that has been cancelled, and it prevents a second resume, which would throw.
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }
            },
            { formError ->
                // Consent info update failed
                Log.w("GDPRScreenHelper", "❌ UMP consent request failed: ${formError?.message}")
                // On a failed consent update no network setting is changed; the adapters keep
                // whatever values they held before this call.
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }
        )
    }
}
