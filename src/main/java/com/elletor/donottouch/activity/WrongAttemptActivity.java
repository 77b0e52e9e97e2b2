/*
 * Lets the user switch wrong-attempt detection on or off and pick how many wrong attempts are
 * allowed. Turning it on stores WRONG_ATTEMPT at once when device admin is already active;
 * otherwise it asks for device admin with request code 123, and onActivityResult stores the flag
 * and opens TalviTecEndActivity once admin is active. The count is kept 1-based as
 * WRONG_ATTEMPT_COUNT, chosen from a single-choice dialog and echoed in a text view. onResume sets
 * the switch from storage with its listener detached.
 */
package com.elletor.donottouch.activity;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.indruder.TalviTecEndActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.views.ColoredSwitch;

public class WrongAttemptActivity extends BaseActivity {

    /**
     * Key of the boolean extra passed to TalviTecEndActivity.
     */
    public static final String WrongAttempt = "WrongAttempt";
    private ColoredSwitch mWrongAttemptSwitch;

    /**
     * Only the enable-with-admin and disable branches change storage and send an event; the other
     * branch hands off to the device-admin screen.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                if (isActiveAdmin()) {
                    sendEvent("settings_security", "wrong_attept", "enable");
                    MemoryStorage.getInstance(WrongAttemptActivity.this).setBooleanProperty("WRONG_ATTEMPT", true);
                } else {
                    // Nothing is stored yet; the flag is written in onActivityResult once admin
                    // becomes active.
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            "Admin desc");
                    WrongAttemptActivity.this.startActivityForResult(intent, 123);
                }
            } else {
                sendEvent("settings_security", "wrong_attept", "disable");
                // Disabling removes the key rather than storing false, matching the hasProperty
                // check in onResume.
                MemoryStorage.getInstance(WrongAttemptActivity.this).removeProperty("WRONG_ATTEMPT");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_attempt);

        findViewById(R.id.activity_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWrongAttemptSwitch = findViewById(R.id.wrongAttemptSwitch);

        findViewById(R.id.attemptsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        setText();
    }

    private void setText(){
        int storedCount = MemoryStorage.getInstance(WrongAttemptActivity.this).getIntProperty("WRONG_ATTEMPT_COUNT");
        // A stored 0, as for a count never chosen, is shown as 1; a stored 3 reads "3 " followed
        // by the description string.
        int count = storedCount == 0 ? 1 : storedCount;
        ((TextView)findViewById(R.id.textAttempts)).setText(count + " " + getString(R.string.settingsWrongAtteptDesc2));
    }

    public void showDialog() {
        final String[] attemptValues = getResources().getStringArray(R.array.settingsWrongAtteptStringValues);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.settingsWrongAtteptTitle2));

        // The stored count is 1-based and the dialog index 0-based: a stored 3 checks the third
        // item, and a stored 0 gives -1, which leaves no item checked.
        alertDialog.setSingleChoiceItems(attemptValues, MemoryStorage.getInstance(this).getIntProperty("WRONG_ATTEMPT_COUNT") - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the first item (which = 0) stores 1, keeping the count 1-based.
                MemoryStorage.getInstance(WrongAttemptActivity.this).setIntProperty("WRONG_ATTEMPT_COUNT", which + 1);
                Log.e("WRONG_ATTEMPT_COUNT", "WRONG_ATTEMPT_COUNT" + (which+1));
                // Refreshes the text view before closing so the new count shows at once.
                setText();
                dialog.dismiss();
            }
        });

        alertDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detaching first stops setChecked from firing the listener, which would otherwise log
        // events or start the device-admin request.
        mWrongAttemptSwitch.setOnCheckedChangeListener(null);
        mWrongAttemptSwitch.setChecked(MemoryStorage.getInstance(this).hasProperty("WRONG_ATTEMPT"));
        mWrongAttemptSwitch.setOnCheckedChangeListener(checkedChangeListener);

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the code used when the switch asks for device admin.
        if (requestCode == 123) {
            // Success is judged by asking whether admin is now active, not by resultCode.
            if (isActiveAdmin()) {
                sendEvent("settings_security", "wrong_attept", "enable");
                MemoryStorage.getInstance(WrongAttemptActivity.this).setBooleanProperty("WRONG_ATTEMPT", true);

                Intent callIntent = new Intent(WrongAttemptActivity.this, TalviTecEndActivity.class);
                Bundle bundle = new Bundle();
                // Tells TalviTecEndActivity it was opened after enabling wrong-attempt
                // detection.
                bundle.putBoolean(WrongAttempt, true);
                callIntent.putExtras(bundle);
                startActivity(callIntent);

            }
        }
    }
}
