package com.lanbelor.translog.log.obj;

/**
 * @name				STLContentDescriptions
 * @description			descriptions for log contents that several callers share (the name is the description)
 */
public enum STLContentDescriptions
{
	PlainText,
	DicomDataset
}
