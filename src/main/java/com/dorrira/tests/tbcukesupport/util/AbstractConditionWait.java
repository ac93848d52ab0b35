package com.dorrira.tests.tbcukesupport.util;

/**
 * Polls a condition until it is met or the retries run out.
 * 
 *
 */
public abstract class AbstractConditionWait {
    public static long DEFAULT_POLLING_TIME = 100;
    public static long DEFAULT_MAX_RETRIES = 50;
    
    protected long pollingTime = DEFAULT_POLLING_TIME;
    protected long maxRetries = DEFAULT_MAX_RETRIES;

    /**
     * Performs the configured wait until the expected condition has been met.
     * 
     * @return Returns false if polling/waiting times out
     */
    public boolean doWait() {
        return doWait(pollingTime, maxRetries);
    }
    
    /**
     * Performs the wait until the expected condition has been met.
     * 
     * @param pollingTime
     *            ignored; the configured pollingTime is waited between polls
     * @param maxRetries
     *            Number of polls before failing
     * @return Returns false if polling/waiting times out
     */
    public boolean doWait(final long pollingTime, final long maxRetries) {
        int retries = 0;
        do {
            if (evaluateCondition()) {
                return true;
            }
            sleep();
        } while (retries++ < maxRetries);

        return false;
    }

    /**
     * Implement the condition to be waited for.
     * 
     * @return returns boolean condition met fail/pass at the next poll
     */
    abstract boolean evaluateCondition();

    /**
     * Sleeps the thread.
     */
    protected void sleep() {
        try {
            Thread.sleep(pollingTime);
        } catch (InterruptedException ignore) {
            //Ignore exception
        }
    }
}
