package de.quadato.common.p2p;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.threading.Async;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.AwaiterUtils;

/** A cloud channel's set-up (its ICE4J and connector) as the app's channel requests make it. */
@RunWith(RobolectricTestRunner.class)
public class IceConnectorTest {

    /**
     * Cancelling a set-up ends the wait for its channel (matchesChannel's, held under ICE4J's lock that every other
     * channel needs) at once, not at that wait's timeout.
     */
    @Test
    public void aCancelledSetUpStopsWaitingForItsChannel() {
        UserProfile profile = new UserProfile("Cloud", "001d94000001", DeviceType.XT3.getQRCodePort(), "admin", "secret", DeviceType.XT3, false, true);
        ICE4J ice = new ICE4J(profile, true, true, false, false, null, "token", null);
        IceConnectorImplementation connector = (IceConnectorImplementation) IceConnectionManager.getConnector(ice.getKey());
        Async.Start(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            ice.cancel();
        });
        long start = System.currentTimeMillis();
        assertFalse(AwaiterUtils.awaitTimeout(connector, 20000));
        assertTrue(System.currentTimeMillis() - start < 5000);
        ice.close();
    }
}
