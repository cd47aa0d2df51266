/*
 * Callback that A2R2ViewEvent dispatch invokes with the event carrying the row.
 */
package com.lanbelor.gwt.module.a2r2.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface A2R2ViewEventHandler extends EventHandler{

	public void onA2R2View(A2R2ViewEvent event);
}
