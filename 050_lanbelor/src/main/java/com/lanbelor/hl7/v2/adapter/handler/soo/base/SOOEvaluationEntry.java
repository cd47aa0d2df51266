/*
 * Holds a patient ID, an encounter and an optional compare date for an evaluation request. It
 * implements sooEntryI, so SOOEntryValidator's patient and encounter checks accept it, and asJson
 * exports the three fields.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.base;

import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

public class SOOEvaluationEntry implements sooEntryI {

	private String KISPatientID =null;
	private String Encounter=null;
	private String CompareDate=null;

	/**
	 * Leaves CompareDate null, which SOOEntryValidator.validateCompareDatum rejects.
	 */
	public SOOEvaluationEntry(String kISPatientID, String encounter) {
		super();
		KISPatientID = kISPatientID;
		Encounter = encounter;
	}

	public SOOEvaluationEntry(String kISPatientID, String encounter, String compareDate) {
		super();
		KISPatientID = kISPatientID;
		Encounter = encounter;
		CompareDate = compareDate;
	}

	@Override
	public String getKISPatientID() {
		return KISPatientID;
	}

	public void setKISPatientID(String kISPatientID) {
		KISPatientID = kISPatientID;
	}

	@Override
	public String getEncounter() {
		return Encounter;
	}

	public void setEncounter(String encounter) {
		Encounter = encounter;
	}

	public String getCompareDate() {
		return CompareDate;
	}

	public void setCompareDate(String compareDate) {
		CompareDate = compareDate;
	}

	@Override
	public String toString() {
		return "SOOEvaluationEntry [KISPatientID=" + KISPatientID + ", Encounter=" + Encounter + ", CompareDate="
				+ CompareDate + "]";
	}
	
	/**
	 * Keys match the field names, and the values come straight from the getters without any
	 * checks, so unset fields are put as null.
	 */
	public JSONObject asJson() throws JSONException {
		JSONObject jdata=new JSONObject();
		jdata.put("KISPatientID", getKISPatientID());
		jdata.put("Encounter", getEncounter());
		jdata.put("CompareDate", getCompareDate());
		return jdata;
	}
	
}
