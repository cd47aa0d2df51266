/*
 * Builds a FHIR R4 Coverage from a CDA payers section during construction. init first looks up a
 * Coverage configuration in the section configuration map, then maps id, security label, XDS
 * unique id extension, beneficiary and status into the resource before checkMandatory and
 * checkFhirPath validate it. The configuration found there steers how status is chosen. After a
 * failure the resource is null, except that non-mandatory SExceptions are only logged, and a
 * missing mandatory value is rethrown only when configured.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.cda.base.data.section.PayersSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Map;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.ClinicalImpression;
import org.hl7.fhir.r4.model.Coverage;

public class PayersSectionToFhir extends ResourceMapper<Coverage> {

	private PayersSection section;
	private MXDEHolder holder;

	@SuppressWarnings("unused")
	private ArrayList<IBaseResource> resources;
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	private FhirResourceCfgImpl resourceCfg;
	@SuppressWarnings("unused")
	private FhirResourceCfgImpl entryCfg;
	private STL stl;

	public PayersSectionToFhir(PayersSection section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException {
		super();
		this.resource = new Coverage();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;

		init();
	}
	
	private void init() throws SException {
		try {
			stl.startPart(getClass(), "init");
			// A section without an id logs an empty string instead of calling getExtension on
			// null.
			stl.info("Mapping CDA section id: "+(section.getId()!=null ? section.getId().getExtension() : ""));

			// Without a section configuration, or with no Coverage entry in it, resourceCfg stays
			// null and mapStatus passes a null status item.
			if (sectionCfg!=null) {
				resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg("Coverage", sectionCfg);
				if (resourceCfg!=null) {
					entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Problem.class, ClinicalImpression.class, resourceCfg);
				}
			}
			
			this.mapId();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			this.mapPatientReference();
			this.mapStatus();
			
			this.checkMandatory();
			this.checkFhirPath(stl);
		}catch (SException e) {
			// Only MandatoryResourceValueNull discards the resource; it reaches the caller when
			// isFailOnMandatoryException is set, otherwise the caller just sees a null resource.
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)){
				this.resource = null;
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}else
				stl.addException(STLLevel.ERROR, new STLException(e));
		}catch (Exception e){
			stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
		}finally{
			stl.stopActPart();
		}
	}

	private void mapPatientReference(){
		if(holder.getPatientRef()!=null) {
			stl.debug("setting List.subject = "+holder.getPatientRef().getReference());
			// When the holder has no patient reference, beneficiary stays unset and checkMandatory
			// reports it.
			resource.setBeneficiary(holder.getPatientRef());
		}
	}	

	private void mapStatus() throws SException {
		try{
			CodeDataTypeCfgImpl statusCfg = null;
			if(resourceCfg!=null)
				statusCfg = (CodeDataTypeCfgImpl) resourceCfg.getCI("status"); 
			// The configured status item and the constant name "ACTIVE" go to returnCodeDtValue; a
			// non-null result must exactly match a CoverageStatus constant name such as "ACTIVE",
			// since valueOf throws IllegalArgumentException otherwise, which init logs before
			// nulling the resource.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, Coverage.CoverageStatus.ACTIVE.name(), stl);
			if (val!=null) {
				this.resource.setStatus(Coverage.CoverageStatus.valueOf(val));
				stl.debug("setting List.status = "+resource.getStatus().name());
			}
		}catch(CodeSystemException e){
			stl.warn(e);
		}
	}

	@Override
	protected void checkMandatory() throws SException {
		try{
			if(!resource.hasStatus())
				throw new RuntimeException("Coverage Resource does not contain the mandatory value Status");
			if(!resource.hasBeneficiary())
				throw new RuntimeException("Coverage Resource does not contain the mandatory value Beneficiary");
			if(!resource.hasPayor())
				throw new RuntimeException("Coverage Resource does not contain the mandatory value Payor");
			// Class and costToBeneficiary are optional, but each present entry must carry its own
			// required children; exceptions inside a costToBeneficiary entry are checked only when
			// that entry has a value.
			if(resource.hasClass_())
				resource.getClass_().forEach(X -> {
					if(!X.hasType())
						throw new RuntimeException("Coverage Resource does not contain the mandatory value class.type");
					if(!X.hasValue())
						throw new RuntimeException("Coverage Resource does not contain the mandatory value class.value");
				});
			if(resource.hasCostToBeneficiary())
				resource.getCostToBeneficiary().stream().forEach(X -> {
					if(!X.hasValue())
						throw new RuntimeException("Coverage Resource does not contain the mandatory value costToBeneficiary.value");
					else if(X.hasException())
						X.getException().stream().forEach(Y -> {
							if(!Y.hasType())
								throw new RuntimeException("Coverage Resource does not contain the mandatory value costToBeneficiary.exception.type");
						});
				});
		}catch(RuntimeException e){
			// Any RuntimeException from the checks, including those thrown inside the forEach
			// lambdas, is rewrapped with the class's simple name so init can recognise it as a
			// mandatory failure.
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(),getClass().getSimpleName());
		}
	}
}
