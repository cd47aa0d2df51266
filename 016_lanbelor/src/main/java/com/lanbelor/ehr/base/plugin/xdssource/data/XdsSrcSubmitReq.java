/*
 * Carries one source submission together with the options for sending it: signing and encryption,
 * each a flag plus an ID string, document unique ID creation, an EFA flag, a home community ID and
 * an optional information-system import request. The patient goes to XdsSrcBaseRq through the
 * constructors. The three-argument constructor also records a purpose of transaction through the
 * inherited setter. Every option starts false or null and is set through its own setter after
 * construction.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

public class XdsSrcSubmitReq extends XdsSrcBaseRq{
	
	private static final long serialVersionUID = -7111383123826231818L;
	
	private SourceSubmissionClientDto _srcSubmission = null;
	/**
	 * Each flag and its ID are stored independently; nothing here checks that signatureID or
	 * encryptionID is set when isSigned or isEncrypted is true.
	 */
	private boolean isSigned = false;
	private String signatureID = null;
	private boolean isEncrypted = false;
	private String encryptionID = null;
	private boolean isCreateDocumentUniqueID = false;
	private boolean isEFASubmission = false;
	private String homeCommunityID = null;
	
	/**
	 * Stays null unless setISImportRequest is called, and toString then prints it as null.
	 */
	private ISImportRequest informationSystemImportRequest = null;
	
	/**
	 * Create a new XdsSrcSubmitReq
	 */
	public XdsSrcSubmitReq() {
		
	}
	
	/**
	 * The purpose of transaction is stored before the submission; a null poT is passed on to the
	 * inherited setter as is.
	 */
	public XdsSrcSubmitReq(EhrPatientClientDto patient, SourceSubmissionClientDto srcSubmission, PurposeOfTransaction poT) {
		super(patient);
		
		this.setPurposeOfTransaction(poT);
		this._srcSubmission = srcSubmission;
	}
	
	/**
	 * Leaves the purpose of transaction at whatever the base request holds by default.
	 */
	public XdsSrcSubmitReq(EhrPatientClientDto patient, SourceSubmissionClientDto srcSubmission) {
		super(patient);
		
		this._srcSubmission = srcSubmission;
	}

	/**
	 * @return Some Info about the request
	 */
	@Override
	public String toString() {
		// Calls toStringBaseRequest directly instead of super.toString, so the patient, HL7v3 flag
		// and source from XdsSrcBaseRq do not appear in the output, and isEFASubmission is not
		// printed.
		StringBuffer sb = toStringBaseRequest(this.getClass());
		
		sb.append("SrcSubmission: " + _srcSubmission + "\n");
		sb.append("isSigned: " + isSigned() + "\n");
		sb.append("signatureID: " + getSignatureID() + "\n");
		sb.append("isEncrypted: " + isEncrypted() + "\n");
		sb.append("encryptionID: " + getEncryptionID() + "\n");
		sb.append("isCreateDocumentUniqueID: " + isCreateDocumentUniqueID() + "\n");
		sb.append("homeCommunityID: " + getHomeCommunityID() + "\n");
		sb.append("informationSystemImportRequest: " + informationSystemImportRequest + "\n");
		return sb.toString();
	}

	/**
	 * @param srcSubmission the _srcSubmission to set
	 */
	public void setSrcSubmission(SourceSubmissionClientDto srcSubmission) {
		this._srcSubmission = srcSubmission;
	}

	/**
	 * @return the _srcSubmission
	 */
	public SourceSubmissionClientDto getSrcSubmission() {
		return _srcSubmission;
	}

	public boolean isSigned() {
		return isSigned;
	}

	public void setSigned(boolean isSigned) {
		this.isSigned = isSigned;
	}

	public String getSignatureID() {
		return signatureID;
	}

	public void setSignatureID(String signatureID) {
		this.signatureID = signatureID;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public String getEncryptionID() {
		return encryptionID;
	}

	public void setEncryptionID(String encryptionID) {
		this.encryptionID = encryptionID;
	}

	public boolean isCreateDocumentUniqueID() {
		return isCreateDocumentUniqueID;
	}

	public void setCreateDocumentUniqueID(boolean isCreateDocumentUniqueID) {
		this.isCreateDocumentUniqueID = isCreateDocumentUniqueID;
	}

	/**
	 * Reads the value written by setIsEFASubmission.
	 */
	public boolean isEFASubmssion() {
		return isEFASubmission;
	}

	public void setIsEFASubmission(boolean isEFASubmission) {
		this.isEFASubmission = isEFASubmission;
	}
	
	public String getHomeCommunityID() {
		return homeCommunityID;
	}

	public void setHomeCommunityID(String homeCommunityID) {
		this.homeCommunityID = homeCommunityID;
	}
	
	/* (non-Javadoc)
	 * @return the informationSystemImportRequest
	 */
	public ISImportRequest getISImportRequest() {
		return informationSystemImportRequest;
	}

	/* (non-Javadoc)
	 * @param informationSystemImportRequest the informationSystemImportRequest to set
	 */
	public void setISImportRequest(ISImportRequest informationSystemImportRequest) {
		this.informationSystemImportRequest = informationSystemImportRequest;
	}

}
