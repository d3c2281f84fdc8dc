/*
 * Dumps the visible view tree of the launched main screen to standard output, walking it depth
 * first from the content frame.
 */
package dorlevo.colorflashlight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dorlevo.colorflashlight.Activity.MainActivity;

/**
 * The app's start (README.md): launches MainActivity under Robolectric, Android's host here, and
 * prints what its screen shows. MainActivity needs nothing of the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        // The content frame holds only the activity's own layout, so window decor is left out of
        // the dump.
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view is skipped along with all its children, so only what a user could see is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Clickable text is bracketed: a clickable TextView reading Go prints "  [Go]
            // (TextView)". Buttons are TextViews too, so they appear this way.
            System.out.println((view.isClickable() ? "  [" + text + "]" : "  " + text)
                    + "  (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
