package de.quadato.common;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

/**
 * Host adaptation: the system's job service hands work that a JobIntentService enqueues to that service on a
 * background thread; Robolectric's JobScheduler only records the job. This one also runs the work: it creates the
 * service named by the job, calls its onHandleWork with the work's intent on a worker thread and destroys it after.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobSchedulerRunningWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

	@Implementation
	@Override
	public int enqueue(JobInfo job, JobWorkItem work) {
		int result = super.enqueue(job, work);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(job.getService().getClassName());
			ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
			Method onHandleWork = findOnHandleWork(type);
			onHandleWork.setAccessible(true);
			Intent intent = work.getIntent();
			Handler main = new Handler(Looper.getMainLooper());
			new Thread(() -> {
				try {
					onHandleWork.invoke(controller.get(), intent);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				} finally {
					main.post(controller::destroy);
				}
			}, "job " + type.getSimpleName()).start();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	private static Method findOnHandleWork(Class<?> type) throws NoSuchMethodException {
		for (Class<?> c = type; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals("onHandleWork") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == Intent.class)
					return m;
		throw new NoSuchMethodException(type + ".onHandleWork");
	}
}
