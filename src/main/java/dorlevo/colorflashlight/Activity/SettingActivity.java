/*
 * Settings screen for call and SMS alerts and a low-battery threshold, backed by the default
 * shared preferences. onCreate loads the stored values into the switches and the seek bar. Each
 * control then writes its new state straight back with a synchronous commit, so anything reading
 * the same keys sees the change at once. A one-shot battery receiver records the current charge
 * percentage and shows it. An interstitial ad is loaded at startup, shown after each navigation
 * button opens a sub-screen, and reloaded whenever it is closed.
 */
package dorlevo.colorflashlight.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dorlevo.colorflashlight.R;

public class SettingActivity extends AppCompatActivity  implements SeekBar.OnSeekBarChangeListener{
    TextView batteryPercent, setbattery;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private static final String TAG = "Main";
    /**
     * Stored low-battery threshold in percent, default 15; it is only used to set the seek bar's
     * starting position.
     */
    int get_battery;
    SeekBar seekBar1;
    Intent i;
    Switch call_switch, sms_switch ;
    Boolean sms,call;
    ImageButton call_alert ,sms_alerts,flashtest ;
    private InterstitialAd mInterstitialAdMob;
    ImageView ivBack;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The ad must be built before loadAdmobAd runs, because that method calls loadAd on
        // mInterstitialAdMob.
        mInterstitialAdMob = buildAdmobFullAd();
        loadAdmobAd();
        // The receiver registered here is called later on the main thread, after onCreate has
        // assigned editor and batteryPercent, which its callback uses.
        getBatteryPercentage();
        checkpermissions();
        batteryPercent = findViewById(R.id.tv_percentage);
        setbattery = findViewById(R.id.set_battery);
        seekBar1 = findViewById(R.id.seekBar_battery);
        seekBar1.setOnSeekBarChangeListener(this);
        call_switch = findViewById(R.id.simpleSwitch1);
        sms_switch = findViewById(R.id.simpleSwitch2);
        call_alert = findViewById(R.id.callalert);
        sms_alerts= findViewById(R.id.smsalert);
        flashtest = findViewById(R.id.flashtest);
        try {
        // pref and editor are shared by every listener and callback in this activity.
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();}  catch(Exception e) {}



        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Defaults when nothing is saved yet: both alerts enabled and a threshold of 15.
        sms = pref.getBoolean("sms", true);
        call = pref.getBoolean("call", true);
        get_battery = pref.getInt("battery", 15);
        // The listener is already attached, so when this value differs from the bar's current
        // position, onProgressChanged runs, fills the label and rewrites the same value.
        seekBar1.setProgress(get_battery);
        call_switch.setChecked(call);
        sms_switch.setChecked(sms);
        call_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after the click has toggled the switch, so isChecked is the new state;
                // commit writes to disk before returning.
                if (call_switch.isChecked())

                    editor.putBoolean("call", true);
                else

                    editor.putBoolean("call", false);
                editor.commit();
            }
        });

        sms_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sms_switch.isChecked())
                    editor.putBoolean("sms", true);
                else
                    editor.putBoolean("sms", false);
                editor.commit();
            }
        });

        call_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sub-screen starts first and the ad is shown over it only if one has finished
                // loading; otherwise the tap just navigates.
                startActivity(new Intent(SettingActivity.this,CallActvity_Settings.class));
                showAdmobInterstitial();

            }
        });

        sms_alerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this,SmsAct_Settings.class));
                showAdmobInterstitial();

            }
        });

        flashtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this,Flashtest_Check.class));
                showAdmobInterstitial();

            }
        });
    }
    private void getBatteryPercentage() {

        try {
            BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // ACTION_BATTERY_CHANGED is sticky, so the last broadcast arrives right after
                    // registration; unregistering on that first delivery makes this a single read.
                    context.unregisterReceiver(this);
                    int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int level = -1;
                    // Guards against missing extras or a zero scale; a level of 45 on a scale of
                    // 50 gives 90, while missing data leaves -1, which is stored and shown as
                    // "-1%".
                    if (currentLevel >= 0 && scale > 0) {
                        level = (currentLevel * 100) / scale;
                    }
                    editor.putInt("battery_slevel", level);
                    editor.commit();
                    batteryPercent.setText(level + "%");
                }
            };
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryLevelReceiver, batteryLevelFilter);
        } catch (Exception e){  }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Saves on every change, including each step of a drag, so the stored threshold always
        // matches the bar.
        setbattery.setText(progress+"%");
        editor.putInt("battery", progress);
        editor.commit();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Requests all five permissions together with request code 1 when any one is missing; the
     * result is not handled in this class.
     */
    public void checkpermissions() {
        String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.CAMERA};

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    /**
     * Returns true below Android M, or when context or permissions is null; otherwise it returns
     * false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * One ad object is reused; reloading it in onAdClosed makes a fresh ad available for the next
     * navigation.
     */
    private InterstitialAd buildAdmobFullAd() {
        final InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return ad;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // isLoaded is false while a request is still in progress, including the reload after a
        // close, and nothing is shown then.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
