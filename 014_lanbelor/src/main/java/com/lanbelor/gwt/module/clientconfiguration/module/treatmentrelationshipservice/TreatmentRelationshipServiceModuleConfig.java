/*
 * Reads the treatment relationship module's settings from its configuration object: up to three
 * ContactType children, each chosen by name for one contact kind, and two boolean attributes. The
 * static block registers this class and, through ContactType.init(), the child type. The static
 * config descriptors are built after that block, because static initializers run in textual order.
 * On the server, afterInitCS resolves each descriptor against this object once and copies the
 * result into an instance field. The getters then only return those fields and do no further
 * lookup.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.treatmentrelationshipservice;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The client-side configuration of the TreatmentRelationshipServiceModule.
 */
public class TreatmentRelationshipServiceModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_TREATMENT_RELATIONSHIP_SERVICE.getName(), TreatmentRelationshipServiceModuleConfig.class, "The client-side configuration of the TreatmentRelationshipServiceModule");
		// Loads ContactType so that the child type is registered together with this configuration
		// class.
		ContactType.init();
	}

	private static final COBCfg<ContactType> contactTypeAdmissionCfg = contactTypeCfg("ContactTypeAdmission", "The contact type of an admission, none to offer no admission");
	private static final COBCfg<ContactType> contactTypeAmbulantCfg = contactTypeCfg("ContactTypeAmbulant", "The contact type of an ambulant contact, none to offer none");
	private static final COBCfg<ContactType> contactTypeDischargeCfg = contactTypeCfg("ContactTypeDischarge", "The contact type of a discharge, none to offer no discharge");
	private static final AttrCfgBool invalidationActiveCfg = new AttrCfgBool("invalidationActive", TreatmentRelationshipServiceModuleConfig.class,
			COBCfgValueResolver.COB_ONLY, false, false, "If contacts may be invalidated");
	private static final AttrCfgBool showIgnoredCfg = new AttrCfgBool("showIgnored", TreatmentRelationshipServiceModuleConfig.class,
			COBCfgValueResolver.COB_ONLY, false, false, "If ignored (invalidated) contacts are shown at start");

	/**
	 * Builds the descriptor of one optional ContactType child, picked through a
	 * COBIteratorFilterIndexed of the given name. Its default is null and it is not required, so a
	 * configuration without that child leaves the matching field null.
	 */
	private static COBCfg<ContactType> contactTypeCfg(String name, String description) {
		return new COBCfg<ContactType>(new COBIteratorFilterIndexed(name), TreatmentRelationshipServiceModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, ContactType.class, null, false, description);
	}

	protected ContactType contactTypeAdmission = null;
	protected ContactType contactTypeAmbulant = null;
	protected ContactType contactTypeDischarge = null;
	protected boolean invalidationActive = false;
	protected boolean showIgnored = false;

	/**
	 * Only server code has this method, since GwtIncompatible leaves it out of the GWT build. The
	 * base class's own initialisation runs first, and then each field is filled from its
	 * descriptor.
	 */
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		contactTypeAdmission = (ContactType) contactTypeAdmissionCfg.value(this);
		contactTypeAmbulant = (ContactType) contactTypeAmbulantCfg.value(this);
		contactTypeDischarge = (ContactType) contactTypeDischargeCfg.value(this);
		// Both flags become false when their attribute is absent, because both descriptors pass
		// false as the default.
		invalidationActive = (Boolean) invalidationActiveCfg.value(this);
		showIgnored = (Boolean) showIgnoredCfg.value(this);
	}

	public ContactType getContactTypeAdmission() {
		return contactTypeAdmission;
	}

	public ContactType getContactTypeAmbulant() {
		return contactTypeAmbulant;
	}

	public ContactType getContactTypeDischarge() {
		return contactTypeDischarge;
	}

	public boolean isInvalidationActive() {
		return invalidationActive;
	}

	public boolean isShowIgnored() {
		return showIgnored;
	}
}
