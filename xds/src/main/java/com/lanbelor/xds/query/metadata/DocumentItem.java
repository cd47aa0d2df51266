package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.DocumentResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A document entry as the registry holds it (a stored query's result): the submitted metadata plus
 * what the registry and repository set (availabilityStatus, size, hash, repositoryUniqueId,
 * homeCommunityId, logicalID and version, objectType, documentAvailability), the submission set it
 * came with, its associations and the documents related to it.
 */
public class DocumentItem extends DocumentMetadataIntegrated
{
	private static final long serialVersionUID = 1L;

	private String	documentStatus		= null;
	private String	homeCommunityID		= null;
	private String	repositoryUniqueID	= null;
	private Long	size				= Long.valueOf(-1);
	private String	hash				= null;
	private String	uri					= null;
	private String	logicalID			= null;
	private String	version				= null;
	private String	objectType			= null;
	private String	documentAvailability	= null;

	private DocumentResponse		documentResponse		= null;
	private SubmissionSetItem		submissionSet			= null;
	private DocumentItem			previousVersionDocument	= null;
	private List<DocumentItem>		childDocuments			= new ArrayList<DocumentItem>();
	private List<AssociationItem>	associationItems		= new ArrayList<AssociationItem>();

	/**
	 * @param uuid the entryUUID
	 */
	public DocumentItem(String uuid)
	{
		setUUID(uuid);
	}

	/**
	 * @return the availabilityStatus ("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", ...:Deprecated)
	 */
	public String getDocumentStatus()
	{
		return documentStatus;
	}

	public void setDocumentStatus(String documentStatus)
	{
		this.documentStatus = documentStatus;
	}

	public String getHomeCommunityID()
	{
		return homeCommunityID;
	}

	public void setHomeCommunityID(String homeCommunityID)
	{
		this.homeCommunityID = homeCommunityID;
	}

	public String getRepositoryUniqueID()
	{
		return repositoryUniqueID;
	}

	public void setRepositoryUniqueID(String repositoryUniqueID)
	{
		this.repositoryUniqueID = repositoryUniqueID;
	}

	/**
	 * @return the size in bytes, -1 when unknown
	 */
	public Long getSize()
	{
		return size;
	}

	public void setSize(Long size)
	{
		this.size = size;
	}

	/**
	 * @return the SHA-1 hash of the document (hex)
	 */
	public String getHash()
	{
		return hash;
	}

	public void setHash(String hash)
	{
		this.hash = hash;
	}

	/**
	 * @return the URI slot
	 */
	public String getURI()
	{
		return uri;
	}

	public void setURI(String uri)
	{
		this.uri = uri;
	}

	/**
	 * @return the logicalID (the same for all versions of the entry)
	 */
	public String getLogicalID()
	{
		return logicalID;
	}

	public void setLogicalID(String logicalID)
	{
		this.logicalID = logicalID;
	}

	/**
	 * @return the version ("1" for the first)
	 */
	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * @return the objectType (stable or on-demand document entry)
	 */
	public String getObjectType()
	{
		return objectType;
	}

	public void setObjectType(String objectType)
	{
		this.objectType = objectType;
	}

	/**
	 * @return the documentAvailability (urn:ihe:iti:2010:DocumentAvailability:Online / Offline)
	 */
	public String getDocumentAvailability()
	{
		return documentAvailability;
	}

	public void setDocumentAvailability(String documentAvailability)
	{
		this.documentAvailability = documentAvailability;
	}

	/**
	 * @return the document's content when it was retrieved with the entry, else null
	 */
	public DocumentResponse getDocumentResponse()
	{
		return documentResponse;
	}

	public void setDocumentResponse(DocumentResponse documentResponse)
	{
		this.documentResponse = documentResponse;
	}

	/**
	 * @return the submission set the entry was submitted in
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
	 * @return the previous version of the entry
	 */
	public DocumentItem getPreviousVersionDocument()
	{
		return previousVersionDocument;
	}

	public void setPreviousVersionDocument(DocumentItem previousVersionDocument)
	{
		this.previousVersionDocument = previousVersionDocument;
	}

	/**
	 * @return the documents that relate to this one (addenda, transformations, signatures; a replacement names this one as
	 *         its previous version)
	 */
	public List<DocumentItem> getChildDocuments()
	{
		return childDocuments;
	}

	public void addChildDocument(DocumentItem document)
	{
		childDocuments.add(document);
	}

	/**
	 * @return the associations of the entry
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
