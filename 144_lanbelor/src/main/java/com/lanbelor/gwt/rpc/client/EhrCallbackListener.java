/*
 * Declares a single session-timeout notification for error-handling listeners.
 */
package com.lanbelor.gwt.rpc.client;

public interface EhrCallbackListener {

	void onSessionTimeout();

}
