/*
 * Debounces typing in a text box: each native input event restarts a timer, and only when the
 * delay passes with no further input is the current text passed to the registered action handler.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.filter;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.handler.ActionHandler;

/**
 * TextBoxFilter.
 */
public class TextBoxFilter extends TextBox {

  /**
   * A single timer is reused for every keystroke, so at most one pending run exists per box.
   */
  protected Timer timer;

  /**
   * Action triggered when the filter value changes.
   */
  protected ActionHandler<String> actionHandlerOnFilterValueChange;

  /**
   * Delay in milliseconds.
   */
  protected int delay = 500;

  public TextBoxFilter() {
    super();
    this.timer = new Timer() {

      @Override
      public void run() {
        // Checked again when the timer fires, because the handler may have been cleared after
        // scheduling.
        if (actionHandlerOnFilterValueChange != null) {
          actionHandlerOnFilterValueChange.onAction(getValue());
        }
      }
    };

    addInputHandler(new InputHandler() {

      @Override
      public void onInput(InputEvent event) {
        if (actionHandlerOnFilterValueChange != null) {
          // Cancelling first restarts the wait: with a delay of 500, input at 0 ms and 300 ms
          // gives one action at 800 ms.
          if (timer.isRunning()) {
            timer.cancel();
          }
          timer.schedule(delay);
        }
      }
    });
  }

  public void setActionHandlerOnFilterValueChange(ActionHandler<String> actionHandlerOnFilterValueChange) {
    this.actionHandlerOnFilterValueChange = actionHandlerOnFilterValueChange;
  }

  public ActionHandler<String> getActionHandlerOnFilterValueChange() {
    return actionHandlerOnFilterValueChange;
  }

  public int getDelay() {
    return delay;
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

  public HandlerRegistration addInputHandler(InputHandler handler) {
    return addDomHandler(handler, InputEvent.getType());
  }

}
