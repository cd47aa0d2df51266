/*
 * Request to import one patient's content. It extends the content listing request, so it already
 * holds the directory ID and the patient as found on the media. It adds the matching patient on
 * the system and arrays of folders and documents to import.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

public class XdmImportPatientContentRq extends XdmPatientContentOnMediaRq {

	private static final long serialVersionUID = -2339489144304276679L;

	/**
	 * Counterpart on the system of the patient on the media; the parent holds the media patient.
	 */
	private EhrPatientClientDto patient_on_system = null;
	private FolderClientDto[] folders = null;
	private DocumentClientDto[] documents = null;

	public XdmImportPatientContentRq()
	{
		super();
	}

	public XdmImportPatientContentRq(String directory_id
			, EhrPatientClientDto patient_on_media
			, EhrPatientClientDto patient_on_system
			, FolderClientDto[] folders
			, DocumentClientDto[] documents)
	{
		// Directory ID and media patient go to the parent, which stores them. The other three
		// values are set here and may each be null.
		super(directory_id, patient_on_media);
		setPatientOnSystem(patient_on_system);
		setFolders(folders);
		setDocuments(documents);
	}

	public void setPatientOnSystem(EhrPatientClientDto patient_on_system)
	{
		this.patient_on_system = patient_on_system;
	}

	public EhrPatientClientDto getPatientOnSystem()
	{
		return patient_on_system;
	}

	public void setFolders(FolderClientDto[] folders)
	{
		this.folders = folders;
	}

	public FolderClientDto[] getFolders()
	{
		return folders;
	}

	public void setDocuments(DocumentClientDto[] documents)
	{
		this.documents = documents;
	}

	public DocumentClientDto[] getDocuments()
	{
		return documents;
	}

	@Override
	public String toString()
	{
		// The parent's toString is not called, so the directory line is written here. Only the
		// directory ID and the media patient appear; the system patient, folders and documents are
		// left out.
		StringBuffer buffer = toStringBaseRequest(getClass());
		buffer.append("DirectoryID: " + getDirectoryID() + "\n");
		buffer.append(getPatientOnMedia());
		return buffer.toString();
	}
}
