/*
 * Builds one FHIR R4 CarePlan from an extracted plan of care section while the object is being
 * constructed. The constructor calls init, which fills the CarePlan field by field in a fixed
 * order and ends with the mandatory-value and FHIRPath checks. Encounter, observation, medication
 * and procedure entries are each handed to their own mapper. Each successful result becomes a
 * supportingInfo reference and is collected, together with that mapper's own referenced resources,
 * into a list read through getReferencedResources. Patient education entries become notes, and
 * configuration taken from the section map steers the individual fields.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Encounters;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Immunization;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.PatientEducation;
import com.lanbelor.cda.base.data.entry.Procedure;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.AnnotationCreator;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.EncounterEntryToFhir;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.SubstanceAdminstrationEntryToFhir;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ObservationMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ProcedureMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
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
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.CarePlan;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.MedicationAdministration;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;

/**
 * Transforms C-CDA Plan of Care Section into the FHIR CarePlan resource.
 *
 */
public class PlanOfCareToFhir extends ResourceMapper<CarePlan>{

    private CarePlanSection section;
    /**
     * Created on the first addReferencedResource call. It stays null, not empty, when no nested
     * mapper produced a resource, and it keeps insertion order and duplicates.
     */
    private ArrayList<IBaseResource> resources;
    private MXDEHolder holder;
    /**
     * May be null; in that case resourceCfg stays null and every configuration lookup below passes
     * null on to the helpers.
     */
    private Map<String, FhirResourceCfgImpl> sectionCfg;
    /**
     * CarePlan-level configuration chosen in init. It is null whenever sectionCfg is null, which
     * is why each getCI call below is guarded.
     */
    private FhirResourceCfgImpl resourceCfg;
    /**
     * Written only by the procedure branch of mapSupportingInfo, which keeps its configuration in
     * this field rather than in a local variable like the other branches.
     */
    private FhirResourceCfgImpl entryCfg;
    private STL stl;

    /**
     *
     * Maps the relevant C-CDA entries in the plan of care section into supporting information, such as encounters,
     * observations, medications and procedures.
     *
     * @param section The extracted CarePlanSection data
     * @param holder The MXDE holder
     * @param stl Transfer Logging
     *
     * @throws SException
     */
    public PlanOfCareToFhir(CarePlanSection section,
                            MXDEHolder holder,
                            Map<String, FhirResourceCfgImpl> sectionCfg,
                            STL stl) throws SException {
        // The resource must exist before init runs, because every map step writes into it; init
        // may later replace it with null.
        this.resource = new CarePlan();
        this.section = section;
        this.holder = holder;
        this.sectionCfg = sectionCfg;
        this.stl = stl;
        // All mapping happens inside this call, so when the constructor returns the resource field
        // holds either the finished CarePlan or null after a failure.
        init();
    }

    /**
     * Runs the mapping steps in order. Id, security label and XDS extension come first, then the
     * content fields, then the mandatory and FHIRPath checks, so the checks see the finished
     * resource. A missing mandatory value sets the resource to null and is rethrown only when the
     * configuration says to fail. Any other error is logged and the unfinished resource is
     * discarded.
     */
    private void init() throws SException{
        try {
            // Opens a logging part that the finally block closes with stopActPart, so the part is
            // closed even when a step throws.
            this.stl.startPart(this.getClass(), "init");

            // A section without an id logs an empty string instead of failing.
            this.stl.info("Mapping CDA section id: " +
                    (this.section.getId() != null ? this.section.getId().getExtension() : ""));

            if (sectionCfg != null) {
                // Picks the CarePlan entry out of the section configuration by resource class.
                resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(CarePlan.class, sectionCfg);
            }

            mapId();

            this.mapMeta();

            // The security label and the XDS extension are taken from the shared holder, not from
            // the section.
            super.addConfidentialityCodeSecurityLabel(holder);

            super.mapXdsUniqueIdAsExtension(holder);

            this.mapPatientReference();

            this.mapCategory();

            this.mapStatus();

            // Intent is fixed to PLAN whatever the section or configuration says, so the intent
            // rule in checkMandatory passes whenever this line has run.
            this.resource.setIntent(CarePlan.CarePlanIntent.PLAN);

            this.mapTitle();

            // Supporting info is mapped before annotations, so child resources are collected
            // before the notes pass walks the entry list a second time.
            this.mapSupportingInfo();

            this.mapAnnotations();

            // The checks run last so they see every field the steps above set. A failing rule
            // arrives as an SException and is handled below.
            checkMandatory();

            checkFhirPath(this.stl);

        } catch(SException e){
            // Only a missing mandatory value discards the resource. When failOnMandatoryException
            // is set the exception also escapes the constructor; otherwise the caller just sees a
            // null resource.
            if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)){
                resource = null;
                if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
                    throw e;
            } else {
                // Any other SException is logged as an error, but the resource built so far is
                // kept, unlike in the generic branch below.
                this.stl.addException(STLLevel.ERROR, new STLException(e));
            }
        } catch(Exception e){
            // Unchecked failures, for example Enum.valueOf rejecting a status name or a null
            // section at the id log line, are logged and the resource is set to null.
            this.stl.addException(STLLevel.ERROR, new STLException(e));
            resource = null;
            return;
        } finally {
            this.stl.stopActPart();
        }
    }

    private void mapMeta(){
        // Meta is set only when at least one template id exists. Each Identifier contributes its
        // root in list order, so templates with roots A and B give a meta built from [A, B].
        if(this.section.getTemplateIdList() != null && !this.section.getTemplateIdList().isEmpty()){
            this.stl.debug("setting CarePlan.meta");
            this.stl.addContent(STLLevel.TRACE, new STLContentObjToString(this.section.getTemplateIdList(), "templateIds"));
            this.resource.setMeta(MetaCreator.createMeta(this.section.getTemplateIdList().stream().map(Identifier::getRoot).collect(Collectors.toList())));
        }
    }

    private void mapPatientReference(){
        // Without a patient reference in the holder, subject stays empty and checkMandatory later
        // rejects the CarePlan.
        if(this.holder.getPatientRef() != null){
            this.stl.debug("setting CarePlan.patient = " + this.holder.getPatientRef().getReference());
            this.resource.setSubject(this.holder.getPatientRef());
        }
    }

    /**
     * Default statusCode value is "UNKNOWN" if code is not configured or no value for setting the mandatory
     * CarePlan.status.
     */
    private void mapStatus() throws SException{
        try {
            CodeDataTypeCfgImpl statusCfg = null;
            if(resourceCfg != null) {
                statusCfg = resourceCfg.getCI("status");
            }
            // UNKNOWN is passed as the fallback status name, alongside the configured status,
            // which is null when unconfigured.
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, CarePlan.CarePlanStatus.UNKNOWN.name(), this.stl);
            if(val != null) {
                // Enum.valueOf needs the Java constant name, such as UNKNOWN or ACTIVE. Any other
                // string throws IllegalArgumentException, which init treats as a failure. A null
                // val leaves status unset, which checkMandatory then rejects.
                this.resource.setStatus(CarePlan.CarePlanStatus.valueOf(val));
                this.stl.debug("setting CarePlan.status = " + this.resource.getStatus().name());
            }
        } catch(CodeSystemException e) {
            // A code system failure only warns; status may then stay unset and trip
            // checkMandatory.
            this.stl.warn(e);
        }
    }

    private void mapCategory() throws SException{
        try {
            CodeableConceptDataTypeCfgImpl codeCC = null;
            if(resourceCfg != null) {
                // The configuration under "code" drives CarePlan.category, which is a list; this
                // step adds one element to it.
                codeCC = resourceCfg.getCI("code");
            }
            // Each part of the section code is null-guarded on its own, so a section without a
            // code, or a code without a translation, passes nulls instead of throwing.
            this.resource.addCategory(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                    this.section.getCode() != null ? this.section.getCode().getCode() : null,
                    this.section.getCode() != null ? this.section.getCode().getDisplay() : null,
                    this.section.getCode() != null ? this.section.getCode().getCodeSystem() : null,
                    this.section.getCode() != null && this.section.getCode().getTranslation() != null ?
                            this.section.getCode().getTranslation().getDisplayName() : null,
                    1, this.stl));
            this.stl.debug("setting CarePlan.category = " +
                    CDA2FHIRConfiguration.printCodeableConceptList(this.resource.getCategory()));
        } catch(CodeSystemException e){
            this.stl.warn(e);
        }
    }

    private void mapTitle(){
        try {
            StringDataTypeCfgImpl titleCfg = null;
            if(resourceCfg != null) {
                titleCfg = resourceCfg.getCI("title");
            }
            // The title comes from the title configuration and the section title. The debug line
            // below is written only when a title actually ends up on the resource.
            String val = CDA2FHIRConfiguration.returnStringDtValue(titleCfg, this.section.getTitle());
            this.resource.setTitle(val);
            if(this.resource.hasTitle()){
                this.stl.debug("setting CarePlan.title = " + this.resource.getTitle());
            }
        } catch(CodeSystemException e){
            this.stl.warn(e);
        }
    }

    /**
     * The following entries are extracted from the C-CDA plan of care section and referenced as
     * supporting info in the CarePlan resource: encounters, observations, substance administrations, and procedures.
     *
     * @throws SException
     */
    private void mapSupportingInfo() throws SException{
        // A null or empty entry list leaves supportingInfo empty, and null entries inside the list
        // are skipped.
        if(this.section.getEntryList() != null && this.section.getEntryList().size() > 0){
            for(Entry entry :this.section.getEntryList()){
                if(entry != null) {

                    // Only the first matching type branch runs for each entry. Entry types without
                    // a branch, such as PatientEducation, add nothing here and are handled by
                    // mapAnnotations.
                    if (entry instanceof Encounters){
                        Encounters encounter = (Encounters) entry;
                        FhirResourceCfgImpl cfg = null;
                        if(resourceCfg != null) {
                            // Each branch narrows resourceCfg to the CDA entry type and its FHIR
                            // target type; a null resourceCfg gives the child mapper null
                            // configuration.
                            cfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Encounters.class, Encounter.class, resourceCfg);
                        }
                        EncounterEntryToFhir encounterEntryToFhir = new EncounterEntryToFhir(encounter, this.holder, cfg, this.stl);
                        // A child mapper that ends with a null resource adds nothing. Otherwise
                        // its reference goes into supportingInfo, then the child resource and its
                        // own referenced resources are appended to the collected list, in that
                        // order.
                        if(encounterEntryToFhir.getResource() != null) {
                            Reference ref = ReferenceCreator.createReference(encounterEntryToFhir.getResource());
                            this.resource.getSupportingInfo().add(ref);
                            addReferencedResource(encounterEntryToFhir.getResource());
                            if(encounterEntryToFhir.getReferencedResources() != null) {
                                for(IBaseResource r : encounterEntryToFhir.getReferencedResources()) {
                                    addReferencedResource(r);
                                }
                            }
                            this.stl.debug("adding CarePlan.supportingInfo = " + ref.getReference());
                        }
                    } else if(entry instanceof Observation){
                        Observation observation = (Observation) entry;
                        FhirResourceCfgImpl cfg = null;
                        if(resourceCfg != null) {
                            cfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Observation.class, org.hl7.fhir.r4.model.Observation.class, resourceCfg);
                        }
                        // Observations are mapped with the PROCEDURE category and null for the
                        // argument after it.
                        ObservationMapper observationMapper = new ObservationMapper(observation, ObservationCategory.PROCEDURE, null, this.holder, cfg, this.stl);
                        if(observationMapper.getResource() != null) {
                            Reference ref = ReferenceCreator.createReference(observationMapper.getResource());
                            this.resource.getSupportingInfo().add(ref);
                            addReferencedResource(observationMapper.getResource());
                            if(observationMapper.getReferencedResources() != null) {
                                for (IBaseResource r : observationMapper.getReferencedResources()) {
                                    addReferencedResource(r);
                                }
                            }
                            this.stl.debug("adding CarePlan.supportingInfo = " + ref.getReference());
                        }
                    } else if(entry instanceof Medication){
                        Medication substanceAdministration = (Medication) entry;
                        FhirResourceCfgImpl cfg = null;
                        if(resourceCfg != null) {
                            // Medication entries are mapped to a MedicationAdministration through
                            // the substance administration mapper.
                            cfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Medication.class, MedicationAdministration.class, resourceCfg);
                        }
                        SubstanceAdminstrationEntryToFhir substanceAdminstrationEntryToFhir = new SubstanceAdminstrationEntryToFhir(substanceAdministration, this.holder, cfg, this.stl);
                        if(substanceAdminstrationEntryToFhir.getResource() != null) {
                            Reference ref = ReferenceCreator.createReference(substanceAdminstrationEntryToFhir.getResource());
                            this.resource.getSupportingInfo().add(ref);
                            addReferencedResource(substanceAdminstrationEntryToFhir.getResource());
                            if(substanceAdminstrationEntryToFhir.getReferencedResources() != null) {
                                for(IBaseResource r : substanceAdminstrationEntryToFhir.getReferencedResources()) {
                                    addReferencedResource(r);
                                }
                            }
                            this.stl.debug("adding CarePlan.supportingInfo = " + ref.getReference());
                        }
                    } else if(entry instanceof Immunization){
                        // Immunization entries only produce a warning and add no supporting info
                        // or collected resources.
                        this.stl.warn("NOT IMPLEMENTED " + entry.getClass());
                    } else if(entry instanceof Procedure){

                        Procedure procedure = (Procedure) entry;
                        if(resourceCfg != null) {
                            // entryCfg stays null while resourceCfg is null; otherwise it is
                            // recomputed for each procedure entry.
                            entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Procedure.class, org.hl7.fhir.r4.model.Procedure.class, resourceCfg);
                        }
                        ProcedureMapper procedureMapper = new ProcedureMapper(procedure, this.holder, entryCfg, this.stl);
                        if(procedureMapper.getResource() != null) {
                            Reference ref = ReferenceCreator.createReference(procedureMapper.getResource());
                            this.resource.getSupportingInfo().add(ref);
                            addReferencedResource(procedureMapper.getResource());
                            if(procedureMapper.getReferencedResources() != null) {
                                for (IBaseResource r : procedureMapper.getReferencedResources()) {
                                    addReferencedResource(r);
                                }
                            }
                            this.stl.debug("adding CarePlan.supportingInfo = " + ref.getReference());
                        }
                    }
                }
            }
        }
    }

    /**
     * Pull out all comments from the embedded PatientEducation entries and add them as CarePlan notes.
     *
     * @throws SException
     */
    private void mapAnnotations() throws SException{
        // This second pass over the same entry list adds one note per PatientEducation entry, in
        // list order.
        if(this.section.getEntryList() != null && !this.section.getEntryList().isEmpty()){
            for(Entry entry : this.section.getEntryList()){
                if(entry instanceof PatientEducation){
                    PatientEducation patientEducation = (PatientEducation) entry;
                    // Only the comment text is carried over; author and time are passed as null.
                    // The comment is not checked first, so an entry without a comment still adds a
                    // note.
                    this.resource.addNote(AnnotationCreator.createAnnotation(null, patientEducation.getComment(), null));
                    this.stl.debug("adding CarePlan.note");
                    this.stl.addContent(STLLevel.TRACE, new STLContentString(patientEducation.getComment(), "CarePlan.note"));
                }
            }
        }
    }

    private void addReferencedResource(IBaseResource r){
        // Because the list is created lazily, getReferencedResources returns null when nothing was
        // added, so callers must check for null.
        if(resources == null) resources = new ArrayList<>();
        resources.add(r);
    }

    public ArrayList<IBaseResource> getReferencedResources(){
        return resources;
    }

    @Override
    protected void checkMandatory() throws SException {
        // Each rule throws a RuntimeException, which is rewrapped below as
        // MandatoryResourceValueNull so that init discards the resource.
        try{
            if(!this.resource.hasStatus()) throw new RuntimeException("CarePlan Resource does not contain the mandatory value Status");
            if(!this.resource.hasIntent()) throw new RuntimeException("CarePlan Resource does not contain the mandatory value Intent");
            if(!this.resource.hasSubject()) throw new RuntimeException("CarePlan Resource does not contain the mandatory value Subject");
            // An activity without a detail passes; only a detail that lacks a status fails.
            if(this.resource.hasActivity()){
                this.resource.getActivity().forEach(X->{
                    if(X.hasDetail()){
                        if(!X.getDetail().hasStatus()) throw new RuntimeException("CarePlan Resource does not contain the mandatory value Activity.Detail.status");
                    }
                });
            }
        } catch(RuntimeException e){
            // The message names the missing field, and the simple class name identifies this
            // mapper in the exception.
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
        }
    }
}
