/*
 * Shows a popup anchored to a bare view with an empty item list, then asks Robolectric's shadow of
 * the application for the latest popup window and expects none to have been created.
 */
package de.quadato.common.views.popup;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A popup with no items shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    @Test
    public void aPopupWithNoItemsShowsNothing() {
        final Application app = RuntimeEnvironment.getApplication();
        Popup.Show(new View(app), Collections.<String>emptyList(), (item, data) -> { });
        assertNull(Shadows.shadowOf(app).getLatestPopupWindow());
    }
}
