/*
 * Checks that each entry button on the main screen starts a screen that shows its key control. The
 * torch button opens the flash options with their power button, and the alerts button opens the
 * settings with a battery seek bar. Robolectric only records a started intent, so each target
 * activity is built from that intent by hand.
 */
package dorlevo.colorflashlight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dorlevo.colorflashlight.Host;
import dorlevo.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachEntryOpensItsScreen() {
        Host.phoneWithFlash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btn_flashlight).performClick();
        Intent torch = shadowOf(main).getNextStartedActivity();
        Flash_options flashOptions = Robolectric.buildActivity(Flash_options.class, torch).setup().get();
        // Runs the work queued on the main looper during setup before the power button's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flashOptions.findViewById(R.id.btn_power).isShown());

        main.findViewById(R.id.btn_alerts).performClick();
        Intent alerts = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), alerts.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, alerts).setup().get();
        assertTrue(settings.findViewById(R.id.seekBar_battery).isShown());
    }
}
