/*
 * Acts as the container for teleconsultation definitions, returning every Teleconsultation child
 * of this node. Its static block registers the class and loads Teleconsultation, which in turn
 * loads all of that class's own child types.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class TeleconsultationSubmit extends CI {
	private static final long serialVersionUID = 2438064421502870090L;

	static {
		COBClassModel.instance().addClassDef("TeleconsultationSubmit",
				TeleconsultationSubmit.class, "");
		// This single call cascades: Teleconsultation's static block initializes the submission,
		// folder, metadata and accompanying classes too.
		Teleconsultation.init();
	}

	public static void init() {
		/* dummy method to force class loading */
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	/**
	 * Filters this node's children by class, so children of other types are skipped, and returns
	 * an empty list when no Teleconsultation child exists.
	 */
	public List<Teleconsultation> getTeleconsultations() {
		return new IteratorCOBImpl(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(Teleconsultation.class) }).getList();
	}
}
