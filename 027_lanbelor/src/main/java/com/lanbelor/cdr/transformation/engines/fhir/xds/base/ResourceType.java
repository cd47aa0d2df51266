/*
 * Classifies a source object into one of five resource kinds, each with a fixed integer code.
 * getResourceType tests the object's class in a fixed order, and valueOf returns the code given to
 * the constant.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.base;

import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;

import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.ListResource;

public enum ResourceType {
	
	UNDEFINED(0),
	DocumentReference(1),
	ListResource(3),
	DocumentManifest(5),
	ExtensionDt(7);
	
	private int code = 0;

	private ResourceType(int code){
		this.code = code;
	}

	public int valueOf() {
        return code;
    }
	
	/**
	 * Null and any object that is none of the four checked classes fall through to the exception,
	 * because instanceof is false for null.
	 */
	public static ResourceType getResourceType(Object source) throws Exception{
		if (source instanceof DocumentManifest){
			return ResourceType.DocumentManifest;
		}
		if (source instanceof DocumentReference){
			return ResourceType.DocumentReference;
		}
		if (source instanceof ListResource){
			return ResourceType.ListResource;
		}
		if (source instanceof MyAssoc){
			return ResourceType.ExtensionDt;
		}
		throw new Exception("Unknown Resource :"+source);
	}
}
