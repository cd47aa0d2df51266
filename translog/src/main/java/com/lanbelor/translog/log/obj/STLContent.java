package com.lanbelor.translog.log.obj;

import com.lanbelor.translog.log.msg.STL;

/**
 * @name				STLContent
 * @description			a content (an object with a description) added to a transaction log; the subclass writes it to
 * 						bytes for the log and may read it back
 */
public abstract class STLContent<T>
{
	protected T content;
	protected String description;
	protected boolean errorCallBackContent = false;

	public STLContent(T content, String description)
	{
		this.content = content;
		this.description = description;
	}

	/**
	 * Marks the content as one the log also writes when the transaction ends in an error.
	 */
	public void setErrorCallBackContent(boolean errorCallBackContent)
	{
		this.errorCallBackContent = errorCallBackContent;
	}

	public T getContent()
	{
		return this.content;
	}

	public String getDescription()
	{
		return this.description;
	}

	/**
	 * @name				toBytes
	 * @description			the bytes the log stores for this content (write of the subclass)
	 */
	public byte[] toBytes(STL msg)
	{
		return write(msg);
	}

	protected abstract byte[] write(STL msg);

	public abstract T read(byte[] out);

	public abstract String getType();
}
