/*
 * Holds either a value or an error; each constructor sets one and leaves the other null.
 */
package com.garlavo.task;

public class TaskResult<Result> {

    public final Result value;
    public final TaskError error;

    public TaskResult(final Result value) {
        this.value = value;
        error = null;
    }

    public TaskResult(final TaskError error) {
        value = null;
        this.error = error;
    }

}
