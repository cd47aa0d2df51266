package com.lanbelor.gwt.valueset.client.material;

import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

/**
 * Told when a SpiritValueSetMaterialComboBox has loaded its codes.
 */
public interface SpiritValueSetListener {

	/**
	 * @param codes the codes loaded, empty when the scheme set has none or could not be loaded
	 */
	void onInitializationFinished(List<Code> codes);
}
