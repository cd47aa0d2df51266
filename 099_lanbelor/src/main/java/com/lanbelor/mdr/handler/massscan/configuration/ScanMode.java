/*
 * Two scan modes; MassScanConfiguration holds one, null until set.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

public enum ScanMode
{
	METAFILE,
	FILENAME;
	
}
