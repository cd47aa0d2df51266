package com.lanbelor.cdm.define.soap;

/**
 * The answer to a DeleteItemQueryRequest: element DeleteItemQueryResponse holding one DeleteItem per
 * open order; Namespace is the namespace of all CDM messages.
 */
public enum DeleteItemQueryResponse
{
	NodeName  ( "DeleteItemQueryResponse" ),
	Namespace ( "urn:lanbelor:cdm" );

	private final String value;

	private DeleteItemQueryResponse( final String value )
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
