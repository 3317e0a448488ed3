/*
 * Shared state for a group of refreshable tasks: pause and resume toggle paused, destroyAll tears
 * down every registered task, and reset clears both flags for reuse.
 */
package com.garlavo.task;

import android.os.Handler;

import java.util.HashSet;

public class TaskContext {

    boolean paused;
    boolean destroyed;
    Handler handler;
    HashSet<RefreshableTask<?>> activeTasks;

    public TaskContext() {
        reset();
    }

    public void reset() {
        destroyed = false;
        paused = false;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroyAll() {
        destroyed = true;
        if (activeTasks != null) {
            for (final RefreshableTask<?> task : activeTasks) {
                // False stops the task removing itself from the set being iterated.
                task.destroy(false);
            }
            activeTasks.clear();
        }
    }

}
