package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;

/**
 * An intravenous fluid administered: a medication whose product is the fluid, with its dose, rate, frequency, route
 * and site.
 */
public class IntravenousFluid extends Medication {

	private String description;

	public Product getIntravenousFluid() {
		return getMedication();
	}

	public void setIntravenousFluid(Product intravenousFluid) {
		setMedication(intravenousFluid);
	}

	/**
	 * The code that tells that no fluid was administered.
	 */
	public ConceptDescriptor getNoIntravenousFluid() {
		return getNoMedication();
	}

	public void setNoIntravenousFluid(ConceptDescriptor noIntravenousFluid) {
		setNoMedication(noIntravenousFluid);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
