/*
 * Configuration type for the fitness plugin. Its static block registers the class with
 * COBClassModel and builds two descriptors, one for a WSE endpoint and one for a Domain.
 * afterInitCS reads both values into instance fields, and the getters return those fields.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class FitnessModuleEBPCfg extends EhrConfigBaseCS
{
	private static final long serialVersionUID = 144306542386737678L;
	
	@GwtIncompatible
	private static final COBCfg<WSE> endpointCfg;

	@GwtIncompatible
	private static final COBCfg<Domain> domainCfg;

	/**
	 * Empty on purpose: calling a static method forces class initialization, which runs the static
	 * block below. FitnessModuleEBPCreator.initCOB makes this call.
	 */
	public static void init() {}
	
	/**
	 * Both fields stay null until afterInitCS runs.
	 */
	protected WSE endpoint = null;
	protected Domain domain = null;

	
	static
	{
		COBClassModel.instance().addClassDef("FitnessModuleEBP", FitnessModuleEBPCfg.class, "FitnessModuleEBPCfg");

		endpointCfg = (COBCfg) new COBCfg<WSE>(new COBIteratorFilterClass(WSE.class),
				FitnessModuleEBPCfg.class,
				 COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null,true, "The URL to query the FitnessEndpoint.");
		
		domainCfg = (COBCfg) new COBCfg<Domain>(new COBIteratorFilterClass(Domain.class),
				FitnessModuleEBPCfg.class, 
				 COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domain.class, null, false, "Configures which domain the patient needs to have to be able to query.");
	}
	
	
	@GwtIncompatible
	@SuppressWarnings({ "raw", "unchecked" })
	public void afterInitCS() throws CodeSystemException	
	{
		// The base initialization finishes before the descriptor values are read from this
		// instance.
		super.afterInitCS();
		
		// Each descriptor resolves its value against this configuration object, and the result is
		// cast to the declared type.
		this.endpoint      = (WSE)       endpointCfg.value(this);
		this.domain      = (Domain)       domainCfg.value(this);
	}
	
	public WSE getEndpoint() {
		return endpoint;
	}

	public Domain getDomain() {
		return domain;
	}
}
