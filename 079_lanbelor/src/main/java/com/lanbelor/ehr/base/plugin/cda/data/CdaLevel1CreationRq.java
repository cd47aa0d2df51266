/*
 * Holds the request for wrapping a file as a level-1 CDA document. It carries the patient, a list
 * of template identifiers, optional locale, confidentiality code, type code and title, and the
 * file with its media type. The three constructors cover the file-only, file-with-title and full
 * forms, and anything not passed keeps its default. toString flattens the template ID list into
 * one string before adding the base request text and each field.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class CdaLevel1CreationRq extends EhrRequestBase{

	private static final long serialVersionUID = -4985847033011546598L;
	private EhrPatientClientDto	objPatient				= null;
	/**
	 * Starts as an empty list. The constructors and setTemplateIdList assign the caller's list
	 * directly, so it may end up null or shared with the caller.
	 */
	private ArrayList<Identifier> objTemplateIdList 	= new ArrayList<Identifier>();
	private String				strLocale				= "";
	private String				strConfidentialityCode	= "";
	private String				strTypeCode				= "";
	private String 				strTitle				= "";
	private byte[]				byteFile				= null;
	/**
	 * Named media type here but exposed through getMimeType and setMimeType, and filled from the
	 * constructors' strMimeType argument.
	 */
	private String strMediaType			= "";
	
	public CdaLevel1CreationRq() {
		super();
	}
	
	/**
	 * File-only form; locale, confidentiality code, type code and title stay empty strings.
	 */
	public CdaLevel1CreationRq(EhrPatientClientDto objPatient, ArrayList<Identifier> objTemplateIdList, byte[] byteFile, String strMimeType) {
		super();
		this.objPatient = objPatient;
		this.objTemplateIdList = objTemplateIdList;
		this.byteFile = byteFile;
		this.strMediaType = strMimeType;
	}
	
	/**
	 * Adds a title to the file-only form; locale and both codes stay empty.
	 */
	public CdaLevel1CreationRq(EhrPatientClientDto objPatient, ArrayList<Identifier> objTemplateIdList, String strTitle, byte[] byteFile, String strMimeType) {
		super();
		this.objPatient = objPatient;
		this.objTemplateIdList = objTemplateIdList;
		this.strTitle = strTitle;
		this.byteFile = byteFile;
		this.strMediaType = strMimeType;
	}
	
	/**
	 * Full form. Six of the eight parameters are Strings, so two swapped arguments compile without
	 * complaint and land in the wrong fields.
	 */
	public CdaLevel1CreationRq(EhrPatientClientDto objPatient, ArrayList<Identifier> objTemplateIdList, String strLocale, 
							String strConfidentialityCode, String strTypeCode, String strTitle, 
							byte[] byteFile, String strMimeType) {
		super();
		this.objPatient = objPatient;
		this.objTemplateIdList = objTemplateIdList;
		this.strLocale = strLocale;
		this.strConfidentialityCode = strConfidentialityCode;
		this.strTypeCode = strTypeCode;
		this.strTitle = strTitle;
		this.byteFile = byteFile;
		this.strMediaType = strMimeType;
	}
	
	@Override
	public String toString(){
		// Each template ID is rendered and followed by a newline and a space. With IDs a and b the
		// text is a, newline, space, b, newline, space. The null check lets toString run with a
		// null list, giving an empty section.
		String strTemplateIdList = "";
		if (objTemplateIdList != null){
		    for(int i=0; i < objTemplateIdList.size(); i++){
		    	strTemplateIdList += objTemplateIdList.get(i).toString() + "\n ";
		    }
		}
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("Patient :" + objPatient 								+ "\n");
		// No newline is added here because every entry already ends with one. With an empty list
		// the next label follows TemplateIds : on the same line.
		sb.append("TemplateIds :" + strTemplateIdList);
		sb.append("ConfidentialityCode :" + strConfidentialityCode 		+ "\n");
		sb.append("Locale :" + strLocale 								+ "\n");
		sb.append("TypeCode :" + strTypeCode 							+ "\n");
		sb.append("Title :" + strTitle 									+ "\n");
		sb.append("File :" + ((byteFile != null)?"{is set}":"{null}") 	+ "\n");
		sb.append("MediaType :"     + strMediaType);

		return sb.toString();
	}

	public EhrPatientClientDto getPatient() {
		return objPatient;
	}

	public void setPatient(EhrPatientClientDto objPatient) {
		this.objPatient = objPatient;
	}

	/**
	 * Returns the live list, so adding to it changes this request.
	 */
	public ArrayList<Identifier> getTemplateIdList() {
		return objTemplateIdList;
	}

	public void setTemplateIdList(ArrayList<Identifier> objTemplateIdList) {
		this.objTemplateIdList = objTemplateIdList;
	}

	public String getLocale() {
		return strLocale;
	}

	public void setLocale(String strLocale) {
		this.strLocale = strLocale;
	}

	public String getConfidentialityCode() {
		return strConfidentialityCode;
	}

	public void setConfidentialityCode(String strConfidentialityCode) {
		this.strConfidentialityCode = strConfidentialityCode;
	}

	public String getTypeCode() {
		return strTypeCode;
	}

	public void setTypeCode(String strTypeCode) {
		this.strTypeCode = strTypeCode;
	}

	public String getTitle() {
		return strTitle;
	}

	public void setTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public byte[] getFile() {
		return byteFile;
	}

	public void setFile(byte[] byteFile) {
		this.byteFile = byteFile;
	}

	public String getMimeType() {
		return strMediaType;
	}

	public void setMimeType(String strMimeType) {
		this.strMediaType = strMimeType;
	}
	
}
