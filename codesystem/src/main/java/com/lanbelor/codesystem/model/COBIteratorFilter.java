package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects code objects for an IteratorCOB.
 */
public interface COBIteratorFilter {

	boolean matches(CodeObject c);
}
