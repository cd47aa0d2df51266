package com.lanbelor.exchange.out.xdm;

import java.io.File;

/**
 * container for a subset of a DICOM study (root directory)   
 */
public class DicomSubset {
	private File dicom_dir = null;
	private File dicom_file_directory = null;
	
	/**
	 * creates a DICOM subset
	 * @param dicom_dir the DICOMDIR file
	 * @param dicom_file_directory the DICOM tree (root directory)
	 */
	public DicomSubset (final File dicom_dir,
						final File dicom_file_directory) {
		// Both files are stored as given; neither is checked for null or existence, and the
		// getters return them unchanged.
		this.dicom_dir = dicom_dir;
		this.dicom_file_directory = dicom_file_directory;
	}
	
	/**
	 * returns the DICOMDIR file
	 * @return <code>File</code>, the DICOMDIR file
	 */
	public File getDicomDir () {
		return dicom_dir;
	}
	
	/**
	 * 
	 * @return the root directory of the DICOMDIR (and the DICOM parameter)
	 */
	public File getDicomFileDirectory () {
		return dicom_file_directory;
	}
}
