/*
 * Contract for reading whether a walk test is running and for starting or stopping one.
 */
package de.quadato.lupusec.core.adapter.walkteststate;

import de.quadato.common.core.adapter.IAdapter;

public interface IWalkTestStateAdapter extends IAdapter {
    Boolean isWalking();

    void  sendStart();

    void sendStop();
}
