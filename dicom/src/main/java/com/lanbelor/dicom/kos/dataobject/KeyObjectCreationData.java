package com.lanbelor.dicom.kos.dataobject;

/**
 * What a key object selection document is made of: its information and the selected instances.
 */
public class KeyObjectCreationData {

	private final KeyObjectInformation information;
	private final SelectedDataset[] selectedDatasets;

	public KeyObjectCreationData(KeyObjectInformation information, SelectedDataset[] selectedDatasets) {
		this.information = information;
		this.selectedDatasets = selectedDatasets;
	}

	public KeyObjectInformation getInformation() {
		return information;
	}

	public SelectedDataset[] getSelectedDatasets() {
		return selectedDatasets;
	}
}
