package com.lanbelor.xds.parser.obj;

/**
 * A document asked for in a Retrieve Document Set request (DocumentRequest): its home community,
 * repository and document unique id.
 */
public class XdsRetrieveItem
{
	private final String hcID;
	private final String repoUid;
	private final String docUid;

	public XdsRetrieveItem(String hcID, String repoUid, String docUid)
	{
		this.hcID = hcID;
		this.repoUid = repoUid;
		this.docUid = docUid;
	}

	/**
	 * The home community id, null when the request names none.
	 */
	public String hcID()
	{
		return hcID;
	}

	public String repoUid()
	{
		return repoUid;
	}

	public String docUid()
	{
		return docUid;
	}
}
