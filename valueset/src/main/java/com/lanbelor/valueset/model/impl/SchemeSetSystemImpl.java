/*
 * Answers lookups on a scheme-set code system over its tree of code objects. Key lookups call
 * getCI on the system and then check the type of the item found, so a key naming an item of
 * another kind fails like a missing key, with CodeSystemException. The iterators first flatten the
 * whole tree with descendants and then filter that list by type. They therefore return matching
 * items at any depth, in document order.
 */
package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A code system of scheme sets, read from a "SchemeSetSystem" root element whose children are
 * "SchemeSet" elements.
 */
public class SchemeSetSystemImpl extends SpiritCodeSystem implements SchemeSetSystem {

	private static final long serialVersionUID = 1L;

	public SchemeSetSystemImpl() {
	}

	@Override
	public SchemeSet schemeSetNN(SchemeSetDefinition schemeSetDefinition) throws CodeSystemException {
		// Looks the set up by the definition's name(), so a definition finds the scheme set whose
		// key equals that name.
		return schemeSetNN(schemeSetDefinition.name());
	}

	@Override
	public SchemeSet schemeSetNN(String key) throws CodeSystemException {
		CodeItem ci = getCI(key);
		// instanceof is also false for null, so a missing key and a key naming a code or value set
		// both end here.
		if (!(ci instanceof SchemeSet)) throw new CodeSystemException("no scheme set '" + key + "' in code system " + getKey());
		return (SchemeSet) ci;
	}

	@Override
	public IteratorCOB<CodeSystem> iteratorCodeSystems() {
		// Each call builds a new flattened list, so items added to the tree later are not seen by
		// an iterator already made.
		return new IteratorCOBImpl<CodeSystem>(descendants(this, new ArrayList<COB>()), new COBIteratorFilter[] {c -> c instanceof CodeSystem});
	}

	@Override
	public IteratorCOB<SchemeSet> iteratorSchemeSet() {
		return new IteratorCOBImpl<SchemeSet>(descendants(this, new ArrayList<COB>()), new COBIteratorFilter[] {c -> c instanceof SchemeSet});
	}

	@Override
	public IteratorCOB<ValueSet> iteratorValueSet() {
		return new IteratorCOBImpl<ValueSet>(descendants(this, new ArrayList<COB>()), new COBIteratorFilter[] {c -> c instanceof ValueSet});
	}

	/**
	 * Pre-order walk that appends each child before its own descendants and leaves out the start
	 * node. For system → set A (code A1), set B, the result is [A, A1, B]. Recursion depth grows
	 * with the depth of the tree.
	 */
	private static List<COB> descendants(COB parent, List<COB> list) {
		for (COB c : parent.getChilds()) {
			list.add(c);
			descendants(c, list);
		}
		return list;
	}

	@Override
	public CodeSystem codeSystem(String key) throws CodeSystemException {
		CodeItem ci = getCI(key);
		if (!(ci instanceof CodeSystem)) throw new CodeSystemException("no code system '" + key + "' in code system " + getKey());
		return (CodeSystem) ci;
	}
}
