/*
 * The screen drives AlarmService through its static state. The activation button starts or stops
 * the service, and every click, local broadcast and billing update ends in updateUi, which redraws
 * from that state and from the "PIN" and "CHARGER" properties in MemoryStorage. While the alarm
 * sounds, stopping it needs the fingerprint or the PIN when either is set. A local receiver,
 * registered in onCreate and removed in onDestroy, reacts to the alarm being set off or changing
 * state. Intents can also ask this screen to open the newest intruder capture or the sounds
 * catalogue.
 */
package com.elletor.donottouch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elletor.donottouch.activity.AdsBaseActivity;
import com.elletor.donottouch.activity.CustomAlarmActivity;
import com.elletor.donottouch.activity.SettingsActivity;
import com.elletor.donottouch.activity.StoreActivity;
import com.elletor.donottouch.activity.ringtones.RingtonesWallpapersActivity;
import com.elletor.donottouch.model.enums.ApplicationState;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.notification.NotificationScheduler;
import com.elletor.donottouch.utils.FingerprintUiHelper;
import com.elletor.donottouch.utils.InAppUpdateManager;
import com.elletor.donottouch.utils.camera.VideoProcessingService;

import org.solovyev.android.checkout.Sku;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The main screen: arms and disarms the alarm, sets the PIN and the charger alarm, and asks for
 * the PIN or a fingerprint while the alarm sounds.
 */
public class MainActivity extends AdsBaseActivity {

    /**
     * When the alarm was last set off by a receiver.
     */
    public static long sStartAlarm;

    /**
     * checkUpdate runs in onCreate and onDestroy is called on the same instance, so the object
     * must live as long as the activity.
     */
    private final InAppUpdateManager inAppUpdateManager = new InAppUpdateManager();
    private Button activationButton;
    private ToggleButton pinButton;
    private ToggleButton chargerButton;
    private TextView title;
    private TextView bottomTitle;

    /**
     * Any alarm broadcast redraws the screen; only "alarm-set-off" also asks for the PIN or
     * fingerprint, while "alarm-state-changed" just redraws.
     */
    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUi();
            if ("alarm-set-off".equals(intent.getAction())) askToStopAlarm();
        }
    };

    /**
     * A recognised finger stops the alarm at once. A fingerprint error falls back to the PIN
     * dialog only when a PIN is stored; otherwise nothing more is asked.
     */
    private final FingerprintUiHelper.Callback fingerprintCallback = new FingerprintUiHelper.Callback() {
        @Override
        public void onAuthenticated() {
            stopAlarmService();
        }

        @Override
        public void onError() {
            if (getStorage().hasProperty("PIN")) showPinDialog(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        activationButton = findViewById(R.id.activationButton);
        pinButton = findViewById(R.id.buttonPinCode);
        chargerButton = findViewById(R.id.buttonChargerAlarm);
        title = findViewById(R.id.activity_main_title);
        bottomTitle = findViewById(R.id.activity_main_bottom_title);

        activationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActivationClicked();
            }
        });
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a PIN stored, a tap deletes it; without one, the tap opens the dialog to
                // set one.
                if (getStorage().hasProperty("PIN")) {
                    getStorage().removeProperty("PIN");
                } else {
                    showPinDialog(false);
                }
                // A ToggleButton flips its own checked state on click, so this resets it to
                // whether the property is really stored.
                updateUi();
            }
        });
        chargerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getStorage().hasProperty("CHARGER")) {
                    getStorage().removeProperty("CHARGER");
                } else {
                    getStorage().setBooleanProperty("CHARGER", true);
                }
                updateUi();
            }
        });

        View.OnClickListener openSettings = opens(SettingsActivity.class);
        findViewById(R.id.buttonSettings).setOnClickListener(openSettings);
        findViewById(R.id.settings_btn).setOnClickListener(openSettings);
        findViewById(R.id.buttonCustomAlarms).setOnClickListener(opens(CustomAlarmActivity.class));
        findViewById(R.id.music_note).setOnClickListener(opens(RingtonesWallpapersActivity.class));
        findViewById(R.id.buttonPro).setOnClickListener(opens(StoreActivity.class));

        IntentFilter alarmFilter = new IntentFilter("alarm-set-off");
        alarmFilter.addAction("alarm-state-changed");
        // Registering here and unregistering in onDestroy ties the receiver to this activity's
        // life; local broadcasts stay inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(alarmReceiver, alarmFilter);
        // A broadcast sent before this screen existed was missed, so an alarm that is already
        // sounding is checked for directly.
        if (isAlarmState(ApplicationState.ALARM_TURNED_ON)) askToStopAlarm();
        openGalleryIfAsked(getIntent());
        openSoundsIfAsked(getIntent());
        new NotificationScheduler(this).scheduleNotificationAfter24hoursOnce();
        // The completion callback does nothing; it only returns Unit, as the Kotlin function type
        // requires.
        inAppUpdateManager.checkUpdate(this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is launched again while it exists, the new intent arrives here
        // instead of in onCreate, so the same three checks run again.
        if (isAlarmState(ApplicationState.ALARM_TURNED_ON)) askToStopAlarm();
        openGalleryIfAsked(intent);
        openSoundsIfAsked(intent);
    }

    /**
     * Started from a push message about new sounds: opens the sounds catalogue.
     */
    private void openSoundsIfAsked(Intent intent) {
        if (intent.getBooleanExtra("shouldOpenSounds", false)) {
            startActivity(new Intent(this, RingtonesWallpapersActivity.class));
        }
    }

    /**
     * Started from the intruder notification: shows the newest capture.
     */
    private void openGalleryIfAsked(Intent intent) {
        File[] captures = VideoProcessingService.capturesDir(this).listFiles();
        // Nothing is shown unless the intent asks for it and the folder holds at least one file;
        // listFiles gives null when the folder is missing.
        if (!intent.getBooleanExtra(SHOULD_OPEN_GALLERY, false) || captures == null || captures.length == 0) {
            return;
        }
        // Picks the greatest name. With names like intruder_1000.jpg and intruder_2000.jpg, this
        // is the latest stamp as long as the stamps have the same number of digits.
        File newest = captures[0];
        for (File capture : captures) {
            if (capture.getName().compareTo(newest.getName()) > 0) newest = capture;
        }
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(newest.getPath()));
        new AlertDialog.Builder(this)
                .setTitle(R.string.talviTecNotificationName)
                .setView(image)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so no broadcast reaches a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
        inAppUpdateManager.onDestroy();
        super.onDestroy();
    }

    private View.OnClickListener opens(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        };
    }

    private MemoryStorage getStorage() {
        return MemoryStorage.getInstance(this);
    }

    private void onActivationClicked() {
        // IDLE arms the service and ALARM_TURNED_ON tries to stop it. Every other state counts as
        // armed, so the button disarms.
        switch (AlarmService.state) {
            case IDLE:
                startService(new Intent(this, AlarmService.class));
                break;
            case ALARM_TURNED_ON:
                // Without a PIN or a fingerprint the button itself stops the alarm.
                if (!askToStopAlarm()) stopAlarmService();
                break;
            default:
                stopAlarmService();
                break;
        }
        updateUi();
    }

    /**
     * Asks for the fingerprint or the PIN, whichever is set; false when neither is.
     */
    private boolean askToStopAlarm() {
        // The fingerprint wins over the PIN when both are set; if the helper is still null after
        // init, the PIN is tried next.
        if (getStorage().hasProperty(MemoryStorage.FINGER)) {
            initFingerprintAuth(fingerprintCallback);
            if (fingerprintUiHelper != null) {
                new AuthAction(cipher, DEFAULT_KEY_NAME).onAction();
                return true;
            }
        }
        if (getStorage().hasProperty("PIN")) {
            showPinDialog(true);
            return true;
        }
        return false;
    }

    private void stopAlarmService() {
        // The redraw follows at once, so the button and titles match the new service state.
        stopService(new Intent(this, AlarmService.class));
        updateUi();
    }

    /**
     * Shows the alarm state and the PIN and charger settings.
     */
    public void updateUi() {
        // Same three-way split as onActivationClicked: any state that is neither IDLE nor
        // ALARM_TURNED_ON shows as armed.
        switch (AlarmService.state) {
            case IDLE:
                activationButton.setText(R.string.activate);
                title.setText(R.string.stateIdle);
                bottomTitle.setText(R.string.stateIdleHint);
                break;
            case ALARM_TURNED_ON:
                activationButton.setText(R.string.stopAlarm);
                title.setText(R.string.stateAlarm);
                bottomTitle.setText(R.string.stateAlarmHint);
                break;
            default:
                activationButton.setText(R.string.deactivate);
                title.setText(R.string.stateArmed);
                bottomTitle.setText(R.string.stateArmedHint);
                break;
        }
        // The toggles mirror only whether each property exists, not its value.
        pinButton.setChecked(getStorage().hasProperty("PIN"));
        chargerButton.setChecked(getStorage().hasProperty("CHARGER"));
    }

    @Override
    public String getVideoAdId() {
        return "ca-app-pub-0000000000000000/3333333333";
    }

    @Override
    public void updateIapPanels() {
        // Billing may answer before the layout is set.
        if (activationButton != null) updateUi();
    }

    @Override
    public void onItemsAlreadyBought(String sku) {
    }

    @Override
    public void onProductReady(Sku product) {
    }
}
