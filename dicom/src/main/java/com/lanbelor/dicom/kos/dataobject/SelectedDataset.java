package com.lanbelor.dicom.kos.dataobject;

import org.dcm4che.data.Dataset;

/**
 * One selected instance: its data set (attributes of the instance, its series, study and patient)
 * and where it can be retrieved: the AE title (else Retrieve AE Title (0008,0054) of the data set)
 * and the retrieve location UID (optional).
 */
public class SelectedDataset {

	private final Dataset dataset;
	private final String retrieveAET;
	private final String retrieveLocationUID;

	public SelectedDataset(Dataset dataset) {
		this(dataset, dataset.getString(0x00080054), null);
	}

	public SelectedDataset(Dataset dataset, String retrieveAET, String retrieveLocationUID) {
		this.dataset = dataset;
		this.retrieveAET = retrieveAET;
		this.retrieveLocationUID = retrieveLocationUID;
	}

	public Dataset getDataset() {
		return dataset;
	}

	public String getRetrieveAET() {
		return retrieveAET;
	}

	public String getRetrieveLocationUID() {
		return retrieveLocationUID;
	}
}
