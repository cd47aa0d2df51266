/*
 * Holds the inputs for building a laboratory CDA document as a serializable request on top of
 * EhrRequestBase. Callers use one of four constructors, or the no-arg one plus setters, and any
 * field not passed keeps its default: an empty string for text, null for objects and for the file.
 * The two long constructors differ in their payload. One supplies a speciality and a level-2
 * configuration, the other a raw file and its media type. toString starts from the base request's
 * buffer and adds one line per field.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class CdaLabCreationRq extends EhrRequestBase {

	/**
	 * Java serialization compares this value when reading an object back, so a sender and receiver
	 * holding different values cannot exchange instances.
	 */
	private static final long serialVersionUID = 3978820714859890541L;
	/**
	 * Text fields start as empty strings, so their getters return "" rather than null unless a
	 * constructor or setter passes null explicitly.
	 */
	private EhrPatientClientDto	objPatient				= null;
	private String				strLocale				= "";
	private String				strConfidentialityCode	= "";
	private RelatedDocument		objRelatedDocument		= null;
	private EncompassingEncounter objEncounter			= null;
	private LaboratorySpeciality objSpeciality			= null;
	private String				strLevel2Config			= "";
	/**
	 * Holds the caller's array by reference, so later changes the caller makes to that array show
	 * up in this request.
	 */
	private byte[]				byteFile				= null;
	private String				strMediaType			= "";

	/**
	 * Leaves every field at its default so the request can be filled in through setters.
	 */
	public CdaLabCreationRq() {
		super();
	}
	
	/**
	 * Minimal form with only patient and speciality; every other field keeps its default.
	 */
	public CdaLabCreationRq(EhrPatientClientDto objPatient, LaboratorySpeciality objSpeciality) {
		super();
		this.objPatient = objPatient;
		this.objSpeciality = objSpeciality;
	}
	
	/**
	 * Adds the encounter to the minimal form; locale, codes, related document, level-2 config,
	 * file and media type keep their defaults.
	 */
	public CdaLabCreationRq(EhrPatientClientDto objPatient, EncompassingEncounter objEncounter, 
			LaboratorySpeciality objSpeciality) {
		super();
		this.objPatient = objPatient;
		this.objEncounter = objEncounter;
		this.objSpeciality = objSpeciality;
	}
	
	/**
	 * Structured variant that sets everything except file and media type, which stay null and
	 * empty.
	 */
	public CdaLabCreationRq(EhrPatientClientDto objPatient, String strLocale,
			String strConfidentialityCode, RelatedDocument objRelatedDocument,
			EncompassingEncounter objEncounter, LaboratorySpeciality objSpeciality,
			String strLevel2Config) {
		super();
		this.objPatient = objPatient;
		this.strLocale = strLocale;
		this.strConfidentialityCode = strConfidentialityCode;
		this.objRelatedDocument = objRelatedDocument;
		this.objEncounter = objEncounter;
		this.objSpeciality = objSpeciality;
		this.strLevel2Config = strLevel2Config;
	}
	
	/**
	 * File variant that takes the file and media type in place of speciality and level-2 config.
	 * For requests built this way, getSpeciality returns null and getLevel2Config returns "".
	 */
	public CdaLabCreationRq(EhrPatientClientDto objPatient, String strLocale,
			String strConfidentialityCode, RelatedDocument objRelatedDocument,
			EncompassingEncounter objEncounter, byte[] byteFile,
			String strMediaType) {
		super();
		this.objPatient = objPatient;
		this.strLocale = strLocale;
		this.strConfidentialityCode = strConfidentialityCode;
		this.objRelatedDocument = objRelatedDocument;
		this.objEncounter = objEncounter;
		this.byteFile = byteFile;
		this.strMediaType = strMediaType;
	}
	
	public EhrPatientClientDto getPatient() {
		return objPatient;
	}
	
	public void setPatient(EhrPatientClientDto objPatient) {
		this.objPatient = objPatient;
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

	public RelatedDocument getRelatedDocument() {
		return objRelatedDocument;
	}

	public void setRelatedDocument(RelatedDocument objRelatedDocument) {
		this.objRelatedDocument = objRelatedDocument;
	}

	public EncompassingEncounter getEncounter() {
		return objEncounter;
	}

	public void setEncounter(EncompassingEncounter objEncounter) {
		this.objEncounter = objEncounter;
	}

	public LaboratorySpeciality getSpeciality() {
		return objSpeciality;
	}

	public void setSpeciality(LaboratorySpeciality objSpeciality) {
		this.objSpeciality = objSpeciality;
	}
	
	public String getLevel2Config() {
		return strLevel2Config;
	}

	public void setLevel2Config(String strLevel2Config) {
		this.strLevel2Config = strLevel2Config;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getFile() {
		return byteFile;
	}

	public void setFile(byte[] byteFile) {
		this.byteFile = byteFile;
	}

	public String getMediaType() {
		return strMediaType;
	}

	public void setMediaType(String strMediaType) {
		this.strMediaType = strMediaType;
	}

	@Override
	public String toString(){
		// Builds on the base class's buffer so the shared request fields come first. Each field
		// line here ends in a newline except the last.
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("Patient :" + objPatient 							+ "\n");
		sb.append("EncompassingEncounter :"  + objEncounter 		+ "\n");
		sb.append("Speciality :"     + objSpeciality 				+ "\n");
		sb.append("ConfidentialityCode :" + strConfidentialityCode 	+ "\n");
		sb.append("Locale :" + strLocale 							+ "\n");
		sb.append("RelatedDocument :" + objRelatedDocument 			+ "\n");
		sb.append("Level2Config :" + strLevel2Config 				+ "\n");
		// Prints only whether a file is present, so a large upload still adds one short line, for
		// example File :{is set}.
		sb.append("File :" + ((byteFile != null)?"{is set}":"{null}") + "\n");
		sb.append("MediaType :"     + strMediaType);				
		
		return sb.toString();
	}

}
