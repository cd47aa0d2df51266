package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.SubmissionSetMetadata;

import java.util.List;

/**
 * A submission set as the registry holds it (a stored query's result), with the homeCommunityId
 * and logicalID the registry sets.
 */
public class SubmissionSetItem extends SubmissionSetMetadata
{
	private static final long serialVersionUID = 1L;

	private String	homeCommunityID		= null;
	private String	logicalID			= null;
	private boolean	singleSubmission	= false;
	private List<AssociationItem>	associationItems	= null;

	/**
	 * @param uuid the entryUUID
	 */
	public SubmissionSetItem(String uuid)
	{
		setUUID(uuid);
	}

	public String getHomeCommunityID()
	{
		return homeCommunityID;
	}

	public void setHomeCommunityID(String homeCommunityID)
	{
		this.homeCommunityID = homeCommunityID;
	}

	public String getLogicalID()
	{
		return logicalID;
	}

	public void setLogicalID(String logicalID)
	{
		this.logicalID = logicalID;
	}

	/**
	 * @return true when the submission set holds no other entry than the one it was read with
	 */
	public boolean isSingleSubmission()
	{
		return singleSubmission;
	}

	public void setIsSingleSubmission(boolean singleSubmission)
	{
		this.singleSubmission = singleSubmission;
	}

	/**
	 * @return the associations the submission set is source of (its HasMember associations)
	 */
	public List<AssociationItem> getAssociationItems()
	{
		return associationItems;
	}

	public void setAssociationItems(List<AssociationItem> associationItems)
	{
		this.associationItems = associationItems;
	}
}
