package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the element names of the scheme-set code systems (SchemeSetSystem, SchemeSet, ValueSet, Code) with
 * the class model, so their files are read into the value-set classes.
 */
public class COBClassModelValueSet {

	static {
		COBClassModel.instance().addClassDef("SchemeSetSystem", SchemeSetSystemImpl.class, "a code system of scheme sets");
		COBClassModel.instance().addClassDef("SchemeSet", SchemeSetImpl.class, "a scheme set (value set): its codes");
		COBClassModel.instance().addClassDef("ValueSet", ValueSetImpl.class, "a value set: its codes");
		COBClassModel.instance().addClassDef("Code", CodeImpl.class, "a code of a scheme set");
		COBClassModel.instance().addClassDef("IntCode", IntCodeImpl.class, "a code of a scheme set with a number");
	}

	/**
	 * Runs the registration (once, when the class is loaded).
	 */
	public static void init() {
	}
}
