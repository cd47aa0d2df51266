/*
 * Callback that HpdOrganizationEvent.dispatch calls, passing the event that holds the row to show.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface HpdOrganizationEventHandler extends EventHandler {

  public void onView(HpdOrganizationEvent event);
}
