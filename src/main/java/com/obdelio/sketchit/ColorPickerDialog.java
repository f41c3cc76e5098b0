/*
 * Shows a 5x5 grid of color swatch buttons in a dialog and reports picks through a listener. The
 * constructor fills the 25-entry palette. onCreate sizes the grid from the display and nests
 * LinearLayouts: one vertical container, five horizontal rows, and one frame per swatch. Each
 * button carries its color and a flag for whether it equals the current color as view tags.
 * ColorButtonTouchListener reads the flag for press feedback, and clicks go to ToolSelectListener
 * instances that share one ChoiceDialogListener.
 */
package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.Button;
import android.widget.LinearLayout;

public class ColorPickerDialog extends Dialog {

    /**
     * The host activity implements this; GameScreenColorClickListener passes its Context as the
     * listener.
     */
    public interface ColorSelectListener { 

        void onColorSelected(int i);
    }

    ColorSelectListener listener;

    /**
     * Palette in row-major order: index i*5+q is row i, column q of the grid.
     */
    private int[] colors = new int[25];
    /**
     * The color now in use; a swatch whose exact int value equals it starts highlighted.
     */
    private int selectedColor = 0;

    public ColorPickerDialog(Context context, ColorSelectListener listener, int selectedColor) {
        super(context);

        this.listener = listener;
        this.selectedColor = selectedColor;

        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.rgb((int) (256 * Math.random()), (int) (256 * Math.random()), (int) (256 * Math.random()));
        }

        // Fill the first row with shades of gray.
        for (int i = 0; i < 5; i++) {
            // Steps of 63.75 truncate to 0, 63, 127, 191 and 255, so the first row runs from black
            // to white.
            int v = (int) (i * 63.75);
            colors[i] = Color.rgb(v, v, v);
        }

        // Second row: dark to light reds, then a brown in slot 9.
        colors[5] = Color.rgb(120, 0, 0);
        colors[6] = Color.rgb(180, 0, 0);
        colors[7] = Color.rgb(255, 0, 0);
        colors[8] = Color.rgb(255, 150, 150);

        colors[9] = Color.rgb(139, 69, 19);

        // Third row: three greens, then two oranges.
        colors[10] = Color.rgb(0, 120, 0);
        colors[11] = Color.rgb(0, 180, 0);
        colors[12] = Color.rgb(0, 255, 0);
        colors[13] = Color.rgb(255, 140, 0);
        colors[14] = Color.rgb(255, 69, 0);

        // Fourth row: blues from dark navy to pale.
        colors[15] = Color.rgb(0, 0, 80);
        colors[16] = Color.rgb(0, 0, 120);
        colors[17] = Color.rgb(0, 0, 180);
        colors[18] = Color.rgb(0, 0, 255);
        colors[19] = Color.rgb(150, 150, 255);

        // Fifth row uses hex strings: olive, yellow, purple, magenta, cyan.
        colors[20] = Color.parseColor("#808000");
        colors[21] = Color.parseColor("#FFFF00");
        colors[22] = Color.parseColor("#800080");
        colors[23] = Color.parseColor("#FF00FF");
        colors[24] = Color.parseColor("#00FFFF");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChoiceDialogListener choiceDialogListener = new ChoiceDialogListener(this);



        // The grid is sized from the whole display in pixels, not from the dialog window.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Log.i("ColorPicker", "width: " + display.getWidth() + "; height: " + display.getHeight());

        // As a fraction, how large of the display should the picker take up?
        double displayFraction = display.getWidth() > display.getHeight() ? 0.65 : 0.75;

        int pickerWidth = display.getWidth();
        int pickerHeight = display.getHeight();

        // The shorter side is scaled by 0.65 in landscape or 0.75 in portrait. For a 1920x1080
        // landscape display that gives 1080*0.65 = 702.
        int min = (int) (Math.min(pickerWidth, pickerHeight) * displayFraction);

        // Each of the five columns gets a fifth, e.g. 702/5 = 140 px square. The margins below add
        // 14 px on every side, so a row is 5*168 = 840 px, wider than min.
        int size = min / 5;

        Log.i("ColorPicker", "itemSize: " + size);

        LinearLayout colorContainer = new LinearLayout(getContext());
        colorContainer.setOrientation(LinearLayout.VERTICAL);

        // Padding is a fixed 4 px and is not scaled by screen density.
        colorContainer.setPadding(4, 4, 4, 4);

        for (int i = 0; i < 5; i++) {
            // One params object per row is shared by its five buttons: each button is size by
            // size, with a tenth of size as margin on every side.
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(size, size);
            rowParams.setMargins(size / 10, size / 10, size / 10, size / 10);

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);

            for (int q = 0; q < 5; q++) {
                int index = i * 5 + q;

                LinearLayout innerRow = new LinearLayout(getContext());

                // The comparison is an exact int match, so a current color that is not in the
                // palette leaves every frame dark and marks no swatch selected.
                if (colors[index] != selectedColor) {
                    innerRow.setBackgroundColor(Color.rgb(50, 50, 50));
                }

                else {
                    // This light gray equals the pressed tint in ColorButtonTouchListener, which
                    // never resets a selected frame.
                    innerRow.setBackgroundColor(Color.rgb(200, 200, 200));
                }

                Button button = new Button(getContext());
                button.setBackgroundColor(colors[index]);
                // R.id.text1 holds the swatch color and R.id.text2 the selected flag; both ids
                // serve here only as tag keys.
                button.setTag(R.id.text1, colors[index]);
                button.setTag(R.id.text2, colors[index] == selectedColor);
                // Each button gets its own listener objects, but all of them share the single
                // ChoiceDialogListener created above.
                button.setOnClickListener(new ToolSelectListener(this, choiceDialogListener));
                button.setOnTouchListener(new ColorButtonTouchListener(this));

                // The frame's background shows through the button margins as a border.
                innerRow.addView(button, rowParams);

                row.addView(innerRow);
            }

            colorContainer.addView(row);
        }

        // Set the content view.
        this.setContentView(colorContainer);
    }
}
