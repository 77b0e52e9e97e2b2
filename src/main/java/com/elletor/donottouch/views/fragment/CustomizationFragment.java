/*
 * Shows three switches that mirror stored properties, plus two rows that open other screens. Each
 * onResume first detaches the listeners, then sets the switches from storage and refreshes the
 * delay text, then attaches fresh listeners that write back. Blink stores only once the camera
 * permission is granted, and vibrate stores directly. Turning delay on opens a dialog, and the
 * choice made there stores an index. The delay text is always rebuilt from storage, so it follows
 * whatever was saved last.
 */
package com.elletor.donottouch.views.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.CustomAlarmActivity;
import com.elletor.donottouch.activity.ringtones.RingtonesWallpapersActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.utils.PermissionUtils;
import com.elletor.donottouch.views.ColoredSwitch;

/**
 * The Customization tab: flash blinking ("BLINK"), a delay before the alarm sounds ("DELAY", an
 * index into chooseCustomDelayValues) and vibration ("VIBRATE"), as AlarmService reads them.
 */
public class CustomizationFragment extends Fragment {

    /**
     * Kept so that setDelayText can find the delay text after onCreateView has returned.
     */
    private View mView;
    private ColoredSwitch blinkSwitch;
    private ColoredSwitch delaySwitch;
    private ColoredSwitch vibrateSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_customization, container, false);
        blinkSwitch = mView.findViewById(R.id.blinkSwitch);
        delaySwitch = mView.findViewById(R.id.delaySwitch);
        vibrateSwitch = mView.findViewById(R.id.vibrateSwitch);
        mView.findViewById(R.id.customAlarmContainer).setOnClickListener(opens(CustomAlarmActivity.class));
        mView.findViewById(R.id.customSoundContainer).setOnClickListener(opens(RingtonesWallpapersActivity.class));
        return mView;
    }

    /**
     * A single listener factory serves both rows; each click starts the given activity from the
     * host activity.
     */
    private View.OnClickListener opens(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three listeners capture this one storage instance.
        final MemoryStorage storage = MemoryStorage.getInstance(getActivity());
        // States are restored with no listener attached, so restoring stores nothing.
        blinkSwitch.setOnCheckedChangeListener(null);
        delaySwitch.setOnCheckedChangeListener(null);
        vibrateSwitch.setOnCheckedChangeListener(null);
        blinkSwitch.setChecked(storage.hasProperty("BLINK"));
        delaySwitch.setChecked(storage.hasProperty("DELAY"));
        vibrateSwitch.setChecked(storage.hasProperty("VIBRATE"));
        setDelayText();

        // Turning blink off always removes the property. Turning it on stores the property only if
        // the camera permission is already granted.
        blinkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    storage.removeProperty("BLINK");
                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    storage.setBooleanProperty("BLINK", true);
                } else {
                    // SettingsActivity stores the answer (request code 457).
                    PermissionUtils.INSTANCE.requestPermissions(getActivity(), 457, Manifest.permission.CAMERA);
                }
            }
        });
        // Turning delay on stores nothing until a choice is made in the dialog. Turning it off
        // removes the property and shows the off text at once.
        delaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showDelayDialog();
                } else {
                    storage.removeProperty("DELAY");
                    setDelayText();
                }
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    storage.setBooleanProperty("VIBRATE", true);
                } else {
                    storage.removeProperty("VIBRATE");
                }
            }
        });
    }

    private String delayLabel(int seconds) {
        return getString(R.string.delaySeconds, seconds);
    }

    /**
     * Builds one label per configured delay value and stores the chosen position, not the seconds.
     * For example, with values 5, 10 and 30, picking the second item stores 1 under "DELAY", and
     * the text then shows the label for 10.
     */
    private void showDelayDialog() {
        final int[] values = getResources().getIntArray(R.array.chooseCustomDelayValues);
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) labels[i] = delayLabel(values[i]);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delayTitle)
                .setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MemoryStorage.getInstance(getActivity()).setLongProperty("DELAY", which);
                        setDelayText();
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        delaySwitch.setChecked(MemoryStorage.getInstance(getActivity()).hasProperty("DELAY"));
                    }
                })
                .show();
    }

    /**
     * Maps the stored index back through the same array to seconds. The stored value therefore has
     * to be a valid position in chooseCustomDelayValues, and the cast is needed because it is kept
     * as a long.
     */
    private void setDelayText() {
        MemoryStorage storage = MemoryStorage.getInstance(getActivity());
        TextView text = mView.findViewById(R.id.customDelayText);
        if (storage.hasProperty("DELAY")) {
            int[] values = getResources().getIntArray(R.array.chooseCustomDelayValues);
            text.setText(delayLabel(values[(int) storage.getLongProperty("DELAY")]));
        } else {
            text.setText(R.string.delayOff);
        }
    }
}
