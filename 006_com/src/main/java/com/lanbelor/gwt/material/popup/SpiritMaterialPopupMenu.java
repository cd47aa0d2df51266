package com.lanbelor.gwt.material.popup;

import gwt.material.design.addins.client.popupmenu.MaterialPopupMenu;

/**
 * The popup (context) menu of the company widgets. Its callers attach it where it shows and then open it: attaching
 * hides it (MaterialPopupMenu's load closes it) without firing its close event, so that a close handler (e.g. one
 * that detaches the menu) acts only on a menu that was opened.
 */
public class SpiritMaterialPopupMenu extends MaterialPopupMenu {

	private boolean loading = false;

	@Override
	public void load() {
		loading = true;
		super.load();
		loading = false;
	}

	@Override
	public void close() {
		if (loading) setVisible(false);
		else super.close();
	}
}
