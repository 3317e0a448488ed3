/*
 * Drives a Widevine StreamingDrmSessionManager to fetch an offline license or to query how long a
 * stored one stays valid, and relays the manager's events to a single listener. Both operations
 * lazily create a shared HandlerThread, whose looper runs the manager, and the manager itself.
 * They then set a mode and open a session with fixed init data. The manager is created once and
 * reused, so the callback from setMediaDrmCallback must be set before the first operation.
 */
package com.garlavo.media.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Base64;
import android.util.Pair;

import com.garlavo.media.core.drm.DrmInitData;
import com.garlavo.media.core.drm.MediaDrmCallback;
import com.garlavo.media.core.drm.StreamingDrmSessionManager;

/**
 * Helper class to download and query an offline Widevine license.
 */
public class OfflineLicenseHelper implements StreamingDrmSessionManager.EventListener {

    private HandlerThread   mHandlerThread = null;
    /**
     * Handler() binds to the looper of the thread that creates this helper, so it must be built on
     * a looper thread; the manager's events are delivered there.
     */
    private Handler         mHandler = new Handler();

    private StreamingDrmSessionManager mDrmSessionManager = null;
    private offlineDrmLicenseListener mOfflineDrmLicenseListener = null;
    private MediaDrmCallback mDrmCallback = null;


    /**
     * Listener for offline Drm license handler
     */
    public interface offlineDrmLicenseListener {

        /**
         * Called after an offline Drm license is loaded.
         */
        public void onDrmLicenseLoaded(byte[] keySetId);

        /**
         * Called when an offline Drm license operation fails.
         */
        public void onDrmLicenseError(String message);

        /**
         * Called after the keys in an offline session are removed.
         */
        public void onDrmKeysRemoved();

        /**
         * Called when the keys in an offline session are restored.
         */
        public void onDrmKeysRestored();
    }

    // DrmSessionManager Callback.

    @Override
    public void onDrmKeysLoaded(byte[] KeySetID) {
        // Each manager event is forwarded only while a listener is set; otherwise it is dropped.
        if(mOfflineDrmLicenseListener != null)
            mOfflineDrmLicenseListener.onDrmLicenseLoaded(KeySetID);
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        // Only the exception's string form reaches the listener.
        if(mOfflineDrmLicenseListener != null)
            mOfflineDrmLicenseListener.onDrmLicenseError(e.toString());
    }

    @Override
    public void onDrmKeysRemoved() {
        if(mOfflineDrmLicenseListener != null)
            mOfflineDrmLicenseListener.onDrmKeysRemoved();
    }

    @Override
    public void onDrmKeysRestored() {
        if(mOfflineDrmLicenseListener != null)
            mOfflineDrmLicenseListener.onDrmKeysRestored();
    }

    public void setDrmLicenseListener(offlineDrmLicenseListener listener) {
        mOfflineDrmLicenseListener = listener;
    }

    /**
     * Sets the callback used to execute DRM key requests.
     */
    public void setMediaDrmCallback(MediaDrmCallback callback)
    {
        mDrmCallback = callback;
    }

    /**
     * The result arrives later through onDrmKeysLoaded, which hands the key set ID to
     * onDrmLicenseLoaded.
     */
    public void downloadLicense() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("OfflineLicenseHelper", Process.THREAD_PRIORITY_AUDIO);
            mHandlerThread.start();
        }

        if(mDrmSessionManager == null) {
            try {
                mDrmSessionManager = StreamingDrmSessionManager.newWidevineInstance(mHandlerThread.getLooper(), mDrmCallback, null, mHandler, this);
            } catch (Exception e) {
                // If the manager cannot be created, the listener is notified of the error and
                // the call returns.
                onDrmSessionManagerError(e);
                return;
            }
        }

        // Mode 2: offline key download.
        mDrmSessionManager.setMode(2, null);

        // Fixed Base64 init data is decoded to bytes and registered under the Widevine UUID with
        // the video/mp4 type to open the session.
        String sample = "CAESEIwY+OijG5CQ1Tq3zCiertU=";
        DrmInitData.SchemeInitData schemeInitData = new DrmInitData.SchemeInitData("video/mp4", Base64.decode(sample, Base64.DEFAULT));
        DrmInitData.Mapped drmInitData = new DrmInitData.Mapped();
        drmInitData.put(StreamingDrmSessionManager.WIDEVINE_UUID, schemeInitData);

        mDrmSessionManager.open(drmInitData);

    }

    public void releaseLicense(byte[] offlineLicenseKeySetId) {

    }

    /**
     * Returns (0, 0) for a null key set ID or when the manager cannot be created; otherwise it
     * opens the session in query mode for that ID and returns the manager's pair.
     */
    public Pair<Long, Long> getLicenseDurationRemainingSec(byte[] offlineLicenseKeySetId) {

        if (offlineLicenseKeySetId == null)
            return Pair.create(0L, 0L);

        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("OfflineLicenseHelper", Process.THREAD_PRIORITY_AUDIO);
            mHandlerThread.start();
        }

        if(mDrmSessionManager == null) {
            try {
                mDrmSessionManager = StreamingDrmSessionManager.newWidevineInstance(mHandlerThread.getLooper(), mDrmCallback, null, mHandler, this);
            } catch (Exception e) {
                // Unlike downloadLicense, a creation failure here is not reported to the listener.
                return Pair.create(0L, 0L);
            }
        }

        // Mode 1: query an existing offline license.
        mDrmSessionManager.setMode(1, offlineLicenseKeySetId);

        String sample = "CAESEIwY+OijG5CQ1Tq3zCiertU=";
        DrmInitData.SchemeInitData schemeInitData = new DrmInitData.SchemeInitData("video/mp4", Base64.decode(sample, Base64.DEFAULT));
        DrmInitData.Mapped drmInitData = new DrmInitData.Mapped();
        drmInitData.put(StreamingDrmSessionManager.WIDEVINE_UUID, schemeInitData);

        mDrmSessionManager.open(drmInitData);

        Pair<Long, Long> value = Pair.create(0L, 0L);
        value = mDrmSessionManager.getLicenseDurationRemainingSec();

        return value;
    }
}
