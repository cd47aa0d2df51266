/*
 * Builds a FHIR R4 Observation that groups the observations of a CDA organizer, and does all of
 * the mapping inside the constructor. After the inherited id, security-label and XDS steps, init
 * sets the identifiers, code, status, subject and category, and finally links the member
 * observations through hasMember. Members are first grouped by profile. Unprofiled members go one
 * at a time through ObservationMapper using this organizer's category, while each profiled group
 * becomes a single resource built by that profile's mapper. Every created child, and the resources
 * its mapper reports, accumulate in a lazily created list. Status and code are mandatory; a
 * missing one or any unexpected error nulls the resource.
 */
package com.lanbelor.mxde.cda.entry.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ObservationMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.fhir.r4.profiling.Profile;
import com.lanbelor.mxde.fhir.r4.profiling.mapper.ProfileMapper;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.DomainResource;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;

/**
 * Mapper transforming a Cda Resource Entry to a FHIR Observation. <br>
 * <b>Cda parsed resource:</b> ObservationOrganizer <br>
 * <b>FHIR resource:</b> Observation
 *
 */
public class ObservationOrganizerEntryToFhir extends ResourceMapper<Observation> {

    /**
     * Organizer being mapped; its order ids, type, status and observation list feed the mappers.
     */
    private ObservationOrganizer entry;
    private MXDEHolder holder;
    /**
     * Applied both to this Observation and to each unprofiled member; may be null, in which case
     * only the configuration decides the category.
     */
    private ObservationCategory observationCategory;
    /**
     * Stays null until the first child is added. Unprofiled members are stored followed by their
     * dependencies, and profiled resources are stored as they are built.
     */
    private ArrayList<IBaseResource> resources;
    /**
     * Supplied by the caller and handed to every member ObservationMapper.
     */
    private ArrayList<IBaseResource> resourcesForObservations;
    /**
     * May be null; each element lookup is guarded against that.
     */
    private FhirResourceCfgImpl entryCfg; 
    private FhirResourceCfgImpl entryRelCfg; 
    private STL stl;

    /**
     * The result is read from the inherited resource after construction, and it is null when
     * mapping failed.
     */
    public ObservationOrganizerEntryToFhir(ObservationOrganizer entry, MXDEHolder holder, ObservationCategory observationCategory, ArrayList<IBaseResource> resourcesForObservations, FhirResourceCfgImpl entryCfg, STL stl) throws SException {
        
        //Init resource for this mapper
        this.resource = new Observation();
        
        this.entry = entry;
        this.holder = holder;
        this.observationCategory = observationCategory;
        this.resourcesForObservations = resourcesForObservations;
        this.entryCfg = entryCfg;
        this.stl = stl;
        // Every field must be assigned before init, because each mapping step reads them.
        this.init();
    }
    
    private void init () throws SException {
        
        try {
            // The finally block closes this part whether mapping succeeds, is swallowed or is
            // rethrown.
            stl.startPart(this.getClass(), "init");

            if(entryCfg != null)
                entryRelCfg = MXDEConfigurationUtilities.getSpecificEntryRelCfg(Observation.class, entryCfg);
            
            this.mapId();
            super.addConfidentialityCodeSecurityLabel(holder);
            super.mapXdsUniqueIdAsExtension(holder);
            this.mapIdentifier();
            this.mapCode();
            this.mapStatus();
            this.mapPatientReference();
            this.mapCategory();
            // Runs last among the mappers because it appends members to the already populated
            // parent.
            this.mapRelatedObservations();
            printResource(MXDEConfiguration.getInstance().getFhirCdr().getContext(), stl);
            this.checkMandatory();
            checkFhirPath(stl);

        } catch (SException e) {
            // Only a mandatory-value failure discards the resource here; other SExceptions are
            // logged as errors and the partial resource is kept.
            if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
            {
                //Delete the partial resource to not return it as value
                resource = null;
                
                // With the global flag set, the exception propagates out of the constructor.
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
                    throw e;
                else
                {
                    stl.warn(e);
                }
            }
            else
                stl.addException(STLLevel.ERROR, new STLException(e));
        } catch (Exception e) {
            // This catch also receives the RuntimeExceptions that wrap SExceptions thrown inside
            // mapRelatedObservations.
            stl.addException(STLLevel.ERROR, new STLException(e));
            // Delete the partial resource to not return it as value
            resource = null;
        } finally {
            stl.stopActPart();
        }		
    }
    
    /**
     * Each CDA order id becomes one Identifier, with root as system and extension as value, so two
     * order ids yield two identifiers in list order. A null or empty list adds none.
     */
    private void mapIdentifier()  throws SException
    {
        ArrayList<Identifier> orderIds = entry.getOrderIdList();
        if(orderIds == null || orderIds.isEmpty())
            return;
        
        orderIds.stream().forEach(id -> {
            org.hl7.fhir.r4.model.Identifier identifier = new org.hl7.fhir.r4.model.Identifier();
            identifier.setSystem(id.getRoot());
            identifier.setValue(id.getExtension());
            // Every identifier gets the same type coding, which carries only a system, with null
            // code and display.
            identifier.setType(
                    CodeableConceptCreator.createCodeableConcept(
                            CodingCreator.createCoding("urn:ihe:iti:xds:2013:accession", null, null)));
            
            resource.addIdentifier(identifier);
        });
    }
    
    /**
     * Code comes from the organizer's type; each part is passed as null when the type is absent,
     * and the configuration decides the result. If no code results, checkMandatory rejects the
     * resource.
     */
    private void mapCode () throws SException
    {
        try {
            CodeableConceptDataTypeCfgImpl codeCC = null;
            if(entryCfg != null)
                codeCC = (CodeableConceptDataTypeCfgImpl) entryCfg.getCI("code");
            
            resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                    ((entry.getType() != null ) ? entry.getType().getCode() : null),
                    ((entry.getType() != null ) ? entry.getType().getDisplay() : null),
                    ((entry.getType() != null ) ? entry.getType().getCodeSystem() : null), 
                    ((entry.getType() != null ) && entry.getType().getTranslation() != null ? entry.getType().getTranslation().getDisplayName() : null), 
                            1, stl));

            stl.debug("setting Observation.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));
        } catch (CodeSystemException e) {
            // TODO Make the exception optional (configurable)
            stl.warn(e);
        }
    }
    
    /**
     * Unlike the family history mapper, this does not lowercase the value, so the configured
     * mapping must yield the exact FHIR code, for example "final". A null result leaves status
     * unset, and checkMandatory then reports it.
     */
    private void mapStatus () throws SException
    {
        try {
            CodeDataTypeCfgImpl statusCfg = null;
            if(entryCfg != null)
                statusCfg = (CodeDataTypeCfgImpl) entryCfg.getCI("status");

            String statusCode = entry.getStatusCode() != null ? entry.getStatusCode().toString() : null;
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, statusCode, stl);

            if (val != null ) {
                resource.setStatus(Observation.ObservationStatus.fromCode(val));
                stl.debug("setting Observation.status = " + resource.getStatus().name());
            }
        } catch (CodeSystemException e) {
            // TODO Make the exception optional (configurable)
            stl.warn(e);
        } 
    }
    
    /**
     * Subject is optional for this resource; it is not checked as mandatory.
     */
    private void mapPatientReference() {
        
        if (holder.getPatientRef() != null) {
            stl.debug("setting Observation.subject = " + holder.getPatientRef().getReference());
            resource.setSubject(holder.getPatientRef());
        }
    }
    
    /**
     * Category comes from the constructor argument rather than from the CDA entry, and the
     * translation argument is always null.
     */
    private void mapCategory () throws SException
    {
        try {
            CodeableConceptDataTypeCfgImpl codeCC = null;
            if(entryCfg != null)
                codeCC = (CodeableConceptDataTypeCfgImpl) entryCfg.getCI("category");
            
            resource.addCategory(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                    (observationCategory != null ? observationCategory.toCode() : null),
                    (observationCategory != null ? observationCategory.getDisplay() : null),
                    (observationCategory != null ? observationCategory.getSystem() : null),
                    null,
                    1,
                    stl));

            stl.debug("setting Observation.category = " + CDA2FHIRConfiguration.printCodeableConceptList(resource.getCategory()));
        } catch (CodeSystemException e) {
            // TODO Make the exception optional (configurable)
            stl.warn(e);
        }
    }
    
    /**
     * returnEntriesForProfiling splits the member list by profile. The NONE group is mapped member
     * by member; each other group yields one resource that is linked through hasMember.
     */
    private void mapRelatedObservations () throws SException
    {
        ArrayList<Reference> refs = new ArrayList<Reference>();

        if (entry.getObservationList() != null) {
            stl.debug("mapping related Observations of list size = " + entry.getObservationList().size());
            
            stl.debug("Checking for Profiled Obervations");
            Map<Profile, List<Entry>> entryList = this.returnEntriesForProfiling(entry.getObservationList(), stl);
            
            entryList.forEach((profile, entries) -> {
                
                // Non profiled Observation
                if (profile.equals(Profile.NONE)) {
                    for (Entry o : entries) {
                        Reference ref = null;
                        try {
                            ref = mapObservation((com.lanbelor.cda.base.data.entry.Observation) o);
                        } catch (SException e) {
                            // The lambda cannot throw the checked SException, so it is wrapped; it
                            // then aborts the remaining groups and reaches init's generic catch,
                            // which discards the resource.
                            throw new RuntimeException(e);
                        }
                        if (ref != null) {
                            stl.debug("adding Observation reference = " + ref.getReference());
                            resource.addHasMember(ref);
                            refs.add(ref);
                        }
                    }
                } else {
                    // Profiled Observation
                    ProfileMapper profileMapper = null;
                    // The profile itself supplies the mapper that turns its whole group of entries
                    // into one resource.
                    profileMapper = profile.getProfileMapperClass();
                    DomainResource profiledResource = null;
                    try {
                        profiledResource = profileMapper.init(entries, holder, stl);
                    } catch (SException e) {
                       throw new RuntimeException(e);
                    }
                    
                    // A profiled resource is recorded and linked without a null check, unlike the
                    // unprofiled path.
                    addResourceToList(profiledResource);
                    
                    Reference ref = ReferenceCreator.createReference(profiledResource);
                    resource.addHasMember(ref);
                }
            });
        }
    }
    
    /**
     * Uses this organizer's category for the child. The child's resource is added before the
     * resources it references, and a null reference is returned when the child mapper produced no
     * resource.
     */
    private Reference mapObservation(com.lanbelor.cda.base.data.entry.Observation observation)  throws SException {
        
        ObservationMapper observationMapper = new ObservationMapper(observation, observationCategory, resourcesForObservations, holder, entryRelCfg, stl);
        Reference ref = null;
        
        if (observationMapper.getResource() != null) {

            addResourceToList(observationMapper.getResource());
            ref = ReferenceCreator.createReference(observationMapper.getResource());
          
            
            // Add any resources referenced by the child
            if (observationMapper.getReferencedResources() != null) 
                addExternalResourcesToList(observationMapper.getReferencedResources());
        }
        return ref;
    }
    
    /**
     * Creates the list on first use.
     */
    private void addResourceToList(IBaseResource r) {
        
        if (resources == null)
            resources = new ArrayList<IBaseResource> ();
        
        resources.add(r);
    }
    
    private void addExternalResourcesToList(List<IBaseResource> rl) {
        
        for (IBaseResource r : rl)
            addResourceToList(r);
    }
    
    /**
     * Returns null when no member produced a resource, so callers must handle null.
     */
    public ArrayList<IBaseResource> getReferencedResources () {
        return resources;
    }
    
    /**
     * The first missing value raises a RuntimeException, which becomes one SException tagged
     * MandatoryResourceValueNull, the tag that init recognizes. Components are checked only when
     * present, and this class adds none.
     */
    @Override
    public void checkMandatory() throws SException {
       try {
            // Check Mandatories
            if (!resource.hasStatus())
                throw new RuntimeException("Observation Resource does not contain the mandatory value Status");
            if (!resource.hasCode())
                throw new RuntimeException("Observation Resource does not contain the mandatory value Code");
            if (resource.hasComponent())
                resource.getComponent().forEach(X -> {
                if (!X.hasCode())
                    throw new RuntimeException("Observation Resource does not contain the mandatory value component.code");
                });
            
       } catch (RuntimeException e) {
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
        } 
    }

}
