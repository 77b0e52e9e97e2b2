/*
 * Builds and shows a consent dialog that cannot be cancelled. Its allow and don't-allow buttons
 * dismiss it and report the choice to a caller-supplied listener, and a learn-more button opens
 * the privacy policy URL through a view intent. show builds the dialog with createDialog, displays
 * it and then logs a show event, turning any exception into a null result.
 */
package com.elletor.donottouch

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import com.elletor.donottouch.activity.base.BaseActivity

object GdprDialog {

    interface GdprDialogListener {
        fun onGDPRAllowedClicked()
        fun onGDPRDeniedClicked()
    }

    private fun createDialog(
        activity: Activity,
        listener: GdprDialogListener
    ): Dialog {
        val dialog = Dialog(activity, R.style.dialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps cannot close it, so only the two choice buttons end the
        // dialog.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.gdpr_dialog)

        // find views
        val learnMoreButton: View = dialog.findViewById<View>(R.id.learn_more)
        val allowButton = dialog.findViewById<View>(R.id.allow)
        val dontAllowButton: View = dialog.findViewById<View>(R.id.dont_allow)

        // set listeners
        learnMoreButton.setOnClickListener {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(PRIVACY_POLICY_URL)
                )
            )
        }

        // each choice button disables itself after the first click
        allowButton.setOnClickListener {
            allowButton.setOnClickListener {  }
            // Dismissing comes before the callback, so the listener runs once the dialog is
            // already closing.
            dialog.dismiss()
            listener.onGDPRAllowedClicked()
        }

        dontAllowButton.setOnClickListener {
            dontAllowButton.setOnClickListener {  }
            dialog.dismiss()
            listener.onGDPRDeniedClicked()
        }

        return dialog
    }

    /**
     * Returns null whenever building, showing or sending the event throws, so the dialog may
     * already be on screen when null comes back.
     */
    fun show(activity: Activity, listener: GdprDialogListener): Dialog? {
        return try {
            val dialog = createDialog(activity, listener)
            dialog.show()
            BaseActivity.sendEvent("gdpr", "show", "-")
            return dialog
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    const val PRIVACY_POLICY_URL = "http://www.studio.example/privacy/dtmp_privacy_policy.html"
    const val TERMS_URL = "http://www.studio.example/privacy/terms_and_conditions.html "

}
