/*
 * Keeps process-wide static state for the app: the application instance, the app context, the UI
 * thread id and handler, the active locales, and a registry that maps weakly held activities to
 * their last lifecycle state. onCreate sets up most of this and then registers the instance for
 * its own lifecycle callbacks. After that, start and resume make an activity current, stop clears
 * it, and IsInBackground reads the registry. onCreate also sets up TLS on older Android versions
 * and builds the OkHttp client for AndroidNetworking; that client's connection pool is emptied on
 * every activity stop. Static helpers that read uiThreadId or uiHandler depend on onCreate having
 * run first.
 */
package de.quadato.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.strictmode.Violation;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.ssl.CertificatePinningProvider;
import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.AutoDisposeHandler;
import de.quadato.common.types.LauncherActivity;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import me.drakeet.support.toast.ToastCompat;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.TlsVersion;

import org.minidns.dnsserverlookup.android21.AndroidUsingLinkProperties;

@SuppressWarnings({"SpellCheckingInspection"})
@Keep
public class ApplicationContextProvider extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ApplicationContextProvider.class.getSimpleName();
    // Permit-all policy swapped in around work that may touch disk or network on the main thread;
    // the caller's policy is restored in a finally block.
    private static final StrictMode.ThreadPolicy TemporaryPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    // Keys are WeakReferences, which compare by identity, so finding an activity means iterating
    // and comparing referents. Entries whose activity was collected are pruned lazily by whichever
    // method iterates next.
    private static final Map<WeakReference<Activity>, ActivityState> activities = Collections.synchronizedMap(new HashMap<>());
    private static final ConcurrentArrayList<OnDestroyedObserver> onDestroyedListeners = new ConcurrentArrayList<>();
    // Assigned in the constructor, so it exists before onCreate, while uiThreadId and uiHandler
    // are only set inside onCreate.
    private static ApplicationContextProvider application;
    // Null until onCreate assigns getApplicationContext().
    private static volatile Context appContext;
    // Set on every activity start and resume; cleared only when that same activity stops.
    private static WeakReference<Activity> currentActivity;
    // Locale last returned by Strings.applyLocale, assigned only by SetLanguage and
    // onActivityCreated.
    private static Locale currentLocale;
    private static Locale initialLocale;
    // Captured from Locale.getDefault() in onCreate and used by SetLanguage when it is given null.
    private static Locale uiLanguage;
    // Null means not yet resolved; IsDebugable fills it on first use.
    private static volatile Boolean debuggable = null;
    // Survives SetCurrentActivity(null), so it still names the last started or resumed activity
    // after everything has stopped.
    private static Class<? extends Activity> lastActivityClass = null;
    // Shared with the OkHttp client; stays null if onCreate's networking setup throws before it is
    // assigned.
    private static ConnectionPool connectionPool;
    private AutoDisposeHandler uiHandler;
    private long uiThreadId;
    // Class of the first activity passed to onActivityCreated; never reset afterwards.
    private Class<? extends Activity> startUpActivity;

    // Runs before attachBaseContext and onCreate. It sets the SAX driver system property,
    // publishes the instance and registers the exit hook.
    public ApplicationContextProvider() {
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        application = this;
        PlanGcOnExit();
    }

    // False while ModalService is starting; otherwise the result of IsInBackground.
    public static boolean CanCleanUp() {
        return ModalService.IsServiceStarting() ? false : IsInBackground();
    }

    // Runs the callback inline when already on the UI thread and posts it otherwise. It needs
    // onCreate to have set uiThreadId and uiHandler.
    public static void EnsureUiThread(Runnable callback) {
        if (Thread.currentThread().getId() != application.uiThreadId) {
            application.RunOnUiThreadInternal(callback);
        } else {
            callback.run();
        }
    }

    // Returns a snapshot of the live activities in HashMap order, dropping entries whose activity
    // has been collected.
    public static synchronized ReadOnlyCollection<Activity> GetActivities() {
        Set<WeakReference<Activity>> keySet = activities.keySet();
        ArrayList<Activity> result = new ArrayList<>();

        Activity curActivity = null;
        // Iterating over a copy of the keys lets the loop remove entries without a
        // ConcurrentModificationException.
        for (WeakReference<Activity> key : new ArrayList<>(keySet)) {
            if (null != key) {
                curActivity = key.get();
                if (null != curActivity) {
                    result.add(curActivity);
                } else {
                    activities.remove(key);
                }
            }
        }
        return ReadOnlyCollection.fromIterable(result);
    }

    public static ApplicationContextProvider GetApplication() {
        return application;
    }

    public static List<String> GetAvailableLanguageTags() {
        // Maps each locale from Strings.getSupportedLocales() to a tag through
        // Strings.ToLanguageTag.
        return CollectionsUtil.Select(Strings.getSupportedLocales(), Strings::ToLanguageTag);
    }

    public static List<Locale> GetAvailableLanguages() {
        return Strings.getSupportedLocales();
    }

    public static synchronized Context GetContext() {
        return appContext;
    }

    // Null when no activity is started or resumed, or when the referent has been collected.
    public static synchronized Activity GetCurrentActivity() {
        WeakReference<Activity> cur = currentActivity;
        if (cur != null)
            return cur.get();
        return null;
    }

    @NonNull
    public static Locale GetLanguage() {
        return currentLocale;
    }

    public static synchronized Class<? extends Activity> GetLastActivityClass() {
        return lastActivityClass;
    }

    @NonNull
    public static Locale GetUILanguage() {
        return uiLanguage;
    }

    public static void gc() {
        gc(false);
    }

    // With awaitFinalization, an object is dropped and System.gc() is called until the weak
    // reference to it clears, which proves at least one collection ran. This loop has no upper
    // bound.
    public static void gc(boolean awaitFinalization) {
        if (awaitFinalization) {
            //Assure GC execution
            Object o = new Object();
            WeakReference<Object> ref = new WeakReference<Object>(o);
            o = null;
            while (ref.get() != null) {
                System.gc();
            }
        } else {
            System.gc();
        }
    }

    public static void gc(int tries) {
        gc(tries, false);
    }

    // For example, tries 3 runs three collections and 0 runs none; a negative count keeps
    // decrementing until it wraps around to zero.
    public static void gc(int tries, boolean awaitFinalization) {
        while (tries-- != 0) {
            gc(awaitFinalization);
        }
    }

    // Shows a toast with the violation message and prints its stack trace.
    private static void onViolation(Violation violation) {
        ShowToast("Violation: " + violation.getMessage());
        violation.printStackTrace();
    }

    public static boolean isOnUiThread() {
        // Compares against the thread behind uiHandler's looper, unlike IsOnUiThread, which
        // compares against the id stored in onCreate.
        return Thread.currentThread().getId() == ApplicationContextProvider.GetApplication().uiHandler.getLooper().getThread().getId();
    }

    // On the first call, reads ReleaseConfig.DEBUG. When it is true, wraps the existing default
    // uncaught-exception handler so that OnUncaughtException runs first and the previous handler
    // still receives the exception.
    public static boolean IsDebugable() {
        if (debuggable == null) {
            debuggable = ReleaseConfig.DEBUG;
            if (debuggable) {
                Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                    OnUncaughtException(thread, throwable);
                    if (null != previous)
                        previous.uncaughtException(thread, throwable);
                });
            }
        }
        return debuggable;
    }

    // True only when there is no current activity and a live LauncherActivity in the registry is
    // in the Stopped state. With no launcher activity registered, the result is false.
    public static boolean IsInBackground() {
        Activity currentActivity = GetCurrentActivity();
        if (currentActivity != null)
            return false;

        //Without a current activity, the app counts as background once the launcher activity is stopped
        WeakReference<Activity> launcherActivity = null;
        Activity act = null;
        // When several LauncherActivity instances are registered, the one met last in iteration
        // order is the one checked.
        for (WeakReference<Activity> res : new ArrayList<>(activities.keySet())) {
            if (null != res) {
                act = res.get();
                if (null != act) {
                    if (act instanceof LauncherActivity) {
                        launcherActivity = res;
                    }
                } else {
                    activities.remove(res);
                }
            }
        }

        // The lookup succeeds because launcherActivity is the exact key object taken from the map.
        return null != launcherActivity && activities.get(launcherActivity) == ActivityState.Stopped;
    }

    /**
     * Try writing exception to logfile.
     */
    private static void OnUncaughtException(Thread thrd, Throwable ex) {
        if (ReleaseConfig.WRITE_UNHANDLED_EXCEPTION_FILE) {
            // The file name carries the current time in milliseconds, so each crash gets its own
            // dump.
            FileSystemUtil.IntelliFile dumpFile = FileSystemUtil.CreateFile(4, "uncaught_exception_" + System.currentTimeMillis() + ".txt");
            PrintWriter pw = null;
            if (dumpFile != null) {
                try {
                    // A failure to create the file is only logged; the write below is still
                    // attempted.
                    if (!dumpFile.exists()) {
                        if (!dumpFile.createNewFile()) {
                            Log.e(TAG, "Some error creating log file " + dumpFile.getAbsolutePath());
                        }
                    }
                } catch (IOException ioEx1) {
                    Log.e(TAG, "IoException creating logFile: " + ioEx1.getMessage());
                    ioEx1.printStackTrace();
                }

                try {
                    // Auto-flush is enabled, and the explicit flush below pushes out the buffered
                    // stack trace before close.
                    pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dumpFile.openWrite())), true);

                    // One header line of timestamp, tab, TAG and the thread and exception,
                    // followed by the stack trace.
                    pw.println(new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss.SSS", Locale.getDefault()).format(new Date()) + "\t"
                            + TAG + "\t" + "Thread " + thrd + " throws exception: " + ex);
                    if (ex != null) {
                        ex.printStackTrace(pw);
                    }
                    pw.flush();
                } catch (IOException ioEx) {
                    Log.w(TAG, "IoException writing logFile: " + ioEx);
                    ex.toString();
                } finally {
                    if (pw != null) {
                        pw.close();
                    }
                }
            }
            // The exception also goes to standard error, whether or not the file could be written.
            if (ex != null) {
                ex.printStackTrace();
            }
        }
    }

    // Always posts, even from the UI thread, so the callback runs later. Nothing happens when no
    // instance has been constructed.
    public static void RunOnUiThread(Runnable callback) {
        if (null != application) {
            application.RunOnUiThreadInternal(callback);
        }
    }

    // Clears the old weak reference before replacing it. A null argument leaves lastActivityClass
    // untouched.
    private static void SetCurrentActivity(Activity act) {
        if (null != currentActivity) {
            currentActivity.clear();
            currentActivity = null;
        }

        if (null != act) {
            currentActivity = new WeakReference<Activity>(act);
            lastActivityClass = act.getClass();
        }
    }

    // Null or empty text is ignored. The forced post lets background threads show toasts, which
    // use the current activity or else the app context.
    public static void ShowToast(String text) {
        if (!StringUtil.IsNullOrEmpty(text)) {
            RunOnUiThread(() -> {
                ToastCompat.makeText(MiscUtil.GetValueOrDefault(GetCurrentActivity(), GetContext()), text, Toast.LENGTH_SHORT).show();
            }, true);
        }
    }

    // Dumps the logcat buffer through "logcat -d" into a file named after the current date. An
    // IOException prints its trace; every other Throwable is swallowed.
    private static void WriteLogCat() {
        try {
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }
            String result = log.toString();
            FileSystemUtil.IntelliFile file = FileSystemUtil.CreateFile(4, DateUtil.ToExactDateString(new Date(System.currentTimeMillis())) + ".txt");
            if (null != file) {
                FileOutputStream out = file.openWrite();
                OutputStreamWriter writer = new OutputStreamWriter(out);
                writer.write(result);
                writer.flush();
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            /*ignore*/
        }
    }

    /**
     * Returns the default locale at the time the application was created.
     *
     * @return The initial language the application was loaded with
     */
    @NonNull
    public static Locale getInitialLocale() {
        return initialLocale;
    }

    public static boolean IsOnUiThread() {
        // Depends on uiThreadId, which stays at its default until onCreate runs.
        return Thread.currentThread().getId() == application.uiThreadId;
    }

    public static void AddOnDestroyedObserver(OnDestroyedObserver observer) {
        // Observers are called in onTerminate.
        onDestroyedListeners.add(observer);
    }

    public static boolean RemoveOnDestroyedObserver(OnDestroyedObserver observer) {
        return onDestroyedListeners.remove(observer);
    }

    private static void PlanGcOnExit() {
        // The hook thread is marked as a daemon and runs a single collection when the runtime
        // shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            {
                setDaemon(true);
            }

            @Override
            public void run() {
                gc();
            }
        });
    }

    // A null language falls back to uiLanguage. A RuntimeException from applyLocale returns false
    // and leaves currentLocale unchanged.
    public static boolean SetLanguage(@Nullable Locale language) {
        try {
            currentLocale = Strings.applyLocale(null == language ? uiLanguage : language);
            return true;
        } catch (RuntimeException ignore) {
            return false;
        }
    }

    // Checks only names at the top level of the assets folder; an IOException counts as not
    // available.
    private boolean IsAssetAvailable(String name) {
        try {
            return CollectionsUtil.GetList(getAssets().list(""))
                    .contains(name);
        } catch (IOException ex) {
            if (IsDebugable())
                ex.printStackTrace();

            return false;
        }
    }

    private void RunOnUiThreadInternal(Runnable runnable) {
        // Every post to the UI thread made by this class funnels through this call.
        uiHandler.postDispose(runnable);
    }

    // With force set, the post is first moved to an Async thread, so it is made off the calling
    // thread; without force, it posts directly.
    public static void RunOnUiThread(Runnable callback, boolean force) {
        if (force) {
            Async.Start(() -> {
                if (null != application) {
                    application.RunOnUiThreadInternal(callback);
                }
            });
        } else {
            RunOnUiThread(callback);
        }
    }

    // Async.StartDelayed waits for delay before the callback is posted to the UI thread.
    public static void RunOnUiThread(Runnable callback, @IntRange(from = 0) int delay) {
        Async.StartDelayed(() -> {
            if (null != application) {
                application.RunOnUiThreadInternal(callback);
            }
        }, delay);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex needs the base context attached, so it follows the call to super.
        MultiDex.install(this);
    }

    @Override
    public synchronized void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        if (IsDebugable()) {
            Log.d(TAG, "USING LOCALE: " + Locale.getDefault());
        }

        //Re-apply the current system locale when it differs from the one in use
        if (currentLocale != Strings.getCurrentLocale()) {
            currentLocale = Strings.applyLocale(Strings.getCurrentLocale());
        }

        if (null == startUpActivity) {
            startUpActivity = activity.getClass();
        }
        // Each creation adds a fresh weak key in the Created state; the other callbacks only
        // update keys found here.
        activities.put(new WeakReference<>(activity), ActivityState.Created);
    }

    // Removes the destroyed activity's entry and collects. When the registry is empty, it also
    // runs pending finalizers.
    @Override
    public synchronized void onActivityDestroyed(@NonNull Activity activity) {

        Activity act = null;
        for (WeakReference<Activity> key : new ArrayList<>(activities.keySet())) {
            if (null == key) {
                continue;
            }
            act = key.get();
            if (null == act) {
                activities.remove(key);
                continue;
            }
            if (act == activity) {
                activities.remove(key);
                gc();
                break;
            }
        }

        if (activities.size() == 0) {
            Runtime.getRuntime().runFinalization();
        }
    }

    // Marks the entry Paused. An activity that was never registered through onActivityCreated is
    // left out.
    @Override
    public synchronized void onActivityPaused(@NonNull Activity activity) {

        Activity act = null;
        for (WeakReference<Activity> key : new ArrayList<>(activities.keySet())) {
            if (null == key) {
                continue;
            }
            act = key.get();
            if (null == act) {
                activities.remove(key);
                continue;
            }
            if (act == activity) {
                activities.put(key, ActivityState.Paused);
                break;
            }
        }
    }

    @Override
    public synchronized void onActivityResumed(@NonNull Activity activity) {
        // A resumed activity stops ModalService when that is allowed, then becomes the current
        // activity.
        if (ModalService.IsAllowed()) {
            ModalService.StopServiceIfRunning();
        }
        SetCurrentActivity(activity);

        Activity act = null;
        for (WeakReference<Activity> key : new ArrayList<>(activities.keySet())) {
            if (null == key) {
                continue;
            }
            act = key.get();
            if (null == act) {
                activities.remove(key);
                continue;
            }
            if (act == activity) {
                activities.put(key, ActivityState.Resumed);
                break;
            }
        }
    }

    @Override
    public synchronized void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    // Same as onActivityResumed, but records the Started state.
    @Override
    public synchronized void onActivityStarted(@NonNull Activity activity) {
        if (ModalService.IsAllowed()) {
            ModalService.StopServiceIfRunning();
        }
        SetCurrentActivity(activity);

        Activity act = null;
        for (WeakReference<Activity> key : new ArrayList<>(activities.keySet())) {
            if (null == key) {
                continue;
            }
            act = key.get();
            if (null == act) {
                activities.remove(key);
                continue;
            }
            if (act == activity) {
                activities.put(key, ActivityState.Started);
                break;
            }
        }
    }

    @Override
    public synchronized void onActivityStopped(@NonNull Activity activity) {
        // Android starts and resumes the next activity before stopping the previous one, so the
        // current activity is cleared only when it is the one being stopped.
        if (activity == GetCurrentActivity()) {
            SetCurrentActivity(null);
        }

        Activity act = null;
        for (WeakReference<Activity> key : new ArrayList<>(activities.keySet())) {
            if (null == key) {
                continue;
            }
            act = key.get();
            if (null == act) {
                activities.remove(key);
                continue;
            }
            if (act == activity) {
                activities.put(key, ActivityState.Stopped);
                break;
            }
        }

        gc();

        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        // evictAll closes idle pooled sockets, so strict-mode checks are relaxed for the main
        // thread while it runs.
        StrictMode.setThreadPolicy(TemporaryPolicy);
        try {
            if (null != connectionPool)
                connectionPool.evictAll();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        if (ReleaseConfig.WRITE_LOGCAT_ON_LEAVE)
            new Thread(ApplicationContextProvider::WriteLogCat).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //As of SDK 21 there is "native" support for vector graphics
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        // Below API 22, the Play Services security provider is installed and a TLSv1.2 context
        // becomes the default. Failures are printed and startup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            //Register new ssl if supported
            StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(TemporaryPolicy);
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
                SSLContext.setDefault(sslContext);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException |
                    KeyManagementException e) {
                e.printStackTrace();
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        }

        appContext = getApplicationContext();

        // Sets up minidns's Android DNS server lookup with the app context.
        AndroidUsingLinkProperties.setup(appContext);

        try {//Initialize Fast Android Networking
            // The client uses HTTP/1.1 only, no redirects from HTTPS, no retries, no cache and a
            // dispatcher on a two-thread pool. Any exception skips AndroidNetworking.initialize
            // entirely.
            ScheduledExecutorService ses = Executors.newScheduledThreadPool(2);
            Dispatcher dispatcher = new Dispatcher(ses);
            CertificatePinningProvider.SetDynamicPinningEnabled(true);
            CertificatePinningProvider.Enable();
            SSLSocketFactory sslSocketFactory = SSLContextProvider.GetSocketFactory();
            X509TrustManager trustManager = SSLContextProvider.GetTrustManager();
            HostnameVerifier hostnameVerifier = SSLContextProvider.GetHostnameVerifier();
            connectionPool = new ConnectionPool();
            OkHttpClient okHttp = new OkHttpClient.Builder()
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .followSslRedirects(false)
                    .retryOnConnectionFailure(false)
                    .cache(null)
                    .dispatcher(dispatcher)
                    .connectionPool(connectionPool).connectionSpecs(CollectionsUtil.GetList(new ConnectionSpec[]{
                            new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1).build()
                            , ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT
                    }))
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .hostnameVerifier(hostnameVerifier)
                    .build();
            AndroidNetworking.initialize(getApplicationContext(), okHttp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // onCreate runs on the main thread, so the id recorded next identifies the UI thread for
        // EnsureUiThread and IsOnUiThread.
        registerActivityLifecycleCallbacks(this);
        uiThreadId = Thread.currentThread().getId();
        uiHandler = new AutoDisposeHandler();
        // At startup, initialLocale and uiLanguage both take the same default locale.
        initialLocale = Locale.getDefault();

        uiLanguage = Locale.getDefault();

        ModuleLoader.updateRegisteredDeviceTypes();
    }

    @Override
    public void onLowMemory() {
        // Collects both before and after the framework's own low-memory handling.
        gc();
        super.onLowMemory();
        gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so these observers run only
        // where the framework invokes it.
        for (OnDestroyedObserver observer : onDestroyedListeners) {
            observer.onDestroyed();
        }
    }

    // There is no Destroyed state because onActivityDestroyed removes the entry instead.
    public enum ActivityState {
        Created, Started, Resumed, Paused, Stopped
    }

    public interface OnDestroyedObserver {
        void onDestroyed();
    }
}
