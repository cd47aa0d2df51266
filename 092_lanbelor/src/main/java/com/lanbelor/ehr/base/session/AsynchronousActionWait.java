package com.lanbelor.ehr.base.session;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds a thread until the action with this id is completed for the session (see
 * AsynchronousActionWaitMap.unlock), or until the wait time passes.
 */
public class AsynchronousActionWait {

    private final String id;
    private final String sessionId;
    private final long timeValue;
    private final TimeUnit timeUnit;

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile boolean done = false;
    private volatile Throwable exception = null;

    public AsynchronousActionWait(String id, String sessionId, long timeValue, TimeUnit timeUnit) {
        this.id = id;
        this.sessionId = sessionId;
        this.timeValue = timeValue;
        this.timeUnit = timeUnit;
    }

    public String getId() {
        return id;
    }

    public long getTimeValue() {
        return timeValue;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    /**
     * The outcome the action was completed with; false when the wait timed out.
     */
    public boolean isDone() {
        return done;
    }

    /**
     * The interruption that ended the wait, or null.
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * Returns when the action is completed (also when that happened before this call), when the
     * time runs out or when the thread is interrupted; the wait then leaves the map.
     */
    public void waitForAction() {
        try {
            latch.await(timeValue, timeUnit);
        } catch (InterruptedException e) {
            exception = e;
        } finally {
            AsynchronousActionWaitMap.getInstance().remove(this);
        }
    }

    /**
     * Completes the wait with the outcome when it waits for the action, for the session or, with
     * a null session id, for any session.
     */
    boolean unlock(String sessionId, String actionId, boolean done) {
        if (!id.equals(actionId) || (sessionId != null && !sessionId.equals(this.sessionId))) {
            return false;
        }
        this.done = done;
        latch.countDown();
        return true;
    }
}
