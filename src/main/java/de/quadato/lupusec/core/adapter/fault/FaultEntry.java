/*
 * Holds one panel fault: its id, its reason text and a clear flag stored in a TemporalBoolean
 * tagged with FaultEntry.tag. Equality and hashCode use only the reason, so a fault keeps its
 * identity when its id changes; the adapter's merge relies on this.
 */
package de.quadato.lupusec.core.adapter.fault;

import de.quadato.common.types.temporal.TemporalBoolean;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.Objects;

public class FaultEntry {
    public static final String tag = "FaultEntry";
    public final String reason;
    public final TemporalBoolean clear;
    public int faultId;

    public FaultEntry(final int id, final String reason, final boolean clear) {
        // A null reason becomes empty, so equals and hashCode never compare null.
        this.reason = MiscUtil.GetValueOrDefault(reason, "");
        setId(id);
        this.clear = new TemporalBoolean(clear, new String[]{tag});
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o instanceof FaultEntry) {
            final FaultEntry fe = (FaultEntry) o;
            return StringUtil.Equals(this.reason, fe.reason);
        }
        return false;
    }

    public void setClearNow(final boolean b) {
        this.clear.set(b);
    }

    public int getId() {
        return faultId;
    }

    public void setId(final int faultId) {
        this.faultId = faultId;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.reason);
    }

    public boolean isClear() {
        return clear.get();
    }

    /**
     * Unlike setClearNow, which the adapter uses for panel values, this passes 3500 along with the
     * value to TemporalBoolean.set.
     */
    public void setClear(final boolean b) {
        clear.set(b, 3500);
    }
}
