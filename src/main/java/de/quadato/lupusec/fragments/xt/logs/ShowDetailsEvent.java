/*
 * Immutable event carrying a log row's four texts to a details display. The constructor swaps any
 * null argument for an empty string, so every field honours its @NonNull mark.
 */
package de.quadato.lupusec.fragments.xt.logs;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;

class ShowDetailsEvent {
    @NonNull
    public final String header;
    @NonNull public final String date;
    @NonNull public final String middleRow;
    @NonNull public final String bottomRow;

    public ShowDetailsEvent(String header, String date, String middleRow, String bottomRow) {
        this.header = MiscUtil.GetValueOrDefault(header, "");
        this.date = MiscUtil.GetValueOrDefault(date, "");
        this.middleRow = MiscUtil.GetValueOrDefault(middleRow, "");
        this.bottomRow = MiscUtil.GetValueOrDefault(bottomRow, "");
    }
}
