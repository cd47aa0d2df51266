/*
 * Holds one forward-queue order in the 26 slots of the base class's values array, with a parallel
 * modified array whose byte each setter sets to 1, so the base class can tell which fields
 * changed. The typed accessors, the tag dispatch of setDtoValue, createFilterElement and dumpDto
 * all go by the same slot numbers. The dto has no child dtos, and each child accessor throws.
 * Serialisation is left to DtoBase, while the props slot carries a serialised HashMap that
 * getPropsMap reads back.
 */
package com.melvitro.dto.forward;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Server dto of the forward queue (table PFW, group FW 18). The slots follow the field numbers that
 * the forward-queue handler filters on (pk 0, transactionID 6, forwardGroup 9, retry 11, orderStatus 13,
 * dataFile 15, errorStatus 22, props 24, active 25); the client dto (ForwardClientDto) uses the same slots,
 * because DtoToClientDto copies the values array as it is.
 */
public class ForwardDto extends DtoBase implements Externalizable
{

	private static final long serialVersionUID = 1L;

	/** the max retry of the forward group whose order is being sent (the queue sets it before each order) */
	public static int MAX_RETRY = 0;

	/**
	 * The constants run from 0 to 25 without gaps. The highest, Active (25), is why the
	 * constructor builds arrays of 26.
	 */
	public final static int    Pk                  =  0; //index Attribute
	public final static int    UID                 =  1; //index Attribute
	public final static int    ForwardType         =  2; //index Attribute
	public final static int    ForwardChain        =  3; //index Attribute
	public final static int    Destination         =  4; //index Attribute
	public final static int    ServiceCfgName      =  5; //index Attribute
	public final static int    TransactionID       =  6; //index Attribute
	public final static int    CreationNode        =  7; //index Attribute
	public final static int    CreationDateTime    =  8; //index Attribute
	public final static int    ForwardGroup        =  9; //index Attribute
	public final static int    TouchedDateTime     = 10; //index Attribute
	public final static int    Retry               = 11; //index Attribute
	public final static int    InstCnt             = 12; //index Attribute
	public final static int    OrderStatus         = 13; //index Attribute
	public final static int    LastErr             = 14; //index Attribute
	public final static int    DataFile            = 15; //index Attribute
	public final static int    StatusHistory       = 16; //index Attribute
	public final static int    Calling             = 17; //index Attribute
	public final static int    Called              = 18; //index Attribute
	public final static int    PatUid              = 19; //index Attribute
	public final static int    StyUid              = 20; //index Attribute
	public final static int    SerUid              = 21; //index Attribute
	public final static int    ErrorStatus         = 22; //index Attribute
	public final static int    PropsAsMap          = 23; //index Attribute
	public final static int    Props               = 24; //index Attribute
	public final static int    Active              = 25; //index Attribute

	public ForwardDto() 
	{
		// 26 is Active plus one, so adding a field means raising both sizes and adding a constant,
		// an accessor pair and a setDtoValue branch.
		values = new Object[26];
		modified = new byte[26];
		
		// Dictionary index 0 is DtoDictFW.ForwardDto, and 18 is the FW group number used
		// throughout the group.
		dtoDictIndex = 0;
		dtoGroupIndex = 18;
	}
	
	public ForwardDto(Object[] values, byte[] modified, Object[] childsParents) 
	{
		// The arrays are used as given and must hold 26 entries for every accessor to work.
		this.values = values;
		this.modified = modified;
		
		dtoDictIndex = 0;
		dtoGroupIndex = 18;
	}
	
	
	/**
	 * Every setter sets the flag before storing, so the flag is 1 even for null or unchanged
	 * values.
	 */
	public java.lang.String getPk(){return (java.lang.String) values[Pk];}
	public void setPk(java.lang.String pk){ modified[Pk]=1;values[Pk]=pk; }
	public java.lang.String getUID(){return (java.lang.String) values[UID];}
	public void setUID(java.lang.String uID){ modified[UID]=1;values[UID]=uID; }
	public java.lang.String getForwardType(){return (java.lang.String) values[ForwardType];}
	public void setForwardType(java.lang.String forwardType){ modified[ForwardType]=1;values[ForwardType]=forwardType; }
	public java.lang.String getForwardChain(){return (java.lang.String) values[ForwardChain];}
	public void setForwardChain(java.lang.String forwardChain){ modified[ForwardChain]=1;values[ForwardChain]=forwardChain; }
	public java.lang.String getDestination(){return (java.lang.String) values[Destination];}
	public void setDestination(java.lang.String destination){ modified[Destination]=1;values[Destination]=destination; }
	public java.lang.String getServiceCfgName(){return (java.lang.String) values[ServiceCfgName];}
	public void setServiceCfgName(java.lang.String serviceCfgName){ modified[ServiceCfgName]=1;values[ServiceCfgName]=serviceCfgName; }
	public java.lang.String getTransactionID(){return (java.lang.String) values[TransactionID];}
	public void setTransactionID(java.lang.String transactionID){ modified[TransactionID]=1;values[TransactionID]=transactionID; }
	public java.lang.String getCreationNode(){return (java.lang.String) values[CreationNode];}
	public void setCreationNode(java.lang.String creationNode){ modified[CreationNode]=1;values[CreationNode]=creationNode; }
	/**
	 * Unboxing throws NullPointerException while the slot is null, whereas getCreationDateTime
	 * returns null.
	 */
	public long getCreationDateTimeLongValue(){return  ( (java.lang.Long) values[CreationDateTime]).longValue();}
	public java.lang.Long getCreationDateTime(){return  ( (java.lang.Long) values[CreationDateTime]);}
	public void setCreationDateTime(long creationDateTime){ modified[CreationDateTime]=1;values[CreationDateTime]=java.lang.Long.valueOf(creationDateTime);}
	public void setCreationDateTime(java.lang.Long creationDateTime){ modified[CreationDateTime]=1;values[CreationDateTime]=creationDateTime; }
	public java.lang.String getForwardGroup(){return (java.lang.String) values[ForwardGroup];}
	public void setForwardGroup(java.lang.String forwardGroup){ modified[ForwardGroup]=1;values[ForwardGroup]=forwardGroup; }
	public java.util.Date getTouchedDateTime(){return (java.util.Date) values[TouchedDateTime];}
	public void setTouchedDateTime(java.util.Date touchedDateTime){ modified[TouchedDateTime]=1;values[TouchedDateTime]=touchedDateTime; }
	/**
	 * Retry and InstCnt behave the same: the IntValue form throws on a null slot and the boxed
	 * form returns null.
	 */
	public int getRetryIntValue(){return  ( (java.lang.Integer) values[Retry]).intValue();}
	public java.lang.Integer getRetry(){return  ( (java.lang.Integer) values[Retry]);}
	public void setRetry(int retry){ modified[Retry]=1;values[Retry]=java.lang.Integer.valueOf(retry);}
	public void setRetry(java.lang.Integer retry){ modified[Retry]=1;values[Retry]=retry; }
	public int getInstCntIntValue(){return  ( (java.lang.Integer) values[InstCnt]).intValue();}
	public java.lang.Integer getInstCnt(){return  ( (java.lang.Integer) values[InstCnt]);}
	public void setInstCnt(int instCnt){ modified[InstCnt]=1;values[InstCnt]=java.lang.Integer.valueOf(instCnt);}
	public void setInstCnt(java.lang.Integer instCnt){ modified[InstCnt]=1;values[InstCnt]=instCnt; }
	public java.lang.String getOrderStatus(){return (java.lang.String) values[OrderStatus];}
	public void setOrderStatus(java.lang.String orderStatus){ modified[OrderStatus]=1;values[OrderStatus]=orderStatus; }
	public java.lang.String getLastErr(){return (java.lang.String) values[LastErr];}
	public void setLastErr(java.lang.String lastErr){ modified[LastErr]=1;values[LastErr]=lastErr; }
	public byte[] getDataFile(){return (byte[]) values[DataFile];}
	public void setDataFile(byte[] dataFile){ modified[DataFile]=1;values[DataFile]=dataFile; }
	public java.lang.String getStatusHistory(){return (java.lang.String) values[StatusHistory];}
	public void setStatusHistory(java.lang.String statusHistory){ modified[StatusHistory]=1;values[StatusHistory]=statusHistory; }
	public java.lang.String getCalling(){return (java.lang.String) values[Calling];}
	public void setCalling(java.lang.String calling){ modified[Calling]=1;values[Calling]=calling; }
	public java.lang.String getCalled(){return (java.lang.String) values[Called];}
	public void setCalled(java.lang.String called){ modified[Called]=1;values[Called]=called; }
	public java.lang.String getPatUid(){return (java.lang.String) values[PatUid];}
	public void setPatUid(java.lang.String patUid){ modified[PatUid]=1;values[PatUid]=patUid; }
	public java.lang.String getStyUid(){return (java.lang.String) values[StyUid];}
	public void setStyUid(java.lang.String styUid){ modified[StyUid]=1;values[StyUid]=styUid; }
	public java.lang.String getSerUid(){return (java.lang.String) values[SerUid];}
	public void setSerUid(java.lang.String serUid){ modified[SerUid]=1;values[SerUid]=serUid; }
	public java.lang.String getErrorStatus(){return (java.lang.String) values[ErrorStatus];}
	public void setErrorStatus(java.lang.String errorStatus){ modified[ErrorStatus]=1;values[ErrorStatus]=errorStatus; }
	public byte[] getPropsAsMap(){return (byte[]) values[PropsAsMap];}
	public void setPropsAsMap(byte[] propsAsMap){ modified[PropsAsMap]=1;values[PropsAsMap]=propsAsMap; }
	public byte[] getProps(){return (byte[]) values[Props];}
	public void setProps(byte[] props){ modified[Props]=1;values[Props]=props; }
	/**
	 * The properties (props: a serialized HashMap), null when the order has none.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,Object> getPropsMap() throws IOException, ClassNotFoundException
	{
		// An order without props gives null before any stream is opened.
		if (getProps() == null) return null;
		// The bytes are read as a single serialised object, and try-with-resources closes the
		// stream. Bytes that are no serialised object throw IOException, and an unknown class
		// throws ClassNotFoundException.
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(getProps())))
		{
			// The cast checks only for HashMap. Another object type throws ClassCastException, but
			// the key and value types are not checked.
			return (HashMap<String,Object>) in.readObject();
		}
	}
	public int getActiveIntValue(){return  ( (java.lang.Integer) values[Active]).intValue();}
	public java.lang.Integer getActive(){return  ( (java.lang.Integer) values[Active]);}
	public void setActive(int active){ modified[Active]=1;values[Active]=java.lang.Integer.valueOf(active);}
	public void setActive(java.lang.Integer active){ modified[Active]=1;values[Active]=active; }
	public Object[] getValues()
	{
		return values;
	}
	public void setValues(Object[] values)
	{
		// The flags are set before the array is swapped. The new array is taken as given and must
		// have 26 slots.
		setAllModifiedFields(true);
		this.values = values;
	}
	/**
	 * Dispatch by tag, where the tag is one of the index constants. Integer and Long slots take any
	 * value whose string form parses.
	 */
	public void setDtoValue(int tag,Object value) throws Exception
	{
		// Example: setDtoValue(13, "SENT") reaches setOrderStatus and sets modified[13] to 1. In
		// every String branch, a value of another type throws ClassCastException.
		if (tag == 0) 
			setPk((java.lang.String) value);
		else if (tag == 1) 
			setUID((java.lang.String) value);
		else if (tag == 2) 
			setForwardType((java.lang.String) value);
		else if (tag == 3) 
			setForwardChain((java.lang.String) value);
		else if (tag == 4) 
			setDestination((java.lang.String) value);
		else if (tag == 5) 
			setServiceCfgName((java.lang.String) value);
		else if (tag == 6) 
			setTransactionID((java.lang.String) value);
		else if (tag == 7) 
			setCreationNode((java.lang.String) value);
		else if (tag == 8)
		{
			// A null value is not a Long, so it takes the string branch, where "null" makes
			// Long.valueOf throw NumberFormatException. An Integer 5 becomes "5" and then 5L.
			if (value instanceof java.lang.Long)
				 setCreationDateTime((java.lang.Long)value);
			else
				 setCreationDateTime(java.lang.Long.valueOf(""+value));
		}
		else if (tag == 9) 
			setForwardGroup((java.lang.String) value);
		else if (tag == 10) 
			setTouchedDateTime((java.util.Date) value);
		else if (tag == 11)
		{
			// Example: a Long 3L becomes "3" and then Integer 3, while "3.5" throws
			// NumberFormatException.
			if (value instanceof java.lang.Integer)
				 setRetry((java.lang.Integer)value);
			else
				 setRetry(java.lang.Integer.valueOf(""+value));
		}
		else if (tag == 12)
		{
			if (value instanceof java.lang.Integer)
				 setInstCnt((java.lang.Integer)value);
			else
				 setInstCnt(java.lang.Integer.valueOf(""+value));
		}
		else if (tag == 13) 
			setOrderStatus((java.lang.String) value);
		else if (tag == 14) 
			setLastErr((java.lang.String) value);
		else if (tag == 15) 
			setDataFile((byte[]) value);
		else if (tag == 16) 
			setStatusHistory((java.lang.String) value);
		else if (tag == 17) 
			setCalling((java.lang.String) value);
		else if (tag == 18) 
			setCalled((java.lang.String) value);
		else if (tag == 19) 
			setPatUid((java.lang.String) value);
		else if (tag == 20) 
			setStyUid((java.lang.String) value);
		else if (tag == 21) 
			setSerUid((java.lang.String) value);
		else if (tag == 22) 
			setErrorStatus((java.lang.String) value);
		else if (tag == 23) 
			setPropsAsMap((byte[]) value);
		else if (tag == 24) 
			setProps((byte[]) value);
		else if (tag == 25)
		{
			// Example: "1" becomes Integer 1, the value FQDBAccess.ACTIVE uses in its queries.
			if (value instanceof java.lang.Integer)
				 setActive((java.lang.Integer)value);
			else
				 setActive(java.lang.Integer.valueOf(""+value));
		}
		else
			throw new Exception ("Unknown ForwardDto Tag:"+tag);
	}
	/**
	 * This DTO has no child DTOs, so every child accessor throws.
	 */
	public Object getDto(int dtoDictIndex) throws Exception
	{
		// Every index throws, so callers can never get a child dto from this class.
		throw new Exception ("getDto .. Unknown dtoDictIndex"+dtoDictIndex);
	}
	public void addOrSetDto(DtoBase obj) throws Exception
	{
		// The index is read only for the message, so a null obj throws NullPointerException here
		// instead.
		short dtoDictIndex = obj.getDtoDictIndex();
		throw new Exception ("addDto .. Unknown dtoDictIndex"+dtoDictIndex);
	}
	public void setDto(int dtoDictIndex,Object obj) throws Exception
	{
		throw new Exception ("addDto .. Unknown dtoDictIndex"+dtoDictIndex);
	}
	/**
	 * Each non-null slot becomes an "=" condition on its index, as in the other groups' dtos.
	 */
	public FilterElement createFilterElement(Filter f,FilterElement parentfel,boolean isORRelation)
	{
		// With a parent element, the new element is joined to it. Otherwise it starts its own
		// fetch result, both times on a fresh ForwardDtoHandle.
		FilterElement fel = null;
		if (parentfel!=null)
			fel = f.createFetchResultAndRelationJoin(parentfel,new com.melvitro.dto.forward.ForwardDtoHandle());
		else
			fel = f.createFetchResultAndRelation(new com.melvitro.dto.forward.ForwardDtoHandle());
		FilterGroup fgrp = null;
		// Walks all 26 slots in index order. The first non-null slot opens the group with AND or
		// OR as isORRelation says, and every later slot is added with setANDValue. Example:
		// forwardGroup "A" (9) and active 1 (25) with isORRelation true give an OR group opened by
		// slot 9, to which slot 25 is added as AND.
		for (int i=0;i < values.length;i++)
		{
			if (values[i] != null)
			{
				FilterValue fv =new FilterValue(i,"=",values[i]);			
				if (fgrp == null)
				{
					if (isORRelation)
						fgrp = fel.createORFilterGroup(fv);
					else
						fgrp = fel.createANDFilterGroup(fv);
				}		
				else
				{
					fgrp.setANDValue(fv);
				}		
			}
		}
		// If every slot is null, no group is created and the element carries no condition.
		return fel;
	}
	public String toString() 
	{
		return toStringDto(false,false);
	}
	public String toStringDto(boolean dumpChilds,boolean dumpAll) 
	{
		// Exceptions while dumping are printed and swallowed, so the result holds whatever was
		// written before the failure.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try 
		{
			// Each call passes a fresh map, so nothing recorded by an earlier dump carries over.
			dumpDto(out,dumpChilds,dumpAll,new HashMap<String,DtoBase>());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return out.toString();
	}

	public void dumpDto(OutputStream out,boolean dumpChilds,boolean dumpAll) 
	{
		try
		{
			dumpDto(out,dumpChilds,dumpAll,new HashMap<String,DtoBase>());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void dumpDto(OutputStream out,boolean dumpChilds,boolean dumpAll,HashMap<String,DtoBase> map) throws Exception
	{
		// Text is turned into bytes with the platform default charset. The byte-array slots
		// (dataFile, propsAsMap, props) print as array identity strings, not as their contents.
		out.write("*********************** d u m p D t o ForwardDto ****** S T A R T ******\n".getBytes());
		out.write(("********  pk = '"          +values[0]+"'\n").getBytes());
		out.write(("********  UID = '"          +values[1]+"'\n").getBytes());
		out.write(("********  forwardType = '"          +values[2]+"'\n").getBytes());
		out.write(("********  forwardChain = '"          +values[3]+"'\n").getBytes());
		out.write(("********  destination = '"          +values[4]+"'\n").getBytes());
		out.write(("********  serviceCfgName = '"          +values[5]+"'\n").getBytes());
		out.write(("********  transactionID = '"          +values[6]+"'\n").getBytes());
		out.write(("********  creationNode = '"          +values[7]+"'\n").getBytes());
		out.write(("********  creationDateTime = '"          +values[8]+"'\n").getBytes());
		out.write(("********  forwardGroup = '"          +values[9]+"'\n").getBytes());
		out.write(("********  touchedDateTime = '"          +values[10]+"'\n").getBytes());
		out.write(("********  retry = '"          +values[11]+"'\n").getBytes());
		out.write(("********  instCnt = '"          +values[12]+"'\n").getBytes());
		out.write(("********  orderStatus = '"          +values[13]+"'\n").getBytes());
		out.write(("********  lastErr = '"          +values[14]+"'\n").getBytes());
		out.write(("********  dataFile = '"          +values[15]+"'\n").getBytes());
		out.write(("********  statusHistory = '"          +values[16]+"'\n").getBytes());
		out.write(("********  calling = '"          +values[17]+"'\n").getBytes());
		out.write(("********  called = '"          +values[18]+"'\n").getBytes());
		out.write(("********  patUid = '"          +values[19]+"'\n").getBytes());
		out.write(("********  styUid = '"          +values[20]+"'\n").getBytes());
		out.write(("********  serUid = '"          +values[21]+"'\n").getBytes());
		out.write(("********  errorStatus = '"          +values[22]+"'\n").getBytes());
		out.write(("********  propsAsMap = '"          +values[23]+"'\n").getBytes());
		out.write(("********  props = '"          +values[24]+"'\n").getBytes());
		out.write(("********  active = '"          +values[25]+"'\n").getBytes());
		// Records under the key "ForwardDto", with a null value, that this dto was dumped.
		map.put("ForwardDto",null);
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Only the base class's state is written, so readExternal must also read nothing beyond
		// what DtoBase reads.
		super.writeExternal(out);
		
		out.flush();		
	}
	
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException
	{
		// Mirrors writeExternal: the base class restores its state and no field of this class
		// follows.
		super.readExternal(in);
	}


}
