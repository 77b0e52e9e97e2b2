/*
 * Covers the wrong-attempt option and the device admin receiver behind it. Turning the option on
 * asks the system for device admin. Once admin is granted, the option is stored, the end screen
 * opens with a WrongAttempt extra, and an attempt count can be chosen from a list. The receiver
 * returns the disable warning when asked. It counts failed unlocks, starts the alarm service when
 * the stored count is reached, and starts counting again after a success.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elletor.donottouch.activity.WrongAttemptActivity;
import com.elletor.donottouch.activity.base.BaseActivity.DeviceAdminSampleReceiver;
import com.elletor.donottouch.indruder.TalviTecEndActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WrongAttemptTest extends AppTestBase {

    @Test
    public void enablingWithTheAdminGrantedStoresTheOptionAndItsCount() {
        WrongAttemptActivity activity = Robolectric.buildActivity(WrongAttemptActivity.class).setup().get();
        activity.findViewById(R.id.wrongAttemptSwitch).performClick();
        // The activity asks for device admin with startActivityForResult, naming the app's own
        // receiver as the component to activate.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(DeviceAdminSampleReceiver.class.getName(), admin.getClassName());

        // The admin is made active before the result arrives, as on a device where the user
        // accepted the request.
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        // receiveResult finds the request code recorded for this intent and calls the activity's
        // onActivityResult with it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(storage().hasProperty("WRONG_ATTEMPT"));
        Intent end = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalviTecEndActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(end.getBooleanExtra("WrongAttempt", false));

        activity.findViewById(R.id.attemptsContainer).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(3, (int) storage().getIntProperty("WRONG_ATTEMPT_COUNT"));
    }

    @Test
    public void deactivatingTheAdminShowsItsWarning() {
        // Called directly on a new receiver; no admin has to be active to get the warning text.
        CharSequence warning = new DeviceAdminSampleReceiver().onDisableRequested(app(),
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertEquals(app().getString(R.string.admin_receiver_status_disable_warning), warning.toString());
    }

    @Test
    public void failedUnlocksSoundTheAlarmAtTheCountAndASuccessResetsIt() {
        // With a count of 2, the sequence traced below runs fail, success, fail, fail. The first
        // fail makes 1, below the count, so nothing starts. The success starts the count again,
        // the next fail makes 1 again, and the last fail reaches 2 and starts the alarm service
        // with startAlarm set.
        storage().setBooleanProperty("WRONG_ATTEMPT", true);
        storage().setIntProperty("WRONG_ATTEMPT_COUNT", 2);
        DeviceAdminSampleReceiver receiver = new DeviceAdminSampleReceiver();
        receiver.onEnabled(app(), new Intent());
        Intent failed = new Intent(DeviceAdminSampleReceiver.ACTION_PASSWORD_FAILED);

        receiver.onPasswordFailed(app(), failed);
        assertNull("one failure is below the count", nextStart(AlarmService.class));
        receiver.onPasswordSucceeded(app(), new Intent());
        receiver.onPasswordFailed(app(), failed);
        assertNull("a success started the count again", nextStart(AlarmService.class));
        receiver.onPasswordFailed(app(), failed);
        assertTrue(nextStart(AlarmService.class).getBooleanExtra("startAlarm", false));
    }
}
