package com.lanbelor.ehr.base.common.patient;

import java.io.Serializable;

/**
 * One acknowledgement detail of a patient query's response, as the client shows it: its type code
 * (E error, W warning, I information), code with display name, text and location.
 */
public class AcknowledgementDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String typeCode;
	private String code;
	private String codeDisplayName;
	private String text;
	private String location;

	public AcknowledgementDetail()
	{
	}

	public String getTypeCode()
	{
		return typeCode;
	}

	public void setTypeCode( String typeCode )
	{
		this.typeCode = typeCode;
	}

	public void setCode( String code )
	{
		this.code = code;
	}

	public void setCodeDisplayName( String codeDisplayName )
	{
		this.codeDisplayName = codeDisplayName;
	}

	public String getText()
	{
		return text;
	}

	public void setText( String text )
	{
		this.text = text;
	}

	public void setLocation( String location )
	{
		this.location = location;
	}

	@Override
	public String toString()
	{
		return "typeCode: " + typeCode + ", code: " + code + " (" + codeDisplayName + "), text: " + text + ", location: " + location;
	}
}
