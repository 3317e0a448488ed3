// Stand-in for com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration of the
// Cast Companion Library (not served): the settings VideoCastManager is initialized with.
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CastConfiguration {
    protected Class<?> mTargetActivity;
    private final String applicationId;
    private final boolean castControllerImmersive;
    private final boolean relaunchApp;
    private final Locale locale;
    private final int nextPrevVisibilityPolicy;
    private final List<Integer> notificationActions;
    private final int forwardStep;
    private final int capabilities;

    public CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        castControllerImmersive = builder.castControllerImmersive;
        relaunchApp = builder.relaunchApp;
        locale = builder.locale;
        nextPrevVisibilityPolicy = builder.nextPrevVisibilityPolicy;
        notificationActions = new ArrayList<>(builder.notificationActions);
        forwardStep = builder.forwardStep;
        capabilities = builder.capabilities;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Class<?> getTargetActivity() {
        return mTargetActivity;
    }

    @Override
    public String toString() {
        return "CastConfiguration{" + applicationId + ", relaunch=" + relaunchApp + ", locale=" + locale
                + ", nextPrev=" + nextPrevVisibilityPolicy + ", actions=" + notificationActions
                + ", immersive=" + castControllerImmersive + ", forwardStep=" + forwardStep + ", features=" + capabilities + "}";
    }

    public static class Builder {
        public static final int FEATURE_DEBUGGING = 1;
        public static final int FEATURE_LOCKSCREEN = 2;
        public static final int FEATURE_NOTIFICATION = 4;
        public static final int FEATURE_WIFI_RECONNECT = 8;
        public static final int FEATURE_AUTO_RECONNECT = 16;

        private final String applicationId;
        private boolean castControllerImmersive = true;
        private boolean relaunchApp;
        private Locale locale;
        private int nextPrevVisibilityPolicy;
        private final List<Integer> notificationActions = new ArrayList<>();
        private int forwardStep = 30;
        private int capabilities;

        public Builder(String applicationId) {
            if (applicationId == null || applicationId.isEmpty()) {
                throw new IllegalArgumentException("applicationId cannot be empty");
            }
            this.applicationId = applicationId;
        }

        public Builder setCastControllerImmersive(boolean immersive) {
            castControllerImmersive = immersive;
            return this;
        }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            relaunchApp = relaunchIfRunning;
            this.locale = locale;
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            nextPrevVisibilityPolicy = policy;
            return this;
        }

        /**
         * showInCompact is ignored in this stub, whereas in the Cast Companion Library it also
         * marks the action for the notification's compact view.
         */
        public Builder addNotificationAction(int actionType, boolean showInCompact) {
            if (!notificationActions.contains(actionType)) {
                notificationActions.add(actionType);
            }
            return this;
        }

        public Builder setForwardStep(int seconds) {
            forwardStep = seconds;
            return this;
        }

        public Builder enableAutoReconnect() {
            capabilities |= FEATURE_AUTO_RECONNECT;
            return this;
        }

        public Builder enableLockScreen() {
            capabilities |= FEATURE_LOCKSCREEN;
            return this;
        }

        public Builder enableNotification() {
            capabilities |= FEATURE_NOTIFICATION;
            return this;
        }

        public Builder enableWifiReconnection() {
            capabilities |= FEATURE_WIFI_RECONNECT;
            return this;
        }

        public Builder enableDebug() {
            capabilities |= FEATURE_DEBUGGING;
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
