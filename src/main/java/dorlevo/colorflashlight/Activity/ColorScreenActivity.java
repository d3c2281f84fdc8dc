/*
 * Fills the screen with one colour from R.array.screen_colors and shows the next one on each tap,
 * going back to the first after the last. The colours are copied into an int array once in
 * onCreate, and colorIndex, shared with the click listener, marks the one shown.
 */
package dorlevo.colorflashlight.Activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dorlevo.colorflashlight.R;

/**
 * A screen light: the whole screen is one colour of R.array.screen_colors, and each tap shows the
 * next one, wrapping round.
 */
public class ColorScreenActivity extends AppCompatActivity {

    private View colorScreen;
    private int[] colors;
    /**
     * Starts at 0, so the first colour of the array shows as the screen opens; the array must hold
     * at least one entry.
     */
    private int colorIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_screen);

        TypedArray array = getResources().obtainTypedArray(R.array.screen_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();

        colorScreen = findViewById(R.id.color_screen);
        colorScreen.setBackgroundColor(colors[colorIndex]);
        colorScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With five colours, index 4 becomes (4 + 1) % 5 = 0, the first colour again.
                colorIndex = (colorIndex + 1) % colors.length;
                colorScreen.setBackgroundColor(colors[colorIndex]);
            }
        });
    }
}
