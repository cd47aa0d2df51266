/*
 * Carries one HpdOrganizationTableRow across a GWT event bus: the sender fires it with a row, and
 * dispatch passes it to each registered handler's onView, which reads the row back through
 * getOrganizationTableRow.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.event;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.HpdOrganizationTableRow;

public class HpdOrganizationEvent extends GwtEvent<HpdOrganizationEventHandler> {

  /**
   * A single shared key: handlers must register under this same instance to receive the event.
   */
  public static final Type<HpdOrganizationEventHandler> TYPE = new Type<>();
  private HpdOrganizationTableRow organization = null;

  @Override
  public Type<HpdOrganizationEventHandler> getAssociatedType() {
    return TYPE;
  }

  public static Type<HpdOrganizationEventHandler> getType() {
    return TYPE;
  }

  public HpdOrganizationEvent(HpdOrganizationTableRow organization) {
    this.organization = organization;
  }

  public HpdOrganizationTableRow getOrganizationTableRow() {
    return organization;
  }

  @Override
  protected void dispatch(final HpdOrganizationEventHandler handler) {
    handler.onView(this);
  }

}
