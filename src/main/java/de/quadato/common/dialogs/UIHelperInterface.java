/*
 * Declares a package-private interface for updating and resetting some UI state.
 */
package de.quadato.common.dialogs;

interface UIHelperInterface {
    void updateState();

    void resetState();
}
