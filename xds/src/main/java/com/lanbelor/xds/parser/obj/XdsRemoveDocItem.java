package com.lanbelor.xds.parser.obj;

/**
 * A document named in a Remove Documents request (rs:DocumentRequest): its home community,
 * repository and document unique id.
 */
public class XdsRemoveDocItem
{
	private final String homeCommunityId;
	private final String repositoryUid;
	private final String docUid;

	public XdsRemoveDocItem(String homeCommunityId, String repositoryUid, String docUid)
	{
		this.homeCommunityId = homeCommunityId;
		this.repositoryUid = repositoryUid;
		this.docUid = docUid;
	}

	public String homeCommunityId()
	{
		return homeCommunityId;
	}

	public String repositoryUid()
	{
		return repositoryUid;
	}

	public String docUid()
	{
		return docUid;
	}
}
