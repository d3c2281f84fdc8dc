/*
 * Settings screen for SMS flash alerts: ring, vibrate and silent mode switches plus seek bars for
 * blink duration and blink count, all stored in the default shared preferences under keys built by
 * key. onCreate loads the stored values into the controls, using defaults of all switches on, 300
 * ms and 3 blinks, and every later change is committed at once. Seek bar positions are offsets
 * from the stored values: progress plus 100 gives milliseconds, and progress plus 1 gives the
 * blink count.
 */
package dorlevo.colorflashlight.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import dorlevo.colorflashlight.R;

public class SmsAct_Settings extends AppCompatActivity  implements SeekBar.OnSeekBarChangeListener {
    SeekBar seekBar1, seekBar2;
    TextView time, blinks;
    Switch   simpleSwitch1, simpleSwitch2, simpleSwitch3;
    Boolean ring_switch, vibrate_switch, silent_switch;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * These starting values match the defaults read in onCreate.
     */
    int noofblinks = 3, timetoblink = 300;
    ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_act__settings);

        try {
            // getSupportActionBar can return null when the theme has no action bar; the catch lets
            // onCreate continue in that case.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor("#2B2A29")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }  catch (Exception e){}

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back arrow takes the same path as the system back key.
                onBackPressed();
            }
        });

        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();
        seekBar1 = findViewById(R.id.seekBar_timeoblink);
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2 = findViewById(R.id.seekBar_numofblinks);
        seekBar2.setOnSeekBarChangeListener(this);
        simpleSwitch1 = findViewById(R.id.ringmode);
        simpleSwitch2 = findViewById(R.id.vibratemode);
        simpleSwitch3 = findViewById(R.id.silentemode);
        blinks = findViewById(R.id.num_blinks);
        time = findViewById(R.id.time);
        ring_switch = pref.getBoolean(key("ring"), true);
        vibrate_switch = pref.getBoolean(key("vibrate"), true);
        silent_switch = pref.getBoolean(key("silent"), true);
        timetoblink = pref.getInt(key("blinktime"), 300);
        noofblinks = pref.getInt(key("noofblinks"), 3);

        // Converts stored values back to bar positions, so 300 ms becomes 200 and 3 blinks becomes
        // 2. When a position changes, the listener updates the labels and rewrites the same
        // values.
        seekBar1.setProgress(timetoblink - 100);
        seekBar2.setProgress(noofblinks - 1);
        simpleSwitch1.setChecked(ring_switch);
        simpleSwitch2.setChecked(vibrate_switch);
        simpleSwitch3.setChecked(silent_switch);

        simpleSwitch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after the click has toggled the switch, so isChecked is the new state;
                // commit writes synchronously.
                if (simpleSwitch1.isChecked())
                    editor.putBoolean(key("ring"), true);
                else
                    editor.putBoolean(key("ring"), false);
                editor.commit();
            }
        });
        simpleSwitch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleSwitch2.isChecked())
                    editor.putBoolean(key("vibrate"), true);
                else
                    editor.putBoolean(key("vibrate"), false);
                editor.commit();
            }
        });
        simpleSwitch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleSwitch3.isChecked())
                    editor.putBoolean(key("silent"), true);
                else
                    editor.putBoolean(key("silent"), false);
                editor.commit();
            }
        });
    }

    /**
     * The preference key for name: the SMS keys are the call keys with a trailing s.
     */
    String key(String name) {
        return name + "s";
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this callback, told apart by id; each branch turns progress into the
        // stored value.
        switch (seekBar.getId()) {
            case R.id.seekBar_numofblinks:
                // The offset of 1 means position 0 is 1 blink, so the count never drops below one.
                noofblinks = progress + 1;
                blinks.setText(noofblinks + " Blinks");
                editor.putInt(key("noofblinks"), noofblinks);
                break;

            case R.id.seekBar_timeoblink:
                // Position 0 is 100 ms, and position 200 gives the 300 ms default.
                timetoblink = progress + 100;
                time.setText(timetoblink + "ms");
                editor.putInt(key("blinktime"), timetoblink);
                break;
        }
        // Commits after either branch; for any other id nothing was put, so the commit writes
        // nothing new.
        editor.commit();
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
