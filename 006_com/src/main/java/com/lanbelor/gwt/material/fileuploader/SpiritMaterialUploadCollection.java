/*
 * A card-styled collection whose collapse hides it with display none and whose expand clears that
 * inline display so its stylesheet value applies again.
 */
package com.lanbelor.gwt.material.fileuploader;

import gwt.material.design.client.constants.Display;
import gwt.material.design.client.ui.MaterialCollection;

public class SpiritMaterialUploadCollection extends MaterialCollection {
	public SpiritMaterialUploadCollection() {
		setStyleName("previews");
		addStyleName("card");
	}


	public void collapse() {
		setDisplay(Display.NONE);
	}

	public void expand() {
		getElement().getStyle().clearDisplay();
	}
}
