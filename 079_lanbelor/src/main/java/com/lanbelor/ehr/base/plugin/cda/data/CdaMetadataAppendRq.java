/*
 * Holds the request to attach document metadata for a CDA to a source submission. It carries the
 * submission, the CDA bytes, four classification codes (healthcare facility type, practice
 * setting, format and class), and optionally a parent document with a relationship string. The
 * six- and eight-argument constructors cover the cases without and with a parent, while the no-arg
 * one leaves everything null or empty for the setters. toString adds every field after the base
 * request text and shows the CDA only as set or null.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

public class CdaMetadataAppendRq extends EhrRequestBase {

	private static final long serialVersionUID = -5604047265078803005L;
	/**
	 * The submission the metadata is meant for; null until a constructor or setter supplies it.
	 */
	private SourceSubmissionClientDto objSrcSubmission = null;
	private byte[] byteCda = null;
	private String strHealthcareFacilityTypeCode = "";
	private String strPracticeSettingCode = "";
	private String strFormatCode= "";
	private String strClassCode = "";
	/**
	 * Parent document and relationship are set together only by the eight-argument constructor;
	 * the six-argument one leaves them null and empty.
	 */
	private DocumentClientDto objParentDocument = null;
	private String strParentDocumentRelationship = "";
	
	public CdaMetadataAppendRq() {
		super();
	}
	
	/**
	 * The practice setting code comes before the healthcare facility type code here, the reverse
	 * of the field order. All four codes are Strings, so a swapped argument compiles unnoticed.
	 */
	public CdaMetadataAppendRq(SourceSubmissionClientDto objSrcSubmission, byte[] byteCda, 
								String strPracticeSettingCode, String strHealthcareFacilityTypeCode,
								String strFormatCode, String strClassCode) {
		super();
		this.objSrcSubmission = objSrcSubmission;
		this.byteCda = byteCda;
		this.strHealthcareFacilityTypeCode = strHealthcareFacilityTypeCode;
		this.strPracticeSettingCode = strPracticeSettingCode;
		this.strFormatCode = strFormatCode;
		this.strClassCode = strClassCode;
	}
	
	/**
	 * Same as the six-argument form, but also stores a parent document and the relationship string
	 * that goes with it.
	 */
	public CdaMetadataAppendRq(SourceSubmissionClientDto objSrcSubmission, byte[] byteCda, 
								String strPracticeSettingCode, String strHealthcareFacilityTypeCode,
								String strFormatCode, String strClassCode, DocumentClientDto objParentDoc, 
								String strParentDocumentRelationship) {
		super();
		this.objSrcSubmission = objSrcSubmission;
		this.byteCda = byteCda;
		this.strHealthcareFacilityTypeCode = strHealthcareFacilityTypeCode;
		this.strPracticeSettingCode = strPracticeSettingCode;
		this.strFormatCode = strFormatCode;
		this.strClassCode = strClassCode;
		this.objParentDocument = objParentDoc;
		this.strParentDocumentRelationship = strParentDocumentRelationship;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// The CDA is reported only as present or absent, keeping the document bytes out of the
		// text; object fields print through their own toString.
		sb.append("Cda :"			+ ((byteCda!=null)?"{is set}":"{null}") + "\n");
		sb.append("ParentDoc :"		+ objParentDocument + "\n");
		sb.append("ClassCode :" 	+ strClassCode + "\n");
		sb.append("FormatCode :" 	+ strFormatCode + "\n");
		sb.append("HealthcareFacilityTypeCode :"+ strHealthcareFacilityTypeCode + "\n");
		sb.append("PracticeSettingCode :"		+ strPracticeSettingCode+ "\n");
		sb.append("ParentDocumentRelationship :"+ strParentDocumentRelationship+ "\n");
		sb.append("PracticeSettingCode :"		+ strPracticeSettingCode+ "\n");
		sb.append("SrcSubmission :"	+ objSrcSubmission);		
		return sb.toString();
	}

	public SourceSubmissionClientDto getSrcSubmission() {
		return objSrcSubmission;
	}

	public void setSrcSubmission(SourceSubmissionClientDto objSrcSubmission) {
		this.objSrcSubmission = objSrcSubmission;
	}

	/**
	 * Returns the stored array reference, not a copy.
	 */
	public byte[] getCda() {
		return byteCda;
	}

	public void setCda(byte[] byteCda) {
		this.byteCda = byteCda;
	}

	public String getPracticeSettingCode() {
		return strPracticeSettingCode;
	}

	public void setPracticeSettingCode(String strPracticeSettingCode) {
		this.strPracticeSettingCode = strPracticeSettingCode;
	}

	public String getHealthcareFacilityTypeCode() {
		return strHealthcareFacilityTypeCode;
	}

	public void setHealthcareFacilityTypeCode(String strHealthcareFacilityTypeCode) {
		this.strHealthcareFacilityTypeCode = strHealthcareFacilityTypeCode;
	}

	public String getFormatCode() {
		return strFormatCode;
	}

	public void setFormatCode(String strFormatCode) {
		this.strFormatCode = strFormatCode;
	}
	
	public String getClassCode() {
		return strClassCode;
	}

	public void setClassCode(String strClassCode) {
		this.strClassCode = strClassCode;
	}

	public DocumentClientDto getParentDocument() {
		return objParentDocument;
	}

	public void setParentDocument(DocumentClientDto objParentDocument) {
		this.objParentDocument = objParentDocument;
	}
	
	public String getParentDocumentRelationship() {
		return strParentDocumentRelationship;
	}

	public void setParentDocumentRelationship(String strParentDocumentRelationship) {
		this.strParentDocumentRelationship = strParentDocumentRelationship;
	}
}
