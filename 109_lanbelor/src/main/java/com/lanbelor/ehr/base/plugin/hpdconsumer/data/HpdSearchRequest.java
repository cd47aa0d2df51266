package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search of the resources of one type (as Organization or Practitioner) in the HPD: the search
 * parameters with their values, the page size (count: -1 leaves it to the server, 0 returns every
 * match), the sort order, the elements returned and the references to include (reference name ->
 * referenced resource).
 */
public class HpdSearchRequest extends EhrRequestBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resource = null;
	private int count = -1;
	private String elements = null;
	private HpdSortValue sortValue = null;
	private HashMap<String, List<HpdSearchValue>> parameterMap = new HashMap<String, List<HpdSearchValue>>();
	private HashMap<String, String> includeResourceMap = new HashMap<String, String>();

	public HpdSearchRequest() {
		super();
	}

	public HpdSearchRequest(String resource) {
		this(resource, -1);
	}

	public HpdSearchRequest(String resource, int count) {
		super();
		this.resource = resource;
		this.count = count;
	}

	public String getResource() {
		return resource;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getElements() {
		return elements;
	}

	/**
	 * @param elements the elements returned, separated by commas (as "name,id")
	 */
	public void setElements(String elements) {
		this.elements = elements;
	}

	public HpdSortValue getHpdSortValue() {
		return sortValue;
	}

	public void setSortValue(HpdSortValue sortValue) {
		this.sortValue = sortValue;
	}

	/**
	 * Adds a value to the values of a search parameter; all of them must match.
	 */
	public void addParameter(String parameter, HpdSearchValue value) {
		List<HpdSearchValue> values = parameterMap.get(parameter);
		if (values == null) {
			values = new ArrayList<HpdSearchValue>();
			parameterMap.put(parameter, values);
		}
		values.add(value);
	}

	public HashMap<String, List<HpdSearchValue>> getParameterMap() {
		return parameterMap;
	}

	public HashMap<String, String> getIncludeResourceMap() {
		return includeResourceMap;
	}

	public void setIncludeResourceMap(HashMap<String, String> includeResourceMap) {
		this.includeResourceMap = includeResourceMap;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("resource: " + resource + "\n");
		sb.append("count: " + count + "\n");
		sb.append("parameters: " + parameterMap.keySet() + "\n");
		return sb.toString();
	}
}
