/*
 * Base activity that other screens extend. It registers the app as a device administrator and
 * reacts to failed and successful screen unlocks. It builds AES keys in the Android key store for
 * fingerprint authentication and sends the user to MainActivity while the alarm is on. Its parts
 * meet through static fields: onCreate puts a listener in mListener, which
 * DeviceAdminSampleReceiver reads, and onResume puts listeners into AlarmService and
 * PlugInControlReceiver, which onPause clears. setupFingerprint must run before
 * AuthAction.onAction, because it fills keyStore, keyGenerator, preferences and
 * fingerprintUiHelper.
 */
package com.elletor.donottouch.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elletor.donottouch.AlarmService;
import com.elletor.donottouch.HowIsTheAppDialog;
import com.elletor.donottouch.MainActivity;
import com.elletor.donottouch.PaymentApp;
import com.elletor.donottouch.R;
import com.elletor.donottouch.model.enums.ApplicationState;
import com.elletor.donottouch.utils.FingerprintUiHelper;
import com.elletor.donottouch.utils.Utils;
import com.elletor.donottouch.utils.camera.VideoProcessingService;
import com.elletor.donottouch.utils.charger.PlugInControlReceiver;
import com.elletor.donottouch.views.fragment.PinDialog;
import com.smartapps.moreapps.MemoryStorage;
import com.smartapps.moreapps.MobileAppManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class BaseActivity extends AppCompatActivity {

    /**
     * mDPM and mDeviceAdminSample are assigned in onCreate, so isActiveAdmin,
     * checkIntruderPermission and uninstallApp may only be called after onCreate has run.
     */
    public DevicePolicyManager mDPM;
    public ComponentName mDeviceAdminSample;
    /**
     * Static so the receiver, which has no activity reference, can reach the current activity.
     * Each onCreate overwrites it, and onDestroy clears it only if it still belongs to the
     * activity being destroyed, so a newer activity's listener survives.
     */
    public static DeviceAdminSampleReceiverListener mListener;

    public static final String SHOULD_OPEN_GALLERY = "shouldOpenGallery";
    /**
     * Alias of the key that is invalidated when a new fingerprint is enrolled;
     * KEY_NAME_NOT_INVALIDATED below names a second key created without that rule.
     */
    public static final String DEFAULT_KEY_NAME = "default_key";
    protected SharedPreferences preferences;
    protected KeyGenerator keyGenerator;
    protected KeyStore keyStore;
    protected Cipher cipher;

    protected FingerprintUiHelper fingerprintUiHelper;
    protected AuthAction authAction;
    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    /**
     * Written by AuthAction.setStage and read by updateStage, so it stays null until
     * AuthAction.onAction has run.
     */
    protected Stage stage;
    /**
     * Set by AuthAction.onAction and handed to FingerprintUiHelper.startListening in
     * startFingerprintListening.
     */
    protected FingerprintManagerCompat.CryptoObject cryptoObject;
    private static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";

    protected MobileAppManager appManager;
    protected PinDialog pinDialog;
    protected InterstitialAd interstitialAd;
    protected InterstitialAd secondInterstitialAd;

    /**
     * True when DeviceAdminSampleReceiver is an active device administrator; needs mDPM and
     * mDeviceAdminSample from onCreate.
     */
    public boolean isActiveAdmin() {
         return   mDPM.isAdminActive(mDeviceAdminSample);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21. The window needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // before the colour is drawn, and 0xFF000000 is opaque black.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF000000);
        }
        // Each creation replaces the shared static listener. These callbacks do nothing; the
        // listener's context records this activity for the check in onDestroy.
        mListener = new DeviceAdminSampleReceiverListener(BaseActivity.this) {

            @Override
            void onEnabled(Boolean enabled) {

            }

            @Override
            void onUnlockSuccess() {

            }

            @Override
            void onUnlockError() {

            }
        };
        mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // Names the nested receiver below; uninstallApp and onPasswordExpiring build the same
        // component to address the same admin.
        mDeviceAdminSample = new ComponentName(this, DeviceAdminSampleReceiver.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's listener, so the static field does not hold a destroyed activity.
        if (mListener != null && mListener.context == this) mListener = null;
    }

    /**
     * Receives device admin events from the system. Its state lives in static fields, so the
     * activity and every receiver instance in the process share one shouldUninstall flag and one
     * failure counter.
     */
    public static class DeviceAdminSampleReceiver extends DeviceAdminReceiver {
        /**
         * Set to true only by uninstallApp, just before it removes the admin; onDisabled reads it
         * to decide whether to open the uninstall screen.
         */
        public static boolean shouldUninstall = false;
        /**
         * Failed unlocks since the last successful unlock or admin enable; reset to 0 in onEnabled
         * and onPasswordSucceeded.
         */
        public static int attemptsCount = 0;

        void logStatus(Context context, String msg) {
            Log.e("DeviceAdminSample", msg);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // For a disable request, abortBroadcast is called first. super.onReceive still runs
            // afterwards and dispatches the intent to the callbacks below, onDisableRequested
            // among them.
            if ("android.app.action.DEVICE_ADMIN_DISABLE_REQUESTED".equals(intent.getAction())) {
                abortBroadcast();
            }
            super.onReceive(context, intent);
        }

        @Override
        public void onEnabled(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onEnabled(true);
            }
            attemptsCount = 0;
        }

        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            // The returned text is shown to the user as a warning in the confirmation step before
            // admin rights are removed.
            return context.getString(R.string.admin_receiver_status_disable_warning);
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onEnabled(false);
            }


            // The uninstall screen is started from a receiver context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required to launch it.
            if (shouldUninstall) {
                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, uri);
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(uninstallIntent);
            }

        }

        @Override
        public void onPasswordChanged(Context context, Intent intent) {
        }

        /**
         * Runs only when the INTRUDER2 property is stored. It tells the listener about the failed
         * unlock, posts a notification unless INTRUDER_NOTIFICATION is stored, and then starts
         * VideoProcessingService. Tapping the notification opens MainActivity with
         * SHOULD_OPEN_GALLERY set to true.
         */
        void showIntruderAlert(Context context) {
            if (MemoryStorage.getInstance(context).hasProperty("INTRUDER2")) {
                if (mListener != null) {
                    mListener.onUnlockError();
                }

                // Notification.Builder.build() needs API 16, so older devices get the service
                // start but no notification.
                if (Build.VERSION.SDK_INT >= 16) {
                    if (!MemoryStorage.getInstance(context).hasProperty("INTRUDER_NOTIFICATION")) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra(SHOULD_OPEN_GALLERY, true);
                        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending
                        // intent for this notification, and notify with id 1 replaces an earlier
                        // notification that has the same id.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        Notification notification = new Notification.Builder(context)
                                .setContentTitle(context.getString(R.string.talviTecNotificationName))
                                .setContentText(context.getString(R.string.talviTecNotification))
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .build();
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(1, notification);
                    }
                }
                Intent intentVideo = new Intent(context, VideoProcessingService.class);
                // From API 26 a service cannot be started from the background with startService,
                // so startForegroundService is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intentVideo);
                } else {
                    context.startService(intentVideo);
                }
            }
        }

        @Override
        public void onPasswordFailed(final Context context, Intent intent) {
            try {
                attemptsCount++;
                if (MemoryStorage.getInstance(context).hasProperty("WRONG_ATTEMPT") && AlarmService.state == ApplicationState.IDLE) {
                    int countAttemp = MemoryStorage.getInstance(context).getIntProperty("WRONG_ATTEMPT_COUNT");
                    // A stored threshold of 0 is treated as 1, so the first failure triggers. With
                    // a threshold of 3, failures one and two do nothing and the third starts the
                    // alarm; later failures pass the check again for as long as the state is still
                    // IDLE.
                    if (countAttemp == 0) {
                        countAttemp = 1;
                    }
                    if (attemptsCount >= countAttemp) {
                        // Records in a MainActivity static field when the alarm started.
                        MainActivity.sStartAlarm = System.currentTimeMillis();
                        final Intent serviceIntent = new Intent(context.getApplicationContext(), AlarmService.class);
                        serviceIntent.putExtra("startAlarm", true);


                        // The intruder alert runs 6.5 seconds after the alarm starts. The Handler
                        // is bound to the looper of the thread running onReceive, and the final
                        // context parameter is captured for the delayed call.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showIntruderAlert(context);
                            }
                        }, 6500);

                        // serviceIntent, with its startAlarm extra, is only started on API 26 and
                        // above. Below that, this branch sends a fake.alarm broadcast carrying the
                        // value test instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent);
                        } else {
                            Intent intentTest = new Intent("fake.alarm");
                            intentTest.putExtra("value", "test");
                            context.sendBroadcast(intentTest);
                        }

                    }
                } else if (MemoryStorage.getInstance(context).hasProperty("INTRUDER2")) {
                    showIntruderAlert(context.getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPasswordSucceeded(Context context, Intent intent) {
            logStatus(context, "context.getString(R.string.admin_receiver_status_pw_succeeded)");
            if (mListener != null) {
                mListener.onUnlockSuccess();
            }
            // Resetting here means the threshold counts failures in a row. For example, two
            // failures, then a success, then one failure leaves attemptsCount at 1.
            attemptsCount = 0;
        }

        @Override
        public void onPasswordExpiring(Context context, Intent intent) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(
                    Context.DEVICE_POLICY_SERVICE);
            long expr = dpm.getPasswordExpiration(
                    new ComponentName(context, DeviceAdminSampleReceiver.class));
            // Milliseconds left before the admin's password expires; a negative delta means it has
            // already expired.
            long delta = expr - System.currentTimeMillis();
            if (delta < 0L) {
                // The expiry is only checked; nothing is done about it.
            }
        }
    }

    /**
     * Inner rather than static, so an instance can only be created with an enclosing BaseActivity.
     * The callbacks are package-private abstract methods, so only classes in this package can
     * implement them.
     */
    public abstract class DeviceAdminSampleReceiverListener {
        Context context;

        public DeviceAdminSampleReceiverListener(AppCompatActivity appCompatActivity) {
            this.context = appCompatActivity;
        }

        abstract void onEnabled(Boolean result);

        abstract void onUnlockSuccess();

        abstract void onUnlockError();
    }

    /**
     * Asks for confirmation. The negative button does the uninstall and the positive button only
     * closes the dialog.
     */
    public void uninstallApp() {
        AlertDialog.Builder adb = new AlertDialog.Builder(BaseActivity.this);
        adb.setMessage(getString(R.string.unistallAppTitle));
        adb.setNegativeButton(getString(R.string.unistallAppOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An active device admin package cannot be uninstalled. Admin is removed first,
                // and onDisabled then opens the uninstall screen because shouldUninstall was set
                // just before.
                if (isActiveAdmin()) {
                    DeviceAdminSampleReceiver.shouldUninstall = true;
                    ComponentName demoDeviceAdmin = new ComponentName(BaseActivity.this, DeviceAdminSampleReceiver.class);

                    DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                    dpm.removeActiveAdmin(demoDeviceAdmin);
                } else {
                    Uri packageUri = Uri.parse("package:" + getPackageName());
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_DELETE, packageUri);
                    uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(uninstallIntent);
                }
            }
        });
        adb.setPositiveButton(getString(R.string.unistallAppCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel action
            }
        });
        adb.show();
    }

    public void showMoreApps() {
        // Opens a store search for the publisher's apps with ACTION_VIEW.
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + "Sample Publisher"));
        startActivity(rateIntent);
    }


    /**
     * Request code that identifies the invitation result when it comes back to onActivityResult.
     */
    private static final int REQUEST_INVITE = 111;


    /**
     * Without Play Services it offers a fix where one exists and returns without sharing.
     * Otherwise it logs the share click and starts the invitation flow, which reports back under
     * REQUEST_INVITE.
     */
    public void shareApp() {
        // Check availability of Google Play Services
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
            return;
        }

        BaseActivity.sendEvent("button-click", "share-with-friends", "-");

        // Build invitation
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.share_with_friends))
                .setMessage("Secure your phone with anti-theft app")
                .setDeepLink(Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=share"))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }


    /**
     * Check if Google Play Services is available on this device
     *
     * @return true if Google Play Services is available
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(BaseActivity.this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Let the user resolve a Google Play Services problem when that is possible
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Asks again for the status code; if the problem cannot be fixed by the user, nothing is
        // shown and the share silently stops.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(resultCode)) {
            showGooglePlayServicesErrorDialog(resultCode);
        }
    }

    /**
     * Prompt error dialog to user
     *
     * @param errorCode the Google Play Services error code
     */
    void showGooglePlayServicesErrorDialog(int errorCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // 1002 is the request code under which the resolution result returns to onActivityResult.
        Dialog dialog = apiAvailability.getErrorDialog(this, errorCode, 1002);
        dialog.show();
    }

    public void rateUs() {
        BaseActivity.sendEvent("button-click", "rate-us", "-");
        // Logs the rate-us click before showing the rating dialog.
        HowIsTheAppDialog.createDialogHowIsTheApp(BaseActivity.this, false).show();
    }

    /**
     * Any pinDialog fragment already present is removed first, so only one PIN dialog is shown.
     * The new dialog's transaction is added to the back stack, so Back pops it. Exceptions, such
     * as a commit after the activity state is saved, are printed and not rethrown.
     */
    public void showPinDialog(final boolean shouldOpenEnterPinDialog) {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("pinDialog");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            pinDialog = PinDialog.newInstance(shouldOpenEnterPinDialog);
            pinDialog.show(ft, "pinDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the three strings onto a SELECT_CONTENT analytics event: id to ITEM_ID, name to
     * ITEM_NAME and value to CONTENT_TYPE. For example, rateUs sends ITEM_ID button-click,
     * ITEM_NAME rate-us and CONTENT_TYPE -.
     */
    public static void sendEvent(String id, String name, String value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, value);
        PaymentApp.getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }


    @TargetApi(Build.VERSION_CODES.M)
    protected void setupFingerprint(FingerprintUiHelper.Callback callback) {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            // The transformation must match the block mode and padding given in createKey, or
            // cipher.init in initCipher fails.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // getSystemService(Class) is an API 23 method, in line with the TargetApi annotation.
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        // Fingerprint unlock needs a secure lock screen, the fingerprint permission
        // and at least one enrolled fingerprint
        if (!keyguardManager.isKeyguardSecure()) {
            // Show a message that the user hasn't set up a fingerprint or lock screen.
            Toast.makeText(this,
                    "Secure lock screen hasn't set up.\n"
                            + "Go to 'Settings -> Security -> Fingerprint' to set up a fingerprint",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // The fingerprint permission is not granted.
            Toast.makeText(this, "Add fingerprint permission", Toast.LENGTH_LONG).show();
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            // This happens when no fingerprints are registered.
            Toast.makeText(this,
                    "Go to 'Settings -> Security -> Fingerprint' and register at least one" +
                            " fingerprint", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Two keys are made: DEFAULT_KEY_NAME becomes invalid after a new enrollment on API 24
            // and above, and KEY_NAME_NOT_INVALIDATED does not. An error is printed and setup
            // still goes on to build the helper.
            createKey(DEFAULT_KEY_NAME, true);
            createKey(KEY_NAME_NOT_INVALIDATED, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fingerprintUiHelper = new FingerprintUiHelper(
                FingerprintManagerCompat.from(this),
                callback);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated.
     *
     * @param keyName                          the name of the key to be created
     * @param invalidatedByBiometricEnrollment if {@code false} is passed, the created key will not
     *                                         be invalidated even if a new fingerprint is enrolled.
     *                                         Only applied on API level 24 and above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        // Each of the caught exceptions is thrown before generateKey is reached, so when one
        // occurs no key is made and the method returns normally without telling the caller.
        try {
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            // Require the user to authenticate to authorize every use
                            // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Below API 24 the builder keeps the platform default for enrollment invalidation.
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException e) {

        }
    }


    /**
     * Pairs a cipher with a key alias. onAction writes the enclosing activity's stage and
     * cryptoObject and then starts listening, so setupFingerprint must already have set
     * preferences and keyStore.
     */
    public class AuthAction {
        Cipher cipher;
        String keyName;

        public AuthAction(Cipher cipher, String name) {
            this.cipher = cipher;
            keyName = name;
        }

        public void setStage(Stage s) {
            stage = s;
        }

        @TargetApi(Build.VERSION_CODES.M)
        public void onAction() {
            if (initCipher(cipher, keyName)) {
                setCryptoObject(new FingerprintManagerCompat.CryptoObject(cipher));

                // The preference defaults to true, so the fingerprint stage is used unless the
                // user has turned it off.
                if (preferences.getBoolean("use_fingerprint_to_authenticate_key", true)) {
                    setStage(Stage.FINGERPRINT);
                } else {
                    setStage(Stage.PASSWORD);
                }
            } else {
                // When initCipher fails, the same cipher is still wrapped, uninitialised, and the
                // stage becomes NEW_FINGERPRINT_ENROLLED.
                setCryptoObject(new FingerprintManagerCompat.CryptoObject(cipher));
                setStage(Stage.NEW_FINGERPRINT_ENROLLED);
            }
            // Listening is started in every branch.
            startFingerprintListening();
        }
    }

    public void setCryptoObject(FingerprintManagerCompat.CryptoObject cr) {
        this.cryptoObject = cr;
    }


    private void updateStage() {
        // A null stage makes this switch throw NullPointerException; startFingerprintListening
        // catches it and prints it.
        switch (stage) {
            case FINGERPRINT:

                break;
            case NEW_FINGERPRINT_ENROLLED:
                break;
            case PASSWORD:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    void startFingerprintListening() {

        try {
            // fingerprintUiHelper is null unless setupFingerprint passed all its checks, and in
            // that case this call does nothing.
            if (fingerprintUiHelper != null) {
                fingerprintUiHelper.startListening(cryptoObject);
                updateStage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface AlarmListener {
        void onAlarmStart();
    }

    protected boolean isAlarmState(ApplicationState state) {
        // Compares against the static state in AlarmService, so every activity sees the same
        // value.
        return AlarmService.state == state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Analytics activation errors are printed so they cannot stop the screen from
            // resuming.
            AppEventsLogger.activateApp(getApplication());
        } catch (Exception e){
            e.printStackTrace();
        }
        // Registered in a static field, so only the most recently resumed activity gets
        // alarm-start callbacks; onPause clears it.
        mAlarmListener = new AlarmListener() {
            @Override
            public void onAlarmStart() {
                redirectToMainIfAlarm();
            }
        };
        AlarmService.mAlarmListener = mAlarmListener;
        // Checked right away as well, in case the alarm started while this activity was paused and
        // no callback reached it.
        redirectToMainIfAlarm();
        PlugInControlReceiver.mPlugInControlReceiverListener = mPlugInControlReceiverListener;
    }

    void redirectToMainIfAlarm() {
        // MainActivity itself is skipped so it does not restart itself. FLAG_ACTIVITY_CLEAR_TOP
        // brings an existing MainActivity to the front and finishes the activities above it.
        if (!(this instanceof MainActivity) && isAlarmState(ApplicationState.ALARM_TURNED_ON)) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the static listeners stops a paused activity from starting MainActivity and
        // stops the statics from keeping it reachable.
        PlugInControlReceiver.mPlugInControlReceiverListener = null;
        AlarmService.mAlarmListener = null;
        try {
            AppEventsLogger.deactivateApp(getApplication());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private final String TAG = "Camera";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean allowCamera2Support(String id) {
        boolean bAllowCamera2 = false;
        CameraManager cm = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            CameraCharacteristics cc = cm.getCameraCharacteristics(id);
            int deviceLevel = cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                Log.d(TAG, "Camera " + id + " has LEGACY Camera2 support");
            else if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                Log.d(TAG, "Camera " + id + " has LIMITED Camera2 support");
            else if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                Log.d(TAG, "Camera " + id + " has FULL Camera2 support");
            else
                Log.d(TAG, "Camera " + id + " has unknown Camera2 support?!");

            bAllowCamera2 = (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return bAllowCamera2;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getCamera() {
        CameraManager cm = (CameraManager) getSystemService(CAMERA_SERVICE);

        try {
            String[] cameraIds = cm.getCameraIdList();
            for (int i = 0, count = cameraIds.length; i < count; i++) {
                String id = cameraIds[i];
                // get returns an Integer and the constant is an int, so == unboxes and compares
                // values rather than references.
                if (cm.getCameraCharacteristics(id).get(
                        CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    allowCamera2Support(id);
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only when storage-write and camera permissions are granted, the app is an active admin,
     * a password or PIN is set, and a valid EMAIL is stored. && short-circuits, so the storage
     * lookups run only once the earlier checks pass.
     */
    public boolean checkIntruderPermission() {
      return   ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                       isActiveAdmin() && Utils.isPassOrPinSet(BaseActivity.this) &&
                MemoryStorage.getInstance(this).hasProperty("EMAIL") &&
                Utils.isValidEmail(MemoryStorage.getInstance(this).getStringProperty("EMAIL"));
    }

    /**
     * The same permission and lock checks as checkIntruderPermission, without the admin and email
     * requirements.
     */
    public boolean checkIntruderPermissionWithoutAdmin() {
        return   ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                Utils.isPassOrPinSet(BaseActivity.this);
    }

    /**
     * Created anew in each onResume and handed to AlarmService.
     */
    private AlarmListener mAlarmListener;
    /**
     * Created on first use by beginAsyncOperation and reused after that.
     */
    private Dialog mLoadingDialog = null;
    /**
     * Installed in PlugInControlReceiver on resume. When the receiver reports an alarm, it brings
     * MainActivity to the front the same way redirectToMainIfAlarm does.
     */
    private PlugInControlReceiver.PlugInControlReceiverListener mPlugInControlReceiverListener = new PlugInControlReceiver.PlugInControlReceiverListener() {
        @Override
        public void onAlarm() {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    private void initLoadingDialog() {
        // The window gets a transparent background and a full-screen layout, so only the loading
        // layout's own content is visible.
        mLoadingDialog = new Dialog(this);
        mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mLoadingDialog.setContentView(R.layout.dialog_loading);
        mLoadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * runOnUiThread runs the Runnable at once on the UI thread and posts it from any other thread.
     * The catch therefore only sees a BadTokenException thrown during an inline run. Calls are not
     * counted: begin, begin, end leaves the dialog hidden.
     */
    public void beginAsyncOperation() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingDialog != null) {
                        if (!mLoadingDialog.isShowing()) {
                            mLoadingDialog.show();
                        }
                    } else {
                        initLoadingDialog();
                        mLoadingDialog.show();
                    }
                }
            });
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void endAsyncOperation() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingDialog != null) {
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                }
            });
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }


    /**
     * API 20 and below gives false, API 21 and 22 give true, and API 23 and above give
     * Settings.System.canWrite. When that is false, the settings screen is opened and false is
     * returned without waiting for the user's choice.
     */
    protected boolean canWriteSystemSettings() {

        boolean result = false;
        try {
            if (android.os.Build.VERSION.SDK_INT > 20) {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (Settings.System.canWrite(BaseActivity.this)) {
                        result = true;
                    } else {
                        requestWriteSettings();
                    }
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Opens this app's own write-settings screen on API 23 and above; errors are printed.
     */
    protected void requestWriteSettings() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
