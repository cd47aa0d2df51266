package com.lanbelor.gwt.material.collapsible;

import gwt.material.design.client.ui.MaterialCollapsibleItem;

/**
 * Collapsible item of the company widgets; UiBinder templates use it like gwt-material's item.
 */
public class SpiritMaterialCollapsibleItem<T> extends MaterialCollapsibleItem<T> {
}
