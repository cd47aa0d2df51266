/*
 * An empty subclass of SpiritMaterialWindow that adds no members or behavior.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentwindow;

import com.lanbelor.gwt.material.window.SpiritMaterialWindow;

public class ConsentWindow extends SpiritMaterialWindow
{
}
