/*
 * Breaks an incoming Intent's data URI into scheme, host, path pieces, query parameters and a
 * category id, and stores them in one DeepLinkData instance that the parser owns and reuses. parse
 * takes an Intent, keeps its extras and hands its data URI to parseUri. parseUri clears the
 * previous result, fills the fields, then calls an optional listener and logs a summary. Because
 * the same DeepLinkData object is returned each time, a later parse overwrites what an earlier
 * caller received.
 */
package com.garlavo.etn.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DeepLinkParser {
    private DeepLinkListener listener;
    /**
     * Created with the parser and reused for every parse, so callers always get this same
     * reference.
     */
    public DeepLinkData linkData = new DeepLinkData();

    public static DeepLinkParser create() {
        return new DeepLinkParser();
    }

    /**
     * An inner class with a private constructor, so only the enclosing parser creates instances
     * and each one is tied to it.
     */
    public final class DeepLinkData {
        private String uriString;

        private String scheme;
        private String host;

        private String path;
        private List<String> pathSegments;

        private String lastPath;

        private String categoryId;
        private String subId;

        private Bundle extras;

        private HashMap<String, String> params;


        private DeepLinkData() {
        }

        /**
         * Sets fields to empty values before each parse, so anything a new URI lacks reads as
         * empty rather than as an earlier value. Scheme and extras are not touched here, and
         * params becomes null until a query is seen.
         */
        public void reset() {
            uriString = "";
            host = "";
            path = "";
            pathSegments = new ArrayList<>();
            lastPath = "";
            categoryId = "";
            subId = "";
            params = null;
        }

        public void setParams(final HashMap<String, String> newParams) {
            this.params = newParams;
        }

        public void setUriString(final String newUriString) {
            uriString = newUriString;
        }

        public String getScheme() {
            return scheme;
        }

        public void setScheme(final String theme) {
            this.scheme = theme;
        }

        public String getHost() {
            return host;
        }

        public void setHost(final String newHost) {
            this.host = newHost;
        }

        public String getPath() {
            return path;
        }

        public void setPath(final String newPath) {
            this.path = newPath;
        }

        public void setPathSegments(final List<String> list) {
            this.pathSegments = list;
        }

        public void setLastPath(final String newLastPath) {
            this.lastPath = newLastPath;
        }

        public void setExtras(final Bundle bundle) {
            this.extras = bundle;
        }

        public void setCategoryId(final String newCategoryId) {
            this.categoryId = newCategoryId;
        }

        public void setSubId(final String newSubId) {
            this.subId = newSubId;
        }

        @Override
        public String toString() {
            // Lists only the non-empty uriString, scheme, host, path and categoryId, one per line.
            // Segments, subId, extras and params are left out.
            final StringBuffer ret = new StringBuffer("");
            if (!TextUtils.isEmpty(uriString)) {
                ret.append("uriString = " + uriString + "\n");
            }
            if (!TextUtils.isEmpty(scheme)) {
                ret.append("scheme = " + scheme + "\n");
            }
            if (!TextUtils.isEmpty(host)) {
                ret.append("host = " + host + "\n");
            }
            if (!TextUtils.isEmpty(path)) {
                ret.append("path = " + path + "\n");
            }
            if (!TextUtils.isEmpty(categoryId)) {
                ret.append("categoryId = " + categoryId + "\n");
            }
            return ret.toString();
        }
    }

    public DeepLinkData parse(final Intent intent) {
        // Extras are stored whenever present, even when the intent then yields null because it has
        // no data URI.
        if (null != intent) {
            if (intent.getExtras() != null) {
                linkData.setExtras(intent.getExtras());
            }
            if (intent.getData() != null) {
                final Uri uri = intent.getData();
                parseUri(uri);
                return linkData;
            }
        }
        // Null is returned for a null intent or one without data.
        return null;
    }

    public void parseUri(final Uri uri) {
        // A null or empty URI returns early without a reset, so the previous result stays in
        // linkData.
        if (null == uri || TextUtils.isEmpty(uri.toString()))
            return;

        linkData.reset();
        linkData.setUriString(uri.toString());

        final String scheme = uri.getScheme();
        // Each field is set only when the URI supplies it; otherwise the value left by reset
        // stays.
        if (null != scheme) {
            linkData.setScheme(scheme);
        }

        final String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            linkData.setHost(host);
        }

        final String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            linkData.setPath(path);
        }

        final List<String> pathList = uri.getPathSegments();
        if (null != pathList && pathList.size() != 0) {
            linkData.setPathSegments(pathList);
        }

        final String lastPath = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(lastPath)) {
            linkData.setLastPath(lastPath);
        }

        // For a category host, the first path segment is the id: host category with segments [123]
        // gives categoryId 123.
        if (null != pathList && pathList.size() > 0) {
            if ("category".equalsIgnoreCase(host)) { // 把 category, 和 categoryId 放到一起解析.
                linkData.setCategoryId(pathList.get(0));    // /category/{catId}
            }
        }


        final Set<String> names = uri.getQueryParameterNames();
        // params stays null after reset when the URI has no query.
        if (null != names && names.size() > 0) {
            final HashMap<String, String> paramMap = new HashMap<>();
            for (final String s : names) {
                // When a name repeats, getQueryParameter returns its first value, so only that
                // value is kept.
                final String value = uri.getQueryParameter(s);
                putParam(paramMap, s, value);

                if ("category".equalsIgnoreCase(host)) { // 把 category, 和 categoryId 放到一起解析.
                    // This runs after the path step, so a categoryId or id query value replaces a
                    // path-derived id. When both names are present, whichever the set yields last
                    // wins.
                    if ("categoryId".equals(s) || "id".equals(s)) { // JUST Support to Parse category URI.
                        linkData.setCategoryId(value);    // /category/xxx?categoryId={catId} ,
                    } else if ("subid".equals(s)) {
                        linkData.setSubId(value);
                    }
                }
            }
            linkData.setParams(paramMap);
        }
        // The listener sees the same object the parser returns, after all fields are filled.
        if (null != listener) {
            listener.onDeepLinkParsed(linkData);
        }
        Log.v("DeepLinkUtil", linkData.toString());
    }

    private void putParam(final HashMap<String, String> paramMap, final String name, final String value) {
        // Empty names are dropped, but an empty or null value is still stored under a non-empty
        // name.
        if (!TextUtils.isEmpty(name)) {
            paramMap.put(name, value);
        }
    }

    public interface DeepLinkListener {
        void onDeepLinkParsed(DeepLinkData data);
    }

}
