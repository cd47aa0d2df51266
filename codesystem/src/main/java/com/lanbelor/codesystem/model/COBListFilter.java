package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The code objects below a start object, down to a number of levels, that a filter selects, in
 * depth-first order (an object before its children).
 */
public class COBListFilter<T> {

	private final CodeObject start;
	private final COBIteratorFilter filter;
	private final int maxDepth;
	private final boolean includeStart;

	/**
	 * @param maxDepth the levels below the start object searched (1: its children only)
	 * @param includeStart whether the start object itself is selected when the filter matches it
	 */
	public COBListFilter(CodeObject start, COBIteratorFilter filter, int maxDepth, boolean includeStart) {
		this.start = start;
		this.filter = filter;
		this.maxDepth = maxDepth;
		this.includeStart = includeStart;
	}

	public List<T> filter() {
		List<T> found = new ArrayList<T>();
		if (includeStart && filter.matches(start)) add(found, start);
		collect(start, 1, found);
		return found;
	}

	private void collect(CodeObject cob, int depth, List<T> found) {
		if (depth > maxDepth || cob.getChilds() == null) return;
		for (CodeObject c : cob.getChilds()) {
			if (filter.matches(c)) add(found, c);
			collect(c, depth + 1, found);
		}
	}

	@SuppressWarnings("unchecked")
	private void add(List<T> found, CodeObject c) {
		found.add((T) c);
	}
}
