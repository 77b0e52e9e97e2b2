package com.elletor.donottouch.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.elletor.donottouch.remoteconfig.RemoteConfigKey
import kotlin.math.min

/**
 * The remote parameter name is key.toString() lowercased.
 */
fun FirebaseRemoteConfig.getBoolean(key: RemoteConfigKey): Boolean {
    return this.getBoolean(key.toString().lowercase())
}

fun FirebaseRemoteConfig.getInt(key: RemoteConfigKey): Int {
    // toInt keeps only the low 32 bits of the stored long.
    return this.getLong(key.toString().lowercase()).toInt()
}

/**
 * Fractional seconds are truncated: 2.9 gives 2.
 */
fun FirebaseRemoteConfig.getTimeSeconds(key: RemoteConfigKey) = this.getDouble(key.toString().lowercase()).toLong()

/**
 * Reads a seconds-based remote-config value, converts it to milliseconds, and clamps the upper bound.
 *
 * The remote value is in seconds, so multiply by 1000.
 */
fun FirebaseRemoteConfig.getTimeWithUpperBoundary(key: RemoteConfigKey, upperBoundaryMs: Double): Long {
    val sec = this.getDouble(key.toString().lowercase())
    val ms = sec * 1000.0
    // Example: 45 s gives 45000 ms; with a 30000 bound the result is 30000. There is no lower
    // bound.
    return min(upperBoundaryMs, ms).toLong()
}
