/*
 * Builds a FHIR R4 FamilyMemberHistory from a parsed CDA observation organizer, and does all of
 * the mapping inside the constructor. The constructor stores its inputs, and then init runs a
 * fixed sequence of mappers that each write onto the inherited resource. Each contained
 * observation goes through ObservationMapper. The resulting Observation, and any resources it
 * references, are collected into a lazily created list exposed by getReferencedResources, and a
 * reference to each Observation is added as a reason reference. Afterwards the mandatory fields
 * are checked. A failed check or an unexpected error leaves the resource null, and a failed
 * mandatory check is rethrown only when the global configuration asks for it.
 */
package com.lanbelor.mxde.cda.entry.fhir.r4.mapper;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ObservationMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.FamilyMemberHistory;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;

/**
 * Mapper transforming a Cda Resource Entry to a FHIR FamilyMemberHistory. <br>
 * <b>Cda parsed resource:</b> ObservationOrganizer
 * <br><b>FHIR resource:</b> FamilyMemberHistory
 *
 */
public class FamilyMemberHistoryToFhir extends ResourceMapper<FamilyMemberHistory>{

    /**
     * Organizer being mapped; its status code, subject and observation list feed the mapping
     * steps.
     */
    private ObservationOrganizer entry;
    /**
     * Supplies the patient reference, and is also passed to the inherited security-label and XDS
     * extension helpers.
     */
    private MXDEHolder holder;
    /**
     * Stays null until the first child resource is added; it then holds each Observation created
     * here, each followed by the resources that Observation references.
     */
    private ArrayList<IBaseResource> resources;
    /**
     * Handed unchanged to every ObservationMapper created in mapObservation.
     */
    private ArrayList<IBaseResource> resourcesForObservations;
    /**
     * Per-resource configuration and may be null; each mapper then passes a null element
     * configuration to CDA2FHIRConfiguration.
     */
    private FhirResourceCfgImpl entryCfg; 
    /**
     * Observation-specific child configuration derived in init; it remains null when entryCfg is
     * null.
     */
    private FhirResourceCfgImpl entryRelCfg; 
    private STL stl;

    /**
     * Callers read the result from the inherited resource after construction, and it is null if
     * mapping failed.
     */
    public FamilyMemberHistoryToFhir(ObservationOrganizer entry, MXDEHolder holder, FhirResourceCfgImpl entryCfg, STL stl) throws SException {
        
        //Init resource for this mapper
        this.resource = new FamilyMemberHistory();
        
        this.entry = entry;
        this.holder = holder;
        this.entryCfg = entryCfg;
        this.stl = stl;
        // Every field must be assigned before init, because each mapping step reads them.
        this.init();
    }
	
    private void init () throws SException {
        
        try {
            // The finally block closes this log part on success, on a swallowed error and on a
            // rethrow alike.
            stl.startPart(this.getClass(), "init");
            
            //Extract specific child configuration if possible
            if (entryCfg != null)
                entryRelCfg = MXDEConfigurationUtilities.getSpecificEntryRelCfg(Observation.class, entryCfg);
            
            // checkMandatory and checkFhirPath must run after every mapper, since they inspect the
            // values those mappers set.
            this.mapId();
            super.addConfidentialityCodeSecurityLabel(holder);
            super.mapXdsUniqueIdAsExtension(holder);
            this.mapStatus();
            this.mapPatientReference();
            this.mapName();
            this.mapRelationship();
            this.mapSex();
            this.mapRelatedObservations();
            printResource(MXDEConfiguration.getInstance().getFhirCdr().getContext(), stl);
            this.checkMandatory();
            checkFhirPath(stl);

        } catch (SException e) {
            // Only the mandatory-value failure gets this treatment; any other SException is logged
            // as an error and the partially built resource is kept.
            if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
            {
                //Delete the partial resource to not return it as value
                resource = null;
                
                // When the flag is set, the exception leaves the constructor after the finally
                // block has closed the log part.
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
            // Any other failure, including runtime errors from the mappers, is logged and the
            // resource is discarded, and the constructor returns normally.
            stl.addException(STLLevel.ERROR, new STLException(e));
            // Delete the partial resource to not return it as value
            resource = null;
        } finally {
            stl.stopActPart();
        }
    }
    
    /**
     * The status code's string form goes through the configured code mapping, and the result is
     * lowercased before fromCode, so a mapped "COMPLETED" becomes "completed". A null result
     * leaves status unset, which checkMandatory then reports. An unrecognized code makes fromCode
     * throw, and that exception is handled by init's generic catch.
     */
    private void mapStatus () throws SException
    {
        try {
            CodeDataTypeCfgImpl statusCfg = null;
            if(entryCfg != null)
                statusCfg = (CodeDataTypeCfgImpl) entryCfg.getCI("status");
            
            // A missing CDA status code is passed as null and left to the configuration to
            // resolve.
            String val = CDA2FHIRConfiguration.returnCodeDtValue (statusCfg, (entry.getStatusCode() != null ) ? entry.getStatusCode().toString() : null, stl);

            if (val != null ) {

                resource.setStatus(FamilyMemberHistory.FamilyHistoryStatus.fromCode(val.toLowerCase()));
                stl.debug("setting FamilyMemberHistory.status = " + resource.getStatus().name());
            }
        } catch (CodeSystemException e) {
            // TODO Make the exception optional (configurable)
            stl.warn(e);
        } 
    }
    
    private void mapPatientReference() {
        
        // Without a patient reference in the holder the patient stays unset, which checkMandatory
        // then reports.
        if (holder.getPatientRef() != null) {
            stl.debug("setting FamilyMemberHistory.subject = " + holder.getPatientRef().getReference());
            resource.setPatient(holder.getPatientRef());
        }
    }
    
    private void mapName() {
        
        // Name is optional; it is left unset when the organizer has no subject.
        if (entry.getSubject() != null) {
            resource.setName(entry.getSubject().getName());
            stl.debug("setting FamilyMemberHistory.name = " + resource.getName() );
        }
    }
    
    private void mapRelationship() throws SException {
        
        if (entry.getSubject()    != null) {
            try {
                // Relationship comes from the subject's type code; the translation's display name
                // is passed only when a translation exists.
                ConceptDescriptor relationshipType = entry.getSubject().getSubjectType();
                CodeableConceptDataTypeCfgImpl codeCC = null;
                if(entryCfg != null)
                    codeCC = (CodeableConceptDataTypeCfgImpl) entryCfg.getCI("relationship");
                
                // A missing subject type leaves the relationship unset, which checkMandatory then
                // reports.
                if (relationshipType != null ) {
                    resource.setRelationship(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                            relationshipType.getCode(), 
                            relationshipType.getDisplay(), 
                            relationshipType.getCodeSystem(), 
                            (relationshipType.getTranslation() != null ) ? relationshipType.getTranslation().getDisplayName() : null, 
                            1, 
                            stl));
                    stl.debug("setting FamilyMemberHistory.relationship = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getRelationship())   );
                }
            } catch (CodeSystemException e) {
                // TODO Make the exception optional (configurable)
                stl.warn(e);
            }
        }
    }

    /**
     * Same conversion as mapRelationship, but from the subject's gender code with the "sex"
     * element configuration; sex is not checked as mandatory.
     */
    private void mapSex() throws SException {
        
        if (entry.getSubject() != null) {
            try {
                ConceptDescriptor gender = entry.getSubject().getGenderCode();
                CodeableConceptDataTypeCfgImpl codeCC = null;
                if(entryCfg != null)
                    codeCC = (CodeableConceptDataTypeCfgImpl) entryCfg.getCI("sex");
                
                if (gender != null)
                {
                    resource.setSex(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                            gender.getCode(), 
                            gender.getDisplay(), 
                            gender.getCodeSystem(), 
                            (gender.getTranslation() != null ) ? gender.getTranslation().getDisplayName() : null, 
                            1, 
                            stl));
                    stl.debug("setting FamilyMemberHistory.sex = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getSex())   );
                }
            } catch (CodeSystemException e) {
                // TODO Make the exception optional (configurable)
                stl.warn(e);
            }
        }      
    }
    
    /**
     * Each organizer observation is mapped in list order, and each Observation produced is linked
     * as a reason reference. Observations whose mapper left no resource are skipped without error.
     */
    private void mapRelatedObservations () throws SException
    {
        ArrayList<Reference> refs = new ArrayList<Reference>();
        Reference ref;        

        if (entry.getObservationList() != null) {
            stl.debug("mapping related FamilyMemberHistory of list size = " + entry.getObservationList().size());
            for (com.lanbelor.cda.base.data.entry.Observation o : entry.getObservationList()) {
                ref = mapObservation(o);

                if (ref != null) {
                    stl.debug("adding FamilyMemberHistory reference = " + ref.getReference());
                    resource.addReasonReference(ref);
                    refs.add(ref);
                }
            }
        }
    }

    /**
     * The child category is always SOCIALHISTORY. The child resource is added before the resources
     * it references, so the list reads parent, then its dependencies.
     */
    private Reference mapObservation(com.lanbelor.cda.base.data.entry.Observation observation) throws SException {
        
        ObservationMapper observationMapper = new ObservationMapper(observation, ObservationCategory.SOCIALHISTORY, resourcesForObservations, holder, entryRelCfg, stl);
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
     * Returns null when no child observation produced a resource, so callers must handle null.
     */
    public ArrayList<IBaseResource> getReferencedResources () {
        return resources;
    }
    
    /**
     * The first missing value raises a RuntimeException, which is converted into one SException
     * tagged MandatoryResourceValueNull, the tag that init recognizes. Conditions are checked only
     * when present, and this class adds none.
     */
    @Override
    protected void checkMandatory() throws SException {
        try {
            // Check Mandatories
            if (!resource.hasStatus())
                throw new RuntimeException("FamilyMemberHistory Resource does not contain the mandatory value Status");
            if (!resource.hasPatient())
                throw new RuntimeException("FamilyMemberHistory Resource does not contain the mandatory value Patient");
            if (!resource.hasRelationship())
                throw new RuntimeException("FamilyMemberHistory Resource does not contain the mandatory value Relationship");
            if (resource.hasCondition())
                resource.getCondition().stream().forEach(X -> {
                if (!X.hasCode())
                    throw new RuntimeException("FamilyMemberHistory Resource does not contain the mandatory value Condition.code");
                });
            
       } catch (RuntimeException e) {
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
        } 
    }

}
