package com.lanbelor.gwt.material.popup;

import gwt.material.design.addins.client.popupmenu.MaterialPopupMenu;

/**
 * The popup (context) menu of the company widgets.
 */
public class SpiritMaterialPopupMenu extends MaterialPopupMenu {
}
