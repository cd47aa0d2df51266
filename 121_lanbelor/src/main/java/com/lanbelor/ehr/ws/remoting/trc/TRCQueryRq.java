/*
 * Serializable request that queryTRC receives, holding the HP_OID and PatID identifiers. Both stay
 * null unless the two-argument constructor or the setters fill them.
 */
package com.lanbelor.ehr.ws.remoting.trc;

import java.io.Serializable;

public class TRCQueryRq implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String HP_OID;
	private String  PatID;
	
	
	public TRCQueryRq() {
	}
	
	
	public TRCQueryRq(String hP_OID, String patID) {
		super();
		HP_OID = hP_OID;
		PatID = patID;
	}


	public String getHP_OID() {
		return HP_OID;
	}


	public void setHP_OID(String hP_OID) {
		HP_OID = hP_OID;
	}


	public String getPatID() {
		return PatID;
	}


	public void setPatID(String patID) {
		PatID = patID;
	}
}
