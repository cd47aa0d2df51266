/*
 * Receives notification counts whenever the subscription view completes a query.
 */
package com.lanbelor.gwt.ehr.gui.client.subscribtion;

public interface PatientSubscriptionListener {
	public void onSubscriptionQuery(int total, int unread, int unreadDuringSession);
}
