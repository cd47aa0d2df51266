/*
 * Builds classification lookups from configuration: getClassificationMapping walks the children of
 * a named sub-resource, tags each through addCodeAttributes and wraps it in a
 * MassScanXdsMetaDataClassification.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationUtil {

	public static ConcurrentHashMap<String, IHEClassification> getClassificationMapping(final SusiResource resource, String key, String classification, String schemeLanguage) throws CodeSystemException {
		ConcurrentHashMap<String, IHEClassification> ret = new ConcurrentHashMap<>();
		// A missing key returns an empty map rather than null.
		if (resource.filter().resourceExists(key)) {
			SusiResource mappingResource = resource.filter().resource(key);
			for (CodeObject co : mappingResource.getChilds()) {
				// Entries are keyed by the child's key, so a later child with the same key
				// replaces an earlier one; a null key makes ConcurrentHashMap throw
				// NullPointerException.
				ret.put(co.getKey(), new MassScanXdsMetaDataClassification(ConfigurationUtil.addCodeAttributes(co, classification, schemeLanguage)));
			}
		}
		return ret;
	}
	
	public static CodeObject addCodeAttributes(final CodeObject resource, final String classification, final String language) {
		// Only code objects with a codeLink attribute are tagged; the object is changed in place
		// and the same instance is returned.
		if (resource.getAttrVal("codeLink") != null) {
			resource.setAttribute("classification", classification);
			resource.setAttribute("language", language);
		}
		return resource;
	}
	
}
