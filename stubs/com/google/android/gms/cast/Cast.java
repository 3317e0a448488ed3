// Stand-in for com.google.android.gms.cast.Cast of Google Play services: custom message channels
// between this app and the receiver application of a connected device (SimulatedReceiver).
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
    public static final CastApi CastApi = new CastApi.CastApiImpl();

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface CastApi {
        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;

        PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message);

        final class CastApiImpl implements CastApi {
            @Override
            public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
                SimulatedReceiver.connectedTo(client).setChannel(client, namespace, callbacks);
            }

            @Override
            public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
                SimulatedReceiver.connectedTo(client).setChannel(client, namespace, null);
            }

            @Override
            public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
                SimulatedReceiver receiver;
                // The message goes to the simulated receiver at once, and its status is fixed
                // before this returns. Play services sends it to the device and completes the
                // pending result later. If the receiver lookup fails, the caller gets a
                // NOT_CONNECTED status instead of an exception.
                try {
                    receiver = SimulatedReceiver.connectedTo(client);
                } catch (IOException e) {
                    return new PendingResult<>(new Status(Status.NOT_CONNECTED, e.getMessage()));
                }
                return new PendingResult<>(receiver.receiveMessage(namespace, message));
            }
        }
    }
}
