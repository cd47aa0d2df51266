package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/** creates request for retreive of a XDW consultation
 */
public class XdwConsultationImportRequest extends XdwConsultationStornoRequest {
/**
 * Inherits the selected-patient list from the storno request, reached through getData and setData.
 * The fields below add the importing client, hospital and department.
 */
private static final long serialVersionUID = -7111383123826231818L;
	
	private String clientID							= null;	// ID of the EHR client receiving the consultation
	private String hospitalID						= null; // ID of the hospital the XDW is imported for
	private String organizationalUnitID				= null; // ID of the hospital department
	private String organizationalUnitCGM 			= null; // CGM short OID of the hospital department sending the consultation
	private String organizationalUnitCGMID 			= null; // CGM OID of the hospital department sending the consultation
	private String organizationalUnitName 			= null; // Name of the hospital department sending the consultation
	
	private String episodeId						= null; // used to attach meta data to the correct episode

	
	/**
	 * Leaves the patient list null until setData is called.
	 */
	public XdwConsultationImportRequest() {
		super();
	}
	
	/**
	 * The list is stored as given, not copied, so later changes by the caller show up in this
	 * request.
	 */
	public XdwConsultationImportRequest(List <EhrPatientClientDto> selectedPatients) {				
		super(selectedPatients);
	}
	
	public String toString() {
		StringBuffer sb = toStringBaseRequest(getClass());
		// Appends the import fields after the base request text. Each of the seven prints as
		// "null" when unset.
		sb.append("clientId: " + clientID);
		sb.append("hospitalId: " + hospitalID);		
		sb.append("\norganizationalUnitID: " + organizationalUnitID);
		sb.append("\norganizationalUnitCGM: " + organizationalUnitCGM);
		sb.append("\norganizationalUnitCGMID: " + organizationalUnitCGMID);
		sb.append("\norganizationalUnitName: " + organizationalUnitName);	
		sb.append("\nepisodeId: " + episodeId);
        return sb.toString();
	}
	
	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	
	public String getHospitalID() {
		return hospitalID;
	}
	public void setHospitalID(String hospitalID) {
		this.hospitalID = hospitalID;
	}

	public String getOrganizationalUnitID() {
		return organizationalUnitID;
	}
	public void setOrganizationalUnitID(String organizationalUnitID) {
		this.organizationalUnitID = organizationalUnitID;
	}
	
	public String getOrganizationalUnitCGM() {
		return organizationalUnitCGM;
	}
	public void setOrganizationalUnitCGM(String organizationalUnitCGM) {
		this.organizationalUnitCGM = organizationalUnitCGM;
	}		
	
	public String getOrganizationalUnitCGMID() {
		return organizationalUnitCGMID;
	}
	public void setOrganizationalUnitCGMID(String organizationalUnitCGMID) {
		this.organizationalUnitCGMID = organizationalUnitCGMID;
	}
	
	public String getOrganizationalUnitName() {
		return organizationalUnitName;
	}
	public void setOrganizationalUnitName(String organizationalUnitName) {
		this.organizationalUnitName = organizationalUnitName;
	}
	
	public String getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	
	

}
