/*
 * One layout serves both setups, with the message chosen from the intent extra, which is false
 * when absent. The back button returns to MainActivity and closes this screen.
 */
package com.elletor.donottouch.indruder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elletor.donottouch.MainActivity;
import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.WrongAttemptActivity;
import com.elletor.donottouch.activity.base.BaseActivity;

/**
 * The closing screen of a protection setup: tells which protection is now on, with a way back to
 * the app. "WrongAttempt" is set after the wrong-unlock or schedule setup; without it the
 * intruder setup has ended.
 */
public class TalviTecEndActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talvitec_end);
        boolean wrongAttempt = getIntent().getBooleanExtra(WrongAttemptActivity.WrongAttempt, false);
        ((TextView) findViewById(R.id.endText)).setText(wrongAttempt ? R.string.endWrongAttempt : R.string.endIntruder);
        findViewById(R.id.endBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(TalviTecEndActivity.this, MainActivity.class);
                // CLEAR_TOP removes the setup screens stacked above an existing MainActivity
                // instead of adding another one on top.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                // Also closes this screen when no MainActivity was below it.
                finish();
            }
        });
    }
}
