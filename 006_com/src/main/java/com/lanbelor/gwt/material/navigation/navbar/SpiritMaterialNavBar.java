package com.lanbelor.gwt.material.navigation.navbar;

import gwt.material.design.client.ui.MaterialNavBar;

/**
 * The navigation bar of the page header of a material application; the application places its own widgets
 * (logos, labels, menus) into its nav wrapper.
 */
public class SpiritMaterialNavBar extends MaterialNavBar {
}
