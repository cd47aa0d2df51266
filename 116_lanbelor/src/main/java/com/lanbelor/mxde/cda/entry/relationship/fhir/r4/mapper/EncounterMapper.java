/*
 * Builds a FHIR R4 Encounter from a CDA EncompassingEncounter and an optional resource
 * configuration. Each constructor creates an empty Encounter and runs init, which fills it step by
 * step: identifiers, status, patient subject, class and period. checkMandatory then checks the
 * result, and the catch blocks in init decide whether the resource survives. Status and class come
 * from the source data first, then from encounterCfg, so a null encounterCfg changes both
 * outcomes. Callers read the result through getEncounter, which may return null after a failed
 * mapping.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodingDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Location;
import org.hl7.fhir.r4.model.Reference;

/**
 * Maps a DataType {@link EncompassingEncounter} to a FHIR {@link Encounter} resource.
 */
public class EncounterMapper extends ResourceMapper<Encounter> {

    private EncompassingEncounter encompassingEncounter;
    private Reference patientRef;
    /**
     * Optional mapping rules looked up by element name ("status", "class"); when null, status
     * falls back to UNKNOWN and class can only come from the source code.
     */
    private FhirResourceCfgImpl encounterCfg;

    private STL stl;

    /**
     * Leaves patientRef and encounterCfg null, so the Encounter gets no subject and its status is
     * always UNKNOWN.
     */
    public EncounterMapper(EncompassingEncounter encompassingEncounter, STL stl) throws SException {
        this.resource = new Encounter();
        this.encompassingEncounter = encompassingEncounter;
        this.stl = stl;
        init();
    }

    /**
     * Constructor for mapping DataType {@link EncompassingEncounter}.
     *
     * @param encompassingEncounter holds the DataType which should be mapped.
     * @param patientRef reference to the Patient used as Encounter.subject.
     * @param encounterCfg holds specific mapping information.
     * @param stl to handle Exceptions or log behavior.
     * @throws SException if the mapping of all mandatory attributes failed.
     */
    public EncounterMapper(EncompassingEncounter encompassingEncounter, Reference patientRef, FhirResourceCfgImpl encounterCfg, STL stl) throws SException {
        // Fields must be assigned before init, because every map step reads them.
        this.resource = new Encounter();
        this.encompassingEncounter = encompassingEncounter;
        this.patientRef = patientRef;
        this.encounterCfg = encounterCfg;
        this.stl = stl;
        init();
    }

    /**
     * Handles the mapping before and at the same time the nonNull handling.
     *
     * @throws SException if the mapping of all mandatory attributes failed.
     */
    private void init() throws SException {
        try {
            // Opens a log part that the finally block closes, even when a mapping step throws.
            stl.startPart(getClass(), "init");
            mapId();
            mapIdentifier();
            mapStatus();
            mapPatientReference();
            mapClass();
            mapPeriod();
            mapLocation();
            // Runs last because it inspects what the earlier steps wrote into resource.
            checkMandatory();
        } catch (SException e) {
            // Only the mandatory-check failure raised by checkMandatory lands here; the resource
            // is dropped, and the exception is rethrown only when the global configuration demands
            // it, otherwise it is swallowed without logging.
            if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
                resource = null;
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException()) {
                    throw e;
                }
            } else {
                // Any other SException is logged but the partly mapped resource is kept.
                stl.addException(STLLevel.ERROR, new STLException(e));
            }
        } catch (Exception e) {
            // Unexpected failures, such as a ClassCastException from a configuration cast or an
            // unknown status name, are logged and the resource is discarded.
            stl.addException(STLLevel.ERROR, new STLException(e));
            resource = null;
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * Map the {@link com.lanbelor.cda.base.data.Identifier} list of {@link EncompassingEncounter} to Identifier.
     */
    private void mapIdentifier() {
        List<Identifier> identifiers = null;
        if (encompassingEncounter.getEncounterIdList() != null) {
            identifiers = new ArrayList<>();
            for (com.lanbelor.cda.base.data.Identifier identifier : encompassingEncounter.getEncounterIdList()) {
                // An entry needs both root and extension; for example, three ids where one lacks
                // an extension yield two Identifiers.
                if (identifier != null && identifier.getRoot() != null && identifier.getExtension() != null)
                    identifiers.add(IdentifierCreator.createIdentifier(identifier.getRoot(), identifier.getExtension()));
            }
        }
        // If the list is null or every entry was skipped, Encounter.identifier is left untouched
        // rather than set to an empty list.
        if (identifiers != null && !identifiers.isEmpty()) {
            resource.setIdentifier(identifiers);
        }
    }

    /**
     * Map the status to EncounterStatus if this attribute exists otherwise if the default is available.
     * Furthermore if the attribute is mandatory and not exists we set EncounterStatus.UNKNOWN.
     * -- CodeSystem {http://hl7.org/fhir/ValueSet/encounter-status}
     */
    private void mapStatus() {
        if (encounterCfg != null) {
            try {
                // A null result leaves status unset, which later makes checkMandatory fail.
                CodeDataTypeCfgImpl statusCodeCfg = (CodeDataTypeCfgImpl) encounterCfg.getCI("status");
                if (statusCodeCfg != null) {
                    // An explicit value wins over the default; for example, "in-progress" becomes
                    // "INPROGRESS" and maps to EncounterStatus.INPROGRESS.
                    if (statusCodeCfg.getValue() != null) {
                        // valueOf needs the exact constant name after upper-casing and removing hyphens, and throws
                        // IllegalArgumentException otherwise; that exception is not caught here.
                        resource.setStatus(Encounter.EncounterStatus.valueOf(statusCodeCfg.getValue().toUpperCase().replace("-", "")));
                    } else if (statusCodeCfg.getDefaultValue() != null) {
                        resource.setStatus(Encounter.EncounterStatus.valueOf(statusCodeCfg.getDefaultValue().toUpperCase().replace("-", "")));
                    }
                    // Applies only when neither value nor default produced a status, so a
                    // configured status is never overwritten.
                    if (!resource.hasStatus() && statusCodeCfg.isMandatory()) {
                        resource.setStatus(Encounter.EncounterStatus.UNKNOWN);
                    }
                }
            } catch (CodeSystemException e) {
                // A lookup failure only warns, leaving status unset for checkMandatory to catch.
                stl.warn(e);
            }
        } else {
            // Without a configuration, status is mandatory in FHIR, so UNKNOWN is set to satisfy
            // checkMandatory.
            resource.setStatus(Encounter.EncounterStatus.UNKNOWN);
        }
    }

    /**
     * Add the Patient as reference to Encounter.subject.
     */
    private void mapPatientReference() {
        if (patientRef != null) {
            resource.setSubject(patientRef);
        }
    }

    /**
     * Map the class Code in CodingDataType to Coding. If no code is present, the single default Coding of the
     * configured CodeableConceptDataType is used.
     */
    private void mapClass() {
        // A code with a value in the source data takes precedence over any configured default.
        if (encompassingEncounter.getCode() != null && encompassingEncounter.getCode().hasValue()) {
            resource.setClass_(CodingCreator.createCoding(encompassingEncounter.getCode().getCode(),
                    encompassingEncounter.getCode().getCodeSystem(),
                    encompassingEncounter.getCode().getDisplay()));
        } else if (encounterCfg != null) {
            try {
                CodeableConceptDataTypeCfgImpl classCC = (CodeableConceptDataTypeCfgImpl) encounterCfg.getCI("class");
                // Encounter.class is single-valued, so two or more configured codings are
                // rejected; the exception is caught below as a warning and class stays unset.
                if (classCC != null && classCC.getCodings() != null && classCC.getCodings().size() > 1)
                    throw new CodeSystemException("Encounter.class has too many CodingDataTypes. Encounter.class is 1..1 relationship.");
                if (classCC != null && classCC.getCodings() != null && !classCC.getCodings().isEmpty()) {
                    // Exactly one coding remains here; its default code, system and display become
                    // the class.
                    CodingDataTypeCfgImpl classCode =  (CodingDataTypeCfgImpl) classCC.getCodings().get(0);
                    resource.setClass_(CodingCreator.createCoding(classCode.getDefaultCode(),
                            classCode.getDefaultSystem(),
                            classCode.getDefaultDisplay()));
                }
            } catch (CodeSystemException e) {
                stl.warn(e);
            }
        }
    }

    private void mapPeriod() {
        // Admission and discharge times are passed through as they stand, so either may be null.
        resource.setPeriod(PeriodCreator.createPeriod(encompassingEncounter.getAdmitDateTime() != null ? encompassingEncounter.getAdmitDateTime() : null,
                                                      encompassingEncounter.getDischargeDateTime() != null ? encompassingEncounter.getDischargeDateTime() : null));
    }

    private void mapLocation() {
        List<Reference> location = new ArrayList<>();
        Encounter.EncounterLocationComponent elC = new Encounter.EncounterLocationComponent();
        Location locationResource = new Location();
        Address address = new Address();
    }

    /**
     * Returns null when init discarded the resource.
     */
    public Encounter getEncounter() {
        return resource;
    }

    /**
     * Checks the FHIR-required elements of the mapped Encounter: status and class are always
     * required, while statusHistory.period, classHistory.class and period, diagnosis.condition and
     * location.location are required only for entries that exist. Each failed check throws a
     * RuntimeException, which also escapes the forEach lambdas. The catch turns it into an
     * SException with MandatoryResourceValueNull, the info value init tests for. Any other
     * RuntimeException raised while reading the resource is wrapped the same way.
     */
    @Override
    public void checkMandatory() throws SException {
        try {
            if (!resource.hasStatus()) {
                throw new RuntimeException("Encounter Resource does not contain the mandatory value status");
            }
            if (resource.hasStatusHistory()) {
                resource.getStatusHistory().forEach(X -> {
                    if (!X.hasPeriod()) {
                        throw new RuntimeException("Encounter Resource does not contain the mandatory value statusHistory.period");
                    }
                });
            }
            if (!resource.hasClass_()) {
                throw new RuntimeException("Encounter Resource does not contain the mandatory value class");
            }
            if (resource.hasClassHistory()) {
                resource.getClassHistory().forEach(X -> {
                    if (!X.hasClass_()) {
                        throw new RuntimeException("Encounter Resource does not contain the mandatory value classHistory.class");
                    }
                    if (!X.hasPeriod()) {
                        throw new RuntimeException("Encounter Resource does not contain the mandatory value classHistory.period");
                    }
                });
            }
            if (resource.hasDiagnosis()) {
                resource.getDiagnosis().forEach(X -> {
                    if (!X.hasCondition()) {
                        throw new RuntimeException("Encounter Resource does not contain the mandatory value diagnosis.condition");
                    }
                });
            }
            if (resource.hasLocation()) {
                resource.getLocation().forEach(X -> {
                    if (!X.hasLocation()) {
                        throw new RuntimeException("Encounter Resource does not contain the mandatory value location.location");
                    }
                });
            }
        } catch (RuntimeException e) {
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
        }
    }
}
