/*
 * Registers the patient-merge module's configuration class and loads the search-parameter and
 * destination classes. On the server, afterInitCS resolves seven static descriptors into fields:
 * the available domains, the SSN domain, the standard search parameters, the search destinations,
 * the excluded domain ids, the export flag and the attribute indices to skip. The getters return
 * those fields. domainLocalWorkingDomain is never configured: it is filled only through its
 * setter.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientmerge;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgIntArray;
import com.lanbelor.codesystem.access.AttrCfgStrArray;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchStandardParameter;

public class PatientMergeModuleConfig extends SpiritGwtApplicationModuleConfig {
	private static final long serialVersionUID			= -1694939519795538555L;

	/**
	 * Empty on purpose: calling init() loads the class so that its static block runs once.
	 */
	public static void init(){}
	static{
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_PATIENT_MERGE.getName(), PatientMergeModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");
		// Loading these classes runs their own static blocks as well, which happens alongside this
		// class's registration.
		PatientSearchStandardParameter.init();
		PatientSearchDestinations.init();
	}

	/**
	 * This is the only descriptor in this class that uses COB_AND_PARENTS; all the others here use
	 * COB_ONLY.
	 */
	@GwtIncompatible
	private static final COBCfg<Domains> 					domainsCfg							= new COBCfg<Domains>					(new COBIteratorFilterClass(Domains.class), PatientMergeModuleConfig.class, COBCfgValueResolver.COB_AND_PARENTS, Domains.class, null, false, "All available domains");
	/**
	 * Picks a child by the name "domainSsn" through an indexed filter, where domainsCfg filters by
	 * class.
	 */
	@GwtIncompatible
	private static final COBCfg<Domain> 					domainSsnCfg						= new COBCfg<Domain>					(new COBIteratorFilterIndexed("domainSsn"), PatientMergeModuleConfig.class, COBCfgValueResolver.COB_ONLY, Domain.class, null, false, "Configures which domain should be shown as SSN");
	/**
	 * This descriptor and the next also select their child by name, through
	 * COBIteratorFilterIndexed.
	 */
	@GwtIncompatible
	private static final COBCfg<PatientSearchStandardParameter> patientSearchStandardParameterCfg	= new COBCfg<PatientSearchStandardParameter>		(new COBIteratorFilterIndexed("PatientSearchStandardParameter"), PatientMergeModuleConfig.class, COBCfgValueResolver.COB_ONLY, PatientSearchStandardParameter.class, null, true, "Configures, which search parameters will be used to build the patient search panel.");
	@GwtIncompatible
	private static final COBCfg<PatientSearchDestinations> 	patientSearchDestinationsCfg		= new COBCfg<PatientSearchDestinations>		(new COBIteratorFilterIndexed("PatientSearchDestinations"), PatientMergeModuleConfig.class, COBCfgValueResolver.COB_ONLY, PatientSearchDestinations.class, null, false, "Configures, which patient search destinations are available.");
	/**
	 * These three array and flag attributes are cast to their concrete types in afterInitCS.
	 */
	@GwtIncompatible
	private static final AttrCfgStrArray					COB_CFG_DOMAIN_IDS_EXLUDE				= new AttrCfgStrArray					("domainIdsExclude", PatientMergeModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "DomainIds to not show in the comparison table");
	@GwtIncompatible
	private static final AttrCfgBool						COB_CFG_PATIENT_COMPARISON_EXPORT_ENABLED	= new AttrCfgBool						("patientComparisonExportEnabled", PatientMergeModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the functionality to export the comparison table is enabled");
	@GwtIncompatible
	private static final AttrCfgIntArray					COB_CFG_PATIENT_ATTRIBUTES_TO_SKIP		= new AttrCfgIntArray					("patientAttributesToSkip", PatientMergeModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "Patient-Attributes (DTO-Indices) to not show in the comparison table");
	
	
	/**
	 * Every configured field below is null or false until afterInitCS assigns it.
	 */
	protected Domains						domains						= null;
	protected Domain						domainSsn					= null;
	protected PatientSearchStandardParameter	patientSearchStandardParameter	= null;
	protected PatientSearchDestinations		patientSearchDestinations	= null;
	protected String[]						domainIdsExclude;
	protected Integer[]						patientAttributesToSkip;
	protected boolean						patientComparisonExportEnabled;
	
	/**
	 * afterInitCS leaves this field alone; only setDomainLocalWorkingDomain assigns it.
	 */
	protected Domain						domainLocalWorkingDomain;

	
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// The base class runs its own afterInitCS first, before this object's descriptors are
		// resolved.
		super.afterInitCS();
		this.domains						= domainsCfg.value(this);
		this.domainSsn						= domainSsnCfg.value(this);
		this.patientSearchStandardParameter	= patientSearchStandardParameterCfg.value(this);
		this.patientSearchDestinations		= patientSearchDestinationsCfg.value(this);
		this.domainIdsExclude				= (String[]) COB_CFG_DOMAIN_IDS_EXLUDE.value(this);
		// The Boolean is unboxed into a primitive field, so a null resolved value would throw
		// NullPointerException here.
		this.patientComparisonExportEnabled	= (Boolean) COB_CFG_PATIENT_COMPARISON_EXPORT_ENABLED.value(this);
		// The descriptor's value is cast straight to Integer[], so it must resolve to that exact
		// array type.
		this.patientAttributesToSkip		= (Integer[]) COB_CFG_PATIENT_ATTRIBUTES_TO_SKIP.value(this);
	}
	
	
	/* ==========================================================================================================================================================================================================
	 * GETTER / SETTER
	 * ==========================================================================================================================================================================================================
	 */

	public Domains getDomains() {
		return domains;
	}
	public Domain getDomainSsn() {
		return domainSsn;
	}
	public PatientSearchStandardParameter getPatientSearchStandardParameter() {
		return patientSearchStandardParameter;
	}
	public PatientSearchDestinations getPatientSearchDestinations() {
		return patientSearchDestinations;
	}
	public String[] getDomainIdsExclude() {
		// Returns the stored array itself, so changes a caller makes to it also change this
		// configuration.
		return domainIdsExclude;
	}
	public boolean isPatientComparisonExportEnabled() {
		return patientComparisonExportEnabled;
	}
	public Integer[] getPatientAttributesToSkip() {
		return patientAttributesToSkip;
	}
	public Domain getDomainLocalWorkingDomain() {
		return domainLocalWorkingDomain;
	}
	public void setDomainLocalWorkingDomain(Domain domainLocalWorkingDomain) {
		// Stores whatever the caller passes, including null, without checking it.
		this.domainLocalWorkingDomain = domainLocalWorkingDomain;
	}
}
