/*
 * Logs in to a stored profile in the background, then moves on to the next screen. newInstance
 * packs the profile, an optional action and parameter, and an optional backstack into the
 * arguments, and onCreate unpacks them. onStart launches LoginAsyncTask once. Its initialize makes
 * the profile active and gives the module's login task to the fragment, runInBackground runs that
 * task's login with itself as progress reporter, and runOnMainThread hands the result to
 * onLoginFinished. onLoginFinished reports success or failure to the login task, then invokes the
 * next action or shows the error. onDestroyView cancels an unfinished login and clears
 * loginStarted, so the next onStart begins a fresh one.
 */
package de.quadato.lupusec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.ModuleLoader;
import de.quadato.common.ModuleRegistrar;
import de.quadato.common.Strings;
import de.quadato.common.exceptions.LoginException;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.BackStackList;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.databinding.LoginScreenBinding;

/**
 * Logs in to the given profile with its module's login task and shows the task's progress. On
 * success it goes on to the action it was given, to the current entry of a restored backstack, or
 * else to the module's first screen; on failure it shows the error and stays.
 */
public class LoginFragment extends LupusFragment
{
   public static final String TAG = LoginFragment.class.getSimpleName();

   /**
    * Argument keys written by the private newInstance and read back in onCreate.
    */
   public static final String ARG_PROFILE = "profile";
   public static final String ARG_ACTION = "action";
   public static final String ARG_PARAMETER = "parameter";
   public static final String ARG_BACKSTACK = "backstack";

   private LoginScreenBinding          binding;
   private UserProfile                 profile;
   private String                      action;
   private String                      parameter;
   private BackStackList               backstack;

   /**
    * Set only by LoginAsyncTask.initialize, and only when the profile is registered and its module
    * supplies a login task; while null, onLoginFinished shows an error without calling onSuccess
    * or onFailure.
    */
   private ModuleRegistrar.LoginTask   loginTask;
   private LoginAsyncTask              loginAsyncTask;
   /**
    * Guards onStart so a login is not launched again on every start; only onDestroyView clears it,
    * and only when it cancels an unfinished login.
    */
   private boolean                     loginStarted = false;

   public LoginFragment()
   {
   }


   public static LoginFragment newInstance(@NonNull UserProfile profile)
   {
      return newInstance(profile, null, null, null);
   }


   /**
    * Used when the activity was restored while logged in: after the login the current entry of the
    * backstack is shown again.
    */
   public static LoginFragment newInstance(@NonNull UserProfile profile, @Nullable BackStackList backstack)
   {
      return newInstance(profile, null, null, backstack);
   }


   public static LoginFragment newInstance(@NonNull UserProfile profile, @Nullable String action, @Nullable String parameter)
   {
      return newInstance(profile, action, parameter, null);
   }


   /**
    * Every public overload ends here; absent values are stored as null, and onCreate reads them
    * back as null.
    */
   private static LoginFragment newInstance(@NonNull UserProfile profile, @Nullable String action, @Nullable String parameter, @Nullable BackStackList backstack)
   {
      Bundle bundle = new Bundle();
      bundle.putSerializable(ARG_PROFILE, profile);
      bundle.putString(ARG_ACTION, action);
      bundle.putString(ARG_PARAMETER, parameter);
      bundle.putSerializable(ARG_BACKSTACK, backstack);

      LoginFragment fragment = new LoginFragment();
      fragment.setArguments(bundle);
      return fragment;
   }


   @Override
   public void onCreate(@Nullable Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      Bundle args = getArguments();
      if (args != null)
      {
         // Without arguments profile stays null, so LoginAsyncTask.initialize returns false and
         // getNextAction returns null.
         profile = (UserProfile) args.getSerializable(ARG_PROFILE);
         action = args.getString(ARG_ACTION);
         parameter = args.getString(ARG_PARAMETER);
         backstack = (BackStackList) args.getSerializable(ARG_BACKSTACK);
      }
   }


   @Override @NonNull
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      binding = LoginScreenBinding.inflate(inflater, container, false);
      return binding.getRoot();
   }


   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      if (profile != null)
      {
         binding.txtUser.setText(profile.getName());
      }
      binding.errorText.setVisibility(View.GONE);
      binding.changeDefaultPasswordLayout.setVisibility(View.GONE);
      binding.loadingSpinner.setColor(getResources().getColor(R.color.colorAccent));
      showProgress(Strings.Get(R.string.login_pass1));
   }


   @Override
   public void onStart()
   {
      super.onStart();
      // The login runs once per fragment unless cancelled; a failed one is left on screen.
      if (!loginStarted)
      {
         loginStarted = true;
         loginAsyncTask = new LoginAsyncTask(this);
         loginAsyncTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
      }
   }


   @Override
   public void onDestroyView()
   {
      // Leaving the screen cancels a login that is still running.
      if (loginAsyncTask != null && !loginAsyncTask.hasFinished())
      {
         // The module's login task is cancelled before its async wrapper, so both the login itself
         // and the wrapper are told to stop.
         if (loginTask != null)
         {
            loginTask.cancel();
         }
         loginAsyncTask.cancel();
         loginStarted = false;
      }
      loginAsyncTask = null;
      // With the binding gone, showProgress does nothing and showError only shows its toast.
      binding = null;
      super.onDestroyView();
   }


   public final void showProgress(@Nullable String text)
   {
      if (binding != null)
      {
         binding.loadingLayout.setVisibility(View.VISIBLE);
         binding.loadingSpinner.setVisibility(View.VISIBLE);
         binding.txtloadingState.setText(StringUtil.IsNullOrEmpty(text) ? "" : text);
      }
   }


   public final void showError(@NonNull String message)
   {
      if (binding != null)
      {
         binding.loadingLayout.setVisibility(View.GONE);
         binding.loadingSpinner.setVisibility(View.GONE);
         binding.errorText.setText(message);
         binding.errorText.setVisibility(View.VISIBLE);
      }
      // The toast is shown even when the view is already gone.
      showToast(message);
   }


   /**
    * The action shown after a successful login.
    */
   @Nullable
   public final String getNextAction()
   {
      // The action is chosen in this order: the backstack's current action unless it is empty or
      // "Login", then the action argument, then the module's first interaction for the profile's
      // device type. For example, a backstack at "Login" with no action argument falls through to
      // the module's first interaction.
      if (backstack != null && !backstack.isEmpty())
      {
         String current = backstack.getCurrentEntry().getFragmentAction();
         if (!StringUtil.IsNullOrEmpty(current) && !"Login".equals(current))
         {
            return current;
         }
      }
      if (!StringUtil.IsNullOrEmpty(action))
      {
         return action;
      }
      return profile == null ? null : ModuleLoader.GetInitialFragmentInteraction(profile.getDeviceType());
   }


   private void onLoginFinished(boolean success, @Nullable String errorMessage)
   {
      // A null loginTask means initialize found no registered profile or no module login task; the
      // result is then shown as a failure whatever success says.
      if (loginTask == null)
      {
         showError(StringUtil.IsNullOrEmpty(errorMessage) ? Strings.Get(R.string.connectionFailed) : errorMessage);
         return;
      }

      if (success)
      {
         // The login task hears of the success before any navigation starts.
         loginTask.onSuccess();

         String nextAction = getNextAction();
         // Null only when no action was found in any of getNextAction's three sources; then
         // nothing is invoked and the progress stays on screen.
         if (nextAction != null)
         {
            String nextParameter = "";
            // The backstack's parameter is used only when the chosen action is the backstack's
            // current one; otherwise it is the parameter argument, or an empty string when that is
            // null.
            if (backstack != null && !backstack.isEmpty() && nextAction.equals(backstack.getCurrentEntry().getFragmentAction()))
            {
               nextParameter = backstack.getCurrentEntry().getParameter();
            }
            else if (parameter != null)
            {
               nextParameter = parameter;
            }
            invokeAction(nextAction, nextParameter);
         }
      }
      else
      {
         loginTask.onFailure();
         showError(StringUtil.IsNullOrEmpty(errorMessage) ? Strings.Get(R.string.connectionFailed) : errorMessage);
      }
   }


   /**
    * Makes the profile the active one and runs the module's login task in the background. The
    * task's progress texts are shown as they come.
    */
   static class LoginAsyncTask extends SimpleAsyncTask<LoginFragment, Void> implements ModuleRegistrar.LoginTask.ProgressReporter
   {
      private ModuleRegistrar.LoginTask task;
      /**
       * Written by runInBackground and read in runOnMainThread; it stays null when the failure
       * comes from a missing task or active user.
       */
      private String errorMessage;

      LoginAsyncTask(LoginFragment fragment)
      {
         super(fragment);
      }

      @Override
      public boolean initialize(@Nullable LoginFragment fragment)
      {
         if (fragment == null || fragment.profile == null)
         {
            return false;
         }

         // A negative index means the profile is not held by ProfilesManager.
         int index = ProfilesManager.GetInstance().indexOf(fragment.profile);
         task = ModuleLoader.GetLoginTask(fragment.profile.getDeviceType());
         // Returning true with a null task lets the run go on: runInBackground then returns false,
         // and onLoginFinished, seeing no loginTask, shows the connectionFailed text.
         if (index < 0 || task == null)
         {
            task = null;
            return true;
         }

         // The profile is made active before task.initialize and before runInBackground, which
         // reads the user back through GetActiveUser.
         ProfilesManager.SetActiveProfile(index);
         fragment.loginTask = task;
         task.initialize();
         return true;
      }

      @Override
      public boolean runInBackground(@Nullable LoginFragment fragment, @NonNull Void... params)
      {
         // The login uses the active user, not fragment.profile, so the background step does not
         // need the fragment.
         UserProfile active = ProfilesManager.GetActiveUser();
         if (task == null || active == null)
         {
            return false;
         }

         try
         {
            task.login(active, this);
            return true;
         }
         catch (LoginException ex)
         {
            // A LoginException's message is shown as is; any other exception is printed and
            // replaced by the generic connectionFailed text.
            errorMessage = ex.getMessage();
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
            errorMessage = Strings.Get(R.string.connectionFailed);
         }
         return false;
      }

      @Override
      public void runOnMainThread(boolean result, @Nullable LoginFragment fragment)
      {
         if (fragment != null)
         {
            // Only a fragment that is still reachable is told the result.
            fragment.onLoginFinished(result, errorMessage);
         }
         else if (task != null)
         {
            // The screen is gone: the login is not taken up.
            task.onFailure();
         }
      }

      @Override
      public void onProgressUpdate(String... progress)
      {
         // Progress may come from the login thread, so the update is posted to the fragment. Only
         // the last text is shown: ("a", "b") displays "b".
         LoginFragment fragment = getReference();
         if (fragment != null && progress != null && progress.length > 0)
         {
            final String text = progress[progress.length - 1];
            fragment.postSafe(new WeakRunnable<LoginFragment>(fragment)
            {
               @Override
               public void run(@NonNull LoginFragment fragment)
               {
                  fragment.showProgress(text);
               }
            });
         }
      }
   }
}
