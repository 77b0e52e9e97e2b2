/*
 * Wraps ActivityCompat.requestPermissions so callers can pass the permissions as varargs.
 */
package com.elletor.donottouch.utils

import android.app.Activity
import android.support.v4.app.ActivityCompat

object PermissionUtils {

    /**
     * Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult
     * with the given code.
     */
    fun requestPermissions(activity: Activity, code: Int, vararg permissions: String) {
        // The vararg arrives as an Array<String>, which Java sees as the String[] that
        // requestPermissions takes.
        ActivityCompat.requestPermissions(activity, permissions, code)
    }
}
