/*
 * Builds one FHIR R4 Immunization during construction from a CDA product entry, plus a status code
 * and an occurrence date supplied by the caller. init fills the id, security label, XDS extension,
 * vaccine code, patient, status and occurrence in that order. It then checks the mandatory fields
 * and the FHIRPath rules. Status, vaccine code, patient and occurrence are all required, so a
 * missing occurrence date or patient reference removes the resource. A mandatory failure nulls the
 * resource and is rethrown only when the global configuration asks for it; other failures are
 * logged.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.Date;

import org.hl7.fhir.r4.model.DateTimeType;
import org.hl7.fhir.r4.model.Immunization;

/**
 * <p>
 *   <li>
 *     Name - ImmunizationMapper
 *   </li>
 *   <li>
 *     Description - Control the transformation of an CDA Entry into an FHIR R4 Immunization Resource
 *   </li>
 * </p>
 */
@SuppressWarnings("unused")
public class ImmunizationMapper extends ResourceMapper<Immunization>{
    /**
     * Product whose medication supplies vaccineCode; mapCode dereferences it without a null check.
     */
    private Product entry;
    private MXDEHolder holder;
    /**
     * Raw status from the caller, passed through the configured status rule and then normalized in
     * mapStatus.
     */
    private String statusCode;
    /**
     * Becomes the occurrence dateTime; null leaves occurrence unset, which checkMandatory rejects.
     */
    private Date occuranceDate;
    //Config
    private FhirResourceCfgImpl entryRelCfg;
    private STL stl;

    /**
     * <p>
     *   <li>
     *     Description -
     *     The Constructor method retrieves, verifies and assigns
     *     identification values to the resource
     *   </li>
     * </p>
     *
     * @throws SException Generic exception
     */
    public ImmunizationMapper(Product entry, MXDEHolder holder, String statusCode, Date occuranceDate, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException {
        resource = new Immunization();
        this.entry = entry;
        this.holder = holder;
        this.statusCode = statusCode;
        this.occuranceDate = occuranceDate;
        this.entryRelCfg = entryRelCfg;
        this.stl = stl;
        init();
    }

    /**
     * <p>
     *   <li>
     *     Description -
     *     Initialize the mapping routines for the current resource
     *   </li>
     * </p>
     *
     * @throws SException Generic Exception
     */
    private void init() throws SException {
        try {
            stl.startPart(getClass(), "init");
            mapId();
            super.addConfidentialityCodeSecurityLabel(holder);
            super.mapXdsUniqueIdAsExtension(holder);
            mapCode();
            mapPatient();
            mapStatus();
            mapOccuranceDate();
            checkMandatory();
            checkFhirPath(stl);
        } catch (SException e) {
            // Only a mandatory failure nulls the resource; other SExceptions are logged and the
            // resource is kept as mapped so far.
            if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
                resource = null;
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
                    throw e;
            } else {
                stl.addException(STLLevel.ERROR, new STLException(e));
            }
        } catch (Exception e) {
            stl.addException(STLLevel.ERROR, new STLException(e));
            resource = null;
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * <p>
     *   <li>Description -
     *     Map the Code of vaccine product
     *   </li>
     * </p>
     */
    private void mapCode() throws SException {
        try {
            CodeableConceptDataTypeCfgImpl codeCC = null;
            if (entryRelCfg != null) {
                codeCC = (CodeableConceptDataTypeCfgImpl) entryRelCfg.getCI("vaccineCode");
            }
            // Without a medication, code, display and code system are all null; the translation's
            // display name is passed only when a translation exists.
            resource.setVaccineCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                    entry.getMedication() != null?entry.getMedication().getCode():null,
                    entry.getMedication() != null?entry.getMedication().getDisplay():null,
                    entry.getMedication() != null?entry.getMedication().getCodeSystem():null,
                    entry.getMedication() != null && entry.getMedication().getTranslation() != null?entry.getMedication().getTranslation().getDisplayName():null,
                    1, stl));
            stl.debug("setting Immunization.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getVaccineCode()));
        } catch (CodeSystemException e) {
            // A code system failure only warns and leaves vaccineCode unset, which checkMandatory
            // then rejects.
            stl.warn(e);
        }
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Calculate the patient related to this Immunization resource
     *   </li>
     * </p>
     */
    private void mapPatient() {
        if (holder.getPatientRef() != null) {
            resource.setPatient(holder.getPatientRef());
        }
    }

    /**
     * <p>
     *   <li>
     *     Description -
     *     Calculate the status of the Immunization Event
     *   </li>
     * </p>
     *
     * @throws SException Generic Exception
     */
    private void mapStatus() throws SException {
        try {
            CodeDataTypeCfgImpl statusCfg = null;
            if (entryRelCfg != null) {
                statusCfg = (CodeDataTypeCfgImpl) entryRelCfg.getCI("status");
            }
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, statusCode, stl);
            if (val != null) {
                // Matching ignores case, so COMPLETED or Completed become the FHIR code completed,
                // and Entered-In-Error becomes entered-in-error; any other value reaches fromCode
                // unchanged, keeping its original case.
                switch (val.toLowerCase()){
                    case "entered-in-error":{
                        val = Immunization.ImmunizationStatus.ENTEREDINERROR.toCode();
                        break;
                    }
                    case "completed":{
                        val = Immunization.ImmunizationStatus.COMPLETED.toCode();
                        break;
                    }
                }
            }
            if (val != null) {
                // fromCode accepts FHIR status codes; a value it rejects is not handled by this
                // method's CodeSystemException catch.
                resource.setStatus(Immunization.ImmunizationStatus.fromCode(val));
                stl.debug("setting ImmunizationEvaluation.status = " + resource.getStatus().name());
            }
        } catch (CodeSystemException e) {
            stl.warn(e);
        }
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Calculate the occurance date the Immunization Event
     *   </li>
     * </p>
     */
    private void mapOccuranceDate() {
        if (occuranceDate != null) {
            stl.debug("setting Immunization.occurance.dateTime = " + occuranceDate);
            resource.setOccurrence(new DateTimeType(occuranceDate));
        }
    }

    /**
     * <p>
     *   <li>
     *     Description -
     *     Check mandatory values for the current resource
     *   </li>
     * </p>
     *
     * @throws SException Generic Exception
     */
    @Override
    protected void checkMandatory() throws SException {
        // Checks run in order and the first failure decides the message; a RuntimeException thrown
        // inside a forEach lambda reaches the catch below.
        try {
            if (!resource.hasStatus())
                throw new RuntimeException("Immunization Resource does not contain the mandatory value Status");
            if (!resource.hasVaccineCode())
                throw new RuntimeException("Immunization Resource does not contain the mandatory value VaccineCode");
            if (!resource.hasPatient())
                throw new RuntimeException("Immunization Resource does not contain the mandatory value Patient");
            if (!resource.hasOccurrence())
                throw new RuntimeException("Immunization Resource does not contain the mandatory value Occurance");
            //For Cardinality > 0 within list of BackboneElement that they are not null
            if (resource.hasPerformer()) {
                // Each performer present needs an actor, and each protocolApplied entry present
                // needs a dose number.
                resource.getPerformer().stream().forEach(performerItem -> {
                    if (!performerItem.hasActor()) throw new RuntimeException("Immunization Resource does not contain the mandatory value Performer.Actor");
                });
            }
            if (resource.hasProtocolApplied()) {
                resource.getProtocolApplied().stream().forEach(protocolItem -> {
                    if (!protocolItem.hasDoseNumber()) throw new RuntimeException("Immunization Resource does not contain the mandatory value ProtocolApplied.DoseNumber");
                });
            }
        } catch (RuntimeException e) {
            // Wrapping as MandatoryResourceValueNull makes init null the resource and apply the
            // fail-on-mandatory setting.
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
        }
    }
}
