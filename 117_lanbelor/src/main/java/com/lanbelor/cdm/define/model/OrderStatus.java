package com.lanbelor.cdm.define.model;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

/**
 * The state of a delete order at the CDM (attribute "status" of a DeleteItem): open until the CDD
 * confirmed it.
 */
public enum OrderStatus
{
	Open      ( 0 ),
	Confirmed ( 1 );

	private final int value;

	private OrderStatus( final int value )
	{
		this.value = value;
	}

	public int
	value()
	{
		return value;
	}

	/**
	 * The status of the code; an SException for an unknown code.
	 */
	public static OrderStatus
	valueOf( final int value ) throws SException
	{
		for( OrderStatus s : values() )
			if( s.value == value )
				return s;
		throw new SException( SExceptionInfo.ValueUnknownToMappingResource, "OrderStatus: " + value );
	}
}
