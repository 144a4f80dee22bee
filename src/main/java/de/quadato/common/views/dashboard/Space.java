/*
 * A grid of SpaceRow rows, iterable and addressable by row index.
 */
package de.quadato.common.views.dashboard;

import androidx.annotation.NonNull;

interface Space extends Iterable<SpaceRow> {

    @NonNull
    SpaceRow getRow(int index);
}
