/*
 * Client-side order DTO that keeps its eleven fields in a positional Object array, alongside a
 * parallel byte array of modified flags. Each setter writes the value into its slot and sets the
 * flag to 1. setDtoValue routes a generic tag and value to the typed setter for that tag. Slot
 * indices equal the public tag constants and the field order in DtoInfoFacCDM.
 */
package com.melvitro.cldtocdm.cdm;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.shared.DtoDictCDM;

import java.io.Serializable;

public class CDMOrderClientDto extends ClientDtoBase implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Tag constants are array indices into values and modified, running from 0 to 10.
   */
  public static final int Id = 0;
  public static final int Orderid = 1;
  public static final int Status = 2;
  public static final int Bpkgh = 3;
  public static final int Homecomid = 4;
  public static final int Lpid = 5;
  public static final int Type = 6;
  public static final int Docid = 7;
  public static final int Timestamp = 8;
  public static final int Cddstatus = 9;
  public static final int Cddrqcnt = 10;
  
  /**
   * A new DTO starts with all 11 values null and all modified flags at 0.
   */
  public CDMOrderClientDto() {
    super();
    values = new Object[11];
    modified = new byte[11];
    dtoDictIndex= DtoDictCDM.CDMOrderDto; 
    dtoGroupIndex = 19;
  }
  
  /**
   * The given arrays are stored as they are, not copied, so the caller and this DTO share them.
   * They should have at least 11 slots.
   */
  public CDMOrderClientDto(Object[] values, byte[] modified, Object[] childsParents) {
    super();
    this.values = values;
    this.modified = modified;
    this.childsParents = childsParents;
    dtoDictIndex= DtoDictCDM.CDMOrderDto; 
    dtoGroupIndex = 19;
  }
  
  /**
   * The DTO takes its state and dictionary index from the source DTO but always sets the group
   * index to 19.
   */
  public CDMOrderClientDto(ClientDtoBase dto) {
    super();
    values = dto.getValues();
    modified = dto.getModified();
    childsParents = dto.getChildsParents();
    childEndIndex = dto.getChildEndIndex();
    dtoDictIndex = dto.getDtoDictIndex();
    dtoGroupIndex = 19;
  }

  public String getId() {
    return (String) values[0];
  }
  
  public void setId(String state) {
    // Each setter marks its slot as modified before storing the value, even when the new value
    // equals the old one.
    modified[0] = 1;
    values[0] = state;
  }
  
  public String getOrderid() {
    return (String) values[1];
  }
  
  public void setOrderid(String state) {
    modified[1] = 1;
    values[1] = state;
  }
  
  /**
   * The IntValue getters unbox the slot, so an unset (null) slot throws NullPointerException. Use
   * getStatus to get a nullable result.
   */
  public int getStatusIntValue() {
    return ((Integer) values[2]).intValue();
  }
  
  public Integer getStatus() {
    return (Integer) values[2];
  }
  
  public void setStatus(int state) {
    modified[2] = 1;
    values[2] = new Integer(state);
  }

  public void setStatus(Integer state) {
    modified[2] = 1;
    values[2] = state;
  }

  public String getBpkgh() {
    return (String) values[3];
  }
  
  public void setBpkgh(String state) {
    modified[3] = 1;
    values[3] = state;
  }
  
  public String getHomecomid() {
    return (String) values[4];
  }
  
  public void setHomecomid(String state) {
    modified[4] = 1;
    values[4] = state;
  }
  
  public String getLpid() {
    return (String) values[5];
  }
  
  public void setLpid(String state) {
    modified[5] = 1;
    values[5] = state;
  }
  
  public int getTypeIntValue() {
    return ((Integer) values[6]).intValue();
  }
  
  public Integer getType() {
    return (Integer) values[6];
  }
  
  public void setType(int state) {
    modified[6] = 1;
    values[6] = new Integer(state);
  }

  public void setType(Integer state) {
    modified[6] = 1;
    values[6] = state;
  }

  public String getDocid() {
    return (String) values[7];
  }
  
  public void setDocid(String state) {
    modified[7] = 1;
    values[7] = state;
  }
  
  public java.util.Date getTimestamp() {
    return (java.util.Date) values[8];
  }
  
  public void setTimestamp(java.util.Date state) {
    modified[8] = 1;
    values[8] = state;
  }
  
  public int getCddstatusIntValue() {
    return ((Integer) values[9]).intValue();
  }
  
  public Integer getCddstatus() {
    return (Integer) values[9];
  }
  
  public void setCddstatus(int state) {
    modified[9] = 1;
    values[9] = new Integer(state);
  }

  public void setCddstatus(Integer state) {
    modified[9] = 1;
    values[9] = state;
  }

  public int getCddrqcntIntValue() {
    return ((Integer) values[10]).intValue();
  }
  
  public Integer getCddrqcnt() {
    return (Integer) values[10];
  }
  
  public void setCddrqcnt(int state) {
    modified[10] = 1;
    values[10] = new Integer(state);
  }

  public void setCddrqcnt(Integer state) {
    modified[10] = 1;
    values[10] = state;
  }

  @Override
  public Object[] getValues() {
    return values;
  }
  
  /**
   * The method marks every field as modified, then replaces the values array with the given one,
   * keeping a reference to it without copying.
   */
  public void setValues(Object[] valuesToSet) {
    setAllModifiedFields(true);
    values = valuesToSet;
  }
    
  /**
   * Unknown tags throw an Exception. String and Date tags are cast directly, so a value of the
   * wrong type throws ClassCastException.
   */
  public void setDtoValue(int i_tag, Object i_value) throws Exception {
    if (i_tag == Id)
      setId((String)i_value);
    else
    if (i_tag == Orderid)
      setOrderid((String)i_value);
    else
    if (i_tag == Status) {
		// A value that is not an Integer is converted through its string form, for example Long 5
		// becomes "5" and then Integer 5. Input such as "abc", or null (which becomes "null"),
		// throws NumberFormatException.
		if (i_value instanceof Integer)
		  setStatus((Integer)i_value);
	  else
		  setStatus(new Integer(i_value+""));
    }else
    if (i_tag == Bpkgh)
      setBpkgh((String)i_value);
    else
    if (i_tag == Homecomid)
      setHomecomid((String)i_value);
    else
    if (i_tag == Lpid)
      setLpid((String)i_value);
    else
    if (i_tag == Type) {
		if (i_value instanceof Integer)
		  setType((Integer)i_value);
	  else
		  setType(new Integer(i_value+""));
    }else
    if (i_tag == Docid)
      setDocid((String)i_value);
    else
    if (i_tag == Timestamp)
      setTimestamp((java.util.Date)i_value);
    else
    if (i_tag == Cddstatus) {
		if (i_value instanceof Integer)
		  setCddstatus((Integer)i_value);
	  else
		  setCddstatus(new Integer(i_value+""));
    }else
    if (i_tag == Cddrqcnt) {
		if (i_value instanceof Integer)
		  setCddrqcnt((Integer)i_value);
	  else
		  setCddrqcnt(new Integer(i_value+""));
    }else
    
    throw new Exception("Unknown CDMOrderClientDto Tag:"+i_tag);
  }

}
