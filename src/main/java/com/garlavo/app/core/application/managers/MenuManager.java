/*
 * Keeps the app's current Menu2 and tells registered listeners, in registration order, when a
 * different menu instance is set. The manager is fetched from the registry under
 * "lib.manager.menu".
 */
package com.garlavo.app.core.application.managers;

import android.app.Application;
import android.os.Looper;

import com.garlavo.engine.application.ApplicationManager;
import com.garlavo.engine.application.config.Menu2;

import java.util.LinkedHashSet;
import java.util.Set;

public class MenuManager extends ApplicationManager {

    private Menu2 menu;
    private final Set<MenuListener> menuListeners = new LinkedHashSet<>();

    public void setMenu(Menu2 menu) {
        // Calling this off the main thread throws. Setting the same instance again is ignored
        // because the check compares references, so an equal but new menu still notifies.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("notifyMenuLoaded can only be called in main thread.");
        } else if (this.menu != menu) {
            this.menu = menu;
            for (MenuListener listener : menuListeners) {
                listener.onMenuLoaded(this, menu);
            }
        }
    }

    public static MenuManager getInstance() {
        return (MenuManager) ApplicationManager.ManagerRegistry.getManager("lib.manager.menu");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
    }

    public interface MenuListener {
        void onMenuLoaded(MenuManager manager, Menu2 menu);
    }
}
