/*
 * Request to upload one file into a directory, carrying a filename and the file's content as an
 * input stream.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import java.io.InputStream;

public class XdmUploadRq extends XdmRq {

	private static final long serialVersionUID = -2819447282347733297L;

	private String filename = null;
	/**
	 * Held as given; this class never reads or closes it.
	 */
	private InputStream in = null;

	public XdmUploadRq()
	{
		super();
	}

	public XdmUploadRq(String directoryID)
	{
		super(directoryID);
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setInputStream(InputStream in)
	{
		this.in = in;
	}

	public InputStream getInputStream()
	{
		return in;
	}

	@Override
	public String toString()
	{
		// Only the directory ID and the filename are written; the stream does not appear.
		StringBuffer buffer = toStringBaseRequest(getClass());
		buffer.append("DirectoryID: " + getDirectoryID() + "\n");
		buffer.append("Filename: " + getFilename() + "\n");
		return buffer.toString();
	}
}
