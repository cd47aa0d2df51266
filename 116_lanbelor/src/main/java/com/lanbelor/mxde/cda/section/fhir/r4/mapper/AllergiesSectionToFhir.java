/*
 * Builds a FHIR R4 List resource from a CDA allergies section during construction: meta from
 * template ids, security label, XDS extension, patient subject, code, status, mode, title, date,
 * and one entry per allergy. Each allergy is mapped by its own mapper with the allergy entry
 * configuration found under the List configuration. The List references each resulting resource,
 * and the resources are kept for callers through getReferencedResources. A failed mandatory check
 * or any unexpected exception leaves the resource null.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Allergy;
import com.lanbelor.cda.base.data.section.AllergiesSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.AllergyIntoleranceMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.AllergyIntolerance;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Reference;

public class AllergiesSectionToFhir extends ResourceMapper <ListResource > 
{
	private AllergiesSection section;
	/**
	 * Created lazily, so it stays null until an allergy yields a resource.
	 */
	private ArrayList <IBaseResource> resources;
	private MXDEHolder holder;
	private Map <String, FhirResourceCfgImpl> sectionCfg;
    private FhirResourceCfgImpl resourceCfg;
    /**
     * Null when no section configuration or no List configuration is found, and then handed as
     * null to every allergy mapper.
     */
    private FhirResourceCfgImpl entryCfg;
	
	private STL stl;
	
	public AllergiesSectionToFhir (AllergiesSection section, MXDEHolder holder, 
									Map <String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException 
	{
		// Created first because every map step below writes into it.
		resource = new ListResource();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;
		init();
	}
    
    private void init () throws SException
	{
		try 
		{
			stl.startPart (this.getClass(), "init");
			stl.info ("Mapping CDA section id: " + (section.getId()!=null ? section.getId().getExtension() : ""));
			
			// With no section configuration, resourceCfg and entryCfg stay null and each step
			// passes a null configuration to the helpers.
			if (sectionCfg != null)
        	{
	        	this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg ("List", this.sectionCfg);
	        	if (this.resourceCfg != null)
	        		this.entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg (Allergy.class, AllergyIntolerance.class, this.resourceCfg);
        	}

			mapId();
			mapMeta();
			this.addConfidentialityCodeSecurityLabel(this.holder);
            this.mapXdsUniqueIdAsExtension (this.holder);
            this.mapPatientReference ();
			this.mapCode();
			this.mapStatus();
			this.mapMode();
			this.mapTitle();
			this.mapDate ();
			this.mapAllergyEntry();
			// Printed before checkMandatory, so the List is logged even when the check then
			// rejects it.
			this.printResource (MXDEConfiguration.getInstance().getFhirCdr().getContext(),stl);
			this.checkMandatory();
			this.checkFhirPath(stl);
		}
		catch (SException e) 
		{
			// A mandatory failure always nulls the List; it is rethrown only when the global
			// configuration says to fail on it.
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
			// The List is unfinished and unchecked here, so it is discarded.
			this.resource = null;
			stl.addException (STLLevel.ERROR, new STLException (e));
		}
		finally 
		{
			// Closes the log part opened at the start of init on every path.
			stl.stopActPart();
		}
	}	
	
    /**
     * Uses only the root of each template id; for example, two template ids with roots A and B
     * give meta built from the list [A, B]. A null or empty list leaves meta unset.
     */
    private void mapMeta() 
    {
    	if (section.getTemplateIdList() != null && ! section.getTemplateIdList().isEmpty())
    	{
			stl.debug ("setting List.meta");
			stl.addContent (STLLevel.TRACE, new STLContentObjToString (section.getTemplateIdList(), "templateIds"));
			// Cast to a raw List to match the argument type MetaCreator expects.
			resource.setMeta (MetaCreator.createMeta ((List) section.getTemplateIdList().stream()
	                .map(Identifier::getRoot)
	                .collect(Collectors.toList())));
    	}
    }
    
    private void mapPatientReference ()
    {
    	if (holder.getPatientRef() != null)
    	{
        	stl.debug ("setting List.patient = " +  holder.getPatientRef().getReference());
    		resource.setSubject ( holder.getPatientRef() );
    	}
    }
    
    /**
     * With no section code, all four values are null. A CodeSystemException is logged as a warning
     * and mapping goes on.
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
	        
        	stl.debug ("setting List.code = " +  CDA2FHIRConfiguration.printCodeableConceptValue (resource.getCode()));

    	}
    	catch (CodeSystemException e)
    	{
    		stl.warn(e);
    	}
    }
    
    private void mapStatus () throws SException
	{
		try
    	{
            CodeDataTypeCfgImpl statusCfg = null;
            if (resourceCfg != null)
            	statusCfg = (CodeDataTypeCfgImpl) resourceCfg.getCI ("status");

    		// "CURRENT" is the default offered; the returned string must equal a ListStatus
    		// constant name, or valueOf throws IllegalArgumentException, which reaches init's
    		// general catch and nulls the List.
    		String val = CDA2FHIRConfiguration.returnCodeDtValue (statusCfg, ListResource.ListStatus.CURRENT.name(),stl); 
    		// A null value leaves status unset, so checkMandatory fails later.
    		if (val != null)
    		{
    			resource.setStatus (ListResource.ListStatus.valueOf(val));
	        	stl.debug ("setting List.status = " +  resource.getStatus().name());
    		}
	        
    	}
		catch (CodeSystemException e)
    	{
    		stl.warn(e);
    	}	        
	}
        
	private void mapMode () throws SException
	{
		try
    	{
            CodeDataTypeCfgImpl statusCfg = null;
            if (resourceCfg != null)
            	statusCfg = (CodeDataTypeCfgImpl) resourceCfg.getCI ("mode");

    		// Same pattern with "SNAPSHOT" as the default; the result must be a ListMode constant
    		// name.
    		String val = CDA2FHIRConfiguration.returnCodeDtValue (statusCfg, ListResource.ListMode.SNAPSHOT.name(),stl); 
    		if (val != null)
    		{
    			resource.setMode (ListResource.ListMode.valueOf(val));
	        	stl.debug ("setting List.mode = " +  resource.getMode().name());
    		}
	        
    	}
		catch (CodeSystemException e)
    	{
    		stl.warn(e);
    	}	        
	}
    
	private void mapTitle()
    {
    	try
	    {
            StringDataTypeCfgImpl titleCfg = null;
	    	if (resourceCfg != null)
	    		titleCfg = (StringDataTypeCfgImpl) resourceCfg.getCI ("title");
	    
	    	String val = CDA2FHIRConfiguration.returnStringDtValue (titleCfg, section.getTitle());
	    	this.resource.setTitle (val);
	    	if (this.resource.hasTitle())
	    		stl.debug ("setting List.title = " +  resource.getTitle());
	    }
    	catch (CodeSystemException e)
    	{
    		stl.warn(e);
    	}
    }
    
	private void mapDate ()
   	{
   		// The List date is the time of mapping, not a value from the section.
   		resource.setDate ( new Date() );
   		stl.debug ("setting List.date = " +  resource.getDate());
   	}
    
    private void mapAllergyEntry () throws SException
    {
        if (section.getEntryList().size()>0)
        {
        	for (Allergy entry : section.getEntryList())
	        {
        		ListResource.ListEntryComponent component = new ListResource.ListEntryComponent();

    			// The mapper builds its resource in its constructor; a null resource means that
    			// allergy was dropped and gets no List entry.
    			AllergyIntoleranceMapper allergyIntoleranceMapper = new AllergyIntoleranceMapper (entry,holder,entryCfg,stl);
    			if (allergyIntoleranceMapper.getResource() != null)
    			{
    				// The reference is built from the resource together with its FHIR type name.
    				Reference ref = ReferenceCreator.createReference(allergyIntoleranceMapper.getResource(), allergyIntoleranceMapper.getResource().fhirType());
    				component.setItem (ref);
    				// Each entry is dated with the time of mapping.
    				component.setDate (new Date());

    				resource.addEntry(component);
    				addReferencedResource(allergyIntoleranceMapper.getResource());
        			stl.debug ("setting List.entry = " +  ref.getReference());
    			}
            }
        }
    }
    
	private void addReferencedResource (IBaseResource r)
	{
		if (resources == null)
			resources = new ArrayList<IBaseResource>();
		resources.add(r);
	}
	
	/**
	 * Returns null, not an empty list, when no allergy produced a resource.
	 */
	public ArrayList <IBaseResource>  getReferencedResources() 
	{
		return resources;
	}
	
	/**
	 * Every RuntimeException here becomes MandatoryResourceValueNull, so init treats it as a
	 * mandatory failure; the forEach stops at the first entry without an item.
	 */
	@Override
	public void checkMandatory() 
		throws SException
    {
		try
		{
			if (!resource.hasStatus())
				throw new RuntimeException ("List resource requires status value");
			if (!resource.hasMode())
				throw new RuntimeException ("List resource requires mode value");
			if (resource.hasEntry())
			  resource.getEntry
			  ().stream ().forEach (X -> {
				  if (!X.hasItem()) throw new RuntimeException ("List resource requires entry.item value");});

		}
		catch (RuntimeException e)
		{
			throw new SException (SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
    }

}
