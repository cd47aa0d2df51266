/*
 * A tree of condition functions, each holding an optional attribute and its child functions. The
 * copy constructor copies the tree deeply, so changing a copy's attribute values or its children
 * leaves the template unchanged.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A function of a rule condition: its attribute and the nested functions.
 */
public class Apply implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	private Attribute attribute;
	private boolean repeatable;
	private ArrayList<Apply> applyList = new ArrayList<Apply>();

	public Apply() {
	}

	public Apply(String description, Attribute attribute, boolean repeatable) {
		this.description = description;
		this.attribute = attribute;
		this.repeatable = repeatable;
	}

	public Apply(Apply other) {
		// A null attribute stays null in the copy; otherwise the Attribute copy constructor gives
		// the copy its own value list.
		this(other.description, other.attribute == null ? null : new Attribute(other.attribute), other.repeatable);
		// Recursion copies each child in order, as deep as the tree is nested.
		for (Apply apply : other.applyList)
			applyList.add(new Apply(apply));
	}

	public String getDescription() {
		return description;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this function's children.
	 */
	public List<Apply> getApplyList() {
		return applyList;
	}
}
