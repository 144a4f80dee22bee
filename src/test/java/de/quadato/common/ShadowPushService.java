package de.quadato.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Host stand-in for the push service, which issues the tokens that the push library hands the app: this install
 * gets a token made for it on first asking, kept in the app's storage, and newToken() replaces it and tells the
 * app's services for the push library's token events, as the service does when a token is renewed.
 */
@Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
public class ShadowPushService {

	private static final SecureRandom RANDOM = new SecureRandom();

	@Implementation
	protected Task<InstanceIdResult> getInstanceId() {
		String token = getToken(), id = store().getString("id", "");
		return Tasks.forResult(new InstanceIdResult() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getToken() {
				return token;
			}
		});
	}

	@Implementation
	protected String getToken() {
		String token = store().getString("token", null);
		return token != null ? token : issue();
	}

	/** Issues this install a new token and delivers it to the app, as the push service does. */
	public static String newToken() throws ReflectiveOperationException {
		String token = issue();
		Context context = RuntimeEnvironment.getApplication();
		for (String action : new String[] {"com.google.firebase.MESSAGING_EVENT", "com.google.firebase.INSTANCE_ID_EVENT"})
			for (ResolveInfo info : context.getPackageManager().queryIntentServices(new Intent(action).setPackage(context.getPackageName()), 0)) {
				Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
				if (service instanceof FirebaseMessagingService)
					((FirebaseMessagingService) service).onNewToken(token);
				else if (service instanceof FirebaseInstanceIdService)
					((FirebaseInstanceIdService) service).onTokenRefresh();
			}
		return token;
	}

	/**
	 * A token as the service shapes it: the install's instance id, ':', then a random string in base64url, whose
	 * alphabet ends in '-' and '_'; it starts with '_', so every token holds the ':' and '_' by which the app tells a
	 * token for Android (PushSubscription).
	 */
	private static String issue() {
		SharedPreferences store = store();
		String id = store.getString("id", base64url(8));
		String token = id + ":_" + base64url(104);
		store.edit().putString("id", id).putString("token", token).commit();
		return token;
	}

	/** That many random bytes in base64url without padding. */
	private static String base64url(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static SharedPreferences store() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("push-service-standin", Context.MODE_PRIVATE);
	}
}
