package com.lanbelor.gwt.material.user;

import gwt.material.design.client.ui.MaterialPanel;

/**
 * The bar in the header's navigation section that holds the user's menus (the user drop-down).
 */
public class SpiritMaterialUserMenuBar extends MaterialPanel {
}
