/*
 * Keeps one persisted true/false flag in SharedPreferences through Kotpref.
 */
package com.elletor.donottouch.utils.shared_pref_models

import com.chibatching.kotpref.KotprefModel

object NotificationAfter24h : KotprefModel() {

    /**
     * Reads false until something assigns it; each assignment is persisted.
     */
    var hasBeenScheduled by booleanPref(false)
}
