/*
 * Gives the same found test, role lookup and throwing validation as the other GdaIRsp
 * implementation, but over the 1.0.1 artefact types, where roles are InstanceIdentifierBase
 * entries. It differs in two outputs: the requested-id text in error messages joins issuing
 * authority and id, and the display value falls back to a name built from first name and surname.
 * Error sources are tagged GDA-IndexQueryResponse/checkGDA.
 */
package com.lanbelor.hpd.client.gdai.response;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHPDConnect;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponse;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.InstanceIdentifier;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.InstanceIdentifierBase;

import java.util.List;

/**
 * Access to the response of a <i>GDA Index Query</i> (version 1.0.1 artefacts).
 *
 */
public class GdaIRspImpl1_0_1 implements GdaIRsp{
	private final GdaIndexResponse rsp;
	private final InstanceIdentifier gdARqID;
	
	public GdaIRspImpl1_0_1(GdaIndexResponse rsp,InstanceIdentifier gdARqID){
		this.rsp=rsp;
		this.gdARqID=gdARqID;
	}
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
		// Roles are matched on the exact id; when isELGARole is true, only this ELGA list is
		// searched.
		List<InstanceIdentifierBase> iis=gda().getElgaRoles();
		for(InstanceIdentifierBase i:iis){
			if (i.getId().equals(roleTxt)) return true;
		}
		if (isELGARole) return false; // it has certainly not the ELGA role then
		iis=gda().getOtherRoles();
		for(InstanceIdentifierBase i:iis){
			if (i.getId().equals(roleTxt)) return true;
		}
		return false;
	}
	@Override
	public final void checkGDA(String roleTxt,boolean withRole,boolean isELGARole) throws SException {
		if (!gdaFound()){
			throw new SException(SExceptionInfoHPDConnect.HCPNotFoundInHPD,this.buildRqGDAString(),"GDA-IndexQueryResponse/checkGDA");
		}
		if (gda().getElgaRoles().size()==0 &&
				gda().getOtherRoles().size()==0){
			throw new SException(SExceptionInfoHPDConnect.HCPHasNoRole,this.buildRqGDAString(),"GDA-IndexQueryResponse/checkGDA");
		}
		if (isELGARole){
			if (gda().getElgaRoles().size()==0){
				throw new SException(SExceptionInfoHPDConnect.HCPHasNoHIERole,this.buildRqGDAString(),"GDA-IndexQueryResponse/checkGDA");
			}
			if (withRole){
				if (!this.hasRole(roleTxt,isELGARole)){ 
					throw new SException(SExceptionInfoHPDConnect.HCPDoesNotHaveTheRequestedHIERole," '"+roleTxt+"' "+this.buildRqGDAString(),"GDA-IndexQueryResponse/checkGDA");
				}
			}
		}else{
			if (withRole){
				if (!this.hasRole(roleTxt,isELGARole)){
					throw new SException(SExceptionInfoHPDConnect.HCPDoesNotHaveTheRequestedRole," '"+roleTxt+"' "+this.buildRqGDAString(),"GDA-IndexQueryResponse/checkGDA");
				}
			}
		}
	}
	private String buildRqGDAString(){
		// For example, authority O and id 7 give RequestedGDA 1.0.1 'O/7'; string concatenation
		// prints a null field as null.
		return "RequestedGDA 1.0.1 '"+this.gdARqID.getOidIssuingAuthority()+"/"+this.gdARqID.getId()+"'";
	}	
	
	@Override
	public String getID() {
		// Valid only after gdaFound() is true, since gda() is null otherwise; the same holds for
		// the accessors below.
		return gda().getGdaId().getId();
	}
	@Override
	public String getDisplay() {
		// A non-null title wins; otherwise the first name and surname are used, each preceded by a
		// space, so first name A and surname B give " A B" with a leading space.
		return gda().getTitle()!=null?gda().getTitle():" "+gda().getFirstname()+" "+gda().getSurname();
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
