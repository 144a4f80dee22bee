/*
 * Tests whether a discovered XT node accepts its default login and, on newer firmware, also reads
 * its network settings, DDNS entry and firmware status before the setup wizard moves on. testNode
 * picks one of two background tasks from the device type and firmware. The task runs on the async
 * executor and reports to a result callback that receives the fragment. On success the callback
 * copies the task's profile and any settings it read into the fragment's context variables, then
 * calls persistAndGoNext. That method drops the firmware update page unless a newer firmware was
 * found. When the device is absent or locked out, the callback goes back instead.
 */
package de.quadato.lupusec.fragments.wizard;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.discovery.xt.XTDiscoveryNode;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable2;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.common.wizard.TestCallable;
import de.quadato.common.wizard.TestDefaultLoginTask;
import de.quadato.common.wizard.TestNodeLogin;
import de.quadato.common.wizard.WizardTask;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.core.adapter.setup.ddns.DdnsAdapter;
import de.quadato.lupusec.core.adapter.setup.ddns.DdnsEntry;
import de.quadato.lupusec.core.adapter.setup.network.NetworkAdapter;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class TestXTNodeLogin extends TestNodeLogin
{
    /**
     * DDNS entry read by the combined task; the plain login path never writes it.
     */
    @ContextVariable
    @Keep
    private DdnsEntry profileDdnsEntry;

    /**
     * True when the device reported DHCP; like the address, mask, gateway and DNS strings below,
     * it is written only by CombinedCallback.
     */
    @ContextVariable
    @Keep
    private boolean profileNetworkAuto = false;
    @ContextVariable
    @Keep
    private String profileNetworkDns1;
    @ContextVariable
    @Keep
    private String profileNetworkDns2;
    @ContextVariable
    @Keep
    private String profileNetworkGateway;
    @ContextVariable
    @Keep
    private String profileNetworkIpAddress;
    @ContextVariable
    @Keep
    private String profileNetworkMask;
    @ContextVariable
    @Keep
    private FirmwareVersion firmware = null;

    /**
     * Set to true by either callback just before persistAndGoNext, and only after a test that
     * found the device present and not locked out.
     */
    @ContextVariable
    @Keep
    private boolean nodeTestSuccessful = false;

    /**
     * Decides in persistAndGoNext whether the update page stays; CombinedCallback resets it to
     * false and sets it again only from the firmware check.
     */
    @ContextVariable
    @Keep
    private boolean isNewFwAvailable;

    /**
     * This field and currentFirmware hold the two versions that set isNewFwAvailable; both stay
     * null when no usable firmware check answer came back.
     */
    @ContextVariable
    @Keep()
    private FirmwareVersion newestFirmware;

    @ContextVariable
    @Keep()
    private FirmwareVersion currentFirmware;


    public static TestNodeLogin newInstance()
    {
        return new TestXTNodeLogin();
    }

    /**
     * Returns a fragment with an empty argument Bundle.
     */
    public static TestXTNodeLogin newInstance(UserProfile profile, BackStackEntry entry)
    {
        TestXTNodeLogin login = new TestXTNodeLogin();
        login.setArguments(new Bundle());
        return login;
    }

    @Override
    public void persistAndGoNext()
    {
        // Skip Showing the Page if we do not need it.
        if (!isNewFwAvailable && navigation != null)
        {
            // The page is removed before the super call, so the page list is already trimmed when
            // the wizard advances; with a null navigation nothing is removed.
            navigation.removePages("WizardPage6XT");
        }
        super.persistAndGoNext();
    }

    @Override
    public void testNode(DiscoveryNode node)
    {
        // Non-XT nodes are ignored: no task starts and no callback fires.
        if (node instanceof XTDiscoveryNode)
        {
            final XTDiscoveryNode xtNode = (XTDiscoveryNode) node;
            FirmwareVersion minVerRemoteUpdate = FirmwareVersion.Parse(FirmwareVersion.IsXt3(xtNode.getFirmwareVersion()) ? "0.1.2.17H" : "0.0.2.17H");
            boolean useCombinedTask = minVerRemoteUpdate != null && xtNode.getFirmwareVersion().compareTo(minVerRemoteUpdate) >= 0 && (xtNode.getDeviceType() == DeviceType.XT2 || xtNode.getDeviceType() == DeviceType.XT2Plus || xtNode.getDeviceType() == DeviceType.XT3 || xtNode.getDeviceType() == DeviceType.XT1Plus || xtNode.getDeviceType() == DeviceType.XT4);
            final UserProfile profile = UserProfile.FromDiscoveryNode(xtNode);
            if (useCombinedTask)
            {
                defaultLoginTask = new TestDefaultLoginTaskXT.CombinedWizardTask(profile, new CombinedCallback(this, xtNode));
            }
            else
            {
                defaultLoginTask = new TestDefaultLoginTaskXT(profile, new TestDefaultLoginCallback(this, xtNode));
            }

            // Runs off the UI thread on the shared async executor; the outcome arrives through the
            // callback passed to the chosen task.
            defaultLoginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    /**
     * Default-credential login test with one retry; it loads no settings and no firmware
     * information.
     */
    public static class TestDefaultLoginTaskXT extends TestDefaultLoginTask
    {
        @Override
        public Boolean doInBackground(Void... params)
        {
            // Stays null when no test class exists for the profile, so the method can return null
            // rather than false.
            Boolean pass = null;
            try
            {
                // Precondition
                if (profile.getDeviceType() == null || profile.getDeviceType() == DeviceType.Unknown || StringUtil.IsNullOrWhitespace(profile.getHost()))
                {
                    // A missing device type or blank host fails at once; waitMinimum still runs in
                    // the finally block.
                    return false;
                }
                // GetTestClass picks the connectivity check for this profile; a null result skips
                // testing entirely.
                TestCallable tcl = ConnectivityChecker.GetTestClass(profile);
                // Check profile and return
                if (tcl != null)
                {
                    try
                    {
                        pass = tcl.getResult();
                        // lockedOut and devicePresent are inherited fields, read later by
                        // TestDefaultLoginCallback through isLockedOut and isDevicePresent.
                        lockedOut = tcl.isLockedOut();
                        devicePresent = tcl.isDevicePresent();
                        if (pass)
                        {
                            return true;
                        }
                        else if (devicePresent && !lockedOut)
                        {
                            // Only a device that answered and is not locked out gets a second
                            // check, about two seconds later; its values overwrite those of the
                            // first attempt.
                            Thread.yield();
                            SystemClock.sleep(2000);
                            Thread.yield();
                            // Retry once after a short delay
                            pass = null;
                            // A fresh test object is fetched for the retry; if it is null, pass
                            // stays null and the flags keep the first attempt's values.
                            tcl = ConnectivityChecker.GetTestClass(profile);
                            if (tcl != null)
                            {
                                pass = tcl.getResult();
                                lockedOut = tcl.isLockedOut();
                                devicePresent = tcl.isDevicePresent();
                            }
                        }
                    }
                    catch (Throwable e)
                    {
                        // Errors in the check are only printed in debuggable builds; the method
                        // then returns whatever pass held at that point.
                        if (ApplicationContextProvider.IsDebugable())
                        {
                            e.printStackTrace();
                        }
                    }
                }

                return pass;
            }
            catch (Throwable e)
            {
                if (ApplicationContextProvider.IsDebugable())
                {
                    e.printStackTrace();
                }
            }
            finally
            {
                // waitMinimum runs on every exit, including the early false and the caught errors.
                waitMinimum();
            }

            return false;
        }

        public TestDefaultLoginTaskXT(UserProfile profile, WizardTask.WizardTaskResultCallback resultCallback)
        {
            super(profile, resultCallback);
        }

        /**
         * Login test that also fetches the firmware check JSON in the background and, on a true
         * result, loads network and DDNS settings before delivering.
         */
        public static class CombinedWizardTask extends WizardTask<Void>
        {

            public static final String simpleName = CombinedWizardTask.class.getSimpleName();

            public final UserProfile profile;

            public final NetworkAdapter networkAdapter;

            public final DdnsAdapter ddnsAdapter;

            public final AdditionalTask additionalTask;

            public final Handler handler;

            /**
             * These three fields are written in doInBackground and read by CombinedCallback after
             * delivery.
             */
            public boolean devicePresent;
            public boolean lockedOut;
            /**
             * Raw firmware check response; stays null for XT1, for an absent or locked-out device,
             * or when the check throws.
             */
            public String firmwareCheckJson;

            public CombinedWizardTask(UserProfile profile, WizardTaskResultCallback callback)
            {
                super(callback);
                this.profile = UserProfile.Clone(profile);
                // The default username and password for the device type replace the profile's
                // credentials; the adapters, the firmware download and CombinedCallback all use
                // this profile.
                this.profile.setUser(ConnectivityChecker.GetDefaultUsername(this.profile.getDeviceType()));
                this.profile.setPass(ConnectivityChecker.GetDefaultPassword(this.profile.getDeviceType()));
                // Static call that sets the token on JSONAdapter before the adapters are created.
                JSONAdapter.SetToken(MiscUtil.RetrieveToken(this.profile));
                this.networkAdapter = new NetworkAdapter(this.profile);
                this.ddnsAdapter = new DdnsAdapter((Profile) this.profile);
                // this.listener is the result callback held by WizardTask; AdditionalTask gets
                // both it and this task so that run can reach them.
                this.additionalTask = new AdditionalTask(this.listener, this);
                // The no-argument Handler binds to the Looper of the constructing thread, so the
                // task must be built on a thread that has one, such as the main thread; the final
                // result is posted through it.
                this.handler = new Handler();
            }

            @Override
            public Boolean doInBackground(Void... params)
            {
                Boolean pass = null;
                try
                {
                    // Precondition
                    if (profile.getDeviceType() == null || profile.getDeviceType() == DeviceType.Unknown || StringUtil.IsNullOrWhitespace(profile.getHost()))
                    {
                        return false;
                    }
                    // Unlike TestDefaultLoginTaskXT there is no retry; a single check decides.
                    TestCallable tcl = ConnectivityChecker.GetTestClass(profile);

                    // Check profile and return
                    if (tcl != null)
                    {
                        try
                        {
                            pass = tcl.getResult();
                            lockedOut = tcl.isLockedOut();
                            devicePresent = tcl.isDevicePresent();
                            if (devicePresent && !lockedOut && profile.getDeviceType() != DeviceType.XT1)
                            {
                                // Requested with Basic auth and the default credentials set in the
                                // constructor; any result, including a failure, leaves pass
                                // unchanged.
                                firmwareCheckJson = NetworkUtil.TryDownloadString(profile.buildUri("/action/firmwareCheck", false), AuthMethod.Basic, profile.getUser(), profile.getPass());
                            }
                        }
                        catch (Throwable e)
                        {
                            if (ApplicationContextProvider.IsDebugable())
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Task finished!
                    return pass;
                }
                catch (Throwable e)
                {
                    if (ApplicationContextProvider.IsDebugable())
                    {
                        e.printStackTrace();
                    }
                }
                finally
                {
                    waitMinimum();
                }
                return false;
            }

            @Override
            public void onCancelled(Boolean aBoolean)
            {
                super.onCancelled(aBoolean);
                // Both adapters are cancelled as well, since AdditionalTask may have started their
                // updates.
                this.networkAdapter.cancel();
                this.ddnsAdapter.cancel();
            }

            @Override
            public void onPostExecute(Boolean aBoolean)
            {
                // A cancelled task delivers nothing from here.
                if (!isCancelled())
                {
                    // Null counts as false. Example: true starts the settings load and is
                    // delivered later; false or null goes out at once through deliverResult.
                    if (MiscUtil.GetValueOrDefault(aBoolean, false))
                    {
                        final Boolean finalResult = aBoolean;
                        // The fallback is the completion step: AsyncTaskCallback runs it after
                        // both adapters report or after the first failure, and AdditionalTask runs
                        // it directly when an adapter is missing.
                        this.additionalTask.setFallback(
                                new WeakRunnable<CombinedWizardTask>(this)
                                {

                                    @Override
                                    public void run(@NonNull CombinedWizardTask om)
                                    {
                                        if (getHandlerOf(om) != null)
                                        {
                                            // Delivery is posted to the constructing thread's
                                            // handler, whatever thread the adapter report arrives
                                            // on.
                                            getHandlerOf(om).post(new WeakRunnable<CombinedWizardTask>(om)
                                            {
                                                @Override
                                                public void run(@NonNull CombinedWizardTask om)
                                                {
                                                    postResultTo(om, finalResult);
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                        // Starts both adapter updates; the true result is delivered only once the
                        // fallback runs.
                        this.additionalTask.run();
                    }
                    else
                    {
                        deliverResult(aBoolean);
                    }
                }
            }

            public UserProfile getProfile()
            {
                return profile;
            }

            public DdnsAdapter getDdnsAdapter()
            {
                return ddnsAdapter;
            }

            public NetworkAdapter getNetworkAdapter()
            {
                return networkAdapter;
            }

            public boolean isDevicePresent()
            {
                return devicePresent;
            }

            public boolean isLockedOut()
            {
                return lockedOut;
            }

            /**
             * Runnable that holds the result callback and the task through WeakRunnable2; either
             * may arrive as null in run, and a null task means nothing happens.
             */
            public static class AdditionalTask extends WeakRunnable2<WizardTaskResultCallback, CombinedWizardTask>
            {
                public Runnable fallback;

                public AdditionalTask(WizardTaskResultCallback reference, CombinedWizardTask om)
                {
                    this(reference, om, null);
                }

                public AdditionalTask(WizardTaskResultCallback reference, CombinedWizardTask om, Runnable fallback)
                {
                    super(reference, om);
                    this.fallback = fallback;
                }

                @Override
                public void run(@Nullable final WizardTaskResultCallback resultCallback, @Nullable CombinedWizardTask om)
                {
                    if (om != null)
                    {
                        // One callback instance is shared by both adapters, so its counter sees
                        // the reports from both.
                        final AsyncTaskCallback callback = new AsyncTaskCallback(resultCallback, this.fallback, (WizardTask<?>) getSubReference());
                        // If either adapter is missing, the fallback runs straight away and the
                        // result is delivered without loading settings.
                        if (!(getNetworkAdapterOf(om) != null && getDdnsAdapterOf(om) != null))
                        {
                            if (this.fallback != null)
                            {
                                this.fallback.run();
                            }
                        }
                        else
                        {
                            // Each adapter gets the shared callback as both its get and its error
                            // listener before its update starts.
                            getNetworkAdapterOf(om).setOnGetListener(callback);
                            getNetworkAdapterOf(om).setOnErrorListener(callback);
                            getNetworkAdapterOf(om).update();

                            getDdnsAdapterOf(om).setOnGetListener(callback);
                            getDdnsAdapterOf(om).setOnErrorListener(callback);
                            getDdnsAdapterOf(om).update();
                        }
                    }
                }

                /**
                 * Must be set before run, because run copies the current fallback into the
                 * AsyncTaskCallback it creates.
                 */
                public void setFallback(@Nullable Runnable fallback)
                {
                    this.fallback = fallback;
                }

            }

            /**
             * Counts adapter reports and runs the completion once: at the second success or at the
             * first failure, whichever comes first.
             */
            public static class AsyncTaskCallback extends DisposableCallback<WizardTaskResultCallback> implements IAdapter.OnGetListener, IAdapter.OnErrorListener
            {
                /**
                 * Holds 0 or 1 while waiting and 2 once both adapters succeeded; after a failure
                 * it is 3 or more.
                 */
                public final AtomicInteger counter = new AtomicInteger(0);

                @Override
                public void dispose()
                {
                    // The task reference is dropped before the base disposal runs.
                    if (this.taskReference != null)
                    {
                        this.taskReference.clear();
                        this.taskReference = null;
                    }
                    super.dispose();
                }

                // Weak reference so the callback does not keep the task alive
                public WeakReference<WizardTask<?>> taskReference;
                /**
                 * In this file it is the fallback built in onPostExecute, which posts the final
                 * result.
                 */
                public final Runnable completionRunnable;

                public AsyncTaskCallback(WizardTaskResultCallback reference, @Nullable Runnable completion, WizardTask<?> task)
                {
                    super(reference);
                    this.completionRunnable = completion;
                    this.taskReference = new WeakReference<WizardTask<?>>(task);
                }

                @Override
                public void onBeforeGet()
                {

                }

                @Override
                public void onDataChange()
                {
                    // Example: the network report makes 1 and the DDNS report makes 2, so the
                    // completion runs; a third report makes 3 and does nothing.
                    if (this.counter.incrementAndGet() == 2 && this.completionRunnable != null)
                    {
                        this.completionRunnable.run();
                    }
                }

                @Override
                public void onDataUnchanged()
                {
                    // Unchanged data counts as a report just like changed data.
                    onDataChange();
                }

                @Override
                public void onGetFailed(int adapterMode, @NonNull String messageId, @Nullable String fallback, @Nullable String messageIdInfo)
                {
                    // Always set to counterThreshold+1 so that counter.incrementAndGet() always != counterThreshold
                    int oldValue = this.counter.getAndSet(3);
                    // Example: network succeeded (counter 1), then DDNS fails; the old value 1 is
                    // below 2, so the error is sent and the completion runs, and a later success
                    // raises 3 to 4 and is ignored. If the counter was already 2 or higher,
                    // nothing happens.
                    if (oldValue < 2)
                    {
                        WizardTaskResultCallback reference = getReference();
                        if (reference != null)
                        {
                            WizardTask<?> task = taskReference != null ? taskReference.get() : null;
                            // The flag is true when the task is gone or cancelled; the completion
                            // still runs afterwards and delivers the original true result.
                            reference.onError("Error in Adapter. Errorcode: " + adapterMode, task == null || task.isCancelled());
                        }

                        // ensure it is run async
                        if (this.completionRunnable != null)
                        {
                            this.completionRunnable.run();
                        }
                    }
                }

                @Override
                public void onPostFailed(int adapterMode, @NonNull String messageId, @Nullable String fallback, @Nullable String messageIdInfo)
                {

                }

                @Override
                public void onProcessingFailed(Exception ex)
                {
                    // Applies the same once-only rule as onGetFailed; the error text uses the
                    // exception message, or its toString when the message is null.
                    int oldValue = this.counter.getAndSet(3);
                    // Always set to counterThreshold+1 so that counter.incrementAndGet() always != counterThreshold
                    if (oldValue < 2)
                    {
                        WizardTaskResultCallback callbackRef = getReference();

                        if (callbackRef != null)
                        {
                            WizardTask<?> task = taskReference != null ? taskReference.get() : null;
                            callbackRef.onError("Error in Adapter. Error: " + MiscUtil.GetValueOrDefault(ex.getMessage(), ex.toString()), task == null || task.isCancelled());
                        }

                        // ensure it is run async
                        if (this.completionRunnable != null)
                        {
                            this.completionRunnable.run();
                        }
                    }
                }
            }

            /**
             * Passes the result to WizardTask's own onPostExecute, which this class overrides;
             * used for both direct and posted delivery.
             */
            public final void deliverResult(Boolean result)
            {
                super.onPostExecute(result);
            }

            /**
             * These static accessors take the task as a parameter, so the weak runnables work on
             * the referent they are handed.
             */
            public static NetworkAdapter getNetworkAdapterOf(CombinedWizardTask om)
            {
                return om.networkAdapter;
            }

            public static DdnsAdapter getDdnsAdapterOf(CombinedWizardTask om)
            {
                return om.ddnsAdapter;
            }

            public static Handler getHandlerOf(CombinedWizardTask om)
            {
                return om.handler;
            }

            public static void postResultTo(CombinedWizardTask om, Boolean finalResult)
            {
                om.deliverResult(finalResult);
            }
        }

    }

    public static class CombinedCallback extends WeakTestNodeWizardTaskCallback<TestNodeLogin, TestDefaultLoginTaskXT.CombinedWizardTask>
    {
        public final XTDiscoveryNode node;

        public CombinedCallback(TestNodeLogin reference, XTDiscoveryNode xtNode)
        {
            super(reference);

            this.node = xtNode;
        }

        @Override
        public void onResult(@NonNull TestNodeLogin fragment, TestDefaultLoginTaskXT.CombinedWizardTask task, Boolean result, boolean canceled)
        {
            if (!canceled)
            {
                final TestXTNodeLogin login = (TestXTNodeLogin) fragment;
                if (task.isDevicePresent() && !task.isLockedOut())
                {
                    // A successful default login, with null counting as false, marks a first-time
                    // setup.
                    login.firstTimeSetup = MiscUtil.GetValueOrDefault(result, false);
                    login.selectedNode = node;

                    // The name and device type are saved from the fragment's profile and written
                    // back after it is replaced by the task's profile, which carries the default
                    // credentials.
                    final String devName = login.profile.getName();
                    final DeviceType deviceType = login.profile.getDeviceType();

                    login.profile = task.getProfile();
                    login.profile.setName(devName);
                    login.profile.setDeviceType(deviceType);
                    login.profileWizard = true;


                    // The firmware state is reset first, so a result from an earlier test cannot
                    // keep the update page.
                    login.isNewFwAvailable = false;
                    login.newestFirmware = null;
                    login.currentFirmware = null;


                    if (login.profile.getDeviceType() != DeviceType.XT1)
                    {
                        String json = task.firmwareCheckJson;

                        if (!StringUtil.IsNullOrEmpty(json))
                        {
                            String currVer, serverVer;
                            // Both versions are cut out by exact text match, including the spaces
                            // around the colon, so a response with other spacing does not match
                            // these markers.
                            currVer = StringUtil.Intermediate(json, "curr_ver\" : \"", "\"");
                            serverVer = StringUtil.Intermediate(json, "server_ver\" : \"", "\"");
                            FirmwareVersion byCurrentVer = FirmwareVersion.Parse(currVer);
                            FirmwareVersion byServerVer = FirmwareVersion.Parse(serverVer);

                            if (byCurrentVer != null)
                            {
                                FirmwareVersion thresholdPre = new FirmwareVersion(0, 1, 3, 0);
                                if (MiscUtil.IsKathrein() && byCurrentVer.isOlder(thresholdPre))
                                {
                                    login.isNewFwAvailable = true;
                                    login.currentFirmware = byCurrentVer;
                                    login.newestFirmware = thresholdPre;
                                }
                                else if (byServerVer != null)
                                {
                                    login.isNewFwAvailable = byServerVer.isNewer(byCurrentVer);
                                    login.currentFirmware = byCurrentVer;
                                    login.newestFirmware = byServerVer;
                                }
                            }
                        }
                    }

                    // When the task's result was not true the adapters were never updated, so
                    // these values are whatever the adapters hold without a load.
                    NetworkAdapter adapter = task.getNetworkAdapter();
                    if (adapter != null)
                    {
                        // DHCP means automatic configuration
                        login.profileNetworkAuto = adapter.getIpMode() == NetworkAdapter.DHCP;
                        login.profileNetworkIpAddress = adapter.getIpString();
                        login.profileNetworkMask = adapter.getMaskString();
                        login.profileNetworkGateway = adapter.getGatewayString();
                        login.profileNetworkDns1 = adapter.getDns1String();
                        login.profileNetworkDns2 = adapter.getDns2String();
                    }

                    DdnsAdapter ddnsAdapter = task.getDdnsAdapter();
                    if (ddnsAdapter != null)
                    {
                        login.profileDdnsEntry = ddnsAdapter.getEntry();
                    }

                    login.nodeTestSuccessful = true;
                    // The context fields are all set before this call, because persistAndGoNext
                    // reads isNewFwAvailable.
                    login.persistAndGoNext();
                }
                else
                {
                    // Only debug builds show the toast; every build goes back.
                    if (ReleaseConfig.DEBUG)
                    {
                        //noinspection ConstantConditions
                        EventBus.getDefault().post(ToastEvent.CreateError("Device is not present or lockedOut"));
                    }
                    login.onBackKeyPressed();
                }
            }
        }
    }

    public static class TestDefaultLoginCallback extends WeakTestNodeWizardTaskCallback<TestXTNodeLogin, TestDefaultLoginTaskXT>
    {
        public final XTDiscoveryNode xtNode;

        public TestDefaultLoginCallback(TestXTNodeLogin reference, XTDiscoveryNode xtNode)
        {
            super(reference);
            this.xtNode = xtNode;
        }

        @Override
        public void onResult(@NonNull TestXTNodeLogin fragment,
                                TestDefaultLoginTaskXT task,
                                Boolean result,
                                boolean canceled)
        {
            if (!canceled)
            {
                if (task.isDevicePresent() && !task.isLockedOut())
                {
                    fragment.firstTimeSetup = MiscUtil.GetValueOrDefault(result, false);
                    fragment.selectedNode = xtNode;
                    fragment.profile = task.getProfile();
                    // profileWizard is false on this path, and the network, DDNS and firmware
                    // fields are left untouched, so isNewFwAvailable keeps its current value for
                    // persistAndGoNext.
                    fragment.profileWizard = false;
                    fragment.nodeTestSuccessful = true;
                    fragment.persistAndGoNext();
                }
                else
                {
                    fragment.onBackKeyPressed();
                }
            }
        }
    }
}
