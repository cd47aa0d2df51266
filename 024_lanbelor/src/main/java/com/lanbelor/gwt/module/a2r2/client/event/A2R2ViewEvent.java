/*
 * Carries one A2R2TableRow on the event bus; dispatch calls each registered handler's onA2R2View
 * with this event, and handlers register under the shared TYPE key.
 */
package com.lanbelor.gwt.module.a2r2.client.event;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.a2r2.client.gui.A2R2TableRow;

public class A2R2ViewEvent extends GwtEvent<A2R2ViewEventHandler> {
	
	public static final Type<A2R2ViewEventHandler> TYPE = new Type<A2R2ViewEventHandler>();

	private A2R2TableRow document = null;
	
	
	
	@Override
	public Type<A2R2ViewEventHandler> getAssociatedType() {
		
		return TYPE;
	}
	
	
	public static Type<A2R2ViewEventHandler> getType () {
		
		return TYPE;
	}
	
	
	
	public A2R2ViewEvent(A2R2TableRow document) {
		this.document = document;
	}
	
	
	public A2R2TableRow getA2R2TableRow () {
		
		return document;
	}



	@Override
	protected void dispatch(A2R2ViewEventHandler handler) {
		// Handlers read the carried row back through getA2R2TableRow.
		handler.onA2R2View(this);
		
	}
	
	
	
	
}
