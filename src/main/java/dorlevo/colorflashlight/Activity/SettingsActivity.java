/*
 * Screen with two toggle rows, automatic mode and flash stay-on, saved through the Preferences
 * helper under the keys "auto" and "flash". onCreate looks up the views, attaches the row click
 * handler, then copies the stored values into both checkboxes and their boolean mirrors. Tapping a
 * row flips its mirror, its checkbox and its stored value together, so the three stay in step.
 */
package dorlevo.colorflashlight.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dorlevo.colorflashlight.R;
import dorlevo.colorflashlight.helper.Preferences;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rlAutomatic, rlFlashStayOn;
    private CheckBox switchAutomatic, switchFlashStayOn;
    /**
     * These mirror the checkbox states; onClick decides the new value from them, not from the
     * checkboxes.
     */
    private boolean isAutomaticOn = false, isFlashStayOn = false;
    private Preferences sp;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sp = new Preferences(this);
        // init must run before initClicks and before the checks below, because both use the views
        // it finds.
        init();
        initClicks();

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (sp.get("auto")){
            switchAutomatic.setChecked(true);
            isAutomaticOn = true;
        }else {
            switchAutomatic.setChecked(false);
            isAutomaticOn = false;
        }

        if (sp.get("flash")){
            switchFlashStayOn.setChecked(true);
            isFlashStayOn = true;
        }else {
            switchFlashStayOn.setChecked(false);
            isFlashStayOn = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the rows have this listener. For example, if isAutomaticOn is true, a tap unchecks
        // the box, sets the field to false and stores false.
        switch (v.getId()) {
            case R.id.rl_automatic:
                if (isAutomaticOn) {
                    switchAutomatic.setChecked(false);
                    isAutomaticOn = false;
                    sp.set("auto", isAutomaticOn);
                } else {
                    switchAutomatic.setChecked(true);
                    isAutomaticOn = true;
                    sp.set("auto", isAutomaticOn);
                }
                break;

            case R.id.rl_flash_stay_on:
                if (isFlashStayOn) {
                    switchFlashStayOn.setChecked(false);
                    isFlashStayOn = false;
                    sp.set("flash", isFlashStayOn);
                } else {
                    switchFlashStayOn.setChecked(true);
                    // The store happens before the field flips, so !isFlashStayOn is true here,
                    // the same value the field takes on the next line.
                    sp.set("flash", !isFlashStayOn);
                    isFlashStayOn = true;
                }
                break;
        }
    }

    /**
     * Both rows share this activity as their listener; onClick tells them apart by view id.
     */
    private void initClicks() {
        rlAutomatic.setOnClickListener(this);
        rlFlashStayOn.setOnClickListener(this);
    }

    private void init() {
        rlAutomatic = findViewById(R.id.rl_automatic);
        rlFlashStayOn = findViewById(R.id.rl_flash_stay_on);
        switchAutomatic = findViewById(R.id.switch_automatic);
        switchFlashStayOn = findViewById(R.id.switch_flash_stay_on);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
