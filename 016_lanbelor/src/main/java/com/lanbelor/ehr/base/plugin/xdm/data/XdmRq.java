/*
 * Base request for all XDM operations, holding the directory ID that identifies one upload. The
 * subtypes add their own fields on top of it.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class XdmRq extends EhrRequestBase {

	private static final long serialVersionUID = -2819447282347733297L;

	/**
	 * Remains null when the no-argument constructor is used and setDirectoryID is never called.
	 */
	private String directoryID = null;

	public XdmRq()
	{
		super();
	}

	public XdmRq(String directoryID)
	{
		super();
		setDirectoryID(directoryID);
	}

	public void setDirectoryID(String directoryID)
	{
		this.directoryID = directoryID;
	}

	public String getDirectoryID()
	{
		return directoryID;
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = toStringBaseRequest(getClass());
		buffer.append("DirectoryID: " + directoryID + "\n");
		return buffer.toString();
	}
}
