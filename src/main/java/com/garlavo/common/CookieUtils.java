package com.garlavo.common;

import com.garlavo.common.net.NetworkClient;

import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class CookieUtils {
    /**
     * Use this method to get the cookies set on a URL.
     *
     * @param uri The URI instance represent the URL.
     * @return A list of the cookies set for this URL, maybe empty.
     */
    public static List<HttpCookie> getCookies(URI uri) {
        return CookieUtils.createReader().read(uri);
    }

    public static CookieReader createReader() {
        CookieHandler.getDefault();
        return new CookieStoreReader(NetworkClient.getCookieManager().getCookieStore());
    }

    interface CookieReader {
        List<HttpCookie> read(URI uri);
    }

    private static class CookieStoreReader implements CookieReader {

        private CookieStore store;

        public CookieStoreReader(CookieStore store) {
            this.store = store;
        }

        @Override
        public List<HttpCookie> read(URI uri) {
            return this.store.get(uri);
        }
    }


}
