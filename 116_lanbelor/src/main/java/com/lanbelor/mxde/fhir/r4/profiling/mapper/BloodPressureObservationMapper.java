/*
 * Builds one FHIR blood pressure Observation from a list of CDA observations, with one component
 * per value, each coded as systolic or diastolic. init runs its steps in a fixed order: base id,
 * security label and metadata from ResourceMapper, then subject, code, category, status, effective
 * time and components, and only then printing and the mandatory check. Failures are logged and
 * yield null. The exception is a missing mandatory value, which is rethrown when the configuration
 * asks to fail on it.
 */
package com.lanbelor.mxde.fhir.r4.profiling.mapper;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.DateTimeCreator;
import com.lanbelor.fhir.creator.r4.datatype.QuantityCreator;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Observation;

public class BloodPressureObservationMapper extends ResourceMapper<Observation> implements ProfileMapper  {


    /**
     * The caller must pass CDA Observation entries only, because the list is cast unchecked. Any
     * other entry type fails with ClassCastException inside the loops, which the generic catch
     * turns into a logged error and a null result.
     */
    @Override
    public Observation init(List<? extends Entry> entries, MXDEHolder holder, STL stl) throws SException {

        try{

            stl.startPart(this.getClass(),
                    "bloodPressure_profile");

            // The resource must be created first, because the map steps below write into this
            // field.
            resource = new Observation();

            super.mapId();

            super.addConfidentialityCodeSecurityLabel(holder);

            super.mapXdsUniqueIdAsExtension(holder);

            // Declares conformance to both the general vital signs profile and the blood pressure
            // profile.
            super.mapMeta(Arrays.asList("http://hl7.org/fhir/StructureDefinition/vitalsigns",
                    "http://hl7.org/fhir/StructureDefinition/bp"));

            mapPatientReference(holder, stl);

            mapCode(stl);

            mapCategory(stl);

            mapStatus(stl);

            mapEffectiveTime((List<com.lanbelor.cda.base.data.entry.Observation>) entries, stl);

            try {
                // An SException here is wrapped in a RuntimeException. It therefore reaches the
                // generic catch below and is logged as an error with a null result, rather than
                // being checked for the mandatory-value case.
                mapComponent((List<com.lanbelor.cda.base.data.entry.Observation>) entries, stl);
            } catch (SException e) {
                throw new RuntimeException(e);
            }

            printResource(MXDEConfiguration.getInstance().getFhirCdr().getContext(), stl);

            // Runs last so that it sees every field set above. Its SException is handled by the
            // catch below.
            checkMandatory();

            return resource;

        }catch (SException e){
            //if the resource cannot be created due to a mandatory value, should we fail all cases?
            if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull) ){
                // A missing mandatory value is rethrown only when the configuration says to fail
                // on it. Otherwise it is logged as a warning, and the profile yields no resource.
                if(MXDEConfiguration.getInstance().isFailOnMandatoryException()){
                    throw e;
                }else{
                    stl.warn(e);
                    return null;
                }
            }
            stl.addException(STLLevel.ERROR, new STLException(e));
            return null;

        }catch (Exception e){
            stl.addException(STLLevel.ERROR, new STLException(e));
            return null;

        }finally {
            // Closes the part opened by startPart on every path, including returns and rethrows.
            stl.stopActPart();
        }


    }

    private void mapPatientReference(MXDEHolder holder, STL stl){
        // Without a patient reference in the holder, subject stays unset, and checkMandatory does
        // not test for it.
        if (holder.getPatientRef() != null) {
            stl.debug("setting Observation.subject = " + holder.getPatientRef().getReference());
            resource.setSubject(holder.getPatientRef());
        }
    }

    private void mapCode(STL stl){
        // The panel code is fixed and does not depend on the entries' own codes.
        resource.setCode(
                CodeableConceptCreator.createCodeableConcept(
                                CodingCreator.createCoding("85354-9",
                                        "http://loinc.org",
                                        "Blood pressure panel with all children optional"))
                    .setText("Blood pressure systolic & diastolic")
                );
        stl.debug( "setting Observation.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));
    }

    private void mapCategory(STL stl){
        resource.addCategory(
                CodeableConceptCreator.createCodeableConcept(
                        CodingCreator.createCoding("vital-signs",
                                "http://terminology.hl7.org/CodeSystem/observation-category",
                                "Vital Signs")));
        stl.debug( "setting Observation.category = " + CDA2FHIRConfiguration.printCodeableConceptList(resource.getCategory()));
    }

    private void mapStatus(STL stl){
        // Status is always final, whatever the source entries say.
        resource.setStatus(Observation.ObservationStatus.FINAL);
    }

    /**
     * Takes the effective time of the first entry that has one, in list order; later times are
     * only logged. If none is found, effective is left unset.
     */
    private void mapEffectiveTime(List<com.lanbelor.cda.base.data.entry.Observation> observationList, STL stl){
        Date effectiveTime = null;
        for (com.lanbelor.cda.base.data.entry.Observation entry : observationList) {
            if (entry.getEffectiveTime() != null) {
                stl.debug("Found effectiveTime= " + entry.getEffectiveTime());
                if (effectiveTime == null) {
                    effectiveTime = entry.getEffectiveTime();
                }
            }
        }
        if (effectiveTime != null) {
            stl.debug("setting Observation.effectiveTime = " + effectiveTime);
            resource.setEffective(DateTimeCreator.createDateTimeType(effectiveTime));
        }
    }

    /**
     * Each non-null value of each entry becomes its own component, so two entries with one value
     * each give two components. Entries with a null or empty value list add nothing. The built
     * list replaces any components set before.
     */
    private void mapComponent(List<com.lanbelor.cda.base.data.entry.Observation> observationList, STL stl) throws SException{
        List<Observation.ObservationComponentComponent> observationComponentComponents = new ArrayList<>();
        for (com.lanbelor.cda.base.data.entry.Observation entry : observationList) {
            if (entry.getObservationValueList() != null && !entry.getObservationValueList().isEmpty()) {
                stl.debug("mapping observation value list size = " + entry.getObservationValueList().size());
                for (Value v : entry.getObservationValueList()) {
                    if (v != null) {
                        Observation.ObservationComponentComponent observationComponentComponent = new Observation.ObservationComponentComponent();
                        stl.debug("setting Observation.component");
                        stl.debug("Value dataType  = " + v.getDataType());
                        // Only PQ and IVL_PQ values get a component value. Other types still
                        // produce a component, with a code and interpretation but no value.
                        switch (v.getDataType()) {
                            case "PQ": //physical quantity
                            case "IVL_PQ":
                                // The number is parsed from the value's display text, so "120"
                                // gives 120.0. The unit is always UCUM mmHg, whatever the source
                                // unit. Text that is not a number throws NumberFormatException,
                                // which reaches the generic catch in init.
                                observationComponentComponent.setValue(
                                        QuantityCreator.createQuantity(null,
                                                Double.parseDouble(v.getValue().getDisplay()),
                                                "http://unitsofmeasure.org",
                                                "mm[Hg]",
                                                "mmHg"));
                                stl.debug("setting Observation.component.value = " + CDA2FHIRConfiguration.printQuanityValue(observationComponentComponent.getValueQuantity()));

                                break;
                            default:
                                stl.warn(v.getDataType() + " is not currently handled!");
                                break;
                        }
                        CodeableConcept componentCode = null;
                        // The component code follows the entry's code: 8480-6 gives systolic, and
                        // any other code, including 8462-4, gives diastolic.
                        if (entry.getObservationType().getCode().equals("8480-6")) {
                            componentCode = CodeableConceptCreator.createCodeableConcept(
                                                    CodingCreator.createCoding(
                                                            "8480-6",
                                                            "http://loinc.org",
                                                            "Systolic Blood Pressure"));
                        } else {
                            componentCode = CodeableConceptCreator.createCodeableConcept(
                                                    CodingCreator.createCoding(
                                                            "8462-4",
                                                            "http://loinc.org",
                                                            "Diastolic Blood Pressure"));
                        }
                        observationComponentComponent.setCode(componentCode);
                        stl.debug("setting Observation.component.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(componentCode));
                        // Non-empty text from the value becomes the text of the component code.
                        if (observationComponentComponent.hasCode() && v != null && v.getTextData() != null && !v.getTextData().equals("")) {
                            observationComponentComponent.getCode().setText(v.getTextData());
                            stl.debug("setting Observation.component.code.text = " + observationComponentComponent.getCode().getText());
                        }
                        // Interpretations come from the entry, so an entry with two values gives
                        // both of its components the same interpretation codes. With a null
                        // interpretation list, interpretation stays unset.
                        List<CodeableConcept> codeableConcepts = new ArrayList<>();
                        if (entry.getInterpretationCodeList() != null) {
                            stl.debug("mapping interpretationCode list size = " + entry.getInterpretationCodeList().size());
                            for (ConceptDescriptor interpretationCode : entry.getInterpretationCodeList()) {
                                // A code system URL is passed only when the interpretation has a
                                // code. The translation's display name is passed only when a
                                // translation exists.
                                codeableConcepts.add(
                                        CDA2FHIRConfiguration.returnCodeableConceptDtValue(
                                                null,
                                                (interpretationCode.getCode() != null ? interpretationCode.getCode() : null),
                                                (interpretationCode.getDisplay() != null ? interpretationCode.getDisplay() : null),
                                                (interpretationCode.getCode() != null ? "http://terminology.hl7.org/CodeSystem/v3-ObservationInterpretation" : null),
                                                (interpretationCode.getTranslation() != null ? interpretationCode.getTranslation().getDisplayName() : null),
                                                1,
                                                stl
                                        )
                                );

                                stl.debug("setting Observation.interpretation = " + CDA2FHIRConfiguration.printCodeableConceptList(codeableConcepts));
                            }
                            observationComponentComponent.setInterpretation(codeableConcepts);
                        }
                        observationComponentComponents.add(observationComponentComponent);
                    }
                }
            }
        }
        resource.setComponent(observationComponentComponents);

    }

    @Override
    protected void checkMandatory() throws SException {
        try {
            if (!resource.hasStatus()) {
                throw new RuntimeException("Observation Resource does not contain the mandatory value Status");
            }
            if (!resource.hasCode()) {
                throw new RuntimeException("Observation Resource does not contain the mandatory value Code");
            }
            if(resource.hasComponent()){
                resource.getComponent().forEach(X -> {
                    if (!X.hasCode()) {
                        throw new RuntimeException("Observation Resource does not contain the mandatory value component.code");
                    }
                });
            }
        } catch (RuntimeException e) {

            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());

        }
    }
}
