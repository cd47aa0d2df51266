package com.lanbelor.gwt.module.modules.onboarding.client.gui.window;

import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;

/**
 * Information window built on the confirmation dialog: the no label key is still passed on, but
 * its button is then detached.
 */
public class SpiritMaterialWindowMobilePhoneInformation extends SpiritMaterialWindowConfirmation {

	public SpiritMaterialWindowMobilePhoneInformation(String languageKeyTitle, String languageKeyDescription, String languageKeyYes, String languageKeyNo) {
		super(languageKeyTitle, languageKeyDescription, languageKeyYes, languageKeyNo);
		
		// Remove the no button from its parent (so its hidden) - only the yes button (= ok button) is left over
		buttonNo.removeFromParent();
	}
}
