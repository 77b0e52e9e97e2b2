/*
 * Lets the user pick the alarm sound: a system ringtone, a notification sound, an audio file from
 * a picker, or the default. The choice is saved in MemoryStorage under ALARM, an AlarmType value,
 * and ALARM_FILE, a URI string. Each picker is started with its AlarmType value as the request
 * code, and onActivityResult uses that code both to choose how to read the URI and as the value
 * saved under ALARM. When ADS_DISABLED is false, an interstitial ad is loaded at start, reloaded
 * each time one closes, and shown when the activity stops.
 */
package com.elletor.donottouch.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.model.enums.AlarmType;
import com.elletor.donottouch.more_apps.MemoryStorage;

public class CustomAlarmActivity extends BaseActivity {
    /**
     * Starts as true and is overwritten in onCreate from ADS_DISABLED; onStop checks it again
     * before showing an ad.
     */
    private Boolean adsDisabled = true;
    private MemoryStorage prefs;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_alarm);

        prefs = MemoryStorage.getInstance(this);

        adsDisabled = prefs.getBooleanProperty("ADS_DISABLED");
        if (!adsDisabled) {
            Log.i("###CustomAlarmActivity", "Ads enabled");
            setUpInterstitialAd();
        } else {
            Log.i("###CustomAlarmActivity", "Ads disabled");
        }

        //select currently selected radio button
        String alarmRadioName = "radio" + prefs.getIntProperty("ALARM");
        int id = getResources().getIdentifier(alarmRadioName, "id", getPackageName());
        RadioButton currentSelectedRadio = findViewById(id);
        if (currentSelectedRadio != null) {
            currentSelectedRadio.setChecked(true);
        }

    }

    public void close(View view) {
        finish();
    }

    public void selectRingtone(View view) {
        // Runs on each radio click, and only a checked button acts. The three pickers save nothing
        // here, because ALARM is written in onActivityResult only when a sound comes back. Any
        // other radio id saves DEFAULT at once.
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio1:
                if (checked) {
                    Log.i("###CustomAlarmActivity", "radioRingtoneAlarm selected");
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    startActivityForResult(intent, AlarmType.RINGTONE.getValue());
                }
                break;
            case R.id.radio2:
                if (checked) {
                    Log.i("###CustomAlarmActivity", "radioNotificationAlarm selected");
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    startActivityForResult(intent, AlarmType.NOTIFICATION.getValue());
                }
                break;
            case R.id.radio3:
                if (checked) {
                    Log.i("###CustomAlarmActivity", "radioCustomAlarm selected");
                    Intent intent;
                    // Below API 19 the generic content picker is used; from API 19 the document
                    // picker with openable items is used, and its result is what onActivityResult
                    // may take a lasting read permission on.
                    if (Build.VERSION.SDK_INT < 19){
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    } else {
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                    }

                    intent.setType("audio/*");
                    // The chooser wraps the intent, but the request code is still CUSTOM, which
                    // routes the result to data.getData().
                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), AlarmType.CUSTOM.getValue());
                }
                break;
            default:
                if (checked) {
                    Log.i("###CustomAlarmActivity", "radioDefault selected");
                    prefs.setIntProperty("ALARM", AlarmType.DEFAULT.getValue());
                }
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("###CustomAlarmActivity", "DATA:" + data + " requestCode:" + requestCode + " resultCode:" + resultCode);
        // A cancelled picker leaves the saved sound unchanged. A RESULT_OK with null data makes
        // getType throw, and the catch only logs it.
        if (resultCode == RESULT_OK) {
            try {
                Log.i("###CustomAlarmActivity", "DATA type:" + data.getType() + " requestCode:" + requestCode + " resultCode:" + resultCode);
                Uri soundUri = null;
                // The ringtone and notification pickers return the choice as an extra, while the
                // file picker returns it as the intent's data.
                if (requestCode == AlarmType.RINGTONE.getValue() || requestCode == AlarmType.NOTIFICATION.getValue()) {
                    soundUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                } else if (requestCode == AlarmType.CUSTOM.getValue()) {
                    soundUri = data.getData();
                    // Keeps the picker's read grant after this activity, so the alarm can open the
                    // file later.
                    if (Build.VERSION.SDK_INT >= 19 && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0)
                        getContentResolver().takePersistableUriPermission(soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                Log.i("###CustomAlarmActivity", "SOUND URI:" + soundUri);

                // A null URI saves nothing. Otherwise the request code itself is stored as ALARM,
                // so request codes and AlarmType values must stay identical.
                if (soundUri != null) {
                    Log.i("###CustomAlarmActivity", "SAVE PROPS - ALARM:" + requestCode + " ALARM_FILE:" + soundUri.toString());
                    prefs.setIntProperty("ALARM", requestCode);
                    prefs.setStringProperty("ALARM_FILE", soundUri.toString());
                    sendEvent("change-ringtone", "Change Alarm Sound", "-");
                }
            } catch (Exception e) {
                Log.e("###CustomAlarmActivity", e.getMessage(), e);
            }
        }
    }


    /**
     * An ad is shown only once one has finished loading and ads are not disabled; after it closes,
     * a new one is loaded.
     */
    @Override
    public void onStop() {
        if(interstitialAd != null) {
            if (interstitialAd.isLoaded() && !adsDisabled) {
                interstitialAd.show();
            }
        }
        super.onStop();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The first load starts right after setup, and onAdClosed starts another so a fresh ad is
     * ready for the next stop.
     */
    private void setUpInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdmobUnitIdCustomAlarm));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();
    }
}
