/*
 * Static lookups over MXDE configuration: section and provenance maps come from MXDEConfiguration
 * by string key, while entry configs are found two levels down a FhirResourceCfgImpl child tree,
 * first by entry key, then by resource class simple name. Misses generally yield null rather than
 * an exception.
 */
package com.lanbelor.mxde.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.hl7fhir.configuration.FhirPathCfgImpl;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;

import java.util.Map;

import org.hl7.fhir.instance.model.api.IBaseResource;

public class MXDEConfigurationUtilities {
	
	public static <T> Map<String, FhirResourceCfgImpl> getSpecificSectionCfg(String key, MXDEConfiguration cfg){
		return cfg.getSectionMappingCfg().get(key);
	}
	
	public static <T> Map<String, FhirResourceCfgImpl> getSpecificSectionCfg(Class<T> classz, MXDEConfiguration cfg){
		// Keys on the simple name only, so classes with the same simple name in different packages
		// share one section.
		return cfg.getSectionMappingCfg().get(classz.getSimpleName());
	}
	
	@SuppressWarnings("unchecked")
	public static <T> FhirResourceCfgImpl getSpecificEntryCfg(String key, Class<? extends IBaseResource> resourceClassz, FhirResourceCfgImpl cfg){
		// Takes the first child whose key matches; later children with the same key are ignored.
		CodeObject susiCfg = cfg.getChilds().stream().filter(x -> x.getKey().equals(key)).findFirst().orElse(null);
		// A missing entry and an entry with no children both return null.
		if (susiCfg != null && susiCfg.getChilds() != null) {
			// The second level is matched by resource simple name, e.g. a Patient resource class
			// looks for key "Patient"; the match is cast to FhirResourceCfgImpl.
			return susiCfg.getChilds().stream().filter(x -> x.getKey().equals(resourceClassz.getSimpleName())).map(FhirResourceCfgImpl.class::cast).findFirst().orElse(null);
		} else {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> FhirResourceCfgImpl getSpecificEntryCfg(Class<T> entryClassz, Class<? extends IBaseResource> resourceClassz, FhirResourceCfgImpl cfg){
		// Same two-level search as the String overload, keyed by the entry class's simple name.
		CodeObject susiCfg = cfg.getChilds().stream().filter(x -> x.getKey().equals(entryClassz.getSimpleName())).findFirst().orElse(null);
		if (susiCfg != null && susiCfg.getChilds() != null) {
			return susiCfg.getChilds().stream().filter(x -> x.getKey().equals(resourceClassz.getSimpleName())).map(FhirResourceCfgImpl.class::cast).findFirst().orElse(null);
		} else {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> FhirResourceCfgImpl getSpecificEntryRelCfg(Class<? extends IBaseResource> resourceClassz, FhirResourceCfgImpl cfg) throws CodeSystemException{
		// Existence is checked first so an absent name returns null; the found item is cast to
		// FhirResourceCfgImpl.
		if(cfg.ciExists(resourceClassz.getSimpleName())) {
			return (FhirResourceCfgImpl) cfg.getCI(resourceClassz.getSimpleName());
		}
		return null;
	}
	
	public static <T> FhirResourceCfgImpl getSpecificFhirResourceCfg(Class<T> classz, Map<String, FhirResourceCfgImpl> cfg){
		return cfg.get(classz.getSimpleName());
	}
	
	public static <T> FhirResourceCfgImpl getSpecificFhirResourceCfg(String key, Map<String, FhirResourceCfgImpl> cfg){
		return cfg.get(key);
	}
	
	public static <T> Map<String, FhirResourceCfgImpl> getProvenanceCfg(String key, MXDEConfiguration cfg){
		return cfg.getProvenanceMappingCfg().get(key);
	}
	
	public static <T> FhirPathCfgImpl getSpecificFhirPath(Class<? extends IBaseResource> resourceClassz, Map<String, FhirPathCfgImpl> cfg){
		// A null or empty map returns null without a lookup.
		if (cfg != null && !cfg.isEmpty()) {
			return cfg.getOrDefault(resourceClassz.getSimpleName(), null);
		}else {
			return null;
		}
	}
}
