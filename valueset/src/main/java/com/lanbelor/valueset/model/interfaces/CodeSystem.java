package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * A code system (e.g. LOINC, SNOMED CT) that value sets take their codes from: a code object whose
 * key names it in its scheme-set system.
 */
public interface CodeSystem extends CodeObject {
}
