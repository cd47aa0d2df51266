/*
 * Pulls five resolver objects out of a SusiHandler's config entries once, at construction, and
 * keeps them for later lookup. Each resolver has a getter and a matching validate method. The
 * validators throw CodeSystemException naming the config key when the field is null, so a caller
 * checks the entries it needs before using the getters, which can return null.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.base;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2MRGResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver;

/**
 * Stores the ValueResolvers which are read from the config entries of the given handler.
 */
public class SOOResolverConfig {

	
    public SOOResolverConfig (SusiHandler handler) throws CodeSystemException {
    	_init(handler);
    }
    
    /**
     * Each cast throws ClassCastException if the entry holds another type. A null value passes the
     * cast unchanged and is left for the validate methods to report. The keys read here are the
     * ones named in the validators' messages.
     */
    private void _init (SusiHandler handler) throws CodeSystemException {
    	this.KISPatientID_VR	= (V2PIDResolver)handler.getCP("piDomainsResolver");
    	this.alteKISPatientID_VR	= (V2MRGResolver)handler.getCP("mrgPiDomainsResolver");
    	this.encounter_VR	= (ValueResolverBase<?>)handler.getCP("encounterNumber");
    	this.alteEncounter_VR = (ValueResolverBase<?>)handler.getCP("donorEncounterNumber");
    	this.StartEndDatum_VR = (ValueResolverBase<?>)handler.getCP("sooZeitstempel");
    }
   
    /**
     * Only a null check; the type was already enforced by the cast in _init.
     */
    public void validateKISPatientID_VR() throws CodeSystemException {
    	if (this.KISPatientID_VR == null)
    		throw new CodeSystemException ("Missing Config Entry [piDomainsResolver] !");
    }
    
    public void validateAlteKISPatientID_VR() throws CodeSystemException {
    	if (this.alteKISPatientID_VR == null)
    		throw new CodeSystemException ("Missing Config Entry [mrgPiDomainsResolver] !");
    }

    public void validateEncounter_VR() throws CodeSystemException {
    	if (this.encounter_VR == null)
    		throw new CodeSystemException ("Missing Config Entry [encounterNumber] !");
    }
    
    public void validateAlteEncounter_VR() throws CodeSystemException {
    	if (this.alteEncounter_VR == null)
    		throw new CodeSystemException ("Missing Config Entry [donorEncounterNumber] !");
    }

    public void validateStartEndDatum_VR() throws CodeSystemException {
    	if (this.StartEndDatum_VR == null)
    		throw new CodeSystemException ("Missing Config Entry [sooZeitstempel] !");
    }

    /**
     * Returns whatever _init stored, possibly null, with no check of its own.
     */
    public V2PIDResolver getKISPatientID_VR() {
    	return this.KISPatientID_VR;
    }

    public V2MRGResolver getAlteKISPatientID_VR() {
    	return this.alteKISPatientID_VR;
    }

    /**
     * Typed only as ValueResolverBase<?>, so callers must know what kind of value the
     * encounterNumber resolver yields.
     */
    public ValueResolverBase<?> getEncounter_VR() {
    	return this.encounter_VR;
    }
    
    public ValueResolverBase<?> getAlteEncounter_VR() {
    	return this.alteEncounter_VR;
    }
    
    public ValueResolverBase<?> getStartEndDatum_VR() {
    	return this.StartEndDatum_VR;
    }
    
    
    /*
     * PRIVATE VARIABLES 
     */
    private V2PIDResolver KISPatientID_VR	= null;
    private V2MRGResolver alteKISPatientID_VR = null;
    private ValueResolverBase<?> encounter_VR		= null;
    private ValueResolverBase<?> alteEncounter_VR	= null;
    private ValueResolverBase<?> StartEndDatum_VR		= null;
}
