// Stand-in for the spots-dialog library's SpotsDialog.Builder (the served 0.7 has no Builder):
// builds a plain progress AlertDialog.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog {
    public static class Builder {
        private Context context;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * A plain spinner dialog here; the library shows its animated spots.
         */
        public AlertDialog build() {
            return new AlertDialog.Builder(context)
                    .setView(new ProgressBar(context))
                    .setCancelable(cancelable)
                    .create();
        }
    }
}
