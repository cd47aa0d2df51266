/*
 * Request carrying nine string fields: session, patient and document ids, study, series and
 * instance identifiers, a retrieve AET and two URLs. Besides the base request it has only getters,
 * setters and toString.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class EhrTrigger3DReq
	extends EhrRequestBase
{
	private static final long serialVersionUID = 7095158904636056906L;

	private String sessionID;
	private String patientID;
	private String documentUniqueId;
	private String studyUID;
	private String seriesUID;
	/**
	 * Held as one string; this code imposes no format on it.
	 */
	private String instances;
	private String retrieveAET;
	private String wadoURL;
	private String dicomViewerUrl;
	
	public EhrTrigger3DReq()
	{
		
	}
	
	/**
	 * Assigns every argument through its setter in argument order, without checks; nulls are
	 * accepted.
	 */
	public EhrTrigger3DReq(String sessionID, String patientID, 
			String documentUniqueId, String studyUID, String seriesUID, 
			String instances, String retrieveAET, 
			String wadoURL, String dicomViewerUrl)
	{
		this.setSessionID(sessionID);
		this.setPatientID(patientID);
		this.setDocumentUniqueId(documentUniqueId);
		this.setStudyUID(studyUID);
		this.setSeriesUID(seriesUID);
		this.setInstances(instances);
		this.setRetrieveAET(retrieveAET);
		this.setWadoURL(wadoURL);
		this.setDicomViewerUrl(dicomViewerUrl);
	}

	public String getSessionID()
	{
		return sessionID;
	}

	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}

	public String getPatientID()
	{
		return patientID;
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	public String getDocumentUniqueId()
	{
		return documentUniqueId;
	}

	public void setDocumentUniqueId(String documentUniqueId)
	{
		this.documentUniqueId = documentUniqueId;
	}

	public String getStudyUID()
	{
		return studyUID;
	}

	public void setStudyUID(String studyUID)
	{
		this.studyUID = studyUID;
	}

	public String getSeriesUID()
	{
		return seriesUID;
	}

	public void setSeriesUID(String seriesUID)
	{
		this.seriesUID = seriesUID;
	}

	public String getInstances()
	{
		return instances;
	}

	public void setInstances(String instances)
	{
		this.instances = instances;
	}

	public String getRetrieveAET()
	{
		return retrieveAET;
	}

	public void setRetrieveAET(String retrieveAET)
	{
		this.retrieveAET = retrieveAET;
	}

	public String getWadoURL()
	{
		return wadoURL;
	}

	public void setWadoURL(String wadoURL)
	{
		this.wadoURL = wadoURL;
	}

	public String getDicomViewerUrl()
	{
		return dicomViewerUrl;
	}

	public void setDicomViewerUrl(String dicomViewerUrl)
	{
		this.dicomViewerUrl = dicomViewerUrl;
	}

	@Override
	public String toString()
	{
		// Starts from the base request text and appends "name :value" per field, one per line,
		// ending with two empty lines; null fields print "null".
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("sessionID :" + this.getSessionID() + "\n");
		sb.append("patientID :" + this.getPatientID() + "\n");
		sb.append("documentUniqueId :" + this.getDocumentUniqueId() + "\n");
		sb.append("studyUID :" + this.getStudyUID() + "\n");
		sb.append("seriesUID :" + this.getSeriesUID() + "\n");
		sb.append("instances :" + this.getInstances() + "\n");
		sb.append("retrieveAET :" + this.getRetrieveAET() + "\n");
		sb.append("wadoURL :" + this.getWadoURL() + "\n");
		sb.append("dicomViewerUrl :" + this.getDicomViewerUrl() + "\n");
		sb.append("\n");
		sb.append("\n");
		return sb.toString();
	}
}
