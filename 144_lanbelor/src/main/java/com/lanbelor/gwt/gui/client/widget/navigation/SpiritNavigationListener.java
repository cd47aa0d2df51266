/*
 * Callback interface that receives a navigation as x and y integers.
 */
package com.lanbelor.gwt.gui.client.widget.navigation;

public interface SpiritNavigationListener {

	public void onNavigation(int x, int y);
}
