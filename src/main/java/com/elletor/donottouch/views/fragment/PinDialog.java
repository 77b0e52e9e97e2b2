/*
 * Runs a small state machine on the PIN field: every time the text reaches four characters, it is
 * cleared and handled according to the current mode. SET keeps the entry and moves to VERIFY.
 * VERIFY stores the entry under "PIN" on a match, or goes back to SET on a mismatch. DEACTIVATE
 * compares the entry with the stored PIN and, on a match, stops AlarmService and closes. Closing
 * always refreshes the known host screens.
 */
package com.elletor.donottouch.views.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elletor.donottouch.AlarmService;
import com.elletor.donottouch.MainActivity;
import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.SettingsActivity;
import com.elletor.donottouch.model.enums.PinDialogMode;
import com.elletor.donottouch.more_apps.MemoryStorage;

/**
 * Asks for a four-digit PIN. SET asks for a new PIN and VERIFY for it once more before it is
 * stored under "PIN"; DEACTIVATE checks the entered PIN and stops the alarm when it matches.
 */
public class PinDialog extends DialogFragment {
    public static final int PIN_LENGTH = 4;
    private static final String ARG_DEACTIVATE = "deactivate";

    /**
     * Starts as SET or DEACTIVATE, and VERIFY is reached only from SET.
     */
    private PinDialogMode mode;
    /**
     * Holds the first entry so the second entry can be compared against it.
     */
    private String newPin;
    private TextView label;
    private EditText pinEditText;

    /**
     * The flag travels in the arguments, so the starting mode can be rebuilt if the system
     * recreates the fragment.
     */
    public static PinDialog newInstance(boolean deactivate) {
        PinDialog dialog = new PinDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DEACTIVATE, deactivate);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getBoolean(ARG_DEACTIVATE) ? PinDialogMode.DEACTIVATE : PinDialogMode.SET;
        // The alarm can only be stopped with the PIN, not dismissed.
        setCancelable(mode != PinDialogMode.DEACTIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_layout, container, false);
        label = view.findViewById(R.id.providePinLabel);
        pinEditText = view.findViewById(R.id.pinEditText1);
        label.setText(mode == PinDialogMode.SET ? R.string.pinSetNew : R.string.pinProvide);
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit; a PIN is handled only when the length is exactly four.
                if (s.length() == PIN_LENGTH) onPinEntered(s.toString());
            }
        });
        return view;
    }

    private void onPinEntered(String pin) {
        MemoryStorage storage = MemoryStorage.getInstance(getActivity());
        // Cleared before the switch so each step starts with an empty field. Clearing re-enters
        // the watcher with length 0, which does nothing.
        pinEditText.setText("");
        switch (mode) {
            case SET:
                newPin = pin;
                mode = PinDialogMode.VERIFY;
                label.setText(R.string.pinRepeat);
                break;
            case VERIFY:
                // A mismatch throws away the first entry, so the new PIN must be typed twice
                // again.
                if (pin.equals(newPin)) {
                    storage.setStringProperty("PIN", pin);
                    dismiss();
                } else {
                    mode = PinDialogMode.SET;
                    label.setText(R.string.pinMismatch);
                }
                break;
            case DEACTIVATE:
                // A wrong PIN keeps the dialog open and the mode unchanged, so any number of
                // retries is possible.
                if (pin.equals(storage.getStringProperty("PIN"))) {
                    getActivity().stopService(new Intent(getActivity(), AlarmService.class));
                    dismiss();
                } else {
                    label.setText(R.string.pinWrong);
                }
                break;
        }
    }

    /**
     * Refreshes MainActivity or SettingsActivity, whichever is the host, so its screen matches the
     * new PIN or the stopped alarm. Any other host gets nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateUi();
        } else if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).refreshFragment(0);
        }
    }
}
