/*
 * Three submission types as enum constants: XDS, DICOM and METAFILE.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

public enum SubmissionType
{
	XDS,
	DICOM,
	METAFILE;
	
}
