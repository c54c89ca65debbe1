/*
 * Stand-in for the support library's JobIntentService. enqueueWork makes the service on the
 * caller's thread (as the system makes services on the main thread, so Handlers made by the service
 * belong to that thread's looper), gives it the caller's application context and runs onHandleWork
 * on a background thread: AsyncTask.SERIAL_EXECUTOR, one piece of work after the other in the order
 * enqueued. Whoever needs to wait for the work puts a task of its own on AsyncTask.SERIAL_EXECUTOR
 * and waits for that one to run.
 */
package android.support.v4.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

public abstract class JobIntentService extends Service {

	public static void enqueueWork(Context context, Class<?> cls, int jobId, final Intent work) {
		final JobIntentService service;
		try {
			service = (JobIntentService) cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Unable to create service " + cls.getName(), e);
		}
		// onCreate and onDestroy never run, unlike a service the system starts.
		service.attachBaseContext(context.getApplicationContext());
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				service.onHandleWork(work);
			}
		});
	}

	protected abstract void onHandleWork(Intent intent);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
