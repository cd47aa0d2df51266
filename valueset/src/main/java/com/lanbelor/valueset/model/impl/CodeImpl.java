package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A code of a scheme set, read from a "Code" element: its key is the code, its "display" attribute
 * the display name. Its parent is the scheme set; a code taken from a value set of a code system
 * refers to that value set (its ref parent).
 */
public class CodeImpl extends CI implements Code {

	private static final long serialVersionUID = 1L;

	@XmlTransient
	private ValueSetImpl refParent = null;

	public CodeImpl() {
	}

	/**
	 * A new code with a copy of the attributes, without parent, ref parent and children.
	 */
	public Code reCreate() {
		CodeImpl code = new CodeImpl();
		code.setElemName(getElemName());
		code.setAttributes(getAttributes());
		return code;
	}

	/**
	 * Sets the "value" attribute, shown as the display name while no "display" is set.
	 */
	public void setValue(String value) {
		setAttribute("value", value);
	}

	public void setRefParent(ValueSetImpl refParent) {
		this.refParent = refParent;
	}

	@Override
	public ValueSet valueSet() {
		return refParent;
	}

	/**
	 * The code system of the value set the code is taken from; for a code of a scheme set, the one its
	 * "codingScheme" (OID) and "codingSchemeName" attributes name; else null.
	 */
	@Override
	public CodeSystem codeSystem() {
		if (refParent != null) return refParent.codeSystem();
		if (getCodingScheme() == null) return null;
		CodeSystemImpl codeSystem = new CodeSystemImpl();
		codeSystem.setAttribute("code", getCodingScheme());
		codeSystem.setAttribute("name", getAttrVal("codingSchemeName"));
		return codeSystem;
	}
}
