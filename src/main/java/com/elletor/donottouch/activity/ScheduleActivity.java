/*
 * Lets the user set a recurring schedule, made of weekdays plus a start and a stop time, and turn
 * it on or off with a switch. Each setting is kept in MemoryStorage under DAYS, START_HOUR,
 * START_MIN, STOP_HOUR and STOP_MIN. When a key is absent, the defaults are all seven days, 22:00
 * and 07:00, and the presence of the SCHEDULE property marks the schedule as on. Every edit ends
 * the same way: if SCHEDULE is present, schedule() cancels and restarts it through
 * ScheduleManager, otherwise setTextViews only refreshes the labels. Turning the switch on
 * requires isActiveAdmin; without it the device-admin request is started and onActivityResult
 * completes the enabling.
 */
package com.elletor.donottouch.activity;

import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.indruder.TalviTecEndActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.schedule.ScheduleManager;
import com.elletor.donottouch.views.ColoredSwitch;

import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends BaseActivity {

    private ColoredSwitch mScheduleSwitch;

    /**
     * DAYS holds an int[] of 1-based day numbers, each one more than its index in
     * settingsScheduleDaysStringValues. The other keys hold Integer hours from 0 to 23 and
     * minutes.
     */
    public static final String DAYS = "DAYS";
    public static final String START_HOUR = "START_HOUR";
    public static final String START_MIN = "START_MIN";
    public static final String STOP_HOUR = "STOP_HOUR";
    public static final String STOP_MIN = "STOP_MIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // Labels are filled before any listener exists, from stored values or defaults.
        setTextViews();

        final View setBack = findViewById(R.id.activity_settings_ivBack);
        setBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Its change listener is attached in onResume rather than here, so the initial checked
        // state can be set without triggering it.
        mScheduleSwitch = findViewById(R.id.wrongAttemptSwitch);

        findViewById(R.id.daysContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDaysDialog();
            }
        });

        findViewById(R.id.startContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These defaults match those in schedule() and setTextViews, so the picker opens
                // on the time the label shows.
                int startHour = 22;
                int startMin = 0;
                if(MemoryStorage.getInstance(ScheduleActivity.this).hasProperty(START_HOUR)){
                    startHour = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(START_HOUR);
                }

                if(MemoryStorage.getInstance(ScheduleActivity.this).hasProperty(START_MIN)){
                    startMin = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(START_MIN);
                }
                showTimePicker(getString(R.string.settingsScheduleSelectStartTimeDialog), startHour, startMin,
                        new TimePickerDialog.OnTimeSetListener(){

                            @Override
                            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                                // Both values are saved before SCHEDULE is checked, so whichever
                                // branch follows reads the new time.
                                MemoryStorage.getInstance(ScheduleActivity.this).saveObjectProperty(START_HOUR,selectedHour);
                                MemoryStorage.getInstance(ScheduleActivity.this).saveObjectProperty(START_MIN,selectedMinute);
                                if(MemoryStorage.getInstance(ScheduleActivity.this).hasProperty("SCHEDULE"))
                                    schedule();
                                else
                                    setTextViews();
                            }
                        });
            }
        });

        findViewById(R.id.stopContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default stop is 07:00, the same default used elsewhere.
                int stopHour = 7;
                int stopMin = 0;
                if(MemoryStorage.getInstance(ScheduleActivity.this).hasProperty(STOP_HOUR)){
                    stopHour = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(STOP_HOUR);
                }

                if(MemoryStorage.getInstance(ScheduleActivity.this).hasProperty(STOP_MIN)){
                    stopMin = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(STOP_MIN);
                }
                showTimePicker(getString(R.string.settingsScheduleSelectStopTimeDialog), stopHour, stopMin,
                        new TimePickerDialog.OnTimeSetListener(){

                            @Override
                            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                                MemoryStorage.getInstance(ScheduleActivity.this).saveObjectProperty(STOP_HOUR,selectedHour);
                                MemoryStorage.getInstance(ScheduleActivity.this).saveObjectProperty(STOP_MIN,selectedMinute);
                                if(MemoryStorage.getInstance(ScheduleActivity.this).hasProperty("SCHEDULE"))
                                    schedule();
                                else
                                    setTextViews();
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is detached while the checked state is synced to the stored SCHEDULE flag,
        // so restoring the state on resume runs no enable or disable logic and does not reopen the
        // admin request.
        mScheduleSwitch.setOnCheckedChangeListener(null);
        mScheduleSwitch
                .setChecked(MemoryStorage.getInstance(this).hasProperty("SCHEDULE"));
        mScheduleSwitch.setOnCheckedChangeListener(mEnableListener);
    }

    /**
     * Checking enables the schedule only when admin is already active. Otherwise it starts the
     * device-admin request with code 123 and leaves SCHEDULE unset. If admin is refused, onResume
     * later finds no SCHEDULE and unchecks the switch; if it is granted, onActivityResult sets
     * SCHEDULE first.
     */
    private CompoundButton.OnCheckedChangeListener mEnableListener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (isActiveAdmin()) {
                            BaseActivity.sendEvent("settings_security", "schedule", "enable");
                            MemoryStorage.getInstance(ScheduleActivity.this).setBooleanProperty("SCHEDULE", true);
                            schedule();
                        } else {
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
                            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin desc");
                            startActivityForResult(intent, 123);
                        }
                    } else {
                        // Unchecking removes SCHEDULE and cancels the schedule through
                        // ScheduleManager; the stored days and times are kept for next time.
                        BaseActivity.sendEvent("settings_security", "wrong_attept", "disable");
                        MemoryStorage.getInstance(ScheduleActivity.this).removeProperty("SCHEDULE");
                        ScheduleManager.cancelSchedule(ScheduleActivity.this);
                    }
                }
            };

    /**
     * Multi-choice dialog over the day names. Stored days are 1-based and dialog indices 0-based,
     * so stored day 3 checks index 2, and OK converts back by adding one.
     */
    private void showDaysDialog(){
        String[] days = getResources().getStringArray(R.array.settingsScheduleDaysStringValues);
        // Keeps the checked indices in click order, and the saved array follows that order rather
        // than weekday order. For example, starting from {3} and checking index 0 gives [2, 0],
        // which is saved as {3, 1}.
        final List<Integer> selectedItems = new ArrayList<>();
        // One slot per day index from 0 to 6; a stored day outside 1 to 7 would throw on the index
        // below.
        boolean[] defaultChecked = new boolean[7];
        int[] daysAlreadyChecked;
        if(MemoryStorage.getInstance(this).hasProperty(DAYS)){
            daysAlreadyChecked = (int[])MemoryStorage.getInstance(this).getObjectProperty(DAYS);
        }else{
            daysAlreadyChecked = new int[]{1,2,3,4,5,6,7};
        }

        for(int i=0;i<daysAlreadyChecked.length;i++){
            defaultChecked[daysAlreadyChecked[i]-1]=true;
            selectedItems.add(daysAlreadyChecked[i]-1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.settingsScheduleSelectDaysDialog))
                .setMultiChoiceItems(days, defaultChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,boolean isChecked) {
                        if (isChecked) {
                            selectedItems.add(which);
                        } else if (selectedItems.contains(which)) {
                            // Passing Integer.valueOf makes remove drop that value rather than the
                            // element at that index.
                            selectedItems.remove(Integer.valueOf(which));
                        }
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty selection saves an empty array, which setTextViews shows as an
                        // empty label.
                        int[] resultArray = new int[selectedItems.size()];
                        for(int i=0;i<selectedItems.size();i++){
                            resultArray[i]=selectedItems.get(i)+1;
                        }
                        MemoryStorage.getInstance(ScheduleActivity.this).saveObjectProperty(DAYS,resultArray);
                        if(MemoryStorage.getInstance(ScheduleActivity.this).hasProperty("SCHEDULE"))
                            schedule();
                        else
                            setTextViews();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel leaves storage untouched, since the changed selection lived only in
                    // the local list.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cancels any previous schedule first, so each edit made while SCHEDULE is set replaces the
     * schedule instead of adding another. It reads days and times with the same defaults as
     * setTextViews, refreshes the labels, starts the new schedule and then shows a non-cancelable
     * notice with the settingsScheduleBatteryDrain text.
     */
    public void schedule(){
        ScheduleManager.cancelSchedule(ScheduleActivity.this);
        int[] daysEnabled;
        if(MemoryStorage.getInstance(this).hasProperty(DAYS)){
            daysEnabled = (int[])MemoryStorage.getInstance(this).getObjectProperty(DAYS);
        }else{
            daysEnabled = new int[]{1,2,3,4,5,6,7};
        }
        int scheduleStartHour = 22;
        int scheduleStartMin = 0;
        int scheduleStopHour = 7;
        int scheduleStopMin = 0;
        if(MemoryStorage.getInstance(this).hasProperty(START_HOUR)){
            scheduleStartHour = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(START_HOUR);
        }
        if(MemoryStorage.getInstance(this).hasProperty(START_MIN)){
            scheduleStartMin = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(START_MIN);
        }
        if(MemoryStorage.getInstance(this).hasProperty(STOP_HOUR)){
            scheduleStopHour = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(STOP_HOUR);
        }
        if(MemoryStorage.getInstance(this).hasProperty(STOP_MIN)){
            scheduleStopMin = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(STOP_MIN);
        }
        setTextViews();
        ScheduleManager.startSchedule(ScheduleActivity.this,daysEnabled,scheduleStartHour,scheduleStartMin,scheduleStopHour,scheduleStopMin);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this);
        final String message = getString(R.string.settingsScheduleBatteryDrain);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showTimePicker(String title, int hour, int min, TimePickerDialog.OnTimeSetListener listener) {
        // The picker uses 24-hour mode, so the listener receives hours from 0 to 23.
        TimePickerDialog mTimePicker = new TimePickerDialog(this,listener, hour,min, true);

        mTimePicker.setTitle(title);
        mTimePicker.show();
    }

    /**
     * Builds the three labels from storage. Day names are joined with ", " in stored order: {1, 3}
     * gives the names at indices 0 and 2 separated by a comma. The stop label gains the next-day
     * prefix when the stop time is earlier than the start.
     */
    private void setTextViews(){
        String daysString ="";
        String timeStart="";
        String timeStop="";
        String[] days = getResources().getStringArray(R.array.settingsScheduleDaysStringValues);
        int scheduleStartHour = 22;
        int scheduleStartMin = 0;
        int scheduleStopHour = 7;
        int scheduleStopMin = 0;
        int[] daysEnabled;
        if(MemoryStorage.getInstance(this).hasProperty(DAYS)){
            daysEnabled = (int[])MemoryStorage.getInstance(this).getObjectProperty(DAYS);
        }else{
            daysEnabled = new int[]{1,2,3,4,5,6,7};
        }
        for(int i=0;i<daysEnabled.length;i++) {
            daysString+=days[daysEnabled[i]-1]+", ";
        }
        // The length check keeps an empty day list from producing a negative substring end.
        if(daysString.length()>2)
            daysString = daysString.substring(0,daysString.length()-2);
        if(MemoryStorage.getInstance(this).hasProperty(START_HOUR)){
            scheduleStartHour = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(START_HOUR);
        }
        if(MemoryStorage.getInstance(this).hasProperty(START_MIN)){
            scheduleStartMin = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(START_MIN);
        }
        timeStart+=getNumber(scheduleStartHour)+":"+getNumber(scheduleStartMin);
        if(MemoryStorage.getInstance(this).hasProperty(STOP_HOUR)){
            scheduleStopHour = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(STOP_HOUR);
        }
        if(MemoryStorage.getInstance(this).hasProperty(STOP_MIN)){
            scheduleStopMin = (Integer)MemoryStorage.getInstance(ScheduleActivity.this).getObjectProperty(STOP_MIN);
        }
        timeStop+=getNumber(scheduleStopHour)+":"+getNumber(scheduleStopMin);
        ((TextView)findViewById(R.id.textDays)).setText(daysString);
        ((TextView)findViewById(R.id.startText)).setText(timeStart);
        String day="";
        // Hours are compared first, then minutes when the hours are equal. For example, 22:00 to
        // 07:00 and 08:30 to 08:15 get the prefix, while 07:00 to 22:00 and equal times do not.
        if(scheduleStartHour>scheduleStopHour)
            day = getString(R.string.settingsScheduleNextDay)+" ";
        else if(scheduleStartHour==scheduleStopHour && scheduleStartMin > scheduleStopMin){
            day = getString(R.string.settingsScheduleNextDay)+" ";
        }
        ((TextView)findViewById(R.id.stopText)).setText(day + timeStop);
    }

    private String getNumber(int number){
        // Zero-pads to two digits, so 7 becomes "07".
        return String.format("%02d",number);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; admin status is checked directly. If admin was granted,
        // enabling completes as in the switch listener, and TalviTecEndActivity is then
        // opened with WrongAttempt set to true.
        if(requestCode == 123){
            if(isActiveAdmin()){
                BaseActivity.sendEvent("settings_security", "schedule", "enable");
                MemoryStorage.getInstance(this).setBooleanProperty("SCHEDULE", true);
                schedule();
                // This screen opens only on the admin-granted path, not when the switch enables
                // the schedule with admin already active.
                Intent talviTecIntent = new Intent(this, TalviTecEndActivity.class);
                Bundle b = new Bundle();
                b.putBoolean(WrongAttemptActivity.WrongAttempt, true);
                talviTecIntent.putExtras(b);
                startActivity(talviTecIntent);
            }
        }
    }
}
