/*
 * Looks up seven named config parameters of a handler once, at construction, and keeps the
 * resulting value resolvers for EncounterReader. Each validate method throws CodeSystemException
 * naming its config key when that resolver is null, so a caller can demand exactly the entries it
 * needs. The getters return whatever was stored, null included.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter.base;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2MRGResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver;

public class EncounterResolverConfig 
{
	public EncounterResolverConfig(SusiHandler handler) throws CodeSystemException 
	{
		_init(handler);
	}

	/**
	 * The casts check the resolver class at runtime and throw ClassCastException on a mismatch,
	 * which fails construction. Only the Object type argument is unchecked, and the annotation
	 * silences the warning for it.
	 */
	@SuppressWarnings("unchecked")
	private void _init(SusiHandler handler) throws CodeSystemException 
	{
		encounter_VR = (ValueResolverBase<Object>)handler.getCP("encounterNumber");		
		KISPatientID_VR = (V2PIDResolver)handler.getCP("piDomainsResolver");
		alteKISPatientID_VR = (V2MRGResolver)handler.getCP("mrgPiDomainsResolver");
		alteEncounter_VR = (ValueResolverBase<Object>)handler.getCP("donorEncounterNumber");
		priFlag_VR = (ValueResolverBase<Object>)handler.getCP("priFlag");
		encounterType_VR = (ValueResolverBase<Object>)handler.getCP("patientClass");
		dischargeDate_VR = (ValueResolverBase<Object>)handler.getCP("dischargeDate");
	}
	
	/**
	 * Without this resolver, getPatientID's domain check fails inside its try block and is
	 * reported as NameSpaceException rather than as a config error.
	 */
	public void validateKISPatientID_VR() throws CodeSystemException 
	{
		if( KISPatientID_VR == null) throw new CodeSystemException("Missing Config Entry [piDomainsResolver] !");
	}
	
	public void validateAlteKISPatientID_VR() throws CodeSystemException 
	{
		if( alteKISPatientID_VR == null) throw new CodeSystemException("Missing Config Entry [mrgPiDomainsResolver] !");
	}	
	
	public void validateEncounter_VR() throws CodeSystemException
	{
		if( encounter_VR == null) throw new CodeSystemException("Missing Config Entry [encounterNumber] !");
	}
	
	public void validateAlteEncounter_VR() throws CodeSystemException
	{
		if( alteEncounter_VR == null) throw new CodeSystemException("Missing Config Entry [donorEncounterNumber] !");
	}
	public void validatePriFlag_VR() throws CodeSystemException
	{
		if( priFlag_VR == null) throw new CodeSystemException("Missing Config Entry [priFlag] !");
	}
	
	public void validateEncounterType_VR() throws CodeSystemException
	{
		if( encounterType_VR == null) throw new CodeSystemException("Missing Config Entry [patientClass] !");
	}

	public void validateDischargeDate_VR() throws CodeSystemException
	{
		if( dischargeDate_VR == null) throw new CodeSystemException("Missing Config Entry [dischargeDate] !");
	}

	public V2PIDResolver getKISPatientID_VR() {
		return KISPatientID_VR;
	}

	public V2MRGResolver getAlteKISPatientID_VR() {
		return alteKISPatientID_VR;
	}

	/**
	 * Exposed with a wildcard type; EncounterReader only calls resolveValue on it and uses the
	 * result as a String.
	 */
	public ValueResolverBase<?> getEncounter_VR() {
		return encounter_VR;
	}
	
	public ValueResolverBase<?> getAlteEncounter_VR() {
		return alteEncounter_VR;
	}
	
	public ValueResolverBase<?> getPriFlag_VR() {
		return priFlag_VR;
	}

	public ValueResolverBase<?> getEncounterType_VR() {
		return encounterType_VR;
	}

	public ValueResolverBase<?> getDischargeDate_VR() {
		return dischargeDate_VR;
	}
	
	/**
	 * All fields start null and are set only by _init; each stays null for any key that getCP
	 * returns null for.
	 */
	private ValueResolverBase<?> encounter_VR = null;
	private ValueResolverBase<?> alteEncounter_VR = null;
	private V2PIDResolver KISPatientID_VR = null;
	private V2MRGResolver alteKISPatientID_VR = null;
	private ValueResolverBase<?> priFlag_VR = null;
	private ValueResolverBase<?> encounterType_VR = null;
	private ValueResolverBase<?> dischargeDate_VR = null;
}
