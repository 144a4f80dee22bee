/*
 * Drives a screen where a learning switch starts or stops a learn mode through the learn state
 * adapter, and two lists show sensors found while learning and sensors already registered. Learn
 * state callbacks start or stop the learn list and walk test list adapters, and each refresh of
 * those adapters rebuilds its own rows. Adding a found sensor moves its row into the registered
 * list at once and sets skip flags so the next refresh of each list is ignored. Removing a sensor
 * goes through a confirmation dialog and then a background task that calls a delete action for the
 * entry. After every list change the scroll view's stop views are rebuilt, and the listeners
 * created in onViewCreated are disposed in onDestroyView.
 */
package de.quadato.lupusec.fragments.xt.addsensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.core.json.WeakOnPostListener;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.learnlist.ILearnListAdapter;
import de.quadato.lupusec.core.adapter.learnlist.LearnEntry;
import de.quadato.lupusec.core.adapter.learnstate.ILearnStateAdapter;
import de.quadato.lupusec.core.adapter.walktestlist.IWalkTestListAdapter;
import de.quadato.lupusec.core.adapter.walktestlist.WalkTestEntry;
import de.quadato.lupusec.types.PolicyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddSensorFragment extends LupusFragment
{
   private TitlebarClickListener    titlebarClickListener;

   private View                     mainLayout;
   private SnapScrollView           sensorScrollView;
   private View                     invalidatorLayout;

   /**
    * When true, the next learn list refresh is dropped once, so a row moved locally by an add
    * click is not rebuilt from a list that may predate the add.
    */
   private boolean                  skipNextLearnUpdate     = false;
   private View                     foundLayout;
   private LinearLayout             foundLayoutContainer;
   private OnSensorAddClickListener onSensorAddClickListener;

   /**
    * When true, the next walk test list refresh is dropped once. It is set after an add or a
    * delete confirmation so the local rows, including a dimmed row being deleted, survive one
    * server refresh.
    */
   private boolean                  skipNextWalkUpdate;
   private View                     addedLayout;
   private LinearLayout             addedLayoutContainer;
   private OnSensorRemoveClickListener onSensorRemoveClickListener;

   private ColorProgressBar         learningProgressBar;
   private SwitchButton             learningSwitch;
   private ToggleLearningListener   toggleLearningListener;
   private LearnStateGetListener    learnStateGetListener;
   private LearnStatePostListener   learnStatePostListener;
   private LearnListGetListener     learnListGetListener;
   private WalkListGetListener      walkListGetListener;
   private DeleteClickListener      deleteClickListener;
   private CommonDialogView         deleteDialog;

   private ILearnStateAdapter       learnStateAdapter;
   private IWalkTestListAdapter     walkTestListAdapter;
   private ILearnListAdapter        learnListAdapter;

   public AddSensorFragment()
   {
   }


   /**
    * Builds the fragment with an empty argument bundle; no arguments are read anywhere in this
    * class.
    */
   @SuppressWarnings("unused")
   public static AddSensorFragment newInstance()
   {
      Bundle bundle = new Bundle();

      AddSensorFragment fragment = new AddSensorFragment();
      fragment.setArguments(bundle);
      return fragment;
   }
   

   /**
    * Disposes each of the seven listeners created in onViewCreated and clears its field, so a
    * callback that arrives later cannot reach this fragment's views.
    */
   @Override
   public void onDestroyView()
   {
      if (deleteClickListener != null)
      {
         deleteClickListener.dispose();
         deleteClickListener = null;
      }
      if (learnStateGetListener != null)
      {
         learnStateGetListener.dispose();
         learnStateGetListener = null;
      }
      if (learnListGetListener != null)
      {
         learnListGetListener.dispose();
         learnListGetListener = null;
      }
      if (learnStatePostListener != null)
      {
         learnStatePostListener.dispose();
         learnStatePostListener = null;
      }
      if (walkListGetListener != null)
      {
         walkListGetListener.dispose();
         walkListGetListener = null;
      }
      if (titlebarClickListener != null)
      {
         titlebarClickListener.dispose();
         titlebarClickListener = null;
      }
      if (toggleLearningListener != null)
      {
         toggleLearningListener.dispose();
         toggleLearningListener = null;
      }
      super.onDestroyView();
   }

   
   /**
    * Leaving the screen ends learning on the device if the adapter reports it as active, with
    * FALSE as the default for an unknown state. It also stops and cancels both list adapters so
    * they do not keep polling in the background.
    */
   @Override
   public void onPause()
   {
      if (learningProgressBar != null)
      {
         learningProgressBar.setVisibility(View.INVISIBLE);
      }
      if ((learnStateAdapter != null) && MiscUtil.GetValueOrDefault(learnStateAdapter.isLearning(), Boolean.FALSE))
      {
         // Any pending learn state request is cancelled before the stop command is sent.
         learnStateAdapter.cancel();
         learnStateAdapter.sendStop();
      }
      if (learnListAdapter != null)
      {
         learnListAdapter.stop();
         learnListAdapter.cancel();
      }
      if (walkTestListAdapter != null)
      {
         walkTestListAdapter.stop();
         walkTestListAdapter.cancel();
      }
      super.onPause();
   }

   /**
    * Asks for a fresh learn state; the reply reaches LearnStateGetListener, which sets the switch
    * and starts or stops the list adapters to match.
    */
   @Override
   public void onResume()
   {
      super.onResume();
      if (learnStateAdapter != null)
      {
         learnStateAdapter.update();
      }
   }
   
   /**
    * Looks up the views and wires each adapter from AdapterManager to its listener. Any adapter
    * that is absent simply leaves its part of the screen inactive.
    */
   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      TitleBarView titleBar = findViewById(R.id.titleBar);
      if (titleBar != null)
      {
         titlebarClickListener = new TitlebarClickListener(this);
         titleBar.setTitlebarCallback(titlebarClickListener);
      }

      invalidatorLayout = findViewById(R.id.invalidatorLayout);
      learningSwitch = findViewById(R.id.swbLearning);
      if (learningSwitch != null)
      {
         toggleLearningListener = new ToggleLearningListener(this);
         learningSwitch.setOnCheckedChangeListener(toggleLearningListener);
         // The switch stays disabled until LearnStateGetListener gets a known learning state, so
         // the user cannot toggle before the current state is known.
         learningSwitch.setEnabled(false);
      }

      sensorScrollView = findViewById(R.id.ssvAddSensor);
      learningProgressBar = findViewById(R.id.prbLearning);
      if (learningProgressBar != null)
      {
         learningProgressBar.setColor(getResources().getColor(R.color.colorAccent));
      }

      deleteDialog = findViewById(R.id.cdvDialog);
      if (deleteDialog != null)
      {
         deleteClickListener = new DeleteClickListener(this);
         deleteDialog.setDeleteListener(deleteClickListener);
      }

      foundLayout = findViewById(R.id.foundLayout);
      foundLayoutContainer = findViewById(R.id.foundLayoutContainer);

      addedLayout = findViewById(R.id.addedLayout);
      addedLayoutContainer = findViewById(R.id.addedLayoutContainer);

      mainLayout = findViewById(R.id.mainLayout);

      // Does a learn state adapter exist?
      learnStateAdapter = AdapterManager.GetLearnStateAdapter();
      if (learnStateAdapter != null)
      {
         learnStateGetListener = new LearnStateGetListener(this);
         learnStatePostListener = new LearnStatePostListener(this);
         learnStateAdapter.setOnGetListener(learnStateGetListener);
         learnStateAdapter.setOnPostListener(learnStatePostListener);
      }

      // Does a learn list adapter exist?
      learnListAdapter = AdapterManager.GetLearnListAdapter();
      if (learnListAdapter != null)
      {
         learnListGetListener = new LearnListGetListener(this);
         learnListAdapter.setOnGetListener(learnListGetListener);
      }

      // Create the listener for the activated sensor list update
      walkTestListAdapter = AdapterManager.GetWalkTestListAdapter();
      if (walkTestListAdapter != null)
      {
         walkListGetListener = new WalkListGetListener(this);
         walkTestListAdapter.setOnGetListener(walkListGetListener);
      }
   }

   /**
    * Inserts a row for a registered sensor at index 0, so the newest row is on top, with a 3 dp
    * bottom margin, and makes the added section visible. A single remove listener is created
    * lazily and shared by every row.
    */
   private void addExistingSensorRow(WalkTestEntry walkEntry)
   {
      if (addedLayoutContainer != null)
      {
         // Should the remove sensor click listener not exist?
         if (onSensorRemoveClickListener == null)
         {
            onSensorRemoveClickListener = new OnSensorRemoveClickListener(this);
         }

         // Create and add the row
         ExistingSensorRowView sensorRowView = new ExistingSensorRowView(getContext(), walkEntry);
         sensorRowView.setOnRemoveListener(onSensorRemoveClickListener);

         LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         rowParams.bottomMargin = ViewUtil.DpToPx(getContext(), 3);
         addedLayoutContainer.addView(sensorRowView, 0, rowParams);

         if (addedLayout != null)
         {
            addedLayout.setVisibility(View.VISIBLE);
         }
      }
   }


   /**
    * Inserts a row for a found sensor at index 0 with a 3 dp bottom margin. The container's last
    * child is not a sensor row and always stays last, because rows are only ever inserted in front
    * of it. A single add listener is shared by every row.
    */
   private void addFoundSensorRow(LearnEntry foundSensor)
   {
      if (foundLayoutContainer != null)
      {
         // Should the add sensor click listener not exist?
         if (onSensorAddClickListener == null)
         {
            onSensorAddClickListener = new OnSensorAddClickListener(this);
         }

         // Create and add the row
         FoundSensorRowView sensorRow = new FoundSensorRowView(getContext(), foundSensor);
         sensorRow.setOnSensorAddListener(onSensorAddClickListener);

         LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         rowParams.bottomMargin = ViewUtil.DpToPx(getContext(), 3);
         foundLayoutContainer.addView(sensorRow, 0, rowParams);
      }
   }


   @Override @NonNull
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      return inflater.inflate(R.layout.add_sensor_screen, container, false);
   }


   /**
    * Delegates to the superclass; the title bar back button is routed here as well.
    */
   @Override
   public boolean onBackKeyPressed()
   {
      // Do superclass action
      return super.onBackKeyPressed();
   }

   /**
    * Switching the helper view to VISIBLE and then to GONE changes its visibility, which requests
    * a new layout pass. It ends hidden.
    */
   private void resetInvalidatorLayout()
   {
      // Reset the layout
      if (invalidatorLayout != null)
      {
         invalidatorLayout.setVisibility(View.VISIBLE);
         invalidatorLayout.setVisibility(View.GONE);
      }
   }


   /**
    * Stores the entry as the dialog's tag so that DeleteClickListener can read it back once the
    * user confirms.
    */
   private void showSensorDeleteDialog(WalkTestEntry walkEntry)
   {
      if (deleteDialog != null)
      {
         deleteDialog.setTag(walkEntry);
         deleteDialog.showDeleteDialog();
      }
   }


   /**
    * Rebuilds, in on-screen order, the views the snap scroll view may stop at: the main layout,
    * the found header, each found row, the added header and each added row. For example, a found
    * container with three children gives two found row entries. It then forces a re-layout.
    */
   private void updateSensorStopViews()
   {
      List<View> stopViews = new ArrayList<>();

      // Add main layout
      stopViews.add(mainLayout);

      // Add the found layout
      stopViews.add(foundLayout);

      // Add all found views
      for (int i = 0; i < foundLayoutContainer.getChildCount() - 1; i++)
      {
         stopViews.add(foundLayoutContainer.getChildAt(i));
      }

      // Add the added layout
      stopViews.add(addedLayout);

      // Add all added views
      for (int i = 0; i < addedLayoutContainer.getChildCount(); i++)
      {
         stopViews.add(addedLayoutContainer.getChildAt(i));
      }

      // Has a scroll view?
      if (sensorScrollView != null)
      {
         // Set the stop views
         sensorScrollView.setStopViews(stopViews.toArray(new View[0]));

         // Force a re-layout
         sensorScrollView.forceLayout();
      }

      // Reset the layout
      resetInvalidatorLayout();
   }


   /**
    * Routes a title bar back click to the fragment's back key handling; it does nothing if the
    * fragment reference is null.
    */
   static class TitlebarClickListener extends WeakOnTitlebarClickListener<AddSensorFragment>
   {
      TitlebarClickListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @Override
      public void onBackClick(@NonNull final View backButton, @Nullable final AddSensorFragment fragment)
      {
         if (fragment != null)
         {
            fragment.onBackKeyPressed();
         }
      }
   }


   /**
    * Turns a user toggle of the switch into a start or stop request. Only a change that differs
    * from the adapter's known state acts. If the state is unknown (null), or the switch already
    * matches it, the toggle is ignored.
    */
   private static class ToggleLearningListener extends DisposableCallback<AddSensorFragment> implements SwitchButton.OnCheckedChangeListener
   {
      ToggleLearningListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @Override
      public void onCheckedChanged(final SwitchButton buttonView,
         final boolean isChecked)
      {
         AddSensorFragment fragment = getReference();
         // isLearning() can return null, so it is checked first; the unboxing in the branches
         // below relies on this check.
         if (fragment != null && fragment.learnStateAdapter != null && fragment.learnStateAdapter.isLearning() != null)
         {
            if (fragment.learnStateAdapter.isLearning() && !isChecked)
            {
               // Request learning to stop
               if (fragment.learnStatePostListener != null)
               {
                  // The switch position before the toggle is recorded, so that
                  // LearnStatePostListener can put the switch back if the stop request fails.
                  fragment.learnStatePostListener.setPreviousLearningState(true);
               }
               fragment.learnStateAdapter.sendStop();
               if (fragment.learningProgressBar != null)
               {
                  fragment.learningProgressBar.setVisibility(View.INVISIBLE);
               }
            }
            else if (!fragment.learnStateAdapter.isLearning() && isChecked)
            {
               // Reset the skip flags
               fragment.skipNextWalkUpdate = false;
               fragment.skipNextLearnUpdate = false;

               // Clear the found layout container
               if (fragment.foundLayoutContainer != null)
               {
                  // Removes rows from the front until only the fixed last child is left. Example:
                  // with 4 children, 3 rows are removed.
                  while (fragment.foundLayoutContainer.getChildCount() > 1)
                  {
                     fragment.foundLayoutContainer.removeView(fragment.foundLayoutContainer.getChildAt(0));
                  }
               }

               // Request learning to start
               if (fragment.learnStatePostListener != null)
               {
                  // Records the prior state (off), so that a failed start request sets the switch
                  // back to unchecked.
                  fragment.learnStatePostListener.setPreviousLearningState(false);
               }
               fragment.learnStateAdapter.sendStart();
            }
         }
      }
   }


   /**
    * Handles learn state replies. Requests disable the switch, and each reply starts or stops the
    * list adapters and sets the switch to match the device.
    */
   private static class LearnStateGetListener extends WeakOnGetListener<AddSensorFragment>
   {
      LearnStateGetListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @Override
      public void onBeforeGet(@NonNull final AddSensorFragment fragment)
      {
         super.onBeforeGet(fragment);

         // Disable switch
         if (fragment.learningSwitch != null)
         {
            // Disabling here lets onDataChange know that a fresh reply is in flight, since it only
            // updates the switch while the switch is disabled.
            fragment.learningSwitch.setEnabled(false);
         }
      }

      @Override
      public void onConnectionFailed(@NonNull final AddSensorFragment fragment,
         final int type,
         @NonNull final String message,
         @Nullable final String extraMessage,
         @Nullable final String helpUri)
      {
         // Disable switch
         if (fragment.learningSwitch != null)
         {
            // After a failed connection the switch stays disabled until a later reply arrives.
            fragment.learningSwitch.setEnabled(false);
         }
      }

      @Override
      public void onDataChange(@NonNull final AddSensorFragment fragment)
      {
         // Has adapter?
         if (fragment.learnStateAdapter != null)
         {
            // Get the learning state
            boolean isLearning = MiscUtil.GetValueOrDefault(fragment.learnStateAdapter.isLearning(), Boolean.FALSE);

            // Is learning?
            if (isLearning)
            {
               // Should the walk test list adapter be started?
               if ((fragment.walkTestListAdapter != null) && !fragment.walkTestListAdapter.isStarted())
               {
                  fragment.walkTestListAdapter.start();
               }

               // Should the learning adapter be started?
               if ((fragment.learnListAdapter != null) && !fragment.learnListAdapter.isStarted())
               {
                  fragment.learnListAdapter.start();
               }
            }
            else
            {
               // Should the walk test list adapter be stopped?
               if ((fragment.walkTestListAdapter != null) && fragment.walkTestListAdapter.isStarted())
               {
                  fragment.walkTestListAdapter.stop();
               }

               // Should the learning adapter be stopped?
               if ((fragment.learnListAdapter != null) && fragment.learnListAdapter.isStarted())
               {
                  fragment.learnListAdapter.stop();
               }
            }

            // Update switch state
            if (fragment.learningSwitch != null && !fragment.learningSwitch.isEnabled())
            {
               // Set silently so ToggleLearningListener does not see this as a user toggle and
               // send a start or stop request.
               fragment.learningSwitch.setCheckedSilently(isLearning);

               // Toggle the learning switch based on knowledge if the state is valid
               fragment.learningSwitch.setEnabled(fragment.learnStateAdapter.isLearning() != null);
            }
         }

         // Toggle the layout visibility
         if (fragment.learningSwitch != null && fragment.learningSwitch.isChecked())
         {
            // Found layout
            if (fragment.foundLayout != null)
            {
               fragment.foundLayout.setVisibility(View.VISIBLE);
            }
            if (fragment.foundLayoutContainer != null)
            {
               fragment.foundLayoutContainer.setVisibility(View.VISIBLE);
            }

            // Progress bar
            if (fragment.learningProgressBar != null)
            {
               fragment.learningProgressBar.setVisibility(View.VISIBLE);
            }
         }
      }
   }


   /**
    * Handles start and stop requests. On failure it restores the switch position recorded by
    * ToggleLearningListener and shows the parsed error text; on success it re-reads the learn
    * state.
    */
   static class LearnStatePostListener extends WeakOnPostListener<AddSensorFragment>
   {
      /**
       * The switch position before the user's toggle, set just before each sendStart or sendStop.
       */
      private boolean previousLearningState;

      LearnStatePostListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @Override
      public void onBeforePost(@NonNull final AddSensorFragment fragment)
      {
         super.onBeforePost(fragment);

         // Disable switch
         if (fragment.learningSwitch != null)
         {
            fragment.learningSwitch.setEnabled(false);
         }
      }

      @Override
      public void onPostFinished(@NonNull final AddSensorFragment fragment,
         final int status,
         final String data)
      {
         // Has failed?
         if (status != 1)
         {
            // Reset the previous learning state
            if (fragment.learningSwitch != null)
            {
               fragment.learningSwitch.setCheckedSilently(previousLearningState); // Silently to avoid update loop

               if (fragment.learnStateAdapter != null)
               {
                  // Enabled again only if the adapter knows the current state; otherwise the
                  // switch stays disabled until the next state reply.
                  fragment.learningSwitch.setEnabled(fragment.learnStateAdapter.isLearning() != null);
               }
            }

            // Show a toast as information
            EventBus.getDefault().post(ToastEvent.CreateError(LanguageAdapter.Parse(data)));
         }
         else
         {
            // Refresh the learn state
            fragment.postSafeDelayed(
               new WeakRunnable<AddSensorFragment>(fragment)
               {
                  @Override
                  public void run(@NonNull final AddSensorFragment fragment)
                  {
                     if (fragment.learnStateAdapter != null)
                     {
                        fragment.learnStateAdapter.update();
                     }
                  }
               }
               , 500);
         }
      }

      void setPreviousLearningState(boolean value)
      {
         previousLearningState = value;
      }
   }


   /**
    * Rebuilds the found rows from the learn list adapter on each refresh, unless the refresh is
    * skipped.
    */
   private static class LearnListGetListener extends WeakOnGetListener<AddSensorFragment>
   {
      LearnListGetListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @Override
      public void onDataChange(@NonNull final AddSensorFragment fragment)
      {
         // Should the next update be skipped?
         if (fragment.skipNextLearnUpdate)
         {
            fragment.skipNextLearnUpdate = false;
            return;
         }

         if (fragment.foundLayoutContainer != null && fragment.learnListAdapter != null)
         {
            // Clear the found layout
            while (fragment.foundLayoutContainer.getChildCount() > 1)
            {
               fragment.foundLayoutContainer.removeView(fragment.foundLayoutContainer.getChildAt(0));
            }

            // Create a row for every found sensor
            if (fragment.learnListAdapter.getList().size() > 0)
            {
               for (LearnEntry foundSensor : fragment.learnListAdapter.getList())
               {
                  fragment.addFoundSensorRow(foundSensor);
               }
            }
         }

         // Update the stop view list
         fragment.updateSensorStopViews();
      }
   }


   /**
    * Rebuilds the registered rows from the walk test list on each refresh, or consumes one pending
    * skip instead. In both cases it rebuilds the stop views.
    */
   private static class WalkListGetListener extends WeakOnGetListener<AddSensorFragment>
   {
      WalkListGetListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @Override
      public void onDataChange(@NonNull final AddSensorFragment fragment)
      {
         // Should the next update be skipped?
         if (fragment.skipNextWalkUpdate)
         {
            fragment.skipNextWalkUpdate = false;
         }
         else
         {
            if (fragment.addedLayoutContainer != null && fragment.walkTestListAdapter != null)
            {
               // Clear the added layout
               fragment.addedLayoutContainer.removeAllViews();

               // Create a row for every active sensor
               List<WalkTestEntry> walkList = fragment.walkTestListAdapter.getList();
               for (WalkTestEntry activeSensor : walkList)
               {
                  fragment.addExistingSensorRow(activeSensor);
               }

               // Is the add layout visible?
               if (fragment.addedLayoutContainer.getVisibility() != View.VISIBLE && fragment.addedLayoutContainer.getChildCount() > 0)
                  // @formatter:off
                  fragment.addedLayoutContainer.setVisibility(View.VISIBLE);
                  // @formatter:on
            }
         }

         // Update the stop view list
         fragment.updateSensorStopViews();
      }
   }


   /**
    * Handles an add tap on a found row. It sends the add command, moves the row into the
    * registered list straight away and suppresses the next refresh of both lists so that a stale
    * server list does not undo the move.
    */
   static class OnSensorAddClickListener extends DisposableCallback<AddSensorFragment> implements FoundSensorRowView.OnAddClickListener
   {
      OnSensorAddClickListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @Override
      public void onAddClick(@NonNull final View sender,
         @NonNull final String id)
      {
         AddSensorFragment fragment = getReference();
         if (fragment != null)
         {
            // Send an add operation
            if (fragment.learnStateAdapter != null)
            {
               fragment.learnStateAdapter.sendAdd(id);
            }

            // Remove the view from the found layout
            if (fragment.foundLayoutContainer != null)
            {
               fragment.foundLayoutContainer.removeView(sender);
            }

            // Does the added layout exist?
            if (fragment.addedLayoutContainer != null)
            {
               // Create a row for the added sensor
               final WalkTestEntry walkEntry = WalkTestEntry.FromLearnEntry((LearnEntry) sender.getTag());

               // Update the view from the list
               fragment.addExistingSensorRow(walkEntry);
            }

            // Both flags are set after the rows have changed, so each list's next refresh is
            // skipped exactly once.
            fragment.skipNextWalkUpdate = true;
            fragment.skipNextLearnUpdate = true;

            // Update the stop view list
            fragment.updateSensorStopViews();
         }
      }
   }


   /**
    * Receives the delete dialog's three outcomes. Each of them clears the entry stored in the
    * dialog's tag.
    */
   private static class DeleteClickListener extends DisposableCallback<AddSensorFragment> implements CommonDialogView.OnDeleteDialogResultListener
   {
      DeleteClickListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @SuppressWarnings("unused")
      @Override
      public void confirmDelete(@NonNull final CommonDialogView view)
      {
         AddSensorFragment fragment = getReference();
         if (fragment != null)
         {
            // The instanceof check also covers a null tag, for example after the dialog was
            // already closed.
            if (view.getTag() instanceof WalkTestEntry)
            {
               // Get the entry to delete
               WalkTestEntry walkEntry = (WalkTestEntry) view.getTag();

               // Find the view for the sensor to remove
               View v = fragment.addedLayoutContainer.findViewWithTag(walkEntry);
               if (v != null)
               {
                  // Alpha and disable the external sensor
                  v.setAlpha(0.5f);
                  v.setEnabled(false);
               }
               // Setup to skip the next walk list activation
               fragment.skipNextWalkUpdate = true;

               // Remove the sensor
               new DeleteSensorTask(fragment).executeOnExecutor(Executors.ASYNC_EXECUTOR, walkEntry);
            }
         }

         // Close the dialog
         view.setTag(null);
         view.hideDeleteDialog();
      }

      /**
       * Unlike declineDelete, this does not hide the dialog. It posts a GoBackwards interaction
       * event instead.
       */
      @SuppressWarnings("unused")
      @Override
      public void cancelDelete(@NonNull final CommonDialogView view)
      {
         // Clear the delete tag
         view.setTag(null);

         // Go back
         EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
      }

      @SuppressWarnings("unused")
      @Override
      public void declineDelete(@SuppressWarnings("unused") @NonNull final CommonDialogView view)
      {
         // Clear the delete tag
         view.setTag(null);

         // Close the dialog
         view.hideDeleteDialog();
      }
   }


   /**
    * Opens the delete confirmation for a registered row. It acts only when the sender is an
    * ExistingSensorRowView, whose tag holds the WalkTestEntry.
    */
   private static class OnSensorRemoveClickListener extends DisposableCallback<AddSensorFragment> implements ExistingSensorRowView.OnRemoveClickListener
   {
      OnSensorRemoveClickListener(AddSensorFragment reference)
      {
         super(reference);
      }

      @Override
      public void onRemoveClick(@NonNull final View sender,
         @NonNull final String id)
      {
         AddSensorFragment fragment = getReference();
         if (fragment != null)
         {
            if (sender instanceof ExistingSensorRowView)
            {
               // Show the sensor delete dialog
               WalkTestEntry walkEntry = (WalkTestEntry) sender.getTag();
               fragment.showSensorDeleteDialog(walkEntry);
            }
         }
      }
   }


   /**
    * Deletes the given entries in the background, sorts each into the deleted or the failed list,
    * and then updates the rows on the main thread.
    */
   private static class DeleteSensorTask extends SimpleAsyncTask<AddSensorFragment, WalkTestEntry>
   {
      /**
       * Filled in runInBackground and read in runOnMainThread. Each task instance is used for a
       * single run.
       */
      private final List<WalkTestEntry> failedEntries  = new ArrayList<>();
      private final List<WalkTestEntry> deletedEntries = new ArrayList<>();

      protected DeleteSensorTask(final AddSensorFragment context)
      {
         super(context);
      }

      /**
       * Returns false only when there is no active user; in that case nothing is sent and both
       * lists stay empty. Otherwise it returns true, even if every delete failed.
       */
      @Override
      public boolean runInBackground(@Nullable final AddSensorFragment context,
         @NonNull final WalkTestEntry... params)
      {
         // Get auth data
         UserProfile user = ProfilesManager.GetActiveUser();

         // Build headers
         Map<String, String> headers = new HashMap<>();
         // The request carries the JSON adapter's token in an X-Token header, in addition to the
         // user's name and password.
         headers.put("X-Token", JSONAdapter.GetToken());

         // Start to delete every sensor
         if (user != null)
         {
            for (WalkTestEntry entry : params)
            {
               // Remove the sensor
               String result = NetworkUtil.TryDownloadString(user.buildUri("/action/deviceDelPost" + "?id=" + entry.getMac()), user.getUser(), user.getPass(), headers);

               // Evaluate the result
               if (result != null && result.contains("{WEB_MSG_SUBMIT_SUCCESS}"))
               {
                  deletedEntries.add(entry);
               }
               else
               {
                  failedEntries.add(entry);

                  // Is the action forbidden?
                  if (result != null && result.contains("{WEB_ERR_FORBIDDEN}"))
                  {
                     // A response with the forbidden marker also shows the policy error, on top of
                     // the entry counting as failed.
                     PolicyManager.ShowError();
                  }
               }
            }
            return true;
         }
         return false;
      }

      /**
       * When state is false, only the general failure toast is shown, since the lists are empty.
       * Otherwise each deleted row is removed and each failed row is restored, with one toast per
       * entry.
       */
      @Override
      public void runOnMainThread(final boolean state,
         @Nullable final AddSensorFragment context)
      {
         if (context != null)
         {
            // Should a failure message be displayed?
            if (!state)
            {
               // Show the failed toast
               EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.fail)));
            }

            // Does an added layout exist?
            if (context.addedLayoutContainer != null)
            {
               // Remove every successfully deleted item
               for (WalkTestEntry entry : deletedEntries)
               {
                  // Does the entry already exits?
                  View oldEntry = context.addedLayoutContainer.findViewWithTag(entry);
                  if (oldEntry != null)
                  {
                     context.addedLayoutContainer.removeView(oldEntry);
                  }

                  // Show a toast that the item was removed
                  EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.removed_fmt, StringUtil.GetNonEmpty(entry.getName(), Strings.Get(R.string.unnamed_sensor)))));
               }

               // Restore every failed delete item
               for (WalkTestEntry entry : failedEntries)
               {
                  // Does the entry already exits?
                  View failedEntry = context.addedLayoutContainer.findViewWithTag(entry);
                  if (failedEntry != null)
                  {
                     // Reverses the dimming done in confirmDelete, so the user can try to remove
                     // the sensor again.
                     failedEntry.setAlpha(1.0f);
                     failedEntry.setEnabled(true);
                  }

                  // Show a toast that the removal failed
                  EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.fail)));
               }
            }

            // Update the stop view list
            context.updateSensorStopViews();
         }
      }
   }
}
