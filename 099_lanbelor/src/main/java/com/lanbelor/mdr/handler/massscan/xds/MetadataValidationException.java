/*
 * Unchecked exception that carries the classification metadata, the code and the validation option
 * involved in a failed metadata check, for callers to read back through its getters.
 */
package com.lanbelor.mdr.handler.massscan.xds;

import com.lanbelor.mdr.handler.massscan.configuration.ClassificationValidationOption;
import com.lanbelor.xds.handler.selector.ClassificationBasedXDSMetadata;
import com.lanbelor.xds.metadata.IHEClassification;

public class MetadataValidationException extends IllegalArgumentException{
	private static final long serialVersionUID = 2990473115554813436L;
	private ClassificationBasedXDSMetadata classification = null;
	private IHEClassification code = null;
	private ClassificationValidationOption validationOption;
	
	
	/**
	 * No message or cause is passed to the superclass, so getMessage returns null and callers must
	 * rely on the getters.
	 */
	public MetadataValidationException(ClassificationBasedXDSMetadata classification, IHEClassification code, 
			ClassificationValidationOption validationOption) {
		this.classification 	= classification;
		this.code 				= code;
		this.validationOption	= validationOption;
	}

	public IHEClassification getCode(){
		return code;
	}
	
	public ClassificationBasedXDSMetadata getClassification(){
		return classification;
	}
	
	public ClassificationValidationOption getValidationOption() {
		return validationOption;
	}
}
