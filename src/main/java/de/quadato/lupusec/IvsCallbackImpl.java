/*
 * A single shared PlaySdk IVS callback that forwards each invocation's frame data, unchanged, to
 * DahuaCamView.IVSCallback.forwardData.
 */
package de.quadato.lupusec;

import de.quadato.dahua.sdk.DahuaCamView;
import de.quadato.dahua.sdk.PlaySdk;

public final class IvsCallbackImpl implements PlaySdk.IVSCallback
{
    public static final IvsCallbackImpl INSTANCE = new IvsCallbackImpl();

    @Override
    public final void invoke(byte[] data, int width, int height, int length, long size)
    {
        DahuaCamView.IVSCallback.forwardData(data, width, height, length, size);
    }

    @Override
    public void dispose()
    {
        // Disposal passes this instance to IvsCallbacks.registerCallback; no other cleanup happens
        // here.
        IvsCallbacks.registerCallback(this);
    }
}
