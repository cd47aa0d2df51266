/*
 * Reads the attributes of one delete-item element and converts them into a CDMOrderDto. Text
 * fields pass through unchanged. Count, status and type are parsed as integers, and the status and
 * type codes are mapped through their enums. The timestamp is read as a UTC string and ends up as
 * a Date.
 */
package com.lanbelor.cdm.client;

import com.lanbelor.cdm.define.model.OrderStatus;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.cdm.define.soap.DeleteItem;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.xml.parser.XmlParser;
import com.melvitro.dto.cdm.CDMOrderDto;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

public class DeleteItemParser extends XmlParser<DeleteItem.Attribute>
{

	public DeleteItemParser( Element element ) throws Exception
	{
		super( element );
	}
	
	
	/**
	 * Status and type are stored back as the enums' value(). An unknown or non-numeric code makes
	 * the whole conversion throw.
	 */
	public CDMOrderDto dto() throws Exception
	{
		final CDMOrderDto dto = new CDMOrderDto();
		
		dto.setBpkgh( this.getBPKGH() );
		dto.setCddrqcnt( this.getCddrqcnt() );
		dto.setDocid( this.getDocId() );
		dto.setId( this.getId() );
		dto.setLpid( this.getLpid() );
		dto.setStatus( this.getStatus().value() );
		dto.setTimestamp( TimeTool.dateTime2Date( this.getTimeStamp() ) );
		dto.setType( this.getType().value() );
		
		return dto;
	}
	
	
	public String
	getBPKGH()
	{
		return getValue( DeleteItem.Attribute.bpkgh );
	}


	public int
	getCddrqcnt()
	{
		// A missing or non-numeric attribute makes parseInt throw NumberFormatException.
		return Integer.parseInt( getValue( DeleteItem.Attribute.cddrqcnt ) );
	}


	public String
	getDocId()
	{
		return getValue( DeleteItem.Attribute.docid );
	}


	public String
	getId()
	{
		return getValue( DeleteItem.Attribute.id );
	}


	public String
	getLpid()
	{
		return getValue( DeleteItem.Attribute.lpid );
	}


	public OrderStatus
	getStatus() throws Exception
	{
		// The attribute text must be an integer code that OrderStatus.valueOf accepts.
		return OrderStatus.valueOf( Integer.parseInt( getValue( DeleteItem.Attribute.status ) ) );
	}


	public DateTime
	getTimeStamp()
	{
		// The attribute is parsed as a UTC date-time string into a Joda DateTime.
		return TimeTool.strgUTC2DateTime( getValue( DeleteItem.Attribute.timestamp ) );
	}


	public OrderType
	getType() throws Exception
	{
		return OrderType.valueOf( Integer.parseInt( getValue( DeleteItem.Attribute.type ) ) );
	}

}
