/*
 * Converts a CDA coded vital signs section into a FHIR R4 List and collects the resources produced
 * for its observation organizer entries. The constructor runs init, which looks up the "List"
 * configuration and the configuration for organizer-to-Observation entries. It then fills id,
 * meta, security label, XDS extension, subject, code, status, mode, title and date, maps the
 * entries, and runs the mandatory and FHIRPath checks. Referenced resources from each entry mapper
 * are flattened into this mapper's list. On failure the inherited resource becomes null.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.section.CodedVitalSignsSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.ObservationOrganizerEntryToFhir;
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
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;

public class CodedVitalSignsToFhir extends ResourceMapper<ListResource> {
	
	private CodedVitalSignsSection 	section;
	
	private MXDEHolder 				holder;
	
	/**
	 * Only its "List" entry is read; when it is null, every mapping step falls back to its
	 * defaults.
	 */
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	
	/**
	 * Null when the "List" configuration is absent; the map steps then pass null config items and
	 * rely on their defaults.
	 */
	private FhirResourceCfgImpl		resourceCfg;
	
	private FhirResourceCfgImpl		entryCfg;
	
	/**
	 * Stays null until the first entry with a non-null resource is mapped.
	 */
	private ArrayList<IBaseResource> 	resources;

	private STL							stl;

	// constructor
	public CodedVitalSignsToFhir(CodedVitalSignsSection section
		, MXDEHolder holder
		, Map<String, FhirResourceCfgImpl> sectionCfg
		, STL stl) throws SException {
		super();
		
		// Created up front so that every map step can write into it; init may set it back to null.
		this.resource 	= new ListResource();
		this.section 	= section;
		this.holder 	= holder;
		this.sectionCfg = sectionCfg;
		this.stl 		= stl;
		
		init();
	}
	
	private void init() throws SException {
		try {
			stl.startPart(getClass(), "init");
			
			stl.info("Mapping CDA section id: " + (section.getId() != null ? section.getId().getExtension() :""));
			
			if(sectionCfg	!= null) {
				resourceCfg	= MXDEConfigurationUtilities.getSpecificFhirResourceCfg("List",sectionCfg);
				
				if(resourceCfg != null) {
					// Looked up only when a List configuration exists, so otherwise the organizer
					// mapper gets a null configuration.
					entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(ObservationOrganizer.class, Observation.class ,resourceCfg);
				}
			}
			
			// Status, mode and entry items must all be filled before checkMandatory runs, which is
			// why the checks come after every map step.
			this.mapId();
			mapMeta();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);			
			
			mapPatientReference();
			mapCode();
			mapStatus();
			mapMode();
			mapTitle();
			mapDate();
			mapObservationEntry();
			
			this.checkMandatory();
			this.checkFhirPath(stl);
			
		} catch (SException e) {
			// A missing mandatory value nulls the List, and the configuration flag chooses between
			// rethrowing and returning quietly; stopActPart in finally runs on either path.
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				resource = null;
				
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException()) {
					throw e;
				} else {
					return;
				}
			} else {
				// Other SExceptions are logged only, so the partly built List survives.
				stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}
		catch(Exception e) {
			// Any unexpected exception, including an IllegalArgumentException from an unknown
			// status or mode name, drops the List.
			stl.addException(STLLevel.ERROR, new STLException(e));
			resource = null;
		} finally {
			stl.stopActPart();
		}
	}

	private void mapMeta() {
			
		if(section.getTemplateIdList() != null && !section.getTemplateIdList().isEmpty()) {
			
			// set Resource.meta.profile
			stl.debug("setting List.meta");
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(section.getTemplateIdList(), "templateIds"));
	
			// Every template id root is added as a meta profile; without template ids, meta is not
			// set.
			resource.setMeta(MetaCreator.createMeta(
					section.getTemplateIdList().stream()
						.map(Identifier::getRoot)
						.collect(Collectors.toList()))
					);			
		}
	}
	
	private void mapPatientReference() {
		// set subject reference
		if(holder.getPatientRef() != null){
			stl.debug("setting List.subject = " + holder.getPatientRef().getReference());
			resource.setSubject(holder.getPatientRef());
		}
	}
	
	private void mapCode() throws SException {
		
		try {
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if(resourceCfg != null) {
				codeCC = (CodeableConceptDataTypeCfgImpl)resourceCfg.getCI("code");
			}
			// Missing section code parts are passed as null, leaving the result to the
			// configuration. A CodeSystemException only logs a warning and leaves the code empty.
			resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(
					codeCC, 
					section.getCode() != null ? section.getCode().getCode() : null, 
					section.getCode() != null ? section.getCode().getDisplay() : null, 
					section.getCode() != null ? section.getCode().getCodeSystem() : null,
					section.getCode() != null && section.getCode().getTranslation()!=null?section.getCode().getTranslation().getDisplayName():null,
					1,
					stl));
			
			stl.debug("setting List.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));
		} catch (CodeSystemException e) {
			stl.warn(e);
		}
	}
	
	private void mapStatus() throws SException {
		
		try {
			CodeDataTypeCfgImpl statusCfg = null;
			if(resourceCfg != null) {
				statusCfg = (CodeDataTypeCfgImpl)resourceCfg.getCI("status");
			}
			// "CURRENT" is the fallback when configuration gives nothing else; a null result skips
			// setStatus and makes checkMandatory fail.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, ListResource.ListStatus.CURRENT.name(),stl);
			if(val != null) {
				// The string must match an enum constant name exactly, for example "CURRENT".
				resource.setStatus(ListResource.ListStatus.valueOf(val));
				stl.debug("setting List.status = " + resource.getStatus().name());
			}
		} catch (CodeSystemException e) {
			stl.warn(e);	
		}
	}
	
	private void mapMode() throws SException {
		
		try {
			// This variable carries the "mode" config item, with "SNAPSHOT" as the default.
			CodeDataTypeCfgImpl statusCfg = null;
			if(resourceCfg != null) {
				statusCfg = (CodeDataTypeCfgImpl)resourceCfg.getCI("mode");
			}			
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, ListResource.ListMode.SNAPSHOT.name(),stl);
			if(val != null) {
				resource.setMode(ListResource.ListMode.valueOf(val));
				stl.debug("setting List.mode = " + resource.getMode().name());
			}
		} catch (CodeSystemException e) {
			stl.warn(e);	
		}
	}
	
	private void mapTitle() {
		
		try {
			StringDataTypeCfgImpl titleCfg = null;
			if(resourceCfg != null) {
				titleCfg = (StringDataTypeCfgImpl)resourceCfg.getCI("title");
			}			
			String val = CDA2FHIRConfiguration.returnStringDtValue(titleCfg, section.getTitle());
			// A null val leaves the title unset, so the log line below is guarded by hasTitle.
			resource.setTitle(val);
			
			if(resource.hasTitle()) {
				stl.debug("setting List.title = " + resource.getTitle());
			}
			
		} catch (CodeSystemException e) {
			stl.warn(e);
		}
	}
	
	private void mapDate() {
		// set date
		resource.setDate(new Date());
		// Uses the current time rather than anything in the section.
		stl.debug("setting List.date = " + resource.getDate());
	}

	private void mapObservationEntry() throws SException {
		
		if(section.getEntryList() != null && section.getEntryList().size() > 0) {
			
			for(ObservationOrganizer entry : section.getEntryList()) {					
				
				// create entry
				ListResource.ListEntryComponent component = new ListResource.ListEntryComponent();
				
				// map entry
				ObservationOrganizerEntryToFhir observationOrganizerEntryToFhir = new ObservationOrganizerEntryToFhir(entry, holder, 
						ObservationCategory.VITALSIGNS, null, entryCfg, stl);
								
				// Organizers that yield no resource add neither a List entry nor a referenced
				// resource.
				if(observationOrganizerEntryToFhir.getResource() != null) {
					// now we need a reference
					Reference ref = ReferenceCreator.createReference(observationOrganizerEntryToFhir.getResource());
					component.setItem(ref);
					
					component.setDate(new Date());
					
					// add entry:
					resource.addEntry(component);
					
					// The organizer's own resource is collected first, then anything it
					// referenced, so the caller gets a flat list containing every new resource.
					addReferencedResource(observationOrganizerEntryToFhir.getResource());
					
					// add referenced resources
					if(observationOrganizerEntryToFhir.getReferencedResources() != null) {
						for(IBaseResource r : observationOrganizerEntryToFhir.getReferencedResources()) {
							addReferencedResource(r);
						}
					}
					
					// debug:
					stl.debug("setting List.entry = " + ref.getReference());
				}
			}
		}
	}
	
	private void addReferencedResource(IBaseResource r) {
		if(resources == null) {
			resources = new ArrayList<IBaseResource>();
		}
		resources.add(r);
	}
	
	/**
	 * Null when no organizer produced a resource.
	 */
	public ArrayList<IBaseResource> getReferencedResources() {
		return resources;
	}
	
	@Override
	protected void checkMandatory() throws SException {
		try {
			// Rules: status and mode must be set, and every entry must carry an item.
			if(!resource.hasStatus()) {
				throw new RuntimeException("List resource requires status value");
			}
			
			if(!resource.hasMode()) {
				throw new RuntimeException("List resource requires mode value");
			}
			
			if(resource.hasEntry()) {
				resource.getEntry().stream().forEach(X -> {
					if(!X.hasItem()) {
						throw new RuntimeException("List resource requires entry.item value");
					}
				});
			}
		} 
		catch(RuntimeException e) {
			// Converted to MandatoryResourceValueNull so that init nulls the List and applies the
			// fail-on-mandatory setting.
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
