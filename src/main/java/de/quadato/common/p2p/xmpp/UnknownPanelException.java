/*
 * Signals an unknown panel failure by passing the fixed pair -1 and 0 to PanelException.
 */
package de.quadato.common.p2p.xmpp;

/**
 * UnknownPanel PanelException.
 */
public final class UnknownPanelException extends PanelException
{
    private static final long serialVersionUID = 1340092695177090717L;

    public UnknownPanelException()
    {
        super(-1, 0);
    }
}
