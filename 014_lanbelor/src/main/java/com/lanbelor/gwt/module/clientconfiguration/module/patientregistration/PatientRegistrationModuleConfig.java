/*
 * Holds the patient registration module's settings: the patient data form, the identifier
 * configuration, the treatment relationship offer, the identifier table collapse behavior, the
 * domains a new identifier may be created in, and how a local patient id is generated. Loading the
 * class registers its definition under the registration module's resource name and loads
 * PatientData, PatientIdData and TreatmentRelationshipCreation so that their definitions are
 * registered too. Outside the GWT client build, afterInitCS resolves every setting through a
 * static descriptor and turns two stored strings into CreatableDomainsMode and
 * GenerateLocalPatientIdBehavior constants. The getters only return the fields, while
 * TreatmentRelationshipCreation reads its attributes on each getter call.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientregistration;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientData;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;

/**
 * The client-side configuration of the PatientRegistrationModule: the patient data form, the patient
 * identifiers, the domains a new identifier may be created in, the generation of a local patient id
 * and the treatment relationship offered with the registration.
 */
public class PatientRegistrationModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		// The definition is registered under MODULE_PATIENT_REGISTRATION's name, so its name
		// follows the module resource.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_PATIENT_REGISTRATION.getName(), PatientRegistrationModuleConfig.class, "The client-side configuration of the PatientRegistrationModule");
		PatientData.init();
		PatientIdData.init();
		TreatmentRelationshipCreation.init();
	}

	/**
	 * GwtIncompatible keeps these descriptors out of the client build, like afterInitCS, which is
	 * the only code here that reads them.
	 */
	@GwtIncompatible
	private static final COBCfg<PatientData> patientDataCfg = new COBCfg<PatientData>(new COBIteratorFilterClass(PatientData.class), PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, PatientData.class, null, false, "The patient data form");
	@GwtIncompatible
	private static final COBCfg<PatientIdData> patientIdDataCfg = new COBCfg<PatientIdData>(new COBIteratorFilterClass(PatientIdData.class), PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, PatientIdData.class, null, false, "The patient identifiers");
	@GwtIncompatible
	private static final COBCfg<TreatmentRelationshipCreation> treatmentRelationshipCreationCfg = new COBCfg<TreatmentRelationshipCreation>(new COBIteratorFilterClass(TreatmentRelationshipCreation.class), PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, TreatmentRelationshipCreation.class, null, false, "The treatment relationship offered with the registration");
	@GwtIncompatible
	private static final AttrCfgStr tablePidCollapseBehaviorCfg = new AttrCfgStr("tablePidCollapseBehavior", PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "When the identifier table collapses (NEVER, ONCE, ALWAYS, ON_PATIENT_CHANGE)");
	/**
	 * This descriptor gets the CreatableDomainsMode constant name "DEFAULT", and
	 * generateLocalPatientIdBehaviorCfg gets "ADD", in the place where tablePidCollapseBehaviorCfg
	 * has null. The strings read through these two descriptors are later parsed with valueOf.
	 */
	@GwtIncompatible
	private static final AttrCfgStr creatableDomainsModeCfg = new AttrCfgStr("creatableDomainsMode", PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, CreatableDomainsMode.DEFAULT.name(), false, "The domains a new identifier may be created in (DEFAULT, ONLY_LOCAL, ONLY_CREATABLE)");
	@GwtIncompatible
	private static final AttrCfgBool localWorkingDomainRequiredCfg = new AttrCfgBool("localWorkingDomainRequired", PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the module needs the local working domain");
	@GwtIncompatible
	private static final AttrCfgBool generateLocalPatientIdCfg = new AttrCfgBool("generateLocalPatientId", PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If a local patient id is generated for a new patient");
	@GwtIncompatible
	private static final AttrCfgStr generateLocalPatientIdBehaviorCfg = new AttrCfgStr("generateLocalPatientIdBehavior", PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, GenerateLocalPatientIdBehavior.ADD.name(), false, "What is done with the generated local patient id (PRE_FILL, ADD)");
	@GwtIncompatible
	private static final AttrCfgBool removableGeneratedLocalPatientIdCfg = new AttrCfgBool("removableGeneratedLocalPatientId", PatientRegistrationModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the user may remove the generated local patient id");

	protected PatientData patientData;
	protected PatientIdData patientIdData;
	protected TreatmentRelationshipCreation treatmentRelationshipCreation;
	protected String tablePidCollapseBehavior;
	/**
	 * The two enum fields start at DEFAULT and ADD, so their getters give those constants before
	 * afterInitCS runs. The other fields start null or false.
	 */
	protected CreatableDomainsMode creatableDomainsMode = CreatableDomainsMode.DEFAULT;
	protected boolean localWorkingDomainRequired;
	protected boolean generateLocalPatientId;
	protected GenerateLocalPatientIdBehavior generateLocalPatientIdBehavior = GenerateLocalPatientIdBehavior.ADD;
	protected boolean removableGeneratedLocalPatientId;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.patientData = patientDataCfg.value(this);
		this.patientIdData = patientIdDataCfg.value(this);
		this.treatmentRelationshipCreation = treatmentRelationshipCreationCfg.value(this);
		// Unlike the two mode settings, the collapse behavior stays a plain string and is not
		// checked against the values listed in its description.
		this.tablePidCollapseBehavior = (String) tablePidCollapseBehaviorCfg.value(this);
		// valueOf matches the exact constant name: "ONLY_LOCAL" gives ONLY_LOCAL. Any unknown
		// string, such as "only_local", throws IllegalArgumentException and null throws
		// NullPointerException, which leaves this field and all later ones at their initial
		// values.
		this.creatableDomainsMode = CreatableDomainsMode.valueOf((String) creatableDomainsModeCfg.value(this));
		this.localWorkingDomainRequired = (Boolean) localWorkingDomainRequiredCfg.value(this);
		this.generateLocalPatientId = (Boolean) generateLocalPatientIdCfg.value(this);
		// Parsed the same way, so "PRE_FILL" gives PRE_FILL. An unknown string throws here after
		// creatableDomainsMode and the two flags above are set, but before
		// removableGeneratedLocalPatientId is.
		this.generateLocalPatientIdBehavior = GenerateLocalPatientIdBehavior.valueOf((String) generateLocalPatientIdBehaviorCfg.value(this));
		this.removableGeneratedLocalPatientId = (Boolean) removableGeneratedLocalPatientIdCfg.value(this);
	}

	public PatientData getPatientData() {
		return patientData;
	}

	public PatientIdData getPatientIdData() {
		return patientIdData;
	}

	public TreatmentRelationshipCreation getTreatmentRelationshipCreation() {
		return treatmentRelationshipCreation;
	}

	public String getTablePidCollapseBehavior() {
		return tablePidCollapseBehavior;
	}

	public CreatableDomainsMode getCreatableDomainsMode() {
		return creatableDomainsMode;
	}

	public boolean isLocalWorkingDomainRequired() {
		return localWorkingDomainRequired;
	}

	public boolean isGenerateLocalPatientId() {
		return generateLocalPatientId;
	}

	public GenerateLocalPatientIdBehavior getGenerateLocalPatientIdBehavior() {
		return generateLocalPatientIdBehavior;
	}

	public boolean isRemovableGeneratedLocalPatientId() {
		return removableGeneratedLocalPatientId;
	}

	/**
	 * Whether a treatment relationship may be created with the registration, whether its switch is on
	 * at first, and the contact type chosen at first.
	 */
	public static class TreatmentRelationshipCreation extends CI {
		private static final long serialVersionUID = 1L;

		public static void init() {
		}

		static {
			// TreatmentRelationshipCreation has no descriptors and no afterInitCS; its getters
			// below query the attributes directly on every call, so they reflect the object's
			// current attribute values.
			COBClassModel.instance().addClassDef("TreatmentRelationshipCreation", TreatmentRelationshipCreation.class, "The treatment relationship offered with the registration");
		}

		public boolean isAllowTreatmenRelationshipCreation() {
			return getAttrValBool("allowTreatmenRelationshipCreation", false);
		}

		public boolean isDefaultEnabled() {
			return getAttrValBool("defaultEnabled", false);
		}

		/**
		 * The code of the contact type chosen at first; null when none is.
		 */
		public String getDefaultSelected() {
			return getAttrVal("defaultSelected");
		}
	}
}
