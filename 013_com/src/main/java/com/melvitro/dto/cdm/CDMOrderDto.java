/*
 * Holds one CDM_ORDER record as an 11-slot Object array named values, with a parallel byte array
 * named modified; both are inherited from DtoBase, and the public int constants name each slot's
 * index. Each typed setter writes its slot and sets that slot's flag to 1. setDtoValue routes a
 * numeric tag to those setters and converts non-Integer input for the integer slots.
 * createFilterElement turns the non-null slots into equality filters for a query, and toStringDto
 * and dumpDto print every slot in index order.
 */
package com.melvitro.dto.cdm;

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

@XmlType(namespace="http://server.wsdl.lanbelor.com/",name="cDMOrderDto")
public class CDMOrderDto extends DtoBase implements Externalizable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Slot indexes into values and modified; they must match the order of the field definitions in
	 * CDMOrderDtoHandle and the tags handled by setDtoValue.
	 */
	public final static int    Id	               =  0; //index Attribute
	public final static int    Orderid             =  1; //index Attribute
	public final static int    Status              =  2; //index Attribute
	public final static int    Bpkgh               =  3; //index Attribute
	public final static int    Homecomid           =  4; //index Attribute
	public final static int    Lpid                =  5; //index Attribute
	public final static int    Type                =  6; //index Attribute
	public final static int    Docid               =  7; //index Attribute
	public final static int    Timestamp           =  8; //index Attribute
	public final static int    Cddstatus           =  9; //index Attribute
	public final static int    Cddrqcnt            = 10; //index Attribute

	public CDMOrderDto() 
	{
		// Both arrays are sized to the 11 slots, so a new DTO starts with every value null and
		// every flag 0.
		values = new Object[11];
		modified = new byte[11];
		
		// dtoDictIndex 0 is the value CDMOrderDtoHandle looks for in dtoHandles before it writes
		// this DTO.
		dtoDictIndex = 0;
		dtoGroupIndex = 19;
	}
	
	/**
	 * Takes the given arrays by reference, so the caller and this DTO share them; they need at
	 * least 11 entries for the slot constants to fit.
	 */
	public CDMOrderDto(Object[] values, byte[] modified, Object[] childsParents) 
	{
		this.values = values;
		this.modified = modified;
		
		dtoDictIndex = 0;
		dtoGroupIndex = 19;
	}
	
	
	public java.lang.String getId(){return (java.lang.String) values[Id];}
	public void setId(java.lang.String id){ modified[Id]=1;values[Id]=id; }
	public java.lang.String getOrderid(){return (java.lang.String) values[Orderid];}
	public void setOrderid(java.lang.String orderid){ modified[Orderid]=1;values[Orderid]=orderid; }
	/**
	 * Unboxes the slot, so it throws NullPointerException while status is unset, whereas getStatus
	 * returns null in that case.
	 */
	public int getStatusIntValue(){return  ( (java.lang.Integer) values[Status]).intValue();}
	public java.lang.Integer getStatus(){return  ( (java.lang.Integer) values[Status]);}
	/**
	 * Every setter sets the slot's modified flag to 1 even when the new value equals the old one;
	 * these flags decide whether CDMOrderDtoHandle runs an update.
	 */
	public void setStatus(int status){ modified[Status]=1;values[Status]=new java.lang.Integer(status);}
	public void setStatus(java.lang.Integer status){ modified[Status]=1;values[Status]=status; }
	public java.lang.String getBpkgh(){return (java.lang.String) values[Bpkgh];}
	public void setBpkgh(java.lang.String bpkgh){ modified[Bpkgh]=1;values[Bpkgh]=bpkgh; }
	public java.lang.String getHomecomid(){return (java.lang.String) values[Homecomid];}
	public void setHomecomid(java.lang.String homecomid){ modified[Homecomid]=1;values[Homecomid]=homecomid; }
	public java.lang.String getLpid(){return (java.lang.String) values[Lpid];}
	public void setLpid(java.lang.String lpid){ modified[Lpid]=1;values[Lpid]=lpid; }
	public int getTypeIntValue(){return  ( (java.lang.Integer) values[Type]).intValue();}
	public java.lang.Integer getType(){return  ( (java.lang.Integer) values[Type]);}
	public void setType(int type){ modified[Type]=1;values[Type]=new java.lang.Integer(type);}
	public void setType(java.lang.Integer type){ modified[Type]=1;values[Type]=type; }
	public java.lang.String getDocid(){return (java.lang.String) values[Docid];}
	public void setDocid(java.lang.String docid){ modified[Docid]=1;values[Docid]=docid; }
	public java.util.Date getTimestamp(){return (java.util.Date) values[Timestamp];}
	public void setTimestamp(java.util.Date timestamp){ modified[Timestamp]=1;values[Timestamp]=timestamp; }
	public int getCddstatusIntValue(){return  ( (java.lang.Integer) values[Cddstatus]).intValue();}
	public java.lang.Integer getCddstatus(){return  ( (java.lang.Integer) values[Cddstatus]);}
	public void setCddstatus(int cddstatus){ modified[Cddstatus]=1;values[Cddstatus]=new java.lang.Integer(cddstatus);}
	public void setCddstatus(java.lang.Integer cddstatus){ modified[Cddstatus]=1;values[Cddstatus]=cddstatus; }
	public int getCddrqcntIntValue(){return  ( (java.lang.Integer) values[Cddrqcnt]).intValue();}
	public java.lang.Integer getCddrqcnt(){return  ( (java.lang.Integer) values[Cddrqcnt]);}
	public void setCddrqcnt(int cddrqcnt){ modified[Cddrqcnt]=1;values[Cddrqcnt]=new java.lang.Integer(cddrqcnt);}
	public void setCddrqcnt(java.lang.Integer cddrqcnt){ modified[Cddrqcnt]=1;values[Cddrqcnt]=cddrqcnt; }
	
	public Object[] getValues()
	{
		return values;
	}

	/**
	 * Marks every slot modified, then swaps in the new array by reference; an array shorter than
	 * 11 makes the typed accessors throw.
	 */
	public void setValues(Object[] values)
	{
		setAllModifiedFields(true);
		this.values = values;
	}

	/**
	 * Tags are the slot constants, and any other tag throws. String and Date slots are cast
	 * directly, so a value of the wrong type throws ClassCastException.
	 */
	public void setDtoValue(int tag,Object value) throws Exception
	{
		if (tag == 0) 
			setId((java.lang.String) value);		
		else if (tag == 1) 
			setOrderid((java.lang.String) value);		
		else if (tag == 2)
		{
			// Non-Integer input is converted through its string form. For example, "7" becomes 7,
			// while null becomes "null" and throws NumberFormatException.
			if (value instanceof java.lang.Integer)
				 setStatus((java.lang.Integer)value);
			else
				 setStatus(new java.lang.Integer(""+value));		
		}
		else if (tag == 3) 
			setBpkgh((java.lang.String) value);		
		else if (tag == 4) 
			setHomecomid((java.lang.String) value);		
		else if (tag == 5) 
			setLpid((java.lang.String) value);		
		else if (tag == 6)
		{
			if (value instanceof java.lang.Integer)
				 setType((java.lang.Integer)value);
			else
				 setType(new java.lang.Integer(""+value));		
		}
		else if (tag == 7) 
			setDocid((java.lang.String) value);		
		else if (tag == 8) 
			setTimestamp((java.util.Date) value);		
		else if (tag == 9)
		{
			if (value instanceof java.lang.Integer)
				 setCddstatus((java.lang.Integer)value);
			else
				 setCddstatus(new java.lang.Integer(""+value));		
		}
		else if (tag == 10)
		{
			if (value instanceof java.lang.Integer)
				 setCddrqcnt((java.lang.Integer)value);
			else
				 setCddrqcnt(new java.lang.Integer(""+value));		
		}
		else
			throw new Exception ("Unknown CDMOrderDto Tag:"+tag);
	}

	/**
	 * No child DTOs are handled here, so this method and the two after it throw for every index
	 * passed in.
	 */
	public Object getDto(int dtoDictIndex) throws Exception
	{
		throw new Exception ("getDto .. Unknown dtoDictIndex"+dtoDictIndex);
	}
	
	public void addOrSetDto(DtoBase obj) throws Exception
	{
		short dtoDictIndex = obj.getDtoDictIndex();
		throw new Exception ("addDto .. Unknown dtoDictIndex"+dtoDictIndex);
	}
	
	public void setDto(int dtoDictIndex,Object obj) throws Exception
	{
		throw new Exception ("addDto .. Unknown dtoDictIndex"+dtoDictIndex);
	}

	/**
	 * Builds a query element for this DTO's handle, joined under parentfel when one is given, with
	 * one equality test per non-null slot keyed by slot index. isORRelation only chooses the type
	 * of group created for the first value; each later value is added with setANDValue. Example:
	 * with only id and status set, the group starts with id = value and then adds status = value
	 * as AND. With no slot set, no group is created and fel is returned bare.
	 */
	public FilterElement createFilterElement(Filter f,FilterElement parentfel,boolean isORRelation)
	{
		FilterElement fel = null;
		if (parentfel!=null)
			fel = f.createFetchResultAndRelationJoin(parentfel,new com.melvitro.dto.cdm.CDMOrderDtoHandle());
		else
			fel = f.createFetchResultAndRelation(new com.melvitro.dto.cdm.CDMOrderDtoHandle());
		
		FilterGroup fgrp = null;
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
		return fel;
	}

	public String toString() 
	{
		return toStringDto(false,false);
	}

	/**
	 * Writes into an in-memory buffer; any exception is printed, and the text written up to that
	 * point is still returned.
	 */
	public String toStringDto(boolean dumpChilds,boolean dumpAll) 
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try 
		{
			try 
			{
				dumpDto(out,dumpChilds,dumpAll);
			}
			finally 
			{
				// Closing a ByteArrayOutputStream has no effect on its contents, so the toString
				// after it still works.
				out.close();
			}
			
		} catch (Exception e) {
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

	/**
	 * Writes one line per slot in index order, with null shown as 'null'; getBytes uses the
	 * platform default charset. The map only receives the name "CDMOrderDto" with a null value.
	 */
	public void dumpDto(OutputStream out,boolean dumpChilds,boolean dumpAll,HashMap<String,DtoBase> map) throws Exception
	{

		
		out.write("*********************** d u m p D t o CDMOrderDto ****** S T A R T ******\n".getBytes());
		out.write(("********  id = '"          +values[0]+"'\n").getBytes());
		out.write(("********  orderid = '"          +values[1]+"'\n").getBytes());
		out.write(("********  status = '"          +values[2]+"'\n").getBytes());
		out.write(("********  bpkgh = '"          +values[3]+"'\n").getBytes());
		out.write(("********  homecomid = '"          +values[4]+"'\n").getBytes());
		out.write(("********  lpid = '"          +values[5]+"'\n").getBytes());
		out.write(("********  type = '"          +values[6]+"'\n").getBytes());
		out.write(("********  docid = '"          +values[7]+"'\n").getBytes());
		out.write(("********  timestamp = '"          +values[8]+"'\n").getBytes());
		out.write(("********  cddstatus = '"          +values[9]+"'\n").getBytes());
		out.write(("********  cddrqcnt = '"          +values[10]+"'\n").getBytes());
		map.put("CDMOrderDto",null);
		if ((dumpChilds || dumpAll) && !dumpAll)
			dumpChilds = false;
		
		
	}

	/**
	 * Adds nothing to what DtoBase writes except the flush, and readExternal reads only what
	 * DtoBase reads, so both stay in step with the base class.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal(out);
		
		out.flush();		
	}
	
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException
	{
		super.readExternal(in);
	}


}
