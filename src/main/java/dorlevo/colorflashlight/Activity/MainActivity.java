/*
 * Home screen whose two buttons open the torch screen, Flash_options, and the alert settings,
 * SettingActivity; both buttons share this activity as their click listener.
 */
package dorlevo.colorflashlight.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dorlevo.colorflashlight.R;

/**
 * The home screen: one entry to the torch and one to the alert settings.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_flashlight).setOnClickListener(this);
        findViewById(R.id.btn_alerts).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id matches no case and starts nothing.
        switch (v.getId()) {
            case R.id.btn_flashlight:
                startActivity(new Intent(MainActivity.this, Flash_options.class));
                break;
            case R.id.btn_alerts:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
        }
    }
}
