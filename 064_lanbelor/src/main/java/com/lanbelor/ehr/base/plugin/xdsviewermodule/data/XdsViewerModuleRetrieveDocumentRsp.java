/*
 * A data holder returned after a document retrieve. It carries the document bytes together with
 * the document, repository and home-community identifiers, a second pair of new document and
 * repository ids, the MIME type, file name, store id, and encryption and signature details. Apart
 * from the bytes, which a constructor can also set, each field is written and read only through
 * its plain setter and getter, and toString adds just two fields to the text built by the base
 * class.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * This class is the response from the retrieve document plugin: the content of the retrieved
 * document and the identifiers the XDS consumer returned for it.
 *
 */
public class XdsViewerModuleRetrieveDocumentRsp extends EhrResponseBase {

	/*============================ Members ============================*/

	private static final long serialVersionUID = 1L;

	/**
	 * Content of the retrieved document.
	 */
	private byte[] document;
	/**
	 * None of these fields is checked or filled in this class; all stay null, or false for
	 * encrypted, until a setter is called.
	 */
	private String documentUniqueId;
	private boolean encrypted;
	private String encryptionMethod;
	private String filename;
	private String homeCommunityId;
	private String mimeType;
	private String newDocumentUniqueId;
	private String newRepositoryUniqueId;
	private String repositoryUniqueId;
	private String signatureMethod;
	private String storeID;

	/*============================ Methods ============================*/

	public XdsViewerModuleRetrieveDocumentRsp() {

	}

	/**
	 * @param document
	 */
	public XdsViewerModuleRetrieveDocumentRsp(byte[] document) {
		// Keeps the caller's array itself, not a copy, so later changes to that array show through
		// getDocument.
		this.document = document;
	}

	@Override
	public String toString() {
		// The base class builds the common part and only documentUniqueId and mimeType are added,
		// so the document bytes never enter the text however large they are, and an unset field
		// prints as null.
		final StringBuilder sb = toStringBaseRsp(getClass());

		sb.append("\n");
		sb.append("DocumentUniqueId: " + documentUniqueId);
		sb.append("\n");
		sb.append("MimeType: " + mimeType);
		sb.append("\n");

		return sb.toString();
	}

	/*============================ Getter/Setter ============================*/

	public byte[] getDocument() {
		// Returns the stored array itself, so a caller writing into it changes this response.
		return document;
	}

	public void setDocument(byte[] document) {
		this.document = document;
	}

	public String getDocumentUniqueId() {
		return documentUniqueId;
	}

	public void setDocumentUniqueId(String documentUniqueId) {
		this.documentUniqueId = documentUniqueId;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public String getEncryptionMethod() {
		return encryptionMethod;
	}

	public void setEncryptionMethod(String encryptionMethod) {
		this.encryptionMethod = encryptionMethod;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getHomeCommunityId() {
		return homeCommunityId;
	}

	public void setHomeCommunityId(String homeCommunityId) {
		this.homeCommunityId = homeCommunityId;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getNewDocumentUniqueId() {
		return newDocumentUniqueId;
	}

	public void setNewDocumentUniqueId(String newDocumentUniqueId) {
		this.newDocumentUniqueId = newDocumentUniqueId;
	}

	public String getNewRepositoryUniqueId() {
		return newRepositoryUniqueId;
	}

	public void setNewRepositoryUniqueId(String newRepositoryUniqueId) {
		this.newRepositoryUniqueId = newRepositoryUniqueId;
	}

	public String getRepositoryUniqueId() {
		return repositoryUniqueId;
	}

	public void setRepositoryUniqueId(String repositoryUniqueId) {
		this.repositoryUniqueId = repositoryUniqueId;
	}

	public String getSignatureMethod() {
		return signatureMethod;
	}

	public void setSignatureMethod(String signatureMethod) {
		this.signatureMethod = signatureMethod;
	}

	public String getStoreID() {
		return storeID;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}
}
