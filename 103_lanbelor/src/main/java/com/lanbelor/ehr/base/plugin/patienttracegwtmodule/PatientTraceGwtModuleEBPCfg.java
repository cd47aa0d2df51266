/*
 * Holds the plugin's configuration, read from the code system into plain fields. Loading the class
 * runs the static block, which registers this class definition and initializes the FHIR client
 * model once. Each static descriptor names an attribute, its resolver and a default. afterInitCS
 * copies the resolved values into the fields, and the getters return them; until it runs, the
 * fields keep their initializers and fhirClient and domainId stay null.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.fhir.client.COBClassModelFhirClient;
import com.lanbelor.fhir.client.FhirClient;

public class PatientTraceGwtModuleEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = 644504907694641870L;

	/**
	 * Identifier system for NHS numbers under FHIR, passed as the default for domainId.
	 */
	public static final String FHIR_SYSTEM_NHS_ID = "https://fhir.nhs.uk/Id/nhs-number";

	/**
	 * The body is empty; a call only forces class loading, so the static block below runs once
	 * before any value is read.
	 */
	public static void init() {
	}

	// addClassDef -----------------------------------------------

	static {

		COBClassModel.instance().addClassDef("PatientTraceGwtModuleEBP", PatientTraceGwtModuleEBPCfg.class, "TODO: Add description");
		// Runs once per class load, right after this class definition is added.
		COBClassModelFhirClient.init();
	}

	// attrCfgs -----------------------------------------------

	private static final AttrCfgStr configStringCfg = new AttrCfgStr("configString", PatientTraceGwtModuleEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "configStringCfg");

	/**
	 * The fourth argument lines up with the field initializers below: false here, -1 for the
	 * integer, null for the string.
	 */
	private static final AttrCfgBool configBooleanCfg = new AttrCfgBool("configBoolean", PatientTraceGwtModuleEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "configBooleanCfg");

	private static final AttrCfgInt configIntegerCfg = new AttrCfgInt("configInteger", PatientTraceGwtModuleEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, -1, false, "configIntegerCfg");

	/**
	 * Unlike the class filter used for FhirClient, this entry is found by the indexed name
	 * "configObject".
	 */
	private static final COBCfg<CodeItem> configObjectCfg = new COBCfg<CodeItem>(new COBIteratorFilterIndexed("configObject"),
			PatientTraceGwtModuleEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "configObjectCfg");

	protected String configString = null;

	protected boolean configBoolean = false;

	protected int configInteger = -1;

	protected CodeItem configObject = null;

	/**
	 * Where the other descriptors pass their defaults, this one passes FHIR_SYSTEM_NHS_ID.
	 */
	private static final AttrCfgStr COB_CFG_DOMAIN_ID = new AttrCfgStr("domainId",
			PatientTraceGwtModuleEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, FHIR_SYSTEM_NHS_ID,
			false, "domainId");

	protected String domainId;

	private static final COBCfg<FhirClient> COB_CFG_FHIR_CLIENT= new COBCfg<FhirClient>(
			new COBIteratorFilterClass(FhirClient.class),
			PatientTraceGwtModuleEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null,
			null,
			false, "FhirClient");

	protected FhirClient fhirClient;

	// afterInitCS ------------------------------

	@Override
	public void afterInitCS() throws CodeSystemException {
		// The base initialization runs first, before any value is read from this object.
		super.afterInitCS();

		this.configString = (String) PatientTraceGwtModuleEBPCfg.configStringCfg.value(this);

		// Unboxing casts: a null from value() would throw NullPointerException here, and the same
		// holds for the integer below.
		this.configBoolean = (Boolean) PatientTraceGwtModuleEBPCfg.configBooleanCfg.value(this);

		this.configInteger = (Integer) PatientTraceGwtModuleEBPCfg.configIntegerCfg.value(this);

		this.configObject = (CodeItem) PatientTraceGwtModuleEBPCfg.configObjectCfg.value(this);

		this.domainId =
				(String) PatientTraceGwtModuleEBPCfg.COB_CFG_DOMAIN_ID.value(this);

		// Stays null if no FhirClient is configured, so callers of getFhirClient must allow for
		// null.
		this.fhirClient = (FhirClient) COB_CFG_FHIR_CLIENT.value(this);
	}

	// access -----------------------------------------------

	public String getConfigString() {
		return this.configString;
	}

	public boolean isConfigBoolean() {
		return this.configBoolean;
	}

	public int getConfigInteger() {
		return this.configInteger;
	}

	public CodeItem getConfigObject() {
		return this.configObject;
	}

	public String getDomainId() {
		return domainId;
	}

	public FhirClient getFhirClient() {
		return fhirClient;
	}
}
