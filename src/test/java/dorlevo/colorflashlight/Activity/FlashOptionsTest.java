/*
 * Robolectric tests of the torch screen, Flash_options: steady torch, SOS and strobe blinking, the
 * permission and camera-retry paths, auto start, the "is Running" notification, and what leaving
 * the screen releases. Most tests start from Host.phoneWithFlash, and assertions read the torch
 * state through Host's flashMode and flashChanges. SlowCamera and BusyCamera stand in for the
 * camera where a test needs a slow or unavailable one. Blink timing is checked by counting changes
 * over a window, with a margin of one either way.
 */
package dorlevo.colorflashlight.Activity;

import static dorlevo.colorflashlight.Host.flashChanges;
import static dorlevo.colorflashlight.Host.flashMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dorlevo.colorflashlight.Host;
import dorlevo.colorflashlight.R;
import dorlevo.colorflashlight.helper.KillNotificationsService;
import dorlevo.colorflashlight.helper.Preferences;

@RunWith(RobolectricTestRunner.class)
public class FlashOptionsTest {

    /**
     * Set by openOnPhoneWithFlash so a test can call the service's callbacks itself, as the
     * notification test does with onTaskRemoved.
     */
    private KillNotificationsService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /**
     * Idling the main looper runs the work the screen posted while opening, so each test starts
     * from a settled screen.
     */
    private ActivityController<Flash_options> open() {
        ActivityController<Flash_options> controller = Robolectric.buildActivity(Flash_options.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private Flash_options openOnPhoneWithFlash() {
        service = Host.phoneWithFlash();
        return open().get();
    }

    private static void click(Flash_options activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The notification under KillNotificationsService.NOTIFICATION_ID, or null once it is
     * cancelled.
     */
    private Notification running() {
        return shadowOf(notifications).getNotification(KillNotificationsService.NOTIFICATION_ID);
    }

    @Test
    public void powerTurnsSteadyTorchOnAndOff() {
        Flash_options activity = openOnPhoneWithFlash();
        // The torch starts off when the screen opens.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        click(activity, R.id.btn_power);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        // Turning the torch on posts the "is Running" notification, shows the main view and the
        // speed button, and swaps the power image to on; turning it off undoes each of these.
        assertEquals("Super FlashLght is Running", running().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_speed).getVisibility());
        assertEquals(R.drawable.on, shadowOf(activity.findViewById(R.id.btn_power).getBackground()).getCreatedFromResId());

        click(activity, R.id.btn_power);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertNull(running());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_main).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_speed).getVisibility());
        assertEquals(R.drawable.off, shadowOf(activity.findViewById(R.id.btn_power).getBackground()).getCreatedFromResId());
    }

    @Test
    public void sosBlinksEverySosDelayUntilPowerStopsIt() throws Exception {
        Flash_options activity = openOnPhoneWithFlash();
        click(activity, R.id.btn_sos);
        click(activity, R.id.btn_power);
        // SOS steps every 500 ms, so 1600 ms holds about three changes; the check allows two to
        // four.
        int changes = flashChanges(1600);
        assertTrue("changes at 500 ms: " + changes, changes >= 2 && changes <= 4);

        click(activity, R.id.btn_power);
        // Once power stops SOS, no change follows, the torch is left off and the notification is
        // gone.
        assertEquals(0, flashChanges(700));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertNull(running());
    }

    @Test
    @Config(shadows = SlowCamera.class)
    public void powerPressedWhileTheTorchTurnsOnLeavesItOff() throws Exception {
        Flash_options activity = openOnPhoneWithFlash();
        click(activity, R.id.btn_sos);
        click(activity, R.id.btn_power);
        // The pause lets the blink thread begin before the latch is set, so SlowCamera does not
        // stall the earlier steps.
        Thread.sleep(100);
        // The blink thread's first step turns the torch off; the next, at 500 ms, stalls as it
        // turns it on, and power is pressed then.
        SlowCamera.turningOn = new CountDownLatch(1);
        // Waits up to two seconds for the blink thread to reach the stalled step before power is
        // pressed.
        assertTrue(SlowCamera.turningOn.await(2, TimeUnit.SECONDS));
        click(activity, R.id.btn_power);
        // The stalled step must not turn the torch back on after power has stopped the blinking.
        assertEquals(0, flashChanges(700));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    /** A camera that takes 200 ms to answer the blink thread as it turns the torch on. */
    @Implements(Camera.class)
    public static class SlowCamera extends ShadowCamera {
        /**
         * Null outside this test, so until the latch is set SlowCamera acts as a plain
         * ShadowCamera; volatile because the blink thread reads it.
         */
        static volatile CountDownLatch turningOn;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            // Only a call from a thread other than the main one, made while the mode is still off,
            // counts as the blink thread about to turn the torch on; main-thread calls pass
            // straight through.
            if (turningOn != null && Thread.currentThread() != Looper.getMainLooper().getThread()
                    && Camera.Parameters.FLASH_MODE_OFF.equals(params.getFlashMode())) {
                turningOn.countDown();
                // Uninterruptible, so an interrupt from the screen cannot cut the 200 ms stall
                // short.
                Uninterruptibles.sleepUninterruptibly(200, TimeUnit.MILLISECONDS);
            }
            return params;
        }
    }

    @Test
    public void speedButtonBlinksOneThreadAtEachRateAndCyclesItsLabel() throws Exception {
        Flash_options activity = openOnPhoneWithFlash();
        Button speed = activity.findViewById(R.id.btn_speed);
        click(activity, R.id.btn_power);
        // The first press starts the strobe at rate 1; each later one moves to the next rate.
        String[] labels = {"1", "2", "3", "1"};
        // Delays for labels 1, 2, 3 and then 1 again: the fourth press wraps back to the first
        // rate.
        int[] delays = {400, 300, 200, 400};
        for (int i = 0; i < labels.length; i++) {
            click(activity, R.id.btn_speed);
            assertEquals(labels[i], speed.getText().toString());
            assertBlinksAt(delays[i]);
        }

        // From a running strobe to SOS: the strobe's thread stops and one thread blinks SOS.
        click(activity, R.id.btn_sos);
        // SOS steps every 500 ms, so about three changes are expected over 1500 ms.
        assertBlinksAt(500);
    }

    private static void assertBlinksAt(int delay) throws InterruptedException {
        // The pause lets the new rate take over before counting starts.
        Thread.sleep(100);
        int changes = flashChanges(1500);
        // The expected count is 1500 / delay, give or take one: at 400 ms that is 3, so 2 to 4
        // pass; at 200 ms it is 7, so 6 to 8 pass.
        assertTrue("changes at " + delay + " ms: " + changes,
                changes >= 1500 / delay - 1 && changes <= 1500 / delay + 1);
    }

    @Test
    public void simpleStopsTheBlinkAndHoldsTheTorchOn() throws Exception {
        Flash_options activity = openOnPhoneWithFlash();
        click(activity, R.id.btn_power);
        click(activity, R.id.btn_speed);
        // As a user would: the strobe runs a moment, its thread asleep between two steps.
        Thread.sleep(100);
        click(activity, R.id.btn_simple);
        // Waiting 500 ms lets a step already under way end before counting; after that no change
        // may follow and the torch must be on.
        Thread.sleep(500);
        assertEquals(0, flashChanges(900));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    @Test
    public void cameraPermissionWiresTheScreenOnlyWhenGrantedWithAFlash() {
        Host.connectKillService();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Flash_options activity = open().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen asks for the camera permission under request code 28.
        assertEquals(28, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Denied, and it may be asked again: the denied branch, which leaves the screen unwired.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(28, request.requestedPermissions, denied);
        // The denied branch writes nothing under the "hi" log tag, while the access-removed branch
        // below writes its message there.
        assertTrue(ShadowLog.getLogsForTag("hi").isEmpty());
        assertFalse(activity.findViewById(R.id.btn_power).hasOnClickListeners());

        // Denied for good: the access-removed branch.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.onRequestPermissionsResult(28, request.requestedPermissions, denied);
        assertEquals("All Permissions Access Removed", ShadowLog.getLogsForTag("hi").get(0).msg);
        assertFalse(activity.findViewById(R.id.btn_power).hasOnClickListeners());

        // Only after the permission is granted and the answer says granted does the power button
        // get its listener.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(28, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.findViewById(R.id.btn_power).hasOnClickListeners());

        // Granted on a phone without a flash: nothing is wired.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        // The camera permission is already granted, so the new screen asks for nothing, and
        // without a flash it wires nothing.
        activity = open().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.findViewById(R.id.btn_power).hasOnClickListeners());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void retryWiresTheScreenOnceTheCameraOpens() {
        BusyCamera.busy = true;
        Flash_options activity = openOnPhoneWithFlash();
        // While the camera cannot open, the power button stays unwired and a dialog offers a
        // retry.
        assertFalse(activity.findViewById(R.id.btn_power).hasOnClickListeners());

        BusyCamera.busy = false;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.btn_power);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    /** A camera that fails to open while another app holds it. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static, so the test can set it before the screen opens; every open while it is true
         * throws.
         */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }
    }

    @Test
    public void autoStartsTheTorchAsTheScreenOpens() {
        // With "auto" set, opening the screen alone turns the torch on, posts the notification and
        // shows the speed button.
        new Preferences(RuntimeEnvironment.getApplication()).set("auto", true);
        Flash_options activity = openOnPhoneWithFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertNotNull(running());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_speed).getVisibility());
    }

    @Test
    public void notificationOpensMainActivityAndGoesWithTheTask() {
        Flash_options activity = openOnPhoneWithFlash();
        click(activity, R.id.btn_power);
        // Tapping the notification leads to MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(running().contentIntent).getSavedIntent().getComponent().getClassName());

        // Removing the task makes KillNotificationsService cancel the notification.
        service.onTaskRemoved(null);
        assertNull(running());
    }

    @Test
    public void leavingReleasesTheCameraUnlessFlashStaysOn() throws Exception {
        Host.phoneWithFlash();
        ActivityController<Flash_options> controller = open();
        click(controller.get(), R.id.btn_power);
        Camera camera = field(controller.get(), "camera");
        // Stopping the screen releases the camera and cancels the notification unless "flash" is
        // set; then both stay and the torch remains on.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(running());

        new Preferences(RuntimeEnvironment.getApplication()).set("flash", true);
        controller = open();
        click(controller.get(), R.id.btn_power);
        camera = field(controller.get(), "camera");
        controller.pause().stop();
        assertFalse(shadowOf(camera).isReleased());
        assertNotNull(running());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    @Test
    public void leavingBeforeTheServiceConnectsOrWhileBlinkingEndsCleanly() throws Exception {
        Host.phoneWithFlash();
        // Power and leave before the bound service's connection arrives on the main looper.
        ActivityController<Flash_options> controller = Robolectric.buildActivity(Flash_options.class)
                .create().start().resume();
        // The main looper is not idled, so the bound service's connection has not arrived yet;
        // stopping must still cancel the notification.
        click(controller.get(), R.id.btn_power);
        assertNotNull(running());
        controller.pause().stop();
        assertNull(running());

        // Closed while SOS blinks: its thread ends.
        controller = open();
        click(controller.get(), R.id.btn_sos);
        click(controller.get(), R.id.btn_power);
        // The blink thread is read before the screen closes, so the test can wait on it after
        // destroy.
        Thread blink = field(controller.get(), "thread");
        controller.pause().stop().destroy();
        // Waits up to one second for the thread to end; it must not still be alive after that.
        blink.join(1000);
        assertFalse(blink.isAlive());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Flash_options activity, String name) throws Exception {
        // Reads a private field of Flash_options by reflection. The caller picks the type, and a
        // wrong one fails with a ClassCastException where the value is assigned.
        Field field = Flash_options.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(activity);
    }

    @Test
    public void settingsAndColourButtonsOpenTheirScreens() {
        Flash_options activity = openOnPhoneWithFlash();
        click(activity, R.id.btn_settings);
        // The settings button opens SettingsActivity, not SettingActivity.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.btn_color_schema);
        assertEquals(ColorScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheScreen() {
        Flash_options activity = openOnPhoneWithFlash();
        // The back view finishes the screen.
        click(activity, R.id.back);
        assertTrue(activity.isFinishing());
    }
}
