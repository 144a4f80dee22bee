package de.quadato.lupusec.core.adapter.push;

import android.content.Context;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.Disposable;

import java.util.List;

/**
 * Adapter to handle Google Cloud Messaging key management. Implements {@link Disposable} to explicitly free required resources.
 *
 */
public interface IPushAdapter extends IAdapter, Disposable {
    void clearList();

    /**
     * With restore_on_register, the removed entry's filter and level are kept and applied to the
     * next new id passed to store.
     */
    void delete(String regid, boolean restore_on_register);

    @NonNull List<IPushEntry> getList();

    void registerForGCM();

    void send();

    void setContext(Context context);

    /**
     * A null or empty filter keeps the existing settings for a known id.
     */
    void store(String regid, String filter, int pushlevel);
}
