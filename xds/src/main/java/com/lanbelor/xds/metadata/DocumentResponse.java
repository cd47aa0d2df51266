package com.lanbelor.xds.metadata;

import java.io.InputStream;
import java.io.Serializable;

/**
 * One document of a Retrieve Document Set response (ITI-43): where it comes from (homeCommunityId,
 * repositoryUniqueId), its documentUniqueId and mimeType, and the document's content as a stream.
 */
public class DocumentResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String					homeCommunityID		= null;
	private String					repositoryUniqueID	= null;
	private String					documentUniqueID	= null;
	private String					mimeType			= null;
	private transient InputStream	documentStream		= null;

	public DocumentResponse(String homeCommunityID, String repositoryUniqueID, String documentUniqueID, String mimeType, InputStream documentStream)
	{
		this.homeCommunityID	= homeCommunityID;
		this.repositoryUniqueID	= repositoryUniqueID;
		this.documentUniqueID	= documentUniqueID;
		this.mimeType			= mimeType;
		this.documentStream		= documentStream;
	}

	/**
	 * @return the document's content
	 */
	public InputStream getDocumentStream()
	{
		return documentStream;
	}

	private String	newDocumentUID		= null;
	private String	newRepositoryUID	= null;

	public String getHomeCommunityID()
	{
		return homeCommunityID;
	}

	public String getRepositoryUID()
	{
		return repositoryUniqueID;
	}

	public String getDocumentUID()
	{
		return documentUniqueID;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	/**
	 * The unique id the repository gave the stable document it made of an on-demand document, null
	 * for a stable document.
	 */
	public String getNewDocumentUID()
	{
		return newDocumentUID;
	}

	public void setNewDocumentUID(String newDocumentUID)
	{
		this.newDocumentUID = newDocumentUID;
	}

	/**
	 * The repository of the stable document made of an on-demand document, null for a stable
	 * document.
	 */
	public String getNewRepositoryUID()
	{
		return newRepositoryUID;
	}

	public void setNewRepositoryUID(String newRepositoryUID)
	{
		this.newRepositoryUID = newRepositoryUID;
	}
}
