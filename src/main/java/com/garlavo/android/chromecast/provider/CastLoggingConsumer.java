/*
 * Extends the companion library's VideoCastConsumerImpl so that each overridden callback writes
 * one info line through CastLog and then forwards the same arguments unchanged to the superclass.
 * No state is kept and nothing is filtered or altered, so any behaviour beyond logging is whatever
 * the superclass does. The log therefore traces connection, application, media, queue and
 * text-track events in the order they arrive.
 */
package com.garlavo.android.chromecast.provider;

import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.garlavo.android.chromecast.b.CastLog;

import java.util.List;
import java.util.Locale;

/**
 * Logs every cast consumer callback before passing it on.
 */
public class CastLoggingConsumer extends VideoCastConsumerImpl {

    /**
     * The tag is built once for the class and used by every log line below, so all entries from
     * this consumer share one tag.
     */
    private static final String logTag = CastLog.buildTag(CastLoggingConsumer.class);

    @Override
    public void onApplicationConnectionFailed(int errorCode) {
        // Logging comes before the super call, so the entry is written even if the superclass
        // handling throws afterwards.
        CastLog.logInfo(logTag, "onApplicationConnectFailed.  errorCode: " + errorCode);
        super.onApplicationConnectionFailed(errorCode);
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        // String concatenation turns each argument into text via toString, and a null argument
        // shows as null instead of throwing; this holds for every message in this class.
        CastLog.logInfo(logTag, "onApplicationConnected.  appMetadata: " + appMetadata + ", sessionId: " + sessionId + ", wasLaunched: " + wasLaunched);
        super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
    }

    @Override
    public void onApplicationStatusChanged(String appStatus) {
        CastLog.logInfo(logTag, "onApplicationStatusChanged.  appStatus: " + appStatus);
        super.onApplicationStatusChanged(appStatus);
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        // errorCode is logged as the raw integer; no mapping to a name is done here.
        CastLog.logInfo(logTag, "onApplicationDisconnected.  errorCode: " + errorCode);
        super.onApplicationDisconnected(errorCode);
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        // These update callbacks carry no arguments, so the entry only records when the update
        // arrived.
        CastLog.logInfo(logTag, "onRemoteMediaPlayerMetadataUpdated.");
        super.onRemoteMediaPlayerMetadataUpdated();
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        CastLog.logInfo(logTag, "onRemoteMediaPlayerStatusUpdated.");
        super.onRemoteMediaPlayerStatusUpdated();
    }

    @Override
    public void onVolumeChanged(double value, boolean isMute) {
        // value uses Java's default double text, for example 0.5 prints as 0.5 and 1 prints as
        // 1.0.
        CastLog.logInfo(logTag, "onVolumeChanged. value:" + value + ", isMute: " + isMute);
        super.onVolumeChanged(value, isMute);
    }

    @Override
    public void onApplicationStopFailed(int errorCode) {
        CastLog.logInfo(logTag, "onApplicationStopFailed. errorCode:" + errorCode);
        super.onApplicationStopFailed(errorCode);
    }

    @Override
    public void onDataMessageSendFailed(int errorCode) {
        CastLog.logInfo(logTag, "onDataMessageSendFailed. errorCode: " + errorCode);
        super.onDataMessageSendFailed(errorCode);
    }

    @Override
    public void onDataMessageReceived(String message) {
        // The whole received message is written out, so a long message gives an equally long log
        // line.
        CastLog.logInfo(logTag, "onDataMessageReceived. message: " + message);
        super.onDataMessageReceived(message);
    }

    @Override
    public void onConnected() {
        // Together with onDisconnected below, these two entries bracket a connection in the log.
        CastLog.logInfo(logTag, "onConnected.");
        super.onConnected();
    }

    @Override
    public void onDisconnected() {
        CastLog.logInfo(logTag, "onDisconnected.");
        super.onDisconnected();
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
        // RouteInfo is written through its own toString, so the detail shown depends on that
        // class.
        CastLog.logInfo(logTag, "onCastDeviceDetected. info: " + info);
        super.onCastDeviceDetected(info);
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
        CastLog.logInfo(logTag, "onCastAvailabilityChanged. castPresent: " + castPresent);
        super.onCastAvailabilityChanged(castPresent);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // cause is logged as the raw integer passed in.
        CastLog.logInfo(logTag, "onConnectionSuspended. cause: " + cause);
        super.onConnectionSuspended(cause);
    }

    @Override
    public void onConnectivityRecovered() {
        CastLog.logInfo(logTag, "onConnectivityRecovered.");
        super.onConnectivityRecovered();
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        // resourceId is logged as a number and is not resolved against resources, so the entry
        // shows the id rather than the text.
        CastLog.logInfo(logTag, "onFailed. resourceId: " + resourceId + ", statusCode: " + statusCode);
        super.onFailed(resourceId, statusCode);
    }

    @Override
    public void onNamespaceRemoved() {
        CastLog.logInfo(logTag, "onNamespaceRemoved.");
        super.onNamespaceRemoved();
    }

    @Override
    public void onTextTrackStyleChanged(TextTrackStyle style) {
        CastLog.logInfo(logTag, "onTextTrackStyleChanged. style: " + style);
        super.onTextTrackStyleChanged(style);
    }

    @Override
    public void onTextTrackEnabledChanged(boolean isEnabled) {
        CastLog.logInfo(logTag, "onTextTrackEnabledChanged. isEnabled: " + isEnabled);
        super.onTextTrackEnabledChanged(isEnabled);
    }

    @Override
    public void onTextTrackLocaleChanged(Locale locale) {
        // Locale prints in its toString form, for example en_US for a US English locale.
        CastLog.logInfo(logTag, "onTextTrackLocaleChanged. locale: " + locale);
        super.onTextTrackLocaleChanged(locale);
    }

    @Override
    public void onMediaLoadResult(int statusCode) {
        CastLog.logInfo(logTag, "onMediaLoadResult. statusCode: " + statusCode);
        super.onMediaLoadResult(statusCode);
    }

    @Override
    public void onMediaQueueOperationResult(int operationId, int statusCode) {
        CastLog.logInfo(logTag, "onMediaQueueLoadResult. operationId: " + operationId + ", statusCode:" + statusCode);
        super.onMediaQueueOperationResult(operationId, statusCode);
    }

    @Override
    public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
        // List.toString prints every queue item in list order, so the line grows with the queue;
        // item is written separately after it.
        CastLog.logInfo(logTag, "onMediaQueueUpdated. queueItems: " + queueItems + ", item: " + item + ", repeatMode: " + repeatMode + ", shuffle: " + shuffle);
        super.onMediaQueueUpdated(queueItems, item, repeatMode, shuffle);
    }

    @Override
    public void onRemoteMediaPreloadStatusUpdated(MediaQueueItem item) {
        CastLog.logInfo(logTag, "onRemoteMediaPreloadStatusUpdated. item: " + item);
        super.onRemoteMediaPreloadStatusUpdated(item);
    }

    @Override
    public void onUpcomingPlayClicked(View view, MediaQueueItem item) {
        // view is printed with View.toString, which names the view rather than its content.
        CastLog.logInfo(logTag, "onUpcomingPlayClicked. view: " + view + ", item: " + item);
        super.onUpcomingPlayClicked(view, item);
    }

    @Override
    public void onUpcomingStopClicked(View view, MediaQueueItem upcomingItem) {
        // Follows the same pattern as the play click: view first, then the upcoming queue item.
        CastLog.logInfo(logTag, "onUpcomingStopClicked. view: " + view + ", upcomingItem: " + upcomingItem);
        super.onUpcomingStopClicked(view, upcomingItem);
    }

    @Override
    public void onUiVisibilityChanged(boolean visible) {
        // Each visibility change yields one entry, so repeated toggles show as repeated lines.
        CastLog.logInfo(logTag, "onUiVisibilityChanged. visible: " + visible);
        super.onUiVisibilityChanged(visible);
    }

    @Override
    public void onReconnectionStatusChanged(int status) {
        // Each reconnection status change is logged with its raw status integer, one line per
        // call.
        CastLog.logInfo(logTag, "onReconnectionStatusChanged. status: " + status);
        super.onReconnectionStatusChanged(status);
    }

    @Override
    public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) {
        // device and routeInfo are both printed, so the entry ties the chosen device to its route.
        CastLog.logInfo(logTag, "onDeviceSelected. device: " + device + ", routeInfo:" + routeInfo);
        super.onDeviceSelected(device, routeInfo);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // result goes through its toString; the superclass still receives the same object
        // afterwards.
        CastLog.logInfo(logTag, "onConnectionFailed. result: " + result);
        super.onConnectionFailed(result);
    }

    @Override
    public void onDisconnectionReason(int reason) {
        // reason is logged as the raw integer; the superclass receives it unchanged.
        CastLog.logInfo(logTag, "onDisconnectionReason. reason: " + reason);
        super.onDisconnectionReason(reason);
    }

    @Override
    public void onRouteRemoved(MediaRouter.RouteInfo info) {
        // Route removals are logged with the RouteInfo text, mirroring onCastDeviceDetected above.
        CastLog.logInfo(logTag, "onRouteRemoved. info: " + info);
        super.onRouteRemoved(info);
    }
}
