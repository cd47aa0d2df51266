/*
 * Builds one FHIR R4 Medication from a CDA product entry during construction. init sets the id,
 * security label and XDS extension, maps the medication code, and then checks mandatory values and
 * FHIRPath rules. The code is the only content taken from the product, built from the medication's
 * code, display and code system under the configured code rule. A mandatory failure nulls the
 * resource and is rethrown only when the global configuration asks for it. Other failures are
 * logged, and unexpected exceptions also drop the resource.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import org.hl7.fhir.r4.model.Medication;

public class MedicationMapper extends ResourceMapper<Medication>{
    /**
     * Product whose medication supplies the code; mapCode dereferences it without a null check.
     */
    private Product entry;
    private MXDEHolder holder;
    //Config
    private FhirResourceCfgImpl entryRelCfg;
    private STL stl;

    /**
     * <p>
     *   <li>
     *    Description -
     *    The Constructor method retrieves, verifies and assigns identification values to the resource
     *   </li>
     * </p>
     *
     * @throws com.lanbelor.exception.SException Generic exception
     */
    public MedicationMapper(Product entry, MXDEHolder holder, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException {
        resource = new Medication();
        this.entry = entry;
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
            stl.startPart(getClass(), "init");
            mapId();
            super.addConfidentialityCodeSecurityLabel(holder);
            super.mapXdsUniqueIdAsExtension(holder);
            mapCode();
            checkMandatory();
            checkFhirPath(stl);
        } catch(SException e){
            // Only a mandatory failure nulls the resource; other SExceptions are logged and the
            // resource is kept.
            if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
                resource = null;
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
                    throw e;
            }else {
                stl.addException(STLLevel.ERROR, new STLException(e));
            }
        }catch(Exception e){
            stl.addException(STLLevel.ERROR, new STLException(e));
            resource = null;
        }finally{
            stl.stopActPart();
        }
    }

    private void mapCode() throws SException {
        try {
            CodeableConceptDataTypeCfgImpl codeCC = null;
            if (entryRelCfg != null) {
                codeCC = (CodeableConceptDataTypeCfgImpl) entryRelCfg.getCI("code");
            }
            // Without a medication, code, display and code system are all null, and no translation
            // display is ever passed here.
            resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
                    entry.getMedication() != null?entry.getMedication().getCode():null,
                    entry.getMedication() != null?entry.getMedication().getDisplay():null,
                    entry.getMedication() != null?entry.getMedication().getCodeSystem():null,
                    null,
                    1, stl));
            stl.debug("setting Medication.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));
        } catch (CodeSystemException e) {
            // A code system failure only warns and leaves code unset; code is not among the
            // mandatory checks, so the Medication can still be kept.
            stl.warn(e);
        }
    }

    @Override
    public void checkMandatory() throws SException {
        // Only ingredient entries are checked, each needing an item, so a Medication with no
        // ingredients passes this check whatever else it lacks.
        try {
            //For Cardinality > 0 within list of BackboneElement that they are not null
            if (resource.hasIngredient()) {
                resource.getIngredient().stream().forEach(ingredientItem -> {
                    if (!ingredientItem.hasItem()) throw new RuntimeException("Medication resource requires ingredient.item value");
                });
            }
        } catch (RuntimeException e) {
            // Wrapping as MandatoryResourceValueNull makes init null the resource and apply the
            // fail-on-mandatory setting.
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
        }
    }
}
