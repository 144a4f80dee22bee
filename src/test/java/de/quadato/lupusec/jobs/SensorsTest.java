package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sensor.SensorAdapter_2_18N;
import de.quadato.lupusec.fragments.xt.sensors.SensorsFragment;

/** The sensor list shows every sensor the panel reports, one row each with its name, and drops one the panel deleted. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

	@Test
	public void theListShowsEverySensorOfThePanel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoSensors", null);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof SensorsFragment);
			List<String> ids = app.panel.getDeviceIds();
			RecyclerView list = app.activity().findViewById(R.id.rcvSensors);
			PanelPages.until(app, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == ids.size());

			Set<String> shown = new TreeSet<>(), expected = new TreeSet<>();
			for (int i = 0; i < ids.size(); i++) {
				int position = i;
				list.scrollToPosition(position);
				PanelPages.until(app, () -> list.findViewHolderForAdapterPosition(position) != null);
				shown.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtName)).getText().toString());
				expected.add(app.panel.getDeviceName(ids.get(i)));
			}
			assertEquals(expected, shown);

			app.panel.removeDevice(ids.get(0)); // deleted on the panel: the list drops its row
			PanelPages.until(app, () -> list.getAdapter().getItemCount() == ids.size() - 1);
		}
	}

	@Test
	public void aCancelledMergeStillListsTheSensorsItAdded() throws Exception {
		// A second list of the same cycle cancels the first merge after its background step wrote a new sensor; the
		// cancelled merge still sorts it into the list (the next merge finds it known), or ready comes without it.
		try (AppSession app = AppSession.loggedIn()) {
			List<String> ids = app.panel.getDeviceIds();
			app.waitFor(() -> SensorDataProvider.IsReady() && SensorDataProvider.GetData().size() == ids.size());
			SensorDataProvider provider = SensorDataProvider.GetInstance();
			provider.stop();
			provider.sensorDataById.remove(ids.get(0));
			provider.sortSensorList();
			SensorDataProvider.AsyncUpdateSensorListTask merge = new SensorDataProvider.AsyncUpdateSensorListTask(provider, true, SensorDataProvider.updateMapOf(provider).getSequence());
			merge.executeOnExecutor(Executors.ASYNC_EXECUTOR, SensorDataProvider.sensorAdapterOf(provider).getList().toArray(new ISensorEntry[0]));
			for (long end = System.currentTimeMillis() + 10000; !provider.sensorDataById.containsKey(ids.get(0)) && System.currentTimeMillis() < end; )
				Thread.sleep(5);
			merge.cancel(true);
			app.waitFor(merge::hasFinished);
			assertEquals(ids.size(), SensorDataProvider.GetData().size());
		}
	}

	@Test
	public void twoCrossingFetchesOfOneListStillLetPushesThrough() throws Exception {
		// Two fetches of the list in flight (a cloud login's first cycles): the second, identical answer is read before
		// the first one is done. The list is whole all the same, so a pushed row is applied.
		try (AppSession app = AppSession.fresh()) {
			ProfilesManager.GetInstance().add(new UserProfile("Panel", "127.0.0.1", 1, "u", "p", DeviceType.XT3, false, false));
			ProfilesManager.SetActiveProfile(0); // nothing answers there: only the test reads lists
			SensorAdapter_2_18N adapter = new SensorAdapter_2_18N();
			JSONObject list = new JSONObject("{\"senrows\":[{\"sid\":\"RC:1\",\"status\":\"\"}]}");
			adapter.update();
			adapter.update();
			adapter.processData(list);
			adapter.processData(list);
			adapter.onPostProcessData(true);
			adapter.processNotifyData(new JSONObject("{\"senrows\":[{\"sid\":\"RC:1\",\"status\":\"open\"}]}"));
			assertEquals("open", adapter.getEntryById("RC:1").getStatus());
		}
	}

}
