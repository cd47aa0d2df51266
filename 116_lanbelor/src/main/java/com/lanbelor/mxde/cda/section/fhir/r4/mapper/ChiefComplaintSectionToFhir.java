/*
 * Builds a FHIR R4 Condition from a CDA chief complaint section during construction, with no
 * entries: meta from template ids, security label, XDS extension, an escaped narrative, patient
 * subject and code. Configuration is looked up by the Condition class in the section
 * configuration. checkMandatory runs last and requires only a subject, so a holder without a
 * patient reference yields a mandatory failure and a null resource.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.section.level2.ChiefComplaintSection;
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

public class ChiefComplaintSectionToFhir extends ResourceMapper<Condition> {

	private ChiefComplaintSection section;
	private MXDEHolder holder;
	private Map <String, FhirResourceCfgImpl> sectionCfg;
    private FhirResourceCfgImpl resourceCfg;
    private STL stl;
	
	public ChiefComplaintSectionToFhir (ChiefComplaintSection section, MXDEHolder holder, 
			Map <String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException 
	{
		// Created before init because every map step writes into it.
		resource = new Condition();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;
		
		init();
    }
    
	private void init() throws SException 
	{
		try 
		{
			stl.startPart (this.getClass(), "init");
			stl.info ("Mapping CDA section id: " + (section.getId()!=null ? section.getId().getExtension() : ""));
			
			// Without section configuration resourceCfg stays null, and mapCode passes a null
			// configuration to the helper.
			if (sectionCfg != null)
        		this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg (Condition.class, this.sectionCfg);

			// mapPatientReference must run before checkMandatory, since the subject is the only
			// value the check requires.
			mapId();
			this.mapMeta();
			this.addConfidentialityCodeSecurityLabel(holder);
            this.mapXdsUniqueIdAsExtension(holder);
            this.mapNarrative();
            mapPatientReference();
            this.mapCode();
			this.checkMandatory();
			this.checkFhirPath(stl);
			
		}
		catch (SException e) 
		{
			// A mandatory failure always nulls the Condition; it is rethrown only if the global
			// configuration asks for it, otherwise the caller just sees null.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
        	{
        		this.resource = null;
    			if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
	                throw e;
        	}
		    else
        		stl.addException (STLLevel.ERROR, new STLException (e));
		}
		catch (Exception e) 
		{
			// Other exceptions are logged, and the unfinished Condition is discarded.
			stl.addException (STLLevel.ERROR, new STLException (e));
			resource = null;
		}
		finally 
		{
			stl.stopActPart();
		}
	}
	
    /**
     * Takes only each template id's root; for example, roots A and B give meta from [A, B]. A null
     * or empty list leaves meta unset.
     */
    private void mapMeta() 
    {
    	if (section.getTemplateIdList() != null && ! section.getTemplateIdList().isEmpty())
    	{
			stl.debug ("setting Condition.meta");
			stl.addContent (STLLevel.TRACE, new STLContentObjToString (section.getTemplateIdList(), "templateIds"));
			resource.setMeta (MetaCreator.createMeta ((List) section.getTemplateIdList().stream()
	                .map(Identifier::getRoot)
	                .collect(Collectors.toList())));
    	}
    }
    
    private void mapNarrative() {
		if(section.getNarrativeText() != null) {
			stl.debug ("setting Condition.text");
			// The narrative text is wrapped in a single div element before it is serialized.
			Element root = new Element ("div");
			// setText stores the narrative as plain text, and the outputter escapes markup. For
			// example, "a < b" becomes "<div>a &lt; b</div>".
			root.setText (section.getNarrativeText ());
			String narrative = new XMLOutputter().outputString(root);
			
			stl.addContent (STLLevel.TRACE, new STLContentString (narrative, "Condition.text"));
			// The serialized div string, not the element, is handed to NarrativeCreator.
			resource.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
		}
	}

	private void mapPatientReference ()
    {
    	// Without a patient reference the subject stays unset, and checkMandatory then fails.
    	if (holder.getPatientRef() != null)
    	{
        	stl.debug ("setting Condition.subject = " +  holder.getPatientRef().getReference());
    		resource.setSubject ( holder.getPatientRef() );
    	}
    }
    
    /**
     * With no section code, all four values are null; a CodeSystemException is only logged, and
     * mapping continues.
     */
    private void mapCode () 
							throws SException
    {
    	try
    	{
	        CodeableConceptDataTypeCfgImpl codeCC = null;
	    	if (resourceCfg != null)
	    		codeCC = (CodeableConceptDataTypeCfgImpl) resourceCfg.getCI ("code");
	    
	        resource.setCode (CDA2FHIRConfiguration.returnCodeableConceptDtValue (codeCC, 
	        		section.getCode() != null ? section.getCode().getCode() : null,      	
	        		section.getCode() != null ? section.getCode().getDisplay() : null,      	
	        		section.getCode() != null ? section.getCode().getCodeSystem() : null,      	
	        		section.getCode() != null && section.getCode().getTranslation() != null ? section.getCode().getTranslation().getDisplayName() : null,
		    	    1, stl));
	        
        	stl.debug ("setting Condition.code = " +  CDA2FHIRConfiguration.printCodeableConceptValue (resource.getCode()));

    	}
    	catch (CodeSystemException e)
    	{
    		stl.warn(e);
    	}
    }
    
	/**
	 * A missing subject is turned into MandatoryResourceValueNull, which init handles by nulling
	 * the Condition.
	 */
	@Override
	public void checkMandatory() 
			throws SException
    {
		try
		{
			if (!resource.hasSubject())
				throw new RuntimeException ("Condition resource requires subject value");
		}
		catch (RuntimeException e)
		{
			throw new SException (SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
