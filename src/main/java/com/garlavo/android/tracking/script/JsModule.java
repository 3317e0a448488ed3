/*
 * Wraps the exports of a loaded script module and calls its track and trackMedia functions with
 * Java maps. The constructor checks the exports once: settings is optional, but track and
 * trackMedia must both be functions, or it throws JsException. Each call turns the parameter map
 * into a NativeObject and runs the function with the module as both scope and this. A returned
 * object is converted into a sorted map of strings.
 */
package com.garlavo.android.tracking.script;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;

/**
 * {@code JsModule} will be loaded using {@link JsEngine#loadModule(String)}. JsModule will analyze the loaded modules for further process(calling directly).
 */
public class JsModule {

    private final JsEngine engine;
    private final Scriptable module;
    private final Scriptable settings;
    private final Function trackFunction;
    private final Function trackMediaFunction;

    JsModule(JsEngine engine, Object source) throws JsException {
        this.engine = engine;
        if (!(source instanceof Scriptable)) {
            throw new JsException("Raw object should be an instance of Scriptable.");
        }
        module = (Scriptable) source;

        // Optional settings.
        Object settings = module.get("settings", module);
        // Rhino reports a missing property as a UniqueTag rather than null, so an absent settings
        // export leaves this.settings null.
        if (settings != null && !(settings instanceof UniqueTag)) {
            if (!(settings instanceof Scriptable)) {
                throw new JsException("settings should be an instance of Scriptable.");
            }
            this.settings = (Scriptable) settings;
        } else {
            this.settings = null;
        }

        // A missing track property also comes back as a UniqueTag, so it is rejected by the
        // Function check below.
        Object track = module.get("track", module);
        if (track == null) {
            throw new JsException("No track function.");
        }
        if (!(track instanceof Function)) {
            throw new JsException("track should be a native function.");
        }
        trackFunction = (Function) track;

        Object trackMedia = module.get("trackMedia", module);
        if (trackMedia == null) {
            throw new JsException("No trackMedia function.");
        }
        if (!(trackMedia instanceof Function)) {
            throw new JsException("trackMedia should be a native function.");
        }
        trackMediaFunction = (Function) trackMedia;
    }

    public String getSetting(String key) {
        if (settings != null && settings.has(key, settings)) {
            Object result = settings.get(key, settings);
            // Only defined values are returned, as strings built by toStringValue. An absent key
            // or a missing settings object gives null.
            if (result != null && !(result instanceof Undefined) && !(result instanceof UniqueTag)) {
                return toStringValue(result);
            }
        }
        return null;
    }

    public Map<String, String> track(Map<String, ?> params) throws JsException {
        return invoke(trackFunction, params);
    }

    public Map<String, String> trackMedia(Map<String, ?> params) throws JsException {
        return invoke(trackMediaFunction, params);
    }

    private Map<String, String> invoke(Function function, Map<String, ?> params) throws JsException {
        Map<String, String> result = null;

        try {
            // The module is both scope and this for the call, and the single argument is the
            // params as a JavaScript object.
            Object object = function.call(engine.getContext(), module, module, new Object[]{toNativeObject(params)});
            result = toStringMap(object);

        } catch (Exception e) {
            e.printStackTrace();
            if (engine.isDebug()) {
            }
        }

        return result;
    }

    private static NativeObject toNativeObject(Map<String, ?> params) {
        NativeObject nativeObject = new NativeObject();
        // Convert the given params to NativeObject.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Values are stored as the Java objects given, without conversion.
                nativeObject.put(entry.getKey(), nativeObject, entry.getValue());
            }
        }
        return nativeObject;
    }

    private static Map<String, String> toStringMap(Object result) {
        // Returns null unless the script returned a non-empty plain object. Entries with null
        // values are skipped, and the TreeMap sorts keys, so {b:1, a:"x"} becomes {a=x, b=1}.
        Map<String, String> map = null;
        if (result instanceof NativeObject) {
            NativeObject nativeObject = (NativeObject) result;
            int size = nativeObject.size();
            if (size != 0) {
                map = new TreeMap<>();
                for (Map.Entry<Object, Object> entry : nativeObject.entrySet()) {
                    Object value = entry.getValue();
                    if (value != null) {
                        map.put(entry.getKey().toString(), toStringValue(value));
                    }
                }
            }
        }
        return map;
    }

    private static String toStringValue(Object value) {
        // JavaScript numbers arrive as Double, and whole ones print without a fraction: 42.0 gives
        // "42", while 1.5 stays "1.5". Arrays print as "[a, b]", and anything else uses toString.
        if (value instanceof Double) {
            Double number = (Double) value;
            long longValue = number.longValue();
            if (longValue == number) {
                return String.valueOf(longValue);
            }
        } else if (value instanceof NativeArray) {
            return Arrays.toString(((NativeArray) value).toArray());
        }
        return value.toString();
    }
}
