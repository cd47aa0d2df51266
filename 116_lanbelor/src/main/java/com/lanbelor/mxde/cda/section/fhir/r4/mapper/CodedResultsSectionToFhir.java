/*
 * Builds a FHIR R4 List resource from a CDA coded results section, referencing one laboratory
 * Observation for each ObservationOrganizer entry that maps to a resource. The constructor stores
 * its inputs and calls init. init resolves the "List" configuration and the
 * organizer-to-Observation entry configuration, sets meta from the section's template ids, maps
 * the List fields in a fixed order, and then runs the mandatory and FHIRPath checks. Each
 * organizer goes to ObservationOrganizerEntryToFhir. The Observation it returns and that mapper's
 * own referenced resources are gathered for getReferencedResources. A mapping failure can leave
 * the inherited resource field null.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.section.CodedResultsSection;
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;

public class CodedResultsSectionToFhir extends ResourceMapper<ListResource>
{
    //****************************** VARIABLES ******************************
    private CodedResultsSection section;
    /**
     * Shared conversion context. It provides the patient reference and is passed to the inherited
     * labelling methods and to each entry mapper.
     */
    private MXDEHolder holder;
    private Map<String, FhirResourceCfgImpl> sectionCfg;
    /**
     * The "List" configuration taken from sectionCfg. It is null when sectionCfg is null or holds
     * no List entry, and the field mappers then fall back to their defaults through the converter.
     */
    private FhirResourceCfgImpl resourceCfg;
    /**
     * Entry configuration for ObservationOrganizer to Observation, read from resourceCfg. It is
     * null whenever resourceCfg is null.
     */
    private FhirResourceCfgImpl entryCfg;
    /**
     * Allocated on first use by addReferencedResource, so it remains null if no entry yields a
     * resource.
     */
    private ArrayList<IBaseResource> resources;
    private STL stl;

    //****************************** VARIABLES - END ******************************
    //****************************** CONSTRUCTORS ******************************
    public CodedResultsSectionToFhir(CodedResultsSection section, MXDEHolder holder,
                                     Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException
    {
        this.resource = new ListResource();
        this.section = section;
        this.holder = holder;
        this.sectionCfg = sectionCfg;
        this.stl = stl;
        // Mapping is finished, or the resource is nulled, before the constructor returns. init
        // relies on every field above being assigned first.
        this.init();
    }
    //****************************** CONSTRUCTORS - END ******************************
    //****************************** METHODS ******************************
    private void init() throws SException {
        try{
            // Must be matched by the stopActPart in the finally block, which runs on success, on a
            // swallowed error, and on a rethrow.
            this.stl.startPart(this.getClass(), "init");
            // A missing section id logs an empty string.
            this.stl.info("Mapping CDA section id: " + (this.section.getId() != null ? this.section.getId().getExtension() : ""));
            // Resource Configuration
            if(this.sectionCfg != null)
            {
                this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg("List", this.sectionCfg);
                if(this.resourceCfg != null) {
                    this.entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(ObservationOrganizer.class, Observation.class, this.resourceCfg);
                }
            }
            // Resource Mapping
            this.mapId();
            // Meta is set before the labelling steps so that the resource meta from the template
            // ids exists when the later steps run.
            this.mapMeta();
            super.addConfidentialityCodeSecurityLabel(this.holder);
            super.mapXdsUniqueIdAsExtension(this.holder);
            this.mapPatientReference();
            this.mapCode();
            this.mapStatus();
            this.mapMode();
            this.mapTitle();
            this.mapDate();
            this.mapObservationEntry();
            // Checks
            this.checkMandatory();
            // The checks come last because checkMandatory inspects status, mode and the entries
            // produced by the mappers.
            this.checkFhirPath(stl);
        }catch(SException sE){
            // The List is discarded when a mandatory value is missing. If the configured flag is
            // off, init returns normally and leaves a null resource.
            if(sE.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
                this.resource = null;
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException()) {
                    throw sE;
                }
            }else{
                // Other SExceptions are logged as errors, and the partly built List is kept.
                this.stl.addException(STLLevel.ERROR, new STLException(sE));
            }
        }catch(Exception e){
            // Unexpected exceptions are logged and the resource is dropped. This covers an
            // IllegalArgumentException from valueOf when a converter returns a name that is not an
            // enum constant.
            this.stl.addException(STLLevel.ERROR, new STLException(e));
            this.resource = null;
        } finally {
            this.stl.stopActPart();
        }
    }
    private void mapMeta(){
        // Meta is set only when the section has at least one template id. Only each Identifier's
        // root is kept; for example, template ids with roots r1 and r2 give the list [r1, r2]
        // handed to MetaCreator.
        if(this.section.getTemplateIdList() != null && !this.section.getTemplateIdList().isEmpty()) {
            this.stl.debug("setting List.meta");
            this.stl.addContent(STLLevel.TRACE, new STLContentObjToString(this.section.getTemplateIdList(), "templateIds"));
            this.resource.setMeta(MetaCreator.createMeta((List) this.section.getTemplateIdList().stream().map(Identifier::getRoot).collect(Collectors.toList())));
        }
    }
    private void mapPatientReference()
    {
        // List.subject is set only when the holder carries a patient reference.
        if(this.holder.getPatientRef() != null){
            this.stl.debug("setting List.subject = " + this.holder.getPatientRef().getReference());
            this.resource.setSubject(this.holder.getPatientRef());
        }
    }
    private void mapCode() throws SException {
        try
        {
            CodeableConceptDataTypeCfgImpl codeCC = null;
            if(this.resourceCfg != null) {
                codeCC = (CodeableConceptDataTypeCfgImpl) this.resourceCfg.getCI("code");
            }
            // Each access to section.getCode() is null-guarded, so a code-less section passes
            // nulls along with the code configuration. A CodeSystemException is logged as a
            // warning and List.code stays unset.
            this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(
                    codeCC,
                    this.section.getCode() != null ? this.section.getCode().getCode() : null,
                    this.section.getCode() != null ? this.section.getCode().getDisplay() : null,
                    this.section.getCode() != null ? this.section.getCode().getCodeSystem() : null,
                    this.section.getCode() != null && this.section.getCode().getTranslation() != null ? this.section.getCode().getTranslation().getDisplayName() : null,
                    1,
                    stl)
            );
            this.stl.debug("setting List.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
        } catch (CodeSystemException e) {
            this.stl.warn(e);
        }
    }
    private void mapStatus() throws SException {
        try
        {
            CodeDataTypeCfgImpl statusCfg = null;
            if(this.resourceCfg != null) {
                statusCfg = (CodeDataTypeCfgImpl) this.resourceCfg.getCI("status");
            }
            // "CURRENT" is the default handed to the converter. Its result is turned into
            // ListStatus by exact constant name; a null result leaves status empty and makes
            // checkMandatory fail.
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg,ListResource.ListStatus.CURRENT.name(),stl);
            if( val != null ) {
                this.resource.setStatus(ListResource.ListStatus.valueOf(val));
                this.stl.debug("setting List.status = " + this.resource.getStatus().name());
            }
        } catch (CodeSystemException e) {
            this.stl.warn(e);
        }
    }
    private void mapMode() throws SException {
        try
        {
            CodeDataTypeCfgImpl statusCfg = null;
            if(this.resourceCfg != null) {
                statusCfg = (CodeDataTypeCfgImpl) this.resourceCfg.getCI("mode");
            }
            // Mirrors the status step with the default "SNAPSHOT" and the "mode" configuration
            // entry. A null result leaves mode empty, which checkMandatory rejects.
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg,ListResource.ListMode.SNAPSHOT.name(),stl);
            if( val != null ) {
                this.resource.setMode(ListResource.ListMode.valueOf(val));
                this.stl.debug("setting List.mode = " + this.resource.getMode().name());
            }
        } catch (CodeSystemException e) {
            this.stl.warn(e);
        }
    }
    private void mapTitle()
    {
        try
        {
            StringDataTypeCfgImpl titleCfg = null;
            if(this.resourceCfg != null) {
                titleCfg = (StringDataTypeCfgImpl) this.resourceCfg.getCI("title");
            }
            // The section title goes through the string configuration. The log line appears only
            // if hasTitle reports a non-empty value.
            String val = CDA2FHIRConfiguration.returnStringDtValue(titleCfg,this.section.getTitle());
            this.resource.setTitle(val);
            if( this.resource.hasTitle() ) {
                this.stl.debug("setting List.title = " + this.resource.getTitle());
            }
        } catch (CodeSystemException e) {
            this.stl.warn(e);
        }
    }
    private void mapDate(){
        // Uses the moment of conversion, not any date from the section.
        this.resource.setDate(new Date());
        this.stl.debug("setting List.date = " + this.resource.getDate());
    }
    private void mapObservationEntry() throws SException {
        // A null or empty entry list produces a List without entries, which passes checkMandatory.
        if( this.section.getEntryList() != null && this.section.getEntryList().size() > 0 ){
            for( Entry entry : this.section.getEntryList() ) {
                ListResource.ListEntryComponent component = new ListResource.ListEntryComponent();
                // Only ObservationOrganizer entries are mapped; for any other entry the freshly
                // created component is simply dropped.
                if( entry instanceof ObservationOrganizer observationOrganizer ) {
                    // Every organizer is mapped with the LABORATORY observation category and the
                    // entry configuration, which is null when no List configuration was found.
                    ObservationOrganizerEntryToFhir observationOrganizerEntryToFhir = new ObservationOrganizerEntryToFhir(
                            observationOrganizer,
                            this.holder,
                            ObservationCategory.LABORATORY,
                            null,
                            this.entryCfg,
                            this.stl);
                    // An organizer whose mapper returned no resource contributes no List entry and
                    // no referenced resources.
                    if(observationOrganizerEntryToFhir.getResource() != null) {
                        Reference ref = ReferenceCreator.createReference(observationOrganizerEntryToFhir.getResource());
                        component.setItem(ref);
                        // The entry date is the conversion time.
                        component.setDate(new Date());
                        this.resource.addEntry(component);
                        // add referenced resource
                        this.addReferencedResource(observationOrganizerEntryToFhir.getResource());
                        if(observationOrganizerEntryToFhir.getReferencedResources() != null){
                            for(IBaseResource r : observationOrganizerEntryToFhir.getReferencedResources() ) {
                                this.addReferencedResource(r);
                            }
                        }
                        this.stl.debug("setting List.entry = " + ref.getReference());
                    }
                }
            }
        }
    }
    private void addReferencedResource(IBaseResource r){
        if( this.resources == null ) {
            this.resources = new ArrayList<>();
        }
        this.resources.add(r);
    }
    /**
     * Yields null instead of an empty list when no entry produced a resource.
     */
    public ArrayList<IBaseResource> getReferencedResources() { return this.resources; }
    //****************************** METHODS - END ******************************
    //****************************** CHECK-MANDATORY ******************************
    @Override
    protected void checkMandatory() throws SException {
        try{
            if( !this.resource.hasStatus() ) {
                throw new RuntimeException("List resource requires status value");
            }
            if( !this.resource.hasMode() ) {
                throw new RuntimeException("List resource requires mode value");
            }
            // Every present entry needs an item; no entries at all is accepted.
            if( this.resource.hasEntry() ) {
                this.resource.getEntry().stream().forEach(
                        X -> {
                            if( !X.hasItem() ) {
                                throw new RuntimeException("List resource requires entry.item value");
                            }
                        }
                );
            }
        }catch(RuntimeException e){
            // Rewrapping turns every failure above, including one thrown from inside the forEach
            // lambda, into MandatoryResourceValueNull, so init treats it as a missing mandatory
            // value.
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull,e.getMessage(),this.getClass().getSimpleName());
        }
    }
    //****************************** CHECK-MANDATORY - END ******************************
}
