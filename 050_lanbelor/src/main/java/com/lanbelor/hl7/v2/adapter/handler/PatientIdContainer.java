/*
 * Holds the patient identifiers found for one transaction: a list of ids, a source-record id and
 * the id returned by getSSNR; clearValues sets all three back to null.
 */
package com.lanbelor.hl7.v2.adapter.handler;

import com.lanbelor.generalpurpose.utils.hl7.PatID;

import java.util.Arrays;
import java.util.List;

/**
 * utility to store/pass patient ids
 * 
 */

public class PatientIdContainer
{
	private List<PatID> patientIDs = null;
	private PatID srcRecPatientID= null;
	private PatID ssnrId = null;
	
    public void clearValues()
    {
        this.patientIDs = null;
        this.srcRecPatientID = null;
        this.ssnrId = null;
    }
	
	public List<PatID> getPatientIDs()
	{
		return patientIDs;
	}

	public void setPatientIDs(List<PatID> patientId)
	{
		this.patientIDs = patientId;
	}

	public PatID getSourceRecordTarget()
	{
		return this.srcRecPatientID;
	}

	public void setSourceRecordTarget(PatID patientId)
	{
		this.srcRecPatientID = patientId;
	}

	public PatID getSSNR()
	{
		return ssnrId;
	}

	public void setSsnrId(PatID ssnrId)
	{
		this.ssnrId = ssnrId;
	}

	public void setPatientId(PatID patientId)
	{
		if (patientId == null)
		{
			patientIDs = null;
		}
		else
		{
			// Wraps a single id in a fixed-size one-element list; null clears the list.
			patientIDs = Arrays.asList(patientId);
		}		
	}
	
	public PatID getPatientId()
	{
		// Returns the first id in the list, or null when the list is null or empty.
		PatID ret = null;
		if (this.patientIDs != null
			&& this.patientIDs.size() > 0)
		{
			ret = this.patientIDs.get(0);
		}
		
		return ret;
	}

}
