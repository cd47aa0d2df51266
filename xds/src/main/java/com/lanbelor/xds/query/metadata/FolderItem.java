package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.FolderMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder as the registry holds it (a stored query's result): the folder metadata plus what the
 * registry sets (lastUpdateTime as XDS DTM, availabilityStatus, homeCommunityId, logicalID and
 * version), the submission set it came with, its associations and its document entries.
 */
public class FolderItem extends FolderMetadata
{
	private static final long serialVersionUID = 1L;

	private String	lastUpdateTime	= null;
	private String	folderStatus	= null;
	private String	homeCommunityID	= null;
	private String	logicalID		= null;
	private String	version			= null;

	private SubmissionSetItem		submissionSet			= null;
	private FolderItem				previousVersionFolder	= null;
	private List<DocumentItem>		documents				= new ArrayList<DocumentItem>();
	private List<AssociationItem>	associationItems		= new ArrayList<AssociationItem>();

	/**
	 * @param uuid the entryUUID
	 */
	public FolderItem(String uuid)
	{
		setUUID(uuid);
	}

	/**
	 * @return the lastUpdateTime as XDS DTM
	 */
	public String getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * @return the availabilityStatus
	 */
	public String getFolderStatus()
	{
		return folderStatus;
	}

	public void setFolderStatus(String folderStatus)
	{
		this.folderStatus = folderStatus;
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

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * @return the submission set the folder was submitted in
	 */
	public SubmissionSetItem getSubmissionSet()
	{
		return submissionSet;
	}

	public void setSubmissionSet(SubmissionSetItem submissionSet)
	{
		this.submissionSet = submissionSet;
	}

	/**
	 * @return the previous version of the folder
	 */
	public FolderItem getPreviousVersionFolder()
	{
		return previousVersionFolder;
	}

	public void setPreviousVersionFolder(FolderItem previousVersionFolder)
	{
		this.previousVersionFolder = previousVersionFolder;
	}

	/**
	 * @return the document entries of the folder
	 */
	public List<DocumentItem> getDocuments()
	{
		return documents;
	}

	public void addDocument(DocumentItem document)
	{
		documents.add(document);
	}

	/**
	 * @return the associations of the folder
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
