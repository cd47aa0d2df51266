/*
 * Builds a FHIR R4 Condition from a CDA physical examination section during construction. init
 * finds a Condition configuration in the section configuration map, then fills id, meta from
 * template ids, security label, XDS unique id extension, escaped narrative, subject and code, and
 * finally runs checkMandatory and checkFhirPath. The configuration found here only steers mapCode.
 * Failures are logged to the STL and null the resource, except that non-mandatory SExceptions keep
 * it and mandatory ones are rethrown when the configuration demands it.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.section.level2.PhysicalExaminationSection;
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

public class PhysicalExaminationSectionToFhir extends ResourceMapper<Condition> {

	private PhysicalExaminationSection section;
	private MXDEHolder holder;
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	private FhirResourceCfgImpl resourceCfg;
	private STL stl;

	public PhysicalExaminationSectionToFhir(PhysicalExaminationSection section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException {
		super();
		this.resource = new Condition();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;

		init();
	}


	private void init() throws SException {
		try {
			stl.startPart(getClass(), "init");
			stl.info("Mapping CDA section id: "+(section.getId()!=null ? section.getId().getExtension() : ""));
			// With no section configuration resourceCfg stays null and mapCode receives a null
			// code item.
			if (sectionCfg!=null) {
				
				resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(Condition.class, sectionCfg);
			
			}
			this.mapId();
			this.mapMeta();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);	
			this.mapNarrative();
			this.mapPatientReference();
			this.mapCode();
			this.checkMandatory();
			this.checkFhirPath(stl);
		}catch (SException e) {
			// A missing subject ends here: the resource is nulled, and the exception reaches the
			// caller only when isFailOnMandatoryException is true.
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)){
				this.resource = null;
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}else
				stl.addException(STLLevel.ERROR, new STLException(e));
		}catch (Exception e){
			// Unexpected exceptions, such as a failing cast of the configured code item, are
			// logged at ERROR and drop the resource.
			stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
		}finally{
			stl.stopActPart();
		}
	}

	private void mapMeta() {
		// Meta is set only for a non-empty template id list; for example, template ids with roots
		// "r1" and "r2" become the list ["r1", "r2"] handed to MetaCreator, after the full list is
		// traced.
		if (this.section.getTemplateIdList() != null && !this.section.getTemplateIdList().isEmpty()) {
			stl.debug("setting Condition.meta");
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(this.section.getTemplateIdList(),"templateIds"));
			this.resource.setMeta(MetaCreator.createMeta(
					(List) this.section.getTemplateIdList().stream().map(
							Identifier::getRoot).collect(Collectors.toList())));
		}
	}

	/**
	 * The section text is set as element text, so XMLOutputter escapes markup. For example, "a <
	 * b" becomes <div>a &lt; b</div>, and the narrative is never parsed as XHTML.
	 */
	private void mapNarrative() {
		// Null narrative text leaves Condition.text unset, while an empty string is still rendered
		// and set.
		if((this.section.getNarrativeText() != null)) {
			stl.debug("setting Condition.text");
			Element root = new Element("div");
			root.setText(this.section.getNarrativeText());
			XMLOutputter outputter = new XMLOutputter();
			String narrative = outputter.outputString(root);
			stl.addContent(STLLevel.TRACE, new STLContentString(narrative,"Condition.text"));
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
		}
	}

	private void mapPatientReference(){
		// Subject is the one value checkMandatory requires, so a holder without a patient
		// reference makes the whole Condition fail validation.
		if (holder.getPatientRef() != null) {
			stl.debug("setting Condition.subject = "+holder.getPatientRef().getReference());
			this.resource.setSubject(holder.getPatientRef());	
		}
	}
			
	private void mapCode() throws SException {
		try{	
			CodeableConceptDataTypeCfgImpl codeCC = null;
			
			if(resourceCfg!=null)
				codeCC = (CodeableConceptDataTypeCfgImpl) resourceCfg.getCI("code"); 
	
			// Each code part is guarded separately, so a section without a code passes nulls for
			// code, display, code system and translation display name; the translation name is
			// read only when both the code and its translation exist.
			this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(
					codeCC,
					this.section.getCode()!=null ? this.section.getCode().getCode() : null,
					this.section.getCode()!=null ? this.section.getCode().getDisplay() : null,
					this.section.getCode()!=null ? this.section.getCode().getCodeSystem() : null,
					this.section.getCode()!=null&&this.section.getCode().getTranslation()!=null ? this.section.getCode().getTranslation().getDisplayName() : null,
					1,
					stl
				));
			stl.debug("setting Condition.code = "+CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));
		}catch(CodeSystemException e) {
			// A CodeSystemException is only logged as a warning, leaving Condition.code unset;
			// code is not among the mandatory checks here.
			stl.warn(e);
		}
	}

	@Override
	public void checkMandatory() throws SException {
	    	try{
				// Condition.subject is [1..1]
				if(!this.resource.hasSubject())
					throw new RuntimeException("Condition resource requires subject value");
	    	}catch(RuntimeException e){
	    		// The RuntimeException is rewrapped as MandatoryResourceValueNull with the class's
	    		// simple name so init can tell it apart from other SExceptions.
	    		throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(),getClass().getSimpleName());
	    	}
    }

}
