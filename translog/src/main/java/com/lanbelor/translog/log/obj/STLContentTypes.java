package com.lanbelor.translog.log.obj;

/**
 * @name				STLContentTypes
 * @description			the kinds of content a transaction log holds (STLContent.getType() gives the name)
 */
public enum STLContentTypes
{
	String,
	ObjToString,
	ByteArray,
	SQL,
	Exception,
	DTO,
	Dicom
}
