/*
 * Drives SettingsActivity and IntruderSettingsActivity through their switches and dialogs and
 * checks what each one stores: the PIN, the fingerprint switch with nothing enrolled, the charger
 * flag, the intruder email, and the blink, vibrate and delay options. AlarmService later reads
 * those last three when it sounds. Hardware, permissions and device state are set through
 * Robolectric shadows before each screen opens, and private AlarmService fields are read by
 * reflection.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.elletor.donottouch.activity.SettingsActivity;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.indruder.IntruderSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestBase {

    /**
     * idle is called after setup so the screen has settled before any test clicks on it.
     */
    private static SettingsActivity openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void mainScreenOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonSettings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinSwitchSetsThePinThroughTheDialogAndShowsIt() {
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.pinSwitch).performClick();
        idle();
        // The dialog is found by its "pinDialog" fragment tag; the idle before it lets the
        // fragment transaction complete.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pinDialog");
        assertNotNull(dialog);
        EditText pin = dialog.getDialog().findViewById(R.id.pinEditText1);
        // Entering the same four digits twice is the input under which the PIN must be stored as
        // "2468" and the switch left checked.
        pin.setText("2468");
        pin.setText("2468");
        idle();
        assertEquals("2468", storage().getStringProperty("PIN"));
        assertTrue(((android.widget.CompoundButton) activity.findViewById(R.id.pinSwitch)).isChecked());
    }

    @Test
    public void cancelledPinDialogTurnsThePinSwitchBackOff() {
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.pinSwitch).performClick();
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pinDialog")).dismiss();
        idle();
        // Dismissing the dialog with no input must leave the PIN switch unchecked.
        assertFalse(((android.widget.CompoundButton) activity.findViewById(R.id.pinSwitch)).isChecked());
    }

    @Test
    public void fingerprintWithNoneEnrolledKeepsThePin() {
        // Sets a stored PIN, fingerprint hardware and the fingerprint permission, but enrolls no
        // fingerprints. Turning the fingerprint switch on must then change nothing: the PIN stays
        // "1234" and its switch stays on.
        storage().setStringProperty("PIN", "1234");
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app().getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.fingerSwitch).performClick();
        assertEquals("1234", storage().getStringProperty("PIN"));
        assertTrue(((android.widget.CompoundButton) activity.findViewById(R.id.pinSwitch)).isChecked());
    }

    @Test
    public void chargerSwitchStoresAndRemovesCharger() {
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.chargerSwitch).performClick();
        // The option is recorded by the presence of the "CHARGER" key, so turning it off must
        // remove the key rather than store false.
        assertTrue(storage().hasProperty("CHARGER"));
        activity.findViewById(R.id.chargerSwitch).performClick();
        assertFalse(storage().hasProperty("CHARGER"));
    }

    @Test
    public void savedEmailReadsBackAndPassesTheIntruderCheck() {
        Context app = app();
        // Camera and storage permissions, a secure keyguard and an active device admin are all in
        // place, yet the check must still fail until an email is saved. This shows the email is
        // the one remaining condition.
        shadowOf(app()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, BaseActivity.DeviceAdminSampleReceiver.class));

        IntruderSettingsActivity activity = Robolectric.buildActivity(IntruderSettingsActivity.class).setup().get();
        assertFalse(activity.checkIntruderPermission());
        activity.findViewById(R.id.emailContainer).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailEditText)).setText("owner@example.com");
        ((EditText) dialog.findViewById(R.id.emailConfirmEditText)).setText("owner@example.com");
        dialog.findViewById(R.id.save).performClick();

        assertEquals("owner@example.com", storage().getStringProperty("EMAIL"));
        assertTrue(activity.checkIntruderPermission());
    }

    @Test
    public void blinkDelayAndVibrateReachTheAlarm() throws Exception {
        Context app = app();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.blinkSwitch).performClick();
        activity.findViewById(R.id.vibrateSwitch).performClick();
        activity.findViewById(R.id.delaySwitch).performClick();
        AlertDialog delays = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Choosing the second item of the delay list, at index 1, must store 1 under "DELAY".
        shadowOf(delays).clickOnItem(1);
        assertTrue(storage().hasProperty("BLINK"));
        assertEquals(1, storage().getLongProperty("DELAY"));

        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        // Vibration must start at once, while the player stays idle until the looper has run 5 s,
        // past the chosen delay.
        service.startAlarm();
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // mediaPlayer and mFlashAlarm are private, so reflection reads them; renaming either field
        // in AlarmService makes getDeclaredField throw NoSuchFieldException.
        Field field = AlarmService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(service);
        assertFalse("the sound waits for the delay", player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player.isPlaying());
        assertNotNull("the flash blinks", flashAlarm(service));
    }

    /**
     * Returns the private mFlashAlarm field of the service; a non-null value shows that the blink
     * option made the service create its flash alarm.
     */
    private static Object flashAlarm(AlarmService service) throws Exception {
        Field field = AlarmService.class.getDeclaredField("mFlashAlarm");
        field.setAccessible(true);
        return field.get(service);
    }
}
