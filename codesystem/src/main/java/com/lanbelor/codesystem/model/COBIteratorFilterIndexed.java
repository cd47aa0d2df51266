/*
 * Selects code objects whose key equals the given key exactly, with case counted.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects the code objects with this key.
 */
public class COBIteratorFilterIndexed implements COBIteratorFilter {

	private String key = null;

	public COBIteratorFilterIndexed(String key) {
		this.key = key;
	}

	@Override
	public boolean matches(CodeObject c) {
		// The stored key must not be null; an object with a null key never matches.
		return key.equals(c.getKey());
	}
}
