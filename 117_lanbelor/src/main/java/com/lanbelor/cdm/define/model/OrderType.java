package com.lanbelor.cdm.define.model;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.melvitro.dto.cdm.CDMOrderDto;

/**
 * The kind of a delete order at the CDM (attribute "type" of a DeleteItem), which tells the CDD
 * handler that carries it out.
 */
public enum OrderType
{
	/** one document set (docid), ELGA content delete */
	Document                 ( 1 ),
	/** the patient's opt-out: the content up to the order's timestamp */
	OptOut                   ( 2 ),
	/** opt-out of e-Befund */
	OptOutEBef               ( 3 ),
	/** opt-out of e-Medikation */
	OptOutEMed               ( 4 ),
	/** a GDA's delete of a document set (deprecated documents only) */
	GDADelete                ( 5 ),
	/** repair of the ELGA hashes and reference id lists of a document set */
	Repair                   ( 6 ),
	/** NOEBIS: one document by its entryUUID */
	NOEBISDocumentUUIDDelete ( 7 ),
	/** NOEBIS: ordered delete of a document set */
	NOEBISOrderedDelete      ( 8 ),
	/** RTM: one document by its entryUUID */
	RTMDelete                ( 9 );

	private final int value;

	private OrderType( final int value )
	{
		this.value = value;
	}

	public int
	value()
	{
		return value;
	}

	/**
	 * The type of the code; an SException for an unknown code.
	 */
	public static OrderType
	valueOf( final int value ) throws SException
	{
		for( OrderType t : values() )
			if( t.value == value )
				return t;
		throw new SException( SExceptionInfo.ValueUnknownToMappingResource, "OrderType: " + value );
	}

	public static OrderType
	ofOrder( final CDMOrderDto order ) throws SException
	{
		return valueOf( order.getTypeIntValue() );
	}
}
