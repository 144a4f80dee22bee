/*
 * Package-private root of the log-entry types; it requires each entry to provide a non-null id.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

interface ILogEntryBase {
  @NonNull String getId();
}
