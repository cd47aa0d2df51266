package com.lanbelor.codesystem.model;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.CSListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A code system: the root code object, with the listeners told when it is read anew.
 */
public class CS extends CI {

	private static final long serialVersionUID = 1L;

	private transient List<CSListener> listeners = new ArrayList<CSListener>();

	/**
	 * The listeners, in the order they were added.
	 */
	public List<CSListener> listeners() {
		return listeners;
	}

	public void addListener(CSListener listener) {
		listeners.add(listener);
	}

	@GwtIncompatible
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		listeners = new ArrayList<CSListener>();
	}

	/**
	 * Drops the content read on demand (the children and their index), so the code system holds
	 * nothing until it is read anew.
	 */
	public void unLoadOnDemand() {
		getChilds().clear();
		getIndexMap().clear();
	}
}
