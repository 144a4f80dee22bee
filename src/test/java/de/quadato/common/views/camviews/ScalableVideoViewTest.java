/*
 * Lets Robolectric's ShadowMediaPlayer back ScalableVideoView's player, with clip.mp4 registered
 * through addMediaInfo before any setDataSource. The tests check three things. Mute and unmute
 * must set the player's volume. A mute given before a player exists must hold after prepare. A
 * texture available before the player must be passed on to it through onSurfaceTextureAvailable.
 */
package de.quadato.common.views.camviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Mute and unmute reach the player, a mute set before the player is applied when it is prepared,
 * and a new player gets the view's texture when it is already available.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalableVideoViewTest {

    private static ScalableVideoView viewWithClip(Activity activity) throws Exception {
        // The shadow player needs MediaInfo for a data source before it accepts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo());
        final ScalableVideoView view = new ScalableVideoView(activity);
        view.setDataSource("clip.mp4");
        return view;
    }

    @Test
    public void unmuteAfterMuteRestoresThePlayersVolume() throws Exception {
        final ScalableVideoView view = viewWithClip(Robolectric.buildActivity(Activity.class).setup().get());
        // mediaPlayer is read as a field to inspect the shadow's volumes.
        final ShadowMediaPlayer player = shadowOf(view.mediaPlayer);

        view.mute();
        assertTrue(view.isMuted());
        // Mute leaves the player's volume at 0.
        assertEquals(0f, player.getLeftVolume(), 0f);

        view.unmute();
        assertFalse(view.isMuted());
        // Unmute sets both channels back to 1.
        assertEquals(1f, player.getLeftVolume(), 0f);
        assertEquals(1f, player.getRightVolume(), 0f);
    }

    @Test
    public void aMuteBeforeThePlayerSilencesItOnPrepare() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ScalableVideoView view = new ScalableVideoView(activity);
        // No data source yet, so the mute is only recorded on the view.
        view.mute();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo());
        view.setDataSource("clip.mp4");
        view.mediaPlayer.setVolume(1f, 1f); // as a new player plays, where the host's starts at 0

        // prepare must apply the recorded mute again, bringing the volume from 1 back to 0.
        view.prepare();

        assertTrue(view.isMuted());
        assertEquals(0f, shadowOf(view.mediaPlayer).getLeftVolume(), 0f);
    }

    @Test
    public void aNewPlayerGetsTheTextureThatIsAlreadyAvailable() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SurfaceTexture[] handed = {null};
        // The override records which texture reaches the callback and then keeps the view's own
        // handling.
        final ScalableVideoView view = new ScalableVideoView(activity) {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                handed[0] = surfaceTexture;
                super.onSurfaceTextureAvailable(surfaceTexture, width, height);
            }
        };
        view.setSurfaceTexture(new SurfaceTexture(0)); // available before there is a player
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo());

        // Creating the player here must call onSurfaceTextureAvailable with the texture set
        // earlier.
        view.setDataSource("clip.mp4");

        // assertSame demands the very texture object, not an equal one.
        assertSame(view.getSurfaceTexture(), handed[0]);
    }
}
