/*
 * Receives native input events that InputEvent dispatches, one call per event.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.filter;

import com.google.gwt.event.shared.EventHandler;

/**
 * InputHandler.
 */
public interface InputHandler extends EventHandler {

  void onInput(InputEvent event);
}
