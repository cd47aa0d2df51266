/*
 * Serializable pair of a physician value and the name of the tag it belongs to. The constants give
 * tag names for series-level and study-level physician identification sequences. Nothing here
 * requires physicianTag to be one of them. DbDataInfoRq uses this type for its study and series
 * physicians.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import java.io.Serializable;

public class DcmPhysician implements Serializable
{
	public static final String Series_PerformingPhysicianName_TAG ="PerformingPhysicianIdentificationSeq";	
	public static final String Series_OperatorName_TAG ="OperatorIdentificationSeq";	
	public static final String Study_RequestingPhysician_TAG ="RequestingPhysicianIdentificationSeq";	
	public static final String Study_NameOfPhysicianReadingStudy_TAG ="PhysicianReadingStudyIdentificationSeq";	
	public static final String Study_ReferringPhysicianName_TAG ="ReferringPhysicianIdentificationSeq";	
	public static final String Study_PhysicianOfRecord_TAG ="PhysicianOfRecordIdentificationSeq";	
	
	private String value = null;
	private String physicianTag = null;
	
	public DcmPhysician()
	{
		super();
	} //:~

	public DcmPhysician(String value, String physicianTag)
	{
		super();
		this.value = value;
		this.physicianTag = physicianTag;
	} //:~

	public String getValue()
	{
		return value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getPhysicianTag()
	{
		return physicianTag;
	}
	
	public void setPhysicianTag(String physicianTag)
	{
		this.physicianTag = physicianTag;
	}

	@Override
	public String toString()
	{
		// For value "X" and tag Study_PhysicianOfRecord_TAG this yields "DcmPhysician 'X',
		// physicianTag 'PhysicianOfRecordIdentificationSeq".
		return  "DcmPhysician '" + value + "', physicianTag '" + physicianTag;
	}  
}
