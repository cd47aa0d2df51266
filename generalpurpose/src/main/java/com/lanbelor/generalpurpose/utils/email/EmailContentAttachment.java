package com.lanbelor.generalpurpose.utils.email;

/**
 * A file attached to an email sent by {@link EmailSender}.
 */
public class EmailContentAttachment
{
	private String filePath = null;

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
}
