/*
 * Serializable request passed to both storeTRC and invalidateTRC. It carries a date, a TRCType,
 * the HpOID and PatID identifiers and an HPAuthnMethods value. Fields may be filled by the
 * five-argument constructor or one by one through setters, and none is checked, so any of them may
 * be null.
 */
package com.lanbelor.ehr.ws.remoting.trc;

import java.io.Serializable;
import java.util.Date;

public class TRCStoreRq implements Serializable{

	private static final long serialVersionUID = 1L;

	private Date treatmentReleationDate;
	
	private TRCType releationType;
	
	private String HpOID;
	
	private String PatID;
	
	private HPAuthnMethods HPAuthnMethod;
	
	
	

	public TRCStoreRq() {
	}

	
	/**
	 * hpOID comes before patID and both are Strings, so the compiler cannot catch them being
	 * swapped.
	 */
	public TRCStoreRq(Date treatmentReleationDate, TRCType releationType, String hpOID, String patID,
			HPAuthnMethods hPAuthMethod) {
		super();
		this.treatmentReleationDate = treatmentReleationDate;
		this.releationType = releationType;
		HpOID = hpOID;
		PatID = patID;
		HPAuthnMethod = hPAuthMethod;
	}



	public Date getTreatmentReleationDate() {
		return treatmentReleationDate;
	}


	public void setTreatmentReleationDate(Date treatmentReleationDate) {
		this.treatmentReleationDate = treatmentReleationDate;
	}


	public TRCType getReleationType() {
		return releationType;
	}


	public void setReleationType(TRCType releationType) {
		this.releationType = releationType;
	}


	public String getHpOID() {
		return HpOID;
	}


	public void setHpOID(String hpOID) {
		HpOID = hpOID;
	}


	public String getPatID() {
		return PatID;
	}


	public void setPatID(String patID) {
		PatID = patID;
	}


	public HPAuthnMethods getHPAuthnMethod() {
		return HPAuthnMethod;
	}


	public void setHPAuthnMethod(HPAuthnMethods hPAuthnMethod) {
		HPAuthnMethod = hPAuthnMethod;
	}


	 
	
}
