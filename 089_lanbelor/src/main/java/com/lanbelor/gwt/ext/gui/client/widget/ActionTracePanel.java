/*
 * Declares a grid panel subclass that adds no members of its own.
 */
package com.lanbelor.gwt.ext.gui.client.widget;

import com.gwtext.client.widgets.grid.GridPanel;

public class ActionTracePanel extends GridPanel {

}
