/*
 * Drives FosInfraredDelegate against a local HttpServer that plays the camera's CGIProxy.fcgi. It
 * records each command from the query and always answers result 0. Switching to On must send the
 * manual-mode config and then openInfraLed; switching to Off must send the same config and then
 * closeInfraLed. The delegate's infraredMode and ledOn must follow. The helper set() turns the
 * delegate's asynchronous callback into a blocking call with a latch, so the assertions run after
 * the camera has answered.
 */
package de.quadato.common.types.camera.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.camera.CamView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The infrared switch against a Foscam camera's CGI: manual mode first, then the LED opened for On
 * and closed for Off.
 */
@RunWith(RobolectricTestRunner.class)
public class FosMjpgFeaturesFactoryTest {

    private HttpServer camera;
    /**
     * The server's handler thread adds to this while the test thread reads it, hence the
     * copy-on-write list.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();

    @Before
    public void startCamera() throws IOException {
        camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        camera.createContext("/cgi-bin/CGIProxy.fcgi", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Keeps the text between "cmd=" and "&usr=", so parameters before the credentials
            // stay; "cmd=setInfraLedConfig&mode=1&usr=admin&pwd=secret" gives
            // "setInfraLedConfig&mode=1".
            commands.add(query.substring(query.indexOf("cmd=") + 4, query.indexOf("&usr=")));
            // Result 0 in the reply is what the delegate reads as success.
            byte[] body = "<CGI_Result>\n<result>0</result>\n</CGI_Result>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        camera.start();
    }

    @After
    public void stopCamera() {
        camera.stop(0);
    }

    @Test
    public void infraredOnOpensAndOffClosesTheLed() throws Exception {
        // The delegate starts in Off, so the first switch is a real change.
        FosMjpgFeaturesFactory.FosInfraredDelegate<CamView> infrared = newDelegate(InfraredMode.Off);
        assertTrue(set(infrared, InfraredMode.On));
        assertEquals(List.of("setInfraLedConfig&mode=1", "openInfraLed"), sent());
        assertEquals(InfraredMode.On, infrared.infraredMode);

        // Cleared so the next list holds only the Off switch's commands.
        commands.clear();
        assertTrue(set(infrared, InfraredMode.Off));
        assertEquals(List.of("setInfraLedConfig&mode=1", "closeInfraLed"), sent());
        assertEquals(InfraredMode.Off, infrared.infraredMode);
        // After Off the delegate also records the LED as closed.
        assertEquals(false, infrared.ledOn);
    }

    /** The commands in the order sent; the app's request may ask twice (first for an authentication challenge). */
    private List<String> sent() {
        // distinct keeps the first of each repeated command in the order it arrived.
        return commands.stream().distinct().collect(Collectors.toList());
    }

    private FosMjpgFeaturesFactory.FosInfraredDelegate<CamView> newDelegate(InfraredMode initial) {
        // Only the host and port of this stream URL are served; the delegate's commands go to
        // CGIProxy.fcgi there.
        return new FosMjpgFeaturesFactory.FosInfraredDelegate<>(null, null, "http://127.0.0.1:" + camera.getAddress().getPort()
                + "/cgi-bin/CGIStream.cgi?cmd=GetMJStream&usr=admin&pwd=secret", initial);
    }

    /**
     * The latch waits up to 10 seconds for the callback, and the AtomicBoolean carries its result
     * from the callback's thread; no callback fails the test.
     */
    private static boolean set(FosMjpgFeaturesFactory.FosInfraredDelegate<CamView> infrared, InfraredMode mode) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean();
        infrared.setInfraredMode(mode, result -> {
            success.set(result);
            done.countDown();
        });
        assertTrue("no answer for " + mode, done.await(10, TimeUnit.SECONDS));
        return success.get();
    }
}
