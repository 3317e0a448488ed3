/*
 * Sets up the Fresco image pipeline when the manager is created, and builds image URLs from the
 * "nl.image.path.program" configuration entry. That URL template takes three parameters: imgName,
 * imgSize and imgSuffix. All three come from the image file name and configuration, and they are
 * read on each call, so configuration changes apply to the next URL built.
 */
package com.garlavo.app.core.application.managers;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.ConfigTree;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.engine.application.configuration.LogManager;

import java.util.HashSet;
import java.util.Set;

public class ImageManager extends ApplicationManager {
    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // RequestLoggingListener logs each pipeline request, but how much of that appears depends
        // on the FLog level set by the listener below.
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(application)
                .setRequestListeners(requestListeners)
                .build();
        Fresco.initialize(application, config);
        ConfigurationManager.getInstance().addDynamicListener(new ConfigurationManager.DynamicConfigurationListener() {
            @Override
            public void onDynamicConfigurationChanged(ConfigurationManager manager,
                                                      ConfigTree configuration, boolean firstLoaded) {
                // Runs on every dynamic configuration change, including the first load, because
                // firstLoaded is ignored. Debug logging on gives VERBOSE; otherwise only WARN and
                // above pass.
                if (LogManager.getInstance().isDebugLogEnabled()) {
                    FLog.setMinimumLoggingLevel(Log.VERBOSE);
                } else {
                    FLog.setMinimumLoggingLevel(Log.WARN);
                }
            }
        });
    }

    public String getImageUrl(String image) {
        // The default size is whatever the same configuration entry holds under the key "sImg".
        return getImageUrlWithSize(image,
                ConfigurationManager.ConfigurationAccess.getStringForKey("nl.image.path.program", "sImg"));
    }

    public String getImageUrlWithSize(String image, String imageSize) {
        // A null or empty image returns null before either helper runs, so getImageSuffix and
        // getImageName never see an empty string.
        return TextUtils.isEmpty(image) ? null : ConfigurationManager.ConfigurationAccess
                .getUrl("nl.image.path.program", ConfigurationManager.ConfigurationAccess.ParamsFactory
                        .create("imgName", getImageName(image))
                        .putOverride("imgSize", imageSize)
                        .putOverride("imgSuffix", getImageSuffix(image)));
    }

    private String getImageSuffix(String image) {
        // Takes the text after the last dot, so "a.b.png" gives "png". With no dot, or only a
        // trailing one ("photo." splits to just ["photo"]), it falls back to "jpg".
        String[] strs = image.split("\\.");
        return strs.length < 2 ? "jpg" : strs[strs.length - 1];
    }

    // Strips the configured pattern, if any, from the image name.
    private String getImageName(String image) {
        String imgName = image;
        String regex = ConfigurationManager.ConfigurationAccess.getStringForKey("nl.image.path.program", "regex");
        // With no regex configured the name passes through whole. replaceAll removes every match,
        // and the extension stays in imgName unless the regex removes it.
        if (!TextUtils.isEmpty(regex)) {
            imgName = image.replaceAll(regex, "");
        }
        return imgName;
    }

    public static ImageManager getInstance() {
        return (ImageManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.image");
    }
}
