package com.lanbelor.cdm.define.soap;

/**
 * The CDD's confirmation of an order: element DeleteItemConfirmationRequest with the order's id and
 * the CDDStatus, and for FAILED an Error child with code and text.
 */
public enum DeleteItemConfirmationRequest
{
	NodeName   ( "DeleteItemConfirmationRequest" ),
	SOAPAction ( "urn:lanbelor:cdm:confirmOrder" );

	private final String value;

	private DeleteItemConfirmationRequest( final String value )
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
		id, status
	}

	public enum Error
	{
		NodeName( "Error" );

		private final String value;

		private Error( final String value )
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
			errorCode, errorText
		}
	}
}
