package com.lanbelor.gwt.material.window;

/**
 * A material window of the company widgets (a body for the content, see SpiritMaterialWindowBase).
 */
public class SpiritMaterialWindow extends SpiritMaterialWindowBase {
}
