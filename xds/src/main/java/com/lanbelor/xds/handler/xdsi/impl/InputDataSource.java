package com.lanbelor.xds.handler.xdsi.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A data source of a stream (read once, when the data is written out) and its content type.
 */
public class InputDataSource implements DataSource
{
	private final InputStream stream;
	private final String contentType;

	public InputDataSource(InputStream stream, String contentType)
	{
		this.stream = stream;
		this.contentType = contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return stream;
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("read only data source");
	}

	@Override
	public String getContentType()
	{
		return contentType;
	}

	@Override
	public String getName()
	{
		return "InputDataSource";
	}
}
