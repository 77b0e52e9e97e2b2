/*
 * Tests the intruder feature end to end. A failed unlock with "INTRUDER2" on starts
 * VideoProcessingService, which keeps one capture and mails it only when an email is stored. It
 * also posts a notification that leads to MainActivity showing a dialog. Without the option,
 * nothing starts or is posted. The last test walks the setup screens in order, answering the
 * account chooser and a permission result by hand.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.activity.base.BaseActivity.DeviceAdminSampleReceiver;
import com.elletor.donottouch.indruder.IntruderSettingsActivity;
import com.elletor.donottouch.indruder.TalviTec1Activity;
import com.elletor.donottouch.indruder.TalviTecEndActivity;
import com.elletor.donottouch.indruder.TalviTecLockScreenActivity;
import com.elletor.donottouch.indruder.TalviTecVideoActivity;
import com.elletor.donottouch.utils.camera.VideoProcessingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.List;

import mailer.MailService;

@RunWith(RobolectricTestRunner.class)
public class IntruderTest extends AppTestBase {

    /**
     * Takes the next activity started by from, checks its class, and builds it with that same
     * intent, so each step sees the extras its predecessor sent.
     */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A failed unlock with the intruder option on, and the capture service it starts; the captures made. */
    private static File[] captureAfterAFailedUnlock() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        storage().setBooleanProperty("INTRUDER2", true);
        new DeviceAdminSampleReceiver().onPasswordFailed(app(), new Intent());
        // The receiver only requests the service; it is built and started here by hand, because
        // Robolectric records service starts without running them.
        Robolectric.buildService(VideoProcessingService.class, nextStart(VideoProcessingService.class))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return VideoProcessingService.capturesDir(app()).listFiles();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void failedUnlockCapturesTheIntruderAndMailsTheOwner() {
        storage().setStringProperty("EMAIL", "owner@example.com");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("accountName", "me@example.com").commit();
        // Counts are compared rather than assuming the outbox starts empty.
        int sentBefore = MailService.outbox().size();

        File[] captures = captureAfterAFailedUnlock();
        assertEquals(1, captures.length);
        List<MailService.Message> sent = MailService.outbox();
        assertEquals(sentBefore + 1, sent.size());
        // The newest message must go to the stored email, come from the stored account name, and
        // attach the very capture file.
        MailService.Message message = sent.get(sent.size() - 1);
        assertEquals("owner@example.com", message.to);
        assertEquals("me@example.com", message.from);
        assertEquals(captures[0], message.attachment);

        Notification posted = shadowOf(notifications()).getNotification(1);
        // The notification uses id 1 and a channel named after the package, and that channel must
        // exist.
        assertEquals(app().getPackageName(), posted.getChannelId());
        assertNotNull(notifications().getNotificationChannel(posted.getChannelId()));
        Intent fromNotification = shadowOf(posted.contentIntent).getSavedIntent();
        assertTrue(fromNotification.getBooleanExtra(BaseActivity.SHOULD_OPEN_GALLERY, false));
        Robolectric.buildActivity(MainActivity.class, fromNotification).setup();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
    }

    @Test
    public void withoutAnEmailTheCaptureIsKeptAndNotifiedButNotMailed() {
        int sentBefore = MailService.outbox().size();
        assertEquals(1, captureAfterAFailedUnlock().length);
        assertNotNull(shadowOf(notifications()).getNotification(1));
        assertEquals(sentBefore, MailService.outbox().size());
    }

    @Test
    public void withoutTheIntruderOptionNothingIsCaptured() {
        // Without INTRUDER2, the same failed unlock starts no capture service and posts nothing.
        new DeviceAdminSampleReceiver().onPasswordFailed(app(), new Intent());
        assertNull(nextStart(VideoProcessingService.class));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    /** The account step asks the system's chooser for a Google account; this answers it. */
    private static void chooseAccount(Activity step, int result, Intent answer) {
        Intent chooser = shadowOf(step).getNextStartedActivity();
        assertArrayEquals(new String[]{"com.google"}, chooser.getStringArrayExtra("allowableAccountTypes"));
        shadowOf(step).receiveResult(chooser, result, answer);
    }

    @Test
    public void setupPassesThroughItsStepsToTheIntruderOption() {
        // Cancelling the chooser finishes the account step and stores no account name.
        Activity cancelled = Robolectric.buildActivity(TalviTec1Activity.class).setup().get();
        chooseAccount(cancelled, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("accountName", null));

        IntruderSettingsActivity settings = Robolectric.buildActivity(IntruderSettingsActivity.class).setup().get();
        // Switching the option on starts the video step instead of storing INTRUDER2 right away.
        settings.findViewById(R.id.intruderSwitch).performClick();
        Activity video = next(settings, TalviTecVideoActivity.class);
        idle();

        Intent accountStep = shadowOf(video).getNextStartedActivity();
        assertNull("the account step opens once", shadowOf(video).getNextStartedActivity());
        TalviTec1Activity account = Robolectric.buildActivity(TalviTec1Activity.class, accountStep).setup().get();
        chooseAccount(account, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        assertEquals("me@example.com", PreferenceManager.getDefaultSharedPreferences(app()).getString("accountName", null));
        // Answers permission request 458 with empty arrays, after which the account step starts
        // the lock step.
        account.onRequestPermissionsResult(458, new String[0], new int[0]);

        // The keyguard is made secure before the lock step is built. Only after that step is
        // INTRUDER2 stored, and the step finishes itself.
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        Activity lock = next(account, TalviTecLockScreenActivity.class);
        assertTrue(storage().hasProperty("INTRUDER2"));
        assertTrue("the lock step does not come back on Back", lock.isFinishing());
        Activity end = next(lock, TalviTecEndActivity.class);
        // An end reached through setup carries no WrongAttempt flag.
        assertFalse(end.getIntent().getBooleanExtra("WrongAttempt", false));
    }
}
