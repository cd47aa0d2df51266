package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.List;

/**
 * Request to remove uploaded files: one file by its fileID, the files of the documents (their
 * loader uri), or both; or to upload a file (its content, the document).
 */
public class XdsSrcUploadRq extends XdsSrcBaseRq {

	private static final long serialVersionUID = 1L;

	private String fileID = null;
	private List<DocumentClientDto> documents = null;
	private byte[] document = null;

	public XdsSrcUploadRq() {}

	/**
	 * A request about the uploaded file of that id (e.g. to remove it).
	 */
	public XdsSrcUploadRq(String fileID) {
		this.fileID = fileID;
	}

	/**
	 * A request about the given uploaded documents (e.g. to remove their files).
	 */
	public XdsSrcUploadRq(List<DocumentClientDto> documents) {
		this.documents = documents;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public byte[] getDocument() {
		return document;
	}

	public void setDocument(byte[] document) {
		this.document = document;
	}

	public List<DocumentClientDto> getDocuments() {
		return documents;
	}
}
