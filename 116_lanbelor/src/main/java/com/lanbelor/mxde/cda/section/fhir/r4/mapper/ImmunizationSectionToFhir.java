/*
 * Turns each immunization entry of a CDA immunizations section into its own FHIR R4
 * ImmunizationEvaluation, linked to an Immunization resource built by ImmunizationMapper. init
 * finds, once, the configuration for CDA Immunization entries mapped as FHIR Immunization. Both
 * the status mapping and every ImmunizationMapper share that configuration. init then loops over
 * the entries. For each one it replaces the inherited resource with a fresh evaluation, fills
 * status, patient, date and immunization event, validates it and appends it to the inherited
 * resourceList. The Immunization resources created along the way are gathered separately and
 * returned by getReferencedResources.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Immunization;
import com.lanbelor.cda.base.data.section.ImmunizationsSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ImmunizationMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.ImmunizationEvaluation;
import org.hl7.fhir.r4.model.Reference;

/**
 * Mapper class for the Immunizations section of a CDA Document to a ImmunizationEvaluation FHIR resource list, one for each Immunization Entry.
 * <br>
 * Instance methods:<br>
 * <ul>
 	<li>ImmunizationSectionToFhir(ImmunizationsSection, MXDEHolder, Map, STL) : ctor
 * 	<li>mapMeta() : void
 * 	<li>mapPatientReference() : void
 * 	<li>mapDate() : void
 * 	<li>mapStatus() : void
 * 	<li>mapTargetDisease() : void
 * 	<li>mapImmunizationEvent() : void
 * 	<li>addImmunizationEvaluationToList(ImmunizationEvaluation) : void
 * 	<li>addResourceToList(IBaseResource) : void
 * 	<li>getReferencedResources() : ArrayList<IBaseResource>
 * 	<li>checkMandatory() : void
 * </ul>
 * @extends ResourceMapper<ImmunizationEvaluation>, a ResourceMapper-specific abstract extended class
 * @see com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper 
 */
public class ImmunizationSectionToFhir extends ResourceMapper<ImmunizationEvaluation> {

	private ImmunizationsSection section;
	private MXDEHolder holder;
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	private FhirResourceCfgImpl entryCfg; // immunization
	private FhirResourceCfgImpl entryRelCfg;
	/**
	 * Created on the first add, so it is null when no ImmunizationMapper produced a resource.
	 */
	private ArrayList<IBaseResource> resources;
	private STL stl;

    public ImmunizationSectionToFhir(ImmunizationsSection section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException {
		this.resource = new ImmunizationEvaluation();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;
		init();
    }

    private void init() throws SException {
        try {
			stl.startPart(this.getClass(), "init");
			stl.info("Mapping CDA section id: " + ((this.section.getId() != null)? this.section.getId().getExtension() : ""));
			if (this.sectionCfg != null) { // entryCfg
				FhirResourceCfgImpl resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(ImmunizationEvaluation.class, this.sectionCfg);
				if (resourceCfg != null) {
					// entryCfg stays null when either the section configuration or its
					// ImmunizationEvaluation entry is absent.
					this.entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Immunization.class, org.hl7.fhir.r4.model.Immunization.class, resourceCfg);
				}
			}

			// The try wraps the whole loop, so an exception on one entry ends the loop.
			// Evaluations already appended stay in resourceList, and the current entry's
			// evaluation is handled by the catch branches below.
			for (Immunization entry : this.section.getEntryList()) {
				// A fresh evaluation per entry keeps values from the previous entry out of this
				// one, since every map step writes into this.resource.
				this.resource = new ImmunizationEvaluation();
				mapId();
				super.addConfidentialityCodeSecurityLabel(this.holder);
				super.mapXdsUniqueIdAsExtension(this.holder);
				// Status is mapped before the immunization event because ImmunizationMapper
				// receives the status just set.
				mapStatus(entry);
				mapPatientReference();
				mapDate(entry);
				mapTargetDisease(entry);
				mapImmunizationEvent(entry);

				checkMandatory();
				checkFhirPath(this.stl);
				// An evaluation is appended only after both checks have passed.
				addImmunizationEvaluationToList(this.resource);

			}
				
		} catch (SException e) {
			// A missing mandatory value nulls the current evaluation and is rethrown only when the
			// configuration demands it. Other SExceptions are only logged, and any other exception
			// is logged and nulls the current evaluation.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				this.resource = null;
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}
			else {
				this.stl.addException(STLLevel.ERROR, new STLException(e));
			}
		} catch (Exception e) {
			this.stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
			
		} finally {
			stl.stopActPart();
		}
	}

	private void mapMeta() {
		if (this.section.getTemplateIdList() != null && !this.section.getTemplateIdList().isEmpty()) {
			this.stl.debug("setting ImmunizationEvaluation.meta");
			this.stl.addContent(STLLevel.TRACE, new STLContentObjToString(this.section.getTemplateIdList(), "templateIds"));
			this.resource.setMeta(MetaCreator.createMeta(this.section.getTemplateIdList().stream().map(Identifier::getRoot).collect(Collectors.toList())));
		}
	}

	private void mapPatientReference() {
		if (this.holder.getPatientRef() != null) {
			this.stl.debug("setting ImmunizationEvaluation.patient = " + this.holder.getPatientRef().getReference());
			this.resource.setPatient(this.holder.getPatientRef());
		}
	}

	private void mapDate(Immunization entry) {
		if (entry.getEffectiveTime() != null) {
			this.stl.debug("setting ImmunizationEvaluation.date = " + entry.getEffectiveTime());
			this.resource.setDate(entry.getEffectiveTime());
		}
	}

	private void mapStatus(Immunization entry) throws SException {
		try {	
			CodeDataTypeCfgImpl statusCfg = null;
			if (this.entryCfg != null) {
				statusCfg = (CodeDataTypeCfgImpl) this.entryCfg.getCI("status");
			}
			// The CDA status code enum name is the input value, and the "status" configuration
			// item may translate it.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, entry.getStatusCode().name(), this.stl);
			
			// Matching ignores case. For example, "COMPLETED" lowercases to "completed" and is set
			// to "completed", while "ABORTED" becomes "entered-in-error". Values not listed pass
			// through with their original text and case.
			switch (val.toLowerCase()) {
				case "nullified":
				case "obsolete":
				case "aborted":
				case "cancelled":
				case "suspended":
					this.stl.debug("status value = " + val + ", maps to entered-in-error");
					val = "entered-in-error";
					break;
				case "normal":
				case "active":
				case "completed":
				case "held":
				case "new":
					this.stl.debug("status value = " + val + ", maps to completed");
					val = "completed";
					break;
			}
			if (val != null) {
				this.resource.setStatus(ImmunizationEvaluation.ImmunizationEvaluationStatus.fromCode(val));
				this.stl.debug("setting ImmunizationEvaluation.status = " + this.resource.getStatus().name());
			}
		} catch (CodeSystemException e) {
			this.stl.warn(e);
		}
	}

	private void mapTargetDisease(Immunization entry) {
	}

	private void mapImmunizationEvent(Immunization entry) throws SException {
		if (entry.getImmunization() != null) {
			// The status passed on is the FHIR status enum constant name, not its code, or null
			// when no status was set.
			ImmunizationMapper immunizationMapper = new ImmunizationMapper(entry.getImmunization(), this.holder, 
				(this.resource.getStatus() != null)? this.resource.getStatus().name() : null, 
				entry.getEffectiveTime(), this.entryCfg, this.stl);
			// When the mapper yields no resource, immunizationEvent stays unset and checkMandatory
			// rejects this entry.
			if (immunizationMapper.getResource() != null) {
				addResourceToList(immunizationMapper.getResource());
				Reference ref = ReferenceCreator.createReference(immunizationMapper.getResource());
				this.stl.debug("adding ImmunizationEvaluation.immunizationEvent references = " + ref.getReference());
				this.resource.setImmunizationEvent(ref);	
			}		
		}
	}

	private void addImmunizationEvaluationToList(ImmunizationEvaluation r) {
		if (this.resourceList == null) {
			// resourceList is inherited and created on the first evaluation added.
			this.resourceList = new ArrayList<ImmunizationEvaluation>();
		}
		this.resourceList.add(r);
	}

	private void addResourceToList(IBaseResource r) {
		if (this.resources == null) {
			this.resources = new ArrayList<IBaseResource>();
		}
		this.resources.add(r);
	}
	/**
	 * @return resources
	 */
	public ArrayList<IBaseResource> getReferencedResources() {
		// Returns the live list of Immunization resources, or null when none was built.
		return this.resources;
	}
    
	@Override
	protected void checkMandatory() throws SException {
		try {
			// Checks run in this order, and only the first missing value is reported.
			if (!this.resource.hasPatient()) 
				throw new RuntimeException("ImmunizationEvaluation resource requires patient value");
			if (!this.resource.hasStatus()) 
				throw new RuntimeException("ImmunizationEvaluation resource requires status value");
			if (!this.resource.hasImmunizationEvent()) 
				throw new RuntimeException("ImmunizationEvaluation resource requires status immunizationEvent");
		}
		catch (RuntimeException e){
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}

}
