/*
 * Shows a recorder's capabilities in four sections (system, network, storage and cameras) by
 * querying the device through the SDK login and rendering rows of text. onResume starts a
 * LoginTask. When that task finishes, it calls startQueryTasks, which submits four query tasks to
 * the same executor. Each query task builds a list of StringSet rows off the main thread, then on
 * the main thread passes them to populateGroup and clears its section's busy state. Title rows and
 * the four section top symbols collect in the shared stopViews list, which the SnapScrollView uses
 * as snap targets. onPause cancels every running task, and onDestroyView drops stopViews and
 * disposes the title bar listener.
 */
package de.quadato.dahua.fragments.recorder.caps;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_NET_CFG_EX;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_ETHERNET_EX;
import com.company.NetSDK.SDK_HARDDISK_STATE;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.CameraData;

import java.util.ArrayList;
import java.util.List;

public class RecorderCapsFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {

	/**
	 * Indexed by each Ethernet adapter's bMode value in QueryNetworkTask. The texts are resolved
	 * once, when the class is loaded, through Strings.Get.
	 */
	public static String[] netSpeedModes = {
			Strings.Get(R.string.netspeed_ten_hundred),
			Strings.Get(R.string.netspeed_ten),
			Strings.Get(R.string.netspeed_ten_duplex),
			Strings.Get(R.string.netspeed_hundred),
			Strings.Get(R.string.netspeed_hundred_duplex),
			Strings.Get(R.string.netspeed_ten_hundred)
	};
	/**
	 * Indexed by the low three bits of a disk's dwStatus in QueryStorageTask. Only indices 0 to 2
	 * map to a name here; other values show the unknown text instead.
	 */
	public static String[] diskStatusNames = {
			Strings.Get(R.string.hibernation),
			Strings.Get(R.string.active),
			Strings.Get(R.string.malfunction)
	};
	public SnapScrollView scrollView;
	/**
	 * Each BusyLayout acts both as its section's busy indicator and as the container into which
	 * populateGroup inserts that section's rows.
	 */
	public BusyLayout systemBusy;
	public BusyLayout networkBusy;
	public BusyLayout storageBusy;
	public BusyLayout cameraBusy;
	/**
	 * Task references are kept so that onPause can cancel whatever is still running. Only
	 * LoginTask clears its own field when it completes.
	 */
	public LoginTask loginTask;
	public QuerySystemTask systemTask;
	public QueryNetworkTask networkTask;
	public QueryStorageTask storageTask;
	public QueryCamerasTask camerasTask;
	public TitleBarClickListener titleBarListener;
	/**
	 * Created in onCreateView and set to null in onDestroyView. The null checks in createRow and
	 * populateGroup therefore skip stop-view updates when a task finishes after the view is gone.
	 */
	public ConcurrentArrayList<View> stopViews;
	public RecorderCapsFragment() {
		// Required empty public constructor
	}

	public static RecorderCapsFragment newInstance() {
		RecorderCapsFragment fragment = new RecorderCapsFragment();

		// The arguments bundle is left empty, because the fragment reads no arguments.
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * For a "Login" interaction, a login still in progress is cancelled first, and a login that
	 * has succeeded is then logged out. The method returns false for every name, including names
	 * it does not handle.
	 */
	@Override
	public boolean intercept(@NonNull String interactionName, @Nullable String data) {
		switch (interactionName) {
			case "Login":
				DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
				if (login != null) {
					if (login.isLoggingIn())
						login.cancelLogin();
					if (login.isLoggedIn())
						login.logOut();
				}
				break;
		}
		return false;
	}

	public final void showEmpty(ViewGroup grp) {
	}

	/**
	 * Builds a new vertical container tagged "capsRows" from the rows, then removes any earlier
	 * container with that tag from grp before adding the new one. Because of this, a repeated
	 * query replaces the section's rows instead of appending to them. The scroll view then
	 * receives the current stopViews, which createRow may have extended with title rows.
	 */
	public final void populateGroup(ViewGroup grp, Iterable<StringSet> rows) {
		LinearLayout lnrTemp = new LinearLayout(getContext());
		lnrTemp.setOrientation(LinearLayout.VERTICAL);
		lnrTemp.setTag("capsRows");
		lnrTemp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		for (StringSet row : rows) {
			View outerLayout = createRow(row);
			if (outerLayout != null) {
				lnrTemp.addView(outerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		// The lookup happens after the new rows are built and before the new container is
		// attached, so findViewWithTag can only return the previous container.
		View oldRows = grp.findViewWithTag("capsRows");
		if (oldRows != null) {
			grp.removeView(oldRows);
		}
		grp.addView(lnrTemp);

		if (scrollView != null && stopViews != null) {
			scrollView.setStopViews(stopViews.toArray(new View[0]));
			scrollView.forceLayout();
		}
	}

	/**
	 * Inflates one row layout without a parent, so the layout params come from the addView call in
	 * populateGroup. If isTitle() is true, only the title area is shown and it holds getValue().
	 * In that case the row is also registered as a snap target. Otherwise the header and value
	 * views are filled and the title area keeps its layout default.
	 */
	public final View createRow(StringSet row) {
		View outerLayout = LayoutInflater.from(getContext()).inflate(R.layout.list_row_rec_capsline, null);
		if (row.isTitle()) {
			TextView txtTitle = outerLayout.findViewById(R.id.txtTitle);
			View nameValueLayout = outerLayout.findViewById(R.id.nameValueLayout);
			View titleLayout = outerLayout.findViewById(R.id.titleLayout);

			if (txtTitle != null) {
				txtTitle.setText(row.getValue());
			}
			if (titleLayout != null) {
				titleLayout.setVisibility(View.VISIBLE);
			}
			if (nameValueLayout != null) {
				nameValueLayout.setVisibility(View.GONE);
			}
			if (this.stopViews != null) {
				this.stopViews.add(outerLayout);
			}
		} else {
			TextView txtHeader = outerLayout.findViewById(R.id.txtHeader);
			TextView txtValue = outerLayout.findViewById(R.id.txtValue);
			if (txtHeader != null) {
				txtHeader.setText(row.getHeader());
			}
			if (txtValue != null) {
				txtValue.setText(row.getValue());
			}
		}
		return outerLayout;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.stopViews = new ConcurrentArrayList<>();
		return inflater.inflate(R.layout.recorder_caps_screen, container, false);
	}

	@Override
	public void onDestroyView() {
		// Clearing and nulling the list here stops late task callbacks from adding rows of a
		// destroyed view to it.
		if (this.stopViews != null) {
			this.stopViews.clear();
			this.stopViews = null;
		}
		// dispose releases the listener that was handed to the title bar in onViewCreated.
		if (this.titleBarListener != null) {
			this.titleBarListener.dispose();
			this.titleBarListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// cancel(false) does not interrupt the running thread. The background loops and checks see
		// isCancelled() instead, and the runOnMainThread methods return early. Nulling each field
		// lets onResume start with new tasks, while the SDK login itself stays as it is.
		if (loginTask != null) {
			loginTask.cancel(false);
			loginTask = null;
		}
		if (systemTask != null) {
			systemTask.cancel(false);
			systemTask = null;
		}
		if (networkTask != null) {
			networkTask.cancel(false);
			networkTask = null;
		}
		if (storageTask != null) {
			storageTask.cancel(false);
			storageTask = null;
		}
		if (camerasTask != null) {
			camerasTask.cancel(false);
			camerasTask = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new LoginTask starts on every resume, so each return to the screen reloads all four
		// sections.
		loginTask = new LoginTask(this);
		loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The listener is created only when a title bar exists, which is why onDestroyView checks
		// it for null.
		TitleBarView titleBarView = findViewById(R.id.titleBar);
		if (titleBarView != null) {
			this.titleBarListener = new TitleBarClickListener(this);
			titleBarView.setTitlebarCallback(this.titleBarListener);
		}

		// These lookups must finish before onResume's tasks report back, because the task
		// callbacks read the fields.
		systemBusy = findViewById(R.id.bulSystem);
		networkBusy = findViewById(R.id.bulNetwork);
		storageBusy = findViewById(R.id.bulStorage);
		cameraBusy = findViewById(R.id.bulCamera);

		scrollView = findViewById(R.id.ssvCaps);
		// The four section top symbols become the initial snap targets. Title rows added later by
		// createRow extend this list.
		if (this.scrollView != null) {
			View systemTopSymbol = findViewById(R.id.systemTopSymbol);
			View networkTopSymbol = findViewById(R.id.networkTopSymbol);
			View storageTopSymbol = findViewById(R.id.storageTopSymbol);
			View cameraTopSymbol = findViewById(R.id.cameraTopSymbol);

			stopViews.add(systemTopSymbol);
			stopViews.add(networkTopSymbol);
			stopViews.add(storageTopSymbol);
			stopViews.add(cameraTopSymbol);

			scrollView.setStopViews(this.stopViews.toArray(new View[0]));
			scrollView.forceLayout();
		}
	}

	/**
	 * Obtains the shared recorder login, waits for or performs the login, and then triggers the
	 * four section queries.
	 */
	public static class LoginTask extends SimpleAsyncTask<RecorderCapsFragment, Void> {
		public DahuaRecorderLogin login;

		public LoginTask(RecorderCapsFragment arg) {
			super(arg);
		}

		@Override
		public boolean runInBackground(@Nullable RecorderCapsFragment handle, @NonNull Void... params) {
			if (handle == null)
				return false;

			login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
			if (login == null)
				return false;

			if (!login.isLoggedIn() && !isCancelled()) {
				while (login.isLoggingIn() && !isCancelled()) {
					SystemClock.sleep(100);
				}
				if (!login.isLoggedIn() && !isCancelled()) {
					login.logIn();
				}
			}

			if (!login.isLoggedIn() || isCancelled()) return false;

			return true;
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable RecorderCapsFragment handle) {
			if (handle == null) return;

			// The queries start whenever a login object exists and the task was not cancelled,
			// even if the result is false. In that case each query's own isLoggedIn check fails
			// and its section falls back to showEmpty.
			if (login != null && !isCancelled())
				handle.startQueryTasks();

			handle.loginTask = null;
		}

		@Override
		public void onCancelled() {
			// Cancels a login that is still in progress on the shared login object, even if
			// another caller started that login.
			if (login != null && login.isLoggingIn())
				login.cancelLogin();

			super.onCancelled();
		}
	}

	/**
	 * All four tasks are submitted one after another to the same executor. Nothing here orders
	 * their completion, and each task only touches its own section's BusyLayout and the shared
	 * scrollView and stopViews.
	 */
	public final void startQueryTasks() {
		systemTask = new QuerySystemTask(this);
		networkTask = new QueryNetworkTask(this);
		storageTask = new QueryStorageTask(this);
		camerasTask = new QueryCamerasTask(this);

		systemTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
		networkTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
		storageTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
		camerasTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
	}

	public static class QuerySystemTask extends SimpleAsyncTask<RecorderCapsFragment, Void> {
		public List<StringSet> rows;

		public QuerySystemTask(RecorderCapsFragment arg) {
			super(arg);
		}

		/**
		 * Marks the section busy on the main thread before the background work starts. It returns
		 * false when the fragment reference is already gone.
		 */
		@Override
		public boolean initialize(@Nullable RecorderCapsFragment handle) {
			boolean result = handle != null;
			if (result && handle.systemBusy != null) {
				handle.systemBusy.setBusy(true);
			}
			return result;
		}

		@Override
		public boolean runInBackground(@Nullable RecorderCapsFragment handle, @NonNull Void... params) {
			if (handle == null || isCancelled())
				return false;

			DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
			if (login == null || !login.isLoggedIn() || login.isLoggingOut() || isCancelled())
				return false;

			long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
			if (loginHandle == 0L)
				return false;

			SDKDEV_SYSTEM_ATTR_CFG sysCfg = DahuaSdk.GetSystemConfig(loginHandle);
			if (sysCfg == null || isCancelled())
				return false;

			// trim also strips the trailing NUL padding of the fixed-size byte field, because trim
			// removes every char up to and including U+0020.
			String szDevType = new String(sysCfg.szDevType).trim();
			String szDevSerialNo = new String(sysCfg.szDevSerialNo).trim();
			String byVideoCaptureNum = "" + sysCfg.byVideoCaptureNum;
			String byAudioCaptureNum = "" + sysCfg.byAudioCaptureNum;
			String byAlarmInNum = "" + sysCfg.byAlarmInNum;
			String byAlarmOutNum = "" + sysCfg.byAlarmOutNum;
			String byNetIONum = "" + sysCfg.byNetIONum;
			String byUsbIONum = "" + sysCfg.byUsbIONum;
			String byIdeIONum = "" + sysCfg.byIdeIONum;
			String byComIONum = "" + sysCfg.byComIONum;
			String byLPTIONum = "" + sysCfg.byLPTIONum;
			String byTalkInChanNum = "" + sysCfg.byTalkInChanNum;
			String byTalkOutChanNum = "" + sysCfg.byTalkOutChanNum;
			String byDecodeChanNum = "" + sysCfg.byDecodeChanNum;

			// Only 0 maps to PAL; any other value is displayed as NTSC.
			String byVideoStandard = sysCfg.byVideoStandard == 0 ? "PAL" : "NTSC" ;
			String byIdeControlNum = "" + sysCfg.byIdeControlNum;

			rows = new ArrayList<>();

			rows.add(new StringSet(Strings.Get(R.string.model_information)));
			rows.add(new StringSet(Strings.Get(R.string.infoFragDescCaption), szDevType));
			rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceSNr), szDevSerialNo));
			rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceVideoStandard), byVideoStandard));
			rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumVideoInput), byVideoCaptureNum));
			rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumAudioInput), byAudioCaptureNum));
			rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumAlarmInput), byAlarmInNum));
			rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumAlarmOutput), byAlarmOutNum));

			// The interface counts that follow are listed only when they are greater than zero.
			// The fixed fields above are always listed.
			if (sysCfg.byIdeControlNum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceIdeController), byIdeControlNum));
			if (sysCfg.byNetIONum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumNetIO), byNetIONum));
			if (sysCfg.byUsbIONum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumUsbIO), byUsbIONum));
			if (sysCfg.byIdeIONum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumIdeIO), byIdeIONum));
			if (sysCfg.byComIONum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumComIO), byComIONum));
			if (sysCfg.byLPTIONum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceNumLptIO), byLPTIONum));
			if (sysCfg.byTalkInChanNum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceSpeechIn), byTalkInChanNum));
			if (sysCfg.byTalkOutChanNum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceSpeechOut), byTalkOutChanNum));
			if (sysCfg.byDecodeChanNum > 0)
				rows.add(new StringSet(Strings.Get(R.string.infoFragDeviceDecoderChannels), byDecodeChanNum));

			return true;
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable RecorderCapsFragment handle) {
			if (handle == null || handle.systemBusy == null || isCancelled())
				return;

			if (result && rows != null) {
				handle.populateGroup(handle.systemBusy, rows);
			} else {
				handle.showEmpty(handle.systemBusy);
			}
			handle.systemBusy.setBusy(false);
			if (handle.scrollView != null) {
				handle.scrollView.forceLayout();
			}
		}
	}

	public static class QueryNetworkTask extends SimpleAsyncTask<RecorderCapsFragment, Void> {
		public List<StringSet> rows;

		public QueryNetworkTask(RecorderCapsFragment arg) {
			super(arg);
		}

		@Override
		public boolean initialize(@Nullable RecorderCapsFragment handle) {
			boolean result = handle != null;
			if (result && handle.networkBusy != null) {
				handle.networkBusy.setBusy(true);
			}
			return result;
		}

		@Override
		public boolean runInBackground(@Nullable RecorderCapsFragment handle, @NonNull Void... params) {
			if (handle == null || isCancelled())
				return false;

			DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
			if (login == null || !login.isLoggedIn() || login.isLoggingOut() || isCancelled())
				return false;

			long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
			if (loginHandle == 0L)
				return false;

			// The SDK fills the configuration into the single array element, so that element must
			// be created before the call.
			SDKDEV_NET_CFG_EX[] netCfgEx = new SDKDEV_NET_CFG_EX[1];
			netCfgEx[0] = new SDKDEV_NET_CFG_EX();

			// The last argument is the SDK wait time in milliseconds. A failed call and a
			// cancellation both produce the empty result.
			if (!INetSDK.GetDevConfig(loginHandle, 91, 0, netCfgEx, null, 20000) || isCancelled())
				return false;

			String dnsName = new String(netCfgEx[0].sDdnsHostName).trim();
			String pppoe = new String(netCfgEx[0].sPppoeIP).trim();
			String tcpConnect = "" + netCfgEx[0].wTcpMaxConnectNum;
			// Masking with 0xFFFF gives the unsigned 16-bit port. For example, a field read as
			// -27759 becomes 37777.
			String tcpPort = "" + (netCfgEx[0].wTcpPort & 0xFFFF);
			String udpPort = "" + (netCfgEx[0].wUdpPort & 0xFFFF);
			String httpPort = "" + (netCfgEx[0].wHttpPort & 0xFFFF);
			String httpsPort = "" + (netCfgEx[0].wHttpsPort & 0xFFFF);
			String sslPort = "" + (netCfgEx[0].wSslPort & 0xFFFF);

			// Each server entry shows the inactive text when byEnable is 0. Otherwise it shows the
			// trimmed host address, a colon, and the masked port, as in host:37777. The same
			// pattern repeats for the eight servers below.
			String alarmServer = netCfgEx[0].struAlarmHost.byEnable == 0 ?
					Strings.Get(R.string.infoFragNetEthernetInactive) :
					new String(netCfgEx[0].struAlarmHost.sHostIPAddr).trim() + ":" + (netCfgEx[0].struAlarmHost.wHostPort & 0xFFFF);

			String logServer = netCfgEx[0].struLogHost.byEnable == 0 ?
					Strings.Get(R.string.infoFragNetEthernetInactive) :
					new String(netCfgEx[0].struLogHost.sHostIPAddr).trim() + ":" + (netCfgEx[0].struLogHost.wHostPort & 0xFFFF);

			String smtpServer = netCfgEx[0].struSmtpHost.byEnable == 0 ?
					Strings.Get(R.string.infoFragNetEthernetInactive) :
					new String(netCfgEx[0].struSmtpHost.sHostIPAddr).trim() + ":" + (netCfgEx[0].struSmtpHost.wHostPort & 0xFFFF);

			String multicastServer = netCfgEx[0].struMultiCast.byEnable == 0 ?
					Strings.Get(R.string.infoFragNetEthernetInactive) :
					new String(netCfgEx[0].struMultiCast.sHostIPAddr).trim() + ":" + (netCfgEx[0].struMultiCast.wHostPort & 0xFFFF);

			String nfsServer = netCfgEx[0].struNfs.byEnable == 0 ?
					Strings.Get(R.string.infoFragNetEthernetInactive) :
					new String(netCfgEx[0].struNfs.sHostIPAddr).trim() + ":" + (netCfgEx[0].struNfs.wHostPort & 0xFFFF);

			String ppoeServer = netCfgEx[0].struPppoe.byEnable == 0 ?
					Strings.Get(R.string.infoFragNetEthernetInactive) :
					new String(netCfgEx[0].struPppoe.sHostIPAddr).trim() + ":" + (netCfgEx[0].struPppoe.wHostPort & 0xFFFF);

			String ddnsServer = netCfgEx[0].struDdns.byEnable == 0 ?
					Strings.Get(R.string.infoFragNetEthernetInactive) :
					new String(netCfgEx[0].struDdns.sHostIPAddr).trim() + ":" + (netCfgEx[0].struDdns.wHostPort & 0xFFFF);

			String dnsServer = netCfgEx[0].struDns.byEnable == 0 ?
					Strings.Get(R.string.infoFragNetEthernetInactive) :
					new String(netCfgEx[0].struDns.sHostIPAddr).trim() + ":" + (netCfgEx[0].struDns.wHostPort & 0xFFFF);


			rows = new ArrayList<>();
			rows.add(new StringSet(Strings.Get(R.string.infoFragEthernetOverviewCaption)));

			// The DDNS host name and the PPPoE address are listed only when they are not blank
			// after trimming.
			if (!dnsName.isEmpty())
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetDnsName), dnsName));
			if (!pppoe.isEmpty())
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetPPOEIp), pppoe));

			// Ports are compared as text after masking, so a port of 0 is omitted while every
			// nonzero port is listed.
			if (!tcpPort.equals("0"))
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetTcpPort), tcpPort));
			if (!udpPort.equals("0"))
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetUdpPort), udpPort));
			if (!httpPort.equals("0"))
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetHttpPort), httpPort));
			if (!httpsPort.equals("0"))
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetHttpsPort), httpsPort));
			if (!sslPort.equals("0"))
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetSslPort), sslPort));

			// The connection limit and the eight server entries are always listed, even when a
			// server is inactive.
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetMaxConnections), tcpConnect));
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetAlarmServer), alarmServer));
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetProtocolServer), logServer));
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetSmtpServer), smtpServer));
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetMulticastServer), multicastServer));
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetNfsServer), nfsServer));
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetPpoeServer), ppoeServer));
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetDdnsServer), ddnsServer));
			rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetDnsServer), dnsServer));



			// Adds one block per Ethernet adapter reported in nEtherNetNum, numbered from 1 in the
			// caption. For example, the second adapter gets the caption text followed by " 2".
			// Each block begins with an argument-less StringSet row.
			for (int e = 0; e < netCfgEx[0].nEtherNetNum; e++) {
				String caption = Strings.Get(R.string.infoFragEthernetCaption) + " " + (e + 1);
				SDK_ETHERNET_EX data = netCfgEx[0].stEtherNet[e];

				String etherNetName = new String(data.szEthernetName);
				// bMode is used directly as an index into netSpeedModes.
				String modeName = netSpeedModes[data.bMode];
				String ipV4 = new String(data.sDevIPAddr);
				String mac = new String(data.byMACAddr);
				String mask = new String(data.sDevIPMask);
				String gateway = new String(data.sGatewayIP);
				rows.add(new StringSet());
				rows.add(new StringSet(caption));
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetDescription), etherNetName));
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetModeDuplex), modeName));
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetMac), mac));
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetIp), ipV4));
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetMask), mask));
				rows.add(new StringSet(Strings.Get(R.string.infoFragNetEthernetGateway), gateway));
			}

			return true;
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable RecorderCapsFragment handle) {
			if (handle == null || isCancelled())
				return;

			if (handle.networkBusy != null) {
				if (result && rows != null) {
					handle.populateGroup(handle.networkBusy, rows);
				} else {
					handle.showEmpty(handle.networkBusy);
				}
				handle.networkBusy.setBusy(false);
			}

			if (handle.scrollView != null) {
				handle.scrollView.forceLayout();
			}
		}
	}

	public static class QueryStorageTask extends SimpleAsyncTask<RecorderCapsFragment, Void> {
		public List<StringSet> rows;

		public QueryStorageTask(RecorderCapsFragment arg) {
			super(arg);
		}

		@Override
		public boolean initialize(@Nullable RecorderCapsFragment handle) {
			boolean result = handle != null;
			if (result && handle.storageBusy != null) {
				handle.storageBusy.setBusy(true);
			}
			return result;
		}

		@Override
		public boolean runInBackground(@Nullable RecorderCapsFragment handle, @NonNull Void... params) {
			if (handle == null || isCancelled())
				return false;

			DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
			if (login == null || !login.isLoggedIn() || login.isLoggingOut() || isCancelled())
				return false;

			long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
			if (loginHandle == 0L)
				return false;

			SDK_HARDDISK_STATE hdState = new SDK_HARDDISK_STATE();
			// The last argument is the SDK wait time in milliseconds. The disk state is filled
			// into hdState only when the call succeeds.
			if (!INetSDK.QueryDevState(loginHandle, 4, hdState, 10000) || isCancelled())
				return false;

			rows = new ArrayList<>();

			// With no disks, a single row with an empty header and the no-media text is shown.
			if (hdState.dwDiskNum == 0) {
				rows.add(new StringSet("", Strings.Get(R.string.no_media_installed)));
			} else {
				for (int hd = 0; hd < hdState.dwDiskNum; hd++) {
					String title = Strings.Get(R.string.infoFragHDDCaption) + " " + (hd + 1);
					String index = Strings.Get(R.string.media_) + hdState.stDisks[hd].bDiskNum;

					// Only the low three bits select the status. For example, a dwStatus of 0x9
					// gives index 1, which is the second entry of diskStatusNames.
					int statusIndex = hdState.stDisks[hd].dwStatus & 0x7;
					String status = statusIndex < 0 || statusIndex > 2 ? Strings.Get(R.string.unknown) : diskStatusNames[statusIndex];
					// Free and total space are shown as the raw SDK numbers with an "M" suffix
					// appended, without any conversion.
					String free = "" + hdState.stDisks[hd].dwFreeSpace + "M";
					String size = "" + hdState.stDisks[hd].dwVolume + "M";

					// The argument-less row separates disk blocks, so it is added only before the
					// second and later disks.
					if (hd > 0) {
						rows.add(new StringSet());
					}
					rows.add(new StringSet(title));
					rows.add(new StringSet(Strings.Get(R.string.infoFragDescCaption), index));
					rows.add(new StringSet(Strings.Get(R.string.infoFragHDDTotalSize), size));
					rows.add(new StringSet(Strings.Get(R.string.infoFragHDDFree), free));
					rows.add(new StringSet(Strings.Get(R.string.infoFragHDDStatus), status));
				}
			}
			return true;
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable RecorderCapsFragment handle) {
			if (handle == null || isCancelled())
				return;

			if (handle.storageBusy != null) {
				if (result && rows != null) {
					handle.populateGroup(handle.storageBusy, rows);
				} else {
					handle.showEmpty(handle.storageBusy);
				}
				handle.storageBusy.setBusy(false);
			}

			if (handle.scrollView != null) {
				handle.scrollView.forceLayout();
			}
		}
	}

	public static class QueryCamerasTask extends SimpleAsyncTask<RecorderCapsFragment, Void> {
		public List<StringSet> rows;

		public QueryCamerasTask(RecorderCapsFragment arg) {
			super(arg);
		}

		@Override
		public boolean initialize(@Nullable RecorderCapsFragment handle) {
			boolean result = handle != null;
			if (result && handle.cameraBusy != null) {
				handle.cameraBusy.setBusy(true);
			}
			return result;
		}

		@Override
		public boolean runInBackground(@Nullable RecorderCapsFragment handle, @NonNull Void... params) {
			if (handle == null || isCancelled())
				return false;

			DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
			// Unlike the other queries, this one also requires canGetCameras(), and it reads the
			// camera list from the login instead of making a direct SDK call.
			if (login == null || !login.isLoggedIn() || login.isLoggingOut() || !login.canGetCameras() || isCancelled())
				return false;

			CameraData[] cameras = login.getCameras();

			rows = new ArrayList<>();

			// A null or empty camera list still produces a successful result, with a single row
			// holding the no-camera text.
			if (cameras == null || cameras.length == 0) {
				rows.add(new StringSet(Strings.Get(R.string.no_camera_installed)));
			} else {

				for (int i = 0; i < cameras.length; i++) {

					String header = Strings.Get(R.string.camera_) + (i + 1);
					String name = cameras[i].name();
					String type = cameras[i].type();
					// Channels are stored zero-based and displayed one-based, so channel 0 is
					// shown as "1".
					String channel = "" + (cameras[i].channel() + 1);
					String ip = cameras[i].ip();

					// An empty camera name is replaced by " - ", so the row still shows a visible
					// value.
					if (name.isEmpty()) {
						name = " - ";
					}

					if (i > 0) {
						rows.add(new StringSet());
					}
					rows.add(new StringSet(header));
					rows.add(new StringSet(Strings.Get(R.string.infoFragDescCaption), name));
					rows.add(new StringSet(Strings.Get(R.string.infoFragModel), type));
					rows.add(new StringSet(Strings.Get(R.string.infoFragChannel), channel));
					rows.add(new StringSet(Strings.Get(R.string.infoFragIp), ip));
				}
			}
			return true;
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable RecorderCapsFragment handle) {
			// Unlike the network and storage callbacks, this callback returns before refreshing
			// the scroll view when the camera section is missing.
			if (handle == null || handle.cameraBusy == null || isCancelled())
				return;

			if (result && rows != null) {
				handle.populateGroup(handle.cameraBusy, rows);
			} else {
				handle.showEmpty(handle.cameraBusy);
			}
			handle.cameraBusy.setBusy(false);

			if (handle.scrollView != null) {
				handle.scrollView.forceLayout();
			}
		}
	}

	/**
	 * Holds the fragment weakly and receives it as a possibly null argument. A back click asks the
	 * fragment to run the "GoBackwards" action only while the fragment still exists.
	 */
	public static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderCapsFragment> {
		public TitleBarClickListener(RecorderCapsFragment fragment) {
			super(fragment);
		}

		@Override
		public void onBackClick(@NonNull View view, @Nullable RecorderCapsFragment fragment) {
			if (fragment != null)
				fragment.invokeAction("GoBackwards");
		}
	}
}
