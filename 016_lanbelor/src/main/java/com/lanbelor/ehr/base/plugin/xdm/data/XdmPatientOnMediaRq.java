/*
 * Request to list the patients on uploaded media; apart from its constructors and toString, it
 * adds nothing to the directory ID of XdmRq.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

public class XdmPatientOnMediaRq extends XdmRq {

	private static final long serialVersionUID = -2819447282347733297L;

	public XdmPatientOnMediaRq()
	{
		super();
	}

	public XdmPatientOnMediaRq(String directory_id)
	{
		super(directory_id);
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = toStringBaseRequest(getClass());
		buffer.append("DirectoryID: " + getDirectoryID() + "\n");
		return buffer.toString();
	}
}
