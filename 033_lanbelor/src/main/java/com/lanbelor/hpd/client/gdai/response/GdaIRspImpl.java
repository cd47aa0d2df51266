/*
 * Wraps a GDA index response and the requested identifier so callers can test and validate the
 * returned descriptor. gda() yields null when the response or its descriptor is missing, and
 * gdaFound() guards both hasRole and checkGDA. The accessors at the end assume that guard has
 * already passed. checkGDA builds on hasRole, and both read the ELGA role list before the
 * other-role list.
 */
package com.lanbelor.hpd.client.gdai.response;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHPDConnect;
import com.lanbelor.hpd.artefact.gdai.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdai.GdaIndexResponse;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;

import java.util.List;

public class GdaIRspImpl implements GdaIRsp{	
	private final GdaIndexResponse rsp;
	private final InstanceIdentifier gdARqID;
	
	public GdaIRspImpl(GdaIndexResponse rsp,InstanceIdentifier gdARqID){
		this.rsp=rsp;
		this.gdARqID=gdARqID;
	}
	/**
	 * Returns null if rsp is null; otherwise returns whatever getGda gives, which may itself be
	 * null.
	 */
	private GdaDescriptor gda(){
		if (this.rsp==null) return null;
		return this.rsp.getGda();
	}
	/**
	 * If the protocol is not conformant to this, then the module which is
	 * using this, will not be be able to retrieve data by calling the appropriate
	 * methods in this class.
	 */
	@Override
	public final boolean gdaFound() {
		if ((this.rsp==null) || (this.rsp.getGda()==null)) return false;
		return true;
	}
	@Override
	public final boolean hasRole(String roleTxt, boolean isELGARole) {
		if (!this.gdaFound()) return false;
		List<InstanceIdentifier> iis=gda().getElgaRoles();
		for(InstanceIdentifier i:iis){
			if (i.getId().equals(roleTxt)) return true;
		}
		if (isELGARole) return false; // it has certainly not the ELGA role then
		// Reached only when isELGARole is false. For example, a roleTxt listed only among other
		// roles gives true here, but false when isELGARole is true.
		iis=gda().getOtherRoles();
		for(InstanceIdentifier i:iis){
			if (i.getId().equals(roleTxt)) return true;
		}
		return false;
	}
	@Override
	public final void checkGDA(String roleTxt,boolean withRole,boolean isELGARole) throws SException {
		if (!gdaFound()){
			throw new SException(SExceptionInfoHPDConnect.HCPNotFoundInHPD,this.buildRqGDAString(),"GdaIRspImpl.checkGDA");
		}
		// The order of checks decides the error: not found, then no roles at all, then no ELGA
		// role when one is asked for, then the specific role; roleTxt is only looked at when
		// withRole is true.
		if (gda().getElgaRoles().size()==0 &&
				gda().getOtherRoles().size()==0){
			throw new SException(SExceptionInfoHPDConnect.HCPHasNoRole,this.buildRqGDAString(),"GdaIRspImpl.checkGDA");
		}
		if (isELGARole){
			if (gda().getElgaRoles().size()==0){
				throw new SException(SExceptionInfoHPDConnect.HCPHasNoHIERole,this.buildRqGDAString(),"GdaIRspImpl.checkGDA");
			}
			if (withRole){
				if (!this.hasRole(roleTxt,isELGARole)){ 
					throw new SException(SExceptionInfoHPDConnect.HCPDoesNotHaveTheRequestedHIERole," '"+roleTxt+"' "+this.buildRqGDAString(),"GdaIRspImpl.checkGDA");
				}
			}
		}else{
			if (withRole){
				if (!this.hasRole(roleTxt,isELGARole)){
					throw new SException(SExceptionInfoHPDConnect.HCPDoesNotHaveTheRequestedRole," '"+roleTxt+"' "+this.buildRqGDAString(),"GdaIRspImpl.checkGDA");
				}
			}
		}
	}
	private String buildRqGDAString(){
		return "RequestedGDA: '"+this.gdARqID+"'";
	}
	
	/**
	 * Requires gdaFound() to be true; otherwise gda() is null and this dereference throws
	 * NullPointerException, as in the accessors below.
	 */
	@Override
	public String getID() {
		return gda().getGdaId().getId();
	}
	@Override
	public String getDisplay() {
		return gda().getDisplayName();
	}
	@Override
	public String getName() {
		return gda().getGdaId().getDescription();
	}
	@Override
	public String getIssuingAuth() {
		return gda().getGdaId().getOidIssuingAuthority();
	}
}
