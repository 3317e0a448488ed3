// Stand-in for com.google.android.libraries.cast.companionlibrary.cast.callbacks
// .VideoCastConsumerImpl of the Cast Companion Library (not served): the callbacks
// VideoCastManager gives its consumers, each doing nothing until overridden.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.Locale;

/**
 * Unlike the library's VideoCastConsumerImpl, which extends BaseCastConsumerImpl and implements
 * VideoCastConsumer, this stub extends only Object, so it is not of either of those types; each
 * callback here is still empty until overridden.
 */
public class VideoCastConsumerImpl {
    public void onApplicationConnectionFailed(int errorCode) {
    }

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onVolumeChanged(double value, boolean isMute) {
    }

    public void onApplicationStopFailed(int errorCode) {
    }

    public void onDataMessageSendFailed(int errorCode) {
    }

    public void onDataMessageReceived(String message) {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onNamespaceRemoved() {
    }

    public void onTextTrackStyleChanged(TextTrackStyle style) {
    }

    public void onTextTrackEnabledChanged(boolean isEnabled) {
    }

    public void onTextTrackLocaleChanged(Locale locale) {
    }

    public void onMediaLoadResult(int statusCode) {
    }

    public void onMediaQueueOperationResult(int operationId, int statusCode) {
    }

    public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
    }

    public void onRemoteMediaPreloadStatusUpdated(MediaQueueItem item) {
    }

    public void onUpcomingPlayClicked(View view, MediaQueueItem upcomingItem) {
    }

    public void onUpcomingStopClicked(View view, MediaQueueItem upcomingItem) {
    }

    public void onUiVisibilityChanged(boolean visible) {
    }

    public void onReconnectionStatusChanged(int status) {
    }

    public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) {
    }

    public void onConnectionFailed(ConnectionResult result) {
    }

    public void onDisconnectionReason(int reason) {
    }

    public void onRouteRemoved(MediaRouter.RouteInfo info) {
    }
}
