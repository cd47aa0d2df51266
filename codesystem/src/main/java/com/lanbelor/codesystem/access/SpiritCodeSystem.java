package com.lanbelor.codesystem.access;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.model.CS;

import java.io.File;

/**
 * The root of a code system: its key is the code system's name.
 */
public class SpiritCodeSystem extends CS {

	private static final long serialVersionUID = 1L;

	@GwtIncompatible
	private File csDir = null;

	public SpiritCodeSystem() {
	}

	/**
	 * The directory the code system's file was read from, null if it was not read from a file.
	 */
	/**
	 * The name the code system is stored under (CSStoreImpl), else its "name" attribute.
	 */
	@GwtIncompatible
	public String getName() {
		for (java.util.Map.Entry<String, SpiritCodeSystem> e : com.lanbelor.cs.store.CSStoreImpl.instance().getMapCS().entrySet()) {
			if (e.getValue() == this) return e.getKey();
		}
		return getAttrVal("name");
	}

	@GwtIncompatible
	public File getCsDir() {
		return csDir;
	}

	@GwtIncompatible
	void setCsDir(File csDir) {
		this.csDir = csDir;
	}

	/**
	 * The "name" attribute, which getName answers while the code system is not stored.
	 */
	public void setName(String name) {
		setAttribute("name", name);
	}
}
