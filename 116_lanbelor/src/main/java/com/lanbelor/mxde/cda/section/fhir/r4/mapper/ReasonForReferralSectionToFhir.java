/*
 * Builds a FHIR R4 ServiceRequest from a CDA reason-for-referral section while the object is being
 * constructed. The constructor stores its inputs and calls init. init picks the ServiceRequest
 * entry from the section configuration, then fills id, security label, XDS unique id extension,
 * narrative, subject and code, and fixes status and intent. It then runs the mandatory and
 * FHIRPath checks. On failure the resource is either dropped or kept partly filled, depending on
 * the kind of exception.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.section.level2.ReasonForReferralSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.NarrativeCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.Map;

import org.hl7.fhir.r4.model.ServiceRequest;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * HL7 FHIR resource ServiceRequest 
 * 
 * Constructor to Generate FHIR ServiceRequest Resource 
 * from CDA Level 2 XML Document object <i>ReasonForReferralSection</i>
 * 
 * <b>method</b> init (main mapper)
 *
 */

public class ReasonForReferralSectionToFhir extends ResourceMapper<ServiceRequest>{
 
	/**
	 * CDA source of id, narrative text and code; the mapper only reads it.
	 */
	private ReasonForReferralSection section;
	private MXDEHolder holder;
	/**
	 * May be null; then resourceCfg stays null and mapCode passes a null configuration on.
	 */
	private Map<String,FhirResourceCfgImpl> sectionCfg;
	private FhirResourceCfgImpl resourceCfg;
	private STL stl;

	/**
	 * All mapping happens here, so callers read the resource only after construction, and it may
	 * then be null.
	 */
	public ReasonForReferralSectionToFhir(ReasonForReferralSection section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException{
		// The resource must exist before init, because each map step writes into it.
		this.resource = new ServiceRequest();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;
		init();
	}
	
	/**
	 * Method used to instantiate the FHIR resources
	 * populated with the data contained in ReasonForReferralSection.
	 * 
	 * The mapping is as follows ( ReasonForReferralSection -> ServiceRequest )
	 *   
	* 		ServiceRequest.text (HL7 CDA: ReasonForReferralSection narrative text -> ServiceRequest.text)
	* 		ServiceRequest.code (HL7 CDA: ReasonForReferralSection.Code -> ServiceRequest.code)
	* 		ServiceRequest.subject (HL7 CDA: Document Patient Role Reference -> ServiceRequest.subject)
	* 
	 * @throws SException Specific custodian exception or a RuntimeException from Java
	 */
	private void init() throws SException{		
		try{
			stl.startPart(this.getClass(), "init");
			// Logs the id extension, or an empty string when the section has no id.
			stl.info("Mapping CDA section id: " + (section.getId() != null ? section.getId().getExtension() : ""));
			
			if(sectionCfg != null) {
				// Selects the configuration registered for ServiceRequest from the map of resource
				// configurations for this section.
				resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(ServiceRequest.class, sectionCfg);
			}
			
			mapId();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			mapNarrative();
			mapPatientReference();
			mapCode();
			// Status and intent are always set, so in checkMandatory only a missing subject can
			// fail.
			this.resource.setStatus(ServiceRequest.ServiceRequestStatus.UNKNOWN);
			this.resource.setIntent(ServiceRequest.ServiceRequestIntent.ORDER);
			// Runs before checkFhirPath, so a missing subject throws before the FHIRPath check is
			// reached.
			checkMandatory();
			checkFhirPath(stl);
		}
		catch(SException e){
			// A missing mandatory value drops the resource; it is rethrown only when
			// isFailOnMandatoryException is set, otherwise the caller just gets a null resource.
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				this.resource = null;
				
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException()) {
					throw e;
				}
			}
			else {
				// Any other SException is only logged, and the partly filled resource is kept.
				stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}
		catch(Exception e){
			stl.addException(STLLevel.ERROR, new STLException(e));
			// An unexpected exception is logged and the resource is discarded.
			this.resource = null;
		}
		finally {
			// Closes the log part opened at the start of init, including when the mandatory
			// exception is rethrown.
			stl.stopActPart();
		}
	}
	
	private void mapNarrative() {
		// With no narrative text, ServiceRequest.text is left unset.
		if(section.getNarrativeText() != null) {
			stl.debug("setting ServiceRequest.text");
			
			// The narrative goes in as character data, so the outputter escapes markup: "a < b"
			// becomes "<div>a &lt; b</div>".
			Element element = new Element("div");
			element.setText(this.section.getNarrativeText());
			XMLOutputter outputter = new XMLOutputter();
			String localStr = outputter.outputString(element);
			stl.addContent(STLLevel.TRACE, new STLContentString(localStr, "ServiceRequest.text"));
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(localStr));
		}
	}
	
	private void mapPatientReference() {
		// With no patient reference in the holder, the subject stays unset and checkMandatory
		// later fails.
		if(holder.getPatientRef() != null) {
			stl.debug("setting ServiceRequest.subject = " + this.holder.getPatientRef().getReference());
			this.resource.setSubject(holder.getPatientRef());
		}
	}
	
	private void mapCode() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if(resourceCfg != null) {
				codeCC = (CodeableConceptDataTypeCfgImpl)resourceCfg.getCI("code");
			}
			
			// Each part of the CDA code is null-guarded, so a section without a code passes all
			// nulls; the translation's display name is passed as a separate argument.
			this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC, 
					(section.getCode() != null? section.getCode().getCode(): null), 
					(section.getCode() != null? section.getCode().getDisplay(): null),
					(section.getCode() != null? section.getCode().getCodeSystem(): null),
					(section.getCode() != null && section.getCode().getTranslation() != null? section.getCode().getTranslation().getDisplayName(): null), 
					1, stl));
			
			stl.debug("setting ServiceRequest.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
		} catch (CodeSystemException e) {
			// A code-system failure is only warned about; the code stays unset and mapping goes
			// on.
			stl.warn(e);			
		}
	}
	
	@Override
	protected void checkMandatory() throws SException {
		try {
			// Checked in the order status, intent, subject; only the first missing one is
			// reported.
			if(!resource.hasStatus()) {
				throw new RuntimeException("ServiceRequest Resource does not contain the mandatory value Status");
			} else if(!resource.hasIntent()) {
				throw new RuntimeException("ServiceRequest Resource does not contain the mandatory value Intent");
			} 
			else if(!resource.hasSubject()) {
				throw new RuntimeException("ServiceRequest Resource does not contain the mandatory value Subject");
			}
		}
		catch(RuntimeException e) {
			// Wrapping with MandatoryResourceValueNull is what lets init tell this case apart from
			// other SExceptions.
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
