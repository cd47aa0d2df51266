/*
 * Serializable response with the result of storing or removing an uploaded file. Each field starts
 * unset and is filled through its setter. toString adds only the id, name and MIME type to the
 * base response text.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Response of a file upload or removal: the stored file's id, path, size, detected mime type and
 * format code, and the document metadata found in it.
 */
public class XdsSrcUploadRsp extends EhrResponseBase {

	private static final long serialVersionUID = 1L;

	private String fileID = null;
	private String fileName = null;
	/**
	 * Stays 0 until set, so 0 alone does not tell an empty file from a size that was never filled
	 * in.
	 */
	private long fileSize = 0;
	private String mimeType = null;
	private String formatCode = null;
	private DocumentClientDto documentMetadata = null;

	public XdsSrcUploadRsp() {}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFormatCode() {
		return formatCode;
	}

	public void setFormatCode(String formatCode) {
		this.formatCode = formatCode;
	}

	public DocumentClientDto getDocumentMetadata() {
		return documentMetadata;
	}

	public void setDocumentMetadata(DocumentClientDto documentMetadata) {
		this.documentMetadata = documentMetadata;
	}

	/**
	 * Leaves out size, format code and metadata; each appended field ends with a line break.
	 */
	public String toString() {
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append("fileID :" + fileID + "\n");
		sb.append("fileName :" + fileName + "\n");
		sb.append("mimeType :" + mimeType + "\n");
		return sb.toString();
	}
}
