/*
 * Setup step that asks the user to set a screen lock and enables the intruder feature once one
 * exists. The button opens the system screen for setting a new password, and onResume runs the
 * check whenever the user comes back.
 */
package com.elletor.donottouch.indruder;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.utils.Utils;

public class TalviTecLockScreenActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie_lock_screen);

        findViewById(R.id.enableLockScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //check if lock screen has been set for the user
        if (Utils.isPassOrPinSet(this)) {
            // The flag is set here, so IntruderSettingsActivity shows the feature as on when the
            // user returns to it.
            MemoryStorage.getInstance(this).setBooleanProperty("INTRUDER2", true);
            Toast.makeText(this, getString(R.string.intruderLockSuccess), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, TalviTecEndActivity.class));
            // Finishing keeps the back button from returning to this step once it is done.
            finish();
        }
    }
}
