package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.filter;

import com.google.gwt.event.dom.client.DomEvent;

/**
 * Represents a native <code>input</code> event.
 */
public class InputEvent extends DomEvent<InputHandler> {

  /**
   * Event type for <code>input</code> events. Represents the meta-data
   * associated with this event.
   */
  private static final Type<InputHandler> TYPE =
      new Type<InputHandler>("input", new InputEvent());

  /**
   * Gets the event type associated with input events.
   *
   * @return the handler type
   */
  public static Type<InputHandler> getType() {
    // The name "input" must match the native DOM event name, because addDomHandler sinks and
    // routes events by this type.
    return TYPE;
  }

  /**
   * Protected constructor, use
   * {@link com.google.gwt.event.dom.client.DomEvent#fireNativeEvent(com.google.gwt.dom.client.NativeEvent, com.google.gwt.event.shared.HasHandlers)}
   * to fire input events.
   */
  protected InputEvent() {
  }

  @Override
  public final Type<InputHandler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(InputHandler handler) {
    // Invoked once for each native input event routed to the handler.
    handler.onInput(this);
  }
}
