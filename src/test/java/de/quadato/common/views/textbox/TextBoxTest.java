package de.quadato.common.views.textbox;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new length limit replaces the old one for typed text too. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxTest {

    @Test
    public void aSecondMaxLengthLimitsTypedText() {
        final TextBox box = new TextBox(RuntimeEnvironment.getApplication());
        box.setMaxLength(5);
        box.setMaxLength(3);
        box.getText().append("abcdef");
        assertEquals("abc", box.getText().toString());
    }

    @Test
    public void anAddedFilterReplacesOneOfItsClassForTypedText() {
        final TextBox box = new TextBox(RuntimeEnvironment.getApplication());
        box.addFilter(new InputFilter.AllCaps());
        box.addFilter(new InputFilter.LengthFilter(5));
        box.addFilter(new InputFilter.LengthFilter(3));
        box.getText().append("abcdef");
        assertEquals("ABC", box.getText().toString());
    }
}
