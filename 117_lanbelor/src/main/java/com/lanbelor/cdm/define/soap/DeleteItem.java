package com.lanbelor.cdm.define.soap;

/**
 * One delete order in a DeleteItemQueryResponse: an element DeleteItem whose attributes carry the
 * order (the fields of CDMOrderDto; status and type as their codes, timestamp in UTC).
 */
public enum DeleteItem
{
	NodeName( "DeleteItem" );

	private final String value;

	private DeleteItem( final String value )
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
		id, status, bpkgh, lpid, type, docid, timestamp, cddrqcnt
	}
}
