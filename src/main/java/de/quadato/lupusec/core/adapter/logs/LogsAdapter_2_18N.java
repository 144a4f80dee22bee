/*
 * Reads the panel's event log from /action/logsGet, turning each object in logrows into a
 * LogEntry, while IncrementalAdapterBase handles full and incremental loading keyed on log_time.
 * No entry selector is passed, so the base keeps no per-key map and its getFirst and getLast
 * lookups return null for this adapter.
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
public class LogsAdapter_2_18N extends IncrementalAdapterBase<ILogEntry> implements ILogsAdapter {

    @Nullable
    @Override
    public ILogEntry createRow(@NonNull JSONObject obj) {
        // Missing fields become empty strings; mode, action, source and msg pass through
        // LanguageAdapter.Parse, the rest are kept raw.
        try {
            String logTime = obj.optString("log_time", "");
            String area = obj.optString("area", "");
            String mode = LanguageAdapter.Parse(obj.optString("mode", ""));
            String action = LanguageAdapter.Parse(obj.optString("action", ""));
            String user = obj.optString("user", "");
            String source = LanguageAdapter.Parse(obj.optString("source", ""));
            String deviceType = obj.optString("device_type", "");
            String msg = LanguageAdapter.Parse(obj.optString("msg", ""));
            return new LogEntry(logTime, area, mode, action, user, source, deviceType, msg);
        } catch (Throwable t) {
            // Any throwable is printed and yields null, which the base skips when building the
            // list.
            t.printStackTrace();
        }

        return null;
    }

    public LogsAdapter_2_18N() {
        super("/action/logsGet", "logrows", "log_time", null);
    }

    @NonNull
    @Override
    public List<ILogEntry> getEvents() {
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
