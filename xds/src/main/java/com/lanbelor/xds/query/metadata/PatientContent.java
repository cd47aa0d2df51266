package com.lanbelor.xds.query.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a registry holds for one patient (the answer of a FindDocuments / FindFolders stored query):
 * the patient's XDS patient id (CX) with the document entries and folders found.
 */
public class PatientContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String				patientID	= null;
	private List<DocumentItem>	documents	= new ArrayList<DocumentItem>();
	private List<FolderItem>	folders		= new ArrayList<FolderItem>();

	/**
	 * Content whose patient is not known yet (it is put together from parsed objects).
	 */
	public PatientContent()
	{
	}

	/**
	 * @param patientID the XDS patient id (CX: id^^^&amp;domain&amp;ISO)
	 */
	public PatientContent(String patientID)
	{
		this.patientID = patientID;
	}

	public String getPatientID()
	{
		return patientID;
	}

	public List<DocumentItem> getDocuments()
	{
		return documents;
	}

	public void addDocument(DocumentItem document)
	{
		documents.add(document);
	}

	public List<FolderItem> getFolders()
	{
		return folders;
	}

	public void addFolder(FolderItem folder)
	{
		folders.add(folder);
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	public void setDocuments(List<DocumentItem> documents)
	{
		this.documents = documents;
	}

	public void setFolders(List<FolderItem> folders)
	{
		this.folders = folders;
	}
}
