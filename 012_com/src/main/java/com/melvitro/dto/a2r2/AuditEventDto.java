/*
 * AuditEventDto holds one audit event record as a flat Object array of 17 slots, with a parallel
 * byte array that flags each slot a setter has written. The int constants name the slots, and
 * several parts use them: the typed getters and setters, the tag dispatch in setDtoValue, the
 * filter built in createFilterElement and the text dump. The dto has no related dtos, so every
 * related-dto accessor throws. Serialization is left wholly to DtoBase.
 */
package com.melvitro.dto.a2r2;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;

import jakarta.xml.bind.annotation.XmlType;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

@XmlType(namespace = "http://server.wsdl.lanbelor.com/", name ="auditEventDto")
public class AuditEventDto extends DtoBase implements Externalizable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is a slot index into both values and modified, and doubles as the tag for
	 * setDtoValue and the column number in createFilterElement; the range 0 to 16 must match the
	 * array length 17 used in the constructor.
	 */
	public final static int          Pk               = 0;
	public final static int          MsgID            = 1;
	public final static int          PatID            = 2;
	public final static int          Datetime         = 3;
	public final static int          EventType        = 4;
	public final static int          Result           = 5;
	public final static int          SrcID            = 6;
	public final static int          AuditSrcType     = 7;
	public final static int          SiteID           = 8;
	public final static int          SrcIPAddrChain   = 9;
	public final static int          DestID           = 10;
	public final static int          DestIPAddr       = 11;
	public final static int          UserID           = 12;
	public final static int          UserRole         = 13;
	public final static int          TrID             = 14;
	public final static int          ErrorMsg         = 15;
	public final static int          Xml              = 16;

	//~--- constructors ---------------------------------------------------------

	public AuditEventDto() {
		// Both arrays are sized 17, one per constant from Pk to Xml, so adding a field means
		// raising both sizes and adding a constant; dtoGroupIndex 17 is the same group number the
		// A2R2 creator factory assigns.
		values        = new Object[17];
		modified      = new byte[17];
		dtoDictIndex  = 0;
		dtoGroupIndex = 17;
	}

	/**
	 * The given arrays are stored as they are, not copied, so they must have length 17 and stay
	 * shared with the caller; childsParents is not stored.
	 */
	public AuditEventDto(Object[] values, byte[] modified, Object[] childsParents) {
		this.values   = values;
		this.modified = modified;
		dtoDictIndex  = 0;

		dtoGroupIndex = 17;
	}

	//~--- get/set --------------------------------------------------------------

	public String getPk() {
		return (String) values[Pk];
	}
			/**
			 * Every setter flags the slot as modified before storing, so even setting null counts
			 * as a change.
			 */
			public void setPk( String pk) {
				modified[Pk] = 1;
				values[Pk] = pk;
	}

	public String getMsgID() {
		return (String) values[MsgID];
	}
			public void setMsgID( String msgID) {
				modified[MsgID] = 1;
				values[MsgID] = msgID;
	}

	public String getPatID() {
		return (String) values[PatID];
	}
			public void setPatID( String patID) {
				modified[PatID] = 1;
				values[PatID] = patID;
	}

	public Date getDatetime() {
		return (Date) values[Datetime];
	}
			public void setDatetime( Date datetime) {
				modified[Datetime] = 1;
				values[Datetime] = datetime;
	}

	/**
	 * Unboxing a null slot here throws NullPointerException; use getEventType when the value may
	 * be unset.
	 */
	public int getEventTypeIntValue() {
		return (Integer) values[EventType];
	}
	public Integer getEventType() {
		return (Integer) values[EventType];
	}
			public void setEventType(int i ) {
				modified[EventType] = 1;
				values[EventType] = new Integer( i);
	}			
			public void setEventType( Integer eventType) {
				modified[EventType] = 1;
				values[EventType] = eventType;
	}

	/**
	 * Same as getEventTypeIntValue: throws NullPointerException while Result has not been set.
	 */
	public int getResultIntValue() {
		return (Integer) values[Result];
	}
	
	public Integer getResult() {
		return (Integer) values[Result];
	}
			public void setResult(int i ) {
				modified[Result] = 1;
				values[Result] = new Integer( i);
	}			
			public void setResult( Integer result) {
				modified[Result] = 1;
				values[Result] = result;
	}

	public String getSrcID() {
		return (String) values[SrcID];
	}
			public void setSrcID( String srcID) {
				modified[SrcID] = 1;
				values[SrcID] = srcID;
	}

	public String getAuditSrcType() {
		return (String) values[AuditSrcType];
	}
			public void setAuditSrcType( String auditSrcType) {
				modified[AuditSrcType] = 1;
				values[AuditSrcType] = auditSrcType;
	}

	public String getSiteID() {
		return (String) values[SiteID];
	}
			public void setSiteID( String siteID) {
				modified[SiteID] = 1;
				values[SiteID] = siteID;
	}

	public String getSrcIPAddrChain() {
		return (String) values[SrcIPAddrChain];
	}
			public void setSrcIPAddrChain( String srcIPAddrChain) {
				modified[SrcIPAddrChain] = 1;
				values[SrcIPAddrChain] = srcIPAddrChain;
	}

	public String getDestID() {
		return (String) values[DestID];
	}
			public void setDestID( String destID) {
				modified[DestID] = 1;
				values[DestID] = destID;
	}

	public String getDestIPAddr() {
		return (String) values[DestIPAddr];
	}
			public void setDestIPAddr( String destIPAddr) {
				modified[DestIPAddr] = 1;
				values[DestIPAddr] = destIPAddr;
	}

	public String getUserID() {
		return (String) values[UserID];
	}
			public void setUserID( String userID) {
				modified[UserID] = 1;
				values[UserID] = userID;
	}

	public String getUserRole() {
		return (String) values[UserRole];
	}
			public void setUserRole( String userRole) {
				modified[UserRole] = 1;
				values[UserRole] = userRole;
	}

	public String getTrID() {
		return (String) values[TrID];
	}
			public void setTrID( String trID) {
				modified[TrID] = 1;
				values[TrID] = trID;
	}

	public String getErrorMsg() {
		return (String) values[ErrorMsg];
	}
			public void setErrorMsg( String errorMsg) {
				modified[ErrorMsg] = 1;
				values[ErrorMsg] = errorMsg;
	}

	public byte[] getXml() {
		return (byte[]) values[Xml];
	}
			public void setXml( byte[] xml) {
				modified[Xml] = 1;
				values[Xml] = xml;
	}

	//~--- methods --------------------------------------------------------------

	public Object[] getValues() {
		return values;
	}
	/**
	 * All fields are flagged modified before v replaces the array; v is assigned directly, so
	 * later changes to the caller's array show up in this dto.
	 */
	public void setValues( Object[] v) {
		setAllModifiedFields( true);
		values = v;
	}
	
	/**
	 * Dispatches a tag to the matching typed setter; a value of the wrong type for a String, Date
	 * or byte[] slot fails with ClassCastException, and a tag outside 0 to 16 throws Exception.
	 */
	public void setDtoValue( int tag, Object value) throws Exception {

		if ( tag == Pk) {
			setPk( (String) value);
		} else if ( tag == MsgID) {
			setMsgID( (String) value);
		} else if ( tag == PatID) {
			setPatID( (String) value);
		} else if ( tag == Datetime) {
			setDatetime( (Date) value);
		} else if ( tag == EventType) {
		// Non-Integer values are converted through their text, e.g. a Long 5 becomes "5" and then
		// Integer 5, while "abc" or null (which becomes "null") throws NumberFormatException.
		if ( value instanceof Integer) {
			setEventType( (Integer) value);
		} else	setEventType( new Integer(""+value)); 

		} else if ( tag == Result) {
		// Result uses the same text conversion as EventType, so "2" is stored as Integer 2.
		if ( value instanceof Integer) {
			setResult( (Integer) value);
		} else	setResult( new Integer(""+value)); 

		} else if ( tag == SrcID) {
			setSrcID( (String) value);
		} else if ( tag == AuditSrcType) {
			setAuditSrcType( (String) value);
		} else if ( tag == SiteID) {
			setSiteID( (String) value);
		} else if ( tag == SrcIPAddrChain) {
			setSrcIPAddrChain( (String) value);
		} else if ( tag == DestID) {
			setDestID( (String) value);
		} else if ( tag == DestIPAddr) {
			setDestIPAddr( (String) value);
		} else if ( tag == UserID) {
			setUserID( (String) value);
		} else if ( tag == UserRole) {
			setUserRole( (String) value);
		} else if ( tag == TrID) {
			setTrID( (String) value);
		} else if ( tag == ErrorMsg) {
			setErrorMsg( (String) value);
		} else if ( tag == Xml) {
			setXml( (byte[]) value);
		} else
			throw new Exception( "Unknown AuditEventDto Tag:" + tag);
	}

	/**
	 * AuditEventDto has no related dtos, so every dtoDictIndex is rejected
	 */
	public Object getDto(int dtoDictIndex) throws Exception {
		throw new Exception("getDto .. Unknown dtoDictIndex"+dtoDictIndex);

   }

	/**
	 * obj is read only for the error message, so every call throws, and a null obj throws
	 * NullPointerException first.
	 */
	public  void addOrSetDto(DtoBase obj) throws  Exception{
		short dtoDictIndex=obj.getDtoDictIndex();
		throw new Exception("addDto .. Unknown dtoDictIndex"+dtoDictIndex);

  }

/**
 * AuditEventDto has no related dtos, so every dtoDictIndex is rejected
 */
	 public void setDto(int dtoDictIndex, Object obj) throws Exception {
		throw new Exception("addDto .. Unknown dtoDictIndex"+dtoDictIndex);
   }


	/**
	 * create a new FilterElement for this dto and assigns the given parent 
	 * fel as parent FilterElement 
	 * @param f
	 * @param parentfel
	 * @param isORRelation
	 * @return the new FilterElement
	 */
	public FilterElement createFilterElement(Filter f, FilterElement parentfel, boolean isORRelation) {
		// With a parent the new element is created as a join under it; without one it becomes a
		// top-level fetch.
		FilterElement fel = null;

		if (parentfel != null) {
			fel = f.createFetchResultAndRelationJoin(parentfel, new AuditEventDtoHandle());
		}
		else {
			fel = f.createFetchResultAndRelation(new AuditEventDtoHandle());
		}

		FilterValue fv = null; 
		FilterGroup fgrp=null;
		// Each non-null slot becomes an equality test on the column of the same index. The first
		// one found creates the group, either OR or AND as isORRelation says; later ones are added
		// with setANDValue. Example: Pk="a" and UserID="u" with isORRelation true gives an OR
		// group started by column 0 = "a", then column 12 = "u" added through setANDValue. A dto
		// with no values set gets no filter group.
		for (int i =0; i < values.length ;i++){
			if (values[i] != null){
				fv= new FilterValue(i,"=",values[i]);
				if (fgrp == null){
					if (isORRelation == true)
						fgrp = fel.createORFilterGroup(fv);
					else
						fgrp = fel.createANDFilterGroup(fv);
				} else {
					fgrp.setANDValue(fv);
				}  
			}
		}		

		return fel;
	}

/**
 * method to return the dto as a string
 */
  public String toString(){
  	return toStringDto(false, false);
  }	
  
  /**
   * 
   * @param dumpchilds
   * @param dumpAll
   * @return the dump of the dto
   */
  public String toStringDto(boolean dumpchilds, boolean dumpAll){
  	// Closing a ByteArrayOutputStream has no effect on its contents, so toString still works
  	// afterwards; if dumping fails, the stack trace is printed and whatever text was already
  	// written is returned.
  	ByteArrayOutputStream out = new ByteArrayOutputStream();
  	try {
  		try {
  			dumpDto( out, dumpchilds, dumpAll);
  		} 
  		finally {
  			out.close();
  		}
  	} catch (Exception e) {
  		e.printStackTrace();
  	}				
  	return out.toString();
  }

  /**
   * method to write the dto to the given stream
   */
  public void dumpDto(OutputStream out, boolean dumpchilds, boolean dumpAll){
  	try {
  		// A fresh map is passed for each dump, and any exception is printed instead of thrown.
  		dumpDto(out, dumpchilds, dumpAll, new HashMap<String,DtoBase>());
  	} catch (Exception e) {
  		e.printStackTrace();
  	}				
  	
  }
  
  
  /**
   * method to write the dto to the given stream
   */
  public void dumpDto(OutputStream out, boolean dumpchilds, boolean dumpAll, HashMap<String,DtoBase> map) throws Exception{
  	// Each value is turned into text by string concatenation and written with getBytes, which uses
  	// the platform default charset. Unset slots print as 'null', Datetime prints through
  	// Date.toString, and the Xml byte array prints as an array reference rather than its contents.
  	out.write("*********************** d u m p D t o AuditEventDto ****** S T A R T ******\n".getBytes());
  	out.write(("********  Pk = '" + values[Pk]+"'\n").getBytes());
  	out.write(("********  msgID = '" + values[MsgID]+"'\n").getBytes());
  	out.write(("********  patID = '" + values[PatID]+"'\n").getBytes());
  	out.write(("********  datetime = '" + values[Datetime]+"'\n").getBytes());
  	out.write(("********  eventType = '" + values[EventType]+"'\n").getBytes());
  	out.write(("********  result = '" + values[Result]+"'\n").getBytes());
  	out.write(("********  srcID = '" + values[SrcID]+"'\n").getBytes());
  	out.write(("********  auditSrcType = '" + values[AuditSrcType]+"'\n").getBytes());
  	out.write(("********  siteID = '" + values[SiteID]+"'\n").getBytes());
  	out.write(("********  srcIPAddrChain = '" + values[SrcIPAddrChain]+"'\n").getBytes());
  	out.write(("********  destID = '" + values[DestID]+"'\n").getBytes());
  	out.write(("********  destIPAddr = '" + values[DestIPAddr]+"'\n").getBytes());
  	out.write(("********  userID = '" + values[UserID]+"'\n").getBytes());
  	out.write(("********  userRole = '" + values[UserRole]+"'\n").getBytes());
  	out.write(("********  trID = '" + values[TrID]+"'\n").getBytes());
  	out.write(("********  errorMsg = '" + values[ErrorMsg]+"'\n").getBytes());
  	out.write(("********  xml = '" + values[Xml]+"'\n").getBytes());

  	// Records this dto's name in the shared map, with a null value, to mark it as dumped.
  	map.put("AuditEventDto", null );
  	
  	if (dumpchilds == true 	|| dumpAll == true)
  	if (dumpAll == false) dumpchilds = false;
  	
  }
  
	/**
	 * writeExternal
	 * @param out
	 * @exception IOException
	 */
	public void writeExternal( ObjectOutput out) throws IOException {

		// All field data is written by DtoBase; the flush after it pushes out any buffered output
		// before the caller goes on.
		super.writeExternal( out);
		out.flush();
	}

	/**
	 * readExternal
	 * @param in
	 * @exception IOException
	 * @exception ClassNotFoundException
	 */
	public void readExternal( ObjectInput in) throws IOException, ClassNotFoundException {

		// Reading is left wholly to DtoBase, so it must mirror whatever writeExternal's superclass
		// call wrote.
		super.readExternal( in);
	}
	
}
