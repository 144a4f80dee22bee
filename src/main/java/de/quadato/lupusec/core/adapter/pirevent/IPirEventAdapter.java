/*
 * Declares an adapter that serves event entries as a full list, as entries flagged waiting,
 * filtered by an index or a sensor id, and as a map of last events per sensor.
 */
package de.quadato.lupusec.core.adapter.pirevent;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.pirevent.EventEntry;

import java.util.List;
import java.util.Map;

public interface IPirEventAdapter extends IAdapter {
    @NonNull
    List<EventEntry> getList();

    List<EventEntry> getWaiting();

    boolean hasWaiting();

    List<EventEntry> getList(int index);

    List<EventEntry> getList(String sensorId);

    List<EventEntry> getWaiting(String sensorId);

    Map<String, EventEntry> getLastEvents();
}
