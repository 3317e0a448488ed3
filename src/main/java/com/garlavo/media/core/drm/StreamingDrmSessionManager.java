/*
 * Sets up a MediaDrm for one crypto scheme, then opens sessions and gets their keys on the
 * playback looper's handler, reporting each outcome to a listener on a separate event handler.
 * open records the scheme's init data, marks the state as opening and posts openInternal.
 * openInternal closes any earlier session, opens a new one with its MediaCrypto, then either
 * restores offline keys or runs a key request through the callback. A NotProvisionedException
 * leads to one provisioning round trip and a single retry; any other failure closes the session
 * and sets the error state. close is posted to the same handler, so it runs after any open queued
 * before it.
 */
package com.garlavo.media.core.drm;

import android.annotation.TargetApi;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Opens a MediaDrm session and gets its keys from a license server through a MediaDrmCallback.
 * Modes: 0 play (restores keys from a key set id when one is given), 1 query an offline license,
 * 2 download an offline license. States: 0 error, 1 closed, 2 opening, 3 opened, 4 opened with
 * keys.
 */
@TargetApi(18)
public class StreamingDrmSessionManager {

    /**
     * Scheme id that newWidevineInstance passes in; it is used for the support check, MediaDrm,
     * MediaCrypto, picking init data and tagging callback requests.
     */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    public static final int STATE_ERROR = 0;
    public static final int STATE_CLOSED = 1;
    public static final int STATE_OPENING = 2;
    public static final int STATE_OPENED = 3;
    public static final int STATE_OPENED_WITH_KEYS = 4;

    /**
     * Callbacks run on eventHandler through postEvent; onDrmKeysLoaded receives whatever
     * provideKeyResponse returned.
     */
    public interface EventListener {
        void onDrmKeysLoaded(byte[] keySetId);

        void onDrmSessionManagerError(Exception e);

        void onDrmKeysRemoved();

        void onDrmKeysRestored();
    }

    private final UUID uuid;
    private final MediaDrm mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler drmHandler;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /**
     * Only mode 2 changes behaviour here: it asks for offline keys and skips restoring.
     */
    private int mode = 0;
    private byte[] offlineKeySetId;
    /**
     * Volatile so getState on another thread sees writes made on the playback looper.
     */
    private volatile int state = STATE_CLOSED;
    /**
     * sessionId and mediaCrypto are both null when no session is open; closeSession releases and
     * clears them.
     */
    private byte[] sessionId;
    private MediaCrypto mediaCrypto;
    private DrmInitData.SchemeInitData schemeData;

    public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        return new StreamingDrmSessionManager(WIDEVINE_UUID, playbackLooper, callback, optionalKeyRequestParameters,
                eventHandler, eventListener);
    }

    private StreamingDrmSessionManager(UUID uuid, Looper playbackLooper, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        this.uuid = uuid;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        try {
            // Checked first, so an unsupported scheme gets its own message rather than a wrapped
            // constructor failure.
            if (!MediaDrm.isCryptoSchemeSupported(uuid)) {
                throw new UnsupportedDrmException("Crypto scheme not supported: " + uuid);
            }
            mediaDrm = new MediaDrm(uuid);
        } catch (UnsupportedDrmException e) {
            throw e;
        } catch (Exception e) {
            throw new UnsupportedDrmException(e);
        }
        drmHandler = new Handler(playbackLooper);
    }

    /**
     * Read when the posted open runs, not when open is called.
     */
    public void setMode(int mode, byte[] offlineKeySetId) {
        this.mode = mode;
        this.offlineKeySetId = offlineKeySetId;
    }

    public int getState() {
        return state;
    }

    public MediaCrypto getMediaCrypto() {
        return mediaCrypto;
    }

    /**
     * Opens the session and fetches the keys on the playback looper; the result reaches the
     * listener on the event handler.
     */
    public void open(DrmInitData drmInitData) {
        // A null result makes requestKeys pass null init data and mime type.
        schemeData = drmInitData.get(uuid);
        // Set on the caller's thread so getState shows opening at once, before the posted work
        // runs.
        state = STATE_OPENING;
        drmHandler.post(new Runnable() {
            @Override
            public void run() {
                openInternal(true);
            }
        });
    }

    /**
     * Closes the session on the playback looper, after an open still queued there.
     */
    public void close() {
        drmHandler.post(new Runnable() {
            @Override
            public void run() {
                closeSession();
                state = STATE_CLOSED;
            }
        });
    }

    /**
     * Reads the remaining license and playback durations of the opened session, in seconds.
     */
    public Pair<Long, Long> getLicenseDurationRemainingSec() {
        if (sessionId == null) {
            return Pair.create(0L, 0L);
        }
        try {
            Map<String, String> status = mediaDrm.queryKeyStatus(sessionId);
            // Each key is parsed on its own, so a missing or non-numeric value gives 0 only for
            // that key; for example {LicenseDurationRemaining=3600} gives (3600, 0).
            return Pair.create(durationOf(status, "LicenseDurationRemaining"),
                    durationOf(status, "PlaybackDurationRemaining"));
        } catch (Exception e) {
            return Pair.create(0L, 0L);
        }
    }

    private static long durationOf(Map<String, String> status, String key) {
        try {
            // A missing key gives null, and Long.parseLong(null) throws NumberFormatException,
            // which is caught below.
            return Long.parseLong(status.get(key));
        } catch (Exception e) {
            return 0L;
        }
    }

    private void openInternal(boolean allowProvisioning) {
        try {
            // Releases any earlier session first, so a repeated open or the retry after
            // provisioning starts fresh.
            closeSession();
            sessionId = mediaDrm.openSession();
            mediaCrypto = new MediaCrypto(uuid, sessionId);
            state = STATE_OPENED;
            // Restores only when a key set id is given outside download mode; for example mode 0
            // with an id restores, while mode 2 with an id requests a new offline license.
            if (offlineKeySetId != null && mode != 2) {
                mediaDrm.restoreKeys(sessionId, offlineKeySetId);
                state = STATE_OPENED_WITH_KEYS;
                postEvent(0, null, null);
                return;
            }
            requestKeys();
        } catch (NotProvisionedException e) {
            // The retry passes false, so a second NotProvisionedException becomes an error instead
            // of looping.
            if (allowProvisioning) {
                provision();
            } else {
                onError(e);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    private void provision() {
        try {
            MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
            // Failures here come from the provisioning round trip; the retry reports its own
            // errors.
            byte[] response = callback.executeProvisionRequest(uuid, request);
            mediaDrm.provideProvisionResponse(response);
            openInternal(false);
        } catch (Exception e) {
            onError(e);
        }
    }

    private void requestKeys() throws Exception {
        int keyType = mode == 2 ? MediaDrm.KEY_TYPE_OFFLINE : MediaDrm.KEY_TYPE_STREAMING;
        byte[] initData = schemeData != null ? schemeData.data : null;
        String mimeType = schemeData != null ? schemeData.mimeType : null;
        MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, initData, mimeType, keyType,
                optionalKeyRequestParameters);
        byte[] response = callback.executeKeyRequest(uuid, request);
        byte[] keySetId = mediaDrm.provideKeyResponse(sessionId, response);
        state = STATE_OPENED_WITH_KEYS;
        postEvent(1, keySetId, null);
    }

    private void closeSession() {
        // Safe with nothing open: each part is null-checked, and MediaCrypto is released before
        // its session is closed.
        if (mediaCrypto != null) {
            mediaCrypto.release();
            mediaCrypto = null;
        }
        if (sessionId != null) {
            mediaDrm.closeSession(sessionId);
            sessionId = null;
        }
    }

    private void onError(Exception e) {
        // The session is cleared before ERROR is set, so getMediaCrypto returns null once the
        // error is reported.
        closeSession();
        state = STATE_ERROR;
        postEvent(2, null, e);
    }

    private void postEvent(final int what, final byte[] keySetId, final Exception error) {
        // Without a handler or listener the event is dropped, but the state has already changed.
        if (eventHandler == null || eventListener == null) {
            return;
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // 0 means restored, 1 means loaded with keySetId, and anything else is an error.
                if (what == 0) {
                    eventListener.onDrmKeysRestored();
                } else if (what == 1) {
                    eventListener.onDrmKeysLoaded(keySetId);
                } else {
                    eventListener.onDrmSessionManagerError(error);
                }
            }
        });
    }
}
