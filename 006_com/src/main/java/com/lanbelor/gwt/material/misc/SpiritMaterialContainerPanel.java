/*
 * A MaterialPanel subclass whose constructor passes the style name container-panel to its
 * superclass.
 */
package com.lanbelor.gwt.material.misc;

import gwt.material.design.client.ui.MaterialPanel;

public class SpiritMaterialContainerPanel extends MaterialPanel {
    public SpiritMaterialContainerPanel() {
        super("container-panel");
    }
}
