/*
 * Checked exception for a job that was refused or interrupted; its message names the job's class,
 * and the second constructor keeps the interrupt as cause.
 */
package com.garlavo.job;

public final class JobCanceledException extends Exception {

    private static final long serialVersionUID = -3167033755406179784L;

    public JobCanceledException(Job job) {
        super(buildMessage(job));
    }

    public JobCanceledException(Job job, InterruptedException throwable) {
        super(buildMessage(job), throwable);
    }

    private static String buildMessage(Job job) {
        return job.getClass() + " has been canceled.";
    }

}
