/*
 * Returns one page or result of a search as a bundle string together with its FHIR version label.
 * It also carries a map of included resources keyed by reference name. The map either starts empty
 * and is filled through addIncludeResource, or is replaced wholesale through the three-argument
 * constructor or setIncludeResource.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.io.Serializable;
import java.util.HashMap;

public class HpdBundleResponse extends EhrResponseBase implements Serializable {

	private static final long serialVersionUID = -1105822743497602140L;
	
	private String bundle = null;
	
	private String fhirVersion = null;
	
	private HashMap<String, String> includeResourceMap = new HashMap<String, String>();
	
	public HpdBundleResponse() {
		super();
	}
	
	public HpdBundleResponse(String bundle, String fhirVersion) {
		super();
		setBundle(bundle);
		setFhirVersion(fhirVersion);
	}
	
	public HpdBundleResponse(String bundle, String fhirVersion, HashMap<String, String> includeResourceMap) {
		super();
		setBundle(bundle);
		setFhirVersion(fhirVersion);
		setIncludeResource(includeResourceMap);
	}
	
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public String getBundle() {
		return bundle;
	}

	public void setFhirVersion(String fhirVersion) {
		this.fhirVersion = fhirVersion;
	}

	public String getFhirVersion() {
		return fhirVersion;
	}

	/**
	 * Stores the given map reference itself, so later additions go into that caller-supplied map.
	 */
	public void setIncludeResource(HashMap<String, String> includeResourceMap) {
		this.includeResourceMap = includeResourceMap;
	}
	
	public void addIncludeResource(String referenceName, String referencedResource) {
		// A repeated reference name replaces the resource stored for it before.
		includeResourceMap.put(referenceName, referencedResource);
	}
	
	public HashMap<String, String> getIncludeResourceMap() {
		return includeResourceMap;
	}
	
	@Override
	public String toString() {
		// Yields the bundle text itself, which is null when no bundle was set.
		return bundle;
	}
}
