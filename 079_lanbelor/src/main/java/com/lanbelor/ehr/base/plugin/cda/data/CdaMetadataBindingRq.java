/*
 * Request carrying a list of documents as byte arrays plus an upload file ID and a CDA string.
 * Only the document count appears in toString; the ID and string can be read only through their
 * getters.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.ArrayList;

public class CdaMetadataBindingRq extends EhrRequestBase {

	private static final long serialVersionUID = 6059538045336456817L;
	private ArrayList<byte[]> objDocumentList	= null;
	/**
	 * Starts as null rather than an empty string, and neither constructor sets it, so it stays
	 * null unless setUploadFileID is called.
	 */
	private String uploadFileID = null;


    /**
     * Also null by default and set only through setCdaString.
     */
    private String cdaString = null;

	/**
	 * Creates an empty list, so a default instance prints a count of 0 and getDocumentList returns
	 * a list rather than null.
	 */
	public CdaMetadataBindingRq() {
		super();
		objDocumentList = new ArrayList<byte[]>();
	}
	
	/**
	 * Stores the caller's list directly. A null argument stays null and prints as length 0.
	 */
	public CdaMetadataBindingRq(ArrayList<byte[]> objDocumentList) {
		super();
		this.objDocumentList = objDocumentList;
	}

	@Override
	public String toString(){
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("DocumentList length :"		+ (objDocumentList != null?objDocumentList.size():"0"));					
		return sb.toString();
	}

	public ArrayList<byte[]> getDocumentList() {
		return objDocumentList;
	}

	public void setDocumentList(ArrayList<byte[]> objDocumentList) {
		this.objDocumentList = objDocumentList;
	}

	public void setUploadFileID(String uploadFileID) {
		this.uploadFileID = uploadFileID;
	}

	public String getUploadFileID() {
		return uploadFileID;
	}

    public void setCdaString(String cdaString) {
        this.cdaString = cdaString;
    }

    public String getCdaString() {
        return cdaString;
    }

}
