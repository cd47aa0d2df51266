/*
 * Contract for widgets that mirror their own layout for a given direction.
 */
package com.lanbelor.gwt.gui.client.widget.mirror;

import com.google.gwt.i18n.client.HasDirection.Direction;

public interface CustomLayoutMirror {
    void mirror(Direction direction);
}
