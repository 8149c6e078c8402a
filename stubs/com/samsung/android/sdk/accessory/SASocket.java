// Stand-in for the Samsung accessory SDK's SASocket, which no registry serves here: one connection to a watch.
// The watch hands bytes to onReceive; send delivers bytes to the connected SAPeerAgent.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {

    SAPeerAgent peer;

    protected SASocket(String name) {
    }

    public void send(int channelId, byte[] data) throws IOException {
        if (peer == null) {
            throw new IOException("Not connected");
        }
        synchronized (peer) {
            peer.received.add(new String(data));
        }
    }

    public abstract void onError(int channelId, String errorMessage, int error);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);
}
