/*
 * Mutable holder for six identifier strings that copies them field for field into two separate
 * web-service types, Oids and OidCT. SessionManager fills it from a hospital code's attributes and
 * returns it inside CreateSessionResponse. Any field never set stays null and is copied as null.
 */
package com.lanbelor.mdr.handler.ipack.common;

import com.lanbelor.ipack.ws._4060.sessionmodel.Oids;
import com.lanbelor.ipack.ws.common.OidCT;

public class OIDsHolder {
	protected String documentOid;
	protected String institutionOid;
	protected String namespace;
	protected String patientOid;
	protected String sendingApplicationOid;
	protected String userOid;

	public String getDocumentOid() {
		return documentOid;
	}

	public void setDocumentOid(String documentOid) {
		this.documentOid = documentOid;
	}

	public String getInstitutionOid() {
		return institutionOid;
	}

	public void setInstitutionOid(String institutionOid) {
		this.institutionOid = institutionOid;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getPatientOid() {
		return patientOid;
	}

	public void setPatientOid(String patientOid) {
		this.patientOid = patientOid;
	}

	public String getSendingApplicationOid() {
		return sendingApplicationOid;
	}

	public void setSendingApplicationOid(String sendingApplicationOid) {
		this.sendingApplicationOid = sendingApplicationOid;
	}

	public String getUserOid() {
		return userOid;
	}

	public void setUserOid(String userOid) {
		this.userOid = userOid;
	}

	/**
	 * Builds a new Oids on every call, so later setter calls on this holder do not change an
	 * object already returned.
	 */
	public Oids toOIDs(){
		Oids oids = new Oids();
		oids.setDocumentOid(this.documentOid);
		oids.setInstitutionOid(this.institutionOid);
		oids.setNamespace(this.namespace);
		oids.setPatientOid(this.patientOid);
		oids.setSendingApplicationOid(this.sendingApplicationOid);
		oids.setUserOid(this.userOid);
		return oids;
	}

	/**
	 * Performs the same field-for-field copy as toOIDs, but into OidCT. A field added to the
	 * holder has to be added to both conversions.
	 */
	public OidCT toOidCT(){
		OidCT oidCT = new OidCT();
		oidCT.setDocumentOid(this.documentOid);
		oidCT.setInstitutionOid(this.institutionOid);
		oidCT.setNamespace(this.namespace);
		oidCT.setPatientOid(this.patientOid);
		oidCT.setSendingApplicationOid(this.sendingApplicationOid);
		oidCT.setUserOid(this.userOid);
		return oidCT;
	}
}
