package com.lanbelor.xds.parser.obj;

/**
 * A document of a Retrieve Document Set response (DocumentResponse): its home community, repository
 * and document unique id.
 */
public class XdsRetrieveItemRsp extends XdsRetrieveItem
{
	public XdsRetrieveItemRsp(String hcID, String repoUid, String docUid)
	{
		super(hcID, repoUid, docUid);
	}
}
