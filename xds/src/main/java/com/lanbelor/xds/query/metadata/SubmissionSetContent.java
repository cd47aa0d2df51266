/*
 * Holds one submission set with the document entry and folder lists it was built with. The
 * constructor keeps the given references and the getters return them unchanged, so a null list
 * stays null and later changes to a list show through every holder.
 */
package com.lanbelor.xds.query.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of a GetSubmissionSetAndContents query: the submission set with its document entries
 * and folders.
 */
public class SubmissionSetContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private SubmissionSetItem	submissionSet	= null;
	private List<DocumentItem>	documents		= null;
	private List<FolderItem>	folders			= null;

	public SubmissionSetContent(SubmissionSetItem submissionSet, List<DocumentItem> documents, List<FolderItem> folders)
	{
		this.submissionSet	= submissionSet;
		this.documents		= documents;
		this.folders		= folders;
	}

	public SubmissionSetItem getSubmissionSet()
	{
		return submissionSet;
	}

	public List<DocumentItem> getDocuments()
	{
		return documents;
	}

	public List<FolderItem> getFolders()
	{
		return folders;
	}
}
