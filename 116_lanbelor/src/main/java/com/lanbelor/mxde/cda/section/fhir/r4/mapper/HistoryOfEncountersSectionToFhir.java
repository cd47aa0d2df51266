/*
 * Maps a CDA history of encounters section onto a FHIR R4 List plus the Encounter resources it
 * points to. The constructor calls init, which looks up the List configuration by name and the
 * Encounter entry configuration nested inside it. It then fills subject, code, status, mode, title
 * and date. Each section entry is mapped by EncounterEntryToFhir, and every Encounter that maps
 * becomes a List entry reference. The Encounter and its dependent resources are also collected for
 * getReferencedResources. Status and mode are then required before the inherited FHIRPath check
 * runs.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Encounters;
import com.lanbelor.cda.base.data.section.HistoryOfEncountersSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.EncounterEntryToFhir;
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
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Reference;

/**
 * Mapper CDA History of encounters section into ListResource (ListStatus.CURRENT and ListMode.SNAPSHOT)  
 */
public class HistoryOfEncountersSectionToFhir extends ResourceMapper<ListResource>{
	private HistoryOfEncountersSection section = null;
	private MXDEHolder holder = null;

	private Map<String, FhirResourceCfgImpl> sectionCfg = null;
	private FhirResourceCfgImpl resourceCfg = null;
	/**
	 * Configuration handed to each EncounterEntryToFhir; stays null when there is no section
	 * configuration or no List configuration in it.
	 */
	private FhirResourceCfgImpl entryCfg = null;

	/**
	 * Created lazily on the first added resource, so it stays null when no entry mapped.
	 */
	private ArrayList<IBaseResource> resources = null;

	private STL stl = null;

	public HistoryOfEncountersSectionToFhir(HistoryOfEncountersSection section, MXDEHolder holder,
			Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException {
		this.resource = new ListResource();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;

		// All mapping happens here; after construction resource is the List, or null when init
		// dropped it.
		init();
	}
	
	private void init() throws SException {
		try {
			// Paired with stopActPart in the finally block so the log part closes however init
			// ends.
			stl.startPart(getClass(), "init");

			stl.info("Mapping CDA section id: "+ ( section.getId() != null ? section.getId().getExtension() : ""));

			if(this.sectionCfg != null) {
				// Looked up by the resource name string, and the entry lookup below is only
				// attempted when this finds a List configuration.
				this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg("List", sectionCfg);

				if(resourceCfg != null)
					this.entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Encounters.class, Encounter.class, resourceCfg);
			}

			mapId();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			mapPatientReference();	
			mapCode();
			mapStatus();
			mapMode();
			mapTitle();
			mapDate();
			// Runs after the header fields, so an SException from an entry mapper reaches the
			// catch below; if it carries MandatoryResourceValueNull it drops this List as well.
			mapEncounterEntry();

			// Mandatory checks come after all mapping because they inspect the finished entries.
			checkMandatory();
			checkFhirPath(stl);			
		} catch (SException e) {
			// A missing mandatory value drops the List and is rethrown only if the global
			// configuration says to fail; any other SException is logged and the List is kept.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				resource = null;
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}
			else
				stl.addException(STLLevel.ERROR, new STLException(e));
		} catch(Exception e) {
			// Unexpected runtime failures, including a bad enum name in mapStatus or mapMode,
			// discard the List.
			stl.addException(STLLevel.ERROR, new STLException(e));
			resource = null;
		} finally {
			stl.stopActPart();
		}
	}

	@SuppressWarnings("unused")
	private void mapMeta() {
		if(section.getTemplateIdList() != null && !section.getTemplateIdList().isEmpty()) {
			stl.debug("setting List.meta");
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(section.getTemplateIdList(), "templateIds"));
			// Builds meta from the root of each template id only.
			this.resource.setMeta(MetaCreator.createMeta(section.getTemplateIdList().stream().map(Identifier::getRoot).collect(Collectors.toList())));
		}
	}

	private void mapPatientReference() {
		if(holder.getPatientRef() != null) {
			stl.debug("setting List.subject = "+ holder.getPatientRef().getReference());
			this.resource.setSubject(holder.getPatientRef());
		}
	}

	private void mapCode() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if(this.resourceCfg != null)
				codeCC = (CodeableConceptDataTypeCfgImpl) this.resourceCfg.getCI("code");

			// Every code part is null-guarded, so a section without a code passes four nulls to
			// the helper.
			this.resource.setCode( 
					CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
							section.getCode() != null ? section.getCode().getCode(): null, 
							section.getCode() != null ? section.getCode().getDisplay(): null, 
							section.getCode() != null ? section.getCode().getCodeSystem(): null,
							section.getCode() != null && section.getCode().getTranslation() != null ? section.getCode().getTranslation().getDisplayName() : null,
							1, stl));

			stl.debug("setting List.code = "+ CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
		} catch(CodeSystemException e) {
			// A code system failure leaves List.code unset and only warns.
			stl.warn(e);
		}
	}

	private void mapStatus() throws SException {
		try {
			CodeDataTypeCfgImpl statusCfg = null;
			if(this.resourceCfg != null)
				statusCfg = (CodeDataTypeCfgImpl) this.resourceCfg.getCI("status");

			// CURRENT is the default; a configuration may replace it, and valueOf then needs the
			// exact constant name, so "CURRENT" maps while "current" throws
			// IllegalArgumentException.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, ListResource.ListStatus.CURRENT.name(), stl);
			// A null result leaves status unset, which checkMandatory then rejects.
			if(val != null) {
				this.resource.setStatus(ListResource.ListStatus.valueOf(val));
				stl.debug("setting List.status = "+ this.resource.getStatus().name());
			}
		} catch(CodeSystemException e) {
			stl.warn(e);
		}
	}

	private void mapMode() throws SException {
		try {
			CodeDataTypeCfgImpl statusCfg = null;
			if(this.resourceCfg != null)
				statusCfg = (CodeDataTypeCfgImpl) this.resourceCfg.getCI("mode");

			// Same pattern as mapStatus with SNAPSHOT as the default; a null result leaves mode
			// unset and fails checkMandatory.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, ListResource.ListMode.SNAPSHOT.name(), stl);
			if(val != null) {
				this.resource.setMode(ListResource.ListMode.valueOf(val));
				stl.debug("setting List.mode = "+ this.resource.getMode().name());
			}
		} catch(CodeSystemException e) {
			stl.warn(e);
		}
	}

	private void mapTitle() {
		try {
			StringDataTypeCfgImpl titleCfg = null;
			if(this.resourceCfg != null)
				titleCfg = (StringDataTypeCfgImpl) this.resourceCfg.getCI("title");

			String val = CDA2FHIRConfiguration.returnStringDtValue(titleCfg, section.getTitle());
			// Set even when null; hasTitle then keeps the debug line from printing an absent
			// title.
			this.resource.setTitle(val);
			if(this.resource.hasTitle())
				stl.debug("setting List.title = "+ this.resource.getTitle());
		} catch(CodeSystemException e) {
			stl.warn(e);
		}
	}

	private void mapDate() {
		// The List date is the moment of mapping, not a time taken from the section.
		this.resource.setDate(new Date());
		stl.debug("setting List.date = "+ this.resource.getDate());
	}

	private void mapEncounterEntry() throws SException {
		// A null or empty entry list leaves the List without entries, which checkMandatory allows.
		if(section.getEntryList() != null && section.getEntryList().size() > 0) {
			for(Encounters entry: section.getEntryList()) {
				ListResource.ListEntryComponent component = new ListResource.ListEntryComponent();

				EncounterEntryToFhir encounterEntryToFhir = new EncounterEntryToFhir(entry, holder, this.entryCfg, stl);
				// An entry whose mapper produced no Encounter is skipped entirely: no List entry,
				// and none of its dependents are collected.
				if(encounterEntryToFhir.getResource() != null) {
					Reference ref = ReferenceCreator.createReference(encounterEntryToFhir.getResource());
					component.setItem(ref);
					// The entry date is the CDA effective time of that encounter entry.
					component.setDate(entry.getEffectiveTime());

					this.resource.addEntry(component);

					//add Encounter
					addReferencedResource(encounterEntryToFhir.getResource());

					//add dependent resources mapped by the Encounter mapper
					if(encounterEntryToFhir.getReferencedResources() != null)
						for(IBaseResource r: encounterEntryToFhir.getReferencedResources())
							addReferencedResource(r);

					stl.debug("setting List.entry = "+ ref.getReference());
				}
			}
		}
	}

	private void addReferencedResource(IBaseResource r) {
		if(this.resources == null)
			this.resources = new ArrayList<IBaseResource>();

		this.resources.add(r);
	}

	/**
	 * Returns null rather than an empty list when no Encounter was mapped.
	 */
	public ArrayList<IBaseResource> getReferencedResources() {
		return resources;
	}

	@Override
	protected void checkMandatory() throws SException {		
		// Subject is not required here; status and mode are, and each entry needs an item
		// reference.
		try {
			if (!this.resource.hasStatus())
				throw new RuntimeException("List resource requires status value");

			if (!this.resource.hasMode())
				throw new RuntimeException("List resource requires mode value");

			if(this.resource.hasEntry()) {
				// The RuntimeException thrown inside forEach stops at the first entry without an
				// item and reaches the catch below.
				this.resource.getEntry().stream().forEach(X -> { 
					if (!X.hasItem())
						throw new RuntimeException("List resource requires entry.item value");
				});
			}
		} catch(RuntimeException e) {
			// Converts any check failure into a MandatoryResourceValueNull SException carrying the
			// message and this class name, which init treats as a dropped List.
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
		}
	}
}
