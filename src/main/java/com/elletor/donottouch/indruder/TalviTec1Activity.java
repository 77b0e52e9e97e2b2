package com.elletor.donottouch.indruder;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Intruder setup step: picks the account whose address sends the captures (stored in the default
 * preferences under "accountName"), asks for the camera and storage, then goes on to the screen
 * lock step.
 */
public class TalviTec1Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talvitec_1);
        final List<String> names = new ArrayList<>();
        for (Account account : AccountManager.get(this).getAccounts()) {
            names.add(account.name);
        }
        ListView accounts = findViewById(R.id.accounts);
        accounts.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        accounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceManager.getDefaultSharedPreferences(TalviTec1Activity.this).edit()
                        .putString("accountName", names.get(position)).apply();
                PermissionUtils.INSTANCE.requestPermissions(TalviTec1Activity.this, 458,
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startActivity(new Intent(this, TalviTecLockScreenActivity.class));
        finish();
    }
}
