/*
 * Checks that tapping a settings row flips its checkbox and stores the new value in Preferences,
 * and that a fresh SettingsActivity reads the stored values back; the taps go to the row layouts,
 * not to the checkboxes themselves.
 */
package dorlevo.colorflashlight.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorlevo.colorflashlight.R;
import dorlevo.colorflashlight.helper.Preferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void tappingARowFlipsItsCheckboxAndStoresIt() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // One tap must turn each flag on, so the test relies on both flags starting off.
        activity.findViewById(R.id.rl_automatic).performClick();
        activity.findViewById(R.id.rl_flash_stay_on).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.switch_automatic)).isChecked());
        assertTrue(preferences.get("auto"));
        assertTrue(preferences.get("flash"));

        activity.findViewById(R.id.rl_flash_stay_on).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.switch_flash_stay_on)).isChecked());
        assertFalse(preferences.get("flash"));

        // A second instance must show automatic on and flash-stay-on off, so its checkboxes have
        // to be set from what was stored.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) reopened.findViewById(R.id.switch_automatic)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.switch_flash_stay_on)).isChecked());
        reopened.findViewById(R.id.ivBack).performClick();
        assertTrue(reopened.isFinishing());
    }
}
