/*
 * Loads font files from the application's assets on demand and caches each Typeface by its asset
 * path. The static NLTypeface accessors return the platform default normal or bold face, or the
 * custom face through the registered manager instance.
 */
package com.garlavo.etn.application.manager;

import android.app.Application;
import android.graphics.Typeface;

import com.garlavo.engine.application.ApplicationManager;

import java.util.HashMap;

public class TypefaceManager extends ApplicationManager {
    private static final String[] TYPEFACE_NAMES = new String[]{
            "fonts/HudsonNY.ttf",
    };

    /**
     * Keyed by asset path. Only successful loads are stored.
     */
    private final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

    }

    private static TypefaceManager getDefault() {
        return (TypefaceManager) ApplicationManager.ManagerRegistry
                .getManager("lib.manager.typeFace");
    }

    /**
     * A null or empty name returns null without touching the cache. A cache miss loads the file
     * from assets and caches it.
     */
    private Typeface getTypeface(String targetName) {
        Typeface typeface = null;
        if (targetName != null && targetName.length() != 0) {
            typeface = mTypefaces.get(targetName);
            if (typeface == null) {
                typeface = loadTypeface(targetName);
            }
        }
        return typeface;
    }

    /**
     * Any exception leaves the result null and nothing cached, so the next request for the same
     * name tries the asset again.
     */
    private Typeface loadTypeface(String targetName) {
        Typeface result = null;
        try {
            result = Typeface.createFromAsset(getApplication().getAssets(), targetName);
            mTypefaces.put(targetName, result);
        } catch (Exception e) {
        }
        return result;
    }

    // 获取自定义HudsonNY字体
    private Typeface getHudsonNYRegular() {
        return getTypeface(TYPEFACE_NAMES[0]);
    }

    public static final class NLTypeface {
        public static Typeface getDefaultNormal() {
            return Typeface.defaultFromStyle(Typeface.NORMAL);
        }

        public static Typeface getDefaultBold() {
            return Typeface.defaultFromStyle(Typeface.BOLD);
        }

        public static Typeface getHudsonNYRegular() {
            return getDefault().getHudsonNYRegular();
        }
    }
}
