package com.lanbelor.gwt.material.button;

import gwt.material.design.client.ui.MaterialButton;

/**
 * The application's text button (a gwt-material raised button).
 */
public class SpiritMaterialButton extends MaterialButton {
}
