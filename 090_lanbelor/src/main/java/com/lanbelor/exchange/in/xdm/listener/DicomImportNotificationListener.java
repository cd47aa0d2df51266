package com.lanbelor.exchange.in.xdm.listener;

import java.io.File;

/**
 * <p>Ask the application to import a DICOM patient tree (DICOMDIR and files)</p> 
 */
public interface DicomImportNotificationListener {
	/**
	 * <p>Import request of DICOM file: usually zip files to import</p>
	 * 
	 * @param dicom_dir DICOMDIR file
	 * @param dicom_directory the DICOM file directory (containing the files referenced from the DICOMDIR file)
	 * @return <code>File</code>, the result of the import 
	 * @throws Exception if import finally fails (stop complete import process)
	 */
	public File importDicomData (final File dicom_dir,
								 final File dicom_directory) throws Exception;
}
