/*
 * Declares the plug-in contract that each device module implements. Through it, ModuleLoader hands
 * out that device type's credential format, camera views, fragments, menus, wizard flow, login
 * task, push refresh and cleanup hooks. ModuleLoader keeps one implementation per DeviceType and
 * forwards calls to it. Nullable results mean the module offers nothing for that request, and
 * ModuleLoader passes them on as null.
 */
package de.quadato.common;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import de.quadato.common.exceptions.LoginException;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.CredentialFormat;
import de.quadato.common.types.ImageQualityFactory;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.ActiveProfileTransformer;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.wizard.TestCallable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess", "SameReturnValue"})
public interface ModuleRegistrar {
    // Must not be null, because ModuleLoader.Register stores the result as the type's credential
    // format.
    @NonNull
    CredentialFormat GetProvidedCredentialFormat(DeviceType deviceType);

    boolean canCleanUp();

    boolean changePassword(UserProfile profile, String newPassword);

    void cleanUp();

    @Nullable
    Application.ActivityLifecycleCallbacks getActivityLifecycle();

    @Nullable
    AutoDiscovery getAutoDiscovery();

    @Nullable
    CamView getCamAggregationCamView(final @NonNull Context context, final DeviceType deviceType);

    @Nullable
    ImageQualityFactory<?> getImageQualityFactory();

    @Nullable
    LoginTask getLoginTask();

    @NonNull
    String getMainFragmentInteraction();

    @NonNull
    List<MenuEntry> getMenuEntries(DeviceType deviceType);

    @Nullable
    CamView getMultiCamView(final @NonNull Context context, final DeviceType deviceType);

    @Nullable
    CamView getSingleCamView(final @NonNull Context context);

    @Nullable
    TestCallable getTestCallable(final UserProfile profile);

    @Nullable
    ActiveProfileTransformer getTransformer(Profile profile);

    @Nullable
    String getUpdateUrl(final @NonNull UserProfile profile);

    ArrayList<String> getWizardFlow(DeviceType type);

    // Returns null for actions this module does not handle, which lets ModuleLoader try the next
    // registrar.
    @Nullable
    Fragment instantiate(final @NonNull String action, final @Nullable String data);

    void refreshPushRegistration(Profile profile, String deviceToken);

    // Steps of a device login: initialize is marked for the UI thread, and login reports failure
    // by throwing LoginException. Login may send progress strings to the reporter, which may be
    // null.
    interface LoginTask {
        void cancel();

        @UiThread
        void initialize();

        void login(@NonNull UserProfile aProfile, @Nullable ProgressReporter progressReporter) throws LoginException;

        void onFailure();

        void onSuccess();

        interface Result {
            @Nullable
            String getErrorMessage();

            boolean isSuccessful();
        }

        interface ProgressReporter {
            void onProgressUpdate(String... progress);
        }
    }
}
