/*
 * Lists network devices found by an auto-discovery for the profile's device type and, on a tap,
 * copies the chosen node's address into the profile and moves on to the login test page.
 * onActivated starts the discovery with a WeakDiscoveryCallback, which filters nodes by type and
 * posts each one as a DeviceDiscoveredEvent on the EventBus. handleDiscoveryEvent runs on the main
 * thread, records each new node in discoveredNodes and adds a row to deviceList. Teardown in
 * onDeactivated, onDestroyView and onDestroy disposes the discovery and the callback; the first
 * two also unregister from the EventBus. discoveredNodes is saved in the instance state and
 * replayed through the same handler in onViewCreated, so the rows are rebuilt after the page is
 * recreated.
 */
package de.quadato.common.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ModuleLoader;
import de.quadato.common.R;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.DiscoveryCallback;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.wizard.persistence.ContextVariable;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class WizardPageDiscoveryNode extends WizardPage {

	/**
	 * Set by onClick from the tapped row's tag and read by the posted runnable to fill in the
	 * profile's host, port, SSL flag and name.
	 */
	@ContextVariable
	@Keep
	public DiscoveryNode selectedNode;
	/**
	 * Accepted nodes in arrival order, used for de-duplication, the first-row check, the "DEVICES"
	 * saved state and seeding a restarted discovery. It is final, so every reset goes through
	 * clear().
	 */
	public final ConcurrentArrayList<DiscoveryNode> discoveredNodes;
	public AutoDiscovery discovery;
	public ViewGroup deviceList;
	public WeakDiscoveryCallback discoveryCallback;
	public BusyLayout busyLayout;

	public static WizardPageDiscoveryNode newInstance() {
		return new WizardPageDiscoveryNode();
	}

	public WizardPageDiscoveryNode() {
		super();
		selectedNode = null;
		discoveredNodes = new ConcurrentArrayList<>();
	}

	@Override
	@NonNull
	public String getTitle() {
		return Strings.Get(R.string.wiz_network_devices);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			profile = (UserProfile) args.get("UserProfile");
		}
		return inflater.inflate(R.layout.wizard_page_discovery_node, container, false);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// The key is written only for a non-empty list, and onViewCreated checks for the key, so
		// an empty list restores nothing.
		if (discoveredNodes.size() > 0) {
			outState.putSerializable("DEVICES", discoveredNodes);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.wiz_xt_txt3_1, R.string.wiz_xt_txt3_2);
		deviceList = (ViewGroup) findViewById(R.id.lstDevices);
		busyLayout = (BusyLayout) findViewById(R.id.bulWaitForDispose);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("DEVICES")) {
				Serializable deviceObj = savedInstanceState.getSerializable("DEVICES");
				if (deviceObj instanceof List) {
					for (Object obj : ((List<?>) deviceObj)) {
						if (obj instanceof DiscoveryNode) {
							// Replaying through the event handler applies the same null, duplicate
							// and type filters and builds the rows. This needs profile to be set
							// already, which onCreateView does from the arguments.
							handleDiscoveryEvent(new DeviceDiscoveredEvent((DiscoveryNode) obj));
						}
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void handleDiscoveryEvent(@NonNull DeviceDiscoveredEvent event) {
		DiscoveryNode node = event.node;
		// Null nodes, nodes already in the list (by equals) and nodes of another device type are
		// dropped; profile must be non-null here. A node is recorded even when no view exists to
		// show it.
		if (node != null && !discoveredNodes.contains(node) && node.getDeviceType() == profile.getDeviceType()) {
			discoveredNodes.add(node);
			if (isAdded() && deviceList != null) {
				Context context = getContext();
				if (context != null) {
					// The first accepted node clears whatever deviceList held from the layout, and
					// later nodes only append.
					if (discoveredNodes.size() == 1) {
						deviceList.removeAllViews();
					}
					LayoutInflater inflater = LayoutInflater.from(context);
					LinearLayout view = (LinearLayout) inflater.inflate(R.layout.wizard_dicoverynode, null, false);

					TextView txtAddress = (TextView) view.findViewById(R.id.nodeAddress);
					TextView txtTypeName = (TextView) view.findViewById(R.id.nodeTypeName);
					ImageView imgDevice = (ImageView) view.findViewById(R.id.nodeImage);
					// onClick reads this tag back to learn which node was chosen.
					view.setTag(node);
					view.setOnClickListener(this);
					txtAddress.setText(getAddress(node));
					txtTypeName.setText(getDeviceType(node));
					imgDevice.setImageResource(getImageResource(node));
					ViewUtil.AutoGenerateViewIds(view);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					deviceList.addView(view, layoutParams);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		discoveredNodes.clear();
		if (discovery != null) {
			discovery.dispose();
			discovery = null;
		}
		if (discoveryCallback != null) {
			discoveryCallback.dispose();
			discoveryCallback = null;
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onDeactivated() {
		if (discovery != null) {
			discovery.dispose();
			discovery = null;
		}
		if (discoveryCallback != null) {
			discoveryCallback.dispose();
			discoveryCallback = null;
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDeactivated();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		discoveredNodes.clear();
		if (discovery != null) {
			discovery.dispose();
			discovery = null;
		}
		if (discoveryCallback != null) {
			discoveryCallback.dispose();
			discoveryCallback = null;
		}
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onActivated() {
		// A discovery is built only when none is running and a profile exists; a callback left
		// over from earlier is reused. ModuleLoader may return null, in which case nothing starts,
		// but the page still registers for events.
		if (discovery == null && profile != null) {
			if (discoveryCallback == null) {
				discoveryCallback = new WeakDiscoveryCallback(this, profile.getDeviceType());
			}
			discovery = ModuleLoader.GetAutoDiscovery(profile.getDeviceType());
			if (discovery != null) {
				discovery.setDiscoveryCallback(discoveryCallback);
				discovery.start();
			}
		}
		// The isRegistered check matters because EventBus rejects registering the same subscriber
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only device rows carry a DiscoveryNode tag, so other clicks are ignored.
		if (tag instanceof DiscoveryNode) {
			selectedNode = (DiscoveryNode) tag;
			if (busyLayout != null) {
				busyLayout.setBusy(true);
			}//Show dispose screen
			// The discovery is stopped off the main thread. The profile update is then posted back
			// through postSafe, and the busy overlay stays visible until that second step
			// finishes.
			Async.Start(new WeakRunnable<WizardPageDiscoveryNode>(this) {

				@Override
				public void run(@NonNull WizardPageDiscoveryNode fragment) {
					if (fragment.discovery != null && fragment.discovery.isRunning()) {
						fragment.discovery.stop();
						fragment.discovery.dispose();
						fragment.discovery = null;
					}
					fragment.postSafe(new WeakRunnable<WizardPageDiscoveryNode>(fragment) {

						@Override
						public void run(@NonNull WizardPageDiscoveryNode fragment) {
							fragment.profile.setHost(fragment.selectedNode.getIp());
							// With SSL the SSL port string is used, otherwise the plain port; for
							// example hasSSl true and getSSlPort "443" gives 443. A non-numeric
							// port string makes Integer.parseInt throw NumberFormatException.
							fragment.profile.setPort(Integer.parseInt(fragment.selectedNode.hasSSl() ? fragment.selectedNode.getSSlPort() : fragment.selectedNode.getPort()));
							fragment.profile.setSsl(fragment.selectedNode.hasSSl());
							fragment.profile.setAutoLogin(false);
							// Only in DEBUG builds, and only when no profile name was entered,
							// does the node's name become the profile name.
							if (ReleaseConfig.DEBUG && StringUtil.IsNullOrEmpty(profileName)) {
								fragment.profileName = fragment.selectedNode.getName();
							}
							fragment.profile.setName(fragment.profileName);
							// The login test page is inserted before goTo so the navigation can
							// find it.
							fragment.insertPages();
							if (fragment.navigation != null) {
								fragment.navigation.goTo("WizardPageTestNodeLogin");
							}
							if (fragment.busyLayout != null) {
								fragment.busyLayout.setBusy(false);
							}//Hide dispose screen
						}
					});
				}
			});
		}
	}

	@NonNull
	public String getAddress(@NonNull DiscoveryNode node) {
		return node.getIp() + ":" + (node.hasSSl() ? node.getSSlPort() : node.getPort());
	}

	@NonNull
	public String getDeviceType(@NonNull DiscoveryNode node) {
		return node.getDeviceType().getDisplayName();
	}

	@DrawableRes
	public int getImageResource(@NonNull DiscoveryNode node) {
		return node.getDeviceType().getDrawableResId();
	}

	public void insertPages() {
		if (navigation != null) {
			navigation.addPages("WizardPageTestNodeLogin");
		}
	}

	/**
	 * EventBus payload that carries a discovered node from the discovery callback to
	 * handleDiscoveryEvent, which drops a null node.
	 */
	public static final class DeviceDiscoveredEvent {
		public final DiscoveryNode node;

		public DeviceDiscoveredEvent(DiscoveryNode node) {
			this.node = node;
		}
	}

	/**
	 * Reaches the page only through getReference. For found devices it posts events rather than
	 * touching the page, so handling moves to the main thread through the subscriber's
	 * ThreadMode.MAIN.
	 */
	public static class WeakDiscoveryCallback extends DisposableCallback<WizardPageDiscoveryNode> implements DiscoveryCallback {

		public final DeviceType deviceType;

		public WeakDiscoveryCallback(WizardPageDiscoveryNode fragment, DeviceType deviceType) {
			super(fragment);
			this.deviceType = deviceType;
		}

		@Override
		public void onDeviceDiscovered(AutoDiscovery caller, DiscoveryNode node) {
			// Filters by the device type captured when the callback was created; the handler
			// checks the type again against the current profile.
			if (node != null && node.getDeviceType() == deviceType) {
				EventBus.getDefault().post(new DeviceDiscoveredEvent(node));
			}
		}

		@Override
		public void onDiscoveryStarted(AutoDiscovery caller) {
			WizardPageDiscoveryNode object = getReference();
			if (object != null) {
				// Seeds the starting discovery with the nodes the page already knows about.
				caller.addAll(object.discoveredNodes);
			}
		}

		@Override
		public void onDiscoveryEnded(AutoDiscovery caller) {
			// The end of discovery tears down both this callback and the page's current discovery.
			dispose();
		}

		@Override
		public void dispose() {
			// Disposes the page's discovery first, then the base callback. Any Exception from
			// either step is swallowed, so a repeated dispose, or one after the page has dropped
			// its discovery, raises nothing.
			try {
				WizardPageDiscoveryNode object = getReference();
				if (object != null) {
					Disposable disposable = object.discovery;
					if (disposable != null) {
						try {
							disposable.dispose();
						} catch (NullPointerException e) {
						}
					}
				}
				try {
					super.dispose();
				} catch (NullPointerException e) {
				}
			} catch (Exception ignored) {
			}
		}
	}
}
