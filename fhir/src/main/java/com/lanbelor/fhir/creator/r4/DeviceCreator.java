package com.lanbelor.fhir.creator.r4;

import org.hl7.fhir.r4.model.Device;

/**
 * Builds a FHIR R4 {@link Device} step by step.
 */
public class DeviceCreator {

	private final Device device = new Device();

	public void setManufacturer(String manufacturer) {
		device.setManufacturer(manufacturer);
	}

	/**
	 * The model number.
	 */
	public void setModel(String model) {
		device.setModelNumber(model);
	}

	public Device getResource() {
		return device;
	}
}
