package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An element of a policy target (subject, resource, action, environment): its description and
 * attributes.
 */
public abstract class TargetElement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	private ArrayList<Attribute> attributeList = new ArrayList<Attribute>();

	protected TargetElement() {
	}

	protected TargetElement(String description) {
		this.description = description;
	}

	/**
	 * A copy whose attribute values change apart from the other's.
	 */
	protected TargetElement(TargetElement other) {
		this(other.description);
		for (Attribute attribute : other.attributeList)
			attributeList.add(new Attribute(attribute));
	}

	public String getDescription() {
		return description;
	}

	public List<Attribute> getAttributeList() {
		return attributeList;
	}
}
