package com.lanbelor.gwt.material.footer;

import gwt.material.design.client.ui.MaterialFooter;

/**
 * The page footer of a material application; the application adds its links and labels.
 */
public class SpiritMaterialFooter extends MaterialFooter {
}
