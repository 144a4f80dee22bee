/*
 * Runs a local HTTP server that offers a newer firmware for the camera's variant and serves a
 * firmware image. Both firmware URL properties are pointed at this server before the app launches.
 * The test opens the firmware update screen, waits for the new-firmware message, clicks Update,
 * and waits until the camera's log shows an Upgrade entry. The server and both properties are torn
 * down in finally.
 */
package de.quadato.dahua.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.QUERY_DEVICE_LOG_PARAM;
import com.company.NetSDK.SDK_DEVICE_LOG_ITEM_EX;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The camera's firmware is compared with the version the update server names for its variant, and the update
 * is downloaded from that server and flashed to the camera. The update server runs on this machine
 * (settings firmware.server and firmware.download.server).
 */
@RunWith(RobolectricTestRunner.class)
public class IpcFirmwareUpdateTest {

	@Test
	public void newerFirmwareIsDownloadedAndFlashedToTheCamera() throws Exception {
		UserProfile profile = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true);
		// Port 0 lets the system choose a free port, and the real port is read back to build the
		// address set in both properties.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("firmware.server", address);
		System.setProperty("firmware.download.server", address);
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			app.waitFor(() -> app.activity().contentFragment != null
					&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			// The variant is taken from the logged-in IPC login, so the version JSON is keyed by
			// the name that login reports.
			String variant = ((DahuaIPCLogin) DahuaSdk.GetLogin(profile)).getVariant();
			// Version 2.900.0000000.1.R is offered for that variant, with its bin path pointing at
			// the second context served below.
			JSONObject versions = new JSONObject().put(variant, new JSONObject().put("version", "2.900.0000000.1.R").put("bin", "/firmware.bin"));
			serve(server, "/shop/firmware/20x/version", versions.toString().getBytes(StandardCharsets.UTF_8));
			// The image is 200 KiB of zero bytes.
			serve(server, "/firmware.bin", new byte[200 * 1024]);
			// The server starts only after both contexts are registered.
			server.start();
			// Write permission for external storage is granted before the update screen opens.
			shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			app.open("GotoIpcFirmwareUpdate", null);
			// The update button is clicked only after the new-firmware message is shown.
			app.waitForText(app.activity().getString(R.string.newfirmware_message));
			app.activity().findViewById(R.id.btnUpdate).performClick();
			app.waitFor(() -> loggedOperations().contains("Upgrade"));
		} finally {
			// The server is stopped and both properties are cleared even when the test fails, so
			// later tests see neither of them.
			server.stop(0);
			System.clearProperty("firmware.server");
			System.clearProperty("firmware.download.server");
		}
	}

	private static void serve(HttpServer server, String path, byte[] body) {
		server.createContext(path, exchange -> {
			// A HEAD request gets status 200, a Content-Length header and, through the -1, no
			// body, so a client can learn the size without downloading.
			if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
				return;
			}
			// Every other method gets the full body with its length declared up front; an
			// IOException during the write is swallowed.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			} catch (IOException ignored) {
				// the client went away
			}
		});
	}

	/** The operations in the camera's log, as a session of the test's own reads them. */
	@SuppressWarnings("deprecation")
	private static String loggedOperations() {
		// Reads the camera's log through a login of its own and returns each logged operation on
		// its own line.
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", "admin", 20, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			QUERY_DEVICE_LOG_PARAM query = new QUERY_DEVICE_LOG_PARAM();
			query.stuStartTime.dwYear = 2000;
			query.stuStartTime.dwMonth = query.stuStartTime.dwDay = 1;
			query.stuEndTime.dwYear = 2100;
			query.stuEndTime.dwMonth = query.stuEndTime.dwDay = 1;
			query.nEndNum = 99;
			SDK_DEVICE_LOG_ITEM_EX[] items = new SDK_DEVICE_LOG_ITEM_EX[100];
			for (int i = 0; i < items.length; i++)
				items[i] = new SDK_DEVICE_LOG_ITEM_EX();
			INetSDK.QueryDeviceLog(handle, query, items, new Integer(0), 5000);
			StringBuilder operations = new StringBuilder();
			for (SDK_DEVICE_LOG_ITEM_EX item : items)
				operations.append(new String(item.szOperation, StandardCharsets.UTF_8).trim()).append('\n');
			return operations.toString();
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
