package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;

import java.io.Serializable;

/**
 * A consumable product (manufacturedMaterial) of a substance administration: the coded medication and its brand name.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConceptDescriptor medication;
	private String brandName;

	public Product() {
	}

	public Product(ConceptDescriptor medication, String brandName) {
		this.medication = medication;
		this.brandName = brandName;
	}

	public ConceptDescriptor getMedication() {
		return medication;
	}

	public void setMedication(ConceptDescriptor medication) {
		this.medication = medication;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	/**
	 * The name shown for the product: the medication's display, else its code, else the brand name.
	 */
	public String getMedicationName() {
		if (medication != null && medication.getDisplay() != null && !medication.getDisplay().isEmpty()) return medication.getDisplay();
		if (medication != null && medication.getCode() != null && !medication.getCode().isEmpty()) return medication.getCode();
		return brandName;
	}

	/**
	 * Whether the product holds a medication or a brand name.
	 */
	public boolean hasValue() {
		return (medication != null && medication.hasValue()) || (brandName != null && !brandName.isEmpty());
	}
}
