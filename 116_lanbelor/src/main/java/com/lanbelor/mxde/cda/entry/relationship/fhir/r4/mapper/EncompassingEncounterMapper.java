/*
 * Builds one FHIR R4 Encounter from a CDA encompassing encounter, and does all of the work inside
 * the constructor. The constructor calls init, which fills the resource step by step and then
 * validates it. Identifiers, class and period come from the CDA data. Status comes from
 * configuration with FINISHED as its input, and the subject is the holder's patient reference.
 * When the CDA facility has a location, a new Location resource is built, referenced from the
 * Encounter and kept in a list that callers read through getReferencedResources. A failed
 * mandatory check leaves the resource null.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Addr;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Location;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.AddressCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodingDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.Identifier;

/**
 * <p>
 *   <li>
 *    Name - EncompassingEncounterMapper
 *   </li>
 *   <li>
 *    Description -
 *     Control the transformation of an CDA Encounter into an FHIR R4 Encounter resource
 *   </li>
 * </p>
 */
@SuppressWarnings("unused")
public class EncompassingEncounterMapper extends ResourceMapper<Encounter> {
    /**
     * Source CDA data read by most map steps without a null check, so a null value makes
     * mapIdentifier throw, which init catches as a generic failure and nulls the resource.
     */
    private EncompassingEncounter encompassingEncounter;
    /**
     * Extra resources created while mapping; mapLocation is the only method here that adds to it.
     */
    private ArrayList<IBaseResource> resources = new ArrayList<>();
    /**
     * Supplies the patient reference and the input for the security label and XDS extension steps.
     */
    private MXDEHolder holder;
    //Config
    private FhirResourceCfgImpl entryRelCfg;
    /**
     * Transaction log; init opens a part on it and closes it in finally, and the map steps write
     * their debug and warning messages to it.
     */
    private STL stl;

    /**
     * <p>
     *   <li>
     *    Description -
     *    The Constructor method retrieves, verifies and assigns identification values to the resource
     *   </li>
     *   <li>
     *    holder -
     *    The MXDEHolder instance containing the data to be transformed
     *   </li>
     * </p>
     *
     * @throws SException Generic exception
     */
    public EncompassingEncounterMapper(EncompassingEncounter encompassingEncounter, MXDEHolder holder, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException {
        // The resource must exist before init runs because every map step writes into it; init may
        // later set it back to null.
        resource = new Encounter();
        this.encompassingEncounter = encompassingEncounter;
        this.holder = holder;
        this.entryRelCfg = entryRelCfg;
        this.stl = stl;
        init();
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Initialize the mapping routines for the current resource
     *   </li>
     * </p>
     *
     * @throws com.lanbelor.exception.SException Generic exception
     */
    private void init() throws SException {
        try {
            // startPart is paired with stopActPart in the finally block, so the log part closes
            // whether mapping succeeds, fails softly or rethrows.
            stl.startPart(getClass(), "init");
            mapId();
            super.addConfidentialityCodeSecurityLabel(holder);
            super.mapXdsUniqueIdAsExtension(holder);
            mapIdentifier();
            mapStatus();
            mapPatientReference();
            mapClass();
            mapPeriod();
            mapLocation();
            // checkMandatory must follow all map steps because it inspects the fields they set,
            // and checkFhirPath then runs on the finished resource.
            checkMandatory();
            checkFhirPath(stl);
        } catch(SException e){
            // Only a mandatory-value failure discards the resource here; any other SException is
            // logged at error level and the partly mapped resource is kept.
            if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
                resource = null;
                // With the flag off the caller just sees a null resource; with it on, the
                // exception leaves the constructor.
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
                    throw e;
            }else {
                stl.addException(STLLevel.ERROR, new STLException(e));
            }
        }catch(Exception e){
                // Unexpected failures, such as valueOf rejecting a status name in mapStatus, are
                // logged and the resource dropped, never rethrown.
                stl.addException(STLLevel.ERROR, new STLException(e));
                resource = null;
        }finally{
            stl.stopActPart();
        }
    }

    /**
     * <p>
     *   <li>Description - Map the identifiers of the Encompassing Encounter.</li>
     *
     * </p>
     */

    private void mapIdentifier() {
        // identifiers stays null when the CDA list is null, and the final check also skips an
        // empty list, so Encounter.identifier is only set when at least one usable entry exists.
        List<Identifier> identifiers = null;

        if (encompassingEncounter.getEncounterIdList() != null) {
            identifiers = new ArrayList<>();
            for (com.lanbelor.cda.base.data.Identifier identifier : encompassingEncounter.getEncounterIdList()) {
                if (identifier != null && identifier.getRoot() != null && identifier.getExtension() != null) {
                    String system = identifier.getRoot();
                    // A root containing a dot is taken as an OID and prefixed with urn:oid: unless
                    // it already has it; for example, root 1.2.3 with extension A7 gives system
                    // urn:oid:1.2.3 and value A7, while a root without dots is used unchanged.
                    if (identifier.getRoot().contains(".") && !identifier.getRoot().startsWith("urn:oid:"))
                        system = "urn:oid:" + system;
                    identifiers.add(IdentifierCreator.createIdentifier(system, identifier.getExtension()));
                }
            }
        }
        if (identifiers != null && !identifiers.isEmpty()) {
            resource.setIdentifier(identifiers);
            stl.debug("setting Encounter.identifier = " + resource.getIdentifier());
        }
    }

    /**
     * <p>
     *   <li>
     *     Description -
     *     Calculate the status of the encounter. The encounter defaults to finished
     *   </li>
     * </p>
     *
     * @throws com.lanbelor.exception.SException Generic Exception
     */
    private void mapStatus() throws SException {
        try {
            CodeDataTypeCfgImpl statusCfg = null;
            if (entryRelCfg != null) {
                statusCfg = (CodeDataTypeCfgImpl) entryRelCfg.getCI("status");
            }
            // The configured rule gets the constant name FINISHED as input, and its result is read
            // back with valueOf, so it must be an EncounterStatus constant name such as FINISHED;
            // a lower-case code like finished would make valueOf throw.
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, Encounter.EncounterStatus.FINISHED.name(), stl);
            if (val != null) {
                resource.setStatus(Encounter.EncounterStatus.valueOf(val));
                stl.debug("setting Encounter.status = " + resource.getStatus().name());
            }
        } catch (CodeSystemException e) {
            // A code system failure only warns and leaves status unset, which checkMandatory then
            // reports as a missing mandatory value.
            stl.warn(e);
        }
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Calculate the patient related to this Encounter resource
     *   </li>
     * </p>
     */
    private void mapPatientReference() {
        if (holder.getPatientRef() != null) {
            resource.setSubject(holder.getPatientRef());
        }
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Calculate the encounter type of the resource
     *   </li>
     * </p>
     */
    private void mapClass() {
        try {
            CodingDataTypeCfgImpl classCfg = null;
            if (entryRelCfg != null) {
                classCfg = (CodingDataTypeCfgImpl) entryRelCfg.getCI("class");
            }
            // When the CDA encounter has no code, code, display and code system are all passed as
            // null and the configured class rule decides the Coding; checkMandatory then requires
            // class to be present.
            resource.setClass_(CDA2FHIRConfiguration.returnCodingDtValue(classCfg,
                    encompassingEncounter.getCode() != null? encompassingEncounter.getCode().getCode():null,
                    encompassingEncounter.getCode() != null? encompassingEncounter.getCode().getDisplay():null,
                    encompassingEncounter.getCode() != null? encompassingEncounter.getCode().getCodeSystem():null,
                    stl));
            stl.debug("setting Encounter.class = " + CDA2FHIRConfiguration.printCodingValue(resource.getClass_()));
        } catch (CodeSystemException e) {
            stl.warn(e);
        }
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Calculate the start and end dates of the Emcompassing Encounter
     *   </li>
     * </p>
     */
    private void mapPeriod() {
        // Admission and discharge times become the period start and end; either may be null.
        resource.setPeriod(PeriodCreator.createPeriod(
            encompassingEncounter.getAdmitDateTime() != null ? encompassingEncounter.getAdmitDateTime() : null,
                    encompassingEncounter.getDischargeDateTime() != null ? encompassingEncounter.getDischargeDateTime() : null));
    }

    /**
     * <p>
     *   <li>
     *     Description -
     *     Calculate the location for the Encounter
     *   </li>
     * </p>
     */
    private void mapLocation() {
        // The facility and its location must both be present; otherwise Encounter.location stays
        // unset and no Location resource is produced.
        if (encompassingEncounter.getHealthcareFacility() != null
                && encompassingEncounter.getHealthcareFacility().getLocation() != null) {

            Location encounterLocation = encompassingEncounter.getHealthcareFacility().getLocation();
            Encounter.EncounterLocationComponent encounterLocationComponent = new Encounter.EncounterLocationComponent();
            org.hl7.fhir.r4.model.Location location = new org.hl7.fhir.r4.model.Location();
            // A random UUID is the new Location's id, so each mapping run gives it a different id.
            location.setId(UUID.randomUUID().toString());
            location.setName(encounterLocation.getLocationName());
            if (encounterLocation.getAddr() != null) {
                Addr addr = encounterLocation.getAddr();
                Address address = AddressCreator.createAddress(addr.getStreetAddress(), addr.getCity(),
                        addr.getState(), addr.getPostalCode(), addr.getCountry(), Address.AddressUse.WORK);
                location.setAddress(address);
            }

            // The Encounter points at the Location through a reference built from the Location
            // object, and its location list is replaced with this single component.
            encounterLocationComponent.setLocation(ReferenceCreator.createReference(location));
            resource.setLocation(Arrays.asList(encounterLocationComponent));
            // The Location goes into resources so the caller can output it next to the Encounter.
            addResourceToList(location);
        }
    }

    private void addResourceToList(IBaseResource r) {
        resources.add(r);
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Return references to other resources in the current Encounter
     *   </li>
     * </p>
     *
     * @return ArrayList<IBaseResource>
     */
    public ArrayList<IBaseResource> getReferencedResources() {
        // Returns the internal list itself, so changes made by the caller affect this mapper's
        // list.
        return resources;
    }


    /**
     * <p>
     *   <li>
     *    Description -
     *    Check the mandatory values for the current resource
     *   </li>
     * </p>
     *
     * @throws SException Generic Exception
     */
    @Override
    protected void checkMandatory() throws SException {
        // Checks run in order and the first failure decides the message; a RuntimeException thrown
        // inside a forEach lambda leaves the stream and reaches the catch below.
        try {
            if (!resource.hasStatus())
                throw new RuntimeException("Encounter Resource does not contain the mandatory value Status");
            if (resource.hasStatusHistory()) {
                resource.getStatusHistory().stream().forEach(statusItem -> {
                    if (!statusItem.hasStatus()) throw new RuntimeException("Encounter Resource does not contain the mandatory value statusHistory.status");
                    if (!statusItem.hasPeriod()) throw new RuntimeException("Encounter Resource does not contain the mandatory value statusHistory.period");
                });
            }
            if (!resource.hasClass_())
                throw new RuntimeException("Encounter Resource does not contain the mandatory value Class");
            if (resource.hasClassHistory()) {
                resource.getClassHistory().stream().forEach(classItem -> {
                    if (!classItem.hasClass_()) throw new RuntimeException("Encounter Resource does not contain the mandatory value classHistory.class");
                    if (!classItem.hasPeriod()) throw new RuntimeException("Encounter Resource does not contain the mandatory value classHistory.period");
                });
            }
            if (resource.hasDiagnosis()) {
                resource.getDiagnosis().stream().forEach(diagnosisItem -> {
                    if (!diagnosisItem.hasCondition()) throw new RuntimeException("Encounter Resource does not contain the mandatory value diagnosis.condition");
                });
            }
            if (resource.hasLocation()) {
                resource.getLocation().stream().forEach(locationItem -> {
                    if (!locationItem.hasLocation()) throw new RuntimeException("Encounter Resource does not contain the mandatory value location.location");
                });
            }
        }catch(RuntimeException e){
            // Wrapping every failure as MandatoryResourceValueNull is what makes init null the
            // resource and apply the fail-on-mandatory setting.
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
        }
    }
}
