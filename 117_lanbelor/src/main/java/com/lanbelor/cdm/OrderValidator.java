package com.lanbelor.cdm;

import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.melvitro.dto.cdm.CDMOrderDto;

/**
 * Checks that a delete order from the CDM can be handled at all: it has an id, a patient (LPID) and a
 * known type. What the order names (docid, timestamp) is the handler's to judge.
 */
public class OrderValidator
{
	private final CDMOrderDto order;

	public OrderValidator( final CDMOrderDto order )
	{
		this.order = order;
	}

	public void
	validate() throws SException
	{
		if( empty( order.getId() ) )
			throw invalid( "order has no id" );
		if( empty( order.getLpid() ) )
			throw invalid( "order " + order.getId() + " has no lpid" );
		if( order.getType() == null )
			throw invalid( "order " + order.getId() + " has no type" );
		OrderType.ofOrder( order );
	}

	private static boolean
	empty( final String s )
	{
		return s == null || s.trim().isEmpty();
	}

	private static SException
	invalid( final String text )
	{
		return new SException( SExceptionInfoCDM.INVALID_ORDER, text );
	}
}
