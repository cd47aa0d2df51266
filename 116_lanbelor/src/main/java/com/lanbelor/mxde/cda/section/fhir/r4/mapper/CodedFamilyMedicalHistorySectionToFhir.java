/*
 * Builds a FHIR R4 List resource from a CDA coded family medical history section, with one List
 * entry for each ObservationOrganizer entry that maps to a resource. All work happens in the
 * constructor: it stores its inputs and calls init, which picks the "List" configuration out of
 * the section configuration map, runs the field mappers in a fixed order, and then runs the
 * mandatory and FHIRPath checks. Each organizer is handed to FamilyMemberHistoryToFhir with the
 * entry configuration. The resource that mapper produces, plus any resources it references, are
 * collected for getReferencedResources. When mapping fails, the inherited resource field can end
 * up null, so callers must expect that.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.section.CodedFamilyMedicalHistorySection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.FamilyMemberHistoryToFhir;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.FamilyMemberHistory;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Reference;

public class CodedFamilyMedicalHistorySectionToFhir extends ResourceMapper<ListResource>
{
    //****************************** VARIABLES ******************************
    private CodedFamilyMedicalHistorySection section;
    /**
     * Shared conversion context. It supplies the patient reference, is passed to the inherited
     * labelling methods, and is handed to every entry mapper.
     */
    private MXDEHolder holder;
    private Map<String, FhirResourceCfgImpl> sectionCfg;
    /**
     * The "List" configuration chosen from sectionCfg. It stays null when sectionCfg is null or
     * has no List entry; every mapper then calls the converter with a null configuration.
     */
    private FhirResourceCfgImpl resourceCfg;
    /**
     * Configuration for ObservationOrganizer to FamilyMemberHistory entries, read from
     * resourceCfg. It is null whenever resourceCfg is null, and is passed on as null in that case.
     */
    private FhirResourceCfgImpl entryCfg;
    /**
     * Created lazily by addReferencedResource, so it stays null when no entry produced a resource.
     */
    private ArrayList<IBaseResource> resources;
    private STL stl;

    //****************************** VARIABLES - END ******************************
    //****************************** CONSTRUCTORS ******************************
    public CodedFamilyMedicalHistorySectionToFhir(CodedFamilyMedicalHistorySection section, MXDEHolder holder,
                                                  Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException
    {
        this.resource = new ListResource();
        this.section = section;
        this.holder = holder;
        this.sectionCfg = sectionCfg;
        this.stl = stl;
        // The whole mapping runs during construction, so the resource is built (or nulled) by the
        // time the constructor returns. init needs section, holder, sectionCfg and stl to be
        // assigned first.
        this.init();
    }
    //****************************** CONSTRUCTORS - END ******************************
    //****************************** METHODS ******************************
    private void init() throws SException {
        try{
            // Opens a log part that the finally block closes with stopActPart, so the pair stays
            // balanced on every exit path, including a rethrow.
            this.stl.startPart(this.getClass(), "init");
            // A section without an id logs an empty string instead of dereferencing null.
            this.stl.info("Mapping CDA section id: " + (this.section.getId() != null ? this.section.getId().getExtension() : ""));
            // Resource Configuration
            if(this.sectionCfg != null)
            {
                this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg("List", this.sectionCfg);
                if(this.resourceCfg != null) {
                    this.entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(ObservationOrganizer.class, FamilyMemberHistory.class, this.resourceCfg);
                }
            }
            // Resource Mapping
            this.mapId();
            super.addConfidentialityCodeSecurityLabel(this.holder);
            super.mapXdsUniqueIdAsExtension(holder);
            this.mapPatientReference();
            this.mapCode();
            this.mapStatus();
            this.mapMode();
            this.mapTitle();
            this.mapDate();
            this.mapFamilyMemberHistory();
            // Checks
            this.checkMandatory();
            this.checkFhirPath(stl);
        }catch(SException sE){
            // A missing mandatory value discards the whole List. The configured flag decides
            // whether the exception reaches the caller or is only logged as a warning.
            if(sE.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
                this.resource = null;
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException()) {
                    throw sE;
                } else {
                    this.stl.warn(sE);
                }
            }else{
                // Any other SException is logged as an error, but the resource built so far is
                // kept.
                this.stl.addException(STLLevel.ERROR, new STLException(sE));
            }
        }catch(Exception e){
            // Unexpected exceptions are logged and drop the resource. This includes an
            // IllegalArgumentException raised when a converter result is not an enum constant
            // name.
            this.stl.addException(STLLevel.ERROR, new STLException(e));
            this.resource = null;
        } finally {
            this.stl.stopActPart();
        }
    }
    private void mapPatientReference()
    {
        // List.subject is left unset when the holder has no patient reference.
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
            // Every section.getCode() access is guarded, so a section without a code passes nulls
            // to the converter together with the code configuration. A CodeSystemException leaves
            // List.code unset and is only logged as a warning.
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
            // The default "CURRENT" goes to the converter with the status configuration. The
            // result must equal an enum constant name exactly for valueOf; for example, "CURRENT"
            // gives ListStatus.CURRENT. A null result leaves status unset, which checkMandatory
            // then rejects.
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
            // Same scheme as for status, with the default "SNAPSHOT" read against the "mode"
            // configuration entry. A null result leaves mode unset, which checkMandatory rejects.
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
            // The section title is passed through the string configuration. hasTitle guards the
            // log line, so an empty or null result is not reported as set.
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
        // List.date is the time of conversion, not a date taken from the CDA section.
        this.resource.setDate(new Date());
        this.stl.debug("setting List.date = " + this.resource.getDate());
    }
    private void mapFamilyMemberHistory() throws SException {
        // A null or empty entry list yields a List without entries, which checkMandatory accepts.
        if( this.section.getEntryList() != null && this.section.getEntryList().size() > 0 ){
            for( Entry entry : this.section.getEntryList() ) {
                ListResource.ListEntryComponent component = new ListResource.ListEntryComponent();
                // Entries that are not ObservationOrganizer are skipped, and the component created
                // for them is discarded.
                if( entry instanceof ObservationOrganizer observationOrganizer ) {
                    FamilyMemberHistoryToFhir familyMemberHistoryToFhir = new FamilyMemberHistoryToFhir(
                            observationOrganizer,
                            this.holder,
                            this.entryCfg,
                            this.stl);
                    // When the entry mapper produced no resource, neither a List entry nor any
                    // referenced resource is added for that organizer.
                    if(familyMemberHistoryToFhir.getResource() != null) {
                        Reference ref = ReferenceCreator.createReference(familyMemberHistoryToFhir.getResource());
                        component.setItem(ref);
                        // The entry date is also the conversion time.
                        component.setDate(new Date());
                        this.resource.addEntry(component);
                        // add referenced resource
                        this.addReferencedResource(familyMemberHistoryToFhir.getResource());
                        if(familyMemberHistoryToFhir.getReferencedResources() != null){
                            for(IBaseResource r : familyMemberHistoryToFhir.getReferencedResources() ) {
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
     * Returns null rather than an empty list when nothing was collected.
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
            // Each entry must carry an item; a List with no entries passes this check.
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
            // Every failure above, including one thrown inside the forEach lambda, becomes the
            // MandatoryResourceValueNull case, which init handles by discarding the resource.
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull,e.getMessage(),this.getClass().getSimpleName());
        }
    }
    //****************************** CHECK-MANDATORY - END ******************************
}
