/*
 * Runs the security settings screen, keeping its switches in step with flags held in
 * MemoryStorage, where a flag counts as on when its key is present. Each toggle writes or removes
 * its key and reports an event through BaseActivity.sendEvent. The PIN and fingerprint switches
 * uncheck each other through their listeners. The fingerprint listener is attached only after the
 * hardware and permission checks pass, and a permission result with code 456 reruns those checks.
 * The intruder row is hidden depending on the SDK level and the camera. Its text carries a
 * tappable email that opens a dialog, which saves "EMAIL" and turns the "GPS" flag on or off
 * through mCheckPermissionListener, which uses the GPSManager that the dialog creates.
 */
package com.elletor.donottouch.views.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.ScheduleActivity;
import com.elletor.donottouch.activity.WrongAttemptActivity;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.indruder.IntruderSettingsActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.utils.GPSManager;
import com.elletor.donottouch.utils.PermissionUtils;
import com.elletor.donottouch.utils.Utils;
import com.elletor.donottouch.views.ColoredSwitch;

/**
 * Displays Security settings
 */
public class SecurityFragment extends Fragment {

    public static final String WRONG_ATTEMPT = "WRONG_ATTEMPT";
    public static final String SCHEDULE = "SCHEDULE";
    public static final String INTRUDER_NOTIFICATION = "INTRUDER_NOTIFICATION";
    /**
     * The stored key is the string "INTRUDER2", not the constant's name. onCreateView removes it
     * each time it hides the intruder row.
     */
    public static final String INTRUDER = "INTRUDER2";
    public static final String CHARGER = "CHARGER";
    public static final String WRONG_ATTEMPT_COUNT = "WRONG_ATTEMPT_COUNT";

    /**
     * Kept so that checkFingerPrint, onResume, setIntruderText and onRequestPermissionsResult can
     * look up views after onCreateView has returned.
     */
    private View mView;
    private ColoredSwitch mPinSwitch;
    private ColoredSwitch mChargerSwitch;

    /**
     * Stays null until showEmailDialog assigns it. mCheckPermissionListener dereferences it, so
     * that listener may only be attached after the assignment, which is the order showEmailDialog
     * follows.
     */
    private GPSManager mGPSManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        mView = inflater.inflate(R.layout.fragment_security, container, false);
        mPinSwitch = mView.findViewById(R.id.pinSwitch);
        // Opens the same settings screen as a plain tap on the intruder text in setIntruderText.
        mView.findViewById(R.id.intruderContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), IntruderSettingsActivity.class));
            }
        });
        // Only the presence of the key is checked, not its value, so a stored false would still
        // turn the switch on.
        if (MemoryStorage.getInstance(getActivity()).hasProperty("PIN"))
            mPinSwitch.setChecked(true);
        else
            mPinSwitch.setChecked(false);
        if (MemoryStorage.getInstance(getActivity()).hasProperty("Finger"))
            ((ColoredSwitch) mView.findViewById(R.id.fingerSwitch)).setChecked(true);
        else
            ((ColoredSwitch) mView.findViewById(R.id.fingerSwitch)).setChecked(false);
        // The listener is attached after the initial setChecked, so syncing from storage does not
        // fire events or remove keys.
        mPinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BaseActivity.sendEvent("settings_security", "pin", "enable");
                    // This branch clears "Finger" but does not write "PIN" itself. If "PIN" is
                    // still missing the next time onResume runs, onResume turns the switch off,
                    // which runs the else branch and sends a disable event.
                    MemoryStorage.getInstance(getActivity()).removeProperty("Finger");
                    ((BaseActivity) getActivity()).showPinDialog(false);
                } else {
                    BaseActivity.sendEvent("settings_security", "pin", "disable");
                    MemoryStorage.getInstance(getActivity()).removeProperty("PIN");
                }

                // When the fingerprint switch is already off, setChecked changes nothing and no
                // callback fires. When it is on and its listener is attached, its disable branch
                // removes "Finger" a second time and sends its own event.
                if (isChecked)
                    ((ColoredSwitch) mView.findViewById(R.id.fingerSwitch)).setChecked(!isChecked);
            }
        });
        // Must run after mPinSwitch is assigned, because the fingerprint listener unchecks mPinSwitch.
        checkFingerPrint();
        // Follows the same pattern as the PIN switch: state is read from the presence of CHARGER
        // first, and the listener is attached afterwards so the first sync stays silent.
        mChargerSwitch = mView.findViewById(R.id.chargerSwitch);
        if (MemoryStorage.getInstance(getActivity()).hasProperty(CHARGER))
            mChargerSwitch.setChecked(true);
        else
            mChargerSwitch.setChecked(false);
        mChargerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BaseActivity.sendEvent("settings_security", "charger", "enable");
                    // A boolean is stored here, but only the presence of CHARGER is ever read
                    // back.
                    MemoryStorage.getInstance(getActivity()).setBooleanProperty(CHARGER, true);
                } else {
                    BaseActivity.sendEvent("settings_security", "charger", "disable");
                    mChargerSwitch.setChecked(false);
                    MemoryStorage.getInstance(getActivity()).removeProperty(CHARGER);
                }
            }
        });
        mView.findViewById(R.id.wrongAttemptContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WrongAttemptActivity.class));
            }
        });
        mView.findViewById(R.id.scheduleContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScheduleActivity.class));
            }
        });

        // Below Lollipop both the intruder and charger rows are hidden, and INTRUDER is removed so
        // the stored flag cannot stay on behind a hidden row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MemoryStorage.getInstance(getActivity()).removeProperty(INTRUDER);
            mView.findViewById(R.id.intruderContainer).setVisibility(View.GONE);
            mView.findViewById(R.id.chargerContainer).setVisibility(View.GONE);
        } else {
            // On Lollipop and above the intruder row stays only when getCamera returns a non-null
            // id and allowCamera2Support returns false for it. In every other case INTRUDER is
            // removed and the row is hidden.
            String camera = ((BaseActivity) getActivity()).getCamera();
            if (camera == null) {
                MemoryStorage.getInstance(getActivity()).removeProperty(INTRUDER);
                mView.findViewById(R.id.intruderContainer).setVisibility(View.GONE);
            } else {
                if (((BaseActivity) getActivity()).allowCamera2Support(camera)) {
                    MemoryStorage.getInstance(getActivity()).removeProperty(INTRUDER);
                    mView.findViewById(R.id.intruderContainer).setVisibility(View.GONE);
                }
            }
        }

        return mView;
    }

    /**
     * Shows a rationale dialog whose OK button sends the same 456 request as the direct path in
     * checkFingerPrint. Closing it any other way sends no request.
     */
    private void showExplanation(String title,
                                 String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        PermissionUtils.INSTANCE.requestPermissions(getActivity(), 456, Manifest.permission.USE_FINGERPRINT);
                    }
                });
        builder.create().show();
    }

    /**
     * Below M, or without fingerprint hardware, the row is hidden. Without the permission, a
     * request is sent and the method returns without attaching any listener, so toggling the
     * switch then stores nothing. A grant delivered to onRequestPermissionsResult with code 456
     * calls this method again. Only with both hardware and permission does the switch get its
     * listener.
     */
    public void checkFingerPrint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getActivity());
            if (!fingerprintManager.isHardwareDetected()) {
                mView.findViewById(R.id.fingerContainer).setVisibility(View.GONE);
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.USE_FINGERPRINT)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.USE_FINGERPRINT)) {
                    showExplanation("", getString(R.string.explanationFinger));
                } else {
                    PermissionUtils.INSTANCE.requestPermissions(getActivity(), 456, Manifest.permission.USE_FINGERPRINT);
                }
            } else if (!fingerprintManager.isHardwareDetected()) {
                mView.findViewById(R.id.fingerContainer).setVisibility(View.GONE);
            } else {
                ((ColoredSwitch) mView.findViewById(R.id.fingerSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // With nothing enrolled, the switch stays visibly on while "Finger" is
                            // removed and system settings open. When onResume next runs it finds
                            // no "Finger" and unchecks the switch, which runs the disable branch
                            // and sends its event.
                            if (!fingerprintManager.hasEnrolledFingerprints()) {
                                Toast.makeText(getActivity(), getString(R.string.fingerprintAddInfo), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                                MemoryStorage.getInstance(getActivity()).removeProperty("Finger");
                            } else {
                                MemoryStorage.getInstance(getActivity()).setStringProperty("Finger", "Finger");
                                BaseActivity.sendEvent("settings_security", "fingerprint", "enable");
                                // Unchecks the PIN switch once a fingerprint is saved. That fires
                                // the PIN listener's else branch, which removes "PIN" and sends
                                // its disable event.
                                mPinSwitch.setChecked(!isChecked);
                            }
                        } else {
                            BaseActivity.sendEvent("settings_security", "fingerprint", "disable");
                            MemoryStorage.getInstance(getActivity()).removeProperty("Finger");
                        }
                    }
                });
            }
        } else {
            mView.findViewById(R.id.fingerContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Re-syncs the switches from storage, for example after returning from
     * IntruderSettingsActivity or settings. Any change fires the attached listeners: if "PIN" is
     * stored while the switch is off, turning it on runs the enable branch, which clears "Finger"
     * and shows the PIN dialog again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MemoryStorage.getInstance(getActivity()).hasProperty("PIN"))
            mPinSwitch.setChecked(true);
        else
            mPinSwitch.setChecked(false);
        if (MemoryStorage.getInstance(getActivity()).hasProperty("Finger"))
            ((ColoredSwitch) mView.findViewById(R.id.fingerSwitch)).setChecked(true);
        else
            ((ColoredSwitch) mView.findViewById(R.id.fingerSwitch)).setChecked(false);
        // Rebuilt here so that an email saved in another screen shows up when the fragment is
        // resumed.
        setIntruderText();
    }

    /**
     * When the box is ticked, "GPS" is stored only if getLocation returns true. A false return
     * triggers a location permission request with code 2, clears "GPS" and unticks the box.
     */
    private CompoundButton.OnCheckedChangeListener mCheckPermissionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The listener is passed in so GPSManager can call back later. onLocationNotFound
                // offers the location source settings screen.
                if (!mGPSManager.getLocation(GPSManager.Method.NETWORK_THEN_GPS, new GPSManager.GPSManagerListener() {
                    @Override
                    public void onLocationNotFound() {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                        final String message = "GPS is disabled in your device. Enable it?";
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton("Enable GPS",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface d, final int id) {
                                                final Intent i = new Intent(action);
                                                getActivity().startActivity(i);
                                            }
                                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }

                    // Left empty: the found location is not used or stored by this fragment.
                    @Override
                    public void onLocationFound(Location location) {

                    }
                })) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            2);
                    MemoryStorage.getInstance(getActivity()).removeProperty("GPS");
                    // The listener is detached before unticking. Otherwise setChecked(false) would
                    // re-enter this method and run the else branch. The reattach refers to this
                    // same field, which is assigned by the time any callback runs.
                    buttonView.setOnCheckedChangeListener(null);

                    buttonView.setChecked(false);

                    buttonView.setOnCheckedChangeListener(mCheckPermissionListener);

                    return;
                }
                MemoryStorage.getInstance(getActivity()).setBooleanProperty("GPS", true);
            } else {
                MemoryStorage.getInstance(getActivity()).removeProperty("GPS");
            }
        }
    };

    /**
     * Rebuilt on every onResume and when the email dialog saves, so the shown email follows the
     * stored "EMAIL" value. Without one, the default no-mail text is shown instead.
     */
    private void setIntruderText() {
        TextView textView = mView.findViewById(R.id.textIntruder);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), IntruderSettingsActivity.class));
            }
        });
        String emailDef = getString(R.string.intruderDescSettingsNoMail);
        String email;
        if (MemoryStorage.getInstance(getActivity()).hasProperty("EMAIL"))
            email = MemoryStorage.getInstance(getActivity()).getStringPropertyEmpty("EMAIL");
        else
            email = emailDef;
        SpannableString spannableString = new SpannableString(getString(R.string.intruderDescSettings) + " " + email);
        // Opening showEmailDialog is tied to this span, and the span is attached only when "EMAIL"
        // is stored. When the default no-mail text is shown, the text carries no span.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Open the dialog
                showEmailDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
            }
        };
        if (MemoryStorage.getInstance(getActivity()).hasProperty("EMAIL")) {
            try {
                spannableString.setSpan(clickableSpan, getString(R.string.intruderDescSettings).length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight that LinkMovementMethod would otherwise draw over the span while it
        // is pressed.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only code 456 is handled. A denial, or an empty grantResults from a cancelled request,
        // hides the fingerprint row instead of asking again.
        switch (requestCode) {
            case 456: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    checkFingerPrint();
                } else {
                    mView.findViewById(R.id.fingerContainer).setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Creates a new GPSManager on every call, before the GPS checkbox listener is attached, which
     * satisfies what mCheckPermissionListener needs.
     */
    void showEmailDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_email);
        // ADJUST_RESIZE shrinks the dialog window so the keyboard does not cover the fields and
        // the save button.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGPSManager = new GPSManager(getActivity());

        final EditText emailEditText = dialog.findViewById(R.id.emailEditText);
        final EditText emailEditTextConfirm = dialog.findViewById(R.id.emailConfirmEditText);
        TextWatcher emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every space. Calling setText runs afterTextChanged again, but the second
                // pass finds no spaces and stops. For example, "a b@c" becomes "ab@c" with the
                // cursor placed at 4.
                String cleanString = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(cleanString)) {
                    emailEditText.setText(cleanString);
                    emailEditText.setSelection(cleanString.length());
                }
            }
        };
        TextWatcher confirmWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the watcher on the first field, applied to the confirmation field.
                String cleanString = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(cleanString)) {
                    emailEditTextConfirm.setText(cleanString);
                    emailEditTextConfirm.setSelection(cleanString.length());
                }
            }
        };

        emailEditText.addTextChangedListener(emailWatcher);

        emailEditTextConfirm.addTextChangedListener(confirmWatcher);

        // Only the first field is prefilled, so saving again needs the email to be retyped in the
        // confirmation field.
        if (MemoryStorage.getInstance(getActivity()).hasProperty("EMAIL"))
            emailEditText.setText(MemoryStorage.getInstance(getActivity()).getStringProperty("EMAIL"));


        // The checkbox is set from the presence of "GPS" before its listener is attached, so
        // opening the dialog does not start a location request.
        if (MemoryStorage.getInstance(getActivity()).hasProperty("GPS"))
            ((CheckBox) dialog.findViewById(R.id.gpsPermissionCheckBox)).setChecked(true);
        else
            ((CheckBox) dialog.findViewById(R.id.gpsPermissionCheckBox)).setChecked(false);

        ((CheckBox) dialog.findViewById(R.id.gpsPermissionCheckBox)).setOnCheckedChangeListener(mCheckPermissionListener);


        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity is tested on the raw text, while the match and the saved value use
                // trimmed text. The intruder text is rebuilt at once with the saved email.
                if (Utils.isValidEmail(emailEditText.getText().toString())) {
                    if (emailEditText.getText().toString().trim().equals(emailEditTextConfirm.getText().toString().trim())) {


                        MemoryStorage.getInstance(getActivity()).setStringProperty("EMAIL", emailEditText.getText().toString().trim());
                        setIntruderText();

                        dialog.dismiss();
                    } else {
                        // The confirmation field differs from the first field after trimming. The
                        // dialog stays open and nothing is saved.
                        Toast.makeText(getActivity(), getString(R.string.intruderEmailInvalid), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The email fails Utils.isValidEmail, so the match is never tested and the
                    // dialog stays open.
                    Toast.makeText(getActivity(), getString(R.string.intruderEmailNotValid), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The dialog closes only through a successful save, or through the platform's default
        // handling of back or an outside tap.
        dialog.show();
    }
}
