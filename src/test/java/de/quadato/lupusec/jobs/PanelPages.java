package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.quadato.lupusec.AppSession;

/**
 * For the jobs whose screens are the panel's own web pages (scenes, automations, settings): the app loads the page in
 * its web view and hands the page the profile's credentials and its token; the page's script then posts to the panel.
 * The host runs no script, so the test sends the page's post with exactly what the app's web view client handed over.
 */
final class PanelPages {

	private PanelPages() {
	}

	/** Runs the main looper with its clock until the condition holds (the app's polling runs on delayed messages). */
	static void until(AppSession app, BooleanSupplier condition) {
		app.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	static WebView webView(AppSession app) {
		return find(app.activity().contentFragment.getView());
	}

	private static WebView find(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the screen and waits until its web view loaded the given page of the panel. */
	static WebView openPage(AppSession app, String action, String parameter, String page) {
		app.open(action, parameter);
		String url = "http://127.0.0.1:" + app.panel.getPort() + "/setting/get.htm?page=" + page;
		until(app, () -> webView(app) != null && url.equals(shadowOf(webView(app)).getLastLoadedUrl()));
		return webView(app);
	}

	/**
	 * Posts as the loaded page would: the panel's 401 names the realm, the web view client answers it with the
	 * credentials it hands out, and the page's token request is answered by the client. Returns the panel's answer.
	 */
	static String postAsPage(AppSession app, WebView view, String action, String form) throws IOException {
		String base = "http://127.0.0.1:" + app.panel.getPort();
		WebViewClient client = shadowOf(view).getWebViewClient();
		HttpURLConnection page = (HttpURLConnection) new URL(base + "/setting/get.htm").openConnection();
		assertEquals(401, page.getResponseCode());
		Matcher realm = Pattern.compile("realm=\"([^\"]*)\"").matcher(page.getHeaderField("WWW-Authenticate"));
		realm.find();
		String[] credentials = new String[2];
		client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				credentials[0] = username;
				credentials[1] = password;
			}

			@Override
			public void cancel() {
			}
		}, "127.0.0.1", realm.group(1));
		assertNotNull("the web view client gave the page no credentials", credentials[0]);
		WebResourceResponse tokenAnswer = client.shouldInterceptRequest(view, base + "/action/tokenGet");
		assertNotNull("the web view client handed the page no token", tokenAnswer);
		String token = read(tokenAnswer.getData()).replaceAll("(?s).*\"message\"\\s*:\\s*\"([^\"]*)\".*", "$1");

		HttpURLConnection post = (HttpURLConnection) new URL(base + "/action/" + action).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
				.encodeToString((credentials[0] + ":" + credentials[1]).getBytes(StandardCharsets.UTF_8)));
		post.setRequestProperty("X-Token", token);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return read(post.getInputStream());
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
