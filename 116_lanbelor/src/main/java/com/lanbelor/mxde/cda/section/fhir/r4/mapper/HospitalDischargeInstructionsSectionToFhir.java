/*
 * Builds one FHIR R4 Condition from a CDA hospital discharge instructions section, and does all of
 * the work in the constructor. The constructor stores its inputs and runs init. init picks the
 * Condition configuration out of the section configuration map, then fills id, security label, XDS
 * extension, narrative, subject and code in that order, and finally validates the result. The
 * subject is copied from the patient reference in the shared MXDEHolder, so the holder must
 * already carry one. Progress and errors go to the STL log passed in, and a failed mapping leaves
 * the inherited resource null instead of partly filled.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.section.level2.HospitalDischargeInstructionsSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.NarrativeCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Condition;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Mapper class for the Hospital Discharge Instructions section of a CDA Document to Condition FHIR resource.
 * <br>
 * Instance methods:<br>
 * <ul>
 *   <li>HospitalDischargeInstructionsSectionToFhir(HospitalDischargeInstructionsSection, MXDEHolder, Map, STL) : ctor
 *   <li>mapMeta() : void
 *   <li>mapNarrative() : void
 *   <li>mapPatientReference() : void
 *   <li>mapCode() : void
 *   <li>checkMandatory() : void
 * </ul>
 * @extends ResourceMapper<Condition>, a ResourceMapper-specific abstract extended class 
 * @see com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper
 */
public class HospitalDischargeInstructionsSectionToFhir extends ResourceMapper<Condition> {

	private HospitalDischargeInstructionsSection section;
	private MXDEHolder holder;
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	/**
	 * Condition entry of sectionCfg. It stays null when no section configuration is given, and
	 * mapCode then passes a null configuration item.
	 */
	private FhirResourceCfgImpl resourceCfg;
	private STL stl;

    /**
     * Constructing the object runs the whole mapping, so the inherited resource field holds either
     * the finished Condition or null once the constructor returns.
     */
    public HospitalDischargeInstructionsSectionToFhir(HospitalDischargeInstructionsSection section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException {
		this.resource = new Condition();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;
		init();
    }

    private void init() throws SException {
        try {
			stl.startPart(this.getClass(), "init");
			// Logs the id extension, or an empty string when the section has no id.
			stl.info("Mapping CDA section id: " + ((this.section.getId() != null)? this.section.getId().getExtension() : ""));
			if (this.sectionCfg != null) {
				this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(Condition.class, this.sectionCfg);
			}		
			mapId();
			super.addConfidentialityCodeSecurityLabel(this.holder);
			super.mapXdsUniqueIdAsExtension(this.holder);
			mapNarrative();
			mapPatientReference();
        	mapCode();

			// Validation runs only after every mapping step, so it sees the final subject.
			// checkFhirPath is reached only when checkMandatory passes.
			checkMandatory();
			checkFhirPath(this.stl);

		} catch (SException e) {
			// A missing mandatory value discards the resource. It is rethrown only when the global
			// configuration asks to fail; otherwise the caller simply gets a null resource. Any
			// other SException is logged and the resource is kept.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				this.resource = null;
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}
			else {
				this.stl.addException(STLLevel.ERROR, new STLException(e));
			}
		} catch (Exception e) {
			// Any non-SException failure is logged and also drops the resource.
			this.stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
			
		} finally {
			// Closes the log part opened at the top, including when the mandatory exception is
			// rethrown.
			stl.stopActPart();
		}
	}

	private void mapMeta() {
		if (this.section.getTemplateIdList() != null && !this.section.getTemplateIdList().isEmpty()) {
			this.stl.debug("setting Condition.meta");
			this.stl.addContent(STLLevel.TRACE, new STLContentObjToString(this.section.getTemplateIdList(), "templateIds"));
			this.resource.setMeta(MetaCreator.createMeta(this.section.getTemplateIdList().stream().map(Identifier::getRoot).collect(Collectors.toList())));
		}
	}

	private void mapNarrative() {
		if (this.section.getNarrativeText() != null) {
			this.stl.debug("setting Condition.text");
			// The narrative is set as text content, so XMLOutputter escapes markup: "a < b"
			// becomes "<div>a &lt; b</div>".
			Element root = new Element("div");
			root.setText(this.section.getNarrativeText());
			String narrative = new XMLOutputter().outputString(root);
			this.stl.addContent(STLLevel.TRACE, new STLContentString(narrative, "Condition.text"));
			// The serialized div string built above is handed over as the narrative.
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
		}
	}

	private void mapPatientReference() {
		if (this.holder.getPatientRef() != null) {
			this.stl.debug("setting Condition.subject = " + this.holder.getPatientRef().getReference());
			this.resource.setSubject(this.holder.getPatientRef());
		}
	}
    
	private void mapCode() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if (this.resourceCfg != null) {
				codeCC = (CodeableConceptDataTypeCfgImpl) this.resourceCfg.getCI("code");
			}			
			// Each part of the section code is read behind its own null check. A section with no
			// code therefore passes nulls for code, display, system and translation, and the
			// outcome is left to returnCodeableConceptDtValue with the "code" configuration item.
			this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(
				codeCC,
				(this.section.getCode() != null)? this.section.getCode().getCode() : null,
				(this.section.getCode() != null)? this.section.getCode().getDisplay() : null,
				(this.section.getCode() != null)? this.section.getCode().getCodeSystem() : null,
				(this.section.getCode() != null && this.section.getCode().getTranslation() != null)? this.section.getCode().getTranslation().getDisplayName() : null,
			1, this.stl));
			this.stl.debug("setting Condition.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
		}
		catch (CodeSystemException e) {
			// A code system failure is only logged as a warning, so Condition.code may stay unset.
			// checkMandatory does not test it.
			this.stl.warn(e);
		}
	}

	@Override
	public void checkMandatory() throws SException {
		try {
			// Only the subject is required. The RuntimeException is turned into a
			// MandatoryResourceValueNull SException so that init handles it on its discarding
			// branch.
			if (!this.resource.hasSubject())
				throw new RuntimeException("Condition resource requires subject value");		
		}
		catch (RuntimeException e){
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}

}
