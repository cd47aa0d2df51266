package com.lanbelor.gwt.material.textbox;

import gwt.material.design.client.ui.MaterialTextBox;

/**
 * Text box of the company widgets, the base of the special text boxes (e.g. the file name box).
 */
public class SpiritMaterialTextBox extends MaterialTextBox {
}
