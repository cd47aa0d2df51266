package com.lanbelor.ehr.base.plugin.xdm;

/**
 * Collection of constants defined for EHR (XDM U/I)
 * 
 */
public class DenConstants {

	/**
	 * Used to accessing the zip file entry-id
	 */
	public static final String XDM_ID = "id";
	/**
	 * Used to get the zip file name
	 */
	public static final String XDM_FILE = "file";
    
    /**
     * Types of encryption: JKS (Java Key Store)
     */
    public static final String CRYPT_TYPE_JKS = "JKS CRYPT";
    
    /**
     * Types of encryption: Symmetric
     */
    public static final String CRYPT_TYPE_SYMMETRIC = "SYMMETRIC";

    /**
     * Types of encryption: Password
     */
    public static final String CRYPT_TYPE_PASSWORD = "PASSWORD";
    
    /**
     * Type of signature: JKS (Java Key Store)
     */
    public static final String SIGN_TYPE_JKS = "JKS SIGN";
    
    /**
     * Type of signature: Digest
     */
    public static final String SIGN_TYPE_DIGEST = "DIGEST";
    
    /**
     * The form fields used 
     */
    public static final String FORM_FIELD_CERTIFICATE_TYPE = "certificateType";
    /**
     * The certificate fields carry the type, alias, password and uploaded file of the key used to
     * encrypt the export. Each string must match the form field name exactly.
     */
    public static final String FORM_FIELD_CERTIFICATE_ALIAS = "certificateAlias";
    public static final String FORM_FIELD_CERTIFICATE_PASSWORD = "certificatePassword";
    public static final String FORM_FIELD_CERTIFICATE_FILE = "certificateFile";

    /**
     * The signature fields follow the same pattern as the certificate ones. The extra validate
     * field has no certificate counterpart.
     */
    public static final String FORM_FIELD_SIGNATURE_TYPE = "signatureType";
    public static final String FORM_FIELD_SIGNATURE_ALIAS = "signatureAlias";
    public static final String FORM_FIELD_SIGNATURE_PASSWORD = "signaturePassword";
    public static final String FORM_FIELD_SIGNATURE_VALIDATE = "signatureValidate";
    public static final String FORM_FIELD_SIGNATURE_FILE = "signatureFile";
}
