/*
 * Runs tracking scripts on a single background thread. Callers on any thread enqueue JSRequest
 * objects, and the thread takes them in priority-then-arrival order. For each one it runs the
 * script module named by the request's path and posts the resulting map to the main thread through
 * the request's delivery callback. At start the thread builds the script engine and loads every
 * asset under "js", caching each module and six of its settings by path; other threads read those
 * settings through getJSSettings. quit clears the queue, blocks further adds and interrupts the
 * blocking take so the loop can end.
 */
package com.garlavo.android.tracking.core.tracker;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.util.ArrayMap;

import com.garlavo.android.tracking.script.JsEngine;
import com.garlavo.android.tracking.script.JsModule;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class JSDispatcher extends Thread {
    /**
     * Ordering comes from JSRequest.compareTo, which reads the sequence number, so a request must
     * be numbered before it is added here.
     */
    private final BlockingQueue<JSRequest> mQueue = new PriorityBlockingQueue<JSRequest>();

    private final ConcurrentHashMap<String,ArrayMap<String,String>> mJSSettings = new ConcurrentHashMap<String, ArrayMap<String, String>>();

    private final Context mAppContext;
    private final Handler mHandler;
    private final AssetManager mAssetManager;
    /**
     * Read and written only from code reached through run(), that is, on the dispatcher thread.
     */
    private final ArrayMap<String,JsModule> mModules = new ArrayMap<String, JsModule>();
    /**
     * Set only when run() starts, so module loading works only on the dispatcher thread after that
     * point.
     */
    private JsEngine mEngine;

    private final AtomicInteger mSequenceGenerator = new AtomicInteger();
    /**
     * Volatile so a quit() made on another thread is seen by the loop in run().
     */
    private volatile boolean mQuit = false;

    public JSDispatcher(Context context){
        mAppContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        mAssetManager = mAppContext.getAssets();
        this.setName("NLTracking_JSDispatcher");
    }

    public void addRequest(JSRequest request){
        // After quit, new requests are dropped without any callback.
        if(mQuit)return;

        // Breaks ties within one priority: request 5 runs before request 6.
        request.sequence = getSequenceNumber();

        mQueue.add(request);
    }

    public Map<String,String> getJSSettings(String jspath){
        return mJSSettings.get(jspath);
    }

    public void quit(){
        mQueue.clear();

        mQuit = true;

        // Wakes a take() that is blocked; the InterruptedException is caught and logged in
        // processRequest, and the loop then sees mQuit.
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        mEngine = new JsEngine(new JsEngine.AssetSourceProvider(mAppContext));

        // If listing the assets throws, the thread quits before it handles any request.
        if(!loadLocalModules()){
            quit();
            return;
        }

        // Each pass handles one request, and failures are caught inside it, so one bad request
        // does not end the loop.
        while(!mQuit){
            processRequest();
        }
    }

    private int getSequenceNumber() {
        return mSequenceGenerator.incrementAndGet();
    }

    private boolean loadLocalModules(){
        boolean success = false;

        try {
            String[] files = mAssetManager.list("js");

            // A missing or empty "js" folder still counts as success.
            if (files != null && files.length > 0) {
                for (String file : files) {
                    final String assetPath = "js/" + file;

                    requireModule(assetPath);
                }
            }

            success = true;
        }catch(Throwable e){
            e.printStackTrace();
        }

        return success;
    }

    private void processRequest(){
        JSRequest request = null;
        try{
            request = mQueue.take();

            final String jspath = request.path;
            final Map<String,Object> params = request.params;

            JsModule module = mModules.get(jspath);

            // A path that was not preloaded is loaded on first use and then cached.
            if(module == null){
                module = requireModule(jspath);
            }

            // Such a request is dropped without a callback.
            if(module == null || params == null ||params.isEmpty() || request.delivery == null){
                return;
            }

            Map<String, String> result = request.isMedia() ? module.trackMedia(params) : module.track(params);

            postDelivery(request, result);
        }catch(Throwable e){
            // request is still null when take() was interrupted, so the log falls back to a
            // placeholder.
            NLTrackerLog.d("JSDispatcher", String.format("Unhandled %s %s", request != null ? request.path : "Non-Request", e.toString()));
        }
    }

    /**
     * Loads the module and caches it together with a fresh map of six settings; loading the same
     * path again replaces both entries.
     */
    private JsModule requireModule(final String jspath){
        final JsModule module = mEngine.loadModule(jspath);

        mModules.put(jspath, module);

        final ArrayMap<String,String> settings = new ArrayMap<String, String>();
        settings.put("VOD_MILESTONES", module.getSetting("VOD_MILESTONES"));
        settings.put("LIVE_DURATION", module.getSetting("LIVE_DURATION"));
        settings.put("VOD_DURATION", module.getSetting("VOD_DURATION"));
        settings.put("TIME_INTERVAL", module.getSetting("TIME_INTERVAL"));
        settings.put("OVER_SEEK_MILESTONE", module.getSetting("OVER_SEEK_MILESTONE"));
        settings.put("OA_TRACK_TYPE", module.getSetting("OA_TRACK_TYPE"));

        mJSSettings.put(jspath,settings);

        return module;
    }

    private void postDelivery(final JSRequest request, final Map<String, String> result){
        if (request.delivery != null) {
            // Posted to the main looper so the delivery runs on the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.delivery.onJSResult(request, result);
                }
            });
        }
    }

    public static interface JSResultDelivery {

        public void onJSResult(JSRequest request, Map<String, String> result);
    }
}
