package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a policy template element (subject, resource, action, environment, rule effect,
 * description, condition apply): its values and how the consent editor shows it (component "list",
 * "comboBox", "textField", "multiTextField", "textArea", "label", "datePicker", "dateTimePicker",
 * ...; the choices come from its resource list or from the code mapper key).
 */
public class Attribute implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String description;
	private String component;
	private String codeMapperKey;
	private boolean visible = true;
	private ArrayList<String> valueList = new ArrayList<String>();
	private ArrayList<String> resourceList = new ArrayList<String>();

	public Attribute() {
	}

	public Attribute(String id, String description, String component, boolean visible) {
		this.id = id;
		this.description = description;
		this.component = component;
		this.visible = visible;
	}

	/**
	 * A copy whose value list can change without changing this attribute's.
	 */
	public Attribute(Attribute other) {
		this(other.id, other.description, other.component, other.visible);
		this.codeMapperKey = other.codeMapperKey;
		this.valueList.addAll(other.valueList);
		this.resourceList.addAll(other.resourceList);
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getComponent() {
		return component;
	}

	public String getCodeMapperKey() {
		return codeMapperKey;
	}

	public void setCodeMapperKey(String codeMapperKey) {
		this.codeMapperKey = codeMapperKey;
	}

	public boolean isVisible() {
		return visible;
	}

	public List<String> getValueList() {
		return valueList;
	}

	public void setValueList(List<String> valueList) {
		this.valueList = new ArrayList<String>(valueList);
	}

	/**
	 * Sets the single value.
	 */
	public void setValueList(String value) {
		this.valueList = new ArrayList<String>();
		this.valueList.add(value);
	}

	/**
	 * The choices of a list or combo box.
	 */
	public List<String> getResourceList() {
		return resourceList;
	}
}
