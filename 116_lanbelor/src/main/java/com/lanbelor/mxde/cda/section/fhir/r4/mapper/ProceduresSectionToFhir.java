/*
 * Builds one FHIR R4 List resource from an extracted procedures section while the object is being
 * constructed. init resolves the List configuration and, from it, the procedure entry
 * configuration once. It then sets id, meta, security label, XDS extension, subject, code, status,
 * mode, title and date, turns each procedure entry into a List entry, and runs the mandatory and
 * FHIRPath checks. Each procedure goes through ProcedureMapper, and its resource plus that
 * mapper's referenced resources are collected for getReferencedResources. A missing mandatory
 * value or an unchecked error sets the resource to null, while other SExceptions are only logged.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Procedure;
import com.lanbelor.cda.base.data.section.procedures.ProceduresSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ProcedureMapper;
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
import org.hl7.fhir.r4.model.Reference;

public class ProceduresSectionToFhir extends ResourceMapper<ListResource> {

    private ProceduresSection section;
    private MXDEHolder holder;
    private Map<String, FhirResourceCfgImpl> sectionCfg;
    private FhirResourceCfgImpl resourceCfg;
    /**
     * Procedure configuration resolved once in init and shared by every entry. It is null when
     * there is no section or List configuration.
     */
    private FhirResourceCfgImpl entryCfg;
    /**
     * Created on the first add, so it stays null when no procedure was mapped; it keeps insertion
     * order.
     */
    private ArrayList<IBaseResource> resources;
    private STL stl;

    public ProceduresSectionToFhir(ProceduresSection section,
                               MXDEHolder holder,
                               Map<String, FhirResourceCfgImpl> sectionCfg,
                               STL stl) throws SException {
        this.resource = new ListResource();
        this.section = section;
        this.holder = holder;
        this.sectionCfg = sectionCfg;
        this.stl = stl;
        this.init();
    }

    private void init() throws SException{
        try {
            // Opens a logging part that the finally block always closes.
            this.stl.startPart(this.getClass(), "init");

            this.stl.info("Mapping CDA section id: " +
                    (this.section.getId() != null ? this.section.getId().getExtension() : ""));

            if(sectionCfg != null) {
                // The List configuration is looked up by the resource name string, and the
                // procedure configuration is taken from inside it, so both stay null without
                // sectionCfg.
                resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg("List", sectionCfg);
                if (resourceCfg != null) {
                    entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Procedure.class, org.hl7.fhir.r4.model.Procedure.class, resourceCfg);
                }
            }

            mapId();

            this.mapMeta();

            super.addConfidentialityCodeSecurityLabel(holder);

            super.mapXdsUniqueIdAsExtension(holder);

            this.mapPatientReference();

            this.mapCode();

            this.mapStatus();

            this.mapMode();

            this.mapTitle();

            this.mapDate();

            this.mapProcedureEntry();

            // The checks run after every field is set, so they see the finished List.
            this.checkMandatory();

            checkFhirPath(this.stl);

        } catch(SException e){
            // Mandatory failures discard the resource and escape the constructor only when
            // failOnMandatoryException is set. Other SExceptions are logged and the resource is
            // kept.
            if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)){
                resource = null;
                if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
                    throw e;
            } else {
                this.stl.addException(STLLevel.ERROR, new STLException(e));
            }
        } catch(Exception e){
            // Any unchecked error, such as Enum.valueOf rejecting a status or mode name, discards
            // the resource.
            this.stl.addException(STLLevel.ERROR, new STLException(e));
            resource = null;
            return;
        } finally {
            this.stl.stopActPart();
        }
    }

    private void mapMeta(){
        // Meta gets the root of each template id, in list order, and is set only when at least one
        // template id exists.
        if(this.section.getTemplateIdList() != null && !this.section.getTemplateIdList().isEmpty()){
            this.stl.debug("setting List.meta");
            this.stl.addContent(STLLevel.TRACE, new STLContentObjToString(this.section.getTemplateIdList(), "templateIds"));
            this.resource.setMeta(MetaCreator.createMeta(this.section.getTemplateIdList().stream().map(Identifier::getRoot).collect(Collectors.toList())));
        }
    }

    private void mapPatientReference(){
        // A missing patient reference leaves subject empty, and checkMandatory here does not
        // require it.
        if(this.holder.getPatientRef() != null){
            this.stl.debug("setting List.subject = " + this.holder.getPatientRef().getReference());
            this.resource.setSubject(this.holder.getPatientRef());
        }
    }

    private void mapCode() throws SException{
        try {
            CodeableConceptDataTypeCfgImpl codeCC = null;
            if(resourceCfg != null) {
                codeCC = resourceCfg.getCI("code");
            }
            // The section code becomes List.code directly. Each part is null-guarded, so a section
            // without a code or a translation passes nulls.
            this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                    this.section.getCode() != null ? this.section.getCode().getCode() : null,
                    this.section.getCode() != null ? this.section.getCode().getDisplay() : null,
                    this.section.getCode() != null ? this.section.getCode().getCodeSystem() : null,
                    this.section.getCode() != null && this.section.getCode().getTranslation() != null ?
                            this.section.getCode().getTranslation().getDisplayName() : null,
                    1, this.stl));
            this.stl.debug("setting List.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
        } catch(CodeSystemException e){
            this.stl.warn(e);
        }
    }

    private void mapStatus() throws SException{
        try {
            CodeDataTypeCfgImpl statusCfg = null;
            if(resourceCfg != null) {
                statusCfg = resourceCfg.getCI("status");
            }
            // CURRENT is the fallback name. valueOf expects enum constant names such as CURRENT or
            // RETIRED, so a value in any other form throws and discards the resource.
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, ListResource.ListStatus.CURRENT.name(), this.stl);
            if(val != null) {
                this.resource.setStatus(ListResource.ListStatus.valueOf(val));
                this.stl.debug("setting List.status = " + this.resource.getStatus().name());
            }
        } catch(CodeSystemException e) {
            this.stl.warn(e);
        }
    }

    private void mapMode() throws SException{
        try {
            CodeDataTypeCfgImpl statusCfg = null;
            if(resourceCfg != null) {
                // Reads the "mode" configuration despite the variable name. SNAPSHOT is the
                // fallback, and the same enum-name rule applies as for status.
                statusCfg = resourceCfg.getCI("mode");
            }
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, ListResource.ListMode.SNAPSHOT.name(), this.stl);
            if(val != null) {
                this.resource.setMode(ListResource.ListMode.valueOf(val));
                this.stl.debug("setting List.mode = " + this.resource.getMode().name());
            }
        } catch(CodeSystemException e) {
            this.stl.warn(e);
        }
    }

    private void mapTitle(){
        try {
            StringDataTypeCfgImpl titleCfg = null;
            if(resourceCfg != null) {
                titleCfg = resourceCfg.getCI("title");
            }
            // The title comes from the title configuration and the section title; it is logged
            // only when one ends up set.
            String val = CDA2FHIRConfiguration.returnStringDtValue(titleCfg, this.section.getTitle());
            this.resource.setTitle(val);
            if(this.resource.hasTitle()){
                this.stl.debug("setting List.title = " + this.resource.getTitle());
            }
        } catch(CodeSystemException e){
            this.stl.warn(e);
        }
    }

    private void mapDate(){
        // List.date is the time of mapping, not a date taken from the section.
        this.resource.setDate(new Date());
        this.stl.debug("setting List.date = " + this.resource.getDate());
    }

    private void mapProcedureEntry() throws SException{
        // A null or empty entry list yields a List with no entries.
        if(this.section.getEntryList() != null && this.section.getEntryList().size() > 0){
            for(Procedure entry : this.section.getEntryList()){
                ListResource.ListEntryComponent component = new ListResource.ListEntryComponent();
                // Every entry uses the same entryCfg resolved in init.
                ProcedureMapper procedureMapper = new ProcedureMapper(entry, this.holder, this.entryCfg,this.stl);
                // A procedure whose mapper ends with a null resource is dropped, together with the
                // component created for it.
                if(procedureMapper.getResource() != null) {
                    Reference ref = ReferenceCreator.createReference(procedureMapper.getResource());
                    component.setItem(ref);
                    // Each entry takes its own timestamp while it is mapped, so it can differ
                    // slightly from List.date.
                    component.setDate(new Date());
                    this.resource.addEntry(component);
                    // The procedure resource is collected first, followed by that mapper's own
                    // referenced resources.
                    addReferencedResource(procedureMapper.getResource());
                    if(procedureMapper.getReferencedResources() != null) {
                        for (IBaseResource r : procedureMapper.getReferencedResources()) {
                            addReferencedResource(r);
                        }
                    }
                    this.stl.debug("setting List.entry = " + ref.getReference());
                }
            }
        }
    }

    private void addReferencedResource(IBaseResource r){
        // Created lazily; getReferencedResources returns null when no procedure was mapped.
        if(resources == null) resources = new ArrayList<>();
        resources.add(r);
    }

    public ArrayList<IBaseResource> getReferencedResources(){
        return resources;
    }

    @Override
    protected void checkMandatory() throws SException{
        // Only status, mode and entry items are required; subject and code are not checked. Each
        // failing rule is rewrapped below as MandatoryResourceValueNull, which init uses to
        // discard the resource.
        try {
            if(!this.resource.hasStatus())
                throw new RuntimeException("List resource requires status value");
            if(!this.resource.hasMode())
                throw new RuntimeException("List resource requires mode value");
            if(this.resource.hasEntry()){
                this.resource.getEntry().stream().forEach(X->{ if(!X.hasItem())throw new RuntimeException("List resource requires entry.item value");});
            }

        } catch(RuntimeException e){
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
        }
    }

}
