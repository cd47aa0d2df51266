package com.lanbelor.codesystem.model;

import com.google.gwt.user.client.rpc.GwtTransient;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemAttributeNotFoundException;
import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The code object: a node of a code system read from its configuration file. The element name
 * chooses the class (see COBClassModel), the element's attributes become the node's attributes
 * ("key", "value", "display", ...) and its child elements the child nodes. Children are found by
 * their key. In XML (e.g. a web service's answer) it is its element name, attributes and children.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class COB implements CodeItem {

	private static final long serialVersionUID = 1L;

	private String elemName = null;
	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private List<COB> childs = new ArrayList<COB>();
	@XmlTransient
	private Map<String, COB> indexMap = new LinkedHashMap<String, COB>();
	/**
	 * Not sent over GWT RPC: an object sent to the browser goes without the code system above it.
	 */
	@GwtTransient
	@XmlTransient
	private COB parent = null;

	public COB() {
	}

	public void setElemName(String elemName) {
		this.elemName = elemName;
	}

	@Override
	public String getElemName() {
		return elemName;
	}

	@Override
	public String getKey() {
		String key = attributes.get("key");
		List<String> alt = alternativeKeyAttribute();
		if (key == null && alt != null) {
			for (String a : alt) {
				key = attributes.get(a);
				if (key != null) break;
			}
		}
		return key;
	}

	/**
	 * The attributes whose value is the key when there is no "key" attribute, in order (none here).
	 */
	public List<String> alternativeKeyAttribute() {
		return null;
	}

	/**
	 * The attributes whose values also index this object in its parent (getCI), besides the key (none
	 * here).
	 */
	public List<String> alternativeIndexAttributes() {
		return null;
	}

	/**
	 * The ","-separated values of the attribute (of the default when it is missing), trimmed; null
	 * when both are null.
	 */
	public String[] getAttrValStrgA(String name, String defaultValue) {
		String value = getAttrVal(name, defaultValue);
		if (value == null) return null;
		String[] a = value.split(",");
		for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
		return a;
	}

	/**
	 * The ","-separated values of the attribute, trimmed; none when it is missing.
	 */
	public String[] getAttrValStrgA(String name) {
		String[] a = getAttrValStrgA(name, null);
		return a != null ? a : new String[0];
	}

	/**
	 * The ","-separated values of the attribute, trimmed; a CodeSystemAttributeNotFoundException when
	 * it is missing.
	 */
	public String[] getAttrValStrgANotNull(String name) throws CodeSystemAttributeNotFoundException {
		getAttrValNotNull(name);
		return getAttrValStrgA(name, null);
	}

	@Override
	public boolean isActive() {
		return !"false".equalsIgnoreCase(getAttrVal("active", "true").trim());
	}

	@Override
	public String getValue() {
		return attributes.get("value");
	}

	/**
	 * The "display" attribute, or the value when there is none.
	 */
	@Override
	public String getDisplay() {
		return attributes.getOrDefault("display", getValue());
	}

	@Override
	public java.util.HashMap<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public void setAttribute(String name, String value) {
		// the node is no longer found in its parent under the key it had before
		String oldKey = attributes.get("key");
		if ("key".equals(name) && parent != null && oldKey != null && parent.indexMap.get(oldKey) == this) parent.indexMap.remove(oldKey);
		// an attribute without a value is no attribute, as in the XML the code systems come from
		if (value == null) {
			attributes.remove(name);
			return;
		}
		attributes.put(name, value);
		// the key indexes this node in its parent
		if ("key".equals(name) && parent != null && value != null) parent.indexMap.put(value, this);
	}

	/**
	 * Replaces the attributes by a copy of the given ones.
	 */
	public void setAttributes(Map<String, String> attributes) {
		if (parent != null && getKey() != null && parent.indexMap.get(getKey()) == this) parent.indexMap.remove(getKey());
		this.attributes = new LinkedHashMap<String, String>(attributes);
		if (parent != null && getKey() != null) parent.indexMap.put(getKey(), this);
	}

	@Override
	public String getAttrVal(String name) {
		return attributes.get(name);
	}

	@Override
	public String getAttrVal(String name, String defaultValue) {
		String value = attributes.get(name);
		return value != null ? value : defaultValue;
	}

	public String getAttrValNotNull(String name) throws CodeSystemAttributeNotFoundException {
		String value = attributes.get(name);
		if (value == null) throw new CodeSystemAttributeNotFoundException("mandatory attribute '" + name + "' is missing at " + buildCfgHierarchyInfo());
		return value;
	}

	public Boolean getAttrValBool(String name) {
		return getAttrValBool(name, false);
	}

	public boolean getAttrValBool(String name, boolean defaultValue) {
		String value = attributes.get(name);
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	/**
	 * The attribute as a comma separated list (its values trimmed, empty ones left out); the default
	 * list when the attribute is not set.
	 */
	public List<String> getAttrValStrgList(String name, String defaultValue) {
		String value = attributes.get(name);
		if (value == null) value = defaultValue;
		List<String> list = new ArrayList<String>();
		if (value == null) return list;
		for (String v : value.split(",")) if (!v.trim().isEmpty()) list.add(v.trim());
		return list;
	}

	/**
	 * The int value of the attribute, the default when it is missing; an IllegalArgumentException when
	 * it is no number.
	 */
	public int getAttrValInt(String name, int defaultValue) {
		String value = attributes.get(name);
		if (value == null) return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("attribute '" + name + "' is not a number at " + buildCfgHierarchyInfo() + ": " + value, e);
		}
	}

	@Override
	public List<COB> getChilds() {
		return childs;
	}

	@Override
	public void addChild(CodeObject child) throws CodeSystemException {
		COB cob = (COB) child;
		cob.parent = this;
		childs.add(cob);
		if (cob.getKey() != null) indexMap.put(cob.getKey(), cob);
		List<String> alt = cob.alternativeIndexAttributes();
		if (alt != null) {
			for (String a : alt) {
				if (cob.getAttrVal(a) != null) indexMap.put(cob.getAttrVal(a), cob);
			}
		}
	}

	/**
	 * The children by their key.
	 */
	public Map<String, COB> getIndexMap() {
		return indexMap;
	}

	public COB getParent() {
		return parent;
	}

	/**
	 * Sets the parent without adding this object to the parent's children.
	 */
	public void setParent(COB parent) {
		this.parent = parent;
	}

	public COB parentObject() {
		return parent;
	}

	/**
	 * The code system this object belongs to (the root of its tree), null if the root is no code system.
	 */
	public SpiritCodeSystem getCS() {
		COB root = this;
		while (root.parent != null) root = root.parent;
		return (root instanceof SpiritCodeSystem) ? (SpiritCodeSystem) root : (cs != null ? cs : root.cs);
	}

	/** the code system of an object made outside a code system's tree (setCS) */
	private transient SpiritCodeSystem cs = null;

	/**
	 * Sets the code system of an object that is not in a code system's tree (e.g. a copy of a
	 * configured element).
	 */
	public void setCS(SpiritCodeSystem cs) {
		this.cs = cs;
	}

	/**
	 * Sets the children (the objects keep their own parent).
	 */
	public void setChilds(List<COB> childs) {
		this.childs = new ArrayList<COB>(childs);
		indexMap.clear();
		for (COB c : this.childs) {
			if (c.getKey() != null) indexMap.put(c.getKey(), c);
			List<String> alt = c.alternativeIndexAttributes();
			if (alt != null) {
				for (String a : alt) {
					if (c.getAttrVal(a) != null) indexMap.put(c.getAttrVal(a), c);
				}
			}
		}
	}

	/**
	 * The child with this key, or null; typed as the caller takes it.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CodeItem> T getCI(String key) throws CodeSystemException {
		return (T) indexMap.get(key);
	}

	public CodeItem getCINotNull(String key) throws CodeSystemException {
		CodeItem ci = getCI(key);
		if (ci == null) throw new CodeSystemException("no entry with key '" + key + "' at " + buildCfgHierarchyInfo());
		return ci;
	}

	/**
	 * The child with this key, or null; typed as the caller takes it.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CodeObject> T getCP(String key) {
		return (T) indexMap.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T extends CodeObject> T getCPNotNull(String key) throws CodeSystemException {
		return (T) getCINotNull(key);
	}

	/**
	 * The code list (child) with this key; throws when there is none.
	 */
	public <T extends CodeObject> T getCLNotNull(String key) throws CodeSystemException {
		return getCPNotNull(key);
	}

	/**
	 * Adds the children that the filter selects to the list, with their descendants' when recursive.
	 */
	@SuppressWarnings("unchecked")
	public <T> void findObjects(COBIteratorFilter filter, List<T> result, boolean recursive) {
		for (COB c : childs) {
			if (filter.matches(c)) result.add((T) c);
			if (recursive) c.findObjects(filter, result, true);
		}
	}

	public boolean ciExists(String key) {
		return indexMap.containsKey(key);
	}

	@Override
	public String buildCfgHierarchyInfo() {
		return parent == null ? getKey() : parent.buildCfgHierarchyInfo() + "/" + getKey();
	}

	/**
	 * Called once the code system is read, for the children before their parent: a subclass reads its
	 * settings here.
	 */
	public void afterInitCS() throws CodeSystemException {
	}

	/**
	 * The array's elements joined by the delimiter, "null" for a null array.
	 */
	public static String array2Str(Object[] arr, String delim) {
		if (arr == null) return "null";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length; i++) {
			if (i > 0) sb.append(delim);
			sb.append(arr[i]);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + buildCfgHierarchyInfo() + "]";
	}
}
