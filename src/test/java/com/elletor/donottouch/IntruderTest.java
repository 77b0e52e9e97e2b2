package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.activity.base.BaseActivity.DeviceAdminSampleReceiver;
import com.elletor.donottouch.indruder.IntruderSettingsActivity;
import com.elletor.donottouch.indruder.TalviTec1Activity;
import com.elletor.donottouch.indruder.TalviTecEndActivity;
import com.elletor.donottouch.indruder.TalviTecLockScreenActivity;
import com.elletor.donottouch.indruder.TalviTecVideoActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.utils.camera.VideoProcessingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.List;

import mailer.MailService;

@RunWith(RobolectricTestRunner.class)
public class IntruderTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void failedUnlockCapturesTheIntruderAndMailsTheOwner() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        MemoryStorage storage = MemoryStorage.getInstance(app());
        storage.setBooleanProperty("INTRUDER2", true);
        storage.setStringProperty("EMAIL", "owner@example.com");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("accountName", "me@example.com").commit();
        int sentBefore = MailService.outbox().size();

        new DeviceAdminSampleReceiver().onPasswordFailed(app(), new Intent());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Robolectric.buildService(VideoProcessingService.class, nextStart(VideoProcessingService.class))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        File[] captures = VideoProcessingService.capturesDir(app()).listFiles();
        assertEquals(1, captures.length);
        List<MailService.Message> sent = MailService.outbox();
        assertEquals(sentBefore + 1, sent.size());
        MailService.Message message = sent.get(sent.size() - 1);
        assertEquals("owner@example.com", message.to);
        assertEquals("me@example.com", message.from);
        assertEquals(captures[0], message.attachment);

        Intent fromNotification = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(fromNotification.getBooleanExtra(BaseActivity.SHOULD_OPEN_GALLERY, false));
        Robolectric.buildActivity(MainActivity.class, fromNotification).setup();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
    }

    @Test
    public void withoutTheIntruderOptionNothingIsCaptured() {
        new DeviceAdminSampleReceiver().onPasswordFailed(app(), new Intent());
        assertNull(nextStart(VideoProcessingService.class));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void setupPassesThroughItsStepsToTheIntruderOption() {
        shadowOf(AccountManager.get(app())).addAccount(new Account("me@example.com", "com.google"));
        IntruderSettingsActivity settings = Robolectric.buildActivity(IntruderSettingsActivity.class).setup().get();
        settings.findViewById(R.id.intruderSwitch).performClick();
        Activity video = next(settings, TalviTecVideoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        TalviTec1Activity account = (TalviTec1Activity) next(video, TalviTec1Activity.class);
        ListView accounts = account.findViewById(R.id.accounts);
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        assertEquals("me@example.com", PreferenceManager.getDefaultSharedPreferences(app()).getString("accountName", null));
        account.onRequestPermissionsResult(458, new String[0], new int[0]);

        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        Activity lock = next(account, TalviTecLockScreenActivity.class);
        assertTrue(MemoryStorage.getInstance(app()).hasProperty("INTRUDER2"));
        assertTrue("the lock step does not come back on Back", lock.isFinishing());
        Activity end = next(lock, TalviTecEndActivity.class);
        assertFalse(end.getIntent().getBooleanExtra("WrongAttempt", false));
    }
}
