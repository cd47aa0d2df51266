package com.lanbelor.ehr.base.plugin.dataStore.data;

import java.io.Serializable;

/**
 * Stored data that the DataStoreEBPServletExecuter hands to the client: its bytes, their content type
 * and the file name to download them as.
 */
public class SDSServletExecStoreObjBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	private byte[] data = null;
	private String contentType = null;
	private String filename = null;

	public SDSServletExecStoreObjBase(byte[] data, String contentType, String filename)
	{
		this.data = data;
		this.contentType = contentType;
		this.filename = filename;
	}

	public byte[] getData() {
		return data;
	}

	public String getContentType() {
		return contentType;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The extension of the file name (after its last dot), null when it has none.
	 */
	public String getFileExt() {
		if (filename == null || filename.lastIndexOf('.') < 0)
			return null;
		return filename.substring(filename.lastIndexOf('.') + 1);
	}
}
