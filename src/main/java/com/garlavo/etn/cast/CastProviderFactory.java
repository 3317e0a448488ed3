/*
 * Turns a VideoResuest into an NLCastProvider describing what to cast, through one of two
 * builders: the program builder keyed by content id, or the game builder keyed by game id when the
 * request is a game. Both paths attach PPT parameters and the session id read from the JSESSIONID
 * cookie of the URL configured as nl.service.app, and turn on session polling. After either build,
 * a shared tail sets the live flag and, when present, the content id and publish point.
 */
package com.garlavo.etn.cast;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.common.CookieUtils;
import com.garlavo.engine.application.configuration.ConfigurationManager;
import com.garlavo.etn.bean.VideoResuest;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastProviderFactory extends NLCastProvider implements Serializable {
    private static final long serialVersionUID = 3664420952174157476L;

    /**
     * The request must be non-null, since its flags are read first; for example, a non-game DVR
     * request with st 120 and duration 600 gets st=120 and dur=600 among its PPT parameters.
     */
    public static NLCastProvider create(Context context, VideoResuest resuest) {
        NLCastProvider castProvider;
        boolean isLive = resuest.isLive();
        boolean isGame = resuest.isGame();
        // Used for both images when the request has no image, so the builder always receives a
        // non-null image value.
        String defaultImg = "";
        // Read once so the PPT parameters and the builder carry the same session id; it is null
        // when no matching cookie is found.
        String mJsessionid = getSessionId();
        if (!isGame) {
            NLCastProvider.ProviderBuilder builder = new NLCastProvider.ProviderBuilder(context, resuest.getContentId());
            builder.withName(resuest.getName());
            builder.withDescription(resuest.getDescription());
            if (resuest.getImage() != null && !resuest.getImage().isEmpty()) {
                builder.withCustomImage(resuest.getImage());
                builder.withBigImage(resuest.getImage());
            } else {
                builder.withCustomImage(defaultImg);
                builder.withBigImage(defaultImg);
            }

            // These keys are put for every program, and epgShowTime and epgShowName are stored
            // even when null, since HashMap accepts null values.
            Map<String, String> pptParams = new HashMap();
            pptParams.put("id", resuest.getPid());
            pptParams.put("type", resuest.getType());
            pptParams.put("nt", "1");
            pptParams.put("format", "json");
            pptParams.put("jsessionid", mJsessionid);
            pptParams.put("epgShowTime", resuest.getEpgShowTime());
            pptParams.put("epgShowName", resuest.getEpgShowName());
            // Only DVR requests add a start and duration window; other requests leave both keys
            // out.
            if (resuest.isDvr()) {
                pptParams.put("st", String.valueOf(resuest.getSt()));
                pptParams.put("dur", String.valueOf(resuest.getDuration()));
            }
            // Optional tokens are added only when non-empty, so both null and an empty string
            // leave the key out.
            if (!TextUtils.isEmpty(resuest.getToken())) {
                pptParams.put("token", resuest.getToken());
            }
            if (!TextUtils.isEmpty(resuest.getmMvpdToken())) {
                pptParams.put("aptoken", resuest.getmMvpdToken());
            }
            if (!TextUtils.isEmpty(resuest.getmMvpdResId())) {
                pptParams.put("aprid", resuest.getmMvpdResId());
            }
            builder.withPptParams(pptParams);
            builder.withSessionPoll(true);
            builder.withJsessionId(mJsessionid);
            castProvider = builder.build();
        } else {
            // Game branch keyed by game id; unlike the program branch it sets no images.
            NLCastProvider.GameProviderBuilder builder = new NLCastProvider.GameProviderBuilder(context, resuest.getGameId());
            Map<String, String> params = new HashMap<>();
            params.put("teamabbr", resuest.getHomeTeamAbbr());
            params.put("teamabbr", resuest.getAwayTeamAbbr());

            builder.withName(resuest.getName());
            builder.withDescription(resuest.getDescription());

            Map<String, String> pptParams = new HashMap();
            pptParams.put("type", resuest.getType());
            pptParams.put("id", resuest.getGameId());
            pptParams.put("gs", resuest.getGs());
            pptParams.put("ft", resuest.getFt());
            pptParams.put("key", "YOUR_PPT_KEY");
            // The camera key is the only conditional PPT parameter for games and is added only
            // when non-null and non-empty.
            if (resuest.getCam() != null && !resuest.getCam().isEmpty()) {
                pptParams.put("cam", resuest.getCam());
            }
            pptParams.put("nt", "1");
            pptParams.put("jsessionid", mJsessionid);
            builder.withJsessionId(mJsessionid);
            builder.withPptParams(pptParams);
            builder.withSessionPoll(true);
            castProvider = builder.build();
            // A negative free trial value leaves the provider's free trial unset, while zero and
            // above are passed through.
            if (resuest.getFreetrial() >= 0) {
                castProvider.setFreeTrial(resuest.getFreetrial());
            }
        }
        // Runs after either build on the resulting provider; content id and publish point are set
        // only when the request value is non-null and non-empty.
        castProvider.setLive(isLive);
        if (resuest.getContentId() != null && !resuest.getContentId().isEmpty()) {
            castProvider.setContentId(resuest.getContentId());
        }
        if (resuest.getUrl() != null && !resuest.getUrl().isEmpty()) {
            castProvider.setPublishPoint(resuest.getUrl());
        }
        return castProvider;
    }

    // Reads the JSESSIONID cookie of the app service, or null if there is none.
    public static String getSessionId() {
        String mJsessionid = null;
        try {
            // With no configured URL there are no cookies to inspect, so the method returns null.
            String lib_locServer = ConfigurationManager.ConfigurationAccess.getUrl("nl.service.app");
            if (!TextUtils.isEmpty(lib_locServer)) {
                List<HttpCookie> cookies = CookieUtils.getCookies(new URI(lib_locServer));
                for (HttpCookie c : cookies) {
                    // The first cookie named exactly JSESSIONID wins; the comparison is
                    // case-sensitive.
                    if (TextUtils.equals(c.getName(), "JSESSIONID")) {
                        mJsessionid = c.getValue();
                        break;
                    }
                }
            }
        } catch (URISyntaxException e) {
            // A malformed configured URL is printed and yields null instead of throwing.
            e.printStackTrace();
        }
        return mJsessionid;
    }

    /**
     * Passes null to the parent constructor; the static methods are the entry points.
     */
    protected CastProviderFactory() {
        super(null);
    }
}
