/*
 * Builds a FHIR R4 List resource from a CDA active problems section, all inside the constructor,
 * so the resource is either filled or null once the constructor returns. init looks up optional
 * List configuration and, from it, the configuration handed to each problem entry, then fills the
 * List field by field and validates it last. Each problem entry is turned into its own resource by
 * a separate entry mapper; the List only holds references to them. Those resources, plus whatever
 * each entry mapper reports as referenced, are gathered for callers through
 * getReferencedResources. Failures go to the shared STL log.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.cda.base.data.section.ActiveProblemsSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.ProblemActEntryToFhir;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.ClinicalImpression;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Reference;

/**
 * Works on the inherited resource field; callers read the outcome after construction, where null
 * means the List was discarded.
 */
public class ActiveProblemsSectionToFhir extends ResourceMapper<ListResource>
{
    private ActiveProblemsSection section;
    private MXDEHolder holder;
    /**
     * Created lazily, so it stays null until at least one entry yields a resource.
     */
    private ArrayList <IBaseResource> resources;
    private Map <String, FhirResourceCfgImpl> sectionCfg;
    private FhirResourceCfgImpl resourceCfg;
    /**
     * Null whenever there is no section configuration or no List configuration inside it, and then
     * passed as null to every entry mapper.
     */
    private FhirResourceCfgImpl entryCfg;
    
    private STL stl;

    public ActiveProblemsSectionToFhir (ActiveProblemsSection section, MXDEHolder holder,
    									Map <String, FhirResourceCfgImpl> sectionCfg, STL stl) 
    									throws SException
    {
        // Created before init because every map step writes straight into it.
        resource = new ListResource();
        this.section = section;
        this.holder = holder;
        this.sectionCfg = sectionCfg;
        this.stl = stl;
        
        init();
    }
    
    private void init () 
    						throws SException 
    {
        try 
        {
        	// Paired with stopActPart in the finally block, so the log part is closed on every
        	// path out of init.
        	stl.startPart (this.getClass(), "init");
        	stl.info ("Mapping CDA section id: " + (section.getId()!=null ? section.getId().getExtension() : ""));

        	// Without section configuration both resourceCfg and entryCfg stay null, and each map
        	// step hands a null configuration to the CDA2FHIRConfiguration helpers.
        	if (this.sectionCfg != null)
        	{
	        	this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg ("List", this.sectionCfg);
	        	if (this.resourceCfg != null)
	        		this.entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg (Problem.class, ClinicalImpression.class, this.resourceCfg);
        	}
        	
        	// Mapping runs first and checks last, because checkMandatory reads the status, mode
        	// and entries set by the steps above.
        	this.mapId();
            this.addConfidentialityCodeSecurityLabel(this.holder);
            this.mapXdsUniqueIdAsExtension (this.holder);
            this.mapPatientReference();
            this.mapCode ();
            this.mapStatus ();
            this.mapMode();
            this.mapTitle();
            this.mapDate ();
            this.mapProblemEntry();
            this.checkMandatory();
            this.checkFhirPath(stl);

        }
        catch (SException e) 
        {
        	// A failed mandatory check always drops the List; it is rethrown only when the global
        	// configuration asks to fail, otherwise the caller just gets a null resource.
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
        	// Any other exception also drops the half-built List, but is only logged and never
        	// rethrown.
        	stl.addException (STLLevel.ERROR, new STLException (e));
        	this.resource = null; 
        }
        finally 
        {
        	stl.stopActPart();
        }
    }

    private void mapPatientReference ()
    {
    	if (holder.getPatientRef() != null)
    	{
        	stl.debug ("setting List.subject = " +  holder.getPatientRef().getReference());
    		resource.setSubject ( holder.getPatientRef() );
    	}
    }
    
    	/**
    	 * If the section has no code, all four values passed are null. A CodeSystemException is
    	 * only logged as a warning, and mapping goes on.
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

    	private void mapStatus ()throws SException
    	{
    		try
        	{
                CodeDataTypeCfgImpl statusCfg = null;
                if (resourceCfg != null)
                	statusCfg = (CodeDataTypeCfgImpl) resourceCfg.getCI ("status");

        		// The enum name "CURRENT" is offered as the default. Whatever string comes back
        		// must match a ListStatus constant name exactly, or valueOf throws
        		// IllegalArgumentException, which escapes this catch and nulls the List in init.
        		String val = CDA2FHIRConfiguration.returnCodeDtValue (statusCfg, ListResource.ListStatus.CURRENT.name(),stl); 
        		// A null value leaves status unset, which checkMandatory then rejects.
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
    
       	private void mapMode ()throws SException
    	{
       		try
        	{
                CodeDataTypeCfgImpl statusCfg = null;
                if (resourceCfg != null)
                	statusCfg = (CodeDataTypeCfgImpl) resourceCfg.getCI ("mode");

        		// Same pattern as mapStatus, with "SNAPSHOT" as the default; the result must be a
        		// ListMode constant name.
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
	    		titleCfg = (StringDataTypeCfgImpl) resourceCfg.getCI("title");
	    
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
   		// The date is the time of mapping, not a value taken from the section.
   		resource.setDate ( new Date() );
   		stl.debug ("setting List.date = " +  resource.getDate());
   	}
    
    	private void mapProblemEntry () 
										throws SException
    {
        // A null or empty entry list gives a List with no entries, which checkMandatory accepts.
        if (section.getEntryList ()!= null && section.getEntryList().size() > 0)
        {
            for (Problem entry : section.getEntryList ()) 
            {
                ListResource.ListEntryComponent component = new ListResource.ListEntryComponent();
                // The entry mapper does its work in its constructor; a null resource means that
                // entry was dropped, so no List entry is added for it.
                ProblemActEntryToFhir problemActEntryToFhir = new ProblemActEntryToFhir (entry, holder, entryCfg, stl);

                if (problemActEntryToFhir.getResource() != null)
                {
	                Reference ref = ReferenceCreator.createReference(problemActEntryToFhir.getResource());
	                component.setItem (ref);
	                component.setDate (new Date());
	                resource.addEntry (component);
	                
	    			// The entry's own resource is collected first, then the resources it
	    			// references, in the order that mapper returns them.
	    			addReferencedResource (problemActEntryToFhir.getResource());
	    			if (problemActEntryToFhir.getReferencedResources() != null)
	    				for (IBaseResource r: problemActEntryToFhir.getReferencedResources())
		    				addReferencedResource(r);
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
	 * Returns null rather than an empty list when no entry produced a resource.
	 */
	public ArrayList <IBaseResource>  getReferencedResources() 
	{
		return resources;
	}
	
    
	/**
	 * Every RuntimeException raised here becomes MandatoryResourceValueNull, so init handles it as
	 * a mandatory failure. The throw inside forEach stops at the first entry that lacks an item.
	 */
	@Override
	protected void checkMandatory() 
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
