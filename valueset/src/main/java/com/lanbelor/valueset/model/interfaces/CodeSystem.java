package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * A code system (e.g. LOINC, SNOMED CT) that value sets take their codes from: a code object whose
 * key names it in its scheme-set system.
 */
public interface CodeSystem extends CodeObject {

	/**
	 * The code system's id (OID or URI), its attribute "code".
	 */
	default String code() {
		return getAttrVal("code");
	}

	/**
	 * The code system's name, its attribute "name".
	 */
	default String name() {
		return getAttrVal("name");
	}

	/**
	 * The code system's version, its attribute "version" (null when it has none).
	 */
	default String version() {
		return getAttrVal("version");
	}
}
