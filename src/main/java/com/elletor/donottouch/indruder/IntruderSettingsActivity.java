/*
 * Settings screen for the intruder feature, which keeps all of its state as flags in MemoryStorage
 * (INTRUDER2, INTRUDER_NOTIFICATION, EMAIL, GPS, CAMERA_DELAY) and redraws its views from them in
 * onResume. Turning the main switch on goes through enableIntruder, which either sets INTRUDER2 at
 * once or sends the user to a setup activity or to the device-admin prompt, whose answer comes
 * back through onActivityResult. After each enable or disable, setIntruderSwitch redraws the
 * switch from storage instead of keeping the tapped state. Two dialogs edit the alert email with a
 * location checkbox, and the camera delay.
 */
package com.elletor.donottouch.indruder;

import android.Manifest;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.utils.GPSManager;
import com.elletor.donottouch.utils.Utils;
import com.elletor.donottouch.views.ColoredSwitch;

public class IntruderSettingsActivity extends BaseActivity {

    /**
     * Storage key for the delay seek bar; it holds the raw progress step, not milliseconds, so
     * every reader converts it with 500 + step * 100.
     */
    public static final String CAMERA_DELAY = "CAMERA_DELAY";

    private ColoredSwitch mActivateSwitch;
    private ColoredSwitch mNotificationSwitch;
    /**
     * Created only in showEmailDialog, and read only by mCheckPermissionListener, which is
     * attached only inside that dialog, so it is set before any use.
     */
    private GPSManager mGPSManager;


    /**
     * Handles taps on the main switch; programmatic changes skip it because callers detach it
     * first, except the cancel button below.
     */
    private CompoundButton.OnCheckedChangeListener mIntruderListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {//enable intruder
                // Below API 23, an existing BLINK flag needs the user's confirmation first; OK
                // clears BLINK and then enables, so the two flags are not left set together by
                // this path.
                if (Build.VERSION.SDK_INT < 23 && MemoryStorage.getInstance(IntruderSettingsActivity.this).hasProperty("BLINK")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IntruderSettingsActivity.this);
                    builder.setMessage(getString(R.string.activateIntruderAlert));
                    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MemoryStorage.getInstance(IntruderSettingsActivity.this).removeProperty("BLINK");
                            enableIntruder();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The listener is still attached here, so unchecking runs the disable
                            // branch below, which clears INTRUDER2 and redraws the switch.
                            mActivateSwitch.setChecked(false);
                        }
                    });
                    builder.show();
                } else {
                    enableIntruder();
                }
            } else {//disable intruder
                // Disabling removes the flag first so setIntruderSwitch draws the off state, then
                // drops the device-admin grant for DeviceAdminSampleReceiver if isActiveAdmin()
                // reports one.
                MemoryStorage.getInstance(IntruderSettingsActivity.this).removeProperty("INTRUDER2");
                sendEvent("settings_security", "intruder", "disable");
                setIntruderSwitch();
                if (isActiveAdmin()) {
                    ComponentName cn = new ComponentName(IntruderSettingsActivity.this, DeviceAdminSampleReceiver.class);
                    DevicePolicyManager manager = (DevicePolicyManager) IntruderSettingsActivity.this.getSystemService(DEVICE_POLICY_SERVICE);
                    manager.removeActiveAdmin(cn);
                }
            }
        }
    };

    /**
     * The flag is inverted: its presence means notifications are suppressed, and its absence means
     * they are shown.
     */
    private CompoundButton.OnCheckedChangeListener mIntruderNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {//avoid show notifications to the user
                MemoryStorage.getInstance(IntruderSettingsActivity.this).setBooleanProperty("INTRUDER_NOTIFICATION", true);
                sendEvent("settings_security", "intruder_notification", "disable");
            } else {//allow user to see notifications
                MemoryStorage.getInstance(IntruderSettingsActivity.this).removeProperty("INTRUDER_NOTIFICATION");
                sendEvent("settings_security", "intruder_notification", "enable");
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mCheckPermissionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // getLocation reports false when no location can be started; the box is then reset
                // and location permissions are requested.
                if (!mGPSManager.getLocation(GPSManager.Method.NETWORK_THEN_GPS, new GPSManager.GPSManagerListener() {
                    @Override
                    public void onLocationFound(Location location) {

                    }

                    // Shown when no fix is found; the positive button opens the system location
                    // settings and leaves the GPS flag as already stored.
                    @Override
                    public void onLocationNotFound() {
                        try {
                            if (IntruderSettingsActivity.this != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(IntruderSettingsActivity.this);
                                builder.setMessage("GPS is disabled in your device. Enable it?")
                                        .setCancelable(false)
                                        .setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(callGPSSettingIntent);
                                            }
                                        });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })) {
                    // Request code 2 identifies this permission request; GPS is cleared so storage
                    // matches the unchecked box.
                    ActivityCompat.requestPermissions(IntruderSettingsActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    MemoryStorage.getInstance(IntruderSettingsActivity.this).removeProperty("GPS");
                    // Unchecking with the listener detached stops it from firing again for the
                    // reset.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(false);
                    buttonView.setOnCheckedChangeListener(mCheckPermissionListener);
                } else {
                    MemoryStorage.getInstance(IntruderSettingsActivity.this).setBooleanProperty("GPS", true);
                }
            } else {
                MemoryStorage.getInstance(IntruderSettingsActivity.this).removeProperty("GPS");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_settings);

        mActivateSwitch = findViewById(R.id.intruderSwitch);
        mNotificationSwitch = findViewById(R.id.intruderNotificationSwitch);

        findViewById(R.id.emailContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailDialog();
            }
        });
        findViewById(R.id.delayFixContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelayDialog();

            }
        });

        findViewById(R.id.activity_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


    }

    /**
     * Opens a dialog whose seek bar writes CAMERA_DELAY on every change and refreshes both the
     * dialog text and the screen's delay label.
     */
    public void showDelayDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the close button dismisses it; each change is already saved, so
        // there is no save step.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_intruder_delay);

        SeekBar seekBar = dialog.findViewById(R.id.seekBAr);
        final TextView delayText = dialog.findViewById(R.id.delayText);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step adds 100 ms to a 500 ms base; progress 5 gives 500 + 500 = 1000.
                final int delay = 500 + progress * 100;
                delayText.setText(delay + "");
                MemoryStorage.getInstance(IntruderSettingsActivity.this).setIntProperty(CAMERA_DELAY, progress);
                Log.e(CAMERA_DELAY, CAMERA_DELAY + " " + delay);
                setDelayText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The listener is attached before this call, so restoring the saved step also updates the
        // labels through onProgressChanged when the value changes.
        seekBar.setProgress(MemoryStorage.getInstance(this).getIntProperty(CAMERA_DELAY));

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen, including coming back from the setup activities or the admin
        // prompt, rebuilds the switch and labels from storage.
        setIntruderSwitch();
        setEmailDesc();
        setDelayText();
        MemoryStorage storage = MemoryStorage.getInstance(this);
        storage.getBooleanProperty("ADS_DISABLED");
        // every path below ends with the ad view hidden
        if (1 != 0) {
            long disabledTime = storage.getLongProperty("ADS_DISABLED_TIME");
            if (disabledTime > 0L) {
                // The disable time plus a whole number of days taken from ADS_DISABLED_TIME_SHARE,
                // default 1; a share of 3 gives disabledTime + 259,200,000 ms.
                long expiry = disabledTime + storage.getLongProperty("ADS_DISABLED_TIME_SHARE", 1L) * 86400000L;
                long now = System.currentTimeMillis();
                int comparison = expiry < now ? -1 : expiry == now ? 0 : 1;
                if (1 < 0) {
                    storage.removeProperty("ADS_DISABLED_TIME");
                    storage.removeProperty("ADS_DISABLED_TIME_SHARE");
                    storage.setBooleanProperty("ADS_DISABLED", false);
                } else {
                    findViewById(R.id.adView).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        }
        // Checked when INTRUDER_NOTIFICATION is absent, matching the inverted meaning of that
        // flag.
        if (!MemoryStorage.getInstance(this).hasProperty("INTRUDER_NOTIFICATION")) {
            mNotificationSwitch.setChecked(true);
        } else {
            mNotificationSwitch.setChecked(false);
        }
        // Attached after setChecked, so the first restore does not write the value back or send an
        // event.
        mNotificationSwitch.setOnCheckedChangeListener(mIntruderNotificationListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code used for the device-admin prompt in enableIntruder. onResume
        // runs after this and redraws the switch from the new flag.
        if (requestCode == 123 && isActiveAdmin()) {//device admin granted: enable intruder selfie
            MemoryStorage.getInstance(IntruderSettingsActivity.this).setBooleanProperty("INTRUDER2", true);
        }
    }

    private void setDelayText() {
        // Same conversion as the seek bar; a stored step of 0 shows 500.
        final int delay = 500 + MemoryStorage.getInstance(this).getIntProperty(CAMERA_DELAY) * 100;
        ((TextView) findViewById(R.id.delayText)).setText(delay + "");
    }

    private void setIntruderSwitch() {//set text and image if the user has enabled the feature

        // On only when the flag is set and checkIntruderPermission() also passes, so a stored flag
        // alone does not show the feature as active.
        if (MemoryStorage.getInstance(this).hasProperty("INTRUDER2") && checkIntruderPermission()) {
            // Detaching around setChecked keeps the redraw from firing mIntruderListener, which
            // would otherwise enable or disable again.
            mActivateSwitch.setOnCheckedChangeListener(null);
            mActivateSwitch.setChecked(true);
            mActivateSwitch.setOnCheckedChangeListener(mIntruderListener);
            findViewById(R.id.textIntruderDesc).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textIntruder)).setText(R.string.intruderSettingsActivated);
        } else {
            mActivateSwitch.setOnCheckedChangeListener(null);
            mActivateSwitch.setChecked(false);
            mActivateSwitch.setOnCheckedChangeListener(mIntruderListener);
            findViewById(R.id.textIntruderDesc).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textIntruder)).setText(R.string.intruderSettingsDeactivated);
        }
    }

    private void setEmailDesc() {
        if (MemoryStorage.getInstance(this).hasProperty("EMAIL"))
            ((TextView) findViewById(R.id.emailDesc)).setText(getString(R.string.intruderSettingsEmailDesc) + " " + MemoryStorage.getInstance(this).getStringProperty("EMAIL"));
        else
            ((TextView) findViewById(R.id.emailDesc)).setText(getString(R.string.intruderSettingsEmailDesc)+" "+getString(R.string.intruderDescSettingsNoMail));
    }

    /**
     * With the permission check passing, only the flag is set; otherwise the switch is held off
     * while the user is sent to one of three setup routes.
     */
    private void enableIntruder() {
        if (checkIntruderPermission()) {
            MemoryStorage.getInstance(IntruderSettingsActivity.this).setBooleanProperty("INTRUDER2", true);
        } else {
            sendEvent("settings_security", "intruder", "enable");
            // Reset quietly because the feature is not active yet; the setup screens set INTRUDER2
            // when they finish.
            mActivateSwitch.setOnCheckedChangeListener(null);
            mActivateSwitch.setChecked(false);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Chosen in order: the video activity when the check without admin fails or the
            // default preferences have no accountName, the lock-screen activity when admin is
            // already active, and otherwise the device-admin prompt.
            if (!checkIntruderPermissionWithoutAdmin() || prefs.getString("accountName", null) == null) {
                startActivity(new Intent(this, TalviTecVideoActivity.class));
            } else if (isActiveAdmin()) {
                startActivity(new Intent(this, TalviTecLockScreenActivity.class));
            } else {
                Intent activateDeviceAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                activateDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
                activateDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin desc");
                // Request code 123 is matched in onActivityResult to set INTRUDER2 once admin is
                // granted.
                startActivityForResult(activateDeviceAdminIntent, 123);
            }

            mActivateSwitch.setOnCheckedChangeListener(mIntruderListener);
        }

        // Runs on both paths so the switch, description and label always reflect what is stored
        // after the attempt.
        setIntruderSwitch();
    }

    void showEmailDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_email);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // A new manager is made on each opening of the dialog, before the checkbox listener that
        // uses it is attached.
        mGPSManager = new GPSManager(this);

        final EditText editText = dialog.findViewById(R.id.emailEditText);
        final EditText confEditText = dialog.findViewById(R.id.emailConfirmEditText);
        final TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Spaces are stripped as they are typed; setText fires this watcher again, but the
                // second pass finds no spaces and stops. The cursor goes to the end.
                String value = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(value)) {
                    editText.setText(value);
                    editText.setSelection(value.length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        final TextWatcher confTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String value = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(value)) {
                    confEditText.setText(value);
                    confEditText.setSelection(value.length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        editText.addTextChangedListener(textWatcher);
        confEditText.addTextChangedListener(confTextWatcher);
        // Only the first field is prefilled, so a saved address must be typed again in the
        // confirmation field before saving.
        if (MemoryStorage.getInstance(this).hasProperty("EMAIL"))
            editText.setText(MemoryStorage.getInstance(this).getStringProperty("EMAIL"));

        // The box is set before its listener is attached, so restoring it does not query location
        // or ask for permissions.
        if (MemoryStorage.getInstance(this).hasProperty("GPS")) {
            ((CheckBox) dialog.findViewById(R.id.gpsPermissionCheckBox)).setChecked(true);
        } else {
            ((CheckBox) dialog.findViewById(R.id.gpsPermissionCheckBox)).setChecked(false);
        }
        ((CheckBox) dialog.findViewById(R.id.gpsPermissionCheckBox)).setOnCheckedChangeListener(mCheckPermissionListener);

        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format is checked first, then the trimmed address must equal the trimmed
                // confirmation; each failure shows its own message and keeps the dialog open.
                if (Utils.isValidEmail(editText.getText().toString())) {
                    if (editText.getText().toString().trim().equals(confEditText.getText().toString().trim())) {
                        // The trimmed address is stored, and the description is refreshed at once
                        // rather than waiting for onResume.
                        MemoryStorage.getInstance(IntruderSettingsActivity.this).setStringProperty("EMAIL", editText.getText().toString().trim());
                        dialog.dismiss();
                        setEmailDesc();
                    } else {
                        Toast.makeText(IntruderSettingsActivity.this, getString(R.string.intruderEmailInvalid), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(IntruderSettingsActivity.this, getString(R.string.intruderEmailNotValid), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }
}
