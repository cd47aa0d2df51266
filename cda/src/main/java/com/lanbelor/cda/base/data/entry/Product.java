package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;

/**
 * A consumable product (manufacturedMaterial) of a substance administration.
 */
public class Product {

	private ConceptDescriptor medication;

	public ConceptDescriptor getMedication() {
		return medication;
	}

	public void setMedication(ConceptDescriptor medication) {
		this.medication = medication;
	}
}
