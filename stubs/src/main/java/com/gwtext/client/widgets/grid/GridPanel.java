/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.grid.GridPanel), which no reachable registry
 * serves: a plain GWT grid.
 */
package com.gwtext.client.widgets.grid;

import com.google.gwt.user.client.ui.Grid;

public class GridPanel extends Grid {
}
