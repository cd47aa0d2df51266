package com.lanbelor.xds.handler.selector;

/**
 * The XDS document metadata that are coded classifications.
 */
public enum ClassificationBasedXDSMetadata
{
	ClassCode, TypeCode, FormatCode, PracticeSettingCode
}
