/*
 * Converts one CDA observation entry into a FHIR R4 Observation, doing all the work inside the
 * constructor. The constructor stores its inputs and calls init, which fills the resource field
 * step by step: id, meta, security label, subject, code, category, status, time, components,
 * interpretation, reference range, performers, notes and specimen. Optional entryRelationship
 * configuration can override how code, category, status, value and interpretation are resolved.
 * Practitioner resources created for performers are kept in a separate list for the caller. After
 * mapping, mandatory fields are checked; if one is missing, the Observation is discarded.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Translation;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.AnnotationCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.DateTimeCreator;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.QuantityCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.fhir.creator.r4.datatype.StringTypeCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IAnyResource;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.Specimen;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;

/**
 * Built once per CDA entry; read the result through getObservation and getReferencedResources
 * after construction.
 */
public class ObservationMapper extends ResourceMapper<Observation> {
    /**
     * Category passed by the caller; mapCategory turns it into the single Observation.category
     * entry, and it may be null.
     */
    private ObservationCategory category;
    private com.lanbelor.cda.base.data.entry.Observation entry;
    private MXDEHolder holder;
    /**
     * Practitioner resources created in mapPerformer that the Observation's performer references
     * point to, so the caller can emit them alongside it.
     */
    private ArrayList<IBaseResource> resources = new ArrayList<>();
    /**
     * Caller-supplied resources; only Specimen instances are used, by mapReferences, to set
     * Observation.specimen.
     */
    private ArrayList<IBaseResource> resourcesForObservations;
    private FhirResourceCfgImpl entryRelCfg;
    private STL stl;
    /**
     * Code copied from Observation.code by mapCode and reused by mapComponent as every component's
     * code, so mapCode must run first.
     */
    private String componentCode = null;

    /**
     * Constructor
     *
     * @param entry             Observation
     * @param category          ObservationCategory
     * @param resourcesForObservations resource list with reference objects
     * @param holder            MXDE holder
     * @param entryRelCfg entryRelationship Configuration
     * @param stl               STL objects
     * @throws SException During mapping of FHIR
     */
    public ObservationMapper(com.lanbelor.cda.base.data.entry.Observation entry, ObservationCategory category, ArrayList<IBaseResource> resourcesForObservations,
                             MXDEHolder holder, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException {
        // Creating the Observation before init matters because every map step writes into this
        // resource field.
        super();
        this.resource = new Observation();
        this.category = category;
        this.entry = entry;
        this.resourcesForObservations = resourcesForObservations;
        this.holder = holder;
        this.entryRelCfg = entryRelCfg;
        this.stl = stl;
        init();
    }

    /**
     * Runs the mapping steps in a fixed order, each writing into resource. mapCode must come
     * before mapComponent because it sets componentCode. checkMandatory runs last so it sees the
     * finished resource.
     */
    private void init() throws SException {
        try {
            // The startPart here is paired with the stopActPart in the finally block, so the log
            // part is closed even when a step throws.
            stl.startPart(getClass(), "init");
            mapId();
            mapMeta();
            super.addConfidentialityCodeSecurityLabel(holder);
            super.mapXdsUniqueIdAsExtension(holder);
            mapPatientReference();
            mapCode();
            mapCategory();
            mapStatus();
            mapEffectiveTime();
            mapComponent();
            mapInterpretationCode();
            mapReferenceRange();
            mapPerformer();
            mapNote();
            mapReferences();

            // Print the resource's content
            printResource(MXDEConfiguration.getInstance().getFhirCdr().getContext(), stl);

            checkMandatory();
            checkFhirPath(stl);
        } catch (SException se) {
            // Only the mandatory-value failure from checkMandatory discards the resource;
            // getObservation then returns null. Any other SException is logged as an error and the
            // partly filled resource is kept.
            if (se.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
                resource = null;

                // With the fail-on-mandatory setting on, the exception leaves the constructor;
                // otherwise it is only a warning.
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
                    throw se;

                stl.warn(se);
            } else
                stl.addException(STLLevel.ERROR, new STLException(se));

        } catch (Exception e) {
            // Runtime failures from any step end up here, such as a non-numeric quantity text or
            // an unknown status code. The remaining steps are skipped, and the resource keeps
            // whatever was already set.
            stl.addException(STLLevel.ERROR, new STLException(e));
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * Builds meta from the root of each template identifier, in list order. Nothing is set when
     * the list is null or empty.
     */
    private void mapMeta() {

        if (this.entry.getTemplateIdList() != null && !this.entry.getTemplateIdList().isEmpty()) {
            stl.debug("setting Observation.meta");
            stl.addContent(STLLevel.TRACE, new STLContentObjToString(entry.getTemplateIdList(), "templateIds"));
            resource.setMeta(MetaCreator.createMeta(this.entry.getTemplateIdList().stream()
                .map(Identifier::getRoot)
                .collect(Collectors.toList())));
        }
    }

    /**
     * The subject reference comes from the shared holder rather than the entry, so every
     * Observation mapped with the same holder points to the same patient.
     */
    private void mapPatientReference() {

        if (holder.getPatientRef() != null) {
            stl.debug("setting Observation.subject = " + holder.getPatientRef().getReference());
            this.resource.setSubject(holder.getPatientRef());
        }
    }

    /**
     * Resolves Observation.code through the configuration helper, passing null for each field when
     * the entry has no observation type. If no code results, it falls back to the translation's
     * code, system and display.
     */
    private void mapCode() throws SException {
        try {
            CodeableConceptDataTypeCfgImpl codeCC = null;

            // Without a configuration, null is passed and the helper's default behaviour applies.
            if (entryRelCfg != null)
                codeCC = (CodeableConceptDataTypeCfgImpl) entryRelCfg.getCI("code");


            resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                    (entry.getObservationType() != null) ? entry.getObservationType().getCode() : null,
                    (entry.getObservationType() != null) ? entry.getObservationType().getDisplay() : null,
                    (entry.getObservationType() != null) ? entry.getObservationType().getCodeSystem() : null,
                    (entry.getObservationType() != null && entry.getObservationType().getTranslation() != null) ? entry.getObservationType().getTranslation().getDisplayName() : null,
                    1,
                    stl));

            // The fallback only replaces the code when the first coding has no code. A translation
            // without a code produces a coding that still lacks one, which checkMandatory can then
            // reject.
            if (resource.getCode().getCodingFirstRep().getCode() == null) {
                //is there a Coded Translation element lets check it and see if we have a code
                Translation t = (entry.getObservationType() != null) ? entry.getObservationType().getTranslation() : null;
                if (t != null) {
                    //Check to see if i can pass the mandatory field check by creating a code using teh values in the translation element
                    stl.warn("Unable to create Observation.code, Checking if theres a translation object so we can try and pass the mandatoryCheck");
                    resource.setCode(CodeableConceptCreator.createCodeableConcept(
                            CodingCreator.createCoding(t.getCode(), t.getStrCodeSystem(), t.getDisplayName())))
                    ;
                }

            }
            // If a CodeSystemException is thrown before this line, componentCode stays null, and
            // components get a coding with no code.
            componentCode = resource.getCode().getCodingFirstRep().getCode();
            stl.debug("setting Observation.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));

        } catch (CodeSystemException e) {
            // A code-system lookup failure is only warned about, so Observation.code may stay
            // unset and fail the mandatory check later.
            stl.warn(e);
        }

    }

    /**
     * Adds exactly one category built from the caller's ObservationCategory: its code, display and
     * system. Any configured category rule is applied first.
     */
    private void mapCategory() throws SException {
        try {
            CodeableConceptDataTypeCfgImpl codeCC = null;
            if (entryRelCfg != null) {
                codeCC = (CodeableConceptDataTypeCfgImpl) entryRelCfg.getCI("category");


            }


            resource.addCategory(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                    (category != null) ? category.toCode() : null,
                    (category != null) ? category.getDisplay() : null,
                    (category != null) ? category.getSystem() : null,
                    null,
                    1,
                    stl));
            stl.debug("setting Observation.category = " + CDA2FHIRConfiguration.printCodeableConceptList(resource.getCategory()));

        } catch (CodeSystemException e) {
            stl.warn(e);
        }
    }

    /**
     * Status goes through the configured code mapping. Only a non-null result is set, and fromCode
     * throws on a value it does not recognise.
     */
    private void mapStatus() throws SException {
        try {
            String val = null;
            CodeDataTypeCfgImpl statusCfg = null;

            if (entryRelCfg != null) {
                statusCfg = (CodeDataTypeCfgImpl) entryRelCfg.getCI("status");
            }
            val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, entry.getStatusCode(), stl);


            // A null status leaves Observation.status unset, which checkMandatory rejects.
            if (val != null) {
                resource.setStatus(Observation.ObservationStatus.fromCode(val));

                stl.debug("setting Observation.status = " + resource.getStatus().name());

            }
        } catch (CodeSystemException e) {
            stl.warn(e);
        }
    }


    /**
     * The CDA effective time becomes effectiveDateTime; a missing time leaves effective unset.
     */
    private void mapEffectiveTime() {
        if (entry.getEffectiveTime() != null) {
            stl.debug("setting Observation.effectiveTime = " + entry.getEffectiveTime());

            resource.setEffective(DateTimeCreator.createDateTimeType(entry.getEffectiveTime()));
        }
    }

    /**
     * Creates one component per non-null entry value, choosing the value type from the CDA data
     * type. Every component gets the observation's own code (componentCode) with no system or
     * display. The component list is always replaced, so an empty or null value list yields no
     * components.
     */
    private void mapComponent() throws SException {

        List<Observation.ObservationComponentComponent> observationComponentComponents = new ArrayList<>();
        if (entry.getObservationValueList() != null && !entry.getObservationValueList().isEmpty()) {
            stl.debug("mapping observation value list size = " + entry.getObservationValueList().size());


            for (Value v : entry.getObservationValueList()) {
                if (v != null) {
                    Observation.ObservationComponentComponent observationComponentComponent = new Observation.ObservationComponentComponent();

                    stl.debug("setting Observation.component");
                    stl.debug("Value dataType  = " + v.getDataType());

                    // Data type drives the mapping: CD becomes a CodeableConcept, ST and REAL
                    // become a string from the display, and PQ and IVL_PQ become a UCUM Quantity.
                    // For example, a PQ whose display is "7.2" and whose unit code is "mmol/L"
                    // yields the value 7.2 with the UCUM system and that unit code.
                    switch (v.getDataType()) {
                        case "CD":
                            try {
                                ConceptDescriptor val = v.getValue();

                                // The "value" configuration entry is looked up inside the loop,
                                // once per coded value.
                                CodeableConceptDataTypeCfgImpl codeCC = null;
                                if (entryRelCfg != null) {
                                    codeCC = (CodeableConceptDataTypeCfgImpl) entryRelCfg.getCI("value");
                                }

                                observationComponentComponent.setValue(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                                        (val.getCode() != null) ? val.getCode() : null,
                                        (val.getDisplay() != null) ? val.getDisplay() : null,
                                        (val.getCodeSystem() != null) ? val.getCodeSystem() : null,
                                        (val.getTranslation() != null) ? val.getTranslation().getDisplayName() : null,
                                        1,
                                        stl));

                                stl.debug("setting Observation.component.value = " + CDA2FHIRConfiguration.printCodeableConceptValue(observationComponentComponent.getValueCodeableConcept()));
                            } catch (CodeSystemException e) {
                                stl.warn(e);
                            }
                            break;
                        case "ST":
                        case "REAL":
                            // REAL is carried as text from the display, not as a number.
                            observationComponentComponent.setValue(StringTypeCreator.createStringType(v.getValue().getDisplay(), null, null));

                            stl.debug("setting Observation.component.value = " + v.getValue().getCode());
                            break;
                        case "PQ":
                        case "IVL_PQ":
                            // Double.parseDouble throws on a non-numeric display, which stops all
                            // mapping through init's general catch.
                            observationComponentComponent.setValue(QuantityCreator.createQuantity(null,
                                    Double.parseDouble(v.getValue().getDisplay()),
                                    "http://unitsofmeasure.org",
                                    null,
                                    v.getUnit().getCode()));

                            stl.debug("setting Observation.component.value = " + CDA2FHIRConfiguration.printQuanityValue(observationComponentComponent.getValueQuantity()));
                            break;
                        default:
                            // Unhandled data types still produce a component, with a code but no
                            // value.
                            stl.warn(v.getDataType() + " is not currently handled!");
                    }

                    observationComponentComponent.setCode(CodeableConceptCreator.createCodeableConcept(
                            CodingCreator.createCoding(componentCode, null, null)));
                    stl.debug("setting Observation.component.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));


                    // Free text from the CDA value becomes the component code's text, overriding
                    // nothing else in the coding.
                    if (observationComponentComponent.hasCode() && v != null && v.getTextData() != null && !v.getTextData().equals("")) {
                        observationComponentComponent.getCode().setText(v.getTextData());
                        stl.debug("setting Observation.component.code.text = " + observationComponentComponent.getCode().getText());

                    }
                    observationComponentComponents.add(observationComponentComponent);
                }
            }
        }
        // Set unconditionally so the resource's component list matches what was built here.
        resource.setComponent(observationComponentComponents);
    }

    /**
     * Converts each CDA interpretation code into a CodeableConcept, in order. The list is set only
     * when the entry's list is non-null.
     */
    private void mapInterpretationCode() throws SException {

        try {
            List<CodeableConcept> codeableConcepts = new ArrayList<>();

            CodeableConceptDataTypeCfgImpl codeCC = null;
            if (entryRelCfg != null) {
                codeCC = (CodeableConceptDataTypeCfgImpl) entryRelCfg.getCI("interpretation");
            }


            if (entry.getInterpretationCodeList() != null) {
                stl.debug("mapping interpretationCode list size = " + entry.getInterpretationCodeList().size());

                // A CodeSystemException on any item skips setInterpretation entirely, so codes
                // mapped before it are also lost.
                for (ConceptDescriptor interpretationCode : entry.getInterpretationCodeList()) {

                    codeableConcepts.add(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                            (interpretationCode.getCode() != null) ? interpretationCode.getCode() : null,
                            (interpretationCode.getDisplay() != null) ? interpretationCode.getDisplay() : null,
                            (interpretationCode.getCodeSystem() != null) ? interpretationCode.getCodeSystem() : null,
                            (interpretationCode.getTranslation() != null) ? interpretationCode.getTranslation().getDisplayName() : null,
                            1,
                            stl));


                    stl.debug("setting Observation.interpretation = " + CDA2FHIRConfiguration.printCodeableConceptList(codeableConcepts));
                }
                resource.setInterpretation(codeableConcepts);
            }
        } catch (CodeSystemException e) {
            stl.warn(e);
        }
    }


    /**
     * Produces at most one reference range from the entry. It is added whenever the entry has a
     * range, even if no low, high or type could be filled.
     */
    private void mapReferenceRange() {
        List<Observation.ObservationReferenceRangeComponent> observationReferenceRangeComponents = new ArrayList<>();

        if (entry.getReferencedRange() != null) {
            Observation.ObservationReferenceRangeComponent observationReferenceRangeComponent = new Observation.ObservationReferenceRangeComponent();

            if (entry.getReferencedRange().getValueInterval() != null) {
                stl.debug("mapping referencedRange");
                // A bound is set only when both its value and its unit have values. The value's
                // display is parsed as a double, and its code system name and code system are
                // passed through together with the unit code.
                if (entry.getReferencedRange().getValueInterval().getLow() != null &&
                        entry.getReferencedRange().getValueInterval().getLow().getValue() != null &&
                        entry.getReferencedRange().getValueInterval().getLow().getValue().hasValue() &&
                        entry.getReferencedRange().getValueInterval().getLow().getUnit() != null &&
                        entry.getReferencedRange().getValueInterval().getLow().getUnit().hasValue()) {

                    stl.debug("setting Observation.referenceRange.low = " + entry.getReferencedRange().getValueInterval().getLow().getValue().getDisplay());

                    observationReferenceRangeComponent.setLow(QuantityCreator.createQuantity(null,
                            Double.parseDouble(entry.getReferencedRange().getValueInterval().getLow().getValue().getDisplay()),
                            entry.getReferencedRange().getValueInterval().getLow().getValue().getCodeSystemName(),
                            entry.getReferencedRange().getValueInterval().getLow().getValue().getCodeSystem(),
                            entry.getReferencedRange().getValueInterval().getLow().getUnit().getCode()));
                }

                if (entry.getReferencedRange().getValueInterval().getHigh() != null &&
                        entry.getReferencedRange().getValueInterval().getHigh().getValue() != null &&
                        entry.getReferencedRange().getValueInterval().getHigh().getValue().hasValue() &&
                        entry.getReferencedRange().getValueInterval().getHigh().getUnit() != null &&
                        entry.getReferencedRange().getValueInterval().getHigh().getUnit().hasValue()) {
                    stl.debug("setting Observation.referenceRange.high = " + entry.getReferencedRange().getValueInterval().getHigh().getValue().getDisplay());

                    observationReferenceRangeComponent.setHigh(QuantityCreator.createQuantity(null,
                            Double.parseDouble(entry.getReferencedRange().getValueInterval().getHigh().getValue().getDisplay()),
                            entry.getReferencedRange().getValueInterval().getHigh().getValue().getCodeSystemName(),
                            entry.getReferencedRange().getValueInterval().getHigh().getValue().getCodeSystem(),
                            entry.getReferencedRange().getValueInterval().getHigh().getUnit().getCode()));
                }
            }

            // The range's interpretation code becomes referenceRange.type as a single coding.
            if (entry.getReferencedRange().getInterpretationCode() != null) {
                stl.debug("setting Observation.referenceRange.type = " + entry.getReferencedRange().getInterpretationCode().getCode());

                observationReferenceRangeComponent.setType(CodeableConceptCreator.createCodeableConcept(
                        CodingCreator.createCoding(entry.getReferencedRange().getInterpretationCode().getCode(),
                                entry.getReferencedRange().getInterpretationCode().getCodeSystem(),
                                entry.getReferencedRange().getInterpretationCode().getDisplay())));
            }


            observationReferenceRangeComponents.add(observationReferenceRangeComponent);
        }
        resource.setReferenceRange(observationReferenceRangeComponents);
    }

    /**
     * Maps AUTHEN and RESP participants to practitioners and references them as performers. Any
     * other type code is logged and skipped.
     */
    private void mapPerformer() throws SException {
        List<Reference> referenceList = new ArrayList<>();
        if (entry.getParticipantList() != null && !entry.getParticipantList().isEmpty()) {
            stl.debug("mapping performerList of size = " + entry.getParticipantList().size());

            for (MedicalPerson participent : entry.getParticipantList()) {
                PractitionerMapper practitionerMapper = null;

                stl.debug("participent type = " + participent.getTypeCode());

                // Switching on a null type code throws NullPointerException, which init's general
                // catch logs as an error.
                switch (participent.getTypeCode()) {
                    case "AUTHEN":
                    case "RESP":
                        practitionerMapper = new PractitionerMapper(participent, stl);

                        // A practitioner is used only when its mapper produced exactly one
                        // resource. That resource is both kept for the caller and referenced from
                        // Observation.performer.
                        if (practitionerMapper.resourceList.size() == 1) {
                            addResourceToList(practitionerMapper.resourceList.get(0));
                            referenceList.add(ReferenceCreator.createReference(practitionerMapper.resourceList.get(0)));
                        }
                        break;
                    case "DEV":
                        stl.warn("PLEASE MAP OBSERVATION DEVICE!");
                        break;
                    default:
                        stl.warn("invalid type:" + participent.getTypeCode());
                        break;
                }
            }
        }
        resource.setPerformer(referenceList);
    }


    /**
     * Adds up to two notes: the comment first, then the text. Each is skipped when null or empty.
     */
    private void mapNote() {
        if (entry.getComment() != null && !entry.getComment().equals("")) {
            stl.debug("setting Observation.note from entry.getComment");

            stl.addContent(STLLevel.TRACE, new STLContentString(entry.getComment(), "Observation.note"));
            resource.addNote(AnnotationCreator.createAnnotation(null, entry.getComment(), null));
        }

        if (entry.getText() != null && !entry.getText().equals("")) {
            stl.debug("setting Observation.note from entry.getText");

            stl.addContent(STLLevel.TRACE, new STLContentString(entry.getText(), "Observation.note"));
            resource.addNote(AnnotationCreator.createAnnotation(null, entry.getText(), null));
        }

    }


    /**
     * Each Specimen in the supplied list overwrites Observation.specimen, so when several are
     * present the last one wins.
     */
    private void mapReferences() {
        if (resourcesForObservations != null && resourcesForObservations.size()>0) {
            for (IBaseResource r : resourcesForObservations) {
                if (r instanceof Specimen) {
                    Reference ref = ReferenceCreator.createReference((IAnyResource) r);
                    stl.debug("setting Observation.specimen = " + ref.getReference());
                    this.resource.setSpecimen(ref);

                }
            }
        }
    }

    private void addResourceToList(IBaseResource r) {
        resources.add(r);
    }

    /**
     * Returns null when init discarded the resource for a missing mandatory value.
     */
    public Observation getObservation() {
        return resource;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect this mapper's state.
     */
    public ArrayList<IBaseResource> getReferencedResources() {
        return resources;
    }

    @Override
    public void checkMandatory() throws SException {

        try {
            if (!resource.hasStatus())
                throw new RuntimeException("Observation Resource does not contain the mandatory value Status");
            if (!resource.hasCode())
                throw new RuntimeException("Observation Resource does not contain the mandatory value Code");
            if (resource.hasComponent()){
                //check to ensure every Component Component has code
                resource.getComponent().forEach(component -> {
                    if (!component.hasCode())
                        throw new RuntimeException("Observation Resource does not contain the mandatory value component.code");
                });
            }


        } catch (RuntimeException e) {
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
        }
    }



}
