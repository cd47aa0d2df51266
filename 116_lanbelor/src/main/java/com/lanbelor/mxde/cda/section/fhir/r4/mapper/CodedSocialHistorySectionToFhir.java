/*
 * Converts a CDA coded social history section into a FHIR R4 List resource, and keeps the
 * Observation resources created for its entries so the caller can emit them alongside the List.
 * The constructor does all the work through init: it looks up the List configuration and the entry
 * configuration, fills id, meta, security label, XDS extension, subject, code, status, mode, title
 * and date, and then maps each entry. It finishes with the mandatory and FHIRPath checks. When
 * mapping fails, the inherited resource is set to null, so callers must check it before use.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.CodedSocialHistory;
import com.lanbelor.cda.base.data.section.CodedSocialHistorySection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.CodedSocialHistoryToFhir;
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

public class CodedSocialHistorySectionToFhir extends ResourceMapper<ListResource> {
	
	private CodedSocialHistorySection 	section;
	
	private MXDEHolder 					holder;
	
	/**
	 * Section-level configuration map; only its "List" entry is read, and a null map leaves every
	 * map step on its built-in defaults.
	 */
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	
	/**
	 * Stays null when there is no "List" configuration, in which case each getCI lookup is skipped
	 * and null config items are passed on.
	 */
	private FhirResourceCfgImpl			resourceCfg;
	
	private FhirResourceCfgImpl			entryCfg;
	
	/**
	 * Created lazily, so it stays null until at least one entry maps to a non-null resource.
	 */
	private ArrayList<IBaseResource> 	resources;

	private STL							stl;

	// constructor
	public CodedSocialHistorySectionToFhir(CodedSocialHistorySection section
		, MXDEHolder holder
		, Map<String, FhirResourceCfgImpl> sectionCfg
		, STL stl) throws SException {
		super();
		
		// The List is created before init so that every map step can write into it; init may later
		// replace it with null.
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
				// entryCfg is looked up only inside this List configuration, so without a List
				// configuration the entry mapper also receives null.
				resourceCfg	= MXDEConfigurationUtilities.getSpecificFhirResourceCfg("List",sectionCfg);
				
				if(resourceCfg != null) {
					entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(CodedSocialHistory.class, Observation.class ,resourceCfg);
				}
			}
			
			// The checks run last because they inspect status, mode and entry items, which only
			// exist once every map step has run.
			this.mapId();
			this.mapMeta();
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
			// A missing mandatory value discards the List; the configuration flag decides whether
			// the caller sees the exception or just a null resource. The finally block still
			// closes the log part on both paths.
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				resource = null;
				
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException()) {
					throw e;
				} else {
					return;
				}
			} else {
				// Any other SException is only logged and the partly filled List is kept.
				stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}
		catch(Exception e) {
			// Unexpected errors, such as valueOf rejecting a configured status or mode string,
			// drop the List.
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
	
			// Each template id's root becomes one meta profile; an empty or null list leaves meta
			// unset.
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
			// With no section code, null is passed for code, display, system and translation
			// display, and the configuration supplies whatever it holds. A CodeSystemException
			// only logs a warning and leaves the code unset.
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
			// The configured value wins, otherwise "CURRENT" is used; a null result leaves status
			// unset, which checkMandatory then rejects.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, ListResource.ListStatus.CURRENT.name(),stl);
			if(val != null) {
				// valueOf needs the exact enum constant name, so "CURRENT" works but "current"
				// throws, and init's generic catch turns that into a null resource.
				resource.setStatus(ListResource.ListStatus.valueOf(val));
				stl.debug("setting List.status = " + resource.getStatus().name());
			}
		} catch (CodeSystemException e) {
			stl.warn(e);	
		}
	}
	
	private void mapMode() throws SException {
		
		try {
			// Despite its name, statusCfg holds the "mode" config item here; the default is
			// "SNAPSHOT".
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
			String val = CDA2FHIRConfiguration.returnStringDtValue(titleCfg, 
					section.getTitle());
			// val may be null, which leaves the title empty; hence the hasTitle guard before
			// logging.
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
		// The List date is the time of mapping, not a value taken from the section.
		stl.debug("setting List.date = " + resource.getDate());
	}

	private void mapObservationEntry() throws SException {
		
		if(section.getEntryList() != null && section.getEntryList().size() > 0) {
			
			for(CodedSocialHistory entry : section.getEntryList()) {					
				
				// create entry
				ListResource.ListEntryComponent component = new ListResource.ListEntryComponent();
				
				// map entry
				CodedSocialHistoryToFhir codedSocialHistoryToFhir = new CodedSocialHistoryToFhir(entry, holder, entryCfg, stl);
								
				// Entries whose mapper returns a null resource are skipped, so 3 section entries
				// with 1 failure give 2 List entries and 2 referenced resources.
				if(codedSocialHistoryToFhir.getResource() != null) {
					// now we need a reference
					Reference ref = ReferenceCreator.createReference(codedSocialHistoryToFhir.getResource());
					component.setItem(ref);
					
					// Each entry date is also the mapping time.
					component.setDate(new Date());
					
					// add entry:
					resource.addEntry(component);
					
					// The Observation is only referenced by the List, so it is collected here for
					// the caller to output as well.
					addReferencedResource(codedSocialHistoryToFhir.getResource());
					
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
	 * Returns null, not an empty list, when no entry was mapped.
	 */
	public ArrayList<IBaseResource> getReferencedResources() {
		return resources;
	}
	
	@Override
	protected void checkMandatory() throws SException {
		try {
			// RuntimeExceptions are used as a quick exit and are converted below into
			// MandatoryResourceValueNull, which init treats specially.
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
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
