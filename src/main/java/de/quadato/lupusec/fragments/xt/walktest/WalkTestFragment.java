/*
 * Runs the panel's walk test from one switch and shows the sensors that report during it. Two
 * adapters do the work: the state adapter reads and sets whether a test runs, and the list adapter
 * polls the reporting sensors. onResume triggers a state read. WalkStateGetListener then starts or
 * stops list polling, syncs the switch and enables it. ToggleWalkingListener turns user toggles
 * into start or stop posts. WalkStatePostListener restores the switch after a failed post, or
 * reads the state again 500 ms after a successful one. WalkListGetListener rebuilds the rows on
 * each poll. The switch's enabled flag is shared state: it is cleared whenever a read or post
 * begins, and a state read copies the state onto the switch only while it is disabled.
 */
package de.quadato.lupusec.fragments.xt.walktest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.core.json.WeakOnPostListener;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.walktestlist.IWalkTestListAdapter;
import de.quadato.lupusec.core.adapter.walktestlist.WalkTestEntry;
import de.quadato.lupusec.core.adapter.walkteststate.IWalkTestStateAdapter;
import de.quadato.lupusec.databinding.ListRowSensorWalktestBinding;
import de.quadato.lupusec.types.SensorType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Walk test: the switch starts and ends the panel's walk test, and while it runs every sensor
 * that reported is listed with the time of its report and its signal strength. The twin of the
 * learn flow in AddSensorFragment.
 */
public class WalkTestFragment extends LupusFragment
{
   /**
    * Listener fields are kept so onDestroyView can dispose each one.
    */
   private TitlebarClickListener   titlebarClickListener;

   private View                    mainLayout;
   private SnapScrollView          scrollView;
   /**
    * Used only to trigger a fresh layout pass in updateSensorStopViews.
    */
   private View                    invalidatorLayout;
   private View                    testLayout;
   private LinearLayout            sensorTestContainer;

   private ColorProgressBar        walkingProgressBar;
   private SwitchButton            walkingSwitch;
   private ToggleWalkingListener   toggleWalkingListener;
   private WalkStateGetListener    walkStateGetListener;
   private WalkStatePostListener   walkStatePostListener;
   private WalkListGetListener     walkListGetListener;

   /**
    * Either adapter may be null from AdapterManager, so each use is guarded. isWalking is a
    * Boolean whose null means the state is not known yet.
    */
   private IWalkTestStateAdapter   walkTestStateAdapter;
   private IWalkTestListAdapter    walkTestListAdapter;

   public WalkTestFragment()
   {
   }


   public static WalkTestFragment newInstance()
   {
      // The fragment takes no arguments; the bundle is empty.
      Bundle bundle = new Bundle();

      WalkTestFragment fragment = new WalkTestFragment();
      fragment.setArguments(bundle);
      return fragment;
   }


   @Override @NonNull
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // The views are looked up by id in onViewCreated rather than through a binding.
      return inflater.inflate(R.layout.walk_test_screen, container, false);
   }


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
      walkingSwitch = findViewById(R.id.swbWalking);
      if (walkingSwitch != null)
      {
         toggleWalkingListener = new ToggleWalkingListener(this);
         walkingSwitch.setOnCheckedChangeListener(toggleWalkingListener);
         // Enabled only once a state read tells whether a walk test runs.
         walkingSwitch.setEnabled(false);
      }

      scrollView = findViewById(R.id.ssvWalkTest);
      walkingProgressBar = findViewById(R.id.prbWalking);
      if (walkingProgressBar != null)
      {
         walkingProgressBar.setColor(getResources().getColor(R.color.colorAccent));
         // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when it
         // appears.
         walkingProgressBar.setVisibility(View.INVISIBLE);
      }

      mainLayout = findViewById(R.id.walkLayout);
      testLayout = findViewById(R.id.testLayout);
      sensorTestContainer = findViewById(R.id.sensorTestContainer);

      // The adapters keep the listeners set here, and nothing shown here removes them.
      walkTestStateAdapter = AdapterManager.GetWalkTestStateAdapter();
      if (walkTestStateAdapter != null)
      {
         walkStateGetListener = new WalkStateGetListener(this);
         walkStatePostListener = new WalkStatePostListener(this);
         walkTestStateAdapter.setOnGetListener(walkStateGetListener);
         walkTestStateAdapter.setOnPostListener(walkStatePostListener);
      }

      walkTestListAdapter = AdapterManager.GetWalkTestListAdapter();
      if (walkTestListAdapter != null)
      {
         walkListGetListener = new WalkListGetListener(this);
         walkTestListAdapter.setOnGetListener(walkListGetListener);
      }
   }


   @Override
   public void onResume()
   {
      super.onResume();
      if (walkTestStateAdapter != null)
      {
         // The list adapter is started by WalkStateGetListener once a running walk test is read.
         walkTestStateAdapter.update();
      }
   }


   @Override
   public void onPause()
   {
      if (walkingProgressBar != null)
      {
         // The bar is hidden when leaving; a later state read shows it again if a test is still
         // running.
         walkingProgressBar.setVisibility(View.INVISIBLE);
      }
      // Leaving the screen ends a running walk test; a null state counts as not running.
      if ((walkTestStateAdapter != null) && MiscUtil.GetValueOrDefault(walkTestStateAdapter.isWalking(), Boolean.FALSE))
      {
         walkTestStateAdapter.cancel();
         walkTestStateAdapter.sendStop();
      }
      // List polling is stopped whatever the state, and only WalkStateGetListener starts it again
      // after the state read in onResume.
      if (walkTestListAdapter != null)
      {
         walkTestListAdapter.stop();
         walkTestListAdapter.cancel();
      }
      super.onPause();
   }


   @Override
   public void onDestroyView()
   {
      // Disposing matters because the adapters still hold these listeners after the view is
      // destroyed, and the listeners are never unset from them.
      if (walkStateGetListener != null)
      {
         walkStateGetListener.dispose();
         walkStateGetListener = null;
      }
      if (walkStatePostListener != null)
      {
         walkStatePostListener.dispose();
         walkStatePostListener = null;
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
      if (toggleWalkingListener != null)
      {
         toggleWalkingListener.dispose();
         toggleWalkingListener = null;
      }
      super.onDestroyView();
   }


   private void clearSensorRows()
   {
      if (sensorTestContainer != null)
      {
         sensorTestContainer.removeAllViews();
      }
   }


   private void addSensorRow(WalkTestEntry entry)
   {
      if (sensorTestContainer == null)
      {
         return;
      }

      // The row is inflated without attaching it and is added at the end with its own layout
      // parameters.
      ListRowSensorWalktestBinding row = ListRowSensorWalktestBinding.inflate(LayoutInflater.from(getContext()), sensorTestContainer, false);
      row.getRoot().setTag(entry);
      // A blank or whitespace-only name shows the unnamed_sensor text.
      row.txtName.setText(StringUtil.IsNullOrWhitespace(entry.getName()) ? getString(R.string.unnamed_sensor) : entry.getName());

      // The entry time is in seconds; a non-numeric time leaves the status empty.
      String status = "";
      if (StringUtil.IsNumeric(entry.getTime()))
      {
         // Seconds become milliseconds for Date: "60" gives 60000 ms. The 0 default is only a
         // fallback for TryParse, since IsNumeric passed.
         long dateNum = StringUtil.TryParse(entry.getTime(), Long.valueOf(0)) * 1000;
         status = DateUtil.ToString(new Date(dateNum), "d.M.yy H:mm:ss");
      }

      // The sensor is found by the entry's MAC. When it is not found, the status has only the time
      // and the symbol stays as the layout defines it.
      ISensorData data = SensorDataProvider.GetSensorById(entry.getMac());
      if (data != null)
      {
         if (!StringUtil.IsNullOrEmpty(data.getCond()))
         {
            // The condition is appended after a bar, as in "time | condition"; it still starts
            // with " | " when the time was empty.
            status += " | " + LanguageAdapter.Parse(data.getCond());
         }
         row.imgSensorSymbol.setImageResource(SensorType.GetImageResource(data));
      }
      row.txtStatus.setText(status);
      setRssi(row, entry.getRssi());

      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // A 3 dp gap below each row, converted to pixels for the device.
      rowParams.bottomMargin = ViewUtil.DpToPx(getContext(), 3);
      sensorTestContainer.addView(row.getRoot(), rowParams);

      if (testLayout != null)
      {
         // The test section is made visible by the first row added.
         testLayout.setVisibility(View.VISIBLE);
      }
   }


   /**
    * The signal level is the last digit of the value; "{WEB_MSG_NA}" lights all bars red and an
    * empty value greys them out. Levels 0–2 light one bar, 3–5 two, 6–7 three and 8–9 four.
    */
   private static void setRssi(@NonNull ListRowSensorWalktestBinding row, String value)
   {
      View[] bars = {row.rssi1, row.rssi2, row.rssi3, row.rssi4};
      // The indicator background is reset first; only an unreadable value turns it to the same
      // color as the bars.
      row.stateRssi.setBackgroundColor(0xFF373737);

      if (StringUtil.IsNullOrWhitespace(value))
      {
         for (View bar : bars)
            bar.setBackgroundColor(0xFF373737);
         return;
      }

      // Only the last character is parsed, so a value ending in 7 gives level 7, and a last
      // character that is not a digit gives -1, the same as "{WEB_MSG_NA}". The whitespace check
      // above keeps substring from being called on an empty string.
      int signalStrength = value.equals("{WEB_MSG_NA}") ? -1 : StringUtil.TryParse(value.substring(value.length() - 1), -1);
      if (signalStrength < 0)
      {
         row.stateRssi.setBackgroundColor(0xFFD8253B);
         for (View bar : bars)
            bar.setBackgroundColor(0xFFD8253B);
         return;
      }

      // For level 4, lit is 2: bars 0 and 1 get the two-bar color and bars 2 and 3 the unlit fill.
      // One lit bar uses the same color as the unreadable case, and three and four share a third
      // color.
      final int lit = signalStrength < 3 ? 1 : signalStrength < 6 ? 2 : signalStrength < 8 ? 3 : 4;
      final int color = lit == 1 ? 0xFFD8253B : lit == 2 ? 0xFFFFA827 : 0xFF9FF860;
      for (int i = 0; i < bars.length; i++)
         bars[i].setBackgroundColor(i < lit ? color : 0xFF212121);
   }


   private void updateSensorStopViews()
   {
      // The stop views are rebuilt from scratch because rows were just added or removed.
      // mainLayout and testLayout go in first, then every row in order.
      List<View> stopViews = new ArrayList<>();
      stopViews.add(mainLayout);
      stopViews.add(testLayout);
      if (sensorTestContainer != null)
      {
         for (int i = 0; i < sensorTestContainer.getChildCount(); i++)
         {
            stopViews.add(sensorTestContainer.getChildAt(i));
         }
      }

      if (scrollView != null)
      {
         scrollView.setStopViews(stopViews.toArray(new View[0]));
         // forceLayout makes the scroll view measure and lay out again with the new stop views on
         // the next pass.
         scrollView.forceLayout();
      }

      // Showing and hiding the invalidator requests a new layout pass.
      if (invalidatorLayout != null)
      {
         invalidatorLayout.setVisibility(View.VISIBLE);
         invalidatorLayout.setVisibility(View.GONE);
      }
   }


   static class TitlebarClickListener extends WeakOnTitlebarClickListener<WalkTestFragment>
   {
      TitlebarClickListener(WalkTestFragment reference)
      {
         super(reference);
      }

      @Override
      public void onBackClick(@NonNull final View backButton, @Nullable final WalkTestFragment fragment)
      {
         if (fragment != null)
         {
            // Back goes through the fragment's normal back handling, so leaving this way still
            // reaches onPause, which ends a running test.
            fragment.onBackKeyPressed();
         }
      }
   }


   /**
    * Turns a user toggle of the switch into a begin or end request.
    */
   static class ToggleWalkingListener extends DisposableCallback<WalkTestFragment> implements SwitchButton.OnCheckedChangeListener
   {
      ToggleWalkingListener(WalkTestFragment reference)
      {
         super(reference);
      }

      @Override
      public void onCheckedChanged(final SwitchButton buttonView, final boolean isChecked)
      {
         WalkTestFragment fragment = getReference();
         // Nothing is sent while the state is unknown or when the toggle matches it.
         if (fragment == null || fragment.walkTestStateAdapter == null || fragment.walkTestStateAdapter.isWalking() == null)
         {
            return;
         }

         // Unboxing here is guarded by the null check above; isWalking is read again rather than
         // cached.
         boolean walking = fragment.walkTestStateAdapter.isWalking();
         if (walking && !isChecked)
         {
            if (fragment.walkStatePostListener != null)
            {
               // The state before the request is recorded so a failed post can put the switch
               // back: true for a stop, false for a start.
               fragment.walkStatePostListener.setPreviousWalkingState(true);
            }
            fragment.walkTestStateAdapter.sendStop();
            if (fragment.walkingProgressBar != null)
            {
               // On stop the bar hides at once; on start it appears only after the state read that
               // follows a successful post.
               fragment.walkingProgressBar.setVisibility(View.INVISIBLE);
            }
         }
         else if (!walking && isChecked)
         {
            // A new walk test starts with an empty list.
            fragment.clearSensorRows();
            // Stop views are refreshed right after the rows are cleared, so the scroll view no
            // longer holds removed rows.
            fragment.updateSensorStopViews();

            if (fragment.walkStatePostListener != null)
            {
               fragment.walkStatePostListener.setPreviousWalkingState(false);
            }
            fragment.walkTestStateAdapter.sendStart();
         }
      }
   }


   /**
    * Starts or stops the list polling to match the panel's walk test state and shows that state on
    * the switch.
    */
   static class WalkStateGetListener extends WeakOnGetListener<WalkTestFragment>
   {
      WalkStateGetListener(WalkTestFragment reference)
      {
         super(reference);
      }

      @Override
      public void onBeforeGet(@NonNull final WalkTestFragment fragment)
      {
         super.onBeforeGet(fragment);
         // Because every read disables the switch first, the check in onDataChange lets each
         // completed read rewrite it.
         if (fragment.walkingSwitch != null)
         {
            fragment.walkingSwitch.setEnabled(false);
         }
      }

      @Override
      public void onConnectionFailed(@NonNull final WalkTestFragment fragment,
         final int type,
         @NonNull final String message,
         @Nullable final String extraMessage,
         @Nullable final String helpUri)
      {
         // The switch stays disabled until a later read succeeds.
         if (fragment.walkingSwitch != null)
         {
            // The switch also stays disabled after a failure that follows a post, because
            // onBeforePost disabled it.
            fragment.walkingSwitch.setEnabled(false);
         }
      }

      @Override
      public void onDataChange(@NonNull final WalkTestFragment fragment)
      {
         if (fragment.walkTestStateAdapter == null)
         {
            return;
         }

         // Unknown state counts as not walking for the polling and the progress bar, though the
         // switch stays disabled until the state is known.
         boolean isWalking = MiscUtil.GetValueOrDefault(fragment.walkTestStateAdapter.isWalking(), Boolean.FALSE);
         if (fragment.walkTestListAdapter != null)
         {
            // isStarted avoids starting the list adapter again on every state read while a test
            // runs.
            if (isWalking && !fragment.walkTestListAdapter.isStarted())
            {
               fragment.walkTestListAdapter.start();
            }
            else if (!isWalking && fragment.walkTestListAdapter.isStarted())
            {
               fragment.walkTestListAdapter.stop();
            }
         }

         if (fragment.walkingSwitch != null && !fragment.walkingSwitch.isEnabled())
         {
            // Silently, so no begin or end request is sent.
            fragment.walkingSwitch.setCheckedSilently(isWalking);
            // The switch is enabled only when the state is known.
            fragment.walkingSwitch.setEnabled(fragment.walkTestStateAdapter.isWalking() != null);
         }

         if (fragment.walkingProgressBar != null)
         {
            // The bar follows the state read back from the panel, not the switch position.
            fragment.walkingProgressBar.setVisibility(isWalking ? View.VISIBLE : View.INVISIBLE);
         }
      }
   }


   /**
    * Handles begin and end posts; a failed post puts the switch back.
    */
   static class WalkStatePostListener extends WeakOnPostListener<WalkTestFragment>
   {
      /**
       * Starts false and is set by ToggleWalkingListener just before each start or stop request.
       */
      private boolean previousWalkingState;

      WalkStatePostListener(WalkTestFragment reference)
      {
         super(reference);
      }

      @Override
      public void onBeforePost(@NonNull final WalkTestFragment fragment)
      {
         super.onBeforePost(fragment);
         if (fragment.walkingSwitch != null)
         {
            fragment.walkingSwitch.setEnabled(false);
         }
      }

      @Override
      public void onPostFinished(@NonNull final WalkTestFragment fragment, final int status, final String data)
      {
         // Only status 1 counts as success; any other value undoes the toggle.
         if (status != 1)
         {
            if (fragment.walkingSwitch != null)
            {
               fragment.walkingSwitch.setCheckedSilently(previousWalkingState);
               if (fragment.walkTestStateAdapter != null)
               {
                  // After a failed post the switch is enabled only if the state is known;
                  // otherwise it waits for the next state read.
                  fragment.walkingSwitch.setEnabled(fragment.walkTestStateAdapter.isWalking() != null);
               }
            }

            // The panel's response text goes through LanguageAdapter before being shown as an
            // error toast.
            EventBus.getDefault().post(ToastEvent.CreateError(LanguageAdapter.Parse(data)));
         }
         else
         {
            // The new state is read back from the panel.
            fragment.postSafeDelayed(new WeakRunnable<WalkTestFragment>(fragment)
            {
               @Override
               public void run(@NonNull final WalkTestFragment fragment)
               {
                  if (fragment.walkTestStateAdapter != null)
                  {
                     fragment.walkTestStateAdapter.update();
                  }
               }
            }, 500);
         }
      }

      void setPreviousWalkingState(boolean value)
      {
         // Called only by ToggleWalkingListener.
         previousWalkingState = value;
      }
   }


   /**
    * Rebuilds the rows from the walk test list on every poll.
    */
   static class WalkListGetListener extends WeakOnGetListener<WalkTestFragment>
   {
      WalkListGetListener(WalkTestFragment reference)
      {
         super(reference);
      }

      @Override
      public void onDataChange(@NonNull final WalkTestFragment fragment)
      {
         // Each poll replaces every row: a list of three entries leaves exactly three rows.
         if (fragment.walkTestListAdapter != null)
         {
            fragment.clearSensorRows();
            for (WalkTestEntry entry : fragment.walkTestListAdapter.getList())
            {
               fragment.addSensorRow(entry);
            }
         }
         // The stop views are refreshed even when there is no list adapter.
         fragment.updateSensorStopViews();
      }
   }
}
