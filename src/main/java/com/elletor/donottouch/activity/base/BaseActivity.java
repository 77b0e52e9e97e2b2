/*
 * Base activity for the app's screens that wires each screen to the app-wide alarm, charger,
 * device-admin and analytics hooks, plus shared helpers for dialogs, sharing, camera lookup and
 * permission checks. While resumed, an activity places its own listeners in the static fields of
 * AlarmService and PlugInControlReceiver and clears them in onPause, so only the foreground screen
 * is sent to MainActivity when an alarm fires. The nested device-admin receiver counts failed
 * unlocks and, once a stored threshold is reached while the alarm is idle, starts AlarmService and
 * later runs intruder handling, which posts a notification and starts VideoProcessingService.
 * Fingerprint use needs initFingerprintAuth first, which sets keyStore, keyGenerator, cipher,
 * preferences and the UI helper; AuthAction.onAction then inits the cipher, picks a Stage and
 * starts listening.
 */
package com.elletor.donottouch.activity.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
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
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.utils.FingerprintUiHelper;
import com.elletor.donottouch.utils.Utils;
import com.elletor.donottouch.utils.camera.VideoProcessingService;
import com.elletor.donottouch.utils.charger.PlugInControlReceiver;
import com.elletor.donottouch.views.fragment.PinDialog;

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
     * Holds the dialog most recently created by showPinDialog; it stays null until that method has
     * run.
     */
    protected PinDialog pinDialog;
    /**
     * Log tag used by the camera support logging in allowCamera2Support.
     */
    private final String TAG = "Camera";
    protected InterstitialAd interstitialAd;
    protected InterstitialAd secondInterstitialAd;
    /**
     * Assigned only in initFingerprintAuth, and AuthAction.onAction reads it, so that method must
     * run before onAction.
     */
    protected SharedPreferences preferences;
    /**
     * Created on the first beginAsyncOperation call and then reused for every later show and
     * dismiss.
     */
    private Dialog mLoadingDialog = null;
    /**
     * Intent extra key that handleIntruder sets to true on the MainActivity intent behind the
     * intruder notification.
     */
    public static final String SHOULD_OPEN_GALLERY = "shouldOpenGallery";
    /**
     * Static so the admin receiver can reach it; every onCreate overwrites it, so receiver
     * callbacks go to the most recently created activity, until its onDestroy clears it.
     */
    public static DeviceAdminSampleReceiverListener mListener;

    /**
     * Replaced with a new instance on every onResume before it is published to AlarmService.
     */
    private AlarmListener mAlarmListener;
    /**
     * Both this and mDeviceAdminSample are set in onCreate, so isActiveAdmin and the intruder
     * checks fail if called before it.
     */
    public DevicePolicyManager mDPM;
    public ComponentName mDeviceAdminSample;

    /**
     * Installed into PlugInControlReceiver in onResume and removed in onPause, so only the resumed
     * screen reacts to a charger alarm.
     */
    private PlugInControlReceiver.PlugInControlReceiverListener mPlugInControlReceiverListener = new PlugInControlReceiver.PlugInControlReceiverListener() {
        @Override
        public void onAlarm() {
            Intent activityIntent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task rather
            // than stacking a second copy on top of them.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activityIntent);
        }
    };

    /**
     * Android KeyStore holding the fingerprint keys
     */
    protected KeyStore keyStore;

    /**
     * Generates keys for encryption
     */
    protected KeyGenerator keyGenerator;

    /**
     * The object used to perform encryption/decryption
     */
    protected Cipher cipher;

    /**
     * Helper class to help authenticate
     */
    protected FingerprintUiHelper fingerprintUiHelper;

    /**
     * Crypto object passed to fingerprint authentication
     */
    protected FingerprintManagerCompat.CryptoObject cryptoObject;

    /**
     * Action after authentication
     */
    protected AuthAction authAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changing the status bar color needs API 21, so older devices keep the theme's default
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(0xFF000000);
        }
        // The base callbacks do nothing; the listener stores this activity as its context so
        // onDestroy can tell whether the static field still points here.
        mListener = new DeviceAdminSampleReceiverListener(this) {
            @Override
            void onEnabled(Boolean enable) {
            }

            @Override
            void onUnlockError() {
            }

            @Override
            void onUnlockSuccess() {
            }
        };
        mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // Names the nested receiver as the admin component, which mDPM checks in isActiveAdmin.
        mDeviceAdminSample = new ComponentName(this, DeviceAdminSampleReceiver.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's listener, so the static field does not hold a destroyed activity.
        if (mListener != null && mListener.context == this) mListener = null;
    }

    public void showMoreApps() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher")));
    }

    /**
     * Pairs a cipher with a key alias, and works on the outer activity's keyStore, preferences,
     * fingerprintUiHelper, cryptoObject and stage fields.
     */
    public class AuthAction {
        Cipher cipher;
        String keyName;

        public AuthAction(Cipher cipher, String keyName) {
            this.cipher = cipher;
            this.keyName = keyName;
        }

        /**
         * Writes the outer activity's stage field, which updateStage later switches on.
         */
        public void setStage(Stage stage) {
            BaseActivity.this.stage = stage;
        }

        @TargetApi(Build.VERSION_CODES.M)
        public void onAction() {
            // initCipher returns false whenever init throws, such as for a missing or invalidated
            // key, and that sends the flow to the NEW_FINGERPRINT_ENROLLED branch.
            if (initCipher(cipher, keyName)) {
                setCryptoObject(new FingerprintManagerCompat.CryptoObject(cipher));
                // Defaults to true, so a user who never changed the setting is put on the
                // FINGERPRINT stage.
                if (preferences.getBoolean("use_fingerprint_to_authenticate_key", true)) {
                    setStage(Stage.FINGERPRINT);
                } else {
                    setStage(Stage.PASSWORD);
                }
                // If the key hasn't been created yet or if it's invalidated because a new fingerprint
                // has been registered, ask the user to start encrypting with the key we just created
            } else {
                // A crypto object is set on both branches, so startFingerprintListening always has
                // one to pass to the helper.
                setCryptoObject(new FingerprintManagerCompat.CryptoObject(cipher));
                setStage(
                        Stage.NEW_FINGERPRINT_ENROLLED);
            }
            // Does nothing when initFingerprintAuth returned early, because fingerprintUiHelper is
            // then still null.
            startFingerprintListening();
        }
    }

    /**
     * The callbacks are package-private abstract methods, so any subclass must sit in this
     * package; context is kept only for the identity check in onDestroy.
     */
    public abstract class DeviceAdminSampleReceiverListener {
        Context context;

        public DeviceAdminSampleReceiverListener(AppCompatActivity context) {
            this.context = context;
        }

        abstract void onUnlockSuccess();

        abstract void onUnlockError();

        abstract void onEnabled(Boolean enable);
    }

    /**
     * A new receiver instance may handle each broadcast, so the attempt count and uninstall flag
     * are static and last as long as the process does.
     */
    public static class DeviceAdminSampleReceiver extends DeviceAdminReceiver {
        public static boolean shouldUninstall = false;
        public static int attemptsCount = 0;

        void logError(Context context, String msg) {
            Log.e("DeviceAdminSample", msg);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A disable request marks the broadcast as aborted, then super still sends the action
            // to the callbacks below, including onDisableRequested.
            if (ACTION_DEVICE_ADMIN_DISABLE_REQUESTED.equals(intent.getAction())) {
                abortBroadcast();
            }
            super.onReceive(context, intent);
        }

        @Override
        public void onEnabled(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onEnabled(true);
            }
            // Enabling the admin starts the failed-attempt count from zero again.
            attemptsCount = 0;
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onEnabled(false);
            }
            // After the listener hears of the disable, the system uninstall screen for this
            // package opens; NEW_TASK is needed because the receiver's context is not an activity.
            if (shouldUninstall) {
                Uri packageUri = Uri.parse("package:" + context.getPackageName());
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageUri);
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(uninstallIntent);
            }
        }

        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            // This text is shown to the user on the system screen that confirms disabling the
            // admin.
            return context.getString(R.string.admin_receiver_status_disable_warning);
        }
        @Override
        public void onPasswordChanged(Context context, Intent intent) {
        }

        @Override
        public void onPasswordFailed(Context context, Intent intent) {
            try {
                // The count only grows here and resets on success or enable, so with a stored
                // threshold of 3 the third failure starts the alarm, and each later failure still
                // meets it while the state stays IDLE.
                attemptsCount++;
                // The alarm path needs the WRONG_ATTEMPT property and an idle alarm; failing
                // either, the INTRUDER2 property alone triggers intruder handling at once with no
                // threshold.
                if (MemoryStorage.getInstance(context).hasProperty("WRONG_ATTEMPT")&&AlarmService.state == ApplicationState.IDLE) {

                    int attemptValidCount = MemoryStorage.getInstance(context).getIntProperty("WRONG_ATTEMPT_COUNT");
                    // A stored count of 0 is treated as 1, so the very first wrong attempt fires
                    // the alarm.
                    if (attemptValidCount==0){
                        attemptValidCount = 1;
                    }

                    if (attemptsCount >= attemptValidCount) {
                        // Records the alarm start time in a static field on MainActivity.
                        MainActivity.sStartAlarm = System.currentTimeMillis();
                        
                        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmService.class);
                        alarmIntent.putExtra("startAlarm", true);
                        // Handler() binds to the current thread's looper; receivers run on the
                        // main thread, so handleIntruder runs there 6500 ms later with the
                        // receiver's context.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleIntruder(context);
                            }
                        }, 6500);

                        // From API 26 the service has to be started as a foreground service; below
                        // that, alarmIntent is not sent and a broadcast with the action shown and
                        // a value extra goes out in its place.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(alarmIntent);
                        } else {
                            // Pre-O behavior.
                            Intent fakeAlarmIntent = new Intent("fake.alarm");
                            fakeAlarmIntent.putExtra("value", "test");
                            context.sendBroadcast(fakeAlarmIntent);
                        }

                    }
                } else if (MemoryStorage.getInstance(context).hasProperty("INTRUDER2")) {
                    // The immediate path passes the application context, while the delayed path
                    // passes the receiver's context unchanged.
                    handleIntruder(context.getApplicationContext());
                }
            } catch (Exception e) {
                // Every exception here is printed and dropped, so a failing storage or service
                // call never escapes the receiver callback.
                e.printStackTrace();
            }
        }

        /**
         * INTRUDER2 is checked again because the delayed call runs 6.5 seconds after the failure
         * and the property may have changed in the meantime.
         */
        void handleIntruder(Context context) {
            if (MemoryStorage.getInstance(context).hasProperty("INTRUDER2")) {

                if (mListener != null) {
                    mListener.onUnlockError();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The INTRUDER_NOTIFICATION property suppresses only the notification; the
                    // listener call and the video service still run.
                    if ( !MemoryStorage.getInstance(context).hasProperty("INTRUDER_NOTIFICATION")){
                        Intent talviTecIntent = new Intent(context, MainActivity.class);
                        talviTecIntent.putExtra(SHOULD_OPEN_GALLERY, true);
                        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code
                        // 1, so the extra on the new intent is the one delivered.
                        PendingIntent pendingTalviTecIntent = PendingIntent.getActivity(context, 1,
                                talviTecIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        // The package name serves as both the channel id and the channel's visible
                        // name.
                        String channel = context.getPackageName();
                        Notification notification =
                                new NotificationCompat.Builder(context, channel)
                                        .setContentTitle(context.getString(R.string.talviTecNotificationName))
                                        .setContentText(context.getString(R.string.talviTecNotification))
                                        .setSmallIcon(R.drawable.ic_launcher)
                                        .setContentIntent(pendingTalviTecIntent).setAutoCancel(true).build();
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // From Android O the notification shows only on a channel that exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationManager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_HIGH));
                        }
                        // Notification id 1 is fixed, so a later intruder event replaces the
                        // earlier notification instead of adding a new one.
                        notificationManager.notify(1, notification);
                    }
                }
                Intent intent = new Intent(context, VideoProcessingService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A service started this way has to call startForeground soon after it starts,
                    // or the system stops it.
                    context.startForegroundService(intent);
                } else {
                    // Pre-O behavior.
                    context.startService(intent);
                }
            }
        }

        @Override
        public void onPasswordSucceeded(Context context, Intent intent) {
            logError(context, "context.getString(R.string.admin_receiver_status_pw_succeeded)");
            if (mListener != null) {
                mListener.onUnlockSuccess();
            }
            // Resets the count, so the next run of wrong attempts is measured from 1 again.
            attemptsCount = 0;
        }

        @Override
        public void onPasswordExpiring(Context context, Intent intent) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(
                    Context.DEVICE_POLICY_SERVICE);
            long expr = dpm.getPasswordExpiration(
                    new ComponentName(context, DeviceAdminSampleReceiver.class));
            // delta is the number of milliseconds left until expiry; an expiry 1000 ms in the past
            // gives -1000, so expired is true.
            long delta = expr - System.currentTimeMillis();
            boolean expired = delta < 0L;
        }
    }

    public void shareApp(String string) {
        // Without Play Services only the resolution dialog is offered, and only for errors the
        // user can resolve; no invite is sent.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else {
            sendEvent("button-click", "shareType",  "-");
            sendEvent("button-click", "share-with-friends",  "-");
            // Request code 111 routes the invite result to this activity's onActivityResult.
            startActivityForResult(new AppInviteInvitation.IntentBuilder(getString(R.string.share_with_friends))
                    .setMessage("Secure your phone with anti-theft app")
                    .setDeepLink(Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()+"&referrer=share"))
                    .build(), 111);
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS, including one the user could resolve, counts as
        // unavailable.
        if(status != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        // For errors the user cannot resolve, nothing is shown and the share request ends
        // silently.
        if (apiAvailability.isUserResolvableError(status)) {
            showErrorDialog(status);
        }
    }

    void showErrorDialog(int code) {
        // Request code 1002 identifies this dialog's result in onActivityResult.
        GoogleApiAvailability.getInstance().getErrorDialog(this, code, 1002).show();
    }

    public void rateUs() {
        sendEvent("button-click", "rate-us",  "-");
        HowIsTheAppDialog.createDialogHowIsTheApp(this, false).show();
    }
    public void showPinDialog(boolean fromEthicalHack) {
        try {
            // An existing dialog under the same tag is removed first, so two PIN dialogs never
            // stack.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("pinDialog");
            if (prev != null) {
                getSupportFragmentManager().beginTransaction().remove(prev).commit();
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Adding to the back stack lets the back key pop the dialog's transaction.
            ft.addToBackStack(null);
            // Create and show the dialog
            pinDialog = PinDialog.newInstance(fromEthicalHack);
            pinDialog.show(ft, "pinDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEvent( @NonNull String id, @NonNull String itemName,
                           @NonNull String contentType) {
        // Every call logs a SELECT_CONTENT event; rateUs, for example, sends item id button-click,
        // name rate-us and content type "-".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        PaymentApp.Companion.getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void initFingerprintAuth(FingerprintUiHelper.Callback callBack) {
        // Get the KeyStore, key generator and cipher used for fingerprint authentication
        try {
            // The three lookups throw RuntimeException when the provider or algorithm is missing,
            // and they are set before any of the checks below can return early.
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
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // getSystemService(Class) needs API 23, which matches the TargetApi level of this method.
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);

        // Each failed check shows a toast and returns before the helper is built, so later
        // listening calls do nothing.
        if (!keyguardManager.isKeyguardSecure()) {
            // Show a message that the user hasn't set up a fingerprint or lock screen.
            Toast.makeText(this,
                    "Secure lock screen hasn't set up.\n"
                            + "Go to 'Settings -> Security -> Fingerprint' to set up a fingerprint",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Now the protection level is USE_FINGERPRINT, we need to check if the permission has been
        // granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            // This happens if the permission is denied by user or it is revoked programmatically.
            Toast.makeText(this,
                    "Add fingerprint permission",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!fingerprintManager.hasEnrolledFingerprints()) {
            // This happens when no fingerprints are registered.
            Toast.makeText(this,
                    "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Create key
        try {
            // Two aliases are created: the default one, and on API 24+ one set to survive new
            // fingerprint enrollment; failures are printed and the helper is still built.
            createKey(BaseActivity.DEFAULT_KEY_NAME, true);
            createKey(BaseActivity.KEY_NAME_NOT_INVALIDATED, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Initialize the UI components.

        fingerprintUiHelper = new FingerprintUiHelper(FingerprintManagerCompat.from(this), callBack);
    }

    /**
     * Chosen by AuthAction.onAction: FINGERPRINT or PASSWORD when the cipher initialises,
     * NEW_FINGERPRINT_ENROLLED when it does not.
     */
    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            // load(null) opens the AndroidKeyStore without a stream; every exception, from loading
            // the store to initialising the cipher, is reported as false.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Alias of the key that new fingerprint enrollment invalidates on API 24+.
     */
    public final static String DEFAULT_KEY_NAME = "default_key";
 /**
  * Alias of the key created with invalidation on enrollment switched off.
  */
 private final static String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            // The listed checked exceptions end key creation with no new key and are dropped;
            // runtime exceptions reach the caller.
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Without this call, on API 23 the key keeps the platform default for enrollment
                // invalidation.
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            keyGenerator.init(builder
                    .build());
            keyGenerator.generateKey();
        }
        catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {

        }

    }

    /**
     * Sets the crypto object that startFingerprintListening hands to the helper.
     */
    public void setCryptoObject(FingerprintManagerCompat.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    private void updateStage()
    {
        // A null stage makes this switch throw a NullPointerException, which the catch in
        // startFingerprintListening absorbs.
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
        try{
            // The helper is null until initFingerprintAuth gets past all its checks, so listening
            // silently does nothing before that.
            if (fingerprintUiHelper != null) {
                fingerprintUiHelper.startListening(cryptoObject);
                updateStage();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        }

    /**
     * Written through AuthAction.setStage and read by updateStage; it is null until onAction has
     * run.
     */
    protected Stage stage;

    /**
     * False once the activity is finishing or destroyed, when a dialog can no longer be shown.
     */
    protected boolean canShowDialog() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Compares against the static state held by AlarmService, so every activity sees the same
     * value.
     */
    protected boolean isAlarmState(ApplicationState state) {
        return AlarmService.state == state;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    // Activate app events
        try{
            AppEventsLogger.activateApp(getApplication());
        }catch (Exception e){
            e.printStackTrace();
        }

        // A fresh listener is published to AlarmService on each resume, so an alarm that starts
        // while this screen is in front moves the user to MainActivity.
        mAlarmListener = new AlarmListener() {
            @Override
            public void onAlarmStart() {
                openMainIfAlarmActive();
            }
        };
        AlarmService.mAlarmListener = mAlarmListener;

        // Also checked straight away, for an alarm that was switched on while this screen was
        // paused.
        openMainIfAlarmActive();

        PlugInControlReceiver.mPlugInControlReceiverListener = mPlugInControlReceiverListener;

    }

    void openMainIfAlarmActive() {
        // MainActivity is excluded, so it never relaunches itself from its own resume.
        if (!(this instanceof MainActivity)) {
            if (isAlarmState(ApplicationState.ALARM_TURNED_ON)) {
                Intent activityIntent = new Intent(getApplicationContext(), MainActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(activityIntent);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Both static listeners are cleared, so a paused screen gets no alarm or charger callbacks
        // until it resumes.
        PlugInControlReceiver.mPlugInControlReceiverListener = null;
        AlarmService.mAlarmListener = null;
        // Deactivate app events
        try{
            AppEventsLogger.deactivateApp(getApplication());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean allowCamera2Support(String cameraID) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics cc = manager!=null?manager.getCameraCharacteristics(cameraID):null;
            // The characteristic is an Integer that is unboxed here, and -1 matches none of the
            // level constants.
            int supportLevel = cc!=null?cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL):-1;

            if( supportLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY ) {
                Log.d(TAG, "Camera " + cameraID + " has LEGACY Camera2 support");
            }
            else if( supportLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED ) {
                Log.d(TAG, "Camera " + cameraID + " has LIMITED Camera2 support");
            }
            else if( supportLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL ) {
                Log.d(TAG, "Camera " + cameraID + " has FULL Camera2 support");
            }
            else {
                Log.d(TAG, "Camera " + cameraID + " has unknown Camera2 support?!");
            }

            // only FULL support counts
            return supportLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
        } catch(CameraAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Returns the first front-facing camera id in list order, or null when there is none
            // or the camera service cannot be reached.
            for (String cameraID : manager!=null?manager.getCameraIdList():new String[0]) {
                CameraCharacteristics cc = manager!=null?manager.getCameraCharacteristics(cameraID):null;
                // -1 stands in for missing characteristics and matches no LENS_FACING constant, so
                // such a camera is skipped.
                int direction = cc!=null?cc.get(CameraCharacteristics.LENS_FACING):-1;

                if (direction == CameraMetadata.LENS_FACING_FRONT) {
                    // Called here for the log line it writes about the camera's Camera2 support
                    // level.
                    allowCamera2Support(cameraID);
                    return cameraID;
                }
            }
        } catch(CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The checks run in order and the first one that fails returns false; all must pass, ending
     * with a stored, valid EMAIL property.
     */
    public boolean checkIntruderPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!isActiveAdmin()) {
            return false;
        }
        if (!Utils.isPassOrPinSet(this)) {
            return false;
        }
        if (!MemoryStorage.getInstance(this).hasProperty("EMAIL")) {
            return false;
        }
        return Utils.isValidEmail(MemoryStorage.getInstance(this).getStringProperty("EMAIL"));
    }

    /**
     * The same storage, camera and lock checks as checkIntruderPermission, but without the
     * device-admin and email checks.
     */
    public boolean checkIntruderPermissionWithoutAdmin() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!Utils.isPassOrPinSet(this)) {
            return false;
        }
        return true;
    }

    private void initLoadingDialog() {
        mLoadingDialog = new Dialog(this);
        // The transparent background and full-window layout make the loading view cover the whole
        // screen.
        mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mLoadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLoadingDialog.setContentView(R.layout.dialog_loading);
        mLoadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; a dialog that is already
     * showing is left as it is.
     */
    public void beginAsyncOperation() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mLoadingDialog != null) {
                        if (!mLoadingDialog.isShowing()) {
                            mLoadingDialog.show();
                            return;
                        }
                        return;
                    }
                    // First use builds the dialog lazily before showing it.
                    initLoadingDialog();
                    if (mLoadingDialog != null) {
                        mLoadingDialog.show();
                    }
                }
            });
        } catch (WindowManager.BadTokenException badToken) {
            badToken.printStackTrace();
        }
    }

    /**
     * Calls are not counted, so a single end dismisses the dialog even after several begins; with
     * no dialog it does nothing.
     */
    public void endAsyncOperation() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            });
        } catch (WindowManager.BadTokenException badToken) {
            badToken.printStackTrace();
        }
    }

    /**
     * Implemented in onResume and published to AlarmService, which calls onAlarmStart when an
     * alarm begins.
     */
    public interface AlarmListener {
        void onAlarmStart();
    }

    public boolean isActiveAdmin() {
        // Relies on mDPM and mDeviceAdminSample, which onCreate sets.
        return mDPM.isAdminActive(mDeviceAdminSample);
    }

    /**
     * Returns whether the app may write system settings; on API 23+ asks for the
     * permission when it is missing.
     */
    protected boolean checkWriteSettingsPermission() {
        try {
            // Traced: API 20 or below returns false, API 21 and 22 return true, and API 23+
            // returns canWrite, opening the settings screen first when it is false.
            if (android.os.Build.VERSION.SDK_INT <= 20) {
                return false;
            } else if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(this)) {
                    return true;
                } else {
                    requestWriteSettingsPermission();
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void requestWriteSettingsPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // Opens the system screen where the user can let this package modify system
                // settings; nothing happens below API 23.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
