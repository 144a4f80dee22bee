/*
 * Reads the panel's system log from /action/loggerListGet, turning each object in logrows into a
 * SystemLogEntry, while IncrementalAdapterBase handles full and incremental loading keyed on
 * log_time. With no entry selector, the base's per-key lookups return null for this adapter.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.util.List;

import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class SystemLogAdapter_2_18N extends IncrementalAdapterBase<ISystemLogEntry> implements ISystemLogAdapter {

    @Nullable
    @Override
    public ISystemLogEntry createRow(@NonNull JSONObject obj) {
        // Missing fields become empty strings; action, source and msg pass through
        // LanguageAdapter.Parse, while log_priority and log_class are kept raw.
        try {
            String log_time = obj.optString("log_time", "");
            String log_prio = obj.optString("log_priority", "");
            String log_class = obj.optString("log_class", "");
            String action = LanguageAdapter.Parse(obj.optString("action", ""));
            String source = LanguageAdapter.Parse(obj.optString("source", ""));
            String msg = LanguageAdapter.Parse(obj.optString("msg", ""));
            return new SystemLogEntry(log_time, log_prio, log_class, action, source, msg);
        } catch (Throwable t) {
            // Any throwable is printed and yields null, which the base skips when building the
            // list.
            t.printStackTrace();
        }

        return null;
    }

    public SystemLogAdapter_2_18N() {
        super("/action/loggerListGet", "logrows", "log_time", null);
    }

    @NonNull
    @Override
    public List<ISystemLogEntry> getEvents() {
        return super.getEvents();
    }

    @Override
    @IntRange(from = 20)
    public int getMaxMessages() {
        return super.getMaxMessages();
    }

    @Override
    public void setMaxMessages(@IntRange(from = 20, to = Integer.MAX_VALUE) int value) {
        super.setMaxMessages(value);
    }
}
