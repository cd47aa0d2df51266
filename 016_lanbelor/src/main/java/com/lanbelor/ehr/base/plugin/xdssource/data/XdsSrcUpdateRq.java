package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

/**
 * Request to update one folder, document or association, with updateSubmission describing the
 * changes. XdsSrcDeprecateRq extends this class, so any change here also applies to deprecations.
 */
public class XdsSrcUpdateRq  extends XdsSrcBaseRq {

	private static final long serialVersionUID = -7111383123826231818L;

	private DocumentClientDto document = null;
	private FolderClientDto folder = null;
	private AssociationClientDto association = null;
	private SubmissionSetClientDto updateSubmission = null;
	/**
	 * Defaults to false. Deprecation requests inherit this flag and its default.
	 */
	private boolean isRestrictedUpdate = false;
	
	public XdsSrcUpdateRq() {}
	
	/** Constructor
	 * @param patient to be used
	 * @param folder to be updated
	 * @param updateSubmission to describe the changes
	 */
	public XdsSrcUpdateRq(EhrPatientClientDto patient, FolderClientDto folder, SubmissionSetClientDto updateSubmission) {
		// Each constructor sets exactly one target plus the submission. The setters can set
		// several targets, and nothing here prevents that.
		super(patient);

		setFolder(folder);
		setSubmission(updateSubmission);
	}
	
	/** Constructor
	 * @param patient to be used 
	 * @param document to be updated
	 * @param updateSubmission to describe the changes
	 */
	public XdsSrcUpdateRq(EhrPatientClientDto patient, DocumentClientDto document, SubmissionSetClientDto updateSubmission) {
		super(patient);

		setDocument(document);
		setSubmission(updateSubmission);
	}
	
	/** Constructor
	 * @param patient to be used
	 * @param association to be updated
	 * @param updateSubmission to describe the changes
	 */
	public XdsSrcUpdateRq(EhrPatientClientDto patient, AssociationClientDto association, SubmissionSetClientDto updateSubmission) {
		super(patient);

		setAssociation(association);
		setSubmission(updateSubmission);
	}

	/** Set the folder that should be updated
	 * @param folder to be used
	 */
	public void setFolder(FolderClientDto folder) {
		this.folder = folder;
	}
	
	/** Get the folder that should be updated
	 * @return DTO that describes the folder
	 */
	public FolderClientDto getFolder() {
		return folder;
	}
	
	/** Set the document that should be affected by the changes
	 * @param doc to be set
	 */
	public void setDocument(DocumentClientDto doc) {
		document = doc;
	}
	
	/** The document that should be affected by this request.
	 * @return document in the request
	 */
	public DocumentClientDto getDocument() {
		return document;
	}
	
	/** Set the association that should be updated
	 * @param association to be updated
	 */
	public void setAssociation(AssociationClientDto association) {
		this.association = association;
	}
	
	/** Get the association that should be updated
	 * @return association DTO
	 */
	public AssociationClientDto getAssociation() {
		return association;
	}
	
	/** Set the submission set that describes the changes
	 * @param updateSubmission to be used
	 */
	public void setSubmission(SubmissionSetClientDto updateSubmission) {
		this.updateSubmission = updateSubmission;
	}
	
	/** The submission set that describes the changes
	 * @return submission DTO
	 */
	public SubmissionSetClientDto getSubmission() {
		return updateSubmission;
	}
	
	public void setIsRestrictedUpdate(boolean isRestrictedUpdate) {
		this.isRestrictedUpdate = isRestrictedUpdate;
	}
	
	public boolean isRestrictedUpdate() {
		return this.isRestrictedUpdate;
	}
	
	@Override
	public String toString() {
		String s = super.toString();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(s);
		
		if(document != null)
			sb.append("\nDocument:\n" + document);
		
		if(folder != null)
			sb.append("\nFolder:\n" + folder);
		
		if(association != null)
			sb.append("\nAssociation:\n" + association);
		
		if(updateSubmission != null)
			sb.append("\nSubmission:\n" + updateSubmission);
		
		// isRestrictedUpdate is always printed. Document, folder, association and submission are
		// printed in that order, and only when they are not null.
		sb.append("\nisRestrictedUpdate: " + isRestrictedUpdate);
		
		return sb.toString();
	}	
	
}
