/*
 * Holds one treatment record as plain strings plus an expiry flag, with a getter and setter for
 * each field and a multi-line text dump. Nothing is checked: ids, dates and status are stored
 * exactly as given, and null stays null.
 */
package com.lanbelor.ehr.base.plugin.trsclient.data;

import java.io.Serializable;

public class TreatmentData implements Serializable {

	/**
	 * Fixed stream version for Java serialization; a serialized object deserializes only into a
	 * class that declares the same value, so keep it unless old stored objects are meant to stop
	 * loading.
	 */
	private static final long serialVersionUID = 703235500160011787L;
	
	/**
	 * Known status values; the status field is a plain String that no code here compares against
	 * these constants, so setStatus keeps any other text as is.
	 */
	public static final String STATUS_ACTIVE = "ACTIVE";
	public static final String STATUS_INVALIDATED = "INVALIDATED";  
	public static final String STATUS_INACTIVE = "INACTIVE"; 
	public static final String STATUS_IGNORED = "IGNORED";
	
	private String identMethod = null;
	private String providerOid = null;
	private String providerDelegatorOid = null;
	
	private String id = null;
	private String patientId = null;
	private String type = null;
	private String creationDate = null;
	private String status = null;
	/**
	 * Starts false and changes only through setExpired; no code here derives it from
	 * expirationDate.
	 */
	private boolean expired = false;
	private String expirationDate = null;

	
	//******************* CONSTRUCTORS *******************
	
	public TreatmentData() {
		
	}
	
	
	/**
	 * Sets eight of the ten fields; expired stays false and expirationDate stays null until their
	 * setters are called. The parameter order differs from the field order: id comes first and
	 * creationDate last.
	 */
	public TreatmentData(String id, String status, String identMethod, String type, String patientId, String providerOid, String providerDelegatorOid, String creationDate) {
		this.identMethod = identMethod;
		this.providerOid = providerOid;
		this.providerDelegatorOid = providerDelegatorOid;
		
		this.id = id;
		this.patientId = patientId;
		this.type = type;
		this.creationDate = creationDate;
		this.status = status;
	}
	
	
	public String getIdentMethod() {
		return identMethod;
	}
	
	public void setIdentMethod(String identMethod) {
		this.identMethod = identMethod;
	}
	
	
	public String getProviderOid() {
		return providerOid;
	}

	
	public void setProviderOid(String providerOid) {
		this.providerOid = providerOid;
	}
	
	
	public String getPatientId() {
		return patientId;
	}
	
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	
	public String getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	

	public String getStatus() {
		return status;
	}

	
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	public String getProviderDelegatorOid() {
		return providerDelegatorOid;
	}

	
	public void setProviderDelegatorOid(String providerDelegatorOid) {
		this.providerDelegatorOid = providerDelegatorOid;
	}
	

	public String getID() {
		return id;
	}
	
	
	public void setID(String id) {
		this.id = id;
	}
	
	
	public boolean isExpired() {
		return expired;
	}

	
	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	
	public String getExpirationDate() {
		return expirationDate;
	}

	
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	
	/**
	 * Writes one "name: value" line per field, each ending in a newline, the last included; string
	 * concatenation prints null fields as the text null, so status ACTIVE with no expiry date
	 * gives "status: ACTIVE" and "expirationDate: null".
	 */
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("identMethod: " + identMethod);
		stringBuilder.append("\n");
		stringBuilder.append("providerOid: " + providerOid);
		stringBuilder.append("\n");
		stringBuilder.append("providerDelegatorOid: " + providerDelegatorOid);
		stringBuilder.append("\n");
		stringBuilder.append("id: " + id);
		stringBuilder.append("\n");
		stringBuilder.append("patientId: " + patientId);
		stringBuilder.append("\n");
		stringBuilder.append("type: " + type);
		stringBuilder.append("\n");
		stringBuilder.append("creationDate: " + creationDate);
		stringBuilder.append("\n");
		stringBuilder.append("status: " + status);
		stringBuilder.append("\n");
		stringBuilder.append("expired: " + expired);
		stringBuilder.append("\n");
		stringBuilder.append("expirationDate: " + expirationDate);
		stringBuilder.append("\n");
		return stringBuilder.toString();
	}
}
