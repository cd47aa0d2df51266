package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects the code objects of a class (or its subclasses, or implementing an interface).
 */
public class COBIteratorFilterClass<T> implements COBIteratorFilter {

	private Class<? extends T> cls = null;

	public COBIteratorFilterClass(Class<? extends T> cls) {
		this.cls = cls;
	}

	@Override
	public boolean matches(CodeObject c) {
		return cls.isInstance(c);
	}
	public Class<? extends T> getFilterClass() {
		return cls;
	}
}
