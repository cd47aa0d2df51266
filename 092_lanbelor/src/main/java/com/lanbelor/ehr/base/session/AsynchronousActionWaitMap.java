package com.lanbelor.ehr.base.session;

import java.util.ArrayList;

/**
 * The threads waiting for an asynchronous action (a confirmed change, a session's end): whoever
 * completes the action unlocks the waits registered for its id.
 */
public class AsynchronousActionWaitMap {

	private static final AsynchronousActionWaitMap INSTANCE = new AsynchronousActionWaitMap();

	private final ArrayList<AsynchronousActionWait> waits = new ArrayList<AsynchronousActionWait>();

	private AsynchronousActionWaitMap() {
	}

	public static AsynchronousActionWaitMap getInstance() {
		return INSTANCE;
	}

	public void add(AsynchronousActionWait wait) {
		synchronized (waits) {
			waits.add(wait);
		}
	}

	void remove(AsynchronousActionWait wait) {
		synchronized (waits) {
			waits.remove(wait);
		}
	}

	/**
	 * Completes with the outcome every wait for the action id of the session (of any session when
	 * sessionId is null) and removes them.
	 */
	public void unlock(String sessionId, String actionId, boolean done) {
		synchronized (waits) {
			for (AsynchronousActionWait wait : new ArrayList<AsynchronousActionWait>(waits)) {
				if (wait.unlock(sessionId, actionId, done)) {
					waits.remove(wait);
				}
			}
		}
	}
}
