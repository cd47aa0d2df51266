/*
 * Converts a CDA medications section into a FHIR R4 MedicationStatement, creating one
 * MedicationAdministration per medication entry and referencing it from partOf. init resolves
 * configuration, then maps id, meta, security label, XDS id, status, subject and category before
 * partOf. The statement's medication comes from the Medication resources found among the entries'
 * referenced resources, and every generated resource is gathered in resources. Error handling
 * matches the laboratory mapper: a mandatory failure nulls the statement and is rethrown only if
 * configured, while any other exception is logged.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.SubstanceAdminstrationEntryToFhir;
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
import org.hl7.fhir.r4.model.MedicationAdministration;
import org.hl7.fhir.r4.model.MedicationStatement;
import org.hl7.fhir.r4.model.MedicationStatement.MedicationStatementStatus;
import org.hl7.fhir.r4.model.Reference;

public class MedicationSectionToFhir extends ResourceMapper<MedicationStatement>{

	private MedicationsSection section;
	private MXDEHolder holder;
	private ArrayList<IBaseResource> resources;
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	private FhirResourceCfgImpl resourceCfg;
	/**
	 * Configuration for each Medication-to-MedicationAdministration mapping; it is null when
	 * resourceCfg is null.
	 */
	private FhirResourceCfgImpl entryCfg;
	private STL stl;
	
	public MedicationSectionToFhir(MedicationsSection section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException {
		super();
		this.resource = new MedicationStatement();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;

		init();
	}

	/**
	 * Maps the CDA section to the MedicationStatement resource
	 */
	private void init() throws SException{
		try{
			stl.startPart(this.getClass(), "init");
			
			stl.info("Mapping CDA section id: "+(section.getId()!=null?section.getId().getExtension():""));
		
			//get configuration
			if(sectionCfg != null){
				resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(resource.getClass(), sectionCfg);
			}
		
			if(resourceCfg != null){
				entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Medication.class, MedicationAdministration.class, resourceCfg);
			}
			
			//set id
			mapId();
			mapMeta();
			
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
		
			mapStatus();
			mapPatientReference();
			mapCategory();
			mapPartOf();
			
			//check mandatory resource values are not null
			checkMandatory();

			//validate FHIRPath
			checkFhirPath(stl);
			
		}catch(SException e){
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)){
				this.resource = null;
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}else{
				stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}catch(Exception e){
			stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
		}finally{
			stl.stopActPart();
		}
	}
	
	/**
	 * Sets the resource meta from the section template ids
	 */
	private void mapMeta(){
		if(section.getTemplateIdList() != null && !section.getTemplateIdList().isEmpty()){
			stl.debug("setting MedicationStatment.meta");
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(section.getTemplateIdList(), "templateIds"));
			this.resource.setMeta(MetaCreator.createMeta(section.getTemplateIdList().stream().map(Identifier :: getRoot).collect(Collectors.toList())));
		}
	}
	
	/**
	 * We only accept the configured value for this element. We don't map the status from templateId or codeSystem to this element
	 * @throws SException
	 */
	private void mapStatus() throws SException{
		try{
			//get status config
			CodeDataTypeCfgImpl statusCfg = null;
			
			//get configuration
			if(resourceCfg != null){
				statusCfg = (CodeDataTypeCfgImpl)resourceCfg.getCI("status");
			}
			// Status comes only from configuration; without a configured value it stays unset and
			// checkMandatory fails.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, null, stl);
			if(val!=null){
				resource.setStatus(MedicationStatementStatus.fromCode(val));
				stl.debug("setting MedicationStatment.status = "+resource.getStatus().name());
			}
		}catch(CodeSystemException e){
			stl.warn(e);
		}
	}
	
	private void mapPatientReference(){
		if(holder.getPatientRef() != null){
			stl.debug("setting MedicationStatement.subject = "+holder.getPatientRef().getReference());
			this.resource.setSubject(holder.getPatientRef());
		}
	}
	
	private void mapCategory() throws SException{
		try{
			//get category config
			CodeableConceptDataTypeCfgImpl codeCC = null;
			
			//get configuration
			if(resourceCfg != null){
				codeCC = (CodeableConceptDataTypeCfgImpl)resourceCfg.getCI("category");
			}

			// The entry category's enum name is the only source value passed; display, code system
			// and translation are null.
			this.resource.setCategory(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC, (section.getEntryCategory()!=null ? section.getEntryCategory().name() : null), null, null, null, 1, stl));
			stl.debug("setting MedicationStatement.category = "+CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCategory()));
				
		}catch(CodeSystemException e){
			stl.warn(e);
		}
	}
	
	private void mapPartOf() throws SException{
		ArrayList<Reference> refs = new ArrayList<Reference>();
		if(section.getEntryList() != null){
			stl.debug("mapping medicationList of size = "+section.getEntryList().size());
			for(Medication medication : section.getEntryList()){
				SubstanceAdminstrationEntryToFhir substanceAdminstrationEntryToFhir = new SubstanceAdminstrationEntryToFhir(medication, holder, entryCfg, stl);
				// Registered before the null-reference check below; this addResourceToList keeps
				// nulls.
				addResourceToList(substanceAdminstrationEntryToFhir.getMedicationAdministration());
				Reference ref = ReferenceCreator.createReference(substanceAdminstrationEntryToFhir.getMedicationAdministration());
				// Referenced resources are collected only when a reference could be built for the
				// administration.
				if(ref!=null){
					stl.debug("adding MedicationStatement.MedicationAdministration reference = "+ref.getReference());
					refs.add(ref);
					if(substanceAdminstrationEntryToFhir.getReferencedResources() != null){
						addExternalResourcesToList(substanceAdminstrationEntryToFhir.getReferencedResources());
						// Each Medication found calls mapMedications, which overwrites the
						// previous one, so the last one wins. With two entries each carrying one
						// Medication, the statement references the second.
						substanceAdminstrationEntryToFhir.getReferencedResources().stream()
							.filter(x -> x instanceof org.hl7.fhir.r4.model.Medication)
							.map(x -> (org.hl7.fhir.r4.model.Medication)x)
							.forEach(this::mapMedications);
					}
				}				
			}
		}
		// Set even when the entry list is null, which leaves partOf empty.
		this.resource.setPartOf(refs);
	}
	
	/**
	 * Only 1..1 allowed
	 */
	private void mapMedications(org.hl7.fhir.r4.model.Medication r){
		if(r != null){
			Reference ref = ReferenceCreator.createReference(r);
			this.resource.setMedication(ref);
			stl.debug("adding MedicationStatement.medication reference = "+ref.getReference());
		}

	}
	
	/**
	 * Unlike the laboratory mapper, this adds r as given, including null.
	 */
	private void addResourceToList(IBaseResource r){
		if(resources == null)
			resources = new ArrayList<IBaseResource>();
		resources.add(r);
	}
	
	private void addExternalResourcesToList(List<IBaseResource> rl){
		for(IBaseResource r : rl){
			addResourceToList(r);
		}
	}
		
	public ArrayList<IBaseResource> getReferencedResources() {
		return resources;
	}

	@Override
	public void checkMandatory() throws SException {
		try{
			if(!this.resource.hasStatus())
				throw new RuntimeException("MedicationStatement resource requires status value");
			if(!this.resource.hasMedication())
				throw new RuntimeException("MedicationStatement resource requires medication value");
			if(!this.resource.hasSubject())
				throw new RuntimeException("MedicationStatement resource requires subject value");		
		}catch(RuntimeException e){
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}		
	}
	
}
