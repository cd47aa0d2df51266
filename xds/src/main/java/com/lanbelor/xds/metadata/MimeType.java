package com.lanbelor.xds.metadata;

import java.io.Serializable;

/**
 * The MIME type of a document entry (the ExtrinsicObject's mimeType attribute) and its display
 * text.
 */
public class MimeType implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String	mimeType	= null;
	private String	display		= null;

	public MimeType(String mimeType, String display)
	{
		this.mimeType	= mimeType;
		this.display	= display;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public String getDisplay()
	{
		return display;
	}

	@Override
	public String toString()
	{
		return mimeType;
	}
}
