/*
 * Holds one row of SOO data: patient and encounter IDs with their donor (alte) counterparts, start
 * and end dates, a message ID, a touch timestamp, and either a message type or a mode. The
 * handlers use the message-type constructor, which stamps the touch time from the clock. The other
 * constructor takes pk, mode and a given touch time and sets no type. asJson exports only the
 * mode-side fields, so it needs a mode to be set.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.base;

import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SOOEntry implements sooEntryI {

	public enum SOOMsgType {A09,A10,A40,A45,A11,A42,StoreEncounter};

	/**
	 * Only S and E have string helpers below; B has none.
	 */
	public enum SOOMode {S, E, B}

	/** S -> SOO */
	public static String getModeForSOO() {
		return SOOMode.S.name();
	}
	
	/** E -> Encounter */
	public static String getModeForEncounter() {
		return SOOMode.E.name();
	}


	private String pk=null;

	private String KISPatientID=null;

	private String alteKISPatientID=null;

	private String Encounter=null;

	private String alteEncounter=null;
	
	private String startDate=null;

	private String endDate=null;
	
	private String MessageID=null;

	private String touchDateTime=null;
	
	private SOOMsgType type;

	private SOOMode mode;

	/**
	 * Takes the touch time as given and leaves type, alteKISPatientID and alteEncounter null;
	 * messageID comes after the dates here, as in the other constructor, but pk and mode follow
	 * it.
	 */
	public SOOEntry(String kISPatientID,
			String encounter,
			String startDate,
			String endDate,
			String messageID,
			String touchTs,
			String pk,
			SOOMode mode) {
		super();
		KISPatientID = kISPatientID;
		Encounter = encounter;
		this.startDate = startDate;
		this.endDate = endDate;
		this.touchDateTime = touchTs;
		MessageID = messageID;
		this.pk=pk;
		this.mode=mode;
	}


	public SOOEntry(String kISPatientID,
			String alteKISPatientID,
			String encounter,
			String alteEncounter,
			String startDate,
			String endDate,
			String messageID,
			SOOMsgType type) {
		super();
		KISPatientID = kISPatientID;
		this.alteKISPatientID = alteKISPatientID;
		Encounter = encounter;
		this.alteEncounter = alteEncounter;
		this.startDate = startDate;
		this.endDate = endDate;
		MessageID = messageID;
		this.type = type;
		setTouchDateTime(createTimestamp());
	}


	/**
	 * Shared by all entries; format calls lock on it because SimpleDateFormat keeps mutable state
	 * and is not safe for concurrent use.
	 */
	private static SimpleDateFormat tssdf = new SimpleDateFormat("yyyyMMddHHmmss");

	static {
		// Fixed to UTC so that stamps do not depend on the server's default time zone.
		tssdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Jetzt holen.
	 * @return format = yyyyMMddHHmmss
	 */
	public String createTimestamp() {
		long datetime = System.currentTimeMillis();
		Date d = new Date(datetime);
		synchronized (tssdf) {
			return tssdf.format(d);
		}
	}


	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public SOOMsgType getMsgType() {
		return type;
	}

	public void setMsgType(SOOMsgType type) {
		this.type = type;
	}
	
	public SOOMode getMsgMode() {
		return mode;
	}

	public void setMsgMode(SOOMode mode) {
		this.mode = mode;
	}

	@Override
	public String getKISPatientID() {
		return KISPatientID;
	}

	public void setKISPatientID(String kISPatientID) {
		KISPatientID = kISPatientID;
	}

	public String getAlteKISPatientID() {
		return alteKISPatientID;
	}

	public void setAlteKISPatientID(String alteKISPatientID) {
		this.alteKISPatientID = alteKISPatientID;
	}

	@Override
	public String getEncounter() {
		return Encounter;
	}

	public void setEncounter(String encounter) {
		Encounter = encounter;
	}

	public String getAlteEncounter() {
		return alteEncounter;
	}

	public void setAlteEncounter(String alteEncounter) {
		this.alteEncounter = alteEncounter;
	}

	public String getStartDatum() {
		return startDate;
	}

	public void setStartDatum(String startDatum) {
		this.startDate = startDatum;
	}

	/**
	 * Compares the dates as numbers, not as text: start "100" and end "99" give 100 <= 99, which
	 * is false, while string order would put "100" first. Null or empty input throws, and any
	 * value Long.parseLong rejects, such as one with separators or one too long for a long, throws
	 * NumberFormatException.
	 */
	public static boolean isStartDateLessThanOrEqualEndDate(String startD, String endD) throws Exception {
		if (startD==null || startD.length()==0) {
			throw new Exception("startDate ["+startD+"] is null.");
		}
		if (endD==null || endD.length()==0) {
			throw new Exception("endDate ["+endD+"] is null.");
		}
		long startDL=Long.parseLong(startD);
		long endDL=Long.parseLong(endD);
		return (startDL <= endDL);
	}
		
	public String getEndDatum() {
		return endDate;
	}

	public void setEndDatum(String endDatum) {
		this.endDate = endDatum;
	}

	public String getMessageID() {
		return MessageID;
	}

	public void setMessageID(String messageID) {
		MessageID = messageID;
	}

	public String getTouchDateTime() {
		return touchDateTime;
	}

	public void setTouchDateTime(String touchDateTime) {
		this.touchDateTime = touchDateTime;
	}
	
	/**
	 * Reads the same field as getMsgType.
	 */
	public SOOMsgType getType() {
		return type;
	}

	@Override
	public String toString() {
		// The donor encounter appears under the label oldEncounter here, not under its field name.
		return "SOOEntry [\n pk="+pk
				+",\n KISPatientID=" + KISPatientID
				+",\n alteKISPatientID="+alteKISPatientID
				+",\n Encounter="+Encounter
				+",\n oldEncounter="+alteEncounter
				+",\n startDate="+startDate
				+",\n endDate="+endDate
				+",\n MessageID="+MessageID
				+",\n touchDateTime="+touchDateTime  
				+",\n mode="+mode
				+",\n type="+type
				+"]";
	}

	/**
	 * Writes pk, patient and encounter IDs, dates, touch time, message ID and mode; the donor IDs
	 * and the message type are left out.
	 */
	public JSONObject asJson() throws JSONException {
		JSONObject jdata=new JSONObject();
		jdata.put("PK", getPk());
		jdata.put("KISPatientID", getKISPatientID());
		jdata.put("Encounter", getEncounter());
		jdata.put("StartDate", getStartDatum());
		jdata.put("EndDate", getEndDatum());
		jdata.put("TouchDateTime", getTouchDateTime());
		jdata.put("MessageID", getMessageID());
		// Throws NullPointerException when mode is null, which is the case for entries built with
		// the message-type constructor until setMsgMode is called.
		jdata.put("Mode", getMsgMode().name());
		return jdata;
	}
}
