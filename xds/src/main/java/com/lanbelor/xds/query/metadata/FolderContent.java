package com.lanbelor.xds.query.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of a GetFolderAndContents query: the folder and its document entries.
 */
public class FolderContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private FolderItem			folder		= null;
	private List<DocumentItem>	documents	= null;

	public FolderContent(FolderItem folder, List<DocumentItem> documents)
	{
		this.folder		= folder;
		this.documents	= documents;
	}

	public FolderItem getFolder()
	{
		return folder;
	}

	public List<DocumentItem> getDocuments()
	{
		return documents;
	}
}
