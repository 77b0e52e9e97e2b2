/*
 * Builds a title-less dialog from the rate-us layout whose two buttons both dismiss it. The
 * positive button also starts the in-app review flow, and either button can finish the calling
 * activity. The caller must show the returned dialog itself.
 */
package com.elletor.donottouch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.elletor.donottouch.utils.InAppReviewManager;

/**
 * Asks how the user likes the app.
 */
public class HowIsTheAppDialog {

    /**
     * With finishOnAnswer the activity closes once the user has answered.
     */
    public static Dialog createDialogHowIsTheApp(final Activity activity, final boolean finishOnAnswer) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_dialog);
        dialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity can finish, so it does not outlive
                // the window it belongs to.
                dialog.dismiss();
                new InAppReviewManager().requestReview(activity);
                if (finishOnAnswer) activity.finish();
            }
        });
        dialog.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finishOnAnswer) activity.finish();
            }
        });
        return dialog;
    }
}
