/*
 * Client-side holder for one audit event record. It keeps 17 field values in the positional values
 * array inherited from ClientDtoBase, next to a parallel modified byte array. Each typed setter
 * writes its slot and sets the matching flag to 1, and each getter casts the slot back to its
 * type. The int constants name the slots. setDtoValue takes a slot number and an untyped value and
 * routes them to the right setter, converting other number forms for the two Integer fields.
 * dtoDictIndex and dtoGroupIndex tie each instance to the AuditEventDto entry of group 17.
 */
package com.melvitro.cldtoa2r2.a2r2;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.shared.DtoDictA2R2;

import java.io.Serializable;
import java.util.Date;

public class AuditEventClientDto extends ClientDtoBase implements
		Serializable{

	private static final long serialVersionUID = 1L;
	

	
	/**
	 * Slot indexes into values and modified. They must match the positions 0 to 16 declared for
	 * AuditEventDto in the group metadata.
	 */
	public static final int Pk = 0;

	public static final int MsgID = 1;

	public static final int PatID = 2;

	public static final int Datetime = 3;

	public static final int EventType = 4;

	public static final int Result = 5;

	public static final int SrcID = 6;

	public static final int AuditSrcType = 7;

	public static final int SiteID = 8;

	public static final int SrcIPAddrChain = 9;

	public static final int DestID = 10;

	public static final int DestIPAddr = 11;

	public static final int UserID = 12;

	public static final int UserRole = 13;

	public static final int TrID = 14;

	public static final int ErrorMsg = 15;

	public static final int Xml = 16;

	// Constructor
	public AuditEventClientDto() {
		// Both arrays start with 17 slots, all values null and all flags 0, so no field counts as
		// modified until a setter runs.
		values = new Object[17];
		modified = new byte[17];
		dtoDictIndex = DtoDictA2R2.AuditEventDto;
		dtoGroupIndex = 17;
	}
	// Constructor
	public AuditEventClientDto(Object[] values,byte[] modified,Object[] childsParents) {
		// Keeps the caller's arrays without copying them, so changes made through either side are
		// shared. childsParents is accepted but not stored, which leaves the inherited field as it
		// was.
		this.values = values;
		this.modified = modified;
		dtoDictIndex = DtoDictA2R2.AuditEventDto;
		dtoGroupIndex = 17;
	}
	// Constructor
	public AuditEventClientDto(ClientDtoBase dto) {
		// Takes whatever arrays the other DTO's getters return and keeps its dtoDictIndex, giving
		// typed access to that state. The group index is set to 17 no matter what the source had.
		values = dto.getValues();
		modified = dto.getModified();
		childsParents = dto.getChildsParents();
		childEndIndex = dto.getChildEndIndex();
		dtoDictIndex = dto.getDtoDictIndex();
		dtoGroupIndex = 17;
	}
 

	public String getPk() {
		return (String) values[0];
	}

	public void setPk(String pk) {
		modified[0] = 1;
		values[0] = pk;
	}

	public String getMsgID() {
		return (String) values[1];
	}

	public void setMsgID(String msgID) {
		modified[1] = 1;
		values[1] = msgID;
	}

	public String getPatID() {
		return (String) values[2];
	}

	public void setPatID(String patID) {
		modified[2] = 1;
		values[2] = patID;
	}

	public Date getDatetime() {
		return (Date) values[3];
	}

	public void setDatetime(Date datetime) {
		modified[3] = 1;
		values[3] = datetime;
	}

	/**
	 * Unboxes directly, so a slot that is still null throws NullPointerException. Use getEventType
	 * when the value may be absent.
	 */
	public int getEventTypeIntValue() {
		return ((Integer) values[4]).intValue();
	}
	public Integer getEventType() {
		return (Integer) values[4];
	}	

	public void setEventType(int EventType) {
		modified[4] = 1;
		values[4] = new Integer(EventType);
	}
	public void setEventType(Integer EventType) {
		modified[4] = 1;
		values[4] = EventType;
	}

	/**
	 * Throws NullPointerException on a null slot, just like getEventTypeIntValue.
	 */
	public int getResultIntValue() {
		return ((Integer) values[5]).intValue();
	}	
	public Integer getResult() {
		return (Integer) values[5];
	}

	public void setResult(int Result) {
		modified[5] = 1;
		values[5] = new Integer(Result);
	}
	public void setResult(Integer Result) {
		modified[5] = 1;
		values[5] = Result;
	}

	public String getSrcID() {
		return (String) values[6];
	}

	public void setSrcID(String srcID) {
		modified[6] = 1;
		values[6] = srcID;
	}

	public String getAuditSrcType() {
		return (String) values[7];
	}

	public void setAuditSrcType(String auditSrcType) {
		modified[7] = 1;
		values[7] = auditSrcType;
	}

	public String getSiteID() {
		return (String) values[8];
	}

	public void setSiteID(String siteID) {
		modified[8] = 1;
		values[8] = siteID;
	}

	public String getSrcIPAddrChain() {
		return (String) values[9];
	}

	public void setSrcIPAddrChain(String srcIPAddrChain) {
		modified[9] = 1;
		values[9] = srcIPAddrChain;
	}

	public String getDestID() {
		return (String) values[10];
	}

	public void setDestID(String destID) {
		modified[10] = 1;
		values[10] = destID;
	}

	public String getDestIPAddr() {
		return (String) values[11];
	}

	public void setDestIPAddr(String destIPAddr) {
		modified[11] = 1;
		values[11] = destIPAddr;
	}

	public String getUserID() {
		return (String) values[12];
	}

	public void setUserID(String userID) {
		modified[12] = 1;
		values[12] = userID;
	}

	public String getUserRole() {
		return (String) values[13];
	}

	public void setUserRole(String userRole) {
		modified[13] = 1;
		values[13] = userRole;
	}

	public String getTrID() {
		return (String) values[14];
	}

	public void setTrID(String trID) {
		modified[14] = 1;
		values[14] = trID;
	}

	public String getErrorMsg() {
		return (String) values[15];
	}

	public void setErrorMsg(String errorMsg) {
		modified[15] = 1;
		values[15] = errorMsg;
	}

	public byte[] getXml() {
		return (byte[]) values[16];
	}
	public void setXml(byte[] xml) {
		modified[16] = 1;
		values[16] = xml;
	}

	
	public Object[] getValues() {
		return values;
	}  
	/**
	 * The modified array is not replaced here, so the new values array has to keep the 17-slot
	 * layout for the setters, getters and flags to line up.
	 */
	public void setValues(Object[] values) {
		setAllModifiedFields(true);
		this.values = values;
	}
    /**
     * Unknown tags throw a checked Exception. For String, Date or byte[] slots, a value of the
     * wrong type fails with ClassCastException, while null is accepted, clears the slot and still
     * marks it modified.
     */
    public void setDtoValue(int tag, Object value)throws Exception {

        if(tag==Pk)
          {setPk((String)
          value);} else if(tag==MsgID)
          {setMsgID((String)
          value);} else if(tag==PatID)
          {setPatID((String)
          value);} else if(tag==Datetime)
          {setDatetime((java.util.Date)
          value);} else if(tag== EventType)
          {
        	  if( value instanceof Integer ) {
        		  setEventType((Integer) value);
        	  }
        	  else {
        		  // A non-Integer value is converted through its string form. A Long 7 or the
        		  // string "7" becomes Integer 7, but 7.5 or null produce "7.5" or "null" and
        		  // throw NumberFormatException.
        		  setEventType(new Integer(""+value));
        	  }
        }
        else if(tag==Result)
        {
        	  if( value instanceof Integer ) {
        		  setResult((Integer) value);
        	  }
        	  else {
        		  // Same conversion as for EventType, so a Short 2 is stored as Integer 2 and a
        		  // value with no integer text form throws NumberFormatException.
        		  setResult(new Integer(""+value));
        	  }
        }
        else if(tag==SrcID)  
          {setSrcID((String)
          value);} else if(tag==AuditSrcType)
          {setAuditSrcType((String)
          value);} else if(tag==SiteID)
          {setSiteID((String)
          value);} else if(tag==SrcIPAddrChain)
          {setSrcIPAddrChain((String)
          value);} else if(tag==DestID)
          {setDestID((String)
          value);} else if(tag==DestIPAddr)
          {setDestIPAddr((String)
          value);} else if(tag==UserID)
          {setUserID((String)
          value);} else if(tag==UserRole)
          {setUserRole((String)
          value);} else if(tag==TrID)
          {setTrID((String)
          value);} else if(tag==ErrorMsg)
          {setErrorMsg((String)
          value);} 
          else
          if(tag==Xml)
          {setXml((byte[])value);} 
          else
        	  throw new Exception("Unknown AuditEventClientDto Tag:"+tag);
    }	
}
