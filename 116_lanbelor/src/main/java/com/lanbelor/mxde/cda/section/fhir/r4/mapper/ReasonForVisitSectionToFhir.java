/*
 * Builds a FHIR R4 Condition from a CDA reason-for-visit section while the object is being
 * constructed. The constructor stores its inputs and calls init. init picks the Condition entry
 * from the section configuration, then fills id, meta from the section's template ids, security
 * label, XDS unique id extension, narrative, subject and code. Finally it checks for a subject and
 * runs the FHIRPath check. Error handling is the same as for the ServiceRequest mapper: a missing
 * subject drops the resource and is rethrown only when configured, other SExceptions are only
 * logged, and any other exception drops the resource.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.section.level2.ReasonForVisitSection;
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
 * Unlike the ServiceRequest mapper, no status is set and meta is filled, so subject is the only
 * field checkMandatory checks.
 */
public class ReasonForVisitSectionToFhir extends ResourceMapper<Condition>{
	
	private ReasonForVisitSection section;
	private MXDEHolder holder;
	private Map<String,FhirResourceCfgImpl> sectionCfg;
	private FhirResourceCfgImpl resourceCfg;
	private STL stl;

	/*
	ReasonForVisitSection -> Condition
	 */
	public ReasonForVisitSectionToFhir(ReasonForVisitSection section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException{
		// Created first, since every map step in init writes into this instance.
		this.resource = new Condition();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;
		// After this returns, the resource may be null if a mandatory check failed or an
		// unexpected exception occurred.
		init();
	}
	
	/**
	 * Method used to instantiate the FHIR Condition resource 
	 * populated with the data contained in the HL7 CDA object.
	 * 
	 * The mapping is as follows ( ReasonForVisitSection -> Condition )
	 *   
	 *  	Condition.text (HL7 CDA: ReasonForVisit Section narrative text -> Condition.text)
	 *  	Condition.subject (HL7 CDA: Document Patient Role Reference -> Condition.subject)
	 *  	Condition.code (HL7 CDA: ReasonForVisit Section.Code  -> Condition.code) 
	 *  
	 * @throws SException Any unexpected exception
	 */
	private void init() throws SException{
		
		try{
			stl.startPart(this.getClass(), "init");
			stl.info("Mapping CDA section id: " + (section.getId() != null ? section.getId().getExtension() : ""));
		
			// A null section configuration leaves resourceCfg null, and the code is then mapped
			// without configuration.
			if(sectionCfg != null) {
				resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(Condition.class, sectionCfg);
			}
			
			mapId();
			// Meta is filled before the labels and extension added by the base class.
			mapMeta();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			mapNarrative();
			mapPatientReference();
			mapCode();
			// Throws on a missing subject before the FHIRPath check runs.
			checkMandatory();
			checkFhirPath(stl);
		}catch(SException e){
			// The resource is dropped; the exception escapes only when the global flag asks for
			// it.
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				this.resource = null;
				
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException()) {
					throw e;
				}
			}
			else {
				// Other SExceptions are logged, and the partly filled resource is kept.
				stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}
		catch(Exception e){
			stl.addException(STLLevel.ERROR, new STLException(e));
			// Any unchecked or other exception discards the resource.
			this.resource = null;
		}
		finally {
			// Always closes the log part opened at the start of init.
			stl.stopActPart();
		}
		
	}
	
	private void mapMeta() {
		// A null or empty template id list leaves meta untouched.
		if(section.getTemplateIdList() != null && !section.getTemplateIdList().isEmpty()) {
			stl.debug("setting Condition.meta");
			
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(section.getTemplateIdList(), "templateIds"));
			// Only each template id's root is kept; for example, two template ids give a list of
			// their two roots, handed to MetaCreator as a raw List.
			this.resource.setMeta(MetaCreator.createMeta((List) section.getTemplateIdList().stream().map(app-> app.getRoot()).collect(Collectors.toList())));
		}
	}
	
	private void mapNarrative() {
		if(section.getNarrativeText() != null) {
			stl.debug("setting Condition.text");
			
			Element element = new Element("div");
			// setText stores the narrative as text; XMLOutputter escapes it, e.g. "x & y" gives
			// "<div>x &amp; y</div>".
			element.setText(this.section.getNarrativeText());
			XMLOutputter outputter = new XMLOutputter();
			String localStr = outputter.outputString(element);
			stl.addContent(STLLevel.TRACE, new STLContentString(localStr, "Condition.text"));
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(localStr));
		}
	}
	
	private void mapPatientReference() {
		// No patient reference leaves the subject empty, which makes checkMandatory fail.
		if(holder.getPatientRef() != null) {
			stl.debug("setting Condition.subject = " + this.holder.getPatientRef().getReference());
			this.resource.setSubject(holder.getPatientRef());
		}
	}
	
	private void mapCode() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if(resourceCfg != null) {
				codeCC = (CodeableConceptDataTypeCfgImpl)resourceCfg.getCI("code");
			}
			
			
			// Null-safe extraction: a section without a code sends nulls for code, display, system
			// and translation display name.
			this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC, 
					(section.getCode() != null? section.getCode().getCode(): null), 
					(section.getCode() != null? section.getCode().getDisplay(): null),
					(section.getCode() != null? section.getCode().getCodeSystem(): null),
					(section.getCode() != null && section.getCode().getTranslation() != null? section.getCode().getTranslation().getDisplayName(): null), 
					1, stl));
			
			stl.debug("setting Condition.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
		} catch (CodeSystemException e) {
			// A CodeSystemException is downgraded to a warning; Condition.code stays unset.
			stl.warn(e);
		}
		
	}

	@Override
	public void checkMandatory() throws SException {
		try {
			// The subject is the only field this mapper requires.
			if(!resource.hasSubject()) {
				throw new RuntimeException("Condition resource requires subject value");
			} 
		}
		catch(RuntimeException e) {
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
