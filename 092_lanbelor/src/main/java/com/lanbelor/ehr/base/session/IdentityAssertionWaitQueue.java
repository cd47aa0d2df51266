package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;

import java.util.ArrayList;

/**
 * The logins waiting for their SAML identity assertion: a response (from this node or, through the
 * cluster, from another) is handed to the wait whose request ID it answers.
 */
public class IdentityAssertionWaitQueue {

	private static final IdentityAssertionWaitQueue INSTANCE = new IdentityAssertionWaitQueue();

	private final ArrayList<IdentityAssertionWait> waits = new ArrayList<IdentityAssertionWait>();

	private IdentityAssertionWaitQueue() {
	}

	public static IdentityAssertionWaitQueue getInstance() {
		return INSTANCE;
	}

	public void add(IdentityAssertionWait wait) {
		synchronized (waits) {
			waits.add(wait);
		}
	}

	public void remove(IdentityAssertionWait wait) {
		synchronized (waits) {
			waits.remove(wait);
		}
	}

	/**
	 * Wakes the wait that the response answers and removes it; false when no wait matches.
	 */
	public boolean unlock(String inResponseTo, EhrBaseUser listener) {
		for (IdentityAssertionWait wait : copy()) {
			if (wait.unlock(inResponseTo, listener)) {
				remove(wait);
				return true;
			}
		}
		return false;
	}

	/**
	 * Wakes the wait that the failed response answers with its exception; false when no wait matches.
	 */
	public boolean unexpectedException(String inResponseTo, Throwable exception) {
		for (IdentityAssertionWait wait : copy()) {
			if (wait.unexpectedException(inResponseTo, exception))
				return true;
		}
		return false;
	}

	private ArrayList<IdentityAssertionWait> copy() {
		synchronized (waits) {
			return new ArrayList<IdentityAssertionWait>(waits);
		}
	}
}
