package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Search of the resources of one type that refer to a given resource (as the PractitionerRoles of a
 * Practitioner): the referencing type, the reference parameter (the referenced type), the referenced
 * id, the references to include, the elements returned and the count (0 returns every match).
 */
public class HpdResourceRequest extends EhrRequestBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resource = null;
	private String referenceResource = null;
	private String referenceId = null;
	private String elements = null;
	private int count = -1;
	private HashMap<String, String> includeResourceMap = new HashMap<String, String>();

	public HpdResourceRequest() {
		super();
	}

	/**
	 * @param includeResourceMap reference name -> referenced resource; null for none
	 */
	public HpdResourceRequest(String resource, String referenceResource, String referenceId, HashMap<String, String> includeResourceMap) {
		super();
		this.resource = resource;
		this.referenceResource = referenceResource;
		this.referenceId = referenceId;
		if (includeResourceMap != null) {
			this.includeResourceMap = includeResourceMap;
		}
	}

	public String getResource() {
		return resource;
	}

	public String getReferenceResource() {
		return referenceResource;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public String getElements() {
		return elements;
	}

	public void setElements(String elements) {
		this.elements = elements;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public HashMap<String, String> getIncludeResourceMap() {
		return includeResourceMap;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("resource: " + resource + "\n");
		sb.append("reference: " + referenceResource + "/" + referenceId + "\n");
		return sb.toString();
	}
}
