/*
 * Hosts the camera wizard and keeps the camera list that its pages work on; when the wizard
 * finishes, that list is handed to the camera adapter and sent. The list is restored from saved
 * state, copied from the cameras preloaded in SensorDataProvider, or copied from a fresh adapter
 * load, and those copies are also put into the arguments under camEntries, which saveFinish reads
 * back. Adapter callbacks drive the rest: a failed post is retried once, and a successful submit
 * returns to the camera list, except for a found Dahua camera, which first runs
 * UpdateAlarmServerTask in the background. Cancel and the title-bar cancel button lead back to the
 * camera list at camIndex.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnWizardTitlebarClickListener;
import de.quadato.common.types.BackStackList;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.camera.features.CameraRequestSender;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.titlebarview.WizardTitleBarView;
import de.quadato.common.wizard.WizardFlow;
import de.quadato.common.wizard.WizardFragment;
import de.quadato.common.wizard.persistence.ContextManager;
import de.quadato.common.wizard.persistence.ContextManagerImplementation;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.camera.ICameraAdapter;

import java.io.Serializable;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CamWizardFragment extends WizardFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener,
		IAdapter.OnPostListener, IAdapter.OnGetListener, IAdapter.OnErrorListener
{
	/**
	 * Checks whether the camera reports type LE232 and only then registers the alarm host on it.
	 * On the main thread it clears the busy state, shows a toast only for supported devices, and
	 * posts GotoCameras in every case.
	 */
	public static class UpdateAlarmServerTask extends SimpleAsyncTask<CamWizardFragment, ICameraEntry>
	{
		public final int camIndex;
		/**
		 * Written in the background step and read on the main thread to decide whether a toast is
		 * shown; it stays false for non-LE232 devices and for rejected input.
		 */
		public boolean supported;

		public UpdateAlarmServerTask(CamWizardFragment fragment, int camIndex)
		{
			super(fragment);

			this.camIndex = camIndex;
		}

		/**
		 * Returns true only when an active user profile exists and the camera's device-type reply
		 * contains type=LE232; a null reply counts as false.
		 */
		public final boolean isLe232Device(ICameraEntry entry)
		{
			UserProfile profile = ProfilesManager.GetActiveUser();
			
			boolean installing = false;
			
			if (profile != null)
			{
				String command = "/cgi-bin/magicBox.cgi?action=getDeviceType";
				
				String result = CameraRequestSender.Execute(entry, command);
				
				installing = result != null && result.contains("type=LE232");
			}
			
			return installing;
		}

		/**
		 * Fetches the welcome document from the active profile's device, over XMPP for P2P
		 * profiles or over HTTP with the profile's credentials. It takes updates.ip as the host
		 * and sets it as NotifyEventCfg.Host on the camera. Success means the camera's reply
		 * contains the "result" : "enabled" text. Without a profile or a welcome reply it returns
		 * false.
		 */
		public final boolean registerAlarmServer(ICameraEntry entry)
		{
			UserProfile profile = ProfilesManager.GetActiveUser();
			
			boolean installing = false;
			
			if (profile != null)
			{
				String host = "";
				
				String welcome = profile.isP2P() ? XMPPAdapter.TrySend(profile, "action/welcomeGet", true) : NetworkUtil.TryDownloadString(profile.buildUri4IP("/action/welcomeGet"), profile.getUser(), profile.getPass());
				
				if (welcome != null)
				{
					try
					{
						JSONObject json = new JSONObject(welcome);
						
						JSONObject updates = json.optJSONObject("updates");
						
						if (updates != null)
						{
							// The host stays empty when the response cannot be parsed or has no
							// updates.ip, and then no config request is sent.
							host = updates.optString("ip", "");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					if (host.isEmpty()) return false;
					
					String command = "/cgi-bin/configManager.cgi?action=setConfig&NotifyEventCfg.Enable=true&NotifyEventCfg.Host=" + host;
					
					String result = CameraRequestSender.Execute(entry, command);
					
					installing = result != null && result.contains("\"result\" : \"enabled\"");
				}
			}
			
			return installing;
		}

		@Override
		public boolean runInBackground(@Nullable CamWizardFragment fragment, @NonNull ICameraEntry... entries)
		{
            // Expects exactly one non-null entry; anything else fails without contacting the
            // camera, and supported stays false, so no toast follows.
            if (fragment == null || entries.length != 1 || entries[0] == null) return false;
			
			ICameraEntry entry = entries[0];
			
			supported = isLe232Device(entry);
			
			if (supported)
			{
				return registerAlarmServer(entry);
			}
			
			return false;
		}

		@Override
		public void runOnMainThread(boolean success, @Nullable CamWizardFragment fragment)
		{
            // The GotoCameras event below is posted even when the fragment reference is null, and
            // only the busy reset and the toast need the fragment.
            if (fragment != null)
			{
				MiscUtil.UpdateBusy(CamWizardFragment.getBusyLayout(fragment), false);
			
				Context context = fragment.getContext();
				
				if (supported && context != null)
				{
					String message = success ? "Alarm-Server erfolgreich registriert" : "Alarm-Server-Registrierung fehlgeschlagen";
					
					ToastCompat.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}
			
			EventBus.getDefault().post(new FragmentInteractionEvent("GotoCameras", String.valueOf(camIndex)));
		}
	}
	
	/**
	 * The camera list that the pages read and change through getCamEntries; it is null until it is
	 * restored or loaded.
	 */
	@ContextVariable
	@Keep
	private ConcurrentArrayList<ICameraEntry> camEntries;
	
    public BusyLayout busyLayout;
    public ICameraAdapter cameraAdapter;
    /**
     * Limits retries to one per send; saveFinish resets it before each send.
     */
    private boolean postRetried;
    /**
     * The index of the camera being edited, read from the CameraIndex argument and also used as
     * the target of every GotoCameras navigation.
     */
    @ContextVariable
    @Keep
    private int camIndex;

    public TitleBarClickListener titleBarListener;
	public static final String TAG = CamWizardFragment.class.getSimpleName();
	public static final String stateKey = ContextManagerImplementation.STATE_KEY;

	public static CamWizardFragment newInstance()
	{
		return new CamWizardFragment();
	}

	/**
	 * Acts only when the activity provides a back stack. GoBackwards is replaced by GotoCameras
	 * for camIndex and consumed. GotoCameraEdit trims the back stack at GotoCameras but is not
	 * consumed, so it still goes through.
	 */
	@Override
	public boolean intercept(@NonNull String action, @Nullable String args)
	{
		FragmentActivity activity = getActivity();
        BackStackList backStack = activity instanceof FragmentInteraction.BackstackProvider ? ((FragmentInteraction.BackstackProvider) activity).getBackStack() : null;

		if (backStack != null)
		{
			switch (action)
			{
                case "GoBackwards":
                    invokeAction("GotoCameras", String.valueOf(camIndex));
                    return true;
                case "GotoCameraEdit":
                    backStack.trim("GotoCameras", true);
                    break;
			}
		}
		
		return false;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		if (savedInstanceState != null)
		{
			// on restore, cloned cams
			Serializable serializable = savedInstanceState.getSerializable("camEntries");
			
			// The instanceof check also rejects a missing key, which leaves camEntries null so
			// that onViewCreated loads the list again.
			if (serializable instanceof ConcurrentArrayList)
			{
				this.camEntries = new ConcurrentArrayList<ICameraEntry>((ConcurrentArrayList<ICameraEntry>)serializable);
			}
		}
		
		// The fragment registers for all three adapter callbacks; without an adapter, the update
		// and send paths below are skipped.
		cameraAdapter = AdapterManager.GetCameraAdapter();
        if (cameraAdapter != null) {
            cameraAdapter.setOnGetListener(this);
            cameraAdapter.setOnPostListener(this);
            cameraAdapter.setOnErrorListener(this);
        }
	}

	/**
	 * Once the adapter is ready, takes a new list from it and stores that list under camEntries in
	 * the arguments, where saveFinish reads it back.
	 */
	@Override
	public void onDataChange()
	{
		if (cameraAdapter.isReady())
		{
			// on fresh data, cloned cams
			camEntries = new ConcurrentArrayList<ICameraEntry>(cameraAdapter.getList());

            Bundle arguments = getArguments();
            if (arguments != null)
            {
                arguments.putSerializable("camEntries", camEntries);
            }
		}
	}

	/**
	 * Uses the preloaded provider cameras when they are ready; otherwise it schedules another
	 * adapter update after 100 ms. onGetFailed and onProcessingFailed use the same fallback.
	 */
	@Override
	public void onDataUnchanged()
	{
		if (SensorDataProvider.IsCamCollectionReady())
		{
			// on preloaded data, cloned cams
			camEntries = new ConcurrentArrayList<ICameraEntry>(CollectionsUtil.GetList(SensorDataProvider.GetInstance().getCameras()));

            Bundle arguments = getArguments();
            if (arguments != null)
            {
                arguments.putSerializable("camEntries", camEntries);
            }
		}
		else
		{
            if (cameraAdapter != null)
            {
                postSafeDelayed(cameraAdapter::update, 100);
            }
		}
	}

	/**
	 * Disposes of and drops the listener created in onViewCreated, so each view creation gets a
	 * fresh one.
	 */
	@Override
	public void onDestroyView()
	{
		if (titleBarListener != null)
		{
			titleBarListener.dispose();
			titleBarListener = null;
		}
		
		super.onDestroyView();
	}


	@Override
	public void onGetFailed(int id, @NonNull String message, @Nullable String details1, @Nullable String details2)
	{
		if (SensorDataProvider.IsCamCollectionReady())
		{
			// on preloaded data, cloned cams
			camEntries = new ConcurrentArrayList<ICameraEntry>(CollectionsUtil.GetList(SensorDataProvider.GetInstance().getCameras()));

            Bundle arguments = getArguments();
            if (arguments != null)
            {
                arguments.putSerializable("camEntries", camEntries);
            }
		}
		else
		{
            if (cameraAdapter != null)
            {
                postSafeDelayed(cameraAdapter::update, 100);
            }
		}
	}
	
	/**
	 * After saveFinish, postRetried is false, so the first failure only reschedules the send. A
	 * second failure clears the busy state and shows the adapter's message as a toast.
	 */
	@Override
	public void onPostFailed(int id, @NonNull String message, @Nullable String details1, @Nullable String details2)
	{
        if (cameraAdapter != null && !postRetried)
        {
            // A failed post schedules one more send after 500 ms.
            postRetried = true;
            postSafeDelayed(cameraAdapter::send, 500);
        }
        else
        {
            MiscUtil.UpdateBusy(busyLayout, false);
            Context context = getContext();
            if (context != null)
            {
                ToastCompat.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Only the post with id 1 whose reply equals the submit-success marker counts. For a found
	 * Dahua entry the busy state stays on and UpdateAlarmServerTask takes over clearing it and
	 * navigating. Every other success clears the busy state and goes straight to GotoCameras.
	 */
	@Override
	public void onPostFinished(int id, String uri)
	{
		if (id == 1 && "{WEB_MSG_SUBMIT_SUCCESS}".equals(uri))
		{
            if (cameraAdapter != null)
            {
                // The entry is read from the adapter's list, not from camEntries.
                ICameraEntry entry = cameraAdapter.getList().get(camIndex);

                if (entry != null && entry.getCamType() == CamType.Dahua && entry.isFound())
                {
                    new UpdateAlarmServerTask(this, camIndex).executeOnExecutor(Executors.ASYNC_EXECUTOR, entry);
                    return;
                }
            }

            MiscUtil.UpdateBusy(busyLayout, false);
            EventBus.getDefault().post(new FragmentInteractionEvent("GotoCameras", String.valueOf(camIndex)));
		}
	}

	@Override
	public void onProcessingFailed(Exception exception)
	{
		if (SensorDataProvider.IsCamCollectionReady())
		{
			// on preloaded data, cloned cams
			camEntries = new ConcurrentArrayList<ICameraEntry>(CollectionsUtil.GetList(SensorDataProvider.GetInstance().getCameras()));

            Bundle arguments = getArguments();
            if (arguments != null)
            {
                arguments.putSerializable("camEntries", camEntries);
            }
		}
		else
		{
            if (cameraAdapter != null)
            {
                postSafeDelayed(cameraAdapter::update, 100);
            }
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
	{
		// This may store null if no list was loaded yet; onCreate then leaves camEntries null.
		savedInstanceState.putSerializable("camEntries", camEntries);
		
	    super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Loads the list only when onCreate did not restore one. Preloaded provider cameras are used
	 * directly; otherwise the busy overlay is shown and an adapter update starts, and its
	 * callbacks above fill the list.
	 */
	@Override
	public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		WizardTitleBarView titleBar = (WizardTitleBarView) findViewById(R.id.titleBar);
		if (titleBar != null) {
            // The listener is kept in a field so that onDestroyView can dispose of it.
            titleBar.setTitlebarCallback(titleBarListener = new TitleBarClickListener(this));
        }
		
		busyLayout = (BusyLayout)findViewById(R.id.bulMain);
		
		if (camEntries == null)
		{
			if (SensorDataProvider.IsCamCollectionReady())
			{
				// on preloaded data, cloned cams
				camEntries = new ConcurrentArrayList<>(CollectionsUtil.GetList(SensorDataProvider.GetInstance().getCameras()));

				Bundle arguments = getArguments();
				if (arguments != null)
				{
					arguments.putSerializable("camEntries", camEntries);
				}
			}
			else
			{
				if (cameraAdapter != null)
				{
					if (busyLayout != null)
					{
						busyLayout.setBusy(true);
					}
					
					cameraAdapter.update();
				}
			}
		}
	}

	/**
	 * Loads this fragment's page context, takes the list stored under camEntries in the arguments,
	 * passes each non-null entry to the adapter at its own index and sends. postRetried is reset
	 * so this send gets its one retry.
	 */
	@Override
	public void saveFinish()
	{
		ContextManager contextManager = getContextManager();
		if (contextManager != null)
		{
			contextManager.loadPageContext(this);

			Bundle arguments = getArguments();
			if (arguments != null)
			{
				camEntries = new ConcurrentArrayList<ICameraEntry>((List<ICameraEntry>)arguments.getSerializable("camEntries"));
			}

			// hand all entries to the adapter and send them
			if (cameraAdapter != null && camEntries != null)
			{
				for (int i = 0; i < camEntries.size(); i++)
				{
					ICameraEntry entry = camEntries.get(i);
					if (entry != null)
					{
						cameraAdapter.setCam(i, entry);
					}
				}

				postRetried = false;
				cameraAdapter.send();
			}
		}
	}
	
	
	@Override
	public void cancel()
	{
		// return to the camera list
		EventBus.getDefault().post(new FragmentInteractionEvent("GotoCameras", String.valueOf(camIndex)));
	}


	/**
	 * Returns the field itself rather than a copy, so callers that change the list change this
	 * working list.
	 */
	public List<ICameraEntry> getCamEntries()
	{
		return camEntries;
	}


	@Override
	public WizardFlow getFlow()
	{
		return new CamWizardFlow();
	}

	@Override
	public int getLayoutResource()
	{
		return R.layout.cam_wizard_frame; 
	}

	@Override
	public int getViewPagerId()
	{
		return R.id.viewPager;
	}

    @Override
    public void onBeforeGet() {
	    // Do nothing
    }

	/**
	 * Each post shows the busy overlay; a successful submit, the final post failure or
	 * UpdateAlarmServerTask clears it.
	 */
	@Override
	public void onBeforePost()
	{
		MiscUtil.UpdateBusy(busyLayout, true);
	}

	@Override
	public void readBundle(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState)
	{
		if (arguments != null)
		{
            // When arguments exist, the CameraIndex key must be present, because its value is
            // unboxed here; without arguments, camIndex keeps its current value.
            camIndex = (Integer)arguments.get("CameraIndex");
		}
	}


	public static CamWizardFragment newInstance(int camIndex)
	{
		CamWizardFragment fragment = new CamWizardFragment();
		
		Bundle arguments = new Bundle();
		
		// The index is stored as a boxed Integer, which readBundle unboxes.
		arguments.putSerializable("CameraIndex", camIndex);
		
		fragment.setArguments(arguments);
		
		return fragment;
	}

	/**
	 * Gets the fragment from its base class, possibly null, and ignores clicks in that case.
	 * Cancel sends GoBackwards, which intercept turns into navigation to the camera list.
	 */
	public static class TitleBarClickListener extends WeakOnWizardTitlebarClickListener<CamWizardFragment>
	{
		public TitleBarClickListener(CamWizardFragment fragment) {
			super(fragment);
		}

		@Override
		public void onBackClick(@NonNull View view, @Nullable CamWizardFragment fragment) {
            if (fragment != null) {
                fragment.onBackKeyPressed();
            }
		}

		@Override
		public void onCancelClick(@NonNull View view, @Nullable CamWizardFragment fragment) {
            if (fragment != null) {
                sendAction(fragment, "GoBackwards", String.valueOf(getCamIndex(fragment)));
            }
		}
	}

	/**
	 * These static accessors are used by the nested static classes, which receive the fragment as
	 * a parameter.
	 */
	public static BusyLayout getBusyLayout(CamWizardFragment fragment) {
		return fragment.busyLayout;
	}

	public static int getCamIndex(CamWizardFragment fragment) {
		return fragment.camIndex;
	}

	public static void sendAction(CamWizardFragment fragment, String action, String callbackId) {
		fragment.invokeAction(action, callbackId);
	}

}
