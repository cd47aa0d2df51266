/*
 * Serializable result of queryTRC. It holds a status and message, the same date, type, identifiers
 * and authentication method that TRCStoreRq carries, and a TRCStatus. Fields are set either
 * through the eight-argument constructor or through setters, and none is validated, so a caller
 * should check rspStatus before relying on the other fields.
 */
package com.lanbelor.ehr.ws.remoting.trc;

import java.io.Serializable;
import java.util.Date;

public class TRCQueryRsp implements Serializable{

	private static final long serialVersionUID = -5487580305089354443L;

	/**
	 * Starts null when the no-argument constructor is used, so a response built that way reports
	 * neither ERROR nor SUCCESS until it is set.
	 */
	private TRCRspStatus rspStatus = null;
	
	private String rspStatusMessage = null;
	
	private Date treatmentReleationDate;
	
	private TRCType releationType;
	
	private String HpOID;
	
	private String PatID;
	
	private HPAuthnMethods HPAuthnMethod;

	/**
	 * Whether the entry is Valid or Invalidated; kept separate from rspStatus, which reports the
	 * call's outcome.
	 */
	private TRCStatus trcStatus;

	public TRCQueryRsp() {
	}
	
	


	/**
	 * Argument order matters: hpOID and patID are both Strings, so swapping them compiles without
	 * warning.
	 */
	public TRCQueryRsp(TRCRspStatus rspStatus, String rspStatusMessage, Date treatmentReleationDate,
			TRCType releationType, String hpOID, String patID, HPAuthnMethods hPAuthnMethod, TRCStatus trcStatus) {
		super();
		this.rspStatus = rspStatus;
		this.rspStatusMessage = rspStatusMessage;
		this.treatmentReleationDate = treatmentReleationDate;
		this.releationType = releationType;
		HpOID = hpOID;
		PatID = patID;
		HPAuthnMethod = hPAuthnMethod;
		this.trcStatus = trcStatus;

	}
	
	
	


	public TRCRspStatus getRspStatus() {
		return rspStatus;
	}


	public void setRspStatus(TRCRspStatus rspStatus) {
		this.rspStatus = rspStatus;
	}


	public String getRspStatusMessage() {
		return rspStatusMessage;
	}


	public void setRspStatusMessage(String rspStatusMessage) {
		this.rspStatusMessage = rspStatusMessage;
	}


	public TRCStatus getTrcStatus() {
		return trcStatus;
	}

	public void setTrcStatus(TRCStatus trcStatus) {
		this.trcStatus = trcStatus;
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
