/*
 * Converts a CDA laboratory speciality section into a FHIR R4 DiagnosticReport and collects every
 * specimen, media and observation resource the report points to. The constructor runs init, which
 * first resolves configuration and then runs the mapping steps in a fixed order. mapSpecimen and
 * mapMedia fill resourcesForObservations before mapObservationOrganizer passes that list to each
 * ObservationOrganizerEntryToFhir. Each generated resource is also gathered in resources, which
 * getReferencedResources returns. A failed mandatory check nulls the report and rethrows only when
 * configuration demands it; other SExceptions are logged and the report is kept, while any other
 * exception is logged and nulls the report.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.Specimen;
import com.lanbelor.cda.lab.data.LaboratoryReportItem;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.NarrativeCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.ObservationOrganizerEntryToFhir;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.MediaMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.SpecimenMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.DiagnosticReport.DiagnosticReportMediaComponent;
import org.hl7.fhir.r4.model.DiagnosticReport.DiagnosticReportStatus;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class LaboratorySpecialitySectionToFhir extends ResourceMapper<DiagnosticReport>{

	private LaboratorySpeciality section;
	private MXDEHolder holder;
	/**
	 * Created lazily by addResourceToList, so it stays null until the first call to that method.
	 */
	private ArrayList<IBaseResource> resources;
	//this list is only used in this class to retrieve the references
	//to the observation list and OB in other lists to create the proper references
	private ArrayList<IBaseResource> resourcesForObservations = new ArrayList<IBaseResource>();
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	/**
	 * Configuration entry for the DiagnosticReport itself; stays null when sectionCfg is null or
	 * holds no match, and every later lookup then gets a null configuration.
	 */
	private FhirResourceCfgImpl resourceCfg;
	/**
	 * Entry configuration handed to each ObservationOrganizerEntryToFhir; it is null whenever
	 * resourceCfg is null.
	 */
	private FhirResourceCfgImpl entryCfg;
	private STL stl;

	public LaboratorySpecialitySectionToFhir(LaboratorySpeciality section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException {
		super();
		this.resource = new DiagnosticReport();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;

		init();
	}

	/**
	 * Maps the CDA section to the DiagnosticReport resource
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
				entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(ObservationOrganizer.class, Observation.class, resourceCfg);
			}

			mapId();
			mapMeta();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			mapStatus();
			mapCode();
			mapPatientReference();
			mapGeneralComment();
			// Specimens and media must be mapped before observation organizers, because those
			// steps fill resourcesForObservations, which the observation mappers read.
			mapSpecimen();
			mapMedia();
			mapObservationOrganizer();
			
			// The resource is printed before the FHIRPath and mandatory checks, so an incomplete
			// report still appears in the log.
			printResource(MXDEConfiguration.getInstance().getFhirCdr().getContext(), stl);
			//validate FHIRPath
			checkFhirPath(stl);
			//throws an SException if mandatory resource values are missing
			checkMandatory();
		
		}catch(SException e){
			// A missing mandatory value nulls the report so callers get no partial resource; the
			// exception escapes the constructor only when the fail-on-mandatory flag is set.
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)){
				this.resource = null;
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}else{
				// Any other SException is only logged, and the partly mapped report is kept.
				stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}catch(Exception e){
			stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
		}finally{
			// Closes the log part opened at the start of init, including when the mandatory
			// exception is rethrown.
			stl.stopActPart();
		}
	}
	
	/**
	 * Sets the resource meta from the section template ids
	 */
	private void mapMeta(){
		if(section.getTemplateIdList() != null && !section.getTemplateIdList().isEmpty()){
			stl.debug("setting DianosticReport.meta");
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(section.getTemplateIdList(), "templateIds"));
			// Only the root of each template id is passed on; extensions are dropped.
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
			// The source value is passed as null, so status can come only from the "status"
			// configuration; if none is returned, status stays unset and checkMandatory later
			// rejects the report.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, null, stl);
			if(val!=null){
				resource.setStatus(DiagnosticReportStatus.fromCode(val));
				stl.debug("setting DiagnosticReport.status = "+resource.getStatus().name());
			}
		}catch(CodeSystemException e){
			stl.warn(e);
		}
	}
	
	/**
	 * CDA element section.text is string, but FHIR resource.text element is of type narrative, so the string is parsed using the 
	 * NarrativeType class creator
	 */
	private void mapGeneralComment(){
		if(section.getGeneralComment()!= null){
			stl.debug("setting DiagnosticReport.text");
			// setText makes JDOM escape the comment when it is written out, so "a < b" becomes
			// "<div>a &lt; b</div>" and cannot break the narrative markup.
			Element root = new Element("div");
			root.setText(section.getGeneralComment());
			String narrative = new XMLOutputter().outputString(root);
			stl.addContent(STLLevel.TRACE, new STLContentString(narrative, "DianosticReport.text"));
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
		}
	}
	
	private void mapCode() throws SException{
		try{
			//get code config
			CodeableConceptDataTypeCfgImpl codeCC = null;
			
			//get configuration
			if(resourceCfg != null){
				codeCC = (CodeableConceptDataTypeCfgImpl)resourceCfg.getCI("code");
			}
			
			// Each CDA code attribute is null-guarded separately, so a section without a code
			// passes only the configured values; a CodeSystemException just logs a warning and
			// leaves code unset for checkMandatory to catch.
			this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC, (section.getCode()!=null?section.getCode().getCode():null), (section.getCode()!=null?section.getCode().getDisplay():null), (section.getCode()!=null?section.getCode().getCodeSystem():null), (section.getCode()!=null && section.getCode().getTranslation()!=null?section.getCode().getTranslation().getDisplayName():null), 1, stl));
			stl.debug("setting DiagnosticReport.code = "+CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));
		}catch(CodeSystemException e){
			stl.warn(e);
		}
	}

	private void mapPatientReference(){
		if(holder.getPatientRef() != null){
			stl.debug("setting DiagnosticReport.subject = "+holder.getPatientRef().getReference());
			this.resource.setSubject(holder.getPatientRef());
		}
	}
	
	private void mapSpecimen() throws Exception{
		ArrayList<Reference> refs = new ArrayList<Reference>();
		if (section.getEntryList()!=null){
			for (LaboratoryReportItem laboratoryReportItem : section.getEntryList()) {
				if (laboratoryReportItem.getSpecimenList()!=null){
					stl.debug("laboratoryReportItem specimen list size = "+laboratoryReportItem.getSpecimenList().size());
					for (Specimen s : laboratoryReportItem.getSpecimenList()) {
						// Each specimen is registered three ways: as a reference in
						// DiagnosticReport.specimen, in resources, and in resourcesForObservations
						// so that observations can reference it.
						SpecimenMapper specimen = new SpecimenMapper(s, holder, stl);
						stl.debug("adding specimen reference to list = "+specimen.getResource().getIdBase());
						refs.add(ReferenceCreator.createReference(specimen.getResource()));
						addResourceToList(specimen.getResource());
						resourcesForObservations.add(specimen.getResource());
						if(specimen.getReferencedResources()!=null)
							addExternalResourcesToList(specimen.getReferencedResources());
					}
				}
			}
			// Specimen is set only when the entry list exists; entries without specimens give an
			// empty list.
			this.resource.setSpecimen(refs);
		}
	}
	
	private void mapMedia() throws SException {
		List<DiagnosticReportMediaComponent> diagnosticReportMediaComponentList = new ArrayList<DiagnosticReport.DiagnosticReportMediaComponent>();
		if (section.getEntryList()!=null){
			for (LaboratoryReportItem laboratoryReportItem : section.getEntryList()) {
				if (laboratoryReportItem.getObservationOrganizerList()!=null){
					for (ObservationOrganizer observationOrganizer : laboratoryReportItem.getObservationOrganizerList()) {
						if(observationOrganizer.getObjObservationMedia()!=null){
							stl.debug("has observationMedia");
							DiagnosticReportMediaComponent diagnosticReportMediaComponent = new DiagnosticReportMediaComponent();
							MediaMapper media = new MediaMapper(observationOrganizer.getObjObservationMedia(), holder, null, stl);
							// addResourceToList drops a null here, and the null check below keeps
							// a media component from being built without a resource.
							addResourceToList(media.getResource());
							if(media.getResource()!=null){
								stl.debug("adding media reference to list = "+media.getResource().getIdBase());
								resourcesForObservations.add(media.getResource());
								diagnosticReportMediaComponent.setLink(ReferenceCreator.createReference(media.getResource()));
								// Components are added only with a link set, which satisfies the
								// media.link rule in checkMandatory.
								diagnosticReportMediaComponentList.add(diagnosticReportMediaComponent);
							}														
						}
					}
				}			
			}
			this.resource.setMedia(diagnosticReportMediaComponentList);
		}
	}
	
	private void mapObservationOrganizer() throws SException{
		ArrayList<Reference> refs = new ArrayList<Reference>();
		if (section.getEntryList()!=null){
			for (LaboratoryReportItem laboratoryReportItem : section.getEntryList()) {
				if (laboratoryReportItem.getObservationOrganizerList()!=null){
					stl.debug("laboratoryReportItem observationOrganizer list size = "+laboratoryReportItem.getObservationOrganizerList().size());
					for (ObservationOrganizer observationOrganizer : laboratoryReportItem.getObservationOrganizerList()) {
						// Every organizer becomes one Observation, and all of them share the same
						// resourcesForObservations list built by the earlier steps.
						ObservationOrganizerEntryToFhir observationOrganizerEntryToFhir = new ObservationOrganizerEntryToFhir(observationOrganizer, holder, ObservationCategory.LABORATORY, resourcesForObservations, entryCfg, stl);
						stl.debug("adding observation reference to list = "+observationOrganizerEntryToFhir.getResource().getIdBase());
						refs.add(mapObservation(observationOrganizerEntryToFhir.getResource()));
						if(observationOrganizerEntryToFhir.getReferencedResources()!=null){
							addExternalResourcesToList(observationOrganizerEntryToFhir.getReferencedResources());
						}						
					}
				}			
			}
			this.resource.setResult(refs);
		}		
	}
		
	/**
	 * Registers the observation in resources and returns a reference to it for
	 * DiagnosticReport.result.
	 */
	private Reference mapObservation(Observation observation){
		addResourceToList(observation);
		return ReferenceCreator.createReference(observation);
	}
	
	/**
	 * Creates the list even when r is null, but adds only non-null resources.
	 */
	private void addResourceToList(IBaseResource r){
		if(resources == null)
			resources = new ArrayList<IBaseResource>();
		if(r != null)
			resources.add(r);
	}
	
	private void addExternalResourcesToList(List<IBaseResource> rl){
		for(IBaseResource r : rl){
			addResourceToList(r);
		}
	}
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList<IBaseResource> getReferencedResources() {
		return resources;
	}

	@Override
	public void checkMandatory() throws SException {
		try{
			if(!this.resource.hasStatus())
				throw new RuntimeException("DiagnosticReport resource requires status value");
			if(!this.resource.hasCode())
				throw new RuntimeException("DiagnosticReport resource requires code value");
			if(this.resource.hasMedia()){
			this.resource.getMedia().stream().forEach(x->{
				if(!x.hasLink())
					throw new RuntimeException("DiagnosticReport resource requires media.link value");
			});
			}
			
		}catch(RuntimeException e){
			// The MandatoryResourceValueNull info is what init tests for to null the report.
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}		
	}
}
