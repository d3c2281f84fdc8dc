/*
 * Drives the phone's camera torch from one screen in three modes: a steady light, a blink at
 * SOS_DELAY, and a blink whose speed cycles through three delays. On Android M and later the
 * camera permission is requested at runtime, and the callback opens the camera, wires the buttons
 * and may switch the torch on at once when the "auto" preference is set. The modes share the flags
 * isFlashOn, isThreadOn and isInterrupt and the thread field. Blinking runs on a background thread
 * that toggles the torch through turnOnFlash and turnOffFlash, which lock the activity so torch
 * changes from the two threads don't overlap. A bound KillNotificationsService is started once it
 * connects; a notification is posted when the power button lights the torch and cancelled when it
 * stops it, and the "flash" preference decides whether onStop releases the camera.
 */
package dorlevo.colorflashlight.Activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import dorlevo.colorflashlight.R;
import dorlevo.colorflashlight.helper.KillNotificationsService;
import dorlevo.colorflashlight.helper.Preferences;
import dorlevo.colorflashlight.simplifypermissions.MarshmallowSupportActivity;
import dorlevo.colorflashlight.simplifypermissions.Permission;

/**
 * Implements View.OnClickListener itself, so the one onClick below dispatches every button wired
 * in initClicks by its view id.
 */
public class Flash_options extends MarshmallowSupportActivity  implements View.OnClickListener {

    private Button btnPower;
    private Preferences sp;
    /**
     * Passed with request code 28 to permissionBuilder; the callback methods act only on that same
     * code.
     */
    String[] ALL_PERMISSIONS = {"android.permission.CAMERA"};
    TextView view_main;

    NotificationManagerCompat mNM;
    NotificationCompat.Builder mBuilder;
    ImageView back;
    private ImageView btnSettings;
    private ImageView btnColorSchema;
    private ImageView btnSos;
    private ImageView btnSimple;
    private Button btnSpeed;

    /**
     * isFlashOn follows the torch after each successful turnOnFlash or turnOffFlash, and the blink
     * thread reads it to choose the next toggle; volatile so the UI and blink threads see each
     * other's writes.
     */
    private volatile boolean isFlashOn = false;
    /**
     * Stop flag that the blink thread polls after each sleep: set true to end blinking, and reset
     * to false before a new blink starts.
     */
    private volatile boolean isInterrupt = false;

    Camera.Parameters params;

    /**
     * The blink thread now in charge. A running blink thread exits once this field no longer
     * refers to it, which is how starting a new blink retires the old one.
     */
    private volatile Thread thread;

    private ServiceConnection connection;

    private Camera camera;

    /**
     * On grant it checks for a flash unit and opens the camera; only then does it find the views
     * and wire the buttons. Without a flash unit nothing more runs, so the buttons get no
     * listeners.
     */
    private Permission.PermissionCallback mPermissionCallback = new Permission.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 28) {
                Log.e("hi", "All Permissions granted");
                hasFlash = getApplicationContext().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                if (hasFlash) {
                    getCamera();
                    // Opening failed, so instead of going on without a camera the dialog offers a
                    // retry.
                    if (!hasCamera) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(Flash_options.this);
                        alert.setTitle("Camera Error");
                        alert.setMessage("Camera Error. Failed to Open");
                        alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry runs the granted flow again: it reopens the camera and,
                                // once it opens, wires the screen.
                                onPermissionGranted(requestCode);
                            }
                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    } else {
                        init();
                        initClicks();
                        // With "auto" set the torch lights as soon as the screen is ready, in
                        // steady mode, since flashMode starts at 2.
                        isFlashOn = sp.get("auto");
                        if (isFlashOn) {
                            turnOnFlash();
                            btnPower.setBackgroundResource(R.drawable.on);
                            btnSpeed.setVisibility(View.VISIBLE);
                        } else {
                            turnOffFlash();
                            btnPower.setBackgroundResource(R.drawable.off);
                            btnSpeed.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public void onPermissionAccessRemoved(int requestCode) {
            if (requestCode == 28) {
                Log.e("hi", "All Permissions Access Removed");
            }
        }

        @Override
        public void onPermissionDenied(int requestCode) {

        }
    };

    /**
     * Ties the camera permission and request code 28 to mPermissionCallback; onCreate hands the
     * built request to requestAppPermissions.
     */
    Permission.PermissionBuilder permissionBuilder = new Permission.PermissionBuilder(ALL_PERMISSIONS, 28, mPermissionCallback);

    boolean hasFlash;
    boolean hasCamera;
    /**
     * 1 blinks at SOS_DELAY, 2 is a steady torch, 3 blinks at the delay speedRate picks;
     * onPowerBtnClick branches on this value.
     */
    private int flashMode = 2;
    /**
     * True while a blink thread is meant to run; whenever blinking starts, it is set along with
     * isInterrupt false.
     */
    private boolean isThreadOn = false;
    /**
     * Blink delays in milliseconds; the torch changes state once per delay, so 500 gives one
     * on-and-off cycle each second.
     */
    int SOS_DELAY = 500;
    int SPEED1_DELAY = 400;
    int SPEED2_DELAY = 300;
    int SPEED3_DELAY = 200;
    /**
     * Holds only 1, 2 or 3, choosing SPEED1_DELAY, SPEED2_DELAY or SPEED3_DELAY; onSpeedBtnClick
     * cycles it 1 to 2 to 3 to 1.
     */
    private int speedRate = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_options);

        view_main = findViewById(R.id.view_main);

        sp = new Preferences(this);

        Intent intent = new Intent(this, KillNotificationsService.class);

        Intent resultIntent = new Intent(Flash_options.this, MainActivity.class);
        // Tapping the notification opens MainActivity in a fresh task, clearing whatever that task
        // held.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(Flash_options.this, 0, resultIntent, 0);

        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.energy)
                .setContentTitle("Super FlashLght is Running")
                .setContentText("Tap to Open!")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);
        // mNM and mBuilder are ready before the service connects, since onStop and the power
        // button may use them first.
        mNM = NotificationManagerCompat.from(this);

        // The connection is kept in a field because onDestroy must unbind with this same object.
        bindService(intent, connection = new ServiceConnection() {

            @SuppressLint("WrongConstant")
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                ((KillNotificationsService.KillBinder) binder).service
                        .startService(new Intent(Flash_options.this, KillNotificationsService.class));

                // Matches the permission path, which lights the torch when "auto" is set, so the
                // notification appears along with it.
                if (sp.get("auto")) {
                    mNM.notify(KillNotificationsService.NOTIFICATION_ID, mBuilder.build());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        }, Context.BIND_AUTO_CREATE);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // From Android M on, the camera is opened in the permission callback; earlier versions
        // grant permissions at install time, so setup runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAppPermissions(permissionBuilder.build());
        } else {
            init();
            initClicks();
        }

    }

    /**
     * Opens the camera only if none is held. On a RuntimeException hasCamera becomes false. On an
     * IOException the camera is released, so a later call can open it again, and hasCamera keeps
     * its previous value.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                // Gives the camera a preview target, since turnOnFlash calls startPreview and
                // preview needs a surface or texture.
                camera.setPreviewTexture(new SurfaceTexture(0));
                // params also marks an opened camera: turnOnFlash and turnOffFlash do nothing
                // while it or camera is null.
                params = camera.getParameters();
                hasCamera = true;
            } catch (RuntimeException e) {
                Toast.makeText(this, "Camera Error. Failed to Open. Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                hasCamera = false;
            } catch (IOException e) {
                e.printStackTrace();
                camera.release();
                camera = null;
            }
        }
    }


    /**
     * Finds the buttons and makes sure the camera is open; getCamera is a no-op when the camera is
     * already held, as it is on the permission path.
     */
    private void init() {
        btnPower = findViewById(R.id.btn_power);
        btnSettings = findViewById(R.id.btn_settings);
        btnColorSchema = findViewById(R.id.btn_color_schema);
        btnSos = findViewById(R.id.btn_sos);
        btnSimple = findViewById(R.id.btn_simple);
        btnSpeed = findViewById(R.id.btn_speed);
        getCamera();
    }


    /**
     * Must run after init, since it uses the view fields that init assigns.
     */
    private void initClicks() {
        btnPower.setOnClickListener(this);
        btnSos.setOnClickListener(this);
        btnSimple.setOnClickListener(this);
        btnSpeed.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnColorSchema.setOnClickListener(this);
    }

    /**
     * Reads fresh parameters, sets the flash mode to off and applies them; any exception is
     * swallowed, which leaves isFlashOn unchanged. Synchronized on the activity, the same lock the
     * blink thread holds around each toggle.
     */
    private synchronized void turnOffFlash() {
        if (camera != null && params != null) {
            try {
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                isFlashOn = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Mirrors turnOffFlash but selects torch mode and also starts the preview; isFlashOn becomes
     * true only if every step succeeds.
     */
    private synchronized void turnOnFlash() {
        if (camera != null && params != null) {
            try {
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes any blink thread stop after its current sleep, before the camera is released
        // below.
        isInterrupt = true;
        unbindService(connection);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When "flash" is false onStop released the camera, so it is reopened here; getCamera does
        // nothing while it is still held.
        if (!sp.get("flash")) {
            getCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With "flash" true the camera and notification are kept while the screen is hidden, so
        // the torch can stay lit; otherwise both are dropped.
        if (!sp.get("flash")) {
            mNM.cancel(KillNotificationsService.NOTIFICATION_ID);
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.btn_settings:
                startActivity(new Intent(Flash_options.this, SettingsActivity.class));
                break;
            case R.id.btn_color_schema:
                // When "flash" is false, onStop releases the camera as the new screen covers this
                // one, so the power button is shown off ahead of time.
                if (!sp.get("flash")) {
                    btnPower.setBackgroundResource(R.drawable.off);
                    btnSpeed.setVisibility(View.INVISIBLE);
                }
                startActivity(new Intent(Flash_options.this, ColorScreenActivity.class));
                break;
            case R.id.btn_power:
                onPowerBtnClick();
                break;
            case R.id.btn_sos:
                onSosBtnClick();
                break;
            case R.id.btn_simple:
                onSimpleBtnClick();
                break;
            case R.id.btn_speed:
                onSpeedBtnClick();
                break;

        }

    }

    /**
     * Toggles the torch for the current flashMode. In modes 1 and 3 isFlashOn flips with every
     * blink, so it tells only which phase the torch was in at the click; each branch where
     * isThreadOn is true stops blinking, whatever the phase.
     */
    private void onPowerBtnClick() {
        switch (flashMode) {
            case 1:
                if (isFlashOn) {
                    if (isThreadOn) {
                        thread.interrupt();
                        isInterrupt = true;
                        isThreadOn = false;
                        isFlashOn = false;
                        turnOffFlash();
                        mNM.cancel(KillNotificationsService.NOTIFICATION_ID);
                        btnPower.setBackgroundResource(R.drawable.off);
                        btnSpeed.setVisibility(View.INVISIBLE);
                        view_main.setVisibility(View.INVISIBLE);
                    } else {
                        isFlashOn = false;
                        isThreadOn = false;
                        isInterrupt = true;
                        mNM.cancel(KillNotificationsService.NOTIFICATION_ID);
                        turnOffFlash();
                        btnPower.setBackgroundResource(R.drawable.off);
                        btnSpeed.setVisibility(View.INVISIBLE);
                        view_main.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (isThreadOn) {
                        thread.interrupt();
                        isInterrupt = true;
                        isThreadOn = false;
                        isFlashOn = false;
                        mNM.cancel(KillNotificationsService.NOTIFICATION_ID);
                        turnOffFlash();
                        btnPower.setBackgroundResource(R.drawable.off);
                        btnSpeed.setVisibility(View.INVISIBLE);
                        view_main.setVisibility(View.INVISIBLE);
                    } else {
                        // The flags are set before blink, so the new thread sees isInterrupt
                        // false, and its first toggle, with isFlashOn true, calls turnOffFlash on
                        // the dark torch. For example the torch stays dark until 500 ms, lights
                        // then and goes off at 1000 ms.
                        isFlashOn = true;
                        isThreadOn = true;
                        isInterrupt = false;
                        mNM.notify(KillNotificationsService.NOTIFICATION_ID, mBuilder.build());
                        btnPower.setBackgroundResource(R.drawable.on);
                        btnSpeed.setVisibility(View.VISIBLE);
                        view_main.setVisibility(View.VISIBLE);
                        blink(SOS_DELAY);
                    }
                }
                break;
            case 2:
                // Steady mode: no thread is involved, only the torch, the notification and the
                // views.
                if (isFlashOn) {
                    mNM.cancel(KillNotificationsService.NOTIFICATION_ID);
                    turnOffFlash();
                    isFlashOn = false;
                    btnPower.setBackgroundResource(R.drawable.off);
                    btnSpeed.setVisibility(View.INVISIBLE);
                    view_main.setVisibility(View.INVISIBLE);
                } else {
                    mNM.notify(KillNotificationsService.NOTIFICATION_ID, mBuilder.build());
                    turnOnFlash();
                    isFlashOn = true;
                    btnPower.setBackgroundResource(R.drawable.on);
                    btnSpeed.setVisibility(View.VISIBLE);
                    view_main.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (isFlashOn) {
                    // This branch does not interrupt the blink thread; the thread ends at its next
                    // isInterrupt check, once its current sleep is over.
                    if (isThreadOn) {
                        isFlashOn = false;
                        isThreadOn = false;
                        isInterrupt = true;
                        mNM.cancel(KillNotificationsService.NOTIFICATION_ID);
                        turnOffFlash();
                        btnPower.setBackgroundResource(R.drawable.off);
                        btnSpeed.setVisibility(View.INVISIBLE);
                        view_main.setVisibility(View.INVISIBLE);
                    } else {
                        isFlashOn = false;
                        isThreadOn = false;
                        isInterrupt = true;
                        mNM.cancel(KillNotificationsService.NOTIFICATION_ID);
                        turnOffFlash();
                        btnPower.setBackgroundResource(R.drawable.off);
                        btnSpeed.setVisibility(View.INVISIBLE);
                        view_main.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (isThreadOn) {
                        thread.interrupt();
                        isInterrupt = true;
                        isThreadOn = false;
                        isFlashOn = false;
                        mNM.cancel(KillNotificationsService.NOTIFICATION_ID);
                        turnOffFlash();
                        btnPower.setBackgroundResource(R.drawable.off);
                        btnSpeed.setVisibility(View.INVISIBLE);
                        view_main.setVisibility(View.INVISIBLE);
                    } else {
                        isFlashOn = true;
                        isThreadOn = true;
                        isInterrupt = false;
                        mNM.notify(KillNotificationsService.NOTIFICATION_ID, mBuilder.build());
                        // The flags are set first, so speedBlink restarts blinking at the chosen
                        // speedRate.
                        speedBlink();
                        btnPower.setBackgroundResource(R.drawable.on);
                        btnSpeed.setVisibility(View.VISIBLE);
                        view_main.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    // Toggles the torch every delay ms until isInterrupt is set.
    private void blink(final int delay) {
        // Each call makes and starts a new thread and stores it in thread, so an older thread
        // stops at its next check; a thread that starts running while isInterrupt is already true
        // does nothing.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isInterrupt) {
                    // The bound is the current time in milliseconds, so in practice the loop ends
                    // only through the interrupt and isInterrupt checks below.
                    for (int i = 0; i < System.currentTimeMillis(); i++) {
                        // A stop interrupts this thread before it turns the torch off under the
                        // same lock, so no step of a stopped thread lands after that.
                        synchronized (Flash_options.this) {
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            if (isFlashOn) {
                                turnOffFlash();
                            } else {
                                turnOnFlash();
                            }
                        }
                        try {
                            // interrupt() cuts this sleep short and ends the loop. Without it, the
                            // loop stops because isInterrupt is set, or because a newer blink
                            // thread has taken this one's place.
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        if (isInterrupt || thread != Thread.currentThread()) {
                            break;
                        }
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * The first click switches to mode 3 and keeps speedRate; later clicks cycle speedRate, and
     * the label shows the new rate. For example, at rate 1 a click labels it 2 and restarts
     * blinking at SPEED2_DELAY, 300 ms. With the torch dark and no thread, speedBlink starts
     * nothing, so the choice waits for the power button.
     */
    private void onSpeedBtnClick() {
        if (flashMode != 3) {
            flashMode = 3;
            btnSpeed.setBackgroundResource(R.drawable.bt1_on);
            speedBlink();
        } else {
            switch (speedRate) {
                case 1:
                    btnSpeed.setText("2");
                    speedRate = 2;
                    speedBlink();
                    break;
                case 2:
                    btnSpeed.setText("3");
                    speedRate = 3;
                    speedBlink();
                    break;
                case 3:
                    btnSpeed.setText("1");
                    speedRate = 1;
                    speedBlink();
                    break;
            }
        }
    }

    /**
     * Restarts blinking at the current speedRate when the torch is lit or a blink thread runs;
     * when both are off it does nothing.
     */
    private void speedBlink() {
        if (isFlashOn) {
            if (isThreadOn) {
                thread.interrupt();
                isThreadOn = false;
                isInterrupt = true;
                isFlashOn = false;
                turnOffFlash();
                // speedFlash resets isInterrupt to false and starts a new thread; the
                // interrupted one stops, since it is no longer the current blink thread.
                speedFlash();
            } else {
                // A steady torch becomes a blink: the thread's first toggle, with isFlashOn true,
                // turns it off at once, and it lights again after the delay.
                isThreadOn = true;
                isInterrupt = false;
                isFlashOn = true;
                turnOnFlash();
                speedFlash();
            }
        } else {
            // Blink thread caught in its dark phase: stop it and start again at the new rate.
            if (isThreadOn) {
                thread.interrupt();
                isThreadOn = false;
                isInterrupt = true;
                isFlashOn = false;
                turnOffFlash();
                speedFlash();
            }
        }
    }

    /**
     * Puts the shared flags in the running state before blink, so the new thread does not exit at
     * once on isInterrupt; speedRate only ever holds 1 to 3, so one case always matches.
     */
    private void speedFlash() {
        isFlashOn = true;
        isThreadOn = true;
        isInterrupt = false;
        switch (speedRate) {
            case 1:
                blink(SPEED1_DELAY);
                break;
            case 2:
                blink(SPEED2_DELAY);
                break;
            case 3:
                blink(SPEED3_DELAY);
                break;
        }
    }

    /**
     * Selects mode 1 and shows the speed button off, then restarts blinking at SOS_DELAY when the
     * torch is lit or a thread runs; with both off only the mode changes, and the power button
     * starts it later.
     */
    private void onSosBtnClick() {
        if (flashMode != 1) {
            flashMode = 1;
        }
        btnSpeed.setBackgroundResource(R.drawable.bt1_off);
        if (isFlashOn) {
            if (isThreadOn) {
                thread.interrupt();
                isThreadOn = false;
                isInterrupt = true;
                isFlashOn = false;
                turnOffFlash();
                sosFlash();
            }
            else {
                isThreadOn = true;
                isInterrupt = false;
                isFlashOn = true;
                turnOnFlash();
                sosFlash();
            }
        }
         else {
            if (isThreadOn) {
                thread.interrupt();
                isThreadOn = false;
                isInterrupt = true;
                isFlashOn = false;
                turnOffFlash();
                sosFlash();
            }
        }
    }

    /**
     * Leaving a blinking mode stops the thread and leaves the torch steadily lit; with the torch
     * off and no thread only flashMode changes, and in mode 2 already nothing happens.
     */
    private void onSimpleBtnClick() {
        if (flashMode != 2) {
            flashMode = 2;
            if (isFlashOn) {
                if (isThreadOn) {
                    thread.interrupt();
                    isThreadOn = false;
                    isInterrupt = true;
                    turnOffFlash();
                }
                // Turning the torch off and then on again leaves it steadily lit, whatever blink
                // phase the thread stopped in.
                isFlashOn = true;
                turnOnFlash();
            } else {
                if (isThreadOn) {
                    thread.interrupt();
                    isThreadOn = false;
                    isInterrupt = true;
                    turnOffFlash();
                    isFlashOn = true;
                    turnOnFlash();
                }
            }
        }
    }

    /**
     * Same start sequence as speedFlash, with the fixed SOS_DELAY; onSosBtnClick calls it after
     * turning the torch off or on.
     */
    private void sosFlash(){
        isFlashOn = true;
        isThreadOn = true;
        isInterrupt = false;
        blink(SOS_DELAY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
