/*
 * Maps one CDA history of present illness section onto a single FHIR R4 Condition during
 * construction. init selects the Condition configuration from the section configuration and runs
 * the inherited id, security label and document id steps. It then copies the narrative, the
 * holder's patient reference and the section code. The subject is checked as mandatory before the
 * inherited FHIRPath check, and the outcome is left in resource, with null meaning the Condition
 * was dropped.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.section.level2.HistoryOfPresentIllnessSection;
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

import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Condition;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Mapper CDA HistoryOfPresentIllnessSection section into FHIR Condition  
 */
public class HistoryOfPresentIllnessSectionToFhir extends ResourceMapper<Condition>
{
	private HistoryOfPresentIllnessSection section = null;
	private MXDEHolder holder = null;
	
	/**
	 * May be null; resourceCfg then stays null and mapCode works without configuration.
	 */
	private Map<String, FhirResourceCfgImpl> sectionCfg = null; 
	private FhirResourceCfgImpl resourceCfg = null;	
	
	private STL stl = null;
	
	public HistoryOfPresentIllnessSectionToFhir(HistoryOfPresentIllnessSection section, MXDEHolder holder, 
			Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException
	{
		this.resource = new Condition();
		this.section = section;		
		this.holder = holder;		
		this.sectionCfg = sectionCfg;
		this.stl = stl;
		
		// Must run after the fields are set because every mapping step reads them.
		init();
	}
	
	private void init() throws SException
	{
		try
		{
			// Balanced by stopActPart in finally, so the log part closes on every exit path.
			stl.startPart(getClass(), "init");
			
			// Dereferences section directly; a null section ends in the generic catch, which
			// discards the Condition.
			stl.info("Mapping CDA section id: "+ ( section.getId() != null ? section.getId().getExtension() : ""));
			
			if(this.sectionCfg != null) //filter the section configuration by resource type
				this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(Condition.class, sectionCfg);
			
			mapId();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			
			mapNarrative();			
			mapPatientReference();	
			mapCode();
			
			// Checked before checkFhirPath, so a Condition without a subject never reaches the
			// FHIRPath check.
			checkMandatory();
			checkFhirPath(stl);			
		}
		catch(SException e)
		{
			// A missing mandatory value discards the Condition and is rethrown only when
			// configured to fail; other SExceptions are logged while the partly built Condition is
			// kept.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				resource = null;
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}
			else
				stl.addException(STLLevel.ERROR, new STLException(e));
		}
		catch(Exception e)
		{
			// Any other exception is logged and the Condition is dropped.
			stl.addException(STLLevel.ERROR, new STLException(e));
			resource = null;
		}
		finally {
			stl.stopActPart();
		}
	}
	
	@SuppressWarnings("unused")
	private void mapMeta()
	{
		if(section.getTemplateIdList() != null && !section.getTemplateIdList().isEmpty())
		{
			stl.debug("setting Condition.meta");
			stl.addContent(STLLevel.TRACE, new STLContentObjToString(section.getTemplateIdList(), "templateIds"));
			// Meta gets only the root of each template id.
			this.resource.setMeta(MetaCreator.createMeta(section.getTemplateIdList().stream().map(Identifier::getRoot).collect(Collectors.toList())));
		}
	}
	
	private void mapNarrative()
	{
		if(section.getNarrativeText() != null)
		{
			stl.debug("setting Condition.text");
			
			// Using a div element lets XMLOutputter escape the text. For example, "x & y" becomes
			// "<div>x &amp; y</div>".
			Element root = new Element("div");
			root.setText(section.getNarrativeText());
			String narrative = new XMLOutputter().outputString(root);
			
			stl.addContent(STLLevel.TRACE, new STLContentString(narrative, "Condition.text"));			
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
		}			
	}	
	
	private void mapPatientReference()
	{
		// Without a patient reference in the holder no subject is set, and checkMandatory then
		// fails.
		if(holder.getPatientRef() != null)
		{
			stl.debug("setting Condition.subject = "+ holder.getPatientRef().getReference());			
			resource.setSubject(holder.getPatientRef());			
		}
	}
	
	private void mapCode() throws SException
	{
		try
		{			
			CodeableConceptDataTypeCfgImpl codeCC = null;
			// No resource configuration means a null codeCC, so the helper gets the raw section
			// code values.
			if(resourceCfg != null)
				codeCC = (CodeableConceptDataTypeCfgImpl) resourceCfg.getCI("code");			
			
			// Each code part is guarded on its own, so a section lacking a code or a translation
			// passes nulls instead of throwing.
			resource.setCode( 
					CDA2FHIRConfiguration.returnCodeableConceptDtValue( codeCC, 
							section.getCode() != null ? section.getCode().getCode(): null, 
							section.getCode() != null ? section.getCode().getDisplay(): null, 
							section.getCode() != null ? section.getCode().getCodeSystem(): null,
							section.getCode() != null && section.getCode().getTranslation() != null ? section.getCode().getTranslation().getDisplayName() : null,
							1, stl));
			
			stl.debug("setting List.code = "+ CDA2FHIRConfiguration.printCodeableConceptValue(resource.getCode()));
		}
		catch(CodeSystemException e)
		{
			// On a code system failure setCode never runs; the Condition keeps no code and mapping
			// continues.
			stl.warn(e);
		}
	}
	
	/**
	 * Checks if mandatory fields are mapped
	 * @throws SException SExceptionInfoFHIR.MandatoryResourceValueNull
	 */
	public void checkMandatory() throws SException {
		// The subject is the only required field here; the local RuntimeException just carries the
		// message into the catch, which rethrows it as MandatoryResourceValueNull with this class
		// name.
		try {
			if (!resource.hasSubject())
				throw new RuntimeException("Condition resource requires subject value");
					
			return;
		} catch(RuntimeException e) {
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
		}
	}
}
