/*
 * Converts a parsed CDA XML document into a set of FHIR R4 resources that center on a Composition.
 * The constructor does all of the work. It stores its inputs and calls init(), which maps the CDA
 * header onto the Composition, maps each CDA section through its own section mapper, links the
 * entry resources back as Composition sections, and finally builds a Provenance over everything
 * collected. The CdaConverter and MXDEHolder built in init() are shared with every mapper call.
 * Results pile up in resourceList, with duplicates removed by id. Entry-level resources go into
 * entryResources as well, so that they can become Composition.section entries.
 */
package com.lanbelor.mxde.fhir.r4.transform;

import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.section.ActiveProblemsSection;
import com.lanbelor.cda.base.data.section.AllergiesSection;
import com.lanbelor.cda.base.data.section.CodedFamilyMedicalHistorySection;
import com.lanbelor.cda.base.data.section.CodedResultsSection;
import com.lanbelor.cda.base.data.section.CodedSocialHistorySection;
import com.lanbelor.cda.base.data.section.CodedVitalSignsSection;
import com.lanbelor.cda.base.data.section.HistoryOfEncountersSection;
import com.lanbelor.cda.base.data.section.ImmunizationsSection;
import com.lanbelor.cda.base.data.section.PayersSection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.ChiefComplaintSection;
import com.lanbelor.cda.base.data.section.level2.FunctionalStatusSection;
import com.lanbelor.cda.base.data.section.level2.HistoryOfPresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.HospitalDischargeInstructionsSection;
import com.lanbelor.cda.base.data.section.level2.PhysicalExaminationSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForReferralSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForVisitSection;
import com.lanbelor.cda.base.data.section.medication.HospitalDischargeMedicationsSection;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.cda.base.data.section.procedures.ProceduresSection;
import com.lanbelor.cda.convert.CdaConverter;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.constant.EnumSectionType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.DeviceMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.EncompassingEncounterMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.PractitionerMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ProvenanceMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.ActiveProblemsSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.AllergiesSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.ChiefComplaintSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.CodedFamilyMedicalHistorySectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.CodedResultsSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.CodedSocialHistorySectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.CodedVitalSignsToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.FunctionalStatusSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.HistoryOfEncountersSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.HistoryOfPresentIllnessSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.HospitalDischargeInstructionsSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.HospitalDischargeMedicationsSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.ImmunizationSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.LaboratorySpecialitySectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.MedicationSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.NonXmlBodyToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.PayersSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.PhysicalExaminationSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.PlanOfCareToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.ProceduresSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.ReasonForReferralSectionToFhir;
import com.lanbelor.mxde.cda.section.fhir.r4.mapper.ReasonForVisitSectionToFhir;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IAnyResource;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Composition;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.ImmunizationEvaluation;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.w3c.dom.Document;

/**
 * Works as a one-shot transformer: once construction returns, the inherited resource field holds
 * the finished Composition and the public lists hold the output, so there is no separate run
 * method to call.
 */
public class CdaToFhirTransform extends ResourceMapper<Composition> {

	/**
	 * Wraps the DOM document. It is created in init() and read by every header and section mapping
	 * step for header values and the section list.
	 */
	private CdaConverter 							cdaConverter;
	/**
	 * Shared conversion context that is handed to nearly every mapper. It is built from the
	 * patient reference and uniqueId, and mapConfidentialityCode stores the document's
	 * confidentiality code in it before the security label is added.
	 */
	private MXDEHolder 								holder;
	private final MXDEConfiguration 				cfg;
	/**
	 * Template-id filter passed to the CdaConverter. It stays null when the configuration supplies
	 * none.
	 */
	private HashMap<EnumSectionType, HashSet<String>> mappedTemplateIds;
	/**
	 * Per-resource configuration from the "CdaHeader" section, keyed by the Composition's simple
	 * class name. It may stay null, and the header mappers and the encounter mapper accept that.
	 */
	private FhirResourceCfgImpl sectionCfg;
	/**
	 * Provenance configuration, looked up only after all other mapping is done. It may be null
	 * when none is configured.
	 */
	private FhirResourceCfgImpl provenanceCfg;
	private final String 							uniqueId;
	private final Date 								creationTime;
	private final STL 								stl;
	private final Document doc;
	private Reference patientRef;

	// external output
	public List<IBaseResource> resourceList;
	/**
	 * Resources that each get their own Composition.section. Every one of them is also offered to
	 * resourceList, but one whose id part is null lands only here.
	 */
	public List<IBaseResource> entryResources;
	public String repositoryUid;

	/**
	 * Runs the whole transformation before returning. Any failure inside init() is logged and
	 * rethrown wrapped in a plain Exception, so a caller never receives a half-built instance.
	 */
	public CdaToFhirTransform(Document doc, String patientString, String repositoryUid, String uniqueId, Date creationTime, MXDEConfiguration cfg, STL stl) throws Exception {

		// The inherited resource field must exist before init() runs, because every map step
		// writes into it.
		resource = new Composition();

        this.doc = doc;
        this.cfg = cfg;
        if((cfg.getFhirPatientBaseWse() != null) && (cfg.getFhirPatientBaseWse().url() != null)) {
			// The base URL and patientString are joined as plain strings, with no separator added.
			this.patientRef = ReferenceCreator.createReference(cfg.getFhirPatientBaseWse().url() + patientString);
        }

		this.uniqueId = uniqueId;
        this.repositoryUid = repositoryUid;
        this.creationTime = creationTime;

        if(cfg.getMappedTemplateIds() != null){
        this.mappedTemplateIds  = cfg.getMappedTemplateIds();
        }

        this.stl = stl;

		// Must come last, since init() reads every field assigned above.
		init();
	}	

	/**
	 * Mapping happens in a fixed order with real dependencies. The holder must exist before any
	 * mapper receives it. sectionCfg must be looked up before mapType, mapTitle and mapEncounter.
	 * The confidentiality code must reach the holder before the security label is added. Sections
	 * must fill entryResources before mapEntryReferences reads it. The Composition must be in
	 * resourceList before the Provenance mapper receives that list.
	 */
	private void init() throws Exception {

		try{

			// Opens a logging part named "cdaTransform.Composition". The finally block closes it,
			// so the log stays balanced even when mapping throws.
			stl.startPart(this.getClass(), "cdaTransform." +new Composition().getClass().getSimpleName());
			
			long cdaConvertStart = System.currentTimeMillis();
			cdaConverter = new CdaConverter(doc, mappedTemplateIds);			
			holder = new MXDEHolder(patientRef, uniqueId);

			// Picks the configuration entry for the Composition itself out of the header
			// configuration. When the header has no configuration, sectionCfg stays null and
			// defaults apply downstream.
			Map<String,FhirResourceCfgImpl> headerCfg = MXDEConfigurationUtilities.getSpecificSectionCfg("CdaHeader", cfg);
			if(headerCfg != null) {
				sectionCfg = headerCfg.get(resource.getClass().getSimpleName());
			}
			// The id is assigned first so that references created later, and the duplicate checks
			// on id in addResourceToList, see it.
			super.mapId();
			mapMeta();
			mapLanguage();
			mapType();
			mapTitle();
			mapDate();
			mapConfidentialityCode();
			mapPatientReference();
			mapAuthors();
			mapDevice();
			mapEncounter();
			mapLegalAuthenticator();
			mapDocumentationOf();

			// Depends on mapConfidentialityCode having already stored the code in the holder.
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			// Runs only after type, title and date are mapped, so that a document without them
			// fails here, before any section work is done.
			checkMandatory();

			stl.debug("CDA Section size: " + cdaConverter.getSectionList().size());
			// Sections are handled one at a time in the converter's order, and that order is the
			// order of the resource list and of the Composition sections.
			for(Section section : cdaConverter.getSectionList()){
			stl.info("Mapping section of type: " + section.getClass().getSimpleName());
			printCdaEntry(section, stl);
			mapSection(section);
			}
			mapNonXmlBody();
			// Must run after every section and the non-XML body are mapped, because it turns the
			// finished entryResources list into Composition sections.
			mapEntryReferences();

			// The Composition is added after its sections are attached. It is the same object, so
			// later changes to it would still show through the list.
			addCompositionToList();
			Map<String,FhirResourceCfgImpl> provCfg = MXDEConfigurationUtilities.getProvenanceCfg("Provenance",cfg);
			if(provCfg != null) {
				provenanceCfg = provCfg.get("Provenance");
			}
			// Receives resourceList as it stands at this point, with the Composition,
			// practitioners, devices, the encounter and every section resource. The Provenance and
			// its assembler device are added only afterwards.
			mapProvenanceResource();

			stl.debug("Cda -> Fhir took: " + (System.currentTimeMillis()-cdaConvertStart) + "ms");
		}catch (Exception e){
			stl.addException(STLLevel.ERROR, new STLException(e));
			// The original exception is kept as the cause. Callers see only java.lang.Exception.
			throw new Exception(e);
		}finally{
			stl.stopActPart();
		}
	}

	/**
	 * Only the root of each CDA templateId is passed on as a profile, and the extension part is
	 * dropped. Nothing is written when the converter has no template ids.
	 */
	private void mapMeta() {
		if(cdaConverter.getTemplateIds() != null && !cdaConverter.getTemplateIds().isEmpty()) {
			stl.debug("adding templateIds to Meta.profiles");
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(cdaConverter.getTemplateIds(), "Composition.meta"));

			stl.debug("adding XDS Unique ID to Meta.source");
			super.mapMeta(cdaConverter.getTemplateIds().stream().map(Identifier::getRoot).collect(Collectors.toList()));
		}
	}

	/**
	 * Copies the CDA language as-is. When it is absent, Composition.language stays unset.
	 */
	private void mapLanguage() {
		if(cdaConverter.getLocale() != null) {
			stl.debug("setting Composition.language = "+cdaConverter.getLocale());
			this.resource.setLanguage(cdaConverter.getLocale());
		}
	}

	/**
	 * Builds Composition.type from the CDA document code, passing code, display, code system and
	 * translation display name to the configuration helper, and each of them is null when the code
	 * or its translation is missing. A CodeSystemException is only logged as a warning. The type
	 * then stays unset, and checkMandatory rejects the document later.
	 */
	private void mapType() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if(sectionCfg != null) {
				codeCC = (CodeableConceptDataTypeCfgImpl)this.sectionCfg.getCI("type");
			}
			resource.setType(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,cdaConverter.getCode() != null ? cdaConverter.getCode().getCode() : null,cdaConverter.getCode() != null ?cdaConverter.getCode().getDisplay() : null,cdaConverter.getCode() != null? cdaConverter.getCode().getCodeSystem() : null, ((cdaConverter.getCode() == null) || (cdaConverter.getCode().getTranslation() == null )) ? null : cdaConverter.getCode().getTranslation().getDisplayName(), 1, stl));
			if (resource.hasType()) {
				stl.debug("setting Composition.type = " + resource.getType().getCodingFirstRep().getCode());
			}
		}catch(CodeSystemException e) {
			stl.warn(e);
		}
	}

	/**
	 * Sets the title through the configured string rule, or through the defaults when titleCfg is
	 * null. As with the type, a CodeSystemException only logs a warning, and a title left unset
	 * then fails checkMandatory.
	 */
	private void mapTitle() {
		try {
			StringDataTypeCfgImpl titleCfg = null;
			if(sectionCfg != null) {
				titleCfg = (StringDataTypeCfgImpl)this.sectionCfg.getCI("title");
			}
			String val = CDA2FHIRConfiguration.returnStringDtValue(titleCfg,cdaConverter.getTitle());
			this.resource.setTitle(val);

			if(resource.hasTitle()) {
			stl.debug("setting Composition.title = "+ resource.getTitle());
			}
		}catch(CodeSystemException e) {
			stl.warn(e);
		}
	}

	/**
	 * Uses the CDA effectiveTime, or the current time when that is missing. Either way a non-null
	 * date is set, so the date check in checkMandatory passes after this step.
	 */
	private void mapDate() {

		if(cdaConverter.getEffectiveTime() != null) {
			this.resource.setDate(cdaConverter.getEffectiveTime());
		} else {
			stl.warn("Setting date object to now");
			this.resource.setDate(new Date());
		}

		stl.debug("setting Composition.date = "+ this.resource.getDate());
	}

	/**
	 * The raw CDA code is always stored in the holder, but Composition.confidentiality is set only
	 * for the six exact, case-sensitive codes L, M, N, R, U and V. A code such as "n" or "X"
	 * reaches the holder while leaving the Composition field unset.
	 */
	private void mapConfidentialityCode() {
		if(cdaConverter.getConfidentialityCode() != null) {

			holder.setConfidentialityCode(cdaConverter.getConfidentialityCode());

			stl.debug("setting Composition.confidentiality = "+ cdaConverter.getConfidentialityCode());
			switch (cdaConverter.getConfidentialityCode()) {
				case "L":
					this.resource.setConfidentiality(Composition.DocumentConfidentiality.L);
				break;
				case "M":
					this.resource.setConfidentiality(Composition.DocumentConfidentiality.M);
				break;
				case "N":
					this.resource.setConfidentiality(Composition.DocumentConfidentiality.N);
				break;
				case "R":
					this.resource.setConfidentiality(Composition.DocumentConfidentiality.R);
				break;
				case "U":
					this.resource.setConfidentiality(Composition.DocumentConfidentiality.U);
				break;
				case "V":
					this.resource.setConfidentiality(Composition.DocumentConfidentiality.V);
				break;
			}
		}
	}

	/**
	 * Skipped when no patient base URL was configured, because patientRef is null in that case.
	 */
	private void mapPatientReference() {
		if(patientRef != null) {
			stl.debug("setting Composition.subject = "+ patientRef.getReference());
			this.resource.setSubject(patientRef);
		}
	}

	/**
	 * Each non-null practitioner built from the CDA authors is added to the resource list and
	 * referenced as a Composition.author, in the mapper's order.
	 */
	private void mapAuthors() throws SException {

		PractitionerMapper practitionerMapper = new PractitionerMapper(cdaConverter.getAuthorList(), stl);
		if(practitionerMapper.getResourceList() != null && !practitionerMapper.getResourceList().isEmpty()) {

			for(Practitioner practitioner : practitionerMapper.getResourceList()) {
				if(practitioner != null) {
					addResourceToList(practitioner);
					Reference ref = ReferenceCreator.createReference(practitioner);

					stl.debug("setting Composition.author = "+ ref.getReference());
					this.resource.getAuthor().add(ref);
				}
			}
		}
	}

	/**
	 * Runs after mapAuthors, so a device author is appended behind any practitioner authors.
	 * Resources the device references are added to the resource list too, but they are not linked
	 * from the Composition.
	 */
	private void mapDevice() throws SException {
		if(cdaConverter.getAuthorDevice() != null) {

			DeviceMapper deviceMapper = new DeviceMapper(cdaConverter.getAuthorDevice(), holder, stl);

			addResourceToList(deviceMapper.getResource());
			if(deviceMapper.getDeviceReferencedResources() != null) {
				addResourcesToList(deviceMapper.getDeviceReferencedResources());
			}

			// The device becomes an author even though it is not a Practitioner.
			this.resource.getAuthor().add(ReferenceCreator.createReference(deviceMapper.getResource()));
		}
	}

	/**
	 * Works only when the CDA encompassing encounter is present and has a value. The encounter
	 * configuration is taken from the header sectionCfg, which may be null.
	 */
	private void mapEncounter() throws Exception {
		if(cdaConverter.getEncounter() != null && cdaConverter.getEncounter().hasValue()) {

			// Looks up the Encounter sub-configuration for the CDA encounter class inside the
			// header configuration.
			FhirResourceCfgImpl encounterCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(cdaConverter.getEncounter().getClass(), Encounter.class, sectionCfg);

			EncompassingEncounterMapper encounterMapper = new EncompassingEncounterMapper(cdaConverter.getEncounter(), holder, encounterCfg, stl);

			// When the mapper gives no Encounter, Composition.encounter stays unset and none of
			// its referenced resources are collected.
			if(encounterMapper.getResource() != null) {
				this.resource.setEncounter(ReferenceCreator.createReference(encounterMapper.getResource()));
				addResourceToList(encounterMapper.getResource());

				if(encounterMapper.getReferencedResources() != null && !encounterMapper.getReferencedResources().isEmpty()) {
					addResourcesToList(encounterMapper.getReferencedResources());
				}
			}
		}
	}

	/**
	 * Produces exactly one attester with mode LEGAL. Its time is set when the CDA gives one, and
	 * it is created even when no practitioner could be mapped, in which case it has no party.
	 */
	private void mapLegalAuthenticator() throws SException {
		if(cdaConverter.getLegalAuthenticator() != null) {

			// add authenticator to composition
			List<Composition.CompositionAttesterComponent> compositionAttesterComponents = new ArrayList<>();
			Composition.CompositionAttesterComponent compositionAttesterComponent = new Composition.CompositionAttesterComponent();
			compositionAttesterComponent.setMode(Composition.CompositionAttestationMode.LEGAL);
			if (cdaConverter.getLegalAuthenticator().getEffectiveTime() != null) {
				compositionAttesterComponent.setTime(cdaConverter.getLegalAuthenticator().getEffectiveTime());
			}

			PractitionerMapper practitionerMapper = new PractitionerMapper(cdaConverter.getLegalAuthenticator(), stl);
			if (practitionerMapper.getResourceList() != null && !practitionerMapper.getResourceList().isEmpty()) {
				// Every practitioner returned is added to the resource list, but setParty
				// overwrites on each pass, so only the last one stays referenced as the party.
				for (Practitioner practitioner : practitionerMapper.getResourceList()) {
					Reference ref = ReferenceCreator.createReference(practitioner);

					addResourceToList(practitioner);

					compositionAttesterComponent.setParty(ref);
				}
			}
			compositionAttesterComponents.add(compositionAttesterComponent);
			// Replaces any attesters already on the Composition instead of appending to them.
			resource.setAttester(compositionAttesterComponents);
		}
	}

	/**
	 * Turns every CDA documentationOf into one Composition.event. The single documentationOf value
	 * is first appended to the converter's list, so both sources end up in the loop.
	 */
	private void mapDocumentationOf() throws SException {
		if(cdaConverter.getDocumentationOf() != null) {
			// Changes the converter's own list. Calling this method twice would append the same
			// element again.
			cdaConverter.getDocumentationOfList().add(cdaConverter.getDocumentationOf());
		}
		if(cdaConverter.getDocumentationOfList() != null) {

			List<Composition.CompositionEventComponent> compositionEventComponents = new ArrayList<>();

			for (DocumentationOf documentationOf : cdaConverter.getDocumentationOfList()) {
				Composition.CompositionEventComponent compositionEventComponent = new Composition.CompositionEventComponent();
				// The event code is a single CodeableConcept holding one Coding built from the
				// service event's code, code system and display.
				if (documentationOf.getServiceEventCode() != null) {
					List<CodeableConcept> codeableConcepts = new ArrayList<>();
					codeableConcepts.add(CodeableConceptCreator.createCodeableConcept(CodingCreator.createCoding(documentationOf.getServiceEventCode().getCode(), documentationOf.getServiceEventCode().getCodeSystem(), documentationOf.getServiceEventCode().getDisplay())));
					compositionEventComponent.setCode(codeableConcepts);
				}

				// A period is created when either bound is known. For a start with no end, the
				// period has only a start.
				if (documentationOf.getEffectiveTime() != null || documentationOf.getEndTime() != null) {
					compositionEventComponent.setPeriod(PeriodCreator.createPeriod(documentationOf.getEffectiveTime(), documentationOf.getEndTime()));
					stl.debug("setting Composition.event.period = start:"+ compositionEventComponent.getPeriod().getStart() + ". end:" + compositionEventComponent.getPeriod().getEnd());
				}

				// Performers become event.detail references. Each non-null practitioner is also
				// added to the resource list, where the duplicate check on id keeps an author who
				// also appears as a performer from being added twice.
				if (documentationOf.getPerformerList() != null) {

					List<Reference> refs = new ArrayList<>();

					PractitionerMapper practitionerMapper = new PractitionerMapper(documentationOf.getPerformerList(), stl);
					if (practitionerMapper.getResourceList() != null) {
						for(Practitioner practitioner : practitionerMapper.getResourceList()) {
							if(practitioner != null) {
								Reference ref = ReferenceCreator.createReference(practitioner,"Performer");

								stl.debug("setting Composition.event.detail = "+ ref.getReference());
								refs.add(ref);
								addResourceToList(practitioner);
							}

						}
						// Set even when every practitioner was null, which leaves an empty detail
						// list.
						compositionEventComponent.setDetail(refs);
					}
				}
				compositionEventComponents.add(compositionEventComponent);
			}
			// Replaces all events. When the converter's list is null, no events are set.
			resource.setEvent(compositionEventComponents);
		}
	}

	/**
	 * Must run last in init(): the Provenance is built over resourceList, so anything added after
	 * this call would not be covered by it.
	 */
	private void mapProvenanceResource() throws Exception {
		ProvenanceMapper provenanceMapper = new ProvenanceMapper(resourceList, uniqueId, repositoryUid, creationTime, holder, provenanceCfg, stl);
		addResourceToList(provenanceMapper.getResource());
		addResourceToList(provenanceMapper.getAssemblerDevice());
	}

	/**
	 * The non-XML body is treated as an entry resource, so mapEntryReferences gives it its own
	 * Composition section.
	 */
	private void mapNonXmlBody() throws SException {
		if(cdaConverter.getNonXmlBody() != null) {

			NonXmlBodyToFhir nonXmlBodyToFhir = new NonXmlBodyToFhir(cdaConverter.getNonXmlBody(), holder, stl);
			addEntryResourceToList(nonXmlBodyToFhir.getResource());
		}
	}

	/**
	 * Picks a mapper by the section's runtime type. The checks are separate ifs, not else-ifs, so
	 * a section object that is an instance of more than one listed type is mapped once for each
	 * match. Every branch opens and closes its own logging part in try/finally, so part nesting
	 * survives a mapper exception, which then spreads out to init().
	 */
	private void mapSection(Section section) throws Exception {

		if(section instanceof ChiefComplaintSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.ChiefComplaintSection");
				stl.debug("Mapping ChiefComplaintSection to FHIR (Condition)");

				// This local sectionCfg hides the header field of the same name. Inside each
				// branch it holds the configuration map for that section class only.
				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(ChiefComplaintSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				ChiefComplaintSection chiefComplaintSection = (ChiefComplaintSection) section;
				ChiefComplaintSectionToFhir chiefComplaintSectionToFhir = new ChiefComplaintSectionToFhir(chiefComplaintSection, holder, sectionCfg, stl);
				if (chiefComplaintSectionToFhir.getResource() != null) {
					// Added only to the resource list, not as an entry, so this result gets no
					// Composition section of its own. The same holds for the other narrative-style
					// sections down to HospitalDischargeInstructionsSection.
					addResourceToList(chiefComplaintSectionToFhir.getResource());
				}
				stl.debug("ChiefComplaintSection -> Condition took: " + (System.currentTimeMillis() - mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof ReasonForVisitSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.ReasonForVisitSection");
				stl.debug("Mapping ReasonForVisitSection to FHIR (Condition)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(ReasonForVisitSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				ReasonForVisitSection reasonForVisitSection = (ReasonForVisitSection) section;
				ReasonForVisitSectionToFhir reasonForVisitSectionToFhir = new ReasonForVisitSectionToFhir(reasonForVisitSection, holder, sectionCfg, stl);
				if(reasonForVisitSectionToFhir.getResource() != null){
					addResourceToList(reasonForVisitSectionToFhir.getResource());
				}
				stl.debug("ReasonForVisitSection -> Condition took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof HistoryOfPresentIllnessSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.HistoryOfPresentIllnessSection");
				stl.debug("Mapping HistoryOfPresentIllnessSection to FHIR (Condition)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(HistoryOfPresentIllnessSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				HistoryOfPresentIllnessSection historyOfPresentIllnessSection = (HistoryOfPresentIllnessSection) section;
				HistoryOfPresentIllnessSectionToFhir historyOfPresentIllnessSectionToFhir = new HistoryOfPresentIllnessSectionToFhir(historyOfPresentIllnessSection, holder, sectionCfg, stl);
				if(historyOfPresentIllnessSectionToFhir.getResource() != null){
					addResourceToList(historyOfPresentIllnessSectionToFhir.getResource());
				}
				stl.debug("HistoryOfPresentIllnessSection -> Condition took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof FunctionalStatusSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.FunctionalStatusSection");
				stl.debug("Mapping FunctionalStatusSection to FHIR (Condition)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(FunctionalStatusSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				FunctionalStatusSection functionalStatusSection = (FunctionalStatusSection) section;
				FunctionalStatusSectionToFhir functionalStatusSectionToFhir = new FunctionalStatusSectionToFhir(functionalStatusSection, holder, sectionCfg, stl);
				if(functionalStatusSectionToFhir.getResource() != null){
					addResourceToList(functionalStatusSectionToFhir.getResource());
				}
				stl.debug("FunctionalStatusSection -> Condition took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof PhysicalExaminationSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.PhysicalExaminationSection");
				stl.debug("Mapping PhysicalExaminationSection to FHIR (Condition)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(PhysicalExaminationSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				PhysicalExaminationSection physicalExaminationSection = (PhysicalExaminationSection) section;
				PhysicalExaminationSectionToFhir physicalExaminationSectionToFhir = new PhysicalExaminationSectionToFhir(physicalExaminationSection, holder, sectionCfg, stl);
				if(physicalExaminationSectionToFhir.getResource() != null){
					addResourceToList(physicalExaminationSectionToFhir.getResource());
				}
				stl.debug("PhysicalExaminationSection -> Condition took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof HospitalDischargeInstructionsSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.HospitalDischargeInstructionsSection");
				stl.debug("Mapping HospitalDischargeInstructionsSection to FHIR (Condition)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(HospitalDischargeInstructionsSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				HospitalDischargeInstructionsSection hospitalDischargeInstructionsSection = (HospitalDischargeInstructionsSection) section;
				HospitalDischargeInstructionsSectionToFhir hospitalDischargeInstructionsSectionToFhir = new HospitalDischargeInstructionsSectionToFhir(hospitalDischargeInstructionsSection, holder, sectionCfg, stl);
				if(hospitalDischargeInstructionsSectionToFhir.getResource() != null){
					addResourceToList(hospitalDischargeInstructionsSectionToFhir.getResource());
				}
				stl.debug("HospitalDischargeInstructionsSection -> Condition took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof LaboratorySpeciality) {
            try {
				stl.startPart(this.getClass(), "mapSection.LaboratorySpeciality");
				stl.debug("Mapping LaboratorySpeciality to FHIR (DiagnosticReport)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(LaboratorySpeciality.class,cfg);
				long mappingTime = System.currentTimeMillis();
				LaboratorySpeciality laboratorySoeciality = (LaboratorySpeciality) section;
				LaboratorySpecialitySectionToFhir laboratorySoecialitySectionToFhir = new LaboratorySpecialitySectionToFhir(laboratorySoeciality, holder, sectionCfg, stl);
				// Here the referenced resources are collected only when the main resource exists,
				// unlike the procedures and later branches, which collect them independently.
				if(laboratorySoecialitySectionToFhir.getResource() != null){
					// Entry resources go through addEntryResourceToList, which also adds them to
					// the resource list.
					addEntryResourceToList(laboratorySoecialitySectionToFhir.getResource());
					addResourcesToList(laboratorySoecialitySectionToFhir.getReferencedResources());
				}
				stl.debug("LaboratorySpeciality -> DiagnosticReport took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof MedicationsSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.MedicationsSection");
				stl.debug("Mapping MedicationsSection to FHIR (MedicationStatement)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(MedicationsSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				MedicationsSection medicationsSection = (MedicationsSection) section;
				MedicationSectionToFhir medicationSectionToFhir = new MedicationSectionToFhir(medicationsSection, holder, sectionCfg, stl);
				if(medicationSectionToFhir.getResource() != null){
					addEntryResourceToList(medicationSectionToFhir.getResource());
					addResourcesToList(medicationSectionToFhir.getReferencedResources());
				}
				stl.debug("MedicationsSection -> MedicationStatement took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof AllergiesSection) {
            try {
                stl.startPart(this.getClass(), "mapSection.AllergiesSection");
				stl.debug("Mapping AllergiesSection to FHIR (List)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(AllergiesSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				AllergiesSection allergiesSection = (AllergiesSection) section;
				AllergiesSectionToFhir allergiesSectionToFhir = new AllergiesSectionToFhir(allergiesSection, holder, sectionCfg, stl);
				if(allergiesSectionToFhir.getResource() != null){
					addEntryResourceToList(allergiesSectionToFhir.getResource());

					if(allergiesSectionToFhir.getReferencedResources() != null) {
						addResourcesToList(allergiesSectionToFhir.getReferencedResources());
					}

				}
				stl.debug("AllergiesSection -> AllergyIntolerance took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof ImmunizationsSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.ImmunizationsSection");
				stl.debug("Mapping ImmunizationsSection to FHIR (ImmunizationEvaluation)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(ImmunizationsSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				ImmunizationsSection immunizationsSection = (ImmunizationsSection) section;
				ImmunizationSectionToFhir immunizationSectionToFhir = new ImmunizationSectionToFhir(immunizationsSection, holder, sectionCfg, stl);
				// This mapper returns several resources. Each one becomes its own entry, and so
				// its own Composition section.
				if(immunizationSectionToFhir.getResourceList() != null){
					for(ImmunizationEvaluation r : immunizationSectionToFhir.getResourceList()) {
						addEntryResourceToList(r);
					}
					addResourcesToList(immunizationSectionToFhir.getReferencedResources());
				}
				stl.debug("ImmunizationsSection -> ImmunizationEvaluationation took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof ProceduresSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.ProceduresSection");
				stl.debug("Mapping ProceduresSection to FHIR (List)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(ProceduresSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				ProceduresSection proceduresSection = (ProceduresSection) section;
				ProceduresSectionToFhir proceduresSectionToFhir = new ProceduresSectionToFhir(proceduresSection, holder, sectionCfg, stl);
				if(proceduresSectionToFhir.getResource() != null){
					addEntryResourceToList(proceduresSectionToFhir.getResource());
				}

				// Collected even when the main resource is null, so supporting resources can exist
				// without an entry that points to them.
				if(proceduresSectionToFhir.getReferencedResources() != null) {
					addResourcesToList(proceduresSectionToFhir.getReferencedResources());
				}

				stl.debug("ProceduresSection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof CodedVitalSignsSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.CodedVitalSignsSection");
				stl.debug("Mapping CodedVitalSignsSection to FHIR (List)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(CodedVitalSignsSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				CodedVitalSignsSection codedVitalSignsSection = (CodedVitalSignsSection) section;
				CodedVitalSignsToFhir codedVitalSignsToFhir = new CodedVitalSignsToFhir(codedVitalSignsSection, holder, sectionCfg, stl);
				if(codedVitalSignsToFhir.getResource() != null){
					addEntryResourceToList(codedVitalSignsToFhir.getResource());
				}

				if(codedVitalSignsToFhir.getReferencedResources() != null) {
					addResourcesToList(codedVitalSignsToFhir.getReferencedResources());
				}

				stl.debug("CodedVitalSignsSection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof ActiveProblemsSection) {
            try {
                stl.startPart(this.getClass(), "mapSection.ActiveProblemsSection");
				stl.debug("Mapping ActiveProblemsSection to FHIR (ClinicalImpression)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(ActiveProblemsSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				ActiveProblemsSection activeProblemsSection = (ActiveProblemsSection) section;
				ActiveProblemsSectionToFhir activeProblemsSectionToFhir = new ActiveProblemsSectionToFhir(activeProblemsSection, holder, sectionCfg, stl);
				if(activeProblemsSectionToFhir.getResource() != null){
					addEntryResourceToList(activeProblemsSectionToFhir.getResource());
				}

				if(activeProblemsSectionToFhir.getReferencedResources() != null) {
					addResourcesToList(activeProblemsSectionToFhir.getReferencedResources());
				}
				stl.debug("ActiveProblemsSection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof HistoryOfEncountersSection) {
            try {
                stl.startPart(this.getClass(), "mapSection.HistoryOfEncounterSection");
				stl.debug("Mapping HistoryOfEncounterSection to FHIR (List)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(HistoryOfEncountersSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				HistoryOfEncountersSection historyOfEncountersSection = (HistoryOfEncountersSection) section;
				HistoryOfEncountersSectionToFhir historyOfEncountersSectionToFhir = new HistoryOfEncountersSectionToFhir(historyOfEncountersSection, holder, sectionCfg, stl);
				if(historyOfEncountersSectionToFhir.getResource() != null){
					addEntryResourceToList(historyOfEncountersSectionToFhir.getResource());
				}

				if(historyOfEncountersSectionToFhir.getReferencedResources() != null) {
					addResourcesToList(historyOfEncountersSectionToFhir.getReferencedResources());
				}
				stl.debug("HistoryOfEncounterSection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof CodedSocialHistorySection) {
            try {
				stl.startPart(this.getClass(), "mapSection.CodedSocialHistorySection");
				stl.debug("Mapping CodedSocialHistorySection to FHIR (List)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(CodedSocialHistorySection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				CodedSocialHistorySection socialHistorySection = (CodedSocialHistorySection) section;
				CodedSocialHistorySectionToFhir codedSocialHistorySectionToFhir = new CodedSocialHistorySectionToFhir(socialHistorySection, holder, sectionCfg, stl);

				if(codedSocialHistorySectionToFhir.getResource() != null){
					addEntryResourceToList(codedSocialHistorySectionToFhir.getResource());
				}

				if(codedSocialHistorySectionToFhir.getReferencedResources() != null) {
					addResourcesToList(codedSocialHistorySectionToFhir.getReferencedResources());
				}
				stl.debug("CodedSocialHistorySection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof CodedFamilyMedicalHistorySection) {
            try {
				stl.startPart(this.getClass(), "mapSection.CodedFamilyMedicalHistorySection");
				stl.debug("Mapping CodedFamilyMedicalHistorySection to FHIR (List)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(CodedFamilyMedicalHistorySection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				CodedFamilyMedicalHistorySection familyHistorySection = (CodedFamilyMedicalHistorySection) section;
				CodedFamilyMedicalHistorySectionToFhir codedFamilyMedicalHistorySectionToFhir = new CodedFamilyMedicalHistorySectionToFhir(familyHistorySection, holder, sectionCfg, stl);

				if(codedFamilyMedicalHistorySectionToFhir.getResource() != null){
					addEntryResourceToList(codedFamilyMedicalHistorySectionToFhir.getResource());
				}

				if(codedFamilyMedicalHistorySectionToFhir.getReferencedResources() != null) {
					addResourcesToList(codedFamilyMedicalHistorySectionToFhir.getReferencedResources());
				}
				stl.debug("CodedFamilyMedicalHistorySection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof HospitalDischargeMedicationsSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.HospitalDischargeMedicationsSection");
				stl.debug("Mapping HospitalDischargeMedicationsSection to FHIR (MedicationStatement)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(HospitalDischargeMedicationsSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				HospitalDischargeMedicationsSection hospitalDischargeMedicationsSection = (HospitalDischargeMedicationsSection) section;
				HospitalDischargeMedicationsSectionToFhir hospitalDischargeMedicationsSectionToFhir = new HospitalDischargeMedicationsSectionToFhir(hospitalDischargeMedicationsSection, holder, sectionCfg, stl);

				if(hospitalDischargeMedicationsSectionToFhir.getResource() != null){
					addEntryResourceToList(hospitalDischargeMedicationsSectionToFhir.getResource());
				}

				if(hospitalDischargeMedicationsSectionToFhir.getReferencedResources() != null) {
					addResourcesToList(hospitalDischargeMedicationsSectionToFhir.getReferencedResources());
				}
				stl.debug("HospitalDischargeMedicationsSection -> MedicationStatement took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof CodedResultsSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.CodedResultsSection");
				stl.debug("Mapping CodedResultsSection to FHIR (List)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(CodedResultsSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				CodedResultsSection resultsSection = (CodedResultsSection) section;
				CodedResultsSectionToFhir codedResultsSectionToFhir = new CodedResultsSectionToFhir(resultsSection, holder, sectionCfg, stl);

				if(codedResultsSectionToFhir.getResource() != null){
					addEntryResourceToList(codedResultsSectionToFhir.getResource());
				}

				if(codedResultsSectionToFhir.getReferencedResources() != null) {
					addResourcesToList(codedResultsSectionToFhir.getReferencedResources());
				}
				stl.debug("ResultsSection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof CarePlanSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.CarePlanSection");
				stl.debug("Mapping CarePlanSection to FHIR (CarePlan)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(CarePlanSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				CarePlanSection carePlanSection = (CarePlanSection) section;
				PlanOfCareToFhir planOfCareToFhir = new PlanOfCareToFhir(carePlanSection, holder, sectionCfg, stl);

				if(planOfCareToFhir.getResource() != null){
					addEntryResourceToList(planOfCareToFhir.getResource());
				}

				if(planOfCareToFhir.getReferencedResources() != null) {
					addResourcesToList(planOfCareToFhir.getReferencedResources());
				}
				stl.debug("CarePlanSection -> CarePlan took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof ReasonForReferralSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.ReasonForReferralSection");
				stl.debug("Mapping ReasonForReferralSection to FHIR (ServiceRequest)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(ReasonForReferralSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				ReasonForReferralSection reasonForReferralSection = (ReasonForReferralSection) section;
				ReasonForReferralSectionToFhir reasonForReferralSectionToFhir = new ReasonForReferralSectionToFhir(reasonForReferralSection, holder, sectionCfg, stl);

				// Only the main resource is collected here, with no referenced resources. The
				// PayersSection branch below follows the same pattern.
				if(reasonForReferralSectionToFhir.getResource() != null){
					addEntryResourceToList(reasonForReferralSectionToFhir.getResource());
				}
				stl.debug("ReasonForReferralSection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}

		if(section instanceof PayersSection) {
            try {
				stl.startPart(this.getClass(), "mapSection.PayersSection");
				stl.debug("Mapping PayersSection to FHIR (InsurancePlan)");

				Map<String,FhirResourceCfgImpl> sectionCfg = MXDEConfigurationUtilities.getSpecificSectionCfg(PayersSection.class,cfg);
				long mappingTime = System.currentTimeMillis();
				PayersSection payersSection = (PayersSection) section;
				PayersSectionToFhir payersSectionToFhir = new PayersSectionToFhir(payersSection, holder, sectionCfg, stl);

				if(payersSectionToFhir.getResource() != null){
					addEntryResourceToList(payersSectionToFhir.getResource());
				}
				stl.debug("PayersSection -> List took: " + (System.currentTimeMillis()-mappingTime) + "ms");
			}finally {
				stl.stopActPart();
			}
		}
	}

	/**
	 * Creates one Composition.section per entry resource, each holding a single reference to that
	 * resource. Only when the resource is a ListResource are its title and code copied onto the
	 * section, so other resource types give sections without a title or code.
	 */
	private void mapEntryReferences() {
		if(entryResources != null && !entryResources.isEmpty()) {
			for(IBaseResource r : entryResources) {
				if(r != null) {
					stl.debug("adding Entry Section resource to Composition: " + r.fhirType() +"/"+r.getIdElement().getIdPart());

					Composition.SectionComponent sectionComponent = new Composition.SectionComponent();
					// Expects every entry resource to be an IAnyResource. The cast throws a
					// ClassCastException for any other type.
					sectionComponent.addEntry(ReferenceCreator.createReference((IAnyResource)r));

					// This pattern-matching instanceof binds l directly and needs Java 16 or
					// later.
					if(r instanceof ListResource l) {
						if(l.hasTitle()) {
							stl.debug("setting Composition.section.title = "+ l.getTitle());
							sectionComponent.setTitle(l.getTitle());
						}
						if(l.hasCode()) {
							stl.debug("setting Composition.section.code = "+ l.getCode().getCodingFirstRep().getCode());
							sectionComponent.setCode(l.getCode());
						}
					}
					this.resource.addSection(sectionComponent);
				}
			}
		}
	}

	/**
	 * Adds the Composition itself. It is kept out of entryResources, so it never becomes one of
	 * its own sections.
	 */
	private void addCompositionToList() {
		this.addResourceToList(this.resource);
	}

	/**
	 * Removes duplicates in entryResources by id part, keeping the first. A resource whose id part
	 * is null is still added here, because equals(null) never matches. addResourceToList then
	 * ignores it, so it becomes a section but is absent from resourceList. The list is created
	 * lazily on first use.
	 */
	private void addEntryResourceToList(IBaseResource r) {
		if(this.entryResources == null) {
			this.entryResources = new ArrayList<>();
		}
		if(r != null) {
			boolean found = this.entryResources.stream().anyMatch(x -> x.getIdElement().getIdPart() != null && x.getIdElement().getIdPart().equals(r.getIdElement().getIdPart()));
			if(!found) {
				this.entryResources.add(r);
			}
		}
		// Called even for a null r, which addResourceToList ignores.
		addResourceToList(r);
	}

	/**
	 * Accepts a null list and ignores it. Each element goes through the same duplicate check as
	 * single additions.
	 */
	private void addResourcesToList(ArrayList<IBaseResource> rl) {
		if(rl != null) {
			rl.forEach(this::addResourceToList);
		}
	}

	/**
	 * Adds only resources with a non-null id part, and skips any whose id part matches one already
	 * present; the first instance wins. This keeps every stored id part non-null, which is what
	 * lets the lambda below call equals on it safely. Each addition scans the whole list.
	 */
	private void addResourceToList(IBaseResource r) {
		if(this.resourceList == null) {
			this.resourceList = new ArrayList<>();
		}
		if(r != null && r.getIdElement() != null && r.getIdElement().getIdPart() != null) {
			boolean found = this.resourceList.stream().anyMatch(x -> x.getIdElement().getIdPart().equals(r.getIdElement().getIdPart()));
			if(!found) {
				this.resourceList.add(r);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy. It is null only if no resource with an id was ever added.
	 */
	public List<IBaseResource> getResources() {
		return this.resourceList;
	}

	@Override
	public void checkMandatory() throws SException {
		try {
			if(!resource.hasType()) {
				throw new RuntimeException("Composition resource is missing mandatory Type value");
			}
			if(!resource.hasTitle()) {
				throw new RuntimeException("Composition resource is missing mandatory Title value");
			}
			if(!resource.hasDate()) {
				throw new RuntimeException("Composition resource is missing mandatory Date value");
			}
		}catch (RuntimeException e){
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
