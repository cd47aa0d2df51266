package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * The metadata of an XDS folder (ebRIM RegistryPackage classified as Folder): its name, comments,
 * codeList, uniqueId and patientId. A folder is either created by the submission or an existing one
 * that documents are added to.
 */
public class FolderMetadata implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String					uuid			= null;
	private String					uniqueID		= null;
	private String					patientID		= null;
	private String					name			= null;
	private String					description		= null;
	private List<IHEClassification>	codeList		= null;
	private boolean					createFolder	= true;

	public FolderMetadata()
	{
	}

	/**
	 * @return the entryUUID (the RegistryPackage's id)
	 */
	public String getUUID()
	{
		return uuid;
	}

	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	public void setUniqueID(String uniqueID)
	{
		this.uniqueID = uniqueID;
	}

	public String getPatientID()
	{
		return patientID;
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public List<IHEClassification> getCodeList()
	{
		return codeList;
	}

	public void setCodeList(List<IHEClassification> codeList)
	{
		this.codeList = codeList;
	}

	/**
	 * @return true when the submission creates this folder, false when it adds to an existing one
	 */
	public boolean isCreateFolder()
	{
		return createFolder;
	}

	public void setCreateFolder(boolean createFolder)
	{
		this.createFolder = createFolder;
	}

	/**
	 * @return a new uniqueId (see {@link DocumentMetadata#createUniqueID()})
	 */
	public String createUniqueID()
	{
		return DocumentMetadata.newUniqueID();
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " [uuid=" + uuid + ", uniqueID=" + uniqueID + ", patientID=" + patientID + ", name=" + name
				+ ", codeList=" + codeList + ", createFolder=" + createFolder + "]";
	}
}
