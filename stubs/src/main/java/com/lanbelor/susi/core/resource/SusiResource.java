/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.filter.SusiCOBFilter;

/**
 * A configured resource.
 */
public interface SusiResource extends SusiObject {

	/**
	 * Finds the resource's configured elements (a configured element is a COB).
	 */
	default SusiCOBFilter filter() {
		return new SusiCOBFilter((COB) this);
	}

	/**
	 * The resource's child elements.
	 */
	default java.util.List<COB> getChildCOBs() {
		return ((COB) this).getChilds();
	}

	/**
	 * The element the resource is configured in.
	 */
	default COB getParent() {
		return ((COB) this).getParent();
	}

	/**
	 * The child element of the key.
	 */
	default <T extends com.lanbelor.codesystem.access.CodeObject> T getCP(String key) {
		return ((COB) this).getCP(key);
	}
}
