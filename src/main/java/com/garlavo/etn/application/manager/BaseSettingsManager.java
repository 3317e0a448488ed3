/*
 * Gives an application-level manager persistent storage in two forms: typed get/put wrappers over
 * one private SharedPreferences file, and whole objects saved to private app files through Java
 * serialization. Every preference accessor goes through getSharedPreferences, which reopens the
 * file lazily if onCreate has not set it yet. Writes use commit, so they finish on the calling
 * thread and report success. saveObjectToNative and objectFromNative rely on the static serialize
 * and deserialize pair, and both report failure only by logging or by returning null.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.garlavo.engine.application.ApplicationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BaseSettingsManager extends ApplicationManager {
    /**
     * Name of the preferences file; changing it leaves previously stored values unreachable.
     */
    private static final String FILE = "_nhl_settings";

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        mSharedPreferences = application.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The lazy path depends on getApplication already returning the application.
     */
    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null)
            mSharedPreferences = getApplication().getSharedPreferences(FILE,
                    Context.MODE_PRIVATE);
        return mSharedPreferences;
    }

    /**
     * A missing key yields "", and the other one-argument getters likewise default to false or 0.
     */
    public String getSharedString(String name) {
        return getSharedString(name, "");
    }

    public String getSharedString(String name, String defaultValue) {
        return getSharedPreferences().getString(name, defaultValue);
    }

    /**
     * commit writes synchronously and returns whether the value reached disk.
     */
    public boolean putSharedString(String name, String value) {
        return getSharedPreferences().edit().putString(name, value).commit();
    }

    public boolean getSharedBoolean(String name) {
        return getSharedBoolean(name, false);
    }

    public boolean getSharedBoolean(String name, boolean defaultValue) {
        return getSharedPreferences().getBoolean(name, defaultValue);
    }

    public boolean putSharedBoolean(String name, boolean value) {
        return getSharedPreferences().edit().putBoolean(name, value).commit();
    }

    public int getSharedInt(String name) {
        return getSharedInt(name, 0);
    }

    public int getSharedInt(String name, int defaultValue) {
        return getSharedPreferences().getInt(name, defaultValue);
    }

    public boolean putSharedInt(String name, int value) {
        return getSharedPreferences().edit().putInt(name, value).commit();
    }

    public long getSharedLong(String name) {
        return getSharedLong(name, 0l);
    }

    public long getSharedLong(String name, long defaultValue) {
        return getSharedPreferences().getLong(name, defaultValue);
    }

    public boolean putSharedLong(String name, long value) {
        return getSharedPreferences().edit().putLong(name, value).commit();
    }

    /**
     * Removes the key whatever type it was stored as, and ignores the commit result.
     */
    public void removeShareBoolean(String name) {
        getSharedPreferences().edit().remove(name).commit();
    }

    /*
     * Save an object
     */
    public void saveObjectToNative(String fileName, Serializable obj) {
        // Replaces the file's contents only once serialization has succeeded. Any failure,
        // including serialize returning null, is only logged.
        FileOutputStream fos = null;
        try {
            byte[] bytes = serialize(obj);
            if (bytes == null)
                throw new IOException("Object could not be serialized");
            // Opening in private mode truncates any existing file, which is why this happens only
            // after the bytes are ready.
            fos = getApplication().openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Load an object
     */
    public Object objectFromNative(String fileName) {

        // Reads the whole file into memory in 1 KB chunks and then deserializes it; a missing
        // file, a read error, corrupt data and a stored null all return null, so callers cannot
        // tell them apart.
        FileInputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            Context context = getApplication();
            in = context.openFileInput(fileName);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            byte[] bytes = bos.toByteArray();
            return deserialize(bytes);
        } catch (Exception e) {
        } finally {
            try {
                if (bos != null)
                    bos.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Returns null on IOException, which includes a non-serializable object graph; closing the
     * object stream before toByteArray flushes its buffered data into mem_out.
     */
    public static byte[] serialize(Object obj) {
        byte[] bs = null;
        try {
            ByteArrayOutputStream mem_out = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(mem_out);
            out.writeObject(obj);
            out.close();
            mem_out.close();
            bs = mem_out.toByteArray();
        } catch (IOException ioe) {
        }
        return bs;
    }

    /**
     * Any failure, including a missing class or a null array (the constructor throws on null),
     * yields null.
     */
    public static Object deserialize(byte[] bytes) {
        Object o = null;
        try {
            ByteArrayInputStream mem_in = new ByteArrayInputStream(bytes);
            ObjectInputStream in = new ObjectInputStream(mem_in);
            o = in.readObject();
            in.close();
            mem_in.close();
        } catch (Exception ioe) {
        }
        return o;
    }
}
