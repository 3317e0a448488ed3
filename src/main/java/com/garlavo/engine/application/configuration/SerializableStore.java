/*
 * Creates, once the application exists, a private directory and a thread-synchronized map of named
 * objects, held for the store's lifetime.
 */
package com.garlavo.engine.application.configuration;

import android.app.Application;
import android.content.Context;

import com.garlavo.engine.application.ApplicationManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The serializable store.
 */
public class SerializableStore extends ApplicationManager {

    private File dir;

    private Map<String, Object> contents;


    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // Create the storage directory.
        dir = application.getDir("_nl_content_serializable_dir", Context.MODE_PRIVATE);
        // The synchronized wrapper guards single get and put calls, but iterating the map still
        // needs a lock on it.
        contents = Collections.synchronizedMap(new HashMap<String, Object>());
    }

}
