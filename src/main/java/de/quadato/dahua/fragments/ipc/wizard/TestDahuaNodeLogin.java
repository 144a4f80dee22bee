/*
 * Runs a background test login for a device picked in the wizard, then either moves on, retries or
 * goes back. When the login list is enabled, onResume schedules testNode on the selected node 100
 * ms later, unless a test task has already started. testNode builds a temporary profile and hands
 * it to startDefaultLogin, which allows only one TestDefaultLoginTaskDahua at a time through the
 * defaultLoginTask field. TestDefaultLoginCallback reads the task's flags and shows a lockout
 * error, persists and advances, retries once with a discovery profile for P2P, or shows an error
 * and navigates back. Every result clears defaultLoginTask so a later test can start.
 */
package de.quadato.dahua.fragments.ipc.wizard;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.common.wizard.TestCallable;
import de.quadato.common.wizard.TestDefaultLoginTask;
import de.quadato.common.wizard.TestNodeLogin;
import de.quadato.common.wizard.WizardTask;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.dahua.discovery.DahuaDiscoveryNode;
import de.quadato.dahua.sdk.DahuaSdk;

import org.greenrobot.eventbus.EventBus;

public class TestDahuaNodeLogin extends TestNodeLogin {
  public TestDahuaNodeLogin() {
  }

  public static TestDahuaNodeLogin newInstance() {
    return new TestDahuaNodeLogin();
  }

  @Override
  public void onActivated() {
    // The base activation logic runs only when the login list is enabled, so a disabled list
    // leaves this page inert.
    if (LoginList.IsEnabled()) {
      super.onActivated();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // A task that exists but has not started is not treated as running, so resuming in that state
    // schedules a new test.
    if ((defaultLoginTask == null || !defaultLoginTask.wasStarted()) && LoginList.IsEnabled()) {
      postSafeDelayed(createTestNodeRunnable(this), 100);
    }
  }

  /**
   * The runnable is built in a static method, so the anonymous class holds no implicit reference
   * to the fragment; the fragment reaches run only through the WeakRunnable.
   */
  private static WeakRunnable<TestDahuaNodeLogin> createTestNodeRunnable(TestDahuaNodeLogin fragment) {
    return new WeakRunnable<TestDahuaNodeLogin>(fragment) {
      @Override
      public void run(@NonNull TestDahuaNodeLogin login) {
        login.testNode(login.selectedNode);
      }
    };
  }

  /**
   * The guard makes this a no-op while a task is pending, since the callback clears
   * defaultLoginTask only after a result. The fragment keeps a clone in profile, while the task
   * works on tmpProfile itself.
   */
  public final void startDefaultLogin(UserProfile tmpProfile) {
    if (tmpProfile != null && defaultLoginTask == null) {
      profile = UserProfile.Clone(tmpProfile);
      defaultLoginTask = new TestDefaultLoginTaskDahua(tmpProfile, new TestDefaultLoginCallback(this));
      defaultLoginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }
  }

  @Override
  public void testNode(final DiscoveryNode node) {
    UserProfile tmpProfile;

    // A Dahua node with a UID becomes a QR-code style profile, and one without a UID becomes a
    // plain discovery profile. Any other node type, including null, reuses a clone of the current
    // profile.
    if (node instanceof DahuaDiscoveryNode) {
      DahuaDiscoveryNode dahuaNode = (DahuaDiscoveryNode) node;
      if (dahuaNode.hasUid()) {
        tmpProfile = UserProfile.FromQrCode(
            dahuaNode.getDeviceType(),
            dahuaNode.getUid(),
            StringUtil.TryParse(dahuaNode.getPort(), dahuaNode.getDeviceType().getQRCodePort()));
      } else {
        tmpProfile = UserProfile.FromDiscoveryNode(dahuaNode);
      }
    } else {
      tmpProfile = UserProfile.Clone(profile);
    }

    // Each branch above keeps the wizard's current profile name. The current profile must
    // therefore be non-null here.
    tmpProfile.setName(profile.getName());

    startDefaultLogin(tmpProfile);
  }

  public static class TestDefaultLoginCallback extends WeakTestNodeWizardTaskCallback<TestDahuaNodeLogin, TestDefaultLoginTaskDahua> {
    public TestDefaultLoginCallback(TestDahuaNodeLogin caller) {
      super(caller);
    }

    @Override
    public void onResult(@NonNull final TestDahuaNodeLogin caller, TestDefaultLoginTaskDahua task, Boolean result, boolean cancelled) {
      if (!cancelled) {
        // A lockout is checked only when the device answered; a device that did not answer falls
        // through to the P2P retry or the failure path.
        if (task.isDevicePresent()) {
          if (task.isLockedOut()) {
            EventBus.getDefault().post(ToastEvent.CreateError(R.string.dahualogin_locked_out));
          } else {
            caller.profile = task.getProfile();
            // A null result, such as a test that threw, counts as not first-time setup.
            caller.firstTimeSetup = MiscUtil.GetValueOrDefault(result, false);
            Async.Start(new WeakRunnable<TestDahuaNodeLogin>(caller) {
              @Override
              public void run(@NonNull TestDahuaNodeLogin caller) {
                // Only a first-time IPC setup syncs the clock; every other path sleeps 200 ms
                // instead, and both then persist on the UI thread.
                if (caller.firstTimeSetup && caller.profile.getDeviceType().isIpc()) {
                  // a failed time sync does not stop the wizard
                  DahuaSdk.SetTime(caller.profile);
                } else {
                  SystemClock.sleep(200);
                }

                ApplicationContextProvider.RunOnUiThread(new WeakRunnable<TestDahuaNodeLogin>(caller) {
                  @Override
                  public void run(@NonNull TestDahuaNodeLogin caller) {
                    caller.persistAndGoNext();
                  }
                }, true);
              }
            });
          }
        } else if (task.getProfile().isP2P() && caller.selectedNode != null) {
          // The retry runs 200 ms later on the UI thread. By then the line at the end of this
          // method has cleared defaultLoginTask, so the startDefaultLogin guard lets the new task
          // start.
          final UserProfile tmp = UserProfile.FromDiscoveryNode(caller.selectedNode);
          Async.Start(new WeakRunnable<TestDahuaNodeLogin>(caller) {
            @Override
            public void run(@NonNull TestDahuaNodeLogin caller) {
              SystemClock.sleep(200);
              ApplicationContextProvider.RunOnUiThread(new WeakRunnable<TestDahuaNodeLogin>(caller) {
                @Override
                public void run(@NonNull TestDahuaNodeLogin caller) {
                  caller.startDefaultLogin(tmp);
                }
              }, true);
            }
          });
        } else {
          EventBus.getDefault().post(ToastEvent.CreateError(de.quadato.common.R.string.connectionFailed));
          Async.Start(new WeakRunnable<TestDahuaNodeLogin>(caller) {
            @Override
            public void run(@NonNull TestDahuaNodeLogin caller) {
              SystemClock.sleep(200);
              ApplicationContextProvider.RunOnUiThread(new WeakRunnable<TestDahuaNodeLogin>(caller) {
                @Override
                public void run(@NonNull TestDahuaNodeLogin caller) {
                  if (caller.navigation != null) {
                    caller.navigation.goBack();
                    // Clearing navigation makes any later failure callback skip goBack, so the
                    // wizard steps back at most once.
                    caller.navigation = null;
                  }
                }
              }, true);
            }
          });
        }
      }

      // This also runs for cancelled tasks, so a cancelled test never blocks the next
      // startDefaultLogin.
      caller.defaultLoginTask = null;
    }
  }

  public static class TestDefaultLoginTaskDahua extends TestDefaultLoginTask {
    public TestDefaultLoginTaskDahua(UserProfile tmpProfile, WizardTask.WizardTaskResultCallback callback) {
      super(tmpProfile, callback);
    }

    @Override
    public Boolean doInBackground(Void... voids) {
      try {
        TestCallable test = ConnectivityChecker.GetTestClass(profile);
        Boolean result = null;
        if (test != null) {
          try {
            result = test.getResult();
          } catch (Throwable t) {
            if (ApplicationContextProvider.IsDebugable()) {
              t.printStackTrace();
            }
          }
          lockedOut = test.isLockedOut();
          devicePresent = test.isDevicePresent();
        }
        return result;
      } catch (Throwable t) {
        if (ApplicationContextProvider.IsDebugable()) {
          t.printStackTrace();
        }
        return false;
      } finally {
        waitMinimum();
      }
    }
  }
}
