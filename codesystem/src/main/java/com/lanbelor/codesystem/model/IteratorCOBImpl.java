package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The code objects of a list that every given filter matches, in list order.
 */
public class IteratorCOBImpl<T> implements IteratorCOB<T>, Iterable<T> {

	private List<T> selected = new ArrayList<T>();
	private Iterator<T> it = null;

	public IteratorCOBImpl(List<? extends CodeObject> cobs) {
		this(cobs, new COBIteratorFilter[0]);
	}

	public IteratorCOBImpl(COBIteratorFilter filter, List<? extends CodeObject> cobs) {
		this(cobs, new COBIteratorFilter[] {filter});
	}

	/**
	 * The code objects of the list that are instances of the class.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public IteratorCOBImpl(Class<?> cls, List<? extends CodeObject> cobs) {
		this(new COBIteratorFilterClass(cls), cobs);
	}

	@SuppressWarnings("unchecked")
	public IteratorCOBImpl(List<? extends CodeObject> cobs, COBIteratorFilter[] filters) {
		if (cobs != null) for (CodeObject c : cobs) {
			boolean ok = true;
			for (COBIteratorFilter f : filters) if (!f.matches(c)) {
				ok = false;
				break;
			}
			if (ok) selected.add((T) c);
		}
		it = selected.iterator();
	}

	@Override
	public boolean hasNext() {
		return it.hasNext();
	}

	@Override
	public T next() {
		return it.next();
	}

	@Override
	public List<T> getList() {
		return selected;
	}

	@Override
	public Map<String, T> getKeyMap(boolean lowerCaseKeys) {
		Map<String, T> map = new LinkedHashMap<String, T>();
		for (T t : selected) {
			String key = ((CodeObject) t).getKey();
			if (key != null && lowerCaseKeys) key = key.toLowerCase();
			map.put(key, t);
		}
		return map;
	}

	/**
	 * The number of selected objects.
	 */
	@Override
	public int calculateCount() {
		return selected.size();
	}

	@Override
	public void reset() {
		it = selected.iterator();
	}

	/**
	 * Walks the selected objects (from this iterator's position).
	 */
	@Override
	public Iterator<T> iterator() {
		return this;
	}
}
