package com.lanbelor.dicom.kos.dataobject;

/**
 * What a key object selection says: its title (document title code), the observer (person or device
 * that selected) and the key object description.
 */
public class KeyObjectInformation {

	private final DicomCodeDefinition title;
	private final String observer;
	private final String description;

	public KeyObjectInformation(DicomCodeDefinition title, String observer, String description) {
		this.title = title;
		this.observer = observer;
		this.description = description;
	}

	public DicomCodeDefinition getTitle() {
		return title;
	}

	public String getObserver() {
		return observer;
	}

	public String getDescription() {
		return description;
	}
}
