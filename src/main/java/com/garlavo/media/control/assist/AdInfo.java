/*
 * Holds an ad's URL and its track URL. The constructor and trackUrl are package-private, so code
 * outside the package creates instances and reads the track URL through the nested factory.
 */
package com.garlavo.media.control.assist;

public class AdInfo {
    private String url;
    String trackUrl;

    AdInfo(String url, String trackUrl) {
        this.url = url;
        this.trackUrl = trackUrl;
    }

    public String getUrl() {
        return url;
    }

    public static class AdInfoFactory {
        public static String getTrackUrl(AdInfo adInfo) {
            return adInfo.trackUrl;
        }

        public static AdInfo create(String url, String trackUrl) {
            return new AdInfo(url, trackUrl);
        }
    }
}
