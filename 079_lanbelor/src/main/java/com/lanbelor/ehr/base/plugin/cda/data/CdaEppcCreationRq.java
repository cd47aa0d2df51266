/*
 * Request holding the inputs for an EPPC CDA: the patient, locale, confidentiality code, a consent
 * description, a policy as raw bytes, and optionally a file with its media type. It extends
 * EhrRequestBase, whose toStringBaseRequest text begins this class's toString. The three
 * constructors differ only in how many fields they accept, and anything not passed becomes an
 * empty string or null.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class CdaEppcCreationRq extends EhrRequestBase
{
	/** Serializable version */
	private static final long serialVersionUID = -4780474037207399216L;
	
	private EhrPatientClientDto objPatient;

	private String strLocale;

	private String strConfidentialityCode;

	private String strConsentDescription;

	/**
	 * Policy content as bytes; null from the default constructor, and toString reports only
	 * whether it is set.
	 */
	private byte[] bytePolicy;

        private byte[] byteFile;
        
        private String strMediaType;
	
	/**
	 * Default public constructor for this data class.
	 */
	public CdaEppcCreationRq()
	{
		this.objPatient = null;
		this.strLocale = "";
		this.strConfidentialityCode = "";
		this.strConsentDescription = "";
		this.bytePolicy = null;
                this.byteFile = null;
                this.strMediaType = "";
	}
	
	/**
	 * Locale and confidentiality code become empty strings and the file null here, so a caller
	 * that needs them must use the longer constructor or the setters.
	 */
	public CdaEppcCreationRq(
		EhrPatientClientDto objPatient
		, String strConsentDescription
		, byte[] bytePolicy
		)
	{
		this.objPatient = objPatient;
		this.strLocale = "";
		this.strConfidentialityCode = "";
		this.strConsentDescription = strConsentDescription;
		this.bytePolicy = bytePolicy;
                this.byteFile = null;
                this.strMediaType = "";
	}
	
	/**
	 * Stores every argument as given, byte arrays by reference, with no null checks.
	 */
	public CdaEppcCreationRq(
		EhrPatientClientDto objPatient
		, String strLocale
		, String strConfidentialityCode
		, String strConsentDescription
		, byte[] bytePolicy
                , byte[] byteFile
                , String strMediaType
		)
	{
		this.objPatient = objPatient;
		this.strLocale = strLocale;
		this.strConfidentialityCode = strConfidentialityCode;
		this.strConsentDescription = strConsentDescription;
		this.bytePolicy = bytePolicy;
                this.byteFile = byteFile;
                this.strMediaType = strMediaType;
	}

        @Override
	public String toString()
	{
		// Fields are appended in a different order than they are declared, starting with the
		// patient; both byte arrays print only as set or null, and the media type line ends
		// without a newline.
		StringBuffer sb = toStringBaseRequest(getClass());
		
		sb.append("Patient :" + this.objPatient + "\n");
		sb.append("Policy :" + (this.bytePolicy != null ? "{is set}" : "{null}") + "\n");
		sb.append("ConfidentialityCode :" + this.strConfidentialityCode + "\n");
		sb.append("ConsentDescription :" + this.strConsentDescription + "\n");
		sb.append("Locale :" + this.strLocale + "\n");
                sb.append("File :" + (this.byteFile != null ? "{is set}" : "{null}") + "\n");
                sb.append("MediaType :" + this.strMediaType);
                
		return sb.toString();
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

        public String getConsentDescription() {
            return strConsentDescription;
        }

        public void setConsentDescription(String strConsentDescription) {
            this.strConsentDescription = strConsentDescription;
        }

        /**
         * Returns the array itself, not a copy, so changes to it affect this request.
         */
        public byte[] getPolicy() {
            return bytePolicy;
        }

        public void setPolicy(byte[] bytePolicy) {
            this.bytePolicy = bytePolicy;
        }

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
}
