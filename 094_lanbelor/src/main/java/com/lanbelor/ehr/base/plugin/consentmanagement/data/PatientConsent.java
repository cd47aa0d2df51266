/*
 * Code system item that, once the code system has been initialized, gathers the
 * ConsentUseCaseEntry children found under its ConsentUseCases item and reads its pathToConsent
 * setting. Static blocks register the class with COBClassModel and build the setting's descriptor.
 * Callers read the results through the two getters. Until afterInitCS has run, the list is empty
 * and the path is null.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.ArrayList;
import java.util.List;

public class PatientConsent extends CI {
	private static final long serialVersionUID = -5676829245695804783L;

	static {
		// Static blocks run in textual order, so this registration and the ConsentUseCaseEntry
		// init happen before pathToConsentCfg is assigned below.
		COBClassModel.instance().addClassDef("PatientConsent", PatientConsent.class, "The PatientConsent");

		// Load static initializers from code system entries
		ConsentUseCaseEntry.init();
	}

	/**
	 * Has no body; calling it forces class initialization, which runs both static blocks.
	 */
	public static void init() {}

	protected List<ConsentUseCaseEntry> consentUseCaseEntries = new ArrayList<ConsentUseCaseEntry>(0);
	protected String pathToConsent = null;

	@GwtIncompatible
	private static final AttrCfgStr pathToConsentCfg;

	static {
		pathToConsentCfg = new AttrCfgStr("pathToConsent", PatientConsent.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "Path to PatientConsent");
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// If there is no ConsentUseCases child, the entry list stays empty and only the path is
		// read.
		CodeItem codeItemConsentUseCases = this.getCI("ConsentUseCases");
		if (codeItemConsentUseCases != null) {
			IteratorCOBImpl<ConsentUseCaseEntry> iterator = new IteratorCOBImpl<ConsentUseCaseEntry>(codeItemConsentUseCases.getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(
					ConsentUseCaseEntry.class) });
			consentUseCaseEntries.addAll(iterator.getList());
		}
		pathToConsent = (String) pathToConsentCfg.value(this);
	}

	public List<ConsentUseCaseEntry> getConsentUseCaseEntries() {
		return consentUseCaseEntries;
	}

	public String getPathToConsent() {
		return pathToConsent;
	}
}
