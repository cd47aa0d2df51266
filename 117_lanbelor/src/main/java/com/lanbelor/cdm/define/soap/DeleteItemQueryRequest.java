package com.lanbelor.cdm.define.soap;

/**
 * The query for the open delete orders of a community: element DeleteItemQueryRequest (in the
 * DeleteItemQueryResponse namespace) with the attribute homeCommunityID, answered with a
 * DeleteItemQueryResponse.
 */
public enum DeleteItemQueryRequest
{
	NodeName   ( "DeleteItemQueryRequest" ),
	SOAPAction ( "urn:lanbelor:cdm:queryOrders" );

	private final String value;

	private DeleteItemQueryRequest( final String value )
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}

	public enum Attribute
	{
		homeCommunityID
	}
}
