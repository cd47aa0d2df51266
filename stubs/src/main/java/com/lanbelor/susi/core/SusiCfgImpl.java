/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.susi.core.filter.SusiCOBFilter;

/**
 * The root of a susi configuration (element "SusiCfg"); an application's subclass registers its
 * classes in a static block.
 */
public class SusiCfgImpl extends SpiritCodeSystem implements SusiCfg, SusiObject {

	private static final long serialVersionUID = 1L;

	public SusiCfgImpl() {
	}

	@Override
	public SusiCOBFilter filter() {
		return new SusiCOBFilter(this);
	}

	/**
	 * The configuration directory (attribute "mainCfgDir", relative to the working directory).
	 */
	public String mainCfgDir() {
		return getAttrVal("mainCfgDir", ".");
	}

	/**
	 * A file of the configuration: the name relative to the configuration directory (mainCfgDir).
	 */
	@Override
	public java.io.File cfgFileCore(String name) {
		java.io.File f = new java.io.File(name);
		return f.isAbsolute() ? f : new java.io.File(mainCfgDir(), name);
	}

	/**
	 * The working directory for files the services write (attribute "mainWrkDir", else the
	 * configuration directory).
	 */
	public String mainWrkDir() {
		return getAttrVal("mainWrkDir", mainCfgDir());
	}

	/**
	 * Whether this is a production site (attribute "production").
	 */
	public boolean isProduction() {
		return getAttrValBool("production", false);
	}

	/**
	 * The configuration applies to every transaction.
	 */
	@Override
	public boolean filterData(com.lanbelor.susi.core.service.transaction.SusiTransactionData data, com.lanbelor.translog.log.msg.STL stl) {
		return true;
	}

	/**
	 * The scheme set (a "SchemeSet" element) with this key in the configuration; a
	 * CodeSystemException when there is none.
	 */
	public com.lanbelor.valueset.model.interfaces.SchemeSet schemeSetNN(String key) throws com.lanbelor.codesystem.exception.CodeSystemException {
		com.lanbelor.valueset.model.interfaces.SchemeSet set = schemeSet(this, key);
		if (set == null) throw new com.lanbelor.codesystem.exception.CodeSystemException("no SchemeSet '" + key + "' in configuration " + buildCfgHierarchyInfo());
		return set;
	}

	private static com.lanbelor.valueset.model.interfaces.SchemeSet schemeSet(com.lanbelor.codesystem.model.COB cob, String key) {
		if (cob.getChilds() == null) return null;
		for (com.lanbelor.codesystem.model.COB c : cob.getChilds()) {
			if (c instanceof com.lanbelor.valueset.model.interfaces.SchemeSet && key.equals(c.getKey())) return (com.lanbelor.valueset.model.interfaces.SchemeSet) c;
			com.lanbelor.valueset.model.interfaces.SchemeSet found = schemeSet(c, key);
			if (found != null) return found;
		}
		return null;
	}
}
