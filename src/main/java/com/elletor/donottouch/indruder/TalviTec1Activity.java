/*
 * Three steps run in order across callbacks. The chooser starts in onCreate, and its result is
 * stored and triggers the permission request. The permission answer, whatever it is, moves on to
 * TalviTecLockScreenActivity and closes this screen.
 */
package com.elletor.donottouch.indruder;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.utils.PermissionUtils;

/**
 * Intruder setup step: picks, in the system's account chooser, the Google account whose address
 * sends the captures (stored in the default preferences under "accountName"), asks for the camera
 * and storage, then goes on to the screen lock step. Cancelling the chooser leaves this step.
 */
public class TalviTec1Activity extends BaseActivity {
    /**
     * Lets onActivityResult ignore results meant for other requests.
     */
    private static final int CHOOSE_ACCOUNT = 459;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talvitec_1);
        // Only Google accounts are offered; with alwaysPromptForAccount false, the chooser returns
        // at once when exactly one such account exists.
        startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null), CHOOSE_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CHOOSE_ACCOUNT) return;
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("accountName", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)).apply();
        PermissionUtils.INSTANCE.requestPermissions(this, 458,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code and any grant result, so denying the camera still leads to the
        // lock screen step.
        startActivity(new Intent(this, TalviTecLockScreenActivity.class));
        finish();
    }
}
