/*
 * Holds the settings for a FHIR id config and supplies static helpers. These check an id against
 * the allowed pattern and derive a valid id from any other string.
 */
package com.lanbelor.hl7fhir.configuration.datatype;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Description: 
 *	Config FHIR Id DataType
 */
public class IdDataTypeCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;
	
	public enum structures {
		CODE_SYSTEM,
		EXT_ROOT,
		EXT,
		ROOT
	}

	/**
	 * Accepts 1 to 64 letters, digits, hyphens or dots, so an underscore or a 65th character
	 * fails.
	 */
	private static final String regex 	= "[A-Za-z0-9\\-\\.]{1,64}";

	private String structure;
	private boolean generateIdIfNull;
	private boolean isBase64Encoded;
	
	@Override
	public void afterInitCS() throws CodeSystemException {

		this.structure = getAttrVal("structure");
		if (structure != null) {
			try {
				// valueOf is case-sensitive, so ROOT passes but root is rejected.
				structures.valueOf(this.structure);
			} catch (IllegalArgumentException e) {
				throw new CodeSystemException("Invalid structure for id data type, use one of "+Arrays.asList(structures.values()));
			}
		}
		
		// Both flags default to true when the attribute is missing.
		this.generateIdIfNull = getAttrValBool("generateIdIfNull", true);
		this.isBase64Encoded = getAttrValBool("isBase64Encoded", true);

	}
	
	public String getStructure() {
		return structure;
	}
	
	public boolean isGenerateIdIfNull() {
		return generateIdIfNull;
	}
	
	public boolean isBase64Encoded() {
		return isBase64Encoded;
	}
	
	public static boolean validateId(String id) {
		return Pattern.matches(IdDataTypeCfgImpl.regex, id);
	}
	

    public static String generateValidResourceId(String uniqueId) {
    	// Valid ids are returned unchanged and anything else is hashed, so "a_b" becomes a
    	// 64-character hex digest.
    	if (validateId(uniqueId)) {
    		return uniqueId;
    	}
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(uniqueId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b: hashBytes) {
                // Masking turns a signed byte into 0 to 255, so -1 becomes ff, and a single digit
                // such as a gets a leading zero. As a result, the 32 digest bytes give exactly 64
                // hex characters, which match the pattern.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.substring(0, Math.min(hexString.length(), 64));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Error generating hash for ID", e);
        }
    }

}
