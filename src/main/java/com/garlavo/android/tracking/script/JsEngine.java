/*
 * Runs CommonJS-style JavaScript modules with Rhino, reading their sources from Android assets.
 * The constructor enters a Rhino Context and builds the standard global scope. It also builds a
 * require function backed by a soft-caching provider over AssetSourceProvider. loadModule calls
 * require with a module id and wraps the exported object in a JsModule, which checks it.
 */
package com.garlavo.android.tracking.script;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.Require;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

/**
 * {@code JsEngine} loads {@code JavaScript} modules from assets.
 */
public class JsEngine {

    private final Context context;
    private final ScriptableObject scope;
    private final Require require;
    private final AssetSourceProvider sourceProvider;
    private boolean debug;

    /**
     * Initialize the engine with an asset source provider.
     *
     * @param sourceProvider an instance of {@code AssetSourceProvider}.
     */
    public JsEngine(AssetSourceProvider sourceProvider) {
        // Context.enter ties this Rhino Context to the thread that creates the engine.
        context = Context.enter();
        // Level -1 runs scripts in Rhino's interpreter instead of compiling them to Java bytecode,
        // which Android cannot load at run time.
        context.setOptimizationLevel(-1);

        scope = context.initStandardObjects();

        this.sourceProvider = sourceProvider;
        // The soft-caching provider keeps compiled modules, so a given id is read from assets only
        // while it is not cached.
        require = new RequireBuilder()
                .setSandboxed(false)
                .setModuleScriptProvider(new SoftCachingModuleScriptProvider(sourceProvider))
                .createRequire(context, scope);
    }

    //   Getters

    public boolean isDebug() {
        return debug;
    }

    public Context getContext() {
        return context;
    }

    public JsModule loadModule(String id) throws JsException {
        try {
            // require returns the module's exports. JsModule throws JsException if track or
            // trackMedia is missing, and Rhino script errors are rethrown as JsException.
            return new JsModule(this, require.call(context, scope, null, new Object[]{id}));
        } catch (RhinoException e) {
            throw new JsException(e);
        }
    }

    /**
     * Load javascript from assets.<br>
     */
    public static class AssetSourceProvider implements ModuleSourceProvider {

        private final AssetManager assets;
        private final Map<String, String> cache;

        public AssetSourceProvider(AssetManager assets) {
            this.cache = new HashMap<>();
            this.assets = assets;
        }

        public AssetSourceProvider(android.content.Context context) {
            this(context.getApplicationContext().getAssets());
        }

        @Override
        public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) throws IOException, URISyntaxException {
            // Ids get a .js suffix if they lack one, so "js/qos" and "js/qos.js" load the same
            // asset.
            moduleId = moduleId.endsWith(".js") ? moduleId : moduleId + ".js";
            // Sources are returned with a NotModifiedTag validator. When the cache later
            // revalidates the module with that tag, it gets NOT_MODIFIED and the asset is not read
            // again.
            return isModified(validator) ? new ModuleSource(readSource(moduleId), null, new URI(moduleId), null, NotModifiedTag.getInstance()) : NOT_MODIFIED;
        }

        @Override
        public ModuleSource loadSource(URI uri, URI base, Object validator) throws IOException, URISyntaxException {
            ModuleSource source;
            if (isModified(validator)) {
                String path = uri.getPath();
                // When the suffix is added, only the path is kept, so the rebuilt URI carries no
                // scheme or query.
                if (!path.endsWith(".js")) {
                    path += ".js";
                    uri = new URI(path);
                }
                source = new ModuleSource(readSource(path), null, uri, base, NotModifiedTag.getInstance());
            } else {
                source = NOT_MODIFIED;
            }
            return source;
        }

        private Reader readSource(String path) throws IOException {
            // Strip a leading slash before opening the asset.
            if (path.startsWith("/")) {
                // AssetManager.open takes paths relative to the assets root, so "/js/qos.js"
                // becomes "js/qos.js".
                path = path.substring(1);
            }

            // First try to load from cache.
            String source = cache.get(path);

            // Fall back to reading from assets.
            return source != null ? new StringReader(source) : new InputStreamReader(assets.open(path));
        }

        /**
         * Any validator other than the tag, including null on first load, means the source has to
         * be read.
         */
        private static boolean isModified(Object validator) {
            return !(validator instanceof NotModifiedTag);
        }

        private static class NotModifiedTag {
            private static final NotModifiedTag INSTANCE = new NotModifiedTag();

            static NotModifiedTag getInstance() {
                return INSTANCE;
            }
        }
    }
}
