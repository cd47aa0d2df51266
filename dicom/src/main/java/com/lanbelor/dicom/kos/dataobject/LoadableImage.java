package com.lanbelor.dicom.kos.dataobject;

/**
 * An instance a key object selection references: its study, series, SOP class and instance, where to
 * retrieve it and the modality of its series.
 */
public class LoadableImage {

	private final String studyInstanceUID;
	private final String seriesInstanceUID;
	private final String sopClassUID;
	private final String sopInstanceUID;
	private final String retrieveAET;
	private final String modality;

	public LoadableImage(String studyInstanceUID, String seriesInstanceUID, String sopClassUID, String sopInstanceUID, String retrieveAET, String modality) {
		this.studyInstanceUID = studyInstanceUID;
		this.seriesInstanceUID = seriesInstanceUID;
		this.sopClassUID = sopClassUID;
		this.sopInstanceUID = sopInstanceUID;
		this.retrieveAET = retrieveAET;
		this.modality = modality;
	}

	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}

	public String getSeriesInstanceUID() {
		return seriesInstanceUID;
	}

	public String getSopClassUID() {
		return sopClassUID;
	}

	public String getSopInstanceUID() {
		return sopInstanceUID;
	}

	public String getRetrieveAET() {
		return retrieveAET;
	}

	public String getModality() {
		return modality;
	}
}
