/*
 * Serializable holder for one Domain, the local working domain, carried inside LoadConfigRsp.
 * Serializing an instance works only when that Domain is itself serializable or null.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data;

import com.lanbelor.config.interfaces.domain.Domain;

import java.io.Serializable;

/**
 * Configuration container for patient merge module.
 */
public class PatientMergeModuleServerConfig implements Serializable
{
	//------------------------------------------------------------------------------------
	// serialization
	//------------------------------------------------------------------------------------
    private static final long serialVersionUID = -2723510596242201132L;
    
	/**
	 * Protected, so subclasses can reach it directly; it is null after the no-argument
	 * constructor.
	 */
	protected Domain localWorkingDomain;
	
	//------------------------------------------------------------------------------------
	// c'tors
	//------------------------------------------------------------------------------------
	
	public PatientMergeModuleServerConfig()
	{
	}
	
    /**
     * Stores the passed domain as it is, including null.
     */
    public PatientMergeModuleServerConfig(Domain localWorkingDomain)
	{
		// Calls Object's constructor, which adds nothing here.
		super();
		this.localWorkingDomain = localWorkingDomain;
	}
	
	//------------------------------------------------------------------------------------
	// public methods
	//------------------------------------------------------------------------------------
	public Domain getLocalWorkingDomain()
	{
		// Returns the stored reference, not a copy.
		return localWorkingDomain;
	}

    public void setLocalWorkingDomain(Domain localWorkingDomain)
	{
		// Replaces the domain and accepts null.
		this.localWorkingDomain = localWorkingDomain;
	}
}
