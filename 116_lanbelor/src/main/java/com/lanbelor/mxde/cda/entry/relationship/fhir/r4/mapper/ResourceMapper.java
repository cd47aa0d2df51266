/*
 * Provides the shared steps that FHIR R4 mappers use to build and check one DomainResource from
 * CDA data. A subclass first assigns `resource`, then calls the map* and add* helpers, which fill
 * in the id, meta profiles, security label and IHE unique-id extension. It then calls
 * checkMandatory and checkFhirPath, and the FhirPath check throws if any configured rule yields
 * false. The print helpers add trace output only when trace logging and the matching configuration
 * flag are both on.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.support.IValidationSupport;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.mapping.FhirUtils;
import com.lanbelor.hl7fhir.configuration.FhirPathCfgImpl;
import com.lanbelor.hl7fhir.configuration.path.PathCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.fhir.r4.profiling.Profile;
import com.lanbelor.mxde.fhir.r4.profiling.ProfilingEngine;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.List;
import java.util.Map;

import org.hl7.fhir.exceptions.FHIRException;
import org.hl7.fhir.r4.hapi.ctx.HapiWorkerContext;
import org.hl7.fhir.r4.model.Base;
import org.hl7.fhir.r4.model.DomainResource;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.fhirpath.FHIRPathEngine;

/**
 * <pre>
 * Base class for mappers that create FHIR R4 resources from CDA model objects.
 */
public abstract class ResourceMapper<X extends DomainResource>
{
	/**
	 * Must be assigned by the subclass before any helper runs, since every helper dereferences it;
	 * the getter returns this same object.
	 */
	protected X resource = null;
	/**
	 * Left null here; only subclasses that fill it make it usable, so callers must check it for
	 * null before reading it.
	 */
	protected List<X> resourceList = null;
	
	public X getResource() {
		return this.resource;
	}
	public List<X> getResourceList() {
		return this.resourceList;
	}
	
	
	/**
	 * Each call replaces the resource id with a new value from FhirUtils.uuid(), so calling it
	 * twice gives the resource a different id.
	 */
	protected void mapId()
	{
		String id = FhirUtils.uuid();
		resource.setId( id );
	}
	
	
	/**
	 * Each string is added as a meta profile in iteration order; an empty list adds nothing.
	 */
	protected void mapMeta( List<String> profiles )
	{
		if ( profiles.isEmpty() == false ) {
			profiles.iterator().forEachRemaining( p -> resource.getMeta().addProfile(p) );
		}
	}
	

	/**
	 * The unique id is prefixed with "urn:oid:" under the URI system, so an id of 1.2.3 becomes
	 * the value urn:oid:1.2.3, with use SECONDARY; without a holder or id no extension is added.
	 */
	protected void mapXdsUniqueIdAsExtension( MXDEHolder holder )
	{
		if ( holder != null && holder.getXdsDocUniqueId() != null )
        {
			Extension extension = new Extension();
        	extension.setUrl( "https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.UniqueIdIdentifier" );
        	extension.setValue( IdentifierCreator.createIdentifier("urn:ietf:rfc:3986", "urn:oid:"+holder.getXdsDocUniqueId(), Identifier.IdentifierUse.SECONDARY) );
        	resource.addExtension( extension );
        }
	}
	
	
	/**
	 * The holder's confidentiality code is added to meta.security under the v3-Confidentiality
	 * system, with no display.
	 */
	protected void addConfidentialityCodeSecurityLabel( MXDEHolder holder )
	{
		if ( holder != null && holder.getConfidentialityCode() != null )
		{
			resource.getMeta().addSecurity( CodingCreator.createCoding(holder.getConfidentialityCode()
					, "http://terminology.hl7.org/CodeSystem/v3-Confidentiality", null) );
		}
	}
	
	
	protected abstract void checkMandatory() throws SException;
	
	
	protected void checkFhirPath( STL mylog )
	throws SException
	{
		// Rules are looked up by the concrete resource class; when no configuration matches, the
		// check passes silently.
		FhirPathCfgImpl fpCfg = MXDEConfigurationUtilities.getSpecificFhirPath( this.resource.getClass()
				, MXDEConfiguration.getInstance().getFhirPathsCfg() );
		if ( fpCfg != null )
		{
			IValidationSupport validationSupport = MXDEConfiguration.getInstance().getFhirCdr().getContext().getValidationSupport();
			FHIRPathEngine myEngine = new FHIRPathEngine( new HapiWorkerContext(MXDEConfiguration.getInstance().getFhirCdr().getContext(), validationSupport) );
			boolean hasFailedEval = false;
			// Evaluation stops at the first failure: after a false result or a FHIRException sets
			// hasFailedEval, the next pass takes the else branch and breaks. A null entry or rule
			// also ends the loop without marking failure.
			for ( Map.Entry<String,PathCfgImpl> entry : fpCfg.getPathMap().entrySet() )
			{   
			    try
				{
			    	if ( entry != null && entry.getValue() != null && !hasFailedEval )
			    	{
			    		PathCfgImpl pCfg = entry.getValue();
			    		mylog.debug( "FhirPath rule expression = " + pCfg.getRuleExpression() );
			    		
			    		List<Base> ret = myEngine.evaluate( this.resource, pCfg.getRuleExpression() );
							
						// A rule fails when any returned value renders as text containing "false";
						// an empty result counts as success.
						if ( (ret.isEmpty() == false) && (myEngine.convertToString(ret).contains("false")) ) {
							mylog.warn( "FhirPath evaluation failed!" );
							hasFailedEval = true;
							continue;
						} else {
							mylog.debug( "FhirPath evaluation succeeded!" );
						}
			    	}
			    	else {
			    		break;
			    	}
				}
				catch (FHIRException e) {
					mylog.error( e.getMessage(), e );
					hasFailedEval = true;
				}
			}
			// A single SException is thrown for all failures, after the loop ends; the individual
			// errors were already logged above.
			if ( hasFailedEval ) {
				throw new SException( SExceptionInfoFHIR.FailedFhirPathEvaluation
						, "FhirPath rule expressions could not be evaluated against "+this.resource.fhirType()+" Resource"
						, this.getClass().getSimpleName() );
			}
		}
	}
	
	
	/**
	 * Delegates to ProfilingEngine.profileObservationResource, which groups the entries by
	 * profile.
	 */
	protected Map<Profile, List<Entry>> returnEntriesForProfiling( List<? extends Entry> entryListObject, STL mylog )
	{
		Map<Profile, List<Entry>> map = ProfilingEngine.profileObservationResource( entryListObject, mylog );
		return map;
	}
	
	
	protected void printResource( FhirContext ctx, STL mylog )
	{
		// The pretty JSON encoding is only done when both conditions hold, so untraced runs never
		// pay for serialisation.
		if ( mylog.shouldLogTrace() && MXDEConfiguration.getInstance().isPrintResourceOnTrace() )
		{
			mylog.addContent( STLLevel.TRACE, new STLContentString(ctx.newJsonParser().setPrettyPrint(true).encodeResourceToString(resource)
					, resource.fhirType()) );
		}
	}
	
	
	protected void printCdaEntry( Section cdaSection, STL mylog )
	{
		if ( mylog.shouldLogTrace() && MXDEConfiguration.getInstance().isPrintCdaSectionOnTrace() )
		{
			// Logs the section through its toString form, labelled with the section's class name.
			mylog.addContent( STLLevel.TRACE, new STLContentObjToString(cdaSection
					, cdaSection.getClass().getSimpleName()) );
		}
	}
}
