/*
 * Builds image URLs for categories and programs from configured URL templates, and formats program
 * release dates and runtimes for display. It also derives start time and duration in milliseconds
 * from a program's GMT timestamps, and loads the sponsor image into a view with Glide. Image URLs
 * come from ConfigurationAccess.getUrl with a parameter set holding the id or image name, the
 * device type and an imgSize of _es or _eb. Date helpers parse the yyyy-MM-dd'T'HH:mm:ss.SSS
 * shape, and the GMT ones fall back to the current time when parsing fails.
 */
package com.garlavo.etn.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garlavo.engine.application.configuration.ConfigurationManager.ConfigurationAccess;
import com.garlavo.engine.application.configuration.DateManager.DateUtils;
import com.garlavo.etn.application.manager.DeviceManager;
import com.garlavo.etn.application.manager.ShareDataManager;
import com.garlavo.etn.ui.widget.FixedImageView;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSProgram;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ProgramUtils {
    public static String getCategoryImageUrl(NLSCategory category) {
        String url = "";
        // Same template as the banner method, differing only in the _es size value instead of _eb.
        url = ConfigurationAccess.getUrl("nl.image.path.category",
                ConfigurationAccess.ParamsFactory.create("cid", category.getId())
                        .putOverride("deviceType", DeviceManager.NLDevices.getImageUrlTpye())
                        .putOverride("imgSize", "_es"));
        return url;
    }

    public static String getCategoryBannerImageUrl(NLSCategory category) {
        String url = "";
        url = ConfigurationAccess.getUrl("nl.image.path.category",
                ConfigurationAccess.ParamsFactory.create("cid", category.getId())
                        .putOverride("deviceType", DeviceManager.NLDevices.getImageUrlTpye())
                        .putOverride("imgSize", "_eb"));
        return url;
    }

    public static String getProgramImageUrl(NLSProgram program) {
        return getProgramImageUrl(program, false);
    }

    public static String getProgramImageUrl(NLSProgram program, boolean bigImg) {
        // A null image name is passed through to the template unchanged.
        String imgName = program.getImage();
        if (imgName != null) {
            imgName = imgName.trim();
            // Strips a trailing _es.jpg or _es.png in any letter case (both seven characters), so
            // the template can add its own size: "Show_ES.jpg" becomes "Show".
            if (imgName.toLowerCase().endsWith("_es.jpg")) {
                imgName = imgName.substring(0, imgName.length() - 7);
            } else {
                imgName = imgName.trim();
                if (imgName.toLowerCase().endsWith("_es.png")) {
                    imgName = imgName.substring(0, imgName.length() - 7);
                }
            }
        }

        String url = "";
        // bigImg selects _eb; otherwise _es is used.
        url = ConfigurationAccess.getUrl("nl.image.path.program",
                ConfigurationAccess.ParamsFactory.create("imgName", imgName)
                        .putOverride("deviceType", DeviceManager.NLDevices.getImageUrlTpye())
                        .putOverride("imgSize", bigImg ? "_eb" : "_es"));
        return url;
    }

    public static String formatProgramReleaseDate(NLSProgram mProgram, boolean isExtraInfo) {
        String formatDate = "";
        String releaseDate = mProgram.getReleaseDate();
        // An empty or missing release date gives an empty result, with no runtime appended.
        if (TextUtils.isEmpty(releaseDate)) {
            releaseDate = "";
        } else {
            Date relDate = null;
            try {
                // Only IllegalArgumentException from parsing is caught, and it yields an empty
                // string.
                relDate = DateUtils.parse(releaseDate,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return "";
            }
            // Formatted in the locale held by ShareDataManager rather than the device default,
            // with a two-digit day.
            formatDate = new SimpleDateFormat(
                    "MMM dd, yyyy", ShareDataManager.getDefault()
                    .getLocale()).format(relDate);

            if (isExtraInfo) {
                // A runtime of "125" becomes 2:05:00, so the result is the date followed by " |
                // 2:05:00".
                String duration = formatRuntime(mProgram.getRuntime());
                if (!TextUtils.isEmpty(duration)) {
                    formatDate = formatDate + " | " + duration;
                }
            }
        }
        return formatDate;
    }

    public static String formatRuntime(String runTime) {
        if (runTime != null) {
            // Values already containing a colon are treated as formatted and returned as is. Bare
            // numbers are read as minutes, and null gives an empty string.
            if (runTime.indexOf(":") == -1) {
                runTime = DurationFormatter.formatMinutes(runTime);
            }
        } else {
            runTime = "";
        }
        return runTime;
    }

    public static Date getStartDate(NLSProgram mProgram) {
        // Reads the GMT begin time. An unparsable or absent value falls back to the current time
        // rather than null.
        Date startDate = DateUtils.parse(mProgram.getBeginDateTimeGMT(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT+0"),
                Locale.getDefault());
        if (startDate == null) {
            startDate = new Date();
        }
        return startDate;
    }

    public static Date getEndDate(NLSProgram mProgram) {
        Date endDate = DateUtils.parse(mProgram.getEndDateTimeGMT(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT+0"),
                Locale.getDefault());
        if (endDate == null) {
            endDate = new Date();
        }

        return endDate;
    }

    /**
     * Epoch milliseconds as a decimal string.
     */
    public static String getStartTimeMillis(NLSProgram mProgram) {
        Date startDate = getStartDate(mProgram);
        long startTime = startDate.getTime();
        return String.valueOf(startTime);
    }

    public static String getDurationMillis(NLSProgram mProgram) {
        Date endDate = getEndDate(mProgram);
        Date startDate = getStartDate(mProgram);
        // A start of 10:00 and an end of 11:30 give 5400000. Each date falls back to now on its
        // own when it cannot be parsed.
        long durationTime = endDate.getTime() - startDate.getTime();
        return String.valueOf(durationTime);
    }

    /**
     * Does nothing for a null view. Otherwise the request is bound to the given context.
     */
    public static void loadSponsorImage(final FixedImageView ivSponsor, final Context context) {
        if (ivSponsor != null) {
            Glide.with(context).load(ConfigurationAccess.getUrl("nl.image.path.sponsor")).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The view is shown only once a bitmap arrives. Its ratio is set from the
                    // bitmap's width and height before the image is applied, so the view sizes to
                    // the sponsor art.
                    ivSponsor.setVisibility(View.VISIBLE);
                    ivSponsor.setRatio(resource.getWidth(), resource.getHeight());
                    ivSponsor.setImageBitmap(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed load hides the view and frees its space.
                    ivSponsor.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The fragment variant: Glide ties the request to the fragment's lifecycle, so it is paused or
     * cleared along with the fragment.
     */
    public static void loadSponsorImage(final FixedImageView ivSponsor, final Fragment fragment) {
        if (ivSponsor != null) {
            Glide.with(fragment).load(ConfigurationAccess.getUrl("nl.image.path.sponsor")).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    ivSponsor.setVisibility(View.VISIBLE);
                    ivSponsor.setRatio(resource.getWidth(), resource.getHeight());
                    ivSponsor.setImageBitmap(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    ivSponsor.setVisibility(View.GONE);
                }
            });
        }
    }
}
