/*
 * Runs DahuaPresetAvailabilityTestTask on the test thread against a local HttpServer that plays
 * the camera. ptz.cgi reports presets 1 to 255 and no tour support; configManager.cgi lists two
 * enabled presets named Gate and Door. The task is given only the MJPEG video URL. The server
 * answers just the two CGI paths, so it must reach them on that URL's host and port. The result
 * built from the task and its background return value must offer presets without tours, and the
 * task keeps the presets it read by index.
 */
package de.quadato.common.types.camera.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.quadato.common.types.camera.CamView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The preset test against a Dahua camera's CGI: the presets it reads are offered whether or not the
 * camera's PTZ protocol knows tours.
 */
@RunWith(RobolectricTestRunner.class)
public class DahuaMjpgFeaturesFactoryTest {

    /**
     * A new server is started before and stopped after each test.
     */
    private HttpServer camera;

    @Before
    public void startCamera() throws IOException {
        // Port 0 lets the system pick a free loopback port; a backlog of 0 uses the system
        // default.
        camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        camera.createContext("/cgi-bin/ptz.cgi", exchange -> answer(exchange,
                "caps.Preset=true\r\ncaps.PresetMin=1\r\ncaps.PresetMax=255\r\ncaps.Tour=false\r\n"));
        // Entries [0][0] and [0][1] are read back as preset indices 1 and 2.
        camera.createContext("/cgi-bin/configManager.cgi", exchange -> answer(exchange,
                "table.PtzPreset[0][0].Enable=true\r\ntable.PtzPreset[0][0].Name=Gate\r\n"
                        + "table.PtzPreset[0][1].Enable=true\r\ntable.PtzPreset[0][1].Name=Door\r\n"));
        camera.start();
    }

    @After
    public void stopCamera() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        camera.stop(0);
    }

    @Test
    public void presetsOfACameraWithoutToursAreAvailable() {
        DahuaMjpgFeaturesFactory.DahuaPresetAvailabilityTestTask<CamView> task = new DahuaMjpgFeaturesFactory.DahuaPresetAvailabilityTestTask<>(
                null, null, null, "http://127.0.0.1:" + camera.getAddress().getPort() + "/cgi-bin/mjpg/video.cgi");

        DahuaMjpgFeaturesFactory.DahuaPresetAvailabilityTestResult result =
                new DahuaMjpgFeaturesFactory.DahuaPresetAvailabilityTestResult(task, task.runInBackground(null));

        assertTrue(result.hasPresetPoints());
        assertFalse(result.hasTour());
        assertEquals("Gate", task.presetPoints.getByPresetPointIndex(1).getName());
        assertEquals("Door", task.presetPoints.getByPresetPointIndex(2).getName());
    }

    /**
     * The body length is sent as a fixed Content-Length, and closing the body stream ends the
     * exchange.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
