// Stand-in for the Samsung accessory SDK's SAAgent, which no registry serves here: the phone side of the watch
// link, a Service. A watch asks to connect through onServiceConnectionRequested; accepting it makes a socket of the
// agent's socket class and reports it through onServiceConnectionResponse.
package com.samsung.android.sdk.accessory;

import android.app.Service;

import java.lang.reflect.Constructor;

public abstract class SAAgent extends Service {

    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1037;
    public static final int CONNECTION_FAILURE_NETWORK = 1040;

    private final Class<? extends SASocket> socketClass;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected abstract void onServiceConnectionResponse(SASocket socket, int result);

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        try {
            SASocket socket;
            if (socketClass.getEnclosingClass() != null && !java.lang.reflect.Modifier.isStatic(socketClass.getModifiers())) {
                Constructor<? extends SASocket> constructor = socketClass.getDeclaredConstructor(socketClass.getEnclosingClass());
                constructor.setAccessible(true);
                socket = constructor.newInstance(this);
            } else {
                Constructor<? extends SASocket> constructor = socketClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                socket = constructor.newInstance();
            }
            socket.peer = peerAgent;
            onServiceConnectionResponse(socket, CONNECTION_SUCCESS);
        } catch (ReflectiveOperationException e) {
            onServiceConnectionResponse(null, CONNECTION_FAILURE_NETWORK);
        }
    }
}
