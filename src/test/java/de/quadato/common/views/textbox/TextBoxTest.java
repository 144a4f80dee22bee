/*
 * Exercises TextBox's input filters and its drawing. The first two tests append straight to the
 * editable, which runs the box's active filters, so the result shows which filters survive
 * repeated setMaxLength or addFilter calls. The third renders the box into a bitmap and scans for
 * any pixel that is not transparent.
 */
package de.quadato.common.views.textbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new length limit replaces the old one for typed text too; a hidden border leaves the text drawn. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxTest {

    @Test
    public void aSecondMaxLengthLimitsTypedText() {
        final TextBox box = new TextBox(RuntimeEnvironment.getApplication());
        box.setMaxLength(5);
        // Appending six characters keeps only the first three, the limit set last.
        box.setMaxLength(3);
        box.getText().append("abcdef");
        assertEquals("abc", box.getText().toString());
    }

    @Test
    public void anAddedFilterReplacesOneOfItsClassForTypedText() {
        final TextBox box = new TextBox(RuntimeEnvironment.getApplication());
        box.addFilter(new InputFilter.AllCaps());
        box.addFilter(new InputFilter.LengthFilter(5));
        // The second LengthFilter takes the place of the first while AllCaps stays, so "abcdef"
        // comes out upper-cased and cut to three characters: "ABC".
        box.addFilter(new InputFilter.LengthFilter(3));
        box.getText().append("abcdef");
        assertEquals("ABC", box.getText().toString());
    }

    @Test
    public void aHiddenBorderStillDrawsTheText() {
        final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        final TextBox box = new TextBox(RuntimeEnvironment.getApplication());
        // With no background and black text, any pixel that is not transparent has to come from
        // the text itself.
        box.setBackground(null);
        box.setTextColor(Color.BLACK);
        box.getText().append("MMMM");
        box.setBorderVisible(false);
        parent.addView(box);
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 100);
        final Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        boolean drawn = false;
        // Both loops stop at the first drawn pixel; if none is found, all 200 × 100 = 20000 pixels
        // are checked.
        for (int x = 0; x < 200 && !drawn; x++) {
            for (int y = 0; y < 100 && !drawn; y++) {
                drawn = bitmap.getPixel(x, y) != Color.TRANSPARENT;
            }
        }
        assertTrue(drawn);
    }
}
