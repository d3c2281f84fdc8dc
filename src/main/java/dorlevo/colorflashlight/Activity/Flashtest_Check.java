/*
 * Blinks the camera torch on demand so the call alert's pattern can be seen. A press opens the
 * camera if needed and starts a worker thread that switches the torch. setFlashMode and
 * releaseCamera both lock the activity, so the thread never sets a mode while the camera is being
 * released. onStop interrupts the thread and releases the camera, and the next press opens it
 * again.
 */
package dorlevo.colorflashlight.Activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import dorlevo.colorflashlight.R;

/**
 * Lets a user see the call alert's flash: a button blinks the torch "noofblinks" times, each
 * "blinktime" ms on and as long off, as the call settings store them.
 */
public class Flashtest_Check extends AppCompatActivity {

    SharedPreferences pref;
    Button btnTest;
    TextView noFlash;
    ImageView ivBack;
    private Camera camera;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashtest_check);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noFlash = findViewById(R.id.tv_no_flash);
        btnTest = findViewById(R.id.btn_test);
        // Without a flash the notice shows and the method returns before the button gets a
        // listener, so pressing it does nothing.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            noFlash.setVisibility(View.VISIBLE);
            return;
        }
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blink();
            }
        });
    }

    private void blink() {
        // A press while a run is still blinking is ignored, so two threads never drive the same
        // camera.
        if (thread != null && thread.isAlive()) {
            return;
        }
        if (camera == null) {
            try {
                camera = Camera.open();
                // The texture gives the preview a surface, which startPreview needs even though
                // nothing is drawn.
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (RuntimeException | IOException e) {
                Toast.makeText(this, "Camera Error. Failed to Open", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Read at each press, so a change on the call settings screen applies to the next test.
        // With the defaults, 3 blinks of 300 ms on and 300 ms off take 1800 ms.
        final int blinks = pref.getInt("noofblinks", 3);
        final int delay = pref.getInt("blinktime", 300);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < blinks; i++) {
                        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        Thread.sleep(delay);
                        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        Thread.sleep(delay);
                    }
                } catch (InterruptedException e) {
                    // The screen stopped: onStop turns the torch off and releases the camera.
                }
            }
        });
        thread.start();
    }

    private synchronized void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mode);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (thread != null) {
            thread.interrupt();
        }
        releaseCamera();
    }

    private synchronized void releaseCamera() {
        if (camera != null) {
            // The lock is reentrant, so this locked method may call setFlashMode to turn the torch
            // off before release.
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.stopPreview();
            camera.release();
            // Clearing the field makes a late setFlashMode call from the thread do nothing, and
            // lets blink open the camera again.
            camera = null;
        }
    }
}
