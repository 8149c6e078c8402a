/*
 * Runs as a Samsung Accessory SDK agent that accepts connections from a paired peer and turns the
 * text commands it receives into broadcasts for the music player. Each accepted socket becomes the
 * current connection and is also kept in a map under a small id until the peer drops it. After
 * next and previous commands it sends the title of the stored current track back over the current
 * connection. Local components can bind through LocalBinder and call sendMessage themselves.
 */
package com.pelrivo.pelrivo.services;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.pelrivo.pelrivo.StorageUtil;

import java.io.IOException;
import java.util.HashMap;

public class SAPServiceProvider extends SAAgent {


    private static final String TAG = "error_test";
    public static final int SAP_SERVICE_CHANNEL_ID = 123;
    /**
     * The same binder instance is returned for every bind; it only hands back this service object,
     * so it serves clients in the same process.
     */
    private final IBinder binder = new LocalBinder();
    private SAPServiceProviderConnection connection =null;
    public HashMap<Integer, SAPServiceProviderConnection> connectionMap = null;

    StorageUtil storageUtil;

    public SAPServiceProvider() {
        super("SAPServiceProvider", SAPServiceProviderConnection.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the application context only exists once the service is attached
        storageUtil = new StorageUtil(getApplicationContext());
        // initialize must succeed before the agent can accept peers; an unsupported-SDK error is
        // only printed and the service keeps running, while any other exception stops it.
        SA accessory= new SA();
        try {
            accessory.initialize(this);
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
            // the Samsung Accessory SDK can not be used, so the service stops
            stopSelf();
        }
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        super.onFindPeerAgentResponse(peerAgent, result);
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        // Every incoming request is accepted, with no check on the peer.
        acceptServiceConnectionRequest(peerAgent);

    }

    @Override
    protected void onServiceConnectionResponse(SASocket socket, int result) {
        if (result == SAAgent.CONNECTION_SUCCESS) {
            if (socket != null) {
                // The newest socket replaces any earlier one as the target of sendMessage.
                this.connection = (SAPServiceProviderConnection) socket;
                if (connectionMap == null) {
                    connectionMap = new HashMap<Integer, SAPServiceProviderConnection>();
                }
                // Keeps the low eight bits of the clock, so ids fall in 0 to 255; for example 1000
                // ms gives 1000 & 255 = 232. A later connection with an equal id replaces the
                // earlier map entry.
                connection.connectionId = (int) (System.currentTimeMillis() & 255);
                connectionMap.put(connection.connectionId, connection);
                Toast.makeText(getBaseContext(), "Gear Connection Established !", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "SASocket is null");
            }
        } else if (result == SAAgent.CONNECTION_ALREADY_EXIST) {
            Log.d(TAG, "Connection aready exist");
        }
        else {
            Log.d(TAG, "onServiceConnectionResponse error"+result);
        }

    }
    public class LocalBinder extends Binder {
        public SAPServiceProvider getService() {
            return SAPServiceProvider.this;
        }
    }

    public class SAPServiceProviderConnection extends SASocket {
        private int connectionId;

        protected SAPServiceProviderConnection() {
            super(SAPServiceProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int error) {
            Log.d(TAG, "SAP_serviceprovider_ERROR");
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // The bytes are decoded with the platform default charset and compared
            // case-insensitively; any other text is ignored.
            String command = new String(data);
            if(command.equalsIgnoreCase("play"))
            {
                sendOperationRequest("playRequest");
            }else if(command.equalsIgnoreCase("pause"))
            {
                sendOperationRequest("pauseRequest");
            }else if(command.equalsIgnoreCase("next"))
            {
                sendOperationRequest("nextRequest");
                // sendBroadcast returns before receivers run, so the title is read from
                // StorageUtil 500 ms later, giving the player time to store the new track.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(storageUtil.getCurrentlyPlayingMusic().getTitle());
                    }
                },500);
            }else if(command.equalsIgnoreCase("previous"))
            {
                sendOperationRequest("previousRequest");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(storageUtil.getCurrentlyPlayingMusic().getTitle());
                    }
                },500);
            }
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            if (connectionMap != null) {
                // Removes only this socket's own entry, by its id.
                connectionMap.remove(connectionId);
            }
        }
    }

    public void sendMessage(final String message) {
        // With no connection yet, the message is silently dropped.
        if (connection != null ) {
            // send writes to the socket, so it runs on its own thread rather than the caller's; an
            // IOException is only printed.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        connection.send(SAP_SERVICE_CHANNEL_ID,
                                message.getBytes());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }
            }).start();
        }
    }

    private void sendOperationRequest(String operationRequest){
        // Receivers registered for this action read the operationRequest extra, such as
        // playRequest or nextRequest.
        Intent intent = new Intent("com.sheklla.operateMusic#12123434");
        intent.putExtra("operationRequest",operationRequest);
        SAPServiceProvider.this.sendBroadcast(intent);
    }
}
