package androidx.core.app;

/**
 * Base of the app's background job services (push handling and push registration). Work is
 * queued with {@link JobIntentService#enqueueWork} and handed to onHandleWork on a worker thread.
 */
public abstract class LupusJobIntentService extends JobIntentService {
}
