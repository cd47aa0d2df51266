/*
 * Request that holds a start and end date plus optional study, series and equipment attributes,
 * including physicians as DcmPhysician value/tag pairs. Every field starts as null and stays so
 * until a constructor or setter sets it. Only the two-date constructor sets fields directly; all
 * other values come through setters. toString adds one "name :value" line per field after the base
 * request text, then a blank line.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.Date;

public class DbDataInfoRq extends EhrRequestBase
{

	private static final long serialVersionUID = -4252269381257912076L;

	/**
	 * The no-argument constructor leaves both dates null, so code reading them must handle a
	 * missing range.
	 */
	private Date startDate = null;
	private Date endDate = null;

	private String storeCalledAet = null;

	private String studyMandant = null;
	private String studyDescription = null;
	/**
	 * Holds both a physician value and the name of the tag it belongs to, so one field can carry
	 * any of the DcmPhysician tag constants.
	 */
	private DcmPhysician studyPhysician = null;

	private String seriesModality = null;

	private String seriesProtocolName = null;
	private String seriesBodyPartExamined = null;
	private String seriesPerformedProcedureStepDescription = null;
	private DcmPhysician seriesPhysician = null;
	private String equipmentStationName = null;

	/**
	 * Null unless setStudyUID is called; neither constructor sets it.
	 */
	private String studyUID = null;

	public DbDataInfoRq()
	{
		super();
	} //:~

	public DbDataInfoRq(Date startDate, Date endDate)
	{
		super();
		this.startDate = startDate;
		this.endDate = endDate;
	} //:~

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}
	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public String getStudyMandant()
	{
		return studyMandant;
	}

	@Override
	public String toString()
	{
		// The base text comes first and this method appends to the same buffer. String
		// concatenation prints unset fields as "null", for example "studyUID :null".
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("startDate :" + startDate+"\n");
		sb.append("endDate :" + endDate+"\n");
		sb.append("storeCalledAet :" + storeCalledAet+"\n");
		sb.append("studyMandant :" + studyMandant+"\n");
		sb.append("studyDescription :" + studyDescription+"\n");
		sb.append("studyPhysician :" + studyPhysician+"\n");
		sb.append("seriesModality :" + seriesModality+"\n");
		sb.append("seriesProtocolName :" + seriesProtocolName+"\n");
		sb.append("seriesBodyPartExamined :" + seriesBodyPartExamined+"\n");
		sb.append("seriesPerformedProcedureStepDescription :" + seriesPerformedProcedureStepDescription+"\n");
		sb.append("seriesPhysician :" + seriesPhysician+"\n");
		sb.append("equipmentStationName :" + equipmentStationName+"\n");
		sb.append("studyUID :" + studyUID+"\n");
		// The extra newline leaves a blank line after the last field, so a following request's
		// dump stays visually separate.
		sb.append("\n");
		return sb.toString();
	} //:~

	public void setStudyMandant(String studyMandant)
	{
		this.studyMandant = studyMandant;
	}

	public String getStudyDescription()
	{
		return studyDescription;
	}

	public void setStudyDescription(String studyDescription)
	{
		this.studyDescription = studyDescription;
	}

	public DcmPhysician getStudyPhysician()
	{
		return studyPhysician;
	}

	public void setStudyPhysician(DcmPhysician studyPhysician)
	{
		this.studyPhysician = studyPhysician;
	}

	public String getSeriesModality()
	{
		return seriesModality;
	}

	public void setSeriesModality(String seriesModality)
	{
		this.seriesModality = seriesModality;
	}

	public String getSeriesProtocolName()
	{
		return seriesProtocolName;
	}

	public void setSeriesProtocolName(String seriesProtocolName)
	{
		this.seriesProtocolName = seriesProtocolName;
	}

	public String getSeriesBodyPartExamined()
	{
		return seriesBodyPartExamined;
	}

	public void setSeriesBodyPartExamined(String seriesBodyPartExamined)
	{
		this.seriesBodyPartExamined = seriesBodyPartExamined;
	}

	public String getSeriesPerformedProcedureStepDescription()
	{
		return seriesPerformedProcedureStepDescription;
	}

	public void setSeriesPerformedProcedureStepDescription(String seriesPerformedProcedureStepDescription)
	{
		this.seriesPerformedProcedureStepDescription = seriesPerformedProcedureStepDescription;
	}

	public DcmPhysician getSeriesPhysician()
	{
		return seriesPhysician;
	}

	public void setSeriesPhysician(DcmPhysician seriesPhysician)
	{
		this.seriesPhysician = seriesPhysician;
	}

	public String getEquipmentStationName()
	{
		return equipmentStationName;
	}

	public void setEquipmentStationName(String equipmentStationName)
	{
		this.equipmentStationName = equipmentStationName;
	}

	public String getStoreCalledAet()
	{
		return storeCalledAet;
	}

	public void setStoreCalledAet(String storeCalledAet)
	{
		this.storeCalledAet = storeCalledAet;
	}

	public String getStudyUID()
	{
		return studyUID;
	}

	public void setStudyUID(String studyUID)
	{
		this.studyUID = studyUID;
	}

}
