package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Browser version (GWT super-source) of the filter that selects the code objects of a class or
 * its subclasses: GWT has no Class.isInstance, so the object's class chain is walked up. A class
 * is matched, an interface is not (GWT's classes do not name their interfaces).
 */
public class COBIteratorFilterClass<T> implements COBIteratorFilter {

	private Class<? extends T> cls = null;

	public COBIteratorFilterClass(Class<? extends T> cls) {
		this.cls = cls;
	}

	@Override
	public boolean matches(CodeObject c) {
		for (Class<?> k = c != null ? c.getClass() : null; k != null; k = k.getSuperclass()) {
			if (k == cls) {
				return true;
			}
		}
		return false;
	}
}
