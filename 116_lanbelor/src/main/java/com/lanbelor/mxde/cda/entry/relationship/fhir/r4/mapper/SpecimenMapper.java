/*
 * Builds an R4 Specimen from a CDA specimen entry as a side effect of construction. init fills in
 * id, security label, unique-id extension and subject, then the collection, accession id, type,
 * status and note, all taken from the entry and the shared holder. It then runs the FhirPath
 * rules. A Practitioner that is created for the collector is kept in a side list so the caller can
 * emit it along with the Specimen. After a mandatory-value failure getSpecimen returns null,
 * unless configuration makes the constructor throw.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.SpecimenRecieved;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.DateTimeCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Arrays;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Annotation;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.Specimen;

/**
 * <pre>
 * The SpecimenMapper creates/maps a Specimen resource based on the
 * <b><i>entry.Specimen</i></b> model object.
 */
public class SpecimenMapper extends ResourceMapper<Specimen>
{
	/**
	 * CDA source entry; every map method reads from it and assumes it is non-null.
	 */
	private com.lanbelor.cda.base.data.entry.Specimen entry = null;
	/**
	 * Shared document context supplying the patient reference, confidentiality code and unique id;
	 * mapPatientReference dereferences it without a null check.
	 */
	private MXDEHolder holder = null;
	/**
	 * Resources referenced from the Specimen that the caller must also output; currently only the
	 * collector Practitioner is added here.
	 */
	private ArrayList<IBaseResource> resources = new ArrayList<IBaseResource>();
	private STL stl = null;
	
	
	public SpecimenMapper( com.lanbelor.cda.base.data.entry.Specimen entry, MXDEHolder holder, STL mylog )
	throws SException
	{
		// Mapping happens during construction, so a caller never sees a partly built mapper.
		super();
		this.resource = new org.hl7.fhir.r4.model.Specimen();
		this.entry = entry;
		this.holder = holder;
		this.stl = mylog;
		this.init();
	}
	
	
	/**
	 * The checks run last so they see the fully mapped resource. A MandatoryResourceValueNull
	 * discards the resource and is rethrown only if failOnMandatoryException is set. Any other
	 * SException, including a FhirPath failure, is only logged, so a Specimen that failed its
	 * rules is still returned.
	 */
	private void init()
	throws SException
	{
		try
		{
			this.stl.startPart( this.getClass(), "init" );
			
			this.mapId();
			this.addConfidentialityCodeSecurityLabel( this.holder );
			this.mapXdsUniqueIdAsExtension( this.holder );
			this.mapPatientReference();
			this.mapCollection();
			this.mapAccessionId();
			this.mapType();
			this.mapStatus();
			this.mapNote();
			
			this.checkMandatory();
			this.checkFhirPath( this.stl );
		}
		catch( SException s ) {
			if ( s.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull) )
			{
				this.resource = null;
				
				if( MXDEConfiguration.getInstance().isFailOnMandatoryException() ) {
					throw s;
				}
			}
			else {
				this.stl.addException( STLLevel.ERROR, new STLException(s) );
			}
		}
		catch( Exception e ) {
			this.stl.addException( STLLevel.ERROR, new STLException(e) );
		}
		
		finally {
			// Closes the log part opened by startPart on every path, including a rethrow.
			this.stl.stopActPart();
		}
	}
	

	private void mapPatientReference()
	{
		// The holder's Reference object is set as subject itself, not a new reference built from
		// it.
		if ( holder.getPatientRef() != null )
		{
			stl.debug( "setting "+Specimen.class.getSimpleName()
					+".subject = "+holder.getPatientRef().getReference() );
			this.resource.setSubject( holder.getPatientRef() );
		}
	}
	
	
	private void mapCollection()
	throws SException
	{
		Specimen.SpecimenCollectionComponent collection = new Specimen.SpecimenCollectionComponent();
		
		// Only the first Practitioner from the collector mapper is referenced and recorded; any
		// further ones are dropped.
		if ( this.entry.getSpecimenCollector() != null )
		{
			PractitionerMapper m = new PractitionerMapper( this.entry.getSpecimenCollector(), stl );
			if ( m.getResourceList() != null && m.getResourceList().size() >= 1 )
			{
				Reference ref = ReferenceCreator.createReference( m.getResourceList().get(0) );
				
				stl.debug( "setting "+Specimen.class.getSimpleName()
						+".collector = "+ref.getReference() );
				collection.setCollector( ref );
				
				this.addResourceToList( m.getResourceList().get(0) );
			}
		}
		
		// With no received list, collected is a single dateTime; with one, it becomes a Period
		// starting at the collection time. Each pass overwrites the last, so the last received
		// entry's time becomes the end. With no collection time, collected stays unset.
		if ( this.entry.getCollectionDateTime() != null && this.entry.getObjSpecimenRecievedList() == null )
		{
			stl.debug( "setting "+Specimen.class.getSimpleName()
					+".collected = "+this.entry.getCollectionDateTime() );
			collection.setCollected(
					DateTimeCreator.createDateTimeType( this.entry.getCollectionDateTime() ) );
		}
		else if ( this.entry.getCollectionDateTime() != null && this.entry.getObjSpecimenRecievedList() != null )
		{
			for ( SpecimenRecieved sr : this.entry.getObjSpecimenRecievedList() )
			{
				stl.debug( "setting "+Specimen.class.getSimpleName()
						+".collected = start:"+this.entry.getCollectionDateTime()+" end:"+sr.getDatRecievedDateTime() );
				collection.setCollected(
						PeriodCreator.createPeriod( this.entry.getCollectionDateTime(), sr.getDatRecievedDateTime() ) );
			}
		}
		
		// Body site is a single coding built from the source site's code, code system and display.
		if ( this.entry.getSourceSite() != null )
		{
			stl.debug( "setting "+Specimen.class.getSimpleName()
					+".bodySite = "+this.entry.getSourceSite().getCode() );
			collection.setBodySite( CodeableConceptCreator.createCodeableConcept(
					CodingCreator.createCoding( this.entry.getSourceSite().getCode(), this.entry.getSourceSite().getCodeSystem(), this.entry.getSourceSite().getDisplay() )) );
		}
		
		// The collection component is always set, even when it is left empty.
		this.resource.setCollection( collection );
	}
	
	
	private void mapAccessionId()
	{
		// The accession id's root and extension go to IdentifierCreator, and the debug line logs
		// the resulting value.
		if ( this.entry.getObjAccessionId() != null )
		{
			Identifier id = IdentifierCreator.createIdentifier(
					this.entry.getObjAccessionId().getRoot(), this.entry.getObjAccessionId().getExtension() );
			stl.debug( "setting "+Specimen.class.getSimpleName()
					+".accessionIdentifier = "+id.getValue() );
			this.resource.setAccessionIdentifier( id );
		}
	}
	
	
	private void mapType()
	{
		// Type is one coding built from the playing entity's code, code system and display; the
		// debug line prints the value actually stored.
		if ( this.entry.getObjPlayingEntityCode() != null )
		{
			this.resource.setType( CodeableConceptCreator.createCodeableConcept(
					CodingCreator.createCoding(this.entry.getObjPlayingEntityCode().getCode()
							, this.entry.getObjPlayingEntityCode().getCodeSystem()
							, this.entry.getObjPlayingEntityCode().getDisplay())) );
			
			this.stl.debug( "setting "+Specimen.class.getSimpleName()
					+".type = "+CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getType()) );
		}
	}
	
	
	private void mapStatus()
	{
		// Each entry with a status overwrites the previous one, so the last entry decides. Only an
		// exact, case-sensitive "completed" maps to AVAILABLE. Any other text leaves status unset.
		if ( this.entry.getObjSpecimenRecievedList() != null )
		{
			for ( SpecimenRecieved sr : this.entry.getObjSpecimenRecievedList() )
			{
				if ( sr.getObjAnnotationComment() != null )
				{
					if ( sr.getObjAnnotationComment().getStrStatus() != null )
					{
						this.stl.debug( "setting "+Specimen.class.getSimpleName()
								+".status = "+sr.getObjAnnotationComment().getStrStatus().toString()  );
						
						switch ( sr.getObjAnnotationComment().getStrStatus().toString() )
						{
							
							case "completed":
								this.resource.setStatus( Specimen.SpecimenStatus.AVAILABLE );
								break;
								
							default:
								this.resource.setStatus( null );
								break;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Each non-empty comment replaces the whole note list, so only the last received entry's
	 * comment survives, as a single Annotation.
	 */
	private void mapNote()
	{
		if ( this.entry.getObjSpecimenRecievedList() != null )
		{
			for ( SpecimenRecieved sr : this.entry.getObjSpecimenRecievedList() )
			{
				if ( sr.getObjAnnotationComment() != null )
				{
					if ( sr.getObjAnnotationComment().getStrComment() != null && ! sr.getObjAnnotationComment().getStrComment().equals("") )
					{
						stl.addContent( STLLevel.TRACE, new STLContentString(sr.getObjAnnotationComment().getStrComment()
								, Specimen.class.getSimpleName()+".note") );
						this.resource.setNote( Arrays.asList( new Annotation().setText(sr.getObjAnnotationComment().getStrComment()) ) );
					}
				}
			}
		}
	}
	
	
	/**
	 * Performs no checks, so this mapper never rejects a Specimen for missing values.
	 */
	@Override
	public void checkMandatory()
	throws SException
	{
	}
	
	
	private void addResourceToList( IBaseResource r )
	{
		this.resources.add( r );
	}
	
	
	public Specimen getSpecimen() {
		return this.resource;
	}
	
	/**
	 * Returns the live list, not a copy; changes made by the caller affect this mapper.
	 */
	public ArrayList<IBaseResource> getReferencedResources() {
		return this.resources;
	}

}
