/*
 * Polls the panel's fault list, keeps it as FaultEntry objects, and posts back the faults marked
 * as cleared. processData parses faultrows and skips work when TemporalHelper reports no temporal
 * values under FaultEntry's tag and the raw text equals the last response. Otherwise it merges the
 * rows into the existing list by reason, which keeps held objects in place. update resets changed
 * before each poll, so onPostProcessData can report changed, unchanged or failed.
 */
package de.quadato.lupusec.core.adapter.fault;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.temporal.TemporalHelper;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class FaultAdapter_2_18N extends GeneralAdapter implements IFaultAdapter {
    /**
     * Set in processData once a response passes the unchanged check; cleared only by update.
     */
    public boolean changed = false;
    /**
     * Text of the last merged faultrows array, used to spot an identical response; null after
     * send.
     */
    public String oldResultString;
    /**
     * Last parse exception, handed to dispatchProcessingFailed; an IllegalStateException is used
     * when it is null.
     */
    public Exception processingException;
    private final List<FaultEntry> list = new ConcurrentArrayList<>();

    public FaultAdapter_2_18N() {
        setGetPath("/action/panelFaultGet");
        setPostPath("/action/panelFaultPost");
    }

    /**
     * Joins one clear_<id>=1 pair per entry flagged clear. With ids 3 and 7 flagged and 5 not, the
     * result is "clear_3=1&clear_7=1"; with none flagged it is empty.
     */
    private String buildPostParams() {
        String result = "";
        for (FaultEntry i : list) {
            if (i.isClear()) {
                if (!StringUtil.IsNullOrEmpty(result))
                    result += "&";
                result += "clear_" + i.getId() + "=1";
            }
        }
        return result;
    }

    @Override
    public void onPostProcessData(boolean processResult) {
        if (processResult) {
            if (changed)
                dispatchOnDataChanged();
            else
                dispatchDataUnchanged();
        } else
            dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
    }

    @Override
    public boolean processData(final JSONObject raw) {
        processingException = null;
        final String deviceString;
        try {
            final JSONArray arr = raw.getJSONArray("faultrows");
            deviceString = arr.toString();
            // Returning here leaves changed as update set it, so onPostProcessData dispatches the
            // unchanged event.
            if (!TemporalHelper.hasTemporalValues(FaultEntry.tag) && StringUtil.Equals(deviceString, oldResultString))
                return true;
            changed = true;

            final List<FaultEntry> tList = new ArrayList<>();

            for (int i = 0; i < arr.length(); i++) {
                final JSONObject t = arr.getJSONObject(i);
                // A nonzero clear value marks the fault cleared. A row missing id, reason or clear
                // throws and fails the whole response.
                final FaultEntry fe = new FaultEntry(t.getInt("id"), t.getString("reason"), t.getInt("clear") != 0);
                tList.add(fe);
            }

            //first remove any unusable entries
            for (final FaultEntry fe : list.toArray(new FaultEntry[0]))
                if (!tList.contains(fe))
                    list.remove(fe);
                else {
                    // Entries compare by reason only, so the match carries the panel's current id
                    // and clear flag onto the object already held.
                    final FaultEntry fEntry = CollectionsUtil.First(tList, (a) -> Objects.equals(fe, a));
                    //noinspection ConstantConditions
                    if (fEntry != null) {
                        fe.setId(fEntry.getId());
                        fe.setClearNow(fEntry.isClear());
                    } else
                        throw new RuntimeException("huh?");
                }

            //add new items now
            for (final FaultEntry fe : tList)
                if (!list.contains(fe))
                    list.add(fe);

            // Sorting by id is needed because kept entries stay in their old positions and new
            // ones are appended.
            Collections.sort(list, (a, b) -> Comparators.IntegerComparator.compare(a.getId(), b.getId()));

            // Cached only after a full merge, so a failed parse is processed again in full on the
            // next poll.
            oldResultString = deviceString;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            processingException = ex;
        }
        return false;
    }

    @Override
    public void send() {
        sendData(buildPostParams());
        // Forgets the cached text, so the response after the post is not skipped as identical.
        oldResultString = null;
    }

    @Override
    public void update() {
        // Must run before super.update, so a skipped response reads as unchanged.
        changed = false;
        super.update();
    }

    @Override
    public @NonNull
    IAdapter.Polling getInstance() {
        return super.getInstance();
    }

    @Override
    public @NonNull
    List<FaultEntry> getList() {
        return list;
    }

    @Override
    public boolean isStarted() {
        return super.isStarted();
    }

    @Override
    public void poll() {
        super.poll();
    }

    @Override
    public void setStarted(boolean started) {
        super.setStarted(started);
    }

    @Override
    public void setUpdateInterval(int interval) {
        super.setUpdateInterval(interval);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }
}
