/*
 * Posts tracking parameters to a server as an HTTP form, on background threads. send queues a
 * SendTask on a shared thread pool. The task logs the request on the caller's thread when it is
 * built. Then, on a pool thread, it builds a form body, runs the call through the OkHttp client
 * from NLTHttpUtil, and logs or closes the response. Keys shaped like "(name)...]" are cut down to
 * the name inside the parentheses, and a few known keys whose value holds "|" are sent as repeated
 * fields.
 */
package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.garlavo.android.tracking.core.assist.NLTHttpUtil;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpSender {

    /**
     * Shared by every send. A cached pool reuses idle threads and starts new ones when all are
     * busy, so concurrent sends do not wait for each other.
     */
    private static ExecutorService sExecutor = Executors.newCachedThreadPool();

    static void send(String serverUrl, Map<String, String> params) {
        sExecutor.execute(new SendTask(serverUrl, params));
    }

    private static class SendTask implements Runnable {

        private String serverUrl;
        private Map<String, String> params;

        SendTask(String server, Map<String, String> params) {
            serverUrl = server;
            this.params = params;
            // This runs in the constructor, so the request is logged on the thread that called
            // send, before the task is queued.
            logRequest(server, params);
        }

        @Override
        public void run() {
            // Nothing is sent for a blank URL or a null or empty map; in debug mode the
            // constructor's log has already reported this case.
            if (TextUtils.isEmpty(serverUrl) || params == null || params.size() == 0)
                return;

            // Start time for the duration shown in the response log.
            long responseTime = System.currentTimeMillis();
            Request.Builder request = new Request.Builder();
            request.url(serverUrl);
            request.post(buildBody(params));

            try {
                Response response = NLTHttpUtil.getOkHttpClient().newCall(request.build()).execute();
                logResponse(response, responseTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Null or empty values are left out. For example, bufferTime="120|340" becomes two fields,
         * bufferTime=120 and bufferTime=340, while cdnName="a" stays one field.
         */
        private RequestBody buildBody(Map<String, String> params) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = stripKeyPrefix(entry.getKey());
                String value = entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    // The check uses the key after stripKeyPrefix, so a value under "(cdnName)[0]"
                    // is split too.
                    if (isMultiValued(key, value)) {
                        String[] vs = value.split("\\|");
                        for (String v : vs) {
                            body.add(key, v);
                        }
                    } else {
                        body.add(key, value);
                    }
                }
            }
            return body.build();
        }

        private boolean isMultiValued(String key, String value) {
            return (TextUtils.equals(key, "bufferTime") ||
                    TextUtils.equals(key, "cdnName") ||
                    TextUtils.equals(key, "bytesLoaded") ||
                    TextUtils.equals(key, "bytesLoadedDelta")) &&
                    value.contains("|");
        }

        /**
         * Example: "(cdnName)[1]" starts with "(" and ends with "]", and the first ")" is at index
         * 8, so the result is "cdnName". Keys without that shape come back unchanged.
         */
        private String stripKeyPrefix(String k) {
            if (!TextUtils.isEmpty(k) && k.startsWith("(") && k.endsWith("]")) {
                int index = k.indexOf(")");
                if (index > 0) {
                    k = k.substring(1, index);
                }
            }
            return k;
        }

        private void logRequest(String server, Map<String, String> params) {
            if (NLTrackerLog.isDebugMode()) {
                if (TextUtils.isEmpty(server) || params == null || params.size() == 0) {
                    NLTrackerLog.d("QoS_HttpConnection", "qos track server and params can not be NULL!");
                } else {
                    StringBuilder log = new StringBuilder("\n");
                    log.append(server).append("?");
                    // Values are logged without URL encoding, so the log line shows them raw.
                    log.append(toQueryString(params, false));
                    NLTrackerLog.i("QoS_HttpConnection", log.toString());
                }
            }
        }

        private void logResponse(Response response, long start) throws IOException {
            if (NLTrackerLog.isDebugMode()) {
                // Whole seconds, truncated: a call that takes 1999 ms logs as 1s.
                long duration = (System.currentTimeMillis() - start) / 1000;
                StringBuilder log = new StringBuilder();
                // string() reads the whole body and closes it, so only the other branch has to
                // close the body itself.
                log.append("[").append(response.body().string()).append("]");
                log.append("[").append(duration).append("s]");
                NLTrackerLog.i("QoS_HttpConnection", log.toString());
            } else {
                response.body().close();
            }
        }

        /**
         * Builds "k1=v1&k2=v2" in the map's iteration order, and multi-valued keys expand to
         * "k=a&k=b". Null or empty params give an empty string, and with encode true each value is
         * UTF-8 URL-encoded.
         */
        private String toQueryString(Map<String, String> params, boolean encode) {
            String query = "";
            if (params != null && params.size() != 0) {
                StringBuilder builder = new StringBuilder();
                String[] keys = params.keySet().toArray(new String[params.size()]);
                for (int i = 0, c = keys.length; i < c; i++) {
                    String key = keys[i];
                    String value = params.get(key);
                    if (!isMultiValued(key, value)) {
                        appendValue(builder, key, value, encode);
                    } else {
                        String[] values = value.split("\\|");
                        appendValues(builder, key, values, encode);
                    }
                    // "&" separates entries; none follows the last one.
                    if (i < c - 1)
                        builder.append("&");
                }
                query = builder.toString();
            }
            return query;
        }

        private void appendValues(StringBuilder builder, String key, String[] values, boolean encode) {
            if (values == null || values.length == 0)
                return;

            for (int i = 0, c = values.length; i < c; i++) {
                String param = values[i];
                appendValue(builder, key, param, encode);
                // A null piece adds neither a pair nor a separator.
                if (param != null && i < c - 1) {
                    builder.append("&");
                }
            }
        }

        private void appendValue(StringBuilder builder, String key, String value, boolean encode) {
            if (value == null)
                return;
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            builder.append(key).append("=").append(value);
        }
    }
}
