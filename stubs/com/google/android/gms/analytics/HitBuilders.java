// Stand-in for Google Play services Analytics (HitBuilders): builds hits as maps of
// measurement-protocol parameters.
package com.google.android.gms.analytics;

import android.net.Uri;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();
        private int productCount;

        protected T set(String key, String value) {
            // A null value is skipped here and never reaches the map, whereas the Analytics
            // library's HitBuilder.set stores the pair with its null value and only refuses a null
            // key.
            if (value != null) {
                params.put(key, value);
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public T setCustomMetric(int index, float metric) {
            return set("&cm" + index, Float.toString(metric));
        }

        /**
         * A null product throws a NullPointerException at product.toMap() in this stub, whereas
         * the library logs a warning and returns the builder unchanged.
         */
        public T addProduct(Product product) {
            productCount++;
            for (Map.Entry<String, String> entry : product.toMap().entrySet()) {
                set("&pr" + productCount + entry.getKey(), entry.getValue());
            }
            return (T) this;
        }

        public T setProductAction(ProductAction action) {
            params.putAll(action.toMap());
            return (T) this;
        }

        /**
         * Takes the utm_ campaign parameters of the url.
         */
        public T setCampaignParamsFromUrl(String url) {
            // Only the five utm_ parameters are read here, whereas the library also takes click
            // identifiers such as gclid and dclid from the url.
            Uri uri = Uri.parse(url);
            set("&cs", uri.getQueryParameter("utm_source"));
            set("&cm", uri.getQueryParameter("utm_medium"));
            set("&cn", uri.getQueryParameter("utm_campaign"));
            set("&ck", uri.getQueryParameter("utm_term"));
            return set("&cc", uri.getQueryParameter("utm_content"));
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder(String category, String action) {
            this();
            setCategory(category);
            setAction(action);
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
