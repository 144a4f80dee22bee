/*
 * Builds a CombinedKcpClient for an ICE connection in one of three flavours: file transfer/send,
 * relay (plain) and stream/receive. On API level 24 (N) and above, each method tries the
 * KcpClient24Implementation variant first and falls back to the KcpClient19Implementation variant
 * when that returns null. Below 24, only the 19 variant is used. A null instance throws
 * IllegalArgumentException.
 */
package de.quadato.common.p2p;

import android.os.Build;

import androidx.annotation.Nullable;

public final class KcpClientFactory {

    @Nullable
    public static CombinedKcpClient createClient(IceConnectionImplementation instance) {
        if (instance == null)
            throw new IllegalArgumentException("instance is null.");
        CombinedKcpClient client = null;
        // Build.VERSION_CODES.N is API 24. The null check lets the newer implementation decline,
        // for example by returning null, and still yield a client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client = KcpClient24Implementation.createFileTransferClient(instance);
            if (client == null)
                client = KcpClient19Implementation.createSendClient(instance);
        } else {
            client = KcpClient19Implementation.createSendClient(instance);
        }
        return client;
    }

    @Nullable
    public static CombinedKcpClient createRelayClient(IceConnectionImplementation instance) {
        if (instance == null)
            throw new IllegalArgumentException("instance is null.");
        CombinedKcpClient client = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client = KcpClient24Implementation.createPlain(instance);
            if (client == null)
                client = KcpClient19Implementation.createPlainClient(instance);
        } else {
            client = KcpClient19Implementation.createPlainClient(instance);
        }
        // Null is returned when the chosen KcpClient19Implementation call itself returns null.
        return client;
    }

    /**
     * Follows the same pattern, pairing the 24 stream client with the 19 receive client. The
     * result can be null in the same way as the two methods above.
     */
    public static CombinedKcpClient createStreamClient(IceConnectionImplementation instance) {
        if (instance == null)
            throw new IllegalArgumentException("instance is null.");
        CombinedKcpClient client = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client = KcpClient24Implementation.createStreamClient(instance);
            if (client == null)
                client = KcpClient19Implementation.createReceiveClient(instance);
        } else {
            client = KcpClient19Implementation.createReceiveClient(instance);
        }
        return client;
    }

}
