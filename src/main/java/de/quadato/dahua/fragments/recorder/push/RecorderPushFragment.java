/*
 * Lets the user switch push notifications for the recorder on or off and pick, for each kind of
 * event, which recorder channels raise a notification. On each resume a LoginTask logs in to the
 * recorder in the background. It then builds the DahuaPushNotification once and fills every
 * channel list with one entry per recorder channel. Selection changes are written straight into
 * pushNotification by ModifyEventListener, and nothing is sent until applyPushSettings runs from
 * the save dialog. RegistrationChangedListener then takes the FragmentData snapshot that
 * hasUnsavedChanges compares against, and refreshes the lists. UpdateRestrictionsTask reads system
 * restriction flags off the main thread so showRestrictionState can point the user to the matching
 * settings page.
 */
package de.quadato.dahua.fragments.recorder.push;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.AndroidSettings;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.SortedList;
import de.quadato.common.core.push.PushEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.filllistview.FillListView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.push.DahuaPushNotification;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.RecorderChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen fragment that also receives navigation actions through intercept; the nested listener and
 * task classes get the fragment through their constructors and reach it again through getReference
 * or the parent argument, checking it for null every time.
 */
public class RecorderPushFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener
{
	/**
	 * Reacts to the enable switch by showing or hiding the per-event channel lists. It then starts
	 * a new restriction check, because showRestrictionState only shows the restriction panel while
	 * the switch is checked. Nothing is registered or unregistered here; that waits for
	 * applyPushSettings.
	 */
	public static class SwitchPushEnabledListener extends DisposableCallback<RecorderPushFragment> implements SwitchButton.OnCheckedChangeListener
	{
		public SwitchPushEnabledListener(RecorderPushFragment parent)
		{
			super(parent);
		}

		@Override
		public void onCheckedChanged(SwitchButton buttonView, boolean isChecked)
		{
			RecorderPushFragment parent = getReference();
			if (parent != null)
			{
				MiscUtil.UpdateVisibility(parent.detailLayout, isChecked);
				parent.updateRestrictions();
			}
		}
	}

	/**
	 * Copies a channel list's new selection into pushNotification for the event that list stands
	 * for, chosen by the sender's view id. A sender whose id matches none of the six lists is
	 * ignored. The six branches differ only in the list id and the PushEvent they write.
	 */
	public static class ModifyEventListener extends DisposableCallback<RecorderPushFragment> implements
	                                                                                        FillListView.OnSelectionChangedListener
	{
		public ModifyEventListener(RecorderPushFragment parent)
		{
			super(parent);
		}

		@Override
		public void onSelectionChanged(
				@NonNull FillListView sender,
				@NonNull List<Object> oldSelection,
				@NonNull List<Object> newSelection)
		{
			RecorderPushFragment parent = getReference();
			if (parent != null)
			{
				if (sender.getId() == R.id.flvMotionChannels)
				{
					// Clearing first means channels missing from newSelection are dropped from the
					// event. An empty selection leaves the event with no channels at all.
					parent.pushNotification.clearChannels(PushEvent.VideoMotion);
					// Orders the selected RecorderChannel items with
					// RecorderChannel.GetComparator() before their channel numbers are taken.
					// Selecting channel 3 and then channel 0 yields the numbers in comparator
					// order, not in click order.
					SortedList selection = new SortedList(
							newSelection, RecorderChannel.GetComparator());
					// The array has one slot per selected item, so a selection of two channels
					// gives a two-element int array that replaces the event's channel set.
					int[] selectedChannels = new int[selection.size()];
					for(int i = 0; i < selectedChannels.length; ++i)
						selectedChannels[i] = ((RecorderChannel) selection.get(i)).getChannel();
					parent.pushNotification.setChannels(PushEvent.VideoMotion, selectedChannels);
				}
				else if (sender.getId() == R.id.flvHumanChannels)
				{
					parent.pushNotification.clearChannels(PushEvent.HumanDetection);
					SortedList selection = new SortedList(
							newSelection, RecorderChannel.GetComparator());
					int[] selectedChannels = new int[selection.size()];
					for(int i = 0; i < selectedChannels.length; ++i)
						selectedChannels[i] = ((RecorderChannel) selection.get(i)).getChannel();
					parent.pushNotification.setChannels(PushEvent.HumanDetection, selectedChannels);
				}
				else if (sender.getId() == R.id.flvVehicleChannels)
				{
					parent.pushNotification.clearChannels(PushEvent.VehicleDetection);
					SortedList selection = new SortedList(
							newSelection, RecorderChannel.GetComparator());
					int[] selectedChannels = new int[selection.size()];
					for(int i = 0; i < selectedChannels.length; ++i)
						selectedChannels[i] = ((RecorderChannel) selection.get(i)).getChannel();
					parent.pushNotification.setChannels(PushEvent.VehicleDetection, selectedChannels);
				}
				else if (sender.getId() == R.id.flvAlarmChannels)
				{
					parent.pushNotification.clearChannels(PushEvent.AlarmLocal);
					SortedList selection = new SortedList(
							newSelection, RecorderChannel.GetComparator());
					int[] selectedChannels = new int[selection.size()];
					for(int i = 0; i < selectedChannels.length; ++i)
						selectedChannels[i] = ((RecorderChannel) selection.get(i)).getChannel();
					parent.pushNotification.setChannels(PushEvent.AlarmLocal, selectedChannels);
				}
				else if (sender.getId() == R.id.flvTamperChannels)
				{
					parent.pushNotification.clearChannels(PushEvent.VideoBlind);
					SortedList selection = new SortedList(
							newSelection, RecorderChannel.GetComparator());
					int[] selectedChannels = new int[selection.size()];
					for(int i = 0; i < selectedChannels.length; ++i)
						selectedChannels[i] = ((RecorderChannel) selection.get(i)).getChannel();
					parent.pushNotification.setChannels(PushEvent.VideoBlind, selectedChannels);
				}
				else if (sender.getId() == R.id.flvStorageChannels)
				{
					parent.pushNotification.clearChannels(PushEvent.StorageFailure);
					SortedList selection = new SortedList(
							newSelection, RecorderChannel.GetComparator());
					int[] selectedChannels = new int[selection.size()];
					for(int i = 0; i < selectedChannels.length; ++i)
						selectedChannels[i] = ((RecorderChannel) selection.get(i)).getChannel();
					parent.pushNotification.setChannels(PushEvent.StorageFailure, selectedChannels);
				}
			}
		}
	}

	/**
	 * Handles the title bar's save and back buttons; both do nothing while savingBusyLayout
	 * reports busy, so a save already in flight cannot be started again or left mid-way.
	 */
	public static class TitlebarClickListener extends WeakOnTitlebarClickListener<RecorderPushFragment>
	{
		public TitlebarClickListener(RecorderPushFragment parent)
		{
			super(parent);
		}

		@Override
		public void onSaveClick(@NonNull View sender, @Nullable RecorderPushFragment parent)
		{
			if (parent != null)
			{
				if (parent.savingBusyLayout == null || !parent.savingBusyLayout.isBusy())
				{
					// Save only opens the confirmation dialog; the actual work happens in
					// SaveClickListener.confirmSave.
					if (parent.saveDialog != null)
						parent.saveDialog.showSaveDialog();
				}
			}
		}

		@Override
		public void onBackClick(@NonNull View sender, @Nullable RecorderPushFragment parent)
		{
			if (parent != null)
			{
				if (parent.savingBusyLayout == null || !parent.savingBusyLayout.isBusy())
				{
					// With unsaved changes the dialog is shown and exitPending is set, so that
					// after a completed save (RegistrationChangedListener) or a declined one
					// (declineSave) the fragment leaves. Because hasUnsavedChanges is true while
					// savedData is still null, back prompts until the first registration callback
					// has produced a snapshot.
					if (parent.hasUnsavedChanges() && parent.saveDialog != null)
					{
						parent.exitPending = true;
						parent.saveDialog.showSaveDialog();
					}
					else
					{
						// Without changes, or without a dialog to ask with, back navigates away at
						// once.
						parent.invokeAction("GoBackwards");
					}
				}
			}
		}
	}

	/**
	 * Answers the save dialog: confirm applies the settings, decline discards and leaves only if a
	 * back press was waiting, cancel keeps the user on the screen.
	 */
	public static class SaveClickListener extends WeakCommonDialogSaveListener<RecorderPushFragment>
	{
		public SaveClickListener(RecorderPushFragment parent)
		{
			super(parent);
		}

		@Override
		public void confirmSave(
				@NonNull CommonDialogView sender, @Nullable RecorderPushFragment parent, @NonNull CommonDialogView.SavePurpose purpose)
		{
			// Navigation after a confirmed save with exitPending set is not done here; it happens
			// once the registration change is reported.
			if (parent != null)
				parent.applyPushSettings();
			sender.hideSaveDialog();
		}

		@Override
		public void declineSave(
				@NonNull CommonDialogView sender, @Nullable RecorderPushFragment parent, @NonNull CommonDialogView.SavePurpose purpose)
		{
			// Declining when only the title bar's save was pressed just closes the dialog and
			// keeps the edited but unsent selection on screen.
			if (parent != null && parent.exitPending)
			{
				parent.exitPending = false;
				parent.invokeAction("GoBackwards");
			}
			sender.hideSaveDialog();
		}

		@Override
		public void cancelSave(
				@NonNull CommonDialogView sender, @Nullable RecorderPushFragment parent, @NonNull CommonDialogView.SavePurpose purpose)
		{
			// Clearing exitPending here stops a later, unrelated save from also navigating back.
			if (parent != null)
				parent.exitPending = false;
			super.cancelSave(sender, parent, purpose);
		}
	}

	/**
	 * Background login to the recorder; once it succeeds, creates pushNotification and fills the
	 * channel lists on the main thread. A new task is started in every onResume and cancelled in
	 * onPause and on a "Login" action.
	 */
	public static class LoginTask extends SimpleAsyncTask<RecorderPushFragment, Void>
	{
		/**
		 * Kept on the task so onCancelled and runOnMainThread can reach the same login object the
		 * background step used.
		 */
		public DahuaRecorderLogin recorderLogin;

		public LoginTask(RecorderPushFragment parent)
		{
			super(parent);
		}

		@Override
		public boolean initialize(@Nullable RecorderPushFragment parent)
		{
			if (parent != null)
			{
				// Marks the screen busy and hides the switch thumb until the login result arrives,
				// so the switch cannot be used before pushNotification exists.
				if (parent.pushBusyLayout != null)
					parent.pushBusyLayout.setBusy(true);
				if (parent.pushEnabledSwitch != null)
					parent.pushEnabledSwitch.setShowThumb(false);
				if (parent.motionChannelsList != null)
					parent.motionChannelsList.setBusy(true);
				if (parent.alarmChannelsList != null)
					parent.alarmChannelsList.setBusy(true);
				if (parent.tamperChannelsList != null)
					parent.tamperChannelsList.setBusy(true);
				if (parent.storageChannelsList != null)
					parent.storageChannelsList.setBusy(true);
				return true;
			}
			return false;
		}

		@Override
		public boolean runInBackground(@Nullable RecorderPushFragment parent, @NonNull Void... voids)
		{
			if (parent != null)
			{
				// Asks the SDK for its current login object; a null result or a type other than a
				// recorder login ends the task with false.
				this.recorderLogin = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
				if (this.recorderLogin != null)
				{
					// A login already in progress elsewhere is waited for by polling every 100 ms,
					// rather than starting a second login. logIn is only called if that wait ends
					// without a session and the task was not cancelled.
					if (!this.recorderLogin.isLoggedIn() && !isCancelled())
					{
						// wait for a pending login, then log in if still needed
						while (this.recorderLogin.isLoggingIn() && !isCancelled())
							SystemClock.sleep(100);
						if (!this.recorderLogin.isLoggedIn() && !isCancelled())
							this.recorderLogin.logIn();
					}
					// The result is true only when a session exists and the task was not cancelled
					// in the meantime.
					if (this.recorderLogin.isLoggedIn() && !isCancelled())
						return true;
				}
			}
			return false;
		}

		@Override
		public void onCancelled()
		{
			// Stops a login this task may still be waiting on, so a paused screen does not keep a
			// login running.
			if (this.recorderLogin != null && this.recorderLogin.isLoggingIn())
				this.recorderLogin.cancelLogin();
			super.onCancelled();
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable RecorderPushFragment parent)
		{
			if (parent != null)
			{
				if (parent.pushBusyLayout != null)
					parent.pushBusyLayout.setBusy(false);
				// On failure or cancellation only the busy overlay is cleared; the switch thumb
				// stays hidden and the lists stay busy.
				if (result && !isCancelled())
				{
					if (parent.pushEnabledSwitch != null)
						parent.pushEnabledSwitch.setShowThumb(true);
					// pushNotification is built only once per fragment instance. On later resumes
					// the else branch just clears the busy states, and the existing lists and
					// selections are kept.
					if (parent.pushNotification == null)
					{
						parent.pushNotification = new DahuaPushNotification(ProfilesManager.GetActiveUser());
						// The listener is attached before update(...) because this fragment only
						// takes its savedData snapshot and refreshes its lists from that listener.
						parent.pushNotification.setOnRegistrationChanged(parent.registrationChangedListener);
						parent.pushNotification.update(parent.getContext());
						if (this.recorderLogin != null && this.recorderLogin.isLoggedIn())
						{
							// Each list gets items RecorderChannel(0) to
							// RecorderChannel(channelCount - 1); a recorder with 4 channels gives
							// items 0, 1, 2 and 3. Lists that already hold items are left alone.
							final int channelCount = this.recorderLogin.getNumChannels();
							List<RecorderChannel> channels;
							if (parent.motionChannelsList != null && parent.motionChannelsList.isEmpty())
							{
								channels = new ArrayList<>();
								for(int c = 0; c < channelCount; ++c)
									channels.add(new RecorderChannel(c));
								parent.motionChannelsList.setItems(channels, RecorderChannel.GetComparator());
							}
							if (parent.humanChannelsList != null && parent.humanChannelsList.isEmpty())
							{
								channels = new ArrayList<>();
								for(int c = 0; c < channelCount; ++c)
									channels.add(new RecorderChannel(c));
								parent.humanChannelsList.setItems(channels, RecorderChannel.GetComparator());
							}
							if (parent.vehicleChannelsList != null && parent.vehicleChannelsList.isEmpty())
							{
								channels = new ArrayList<>();
								for(int c = 0; c < channelCount; ++c)
									channels.add(new RecorderChannel(c));
								parent.vehicleChannelsList.setItems(channels, RecorderChannel.GetComparator());
							}
							if (parent.alarmChannelsList != null && parent.alarmChannelsList.isEmpty())
							{
								channels = new ArrayList<>();
								for(int c = 0; c < channelCount; ++c)
									channels.add(new RecorderChannel(c));
								parent.alarmChannelsList.setItems(channels, RecorderChannel.GetComparator());
							}
							if (parent.tamperChannelsList != null && parent.tamperChannelsList.isEmpty())
							{
								channels = new ArrayList<>();
								for(int c = 0; c < channelCount; ++c)
									channels.add(new RecorderChannel(c));
								parent.tamperChannelsList.setItems(channels, RecorderChannel.GetComparator());
							}
							if (parent.storageChannelsList != null && parent.storageChannelsList.isEmpty())
							{
								channels = new ArrayList<>();
								for(int c = 0; c < channelCount; ++c)
									channels.add(new RecorderChannel(c));
								parent.storageChannelsList.setItems(channels, RecorderChannel.GetComparator());
							}
						}
					}
					else
					{
						if (parent.pushBusyLayout != null)
							parent.pushBusyLayout.setBusy(false);
						if (parent.motionChannelsList != null)
							parent.motionChannelsList.setBusy(false);
						if (parent.humanChannelsList != null)
							parent.humanChannelsList.setBusy(false);
						if (parent.vehicleChannelsList != null)
							parent.vehicleChannelsList.setBusy(false);
						if (parent.alarmChannelsList != null)
							parent.alarmChannelsList.setBusy(false);
						if (parent.tamperChannelsList != null)
							parent.tamperChannelsList.setBusy(false);
						if (parent.storageChannelsList != null)
							parent.storageChannelsList.setBusy(false);
					}
				}
				// The field is cleared only if it still points at this task, so a newer task
				// started by a later onResume is not lost.
				if (parent.loginTask == this)
					parent.loginTask = null;
			}
		}
	}

	/**
	 * Reads the system's restriction flags off the main thread and hands them to
	 * showRestrictionState. Each updateRestrictions call replaces the previous task.
	 */
	public static class UpdateRestrictionsTask extends SimpleAsyncTask<RecorderPushFragment, Void>
	{
		/**
		 * Bit flags from AndroidSettings.GetRestrictions; 0 means no restriction was found.
		 */
		public int restrictionFlags = 0;

		public UpdateRestrictionsTask(RecorderPushFragment parent)
		{
			super(parent);
		}

		@Override
		public boolean runInBackground(@Nullable RecorderPushFragment parent, @NonNull Void... voids)
		{
			if (parent != null)
			{
				if (parent.getContext() != null)
				{
					// Without a context the task returns false and restrictionFlags stays 0.
					// runOnMainThread does not check the result, so this still hides the
					// restriction panel unless the task was cancelled.
					this.restrictionFlags = AndroidSettings.GetRestrictions(parent.getContext());
					return true;
				}
			}
			return false;
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable RecorderPushFragment parent)
		{
			if (parent != null)
			{
				// A cancelled task shows nothing but still clears the field if it was the current
				// one.
				if (!isCancelled())
					parent.showRestrictionState(this.restrictionFlags);
				if (parent.updateRestrictionsTask == this)
					parent.updateRestrictionsTask = null;
			}
		}
	}

	/**
	 * Opens the system settings page for one restriction. It prefers the flag that
	 * showRestrictionState stored in the button tag and otherwise recomputes one from the current
	 * restrictions; a value of 0 opens nothing.
	 */
	public static class RestrictionsButtonClickListener extends WeakOnClickListener<RecorderPushFragment>
	{
		public RestrictionsButtonClickListener(RecorderPushFragment parent)
		{
			super(parent);
		}

		@Override
		public void onClick(@NonNull View view, @Nullable RecorderPushFragment parent)
		{
			if (parent != null)
			{
				final int restrictions;
				if (view.getTag() instanceof Integer)
					restrictions = (int)view.getTag();
				else
					restrictions = AndroidSettings.FirstFlag(AndroidSettings.GetRestrictions(view.getContext()));
				if (restrictions != 0)
					AndroidSettings.GotoSettingsForPermission(parent, restrictions);
			}
		}
	}

	/**
	 * Called when pushNotification reports a finished registration or unregistration, and called
	 * directly by applyPushSettings when there was nothing to change. Every path clears the busy
	 * overlays, takes a new snapshot and finishes a pending exit.
	 */
	public static class RegistrationChangedListener extends DisposableCallback<RecorderPushFragment>
			implements DahuaPushNotification.OnRegistrationChangedListener
	{
		public RegistrationChangedListener(RecorderPushFragment parent)
		{
			super(parent);
		}

		@Override
		public void onRegistrationChanged(final boolean success)
		{
			final RecorderPushFragment parent = getReference();
			if (parent != null)
			{
				// The success flag is not read; the busy states are cleared and the snapshot is
				// retaken whatever the outcome.
				MiscUtil.UpdateBusy(parent.savingBusyLayout, false);
				MiscUtil.UpdateBusy(parent.pushBusyLayout, false);
				// The snapshot is built from pushNotification's current registration and channels,
				// so hasUnsavedChanges turns false until the user edits again.
				parent.savedData = new FragmentData(parent);
				// Completes a back press that was waiting on a confirmed save.
				if (parent.exitPending)
				{
					parent.exitPending = false;
					parent.invokeAction("GoBackwards");
				}
				// refreshUi dereferences pushNotification, which exists by the time this listener
				// fires, because the listener is only attached to an existing pushNotification.
				parent.postSafe(new WeakRunnable<RecorderPushFragment>(parent)
				{
					@Override
					public void run(@NonNull RecorderPushFragment parent)
					{
						parent.refreshUi();
						parent.updateRestrictions();
					}
				});
			}
		}

		/**
		 * Subscription changes are ignored on this screen.
		 */
		@Override
		public void onSubscriptionsChanged()
		{
		}
	}

	/**
	 * Serializable snapshot of the switch-relevant state: whether push is registered, and per
	 * event value the sorted channel numbers. hasUnsavedChanges compares it against the live
	 * state, and onSaveInstanceState stores it.
	 */
	public static class FragmentData implements Serializable
	{
		public boolean enabled;
		/**
		 * Indexed by PushEvent.getValue(), only for events whose value is 0 or more; each row is
		 * sorted ascending.
		 */
		public int[][] channels;

		private FragmentData()
		{
			// Sized one less than the number of PushEvent constants; events with a negative value
			// are skipped by every loop over PushEvent here.
			this.channels = new int[PushEvent.values().length - 1][];
			// All rows share one zero-length array. This is harmless because rows are only ever
			// replaced whole, never written into.
			Arrays.fill(this.channels, new int[0]);
		}

		/**
		 * True when no event has any channel, and also when channels is null.
		 */
		public boolean isEmpty()
		{
			if (this.channels != null)
			{
				for (int[] ch : this.channels)
				{
					if (ch.length > 0)
						return false;
				}
			}
			return true;
		}

		/**
		 * Builds a fresh snapshot from the fragment and tests it for emptiness; a null fragment
		 * counts as empty.
		 */
		public static boolean isEmptySnapshot(RecorderPushFragment parent)
		{
			if (parent != null)
			{
 				final FragmentData data = new FragmentData(parent);
				return data.isEmpty();
			}
			return true;
		}

		/**
		 * Reports whether the live state differs from this snapshot. It compares the switch state
		 * with enabled, then each event's current channels, sorted, with the stored row. With a
		 * stored row {1, 2} and live channels {2, 1}, the sort makes them equal and no change is
		 * reported. Without pushNotification it reports no change.
		 */
		public boolean differsFrom(RecorderPushFragment parent)
		{
			if (parent != null && parent.pushNotification != null)
			{
				// The switch, not the registration state, is compared here, so toggling the switch
				// alone counts as an unsaved change.
				if (parent.pushEnabledSwitch.isChecked() != this.enabled)
					return true;
				for (PushEvent event : PushEvent.values())
				{
					final int e = event.getValue();
					if (e >= 0)
					{
						int[] eventChannels = CollectionsUtil.ToArray(parent.pushNotification.getChannels(event));
						// A null channel collection for an event is treated as a change.
						if (eventChannels == null)
							return true;
						Arrays.sort(eventChannels);
						if (!CollectionsUtil.SequenceEquals(eventChannels, this.channels[e]))
							return true;
					}
				}
			}
			return false;
		}

		/**
		 * Fills the snapshot from pushNotification. enabled comes from isRegistered, not from the
		 * switch. A missing pushNotification, or a null channel set for an event, leaves the empty
		 * defaults in place.
		 */
		public FragmentData(RecorderPushFragment parent)
		{
			this();

			if (parent != null && parent.pushNotification != null)
			{
				this.enabled = parent.pushNotification.isRegistered();
				for (PushEvent event : PushEvent.values())
				{
					final int e = event.getValue();
					if (e >= 0)
					{
						int[] chan = CollectionsUtil.ToArray(parent.pushNotification.getChannels(event));
						if (chan != null)
						{
							// Sorted so that differsFrom can compare rows element by element
							// regardless of the order pushNotification returns them in.
							Arrays.sort(chan);
							// Event values at or past the array length are skipped rather than
							// overflowing the array.
							if (e < this.channels.length)
								this.channels[e] = chan;
						}
					}
				}
			}
		}
	}

	/**
	 * The listener fields are created in onViewCreated and disposed and set to null in
	 * onDestroyView.
	 */
	public TitlebarClickListener titlebarClickListener;
	public SaveClickListener saveClickListener;
	public SwitchPushEnabledListener switchPushEnabledListener;
	public RegistrationChangedListener registrationChangedListener;
	public ModifyEventListener modifyEventListener;
	public RestrictionsButtonClickListener restrictionsButtonClickListener;

	/**
	 * The running login task, or null once it has finished, been cancelled in onPause, or been
	 * stopped by a "Login" action.
	 */
	public LoginTask loginTask;
	/**
	 * Created by LoginTask after the first successful login and kept for the fragment's lifetime;
	 * it holds the edited channel selections until they are saved.
	 */
	public DahuaPushNotification pushNotification;
	/**
	 * Snapshot of the last applied state; null until the first registration callback, and null
	 * counts as unsaved.
	 */
	public FragmentData savedData;
	/**
	 * Set when back was pressed with unsaved changes. Whichever of confirm-then-callback, decline
	 * or cancel comes next consumes or clears it, and onPause clears it when it closes the dialog.
	 */
	public boolean exitPending = false;

	//region Ui Controls
	public BusyLayout pushBusyLayout;
	/**
	 * Busy from applyPushSettings until the registration callback; while busy, back and the title
	 * bar's save are ignored.
	 */
	public BusyLayout savingBusyLayout;
	public CommonDialogView saveDialog;
	public SwitchButton pushEnabledSwitch;
	/**
	 * Holds the per-event channel lists; shown only while the switch is checked. showError
	 * replaces its children when push services are unavailable.
	 */
	public ViewGroup detailLayout;
	/**
	 * Restriction panel; visible only while a restriction exists and the switch is checked.
	 */
	public View restrictedLayout;
	public FillListView motionChannelsList;
	public FillListView humanChannelsList;
	public FillListView vehicleChannelsList;
	public FillListView alarmChannelsList;
	public FillListView tamperChannelsList;
	public FillListView storageChannelsList;
	public Button gotoSettingsButton;
	public TextView restrictionsTitle;
	public TextView restrictionsText;
	/**
	 * The latest restriction check; updateRestrictions cancels any earlier one so that only the
	 * newest result is shown.
	 */
	public UpdateRestrictionsTask updateRestrictionsTask;
	//endregion

	public RecorderPushFragment()
	{
	}

	/**
	 * Creates a new instance of this fragment.
	 *
	 * @return A new instance of fragment RecorderPushFragment.
	 */
	public static RecorderPushFragment newInstance()
	{
		// An empty arguments bundle is attached; this class reads no arguments.
		RecorderPushFragment fragment = new RecorderPushFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	//region Custom Properties and Methods
	public final boolean hasUnsavedChanges()
	{
		// True before any snapshot exists, otherwise whatever FragmentData.differsFrom reports.
		return (this.savedData == null) ||
		       this.savedData.differsFrom(this);
	}

	/**
	 * Removes every child of the given group and inflates the error layout into it with the
	 * message; a null group is ignored.
	 */
	public final void showError(ViewGroup parent, String message)
	{
		if (parent != null)
		{
			parent.removeAllViews();
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.error_layout, parent, true);
			TextView errorText = layout.findViewById(R.id.txtErrorText);
			if (errorText != null)
				errorText.setText(message);
		}
	}

	/**
	 * Sends the switch state to the push service. If the switch is checked, it registers. If the
	 * switch is off and push is registered, it unregisters through disablePush. If the switch is
	 * off and push is not registered, there is nothing to send, so the registration listener is
	 * called directly to clear the busy state and take the snapshot. Without pushNotification or
	 * the switch, savingBusyLayout is left busy.
	 */
	public final void applyPushSettings()
	{
		MiscUtil.UpdateBusy(savingBusyLayout, true);
		if (this.pushNotification != null && this.pushEnabledSwitch != null)
		{
			if (this.pushEnabledSwitch.isChecked())
				this.pushNotification.register();
			else if (this.pushNotification.isRegistered())
				disablePush();
			else if (this.registrationChangedListener != null)
				this.registrationChangedListener.onRegistrationChanged(true);
		}
	}

	/**
	 * Unregisters an active registration. The switch is disabled, the lists are hidden and the
	 * busy overlay is shown until the registration callback clears the busy state and refreshUi
	 * runs. Does nothing when not registered.
	 */
	public final void disablePush()
	{
		if (this.pushNotification != null && this.pushNotification.isRegistered())
		{
			MiscUtil.UpdateEnabled(this.pushEnabledSwitch, false);
			MiscUtil.UpdateBusy(this.pushBusyLayout, true);
			MiscUtil.UpdateVisibility(this.detailLayout, false);
			this.pushNotification.unregister();
		}
	}

	/**
	 * Cancels any running check before starting a new one on the shared async executor, so an
	 * older, slower result cannot overwrite a newer one.
	 */
	public final void updateRestrictions()
	{
		if (this.updateRestrictionsTask != null)
			this.updateRestrictionsTask.cancel();
		this.updateRestrictionsTask = new UpdateRestrictionsTask(this);
		this.updateRestrictionsTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
	}

	/**
	 * Shows one restriction at a time: AndroidSettings.FirstFlag picks a single flag from the bit
	 * set, and that flag chooses the title, explanation and button texts. For restrictions equal
	 * to 4 the battery optimization texts are shown and the button tag becomes 4. An unmatched
	 * flag leaves the texts as they were but still sets the tag. Flags 1 and 8 share the same
	 * texts.
	 */
	public final void showRestrictionState(int restrictions)
	{
		if (restrictions != 0)
		{
			final int firstRestriction = AndroidSettings.FirstFlag(restrictions);
			switch (firstRestriction)
			{
				case 2:
					MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.backgroundtasks_not_permitted));
					MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.background_restriction_explanation));
					MiscUtil.UpdateText(this.gotoSettingsButton, Strings.Get(R.string.powermanager));
					break;
				case 4:
					MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.battery_optimization_enabled));
					MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.battery_optimization_enabled_explanation));
					MiscUtil.UpdateText(this.gotoSettingsButton, Strings.Get(R.string.powermanager));
					break;
				case 1:
					MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.notifications_disabled));
					MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.notifications_disabled_explanation));
					MiscUtil.UpdateText(this.gotoSettingsButton, Strings.Get(R.string.settings_title));
					break;
				case 32:
					MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.no_overlay_access));
					MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.no_overlay_access_explanation));
					MiscUtil.UpdateText(this.gotoSettingsButton, Strings.Get(R.string.settings_title));
					break;
				case 16:
					MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.no_notification_access));
					MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.no_notification_access_explanation));
					MiscUtil.UpdateText(this.gotoSettingsButton, Strings.Get(R.string.settings_title));
					break;
				case 8:
					MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.notifications_disabled));
					MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.notifications_disabled_explanation));
					MiscUtil.UpdateText(this.gotoSettingsButton, Strings.Get(R.string.settings_title));
					break;
				case 64:
					MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.unused_apps_active));
					MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.no_notification_access_explanation));
					MiscUtil.UpdateText(this.gotoSettingsButton, Strings.Get(R.string.settings_title));
					break;
			}
			// The stored flag tells RestrictionsButtonClickListener which settings page to open.
			this.gotoSettingsButton.setTag(firstRestriction);
		}
		// With restrictions equal to 0 the texts are left untouched and only the panel is hidden.
		MiscUtil.UpdateVisibility(
				this.restrictedLayout,
				restrictions != 0 && this.pushEnabledSwitch != null && this.pushEnabledSwitch.isChecked());
	}

	/**
	 * Brings the screen in line with pushNotification, which must already exist because it is
	 * dereferenced unconditionally. It sets the switch from the registration state, enables it
	 * only when push services are available, and shows the human and vehicle lists only when the
	 * device supports those events. It then selects each list's stored channels and attaches the
	 * selection listener.
	 */
	public final void refreshUi()
	{
		if (this.pushEnabledSwitch != null)
			this.pushEnabledSwitch.setCheckedSilently(this.pushNotification.isRegistered());
		MiscUtil.UpdateEnabled(this.pushEnabledSwitch, ProfilesManager.IsGcmAvailable());
		MiscUtil.UpdateThumb(this.pushEnabledSwitch, ProfilesManager.IsGcmAvailable());
		MiscUtil.UpdateVisibility(findViewById(R.id.human_title), this.pushNotification.supportsHumanDetection());
		MiscUtil.UpdateVisibility(this.humanChannelsList, this.pushNotification.supportsHumanDetection());
		MiscUtil.UpdateVisibility(findViewById(R.id.vehicle_title), this.pushNotification.supportsVehicleDetection());
		MiscUtil.UpdateVisibility(this.vehicleChannelsList, this.pushNotification.supportsVehicleDetection());
		MiscUtil.UpdateVisibility(this.detailLayout, ProfilesManager.IsGcmAvailable() &&
		                                    this.pushEnabledSwitch != null && this.pushEnabledSwitch.isChecked());
		if (ProfilesManager.IsGcmAvailable())
		{
			if (this.motionChannelsList != null)
			{
				// Selection is looked up by position: items are RecorderChannel(0) to
				// RecorderChannel(n - 1) in comparator order, so channel c is expected at index c.
				// The channel number check keeps a mismatched item out. With items 0 to 3 and
				// stored channels {1, 3}, items 1 and 3 are selected.
				final SortedList mchannels = new SortedList(
						this.motionChannelsList.getItems(), RecorderChannel.GetComparator());
				List<RecorderChannel> channels = new ArrayList<>();
				for (Integer c : this.pushNotification.getChannels(PushEvent.VideoMotion))
				{
					RecorderChannel ch = (RecorderChannel) mchannels.get(c);
					if (ch != null && ch.getChannel() == c)
						channels.add(ch);
				}
				this.motionChannelsList.setSelection(channels);
				this.motionChannelsList.setBusy(false);
				// The selection listener is attached only after the stored selection has been
				// applied and the list is no longer busy.
				this.motionChannelsList.setSelectionChangedListener(this.modifyEventListener);
			}

			if (this.humanChannelsList != null)
			{
				final SortedList mchannels = new SortedList(
						this.humanChannelsList.getItems(), RecorderChannel.GetComparator());
				List<RecorderChannel> channels = new ArrayList<>();
				for (Integer c : this.pushNotification.getChannels(PushEvent.HumanDetection))
				{
					RecorderChannel ch = (RecorderChannel) mchannels.get(c);
					if (ch != null && ch.getChannel() == c)
						channels.add(ch);
				}
				this.humanChannelsList.setSelection(channels);
				this.humanChannelsList.setBusy(false);
				this.humanChannelsList.setSelectionChangedListener(this.modifyEventListener);
			}

			if (this.vehicleChannelsList != null)
			{
				final SortedList mchannels = new SortedList(
						this.vehicleChannelsList.getItems(), RecorderChannel.GetComparator());
				List<RecorderChannel> channels = new ArrayList<>();
				for (Integer c : this.pushNotification.getChannels(PushEvent.VehicleDetection))
				{
					RecorderChannel ch = (RecorderChannel) mchannels.get(c);
					if (ch != null && ch.getChannel() == c)
						channels.add(ch);
				}
				this.vehicleChannelsList.setSelection(channels);
				this.vehicleChannelsList.setBusy(false);
				this.vehicleChannelsList.setSelectionChangedListener(this.modifyEventListener);
			}

			if (this.alarmChannelsList != null)
			{
				if (ProfilesManager.IsGcmAvailable())
				{
					final SortedList mchannels = new SortedList(
							this.alarmChannelsList.getItems(), RecorderChannel.GetComparator());
					List<RecorderChannel> channels = new ArrayList<>();
					for (Integer c : this.pushNotification.getChannels(PushEvent.AlarmLocal))
					{
						RecorderChannel ch = (RecorderChannel) mchannels.get(c);
						if (ch != null && ch.getChannel() == c)
							channels.add(ch);
					}
					this.alarmChannelsList.setSelection(channels);
				}
				this.alarmChannelsList.setBusy(false);
				this.alarmChannelsList.setSelectionChangedListener(this.modifyEventListener);
			}

			if (this.tamperChannelsList != null)
			{
				if (ProfilesManager.IsGcmAvailable())
				{
					final SortedList mchannels = new SortedList(
							this.tamperChannelsList.getItems(), RecorderChannel.GetComparator());
					List<RecorderChannel> channels = new ArrayList<>();
					for (Integer c : this.pushNotification.getChannels(PushEvent.VideoBlind))
					{
						RecorderChannel ch = (RecorderChannel) mchannels.get(c);
						if (ch != null && ch.getChannel() == c)
							channels.add(ch);
					}
					this.tamperChannelsList.setSelection(channels);
				}
				this.tamperChannelsList.setBusy(false);
				this.tamperChannelsList.setSelectionChangedListener(this.modifyEventListener);
			}

			if (this.storageChannelsList != null)
			{
				if (ProfilesManager.IsGcmAvailable())
				{
					final SortedList mchannels = new SortedList(
							this.storageChannelsList.getItems(), RecorderChannel.GetComparator());
					List<RecorderChannel> channels = new ArrayList<>();
					for (Integer c : this.pushNotification.getChannels(PushEvent.StorageFailure))
					{
						RecorderChannel ch = (RecorderChannel) mchannels.get(c);
						if (ch != null && ch.getChannel() == c)
							channels.add(ch);
					}
					this.storageChannelsList.setSelection(channels);
				}
				this.storageChannelsList.setBusy(false);
				this.storageChannelsList.setSelectionChangedListener(this.modifyEventListener);
			}
		}
		else
			showError(this.detailLayout, Strings.Get(R.string.google_play_not_available));

		// show the dialog view once, then leave it hidden
		this.saveDialog.setVisibility(View.VISIBLE);
		this.saveDialog.setVisibility(View.GONE);
	}
	//endregion

	@Override
	public boolean onBackKeyPressed()
	{
		// Back first closes an open save dialog and is ignored while a save is in progress; only
		// otherwise does the default back handling run.
		if (this.saveDialog != null && this.saveDialog.isSaveDialogShown())
		{
			this.saveDialog.hideSaveDialog();
			return true;
		}
		else if (this.savingBusyLayout != null && this.savingBusyLayout.isBusy())
			return true;
		return super.onBackKeyPressed();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only inflates the layout; all view lookups and listener wiring happen in onViewCreated.
		return inflater.inflate(R.layout.recorder_push_screen, container, false);
	}

	@Override
	public void onDestroyView()
	{
		// Each listener is disposed and dropped together with the views it was attached to.
		if (this.titlebarClickListener != null)
		{
			this.titlebarClickListener.dispose();
			this.titlebarClickListener = null;
		}
		if (this.saveClickListener != null)
		{
			this.saveClickListener.dispose();
			this.saveClickListener = null;
		}
		if (this.switchPushEnabledListener != null)
		{
			this.switchPushEnabledListener.dispose();
			this.switchPushEnabledListener = null;
		}
		if (this.modifyEventListener != null)
		{
			this.modifyEventListener.dispose();
			this.modifyEventListener = null;
		}
		if (this.restrictionsButtonClickListener != null)
		{
			this.restrictionsButtonClickListener.dispose();
			this.restrictionsButtonClickListener = null;
		}
		if (this.registrationChangedListener != null)
		{
			this.registrationChangedListener.dispose();
			this.registrationChangedListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		// Stops the login task, closes an open save dialog and forgets a pending exit. It cancels
		// the restriction check and detaches the registration listener, so no results reach the UI
		// while the fragment is paused; onResume restores the listener.
		if (this.loginTask != null)
		{
			this.loginTask.cancel(false);
			this.loginTask = null;
		}
		if (this.saveDialog != null && this.saveDialog.isSaveDialogShown()) {
			this.saveDialog.hideSaveDialog();
			this.exitPending = false;
		}
		if (this.updateRestrictionsTask != null)
		{
			this.updateRestrictionsTask.cancel();
			this.updateRestrictionsTask = null;
		}
		if (this.pushNotification != null)
			this.pushNotification.setOnRegistrationChanged(null);

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A new login runs on every resume. Once pushNotification exists, a successful login only
		// clears the busy states and the lists are not rebuilt.
		this.loginTask = new LoginTask(this);
		this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
		// Reattaches the listener removed in onPause; on the first resume pushNotification is
		// still null and LoginTask attaches it instead.
		if (this.pushNotification != null)
			this.pushNotification.setOnRegistrationChanged(this.registrationChangedListener);
		updateRestrictions();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		// Stores the current snapshot under "FRAGMENTDATA"; this class never reads it back.
		FragmentData formData = new FragmentData(this);
		outState.putSerializable("FRAGMENTDATA", formData);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		// Looks up the views and creates the listeners. modifyEventListener is only attached to
		// the lists later in refreshUi. registrationChangedListener is created here so that
		// LoginTask, started in onResume after this method, can attach it to the new
		// pushNotification.
		super.onViewCreated(view, savedInstanceState);

		TitleBarView titleBar = findViewById(R.id.titleBar);
		if (titleBar != null)
		{
			this.titlebarClickListener = new TitlebarClickListener(this);
			titleBar.setTitlebarCallback(this.titlebarClickListener);
		}

		this.pushBusyLayout = findViewById(R.id.bulPush);
		this.savingBusyLayout = findViewById(R.id.bulSaving);
		this.restrictedLayout = findViewById(R.id.push_restrictedLayout);
		this.pushEnabledSwitch = findViewById(R.id.swiPushEnabled);
		this.detailLayout = findViewById(R.id.pushDetaillayout);
		if (this.pushEnabledSwitch != null)
		{
			this.switchPushEnabledListener = new SwitchPushEnabledListener(this);
			this.pushEnabledSwitch.setOnCheckedChangeListener(this.switchPushEnabledListener);
		}
		this.modifyEventListener = new ModifyEventListener(this);
		this.motionChannelsList = findViewById(R.id.flvMotionChannels);
		this.humanChannelsList = findViewById(R.id.flvHumanChannels);
		this.vehicleChannelsList = findViewById(R.id.flvVehicleChannels);
		this.alarmChannelsList = findViewById(R.id.flvAlarmChannels);
		this.tamperChannelsList = findViewById(R.id.flvTamperChannels);
		this.storageChannelsList = findViewById(R.id.flvStorageChannels);
		this.registrationChangedListener = new RegistrationChangedListener(this);

		this.gotoSettingsButton = findViewById(R.id.btnGotoSettings);
		if (this.gotoSettingsButton != null)
		{
			this.restrictionsButtonClickListener = new RestrictionsButtonClickListener(this);
			this.gotoSettingsButton.setOnClickListener(this.restrictionsButtonClickListener);
		}
		this.restrictionsTitle = findViewById(R.id.txtRestrictionsTitle);
		this.restrictionsText = findViewById(R.id.txtRestrictionsText);

		this.saveDialog = findViewById(R.id.cdvDialog);
		if (this.saveDialog != null)
		{
			this.saveClickListener = new SaveClickListener(this);
			this.saveDialog.setSaveListener(this.saveClickListener);
		}
	}

	/**
	 * On a "Login" action it stops the running login task and detaches the registration listener,
	 * then cancels or ends any recorder session. It returns false for every action, "Login"
	 * included.
	 */
	@Override
	public boolean intercept(@NonNull String action, @Nullable String data)
	{
		switch (action)
		{
			case "Login":
				if (this.loginTask != null)
				{
					this.loginTask.cancel(false);
					this.loginTask = null;
				}
				if (this.pushNotification != null)
					this.pushNotification.setOnRegistrationChanged(null);
				DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
				if (login != null)
				{
					if (login.isLoggingIn())
						login.cancelLogin();
					if (login.isLoggedIn())
						login.logOut();
				}
				return false;
		}
		return false;
	}
}
