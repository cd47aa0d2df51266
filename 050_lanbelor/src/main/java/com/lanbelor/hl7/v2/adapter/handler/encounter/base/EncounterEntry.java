/*
 * Carries the values of one encounter or patient message, such as IDs, flags, discharge date and
 * message ID, from parsing to validation and caching. Each constructor fills the fields one
 * message type needs, and EncounterEntryValidator later picks its checks from msgType. All
 * constructors except the first stamp touchDateTime with the current UTC time. asJson turns the
 * entry into a JSON object, and dumpValues copies that object, plus any donor IDs, into the
 * transaction's cache under "Document_" keys.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter.base;

import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class EncounterEntry {
    /**
     * The constant stored in msgType decides which fields EncounterEntryValidator requires;
     * EncounterInfo is the only one that falls to its default branch.
     */
    public enum EncounterMsgType { SOOStart, SOOEnd, A42, StoreEncounter, EncounterInfo, A40, A45, A03 };

    private String Encounter			=null;
    
	private String KISPatientID			=null;
    private String alteKISPatientID		=null;
    
    private String alteEncounter		=null;	// optional
    
    /**
     * Tri-state: true for SOOStart, false for SOOEnd, null when the message does not carry an SOO
     * state.
     */
    private Boolean soo					=null;
    /**
     * These start as false, but the constructors and setters accept null, so validateIsIdent and
     * validateIsInPatient can still fail.
     */
    private Boolean isIdentB			=false;
    private Boolean isInPatientB		=false;

    private String discharedDate		=null;

    private String MessageID			=null;
    private String touchDateTime		=null;

    private EncounterMsgType msgType;
    
	
    /**
     * Info-only entry: message ID and touch timestamp stay null, and soo is boxed from a
     * primitive, so it is never null here.
     */
    public EncounterEntry(String encounter, String KISPatientID, Boolean isIdent, Boolean isInpatient, String discharedDate, boolean isSoo) {
		this.Encounter=encounter;
		this.KISPatientID=KISPatientID;
		this.isIdentB=isIdent;
		this.isInPatientB=isInpatient;
		this.discharedDate=discharedDate;
		this.soo=isSoo;
		this.msgType=EncounterMsgType.EncounterInfo;
	}	
    /**
     * Patient-level entry with the current and the merged patient ID; Encounter and alteEncounter
     * stay null.
     */
    public EncounterEntry(String KISPatientID, String alteKISPatientID, String messageID, EncounterMsgType msgType) {
		this.KISPatientID=KISPatientID;
		this.alteKISPatientID=alteKISPatientID;
		this.MessageID=messageID;
		this.msgType=msgType;
		setTouchDateTime(createTimestamp());
	}	
    public EncounterEntry(String KISPatientID, String alteKISPatientID, String encounter, String messageID, EncounterMsgType msgType) {
		this.KISPatientID=KISPatientID;
		this.alteKISPatientID=alteKISPatientID;
		this.Encounter=encounter;
		this.MessageID=messageID;
		this.msgType=msgType;
		setTouchDateTime(createTimestamp());
	}	
    /**
     * soo is derived from msgType rather than passed in, so entries built here with SOOStart or
     * SOOEnd always pass validateSOOStart or validateSOOEnd.
     */
    public EncounterEntry(String encounter, String alteEncounter, String KISPatientID, Boolean isIdent, Boolean isInpatient, String discharedDate, String messageID, EncounterMsgType msgType) {
		this.Encounter=encounter;
		this.alteEncounter=alteEncounter;
		this.KISPatientID=KISPatientID;
		this.isIdentB=isIdent;
		this.isInPatientB=isInpatient;
		this.discharedDate=discharedDate;
		if (msgType==EncounterMsgType.SOOStart)
			this.soo=true;
		else if (msgType==EncounterMsgType.SOOEnd)
			this.soo=false;
		else
			this.soo=null;
		this.MessageID=messageID;
		this.msgType=msgType;
		setTouchDateTime(createTimestamp());
	}	
    
	
	public	final	Boolean	getSoo() {
		return soo;
	}


	public	final	void setSoo(Boolean soo) {
		this.soo = soo;
	}


	public	final	Boolean	isIdent() {
		return isIdentB;
	}


	public	final	void setIdent(Boolean isIdent) {
		this.isIdentB = isIdent;
	}


	public	final	Boolean	isInPatient() {
		return isInPatientB;
	}


	public	final	void setInPatient(Boolean isInPatient) {
		this.isInPatientB = isInPatient;
	}

	
	public	final	String getDischargedDate() {
		return discharedDate;
	}
	public	final	void setdischaredDate(String discharedDate) {
		this.discharedDate = discharedDate;
	}	
	
	
	
    /**
     * One formatter shared by all instances, fixed to UTC so timestamps do not depend on the host
     * zone.
     */
    private static SimpleDateFormat tssdf=new SimpleDateFormat("yyyyMMddHHmmss");
    static {
    	tssdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    }
  
	// auxiliaries
    public	String	createTimestamp() {
	    	long datetime=System.currentTimeMillis();
	        Date d=new Date(datetime);
    		synchronized (tssdf) { return tssdf.format(d); }
    		}

	public EncounterMsgType getMsgType() {
		return msgType;
	}
	public void setMsgType(EncounterMsgType msgType) {
		this.msgType = msgType;
	}
	public String getKISPatientID() {
		return KISPatientID;
	}
	public void setKISPatientID(String KISPatientID) {
		this.KISPatientID = KISPatientID;
	}
	public String getAlteKISPatientID() {
		return alteKISPatientID;
	}
	public void setAlteKISPatientID(String alteKISPatientID) {
		this.alteKISPatientID = alteKISPatientID;
	}
	public String getEncounter() {
		return Encounter;
	}
	public void setEncounter(String encounter) {
		this.Encounter = encounter;
	}	
	public String getAlteEncounter() {
		return alteEncounter;
	}
	public void setAlteEncounter(String alteEncounter) {
		this.alteEncounter = alteEncounter;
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
	 * The validator puts this text into its debug log and error messages; msgType.name() throws if
	 * msgType was set to null.
	 */
	@Override
	public	String	toString() {
		return
			  "SOOEntry [\n"
			+ " Encounter="+Encounter+",\n"
			+ " pid="+KISPatientID+",\n"
			+ " old-pid="+alteKISPatientID+"\n"
			+ " oldEncounter="+alteEncounter+",\n"
			+ " discharedDate="+discharedDate+",\n"
			+ " isInpatient="+isInPatientB+",\n"
			+ " isIdent="+isIdentB+",\n"
			+ " soo="+soo+",\n"
			+ " MessageID="+MessageID+",\n"
			+ " touchDateTime="+touchDateTime+",\n"
			+ " msgType="+msgType.name()+"]";
		}
	
	/**
	 * The Boolean fields are turned into strings, so a null flag is stored as "null". Mode comes
	 * from the enum name. The alte* fields are left out here and added separately by dumpValues.
	 */
	public	JSONObject	asJson() throws JSONException {
		JSONObject jdata=new JSONObject();
		jdata.put("Encounter", getEncounter());
		jdata.put("pid", getKISPatientID());
		jdata.put("discharedDate", getDischargedDate());
		jdata.put("isInPatient", ""+isInPatient());
		jdata.put("isIdent", ""+isIdent());
		jdata.put("soo", ""+getSoo());
		jdata.put("TouchDateTime", getTouchDateTime());
		jdata.put("MessageID", getMessageID());
		jdata.put("Mode", getMsgType().name());
		return jdata;
		}
	
	
    /**
     * Every cache key gets the "Document_" prefix, and a null value is stored as an empty string,
     * so readers never see a missing value for a stored key.
     */
    private void		_storeCache(String key, String value, SusiTransactionInstance trans) {
	    	String cKey="Document_"+key;
	    	String tmp=value==null?"":value;
	    	trans.data().storeCachedObject(cKey,tmp);
	    	trans.stl().debug("stored cache key ["+cKey+"] value ["+tmp+"]");
	    	}
	
	
    /**
     * Each key of asJson is read back with getString and cached. The donor keys are written only
     * when the matching alte* field is set. Any exception is logged as a warning and stops the
     * loop, and keys stored before it remain in the cache.
     */
    public	void	dumpValues(SusiTransactionInstance trans) {
    		try {
    			JSONObject jo=asJson();
    			trans.stl().debug("asJson:"+jo);
    			Iterator<String>	keys=jo.keys();
    			for	(;keys.hasNext();) {
    				String	key=keys.next();
    				String	val=jo.getString(key);
    				_storeCache(key,val, trans);
    				}
    			if	(getAlteKISPatientID()!=null)
    				_storeCache("donorPid", getAlteKISPatientID(), trans);
    			if	(getAlteEncounter()!=null)
    				_storeCache("donorEncounter", getAlteEncounter(), trans);
    			}
    		catch	(Exception e) {
    			trans.stl().warn(e);
    			}
    		}
}
