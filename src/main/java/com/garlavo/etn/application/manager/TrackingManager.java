/*
 * An application manager with no behaviour of its own.
 */
package com.garlavo.etn.application.manager;

import com.garlavo.engine.application.ApplicationManager;

public class TrackingManager extends ApplicationManager {
}
