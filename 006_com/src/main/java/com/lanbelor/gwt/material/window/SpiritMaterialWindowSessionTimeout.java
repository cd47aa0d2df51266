package com.lanbelor.gwt.material.window;

/**
 * Window shown when the session timed out.
 */
public class SpiritMaterialWindowSessionTimeout extends SpiritMaterialWindowWithFooter {
}
