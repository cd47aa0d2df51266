/*
 * Request to merge several CDA documents, each given as a byte array, under an optional merge
 * configuration and language code. toString prints the configuration, the language and the number
 * of documents, not their contents.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.ArrayList;

public class CdaMergeRq extends EhrRequestBase {

	private static final long serialVersionUID = -2636190367554992460L;
	private ArrayList<byte[]> objDocumentList	= null;
	private String strMergeConfig				= "";
	private String strLanguageCode				= "";
		
	
	/**
	 * Unlike the other constructors, this one creates an empty list, so a default instance returns
	 * an empty list from getDocumentList instead of null.
	 */
	public CdaMergeRq() {
		super();
		objDocumentList = new ArrayList<byte[]>();
		
	}

	/**
	 * Stores the given list as is, and a null argument leaves the list null; merge config and
	 * language code stay empty.
	 */
	public CdaMergeRq(ArrayList<byte[]> objDocumentList) {
		super();
		this.objDocumentList = objDocumentList;
	}

	public CdaMergeRq(ArrayList<byte[]> objDocumentList, String strMergeConfig,	String strLanguageCode) {
		super();
		this.strMergeConfig = strMergeConfig;
		this.strLanguageCode = strLanguageCode;
		this.objDocumentList = objDocumentList;
	}

	@Override
	public String toString(){
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("MergeConfig :"	+ strMergeConfig + "\n");
		sb.append("LanguageCode :"	+ strLanguageCode + "\n");
		// Prints the document count, or "0" when the list is null; three documents print as
		// DocumentList length :3.
		sb.append("DocumentList length :"		+ (objDocumentList != null?objDocumentList.size():"0"));					
		return sb.toString();
	}

	public ArrayList<byte[]> getDocumentList() {
		return objDocumentList;
	}

	public void setDocumentList(ArrayList<byte[]> objDocumentList) {
		this.objDocumentList = objDocumentList;
	}

	public String getMergeConfig() {
		return strMergeConfig;
	}

	public void setMergeConfig(String strMergeConfig) {
		this.strMergeConfig = strMergeConfig;
	}

	public String getLanguageCode() {
		return strLanguageCode;
	}

	public void setLanguageCode(String strLanguageCode) {
		this.strLanguageCode = strLanguageCode;
	}
}
