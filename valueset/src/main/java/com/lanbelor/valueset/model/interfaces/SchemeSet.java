package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A scheme set (value set): the codes allowed for one purpose; a code object whose entries are the
 * codes.
 */
public interface SchemeSet extends CodeObject {

	/**
	 * The code with this key, or null when the set has none.
	 */
	default Code getCode(String code) throws CodeSystemException {
		try {
			return getCodeNN(code);
		} catch (CodeSystemException e) {
			return null;
		}
	}

	/**
	 * The code with this key; a CodeSystemException when the set has none.
	 */
	Code getCodeNN(String code) throws CodeSystemException;

	/**
	 * The entry (code) with this key, or null when the set has none.
	 */
	@SuppressWarnings("unchecked")
	default <T extends CodeItem> T getCI(String key) throws CodeSystemException {
		return (T) getCode(key);
	}

	/**
	 * The entries (codes) of the set in their order; a set that is no node of a code system holds
	 * no entry objects and gives none.
	 */
	default <C extends CodeObject> List<C> getChilds() {
		return new ArrayList<C>();
	}

	/**
	 * The attribute of the scheme set with this name, or null; a set that is no node of a code
	 * system has no attributes.
	 */
	default String getAttrVal(String name) {
		return null;
	}

	/**
	 * The attribute of the scheme set with this name, the default when it has none.
	 */
	default String getAttrVal(String name, String defaultValue) {
		String value = getAttrVal(name);
		return value != null ? value : defaultValue;
	}

	/**
	 * The key of the scheme set (its attribute "key").
	 */
	default String getKey() {
		return getAttrVal("key");
	}

	/**
	 * The display name of the scheme set (its attribute "display").
	 */
	default String getDisplay() {
		return getAttrVal("display");
	}

	/**
	 * Whether the scheme set is active: unless its attribute active is "false".
	 */
	default boolean isActive() {
		return !"false".equalsIgnoreCase(getAttrVal("active", "true").trim());
	}

	/**
	 * The code system (configuration) the scheme set belongs to.
	 */
	SpiritCodeSystem getCS();

	/**
	 * The attributes of the scheme set (key, "codeSystem", ...).
	 */
	default HashMap<String, String> getAttributes() {
		return new HashMap<String, String>();
	}

	/**
	 * Walks the codes of the set in their order.
	 */
	/**
	 * The codes of the scheme set.
	 */
	default List<Code> getCodes() {
		List<Code> codes = new ArrayList<Code>();
		IteratorCOB<Code> it = iteratorCodes();
		while (it.hasNext()) codes.add(it.next());
		return codes;
	}

	default IteratorCOB<Code> iteratorCodes() {
		return new IteratorCOBImpl<Code>(getChilds(), new COBIteratorFilter[] {c -> c instanceof Code});
	}

	/**
	 * Walks the codes of the set that the filter selects, in their order.
	 */
	default IteratorCOB<Code> iteratorCodesFilter(COBIteratorFilter filter) {
		return new IteratorCOBImpl<Code>(getChilds(), new COBIteratorFilter[] {c -> c instanceof Code, filter});
	}

	/**
	 * Where the scheme set is in its configuration (for messages); a scheme set outside a
	 * configuration gives its text form.
	 */
	default String buildCfgHierarchyInfo() {
		return toString();
	}
}
