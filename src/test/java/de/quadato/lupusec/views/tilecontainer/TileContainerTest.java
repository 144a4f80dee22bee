/*
 * Attaches a `TileContainer` carrying a listener to a started activity's content view, then swaps
 * in a second listener. It checks each listener's `getTileContainer` link to see which one owns
 * the tile.
 */
package de.quadato.lupusec.views.tilecontainer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tile listener set on a shown tile takes the tile over from the one before it. */
@RunWith(RobolectricTestRunner.class)
public class TileContainerTest {

    @Test
    public void aNewListenerOnAShownTileTakesItOver() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TileContainer tile = new TileContainer(activity);
        // Both listeners are empty anonymous subclasses, so `getTileContainer` comes from
        // `TileListener` itself.
        final TileContainer.TileListener first = new TileContainer.TileListener() {};
        final TileContainer.TileListener second = new TileContainer.TileListener() {};
        tile.setTileListener(first);
        // The listener was set before the tile was shown. The following assert checks that the
        // link holds once the tile is in the activity.
        activity.setContentView(tile);
        assertSame(tile, first.getTileContainer());

        tile.setTileListener(second);
        // Setting a new listener must clear the old listener's link, not leave two listeners
        // pointing at one tile.
        assertNull(first.getTileContainer());
        assertSame(tile, second.getTileContainer());
    }
}
