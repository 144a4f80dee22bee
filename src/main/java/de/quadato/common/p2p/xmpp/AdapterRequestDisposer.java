package de.quadato.common.p2p.xmpp;

public final class AdapterRequestDisposer
{
	//region - public methods -

	/**
	 * disposes given request
	 */
	public static void disposeRequest(final AdapterRequestState state)
	{
		// state must not be null, or this throws NullPointerException.
		state.dispose();
	}

	//endregion

}
