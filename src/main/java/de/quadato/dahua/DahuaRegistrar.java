/*
 * Registers a Dahua module with the app's module system through ModuleRegistrar. A password change
 * runs inside DahuaSdk.Execute as a runnable that looks up the profile's user on the device and
 * sends the new password together with the old one. Push registration runs on the UI thread
 * through a weakly held context. Cleanup is allowed only when no record-download threads are
 * active. The lifecycle wrapper notes the launcher activity's class name, enables LoginList and
 * starts the SDK when that activity appears, and disables LoginList and starts module cleanup once
 * the last launcher instance stops.
 */
package de.quadato.dahua;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.company.NetSDK.USER_MANAGE_INFO_NEW;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModalService;
import de.quadato.common.ModuleLoader;
import de.quadato.common.ModuleRegistrar;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.ImageQualityFactory;
import de.quadato.common.types.LauncherActivity;
import de.quadato.common.types.profile.ActiveProfileTransformer;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.dahua.push.DahuaPushNotification;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.types.DahuaImageQuality;
import de.quadato.dahua.types.DahuaImageQualityFactory;

import java.util.concurrent.CancellationException;

@Keep
abstract class DahuaRegistrar implements ModuleRegistrar {
  /**
   * Both flags are computed once when the class initialises, so later changes in what MiscUtil
   * reports are not seen.
   */
  public static final boolean IsKathrein = MiscUtil.IsKathrein();

  public static final boolean IsLupus = MiscUtil.IsLupus();

  /**
   * One wrapper exists per registrar and getActivityLifecycle returns it, so launcherActivityName
   * persists for the life of the registrar.
   */
  private final ActivityLifecycleWrapper lifecycleWrapper;

  public DahuaRegistrar() {
    lifecycleWrapper = new ActivityLifecycleWrapper();
  }

  @Override
  public void refreshPushRegistration(final Profile profile, String pushToken) {
    // pushToken is checked for null but not passed on; the runnable works from the profile alone.
    if (profile == null || pushToken == null) return;
    Context context = ApplicationContextProvider.GetContext();
    if (context == null) return;
    // The DahuaPushNotification is built in the RegisterPushRunnable constructor on the calling
    // thread, while update runs later on the UI thread.
    ApplicationContextProvider.RunOnUiThread(
        new RegisterPushRunnable(context, profile), true
    );
  }

  @Override
  public boolean canCleanUp() {
    // Cleanup is allowed only when the count of active download threads is 0 or below.
    return RecordDownloadBackgroundTask.getCompleteActiveThreadsNumber() <= 0;
  }

  @Override
  public final boolean changePassword(final @NonNull UserProfile profile,
                                      final @NonNull String newPassword) {
    // Returns whatever DahuaSdk.Execute reports. The runnable signals a user not found, or a
    // change the device refuses, by throwing CancellationException.
    return DahuaSdk.Execute(profile, new DahuaChangePasswordRunnable(profile, newPassword));
  }

  @Override
  public void cleanUp() {
    NetSDK.Cleanup(true);
  }

  @Override
  public @Nullable
  Application.ActivityLifecycleCallbacks getActivityLifecycle() {
    return lifecycleWrapper;
  }

  @Override
  public @Nullable
  ImageQualityFactory<DahuaImageQuality> getImageQualityFactory() {
    return new DahuaImageQualityFactory();
  }

  @Override
  public @Nullable
  ActiveProfileTransformer getTransformer(final Profile profile) {
    // Every profile gets null, so no transformation is applied.
    return null;
  }

  public static class ActivityLifecycleWrapper implements Application.ActivityLifecycleCallbacks {
    public static final String logTag =
        DahuaRegistrar.class.getSimpleName() + '.' + ActivityLifecycleWrapper.class.getSimpleName();

    /**
     * Set by the first created activity that is a LauncherActivity and never reset. Every later
     * check compares activity classes by canonical name.
     */
    public String launcherActivityName;

    @Override
    public void onActivityCreated(
        @NonNull final Activity activity, final Bundle savedInstanceState
    ) {
      // Only the first LauncherActivity fixes the name. A class with no canonical name, such as an
      // anonymous or local class, yields null, which leaves the field unset.
      if (launcherActivityName == null & activity instanceof LauncherActivity)
        launcherActivityName = activity.getClass().getCanonicalName();
      if (launcherActivityName != null && launcherActivityName.equals(activity.getClass().getCanonicalName())) {
        // If the SDK reports it is not initialised, GetSDKVersion is called before LoginList is
        // enabled. Created, started and resumed repeat the same steps, so whichever fires first
        // brings the module up.
        if (!NetSDK.IsInitialized()) NetSDK.GetSDKVersion();
        LoginList.SetEnabled(true);
      }
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
      if (launcherActivityName != null && launcherActivityName.equals(activity.getClass().getCanonicalName())) {
        if (!NetSDK.IsInitialized()) NetSDK.GetSDKVersion();
        LoginList.SetEnabled(true);
      }
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
      if (launcherActivityName != null && launcherActivityName.equals(activity.getClass().getCanonicalName())) {
        if (!NetSDK.IsInitialized()) NetSDK.GetSDKVersion();
        LoginList.SetEnabled(true);
      }
    }

    @Override
    public void onActivityPaused(@NonNull final Activity activity) {
      if (launcherActivityName != null && launcherActivityName.equals(activity.getClass().getCanonicalName())) {
        // Acts only when the paused launcher is the current activity and is the sole launcher
        // instance tracked. LoginList stays enabled while a modal service is starting or running.
        if (activity.equals(ApplicationContextProvider.GetCurrentActivity())) {
          if (LoginList.IsEnabled() &&
              CollectionsUtil.Count(
                  ApplicationContextProvider.GetActivities(), this::isLauncherActivity
              ) == 1) {
            if (LoginList.IsEnabled() &&
                !ModalService.IsServiceStarting() &&
                ModalService.RunningInstances() == 0)
              LoginList.SetEnabled(false);
          }
        }
      }
    }

    @Override
    public void onActivityStopped(@NonNull final Activity activity) {
      if (launcherActivityName != null && launcherActivityName.equals(activity.getClass().getCanonicalName())) {
        // Counts launcher-class instances among the tracked activities; a count of 1 means the
        // stopping one is the last.
        int count = CollectionsUtil.Count(
            ApplicationContextProvider.GetActivities(),
            this::isLauncherActivityInStack
        );
        if (count == 1
            && LoginList.IsEnabled()
            && !ModalService.IsServiceStarting()
            && ModalService.RunningInstances() == 0) {
          LoginList.SetEnabled(false);
        }
        // Cleanup runs through Async.Start, and only for the last launcher instance when
        // ModuleLoader allows it.
        if (ModuleLoader.CanCleanUp() && count == 1)
          Async.Start(
              ModuleLoader::CleanUp
          );
      }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity,
                                            @NonNull final Bundle outState
    ) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
      if (launcherActivityName != null && launcherActivityName.equals(activity.getClass().getCanonicalName())) {
      }
    }

    private boolean isLauncherActivity(final Activity a) {
      // launcherActivityName is non-null here because both callbacks that count check it first.
      return a != null && launcherActivityName.equals(a.getClass().getCanonicalName());
    }

    private boolean isLauncherActivityInStack(final Activity a) {
      return a != null && launcherActivityName.equals(a.getClass().getCanonicalName());
    }
  }

  public static class DahuaChangePasswordRunnable implements de.quadato.common.threading.Runnable {
    public final Profile profile;

    public final String newPassword;

    public DahuaChangePasswordRunnable(@NonNull final Profile profile,
                                       @NonNull final String newPassword
    ) {
      this.profile = profile;
      this.newPassword = newPassword;
    }

    public static USER_MANAGE_INFO_NEW queryUserManageInfo(final long loginHandle) {
      USER_MANAGE_INFO_NEW info = new USER_MANAGE_INFO_NEW();
      // A zero handle skips the SDK call. The query is passed a timeout of 10000, and a failed
      // query yields null.
      if (loginHandle != 0 && INetSDK.QueryUserInfoNew(loginHandle, info, 10000))
        return info;
      return null;
    }

    public static USER_INFO_NEW findUserInfo(final long loginHandle, final String userName) {
      if (loginHandle == 0 || StringUtil.IsNullOrEmpty(userName)) return null;
      char[] userNameChars = StringUtil.StringToCharArray(userName);
      // The name is copied into a 128-char buffer so it can be compared element by element with
      // the SDK's name array. A name longer than 128 chars makes arraycopy throw
      // IndexOutOfBoundsException.
      char[] sdk_userNameChars = new char[128];
      System.arraycopy(userNameChars, 0, sdk_userNameChars, 0, userNameChars.length);
      USER_MANAGE_INFO_NEW userManage = queryUserManageInfo(loginHandle);
      if (userManage != null) {
        // Returns the first user whose whole name array equals the padded buffer, so the lengths
        // must match. It returns null when nothing matches or the query failed.
        for (USER_INFO_NEW user : userManage.userList) {
          if (CollectionsUtil.SequenceEquals(
              CollectionsUtil.GetReadOnlyList(sdk_userNameChars).toArray(new Character[0]),
              CollectionsUtil.GetReadOnlyList(user.name).toArray(new Character[0])
          )) return user;
        }
      }
      return null;
    }

    public static boolean changeUserPassword(final long loginHandle,
                                             final USER_INFO_NEW user,
                                             final String oldPassword,
                                             final String newPassword
    ) {
      // A zero handle, a null user or an empty password returns false before any SDK call.
      if (loginHandle == 0 || user == null || StringUtil.IsNullOrEmpty(newPassword) || StringUtil.IsNullOrEmpty(oldPassword))
        return false;
      USER_INFO_NEW newUserInfo = new USER_INFO_NEW();
      USER_INFO_NEW oldUserInfo = new USER_INFO_NEW();
      char[] charNewPass = StringUtil.StringToCharArray(newPassword);
      char[] charOldPass = StringUtil.StringToCharArray(oldPassword);
      // newUserInfo carries only the new password, while oldUserInfo carries the user's name and
      // old password.
      System.arraycopy(charNewPass, 0, newUserInfo.passWord, 0, charNewPass.length);
      System.arraycopy(user.name, 0, oldUserInfo.name, 0, user.name.length);
      System.arraycopy(charOldPass, 0, oldUserInfo.passWord, 0, charOldPass.length);
      // Operation 6 and a timeout of 5000 are passed as given, and the SDK's boolean result is
      // returned unchanged.
      return INetSDK.OperateUserInfoNew(loginHandle,
                                        6,
                                        newUserInfo,
                                        oldUserInfo,
                                        5000
      );
    }

    public void applyPasswordChange(DahuaLogin login) {
      // A missing login or handle returns without throwing.
      if (login == null || login.getLoginHandle() == null) return;
      // The profile's stored password serves as the old password. Each failure throws
      // CancellationException with its own message.
      USER_INFO_NEW userInfo = findUserInfo(login.getLoginHandle(), profile.getUser());
      if (userInfo == null) {
        throw new CancellationException("User not found");
      } else if (!changeUserPassword(
          login.getLoginHandle(), userInfo, profile.getPass(), newPassword
      )) throw new CancellationException("Password change refused");
    }

    @Override
    public void run(Object target) {
      // The target must be a DahuaLogin, or the cast throws ClassCastException. A null target
      // reaches applyPasswordChange and returns early.
      applyPasswordChange((DahuaLogin) target);
    }
  }

  public static class RegisterPushRunnable
      extends SelfDisposingWeakRunnable<Context>
      implements DahuaPushNotification.OnRegistrationChangedListener {
    /**
     * Created per runnable, which registers itself as the listener, so the listener and the
     * notification live together.
     */
    public final DahuaPushNotification pushNotification;

    public RegisterPushRunnable(Context ref, final Profile profile) {
      super(ref);
      pushNotification = new DahuaPushNotification(profile);
      pushNotification.setOnRegistrationChanged(this);
    }

    @Override
    public void onRegistrationChanged(final boolean isRegistered) {
      Context ctx = getReference();
      // Registration is requested only when the change reports registered and the weakly held
      // context is still alive.
      if (ctx != null && pushNotification != null && isRegistered) {
        pushNotification.register();
      }
    }

    @Override
    public void onSubscriptionsChanged() {
    }

    @Override
    public void run(@NonNull Context ref) {
      // update receives the context taken from the weak reference.
      pushNotification.update(ref);
    }
  }
}
