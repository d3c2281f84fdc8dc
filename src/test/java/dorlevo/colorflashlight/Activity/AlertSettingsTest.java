/*
 * Robolectric tests of the alert settings screen, the SMS and call blink screens and the flash
 * test screen. They check the text the views show and the values left in the default
 * SharedPreferences, which the pref field reads.
 */
package dorlevo.colorflashlight.Activity;

import static dorlevo.colorflashlight.Host.flashModes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import dorlevo.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

    private final SharedPreferences pref =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Reads a TextView's shown text as a plain String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button and returns the class name of the activity it started. Each call takes the
     * next started intent, so calls must follow the order of the clicks.
     */
    private static String opened(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingActivityShowsBatteryThresholdAndSwitchesAndOpensItsScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The screen asks for all five permissions in one request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // A sticky battery broadcast of level 45 out of scale 50 is 45 * 100 / 50 = 90%, which the
        // screen shows and stores under "battery_slevel". Idling the main looper delivers it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90%", text(activity, R.id.tv_percentage));
        assertEquals(90, pref.getInt("battery_slevel", -1));

        // The threshold shows 15% before any change; moving the seek bar to 30 both shows and
        // stores 30.
        assertEquals("15%", text(activity, R.id.set_battery));
        ((SeekBar) activity.findViewById(R.id.seekBar_battery)).setProgress(30);
        assertEquals("30%", text(activity, R.id.set_battery));
        assertEquals(30, pref.getInt("battery", -1));

        // Both switches start on, so one click each stores false under "call" and "sms".
        activity.findViewById(R.id.simpleSwitch1).performClick();
        activity.findViewById(R.id.simpleSwitch2).performClick();
        assertFalse(pref.getBoolean("call", true));
        assertFalse(pref.getBoolean("sms", true));

        assertEquals(CallActvity_Settings.class.getName(), opened(activity, R.id.callalert));
        assertEquals(SmsAct_Settings.class.getName(), opened(activity, R.id.smsalert));
        assertEquals(Flashtest_Check.class.getName(), opened(activity, R.id.flashtest));
        // Opening the three screens shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsAndCallScreensShowAndStoreTheirOwnKeys() {
        SmsAct_Settings sms = Robolectric.buildActivity(SmsAct_Settings.class).setup().get();
        // With nothing stored, the defaults show: 300 ms and 3 blinks, the same values
        // Flashtest_Check falls back on.
        assertEquals("300ms", text(sms, R.id.time));
        assertEquals("3 Blinks", text(sms, R.id.num_blinks));
        ((SeekBar) sms.findViewById(R.id.seekBar_timeoblink)).setProgress(400);
        ((SeekBar) sms.findViewById(R.id.seekBar_numofblinks)).setProgress(4);
        sms.findViewById(R.id.ringmode).performClick();
        sms.findViewById(R.id.vibratemode).performClick();
        sms.findViewById(R.id.silentemode).performClick();
        // Progress 400 is stored as 500 and progress 4 as 5, under the SMS keys with their
        // trailing s.
        assertEquals(500, pref.getInt("blinktimes", -1));
        assertEquals(5, pref.getInt("noofblinkss", -1));
        // All three mode switches start on, so one click each leaves every one false.
        assertFalse(pref.getBoolean("rings", true) || pref.getBoolean("vibrates", true) || pref.getBoolean("silents", true));
        sms.findViewById(R.id.ivBack).performClick();
        assertTrue(sms.isFinishing());

        CallActvity_Settings call = Robolectric.buildActivity(CallActvity_Settings.class).setup().get();
        assertEquals("300ms", text(call, R.id.time));
        // The call screen reads its own keys, so the SMS changes above do not show here: the time
        // is still the default and ring is still on.
        assertTrue(((Switch) call.findViewById(R.id.ringmode)).isChecked());
        ((SeekBar) call.findViewById(R.id.seekBar_numofblinks)).setProgress(1);
        call.findViewById(R.id.ringmode).performClick();
        // Progress 1 is stored as 2 blinks. The call time keeps its default, and the SMS values
        // from before are untouched.
        assertEquals(2, pref.getInt("noofblinks", -1));
        assertFalse(pref.getBoolean("ring", true));
        assertEquals(300, pref.getInt("blinktime", -1));
        assertEquals(500, pref.getInt("blinktimes", -1));
        assertEquals(5, pref.getInt("noofblinkss", -1));

        // A new SMS screen shows what the first one stored.
        SmsAct_Settings reopened = Robolectric.buildActivity(SmsAct_Settings.class).setup().get();
        assertEquals("500ms", text(reopened, R.id.time));
        assertEquals("5 Blinks", text(reopened, R.id.num_blinks));
        assertFalse(((Switch) reopened.findViewById(R.id.ringmode)).isChecked());
    }

    @Test
    public void flashTestBlinksTheStoredCallAlert() throws Exception {
        // Two blinks of 150 ms make four steps, 600 ms in all, within the 800 ms given to
        // flashModes.
        pref.edit().putInt("noofblinks", 2).putInt("blinktime", 150).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Flashtest_Check activity = Robolectric.buildActivity(Flashtest_Check.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_flash).getVisibility());
        activity.findViewById(R.id.btn_test).performClick();
        // The camera starts in its own default mode, auto, until the first blink.
        List<String> modes = flashModes(800);
        modes.remove("auto");
        assertEquals(Arrays.asList("torch", "off", "torch", "off"), modes);
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashTestSaysSoWithoutAFlash() throws Exception {
        // No flash feature is set here, so the notice shows, the button has no listener and the
        // camera keeps its default mode.
        Flashtest_Check activity = Robolectric.buildActivity(Flashtest_Check.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_flash).getVisibility());
        activity.findViewById(R.id.btn_test).performClick();
        assertEquals(Arrays.asList("auto"), flashModes(300));
    }
}
