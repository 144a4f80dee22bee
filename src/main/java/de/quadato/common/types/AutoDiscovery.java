/*
 * Contract for a disposable discovery service that reports through a DiscoveryCallback. It can be
 * started with or without a millisecond value, stopped, fed nodes and asked for the DiscoveryNode
 * results it holds.
 */
package de.quadato.common.types;

import java.util.Collection;
import java.util.List;

public interface AutoDiscovery extends Disposable {

    void setDiscoveryCallback(DiscoveryCallback operation);

    void start();

    void start(int millis);

    boolean getIPCDiscovery();

    void stop();

    boolean isRunning();

    void add(DiscoveryNode node);

    void addAll(Collection<? extends DiscoveryNode> nodes);

    List<DiscoveryNode> getResults();

}
