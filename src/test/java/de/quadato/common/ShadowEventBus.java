package de.quadato.common;

import android.os.Handler;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Host adaptation for Robolectric: Android's runtime lets EventBus invoke a public subscriber method of a class that
 * is not public (the app has many: package-private listeners, anonymous subscribers); the JVM refuses that with
 * IllegalAccessException. This makes the method accessible first, as ART needs no such step.
 */
@Implements(className = "org.greenrobot.eventbus.EventBus", isInAndroidSdk = false)
public class ShadowEventBus {

	@Implementation
	protected void invokeSubscriber(@ClassName("org.greenrobot.eventbus.Subscription") Object subscription, Object event) throws Exception {
		Object subscriber = field(subscription, "subscriber");
		Method method = (Method) field(field(subscription, "subscriberMethod"), "method");
		method.setAccessible(true);
		try {
			method.invoke(subscriber, event);
		} catch (InvocationTargetException e) {
			Log.e("EventBus", "Could not dispatch event: " + event.getClass() + " to subscribing class " + subscriber.getClass(), e.getCause());
		}
	}

	/**
	 * Host adaptation, called at each test's launch (AppSession): the host empties the main looper's queue at each
	 * test's reset while the default bus lives on, so a test that ends with the bus's main-thread poster's message
	 * pending leaves the poster busy for good (handlerActive), and no later post from another thread reaches a
	 * main-thread subscriber. A poster whose message is gone drops the ended test's posts and is idle again.
	 */
	public static void resetMainPoster() {
		try {
			Handler poster = (Handler) field(EventBus.getDefault(), "mainThreadPoster");
			synchronized (poster) {
				if (!poster.hasMessages(0)) {
					Object queue = field(poster, "queue");
					Method poll = queue.getClass().getDeclaredMethod("poll");
					poll.setAccessible(true);
					while (poll.invoke(queue) != null) ;
					Field active = poster.getClass().getDeclaredField("handlerActive");
					active.setAccessible(true);
					active.setBoolean(poster, false);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
