/*
 * Polls a walk-test list endpoint and rebuilds an in-memory list from the "walktests" JSON array
 * on each response. processData refills the shared list, then onPostProcessData notifies listeners
 * only when that parse returned true. getList hands out the same live list object, so readers see
 * it cleared and refilled in place. The other interface methods pass straight through to
 * GeneralAdapter.
 */
package de.quadato.lupusec.core.adapter.walktestlist;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
public class WalkTestListAdapter_2_18N extends GeneralAdapter implements IWalkTestListAdapter {

    /**
     * Created once and reused across polls instead of being replaced, so any reference obtained
     * from getList stays current.
     */
    private final List<WalkTestEntry> list = new ConcurrentArrayList<>();

    // region Constructor
    public WalkTestListAdapter_2_18N() {
        super();

        this.setGetPath("/action/deviceWkList");
        this.setUpdateInterval(1000);
    }
    // endregion Constructor


    @Override
    public boolean processData(JSONObject jsonObject) {
        try {
            // getJSONArray throws when the key is missing or is not an array, and this happens
            // before the clear, so in that case the previous contents survive and false is
            // returned.
            JSONArray walkTests = jsonObject.getJSONArray("walktests");
            // Once cleared, a failure in a later item leaves the list only partly rebuilt while
            // the method still returns false.
            list.clear();
            // Walks the array from last to first, so the list holds the items in reverse: a
            // response of [a, b, c] becomes [c, b, a].
            for (int i = walkTests.length() - 1; i >= 0; --i) {
                JSONObject item = walkTests.getJSONObject(i);

                final WalkTestEntry entry = new WalkTestEntry();
                // The opt calls fall back to an empty string or zero for missing keys, so a sparse
                // item still yields an entry instead of failing the whole parse.
                entry.setTime(item.optString("time", ""));
                entry.setArea(item.optInt("area", 0));
                entry.setZone(item.optInt("zone", 0));
                entry.setName(item.optString("name", ""));
                entry.setType_f(item.optString("type_f", ""));
                entry.setMac(item.optString("mac", ""));
                entry.setData(item.optString("data", ""));
                entry.setRssi(item.optString("rssi", ""));

                list.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onPostProcessData(boolean success) {
        // Listeners are notified only after a parse that returned true.
        if (success) {
            dispatchOnDataChanged();
        }
    }

    // region IWalkTestListAdapter
    @Override
    public List<WalkTestEntry> getList() {
        return this.list;
    }

    @NonNull
    @Override
    public Polling getInstance() {
        return super.getInstance();
    }

    @Override
    public boolean isStarted() {
        return super.isStarted();
    }

    @Override
    public void setStarted(boolean started) {
        super.setStarted(started);
    }

    @Override
    public void setUpdateInterval(int updateInterval) {
        super.setUpdateInterval(updateInterval);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void poll() {
        super.poll();
    }


    // endregion IWalkTestListAdapter
}
