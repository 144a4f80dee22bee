package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Read-only view of a web client's settings: the exclude, ignore and white lists, local host,
 * realm, a rendered JS command, and flags for token interception, request filtering and locale.
 */
public interface WebClientParameters extends JsiOwner {

    @NonNull
    List<String> getExcludeList();

    @NonNull
    List<String> getIgnoreList();

    @NonNull
    String getLocalHost();

    @Nullable
    String getOnRenderedJsCommand();

    @Nullable
    String getRealm();

    @NonNull
    List<String> getWhiteList();

    boolean interceptsToken();

    boolean isFilterNonLocalRequests();

    boolean isLocaleForced();
}
