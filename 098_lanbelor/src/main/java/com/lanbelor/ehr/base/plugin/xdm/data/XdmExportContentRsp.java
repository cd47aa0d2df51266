package com.lanbelor.ehr.base.plugin.xdm.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Definition of the action response object for exporting content - object
 * describes the final XDM file (directory, zip file) that was created
 * for the patient, along with an error object if it occurs.
 * 
 */
public class XdmExportContentRsp extends EhrResponseBase {
	
	private static final long serialVersionUID = -8996228216791618142L;
	
	/** URL to initiate download **/
	private String download = null;
	/** Directory and file of the zip file **/
	private String dir = null;
	/**
	 * Together, dir and file locate the created zip on the server. The download URL is stored
	 * separately.
	 */
	private String file = null;
	
	/** Error object **/
	private DocumentClientDto errorDocument = null;
	/**
	 * Both error fields are only set through setError, and they stay null on success.
	 */
	private String errorReason = null;
	
	/** Error reasons **/
	public static final String ERROR_DATA = "ERROR_DATA";
	/**
	 * These are reason codes for setError. Nothing in this class restricts the reason to them.
	 */
	public static final String ERROR_LOAD = "ERROR_LOAD";
	public static final String ERROR_KOSLOAD = "ERROR_KOSLOAD";
	
	/** Empty constructor **/
	public XdmExportContentRsp() {
		super();
	}
	
	/**
	 * @param download
	 * @param dir
	 * @param file
	 */
	public XdmExportContentRsp(String download, String dir, String file) {
		// The error fields stay null with this constructor.
		setDownloadUrl(download);
		setDir(dir);
		setFile(file);
	}

	/**
	 * @param download
	 */
	public void setDownloadUrl(String download) {
		this.download = download;
	}
	
	/**
	 * @return
	 */
	public String getDownloadUrl() {
		return download;
	}
	
	/**
	 * @param dir
	 */
	public void setDir(String dir) {
		this.dir = dir;
	}
	
	/**
	 * @return
	 */
	public String getDir() {
		return dir;
	}
	
	/**
	 * @param file
	 */
	public void setFile(String file) {
		this.file = file;
	}
	
	/**
	 * @return
	 */
	public String getFile() {
		return file;
	}
	
	/**
	 * Set the error document and reason. 
	 * 
	 * @param document
	 * @param reason
	 */
	public void setError(DocumentClientDto document, String reason) {
		// A second call replaces the first error, so a response carries only one error.
		errorDocument = document;
		errorReason = reason;
	} 
	
	/**
	 * @return
	 */
	public DocumentClientDto getErrorDocument() {
		return errorDocument;
	}
	
	/**
	 * @return
	 */
	public String getErrorReason() {
		return errorReason;
	}
	
	/**
	 * @return
	 */
	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		
		// No separators are added between entries, so dir "d" and file "f" print as "Directory:
		// dFile: f". The error fields are not included.
		sb.append("Download: " + download);
		sb.append("Directory: " + dir);
		sb.append("File: " + file);
		
		return sb.toString();
	}
}
