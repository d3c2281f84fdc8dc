/*
 * Checks that the colour screen fills its parent both ways and that taps step through the colours
 * in order.
 */
package dorlevo.colorflashlight.Activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dorlevo.colorflashlight.R;

@RunWith(RobolectricTestRunner.class)
public class ColorScreenActivityTest {

    @Test
    public void eachTapShowsTheNextColourAndTheListWraps() {
        ColorScreenActivity activity = Robolectric.buildActivity(ColorScreenActivity.class).setup().get();
        View screen = activity.findViewById(R.id.color_screen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.getLayoutParams().height);
        // Five colours and then white again: the sixth check passes only if the fifth tap wraps
        // the index back to the first colour.
        int[] expected = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE};
        for (int color : expected) {
            // setBackgroundColor gives the view a ColorDrawable, so its colour can be read back
            // this way.
            assertEquals(color, ((ColorDrawable) screen.getBackground()).getColor());
            screen.performClick();
        }
    }
}
