package com.lanbelor.xds.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * The bytes of a document with their content type, as the data source of an attachment.
 */
public class ByteArrayDataSource implements DataSource
{
	private final byte[] data;
	private final String contentType;

	/**
	 * Bytes of an unknown type (application/octet-stream).
	 */
	public ByteArrayDataSource(byte[] data)
	{
		this(data, "application/octet-stream");
	}

	public ByteArrayDataSource(byte[] data, String contentType)
	{
		this.data = data;
		this.contentType = contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return new ByteArrayInputStream(data);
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
		return "ByteArrayDataSource";
	}
}
