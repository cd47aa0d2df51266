/*
 * Builds or extends a FHIR R4 Provenance that records an append relationship between a Composition
 * and an XDS document. appendResources searches the server through the given client for Provenance
 * resources whose target references the Composition. With no match it fills a new Provenance; with
 * exactly one match it adds the document to that resource as a further target and entity. The
 * private map methods all write into the inherited resource field, so that field must be set
 * before they run. Entity, activity and reason values come from the Provenance_APND configuration,
 * which the constructor reads once; activity and reason are also passed built-in default codes.
 */
package com.lanbelor.mxds.fhir.xds.relation;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.interceptor.BearerTokenAuthInterceptor;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.ReferenceClientParam;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.client.interaction.FhirSearchInteraction;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.IdentifierDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.ReferenceDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.UriDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.framework.BackboneElementFrameworkCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.hl7.fhir.exceptions.FHIRException;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Provenance;

public class FhirToXdsAppendRelation  extends ResourceMapper<Provenance>{
	/**
	 * Configuration for the Provenance resource, taken from the Provenance_APND map. It stays null
	 * when that map or its Provenance key is absent, and mapEntity then fails with an SException.
	 */
	private FhirResourceCfgImpl provenanceCfg;	
	/**
	 * Client used for the Provenance search in appendResources.
	 */
	private IGenericClient iclient = null;
	private STL stl = null;
	
	public FhirToXdsAppendRelation(MXDEConfiguration cfg, String oauthToken, boolean isAssertionForward, IGenericClient iclient, STL stl) throws CodeSystemException {
		Map<String, FhirResourceCfgImpl> provCfg = MXDEConfigurationUtilities.getProvenanceCfg("Provenance_APND", cfg);
		if (provCfg != null) {
			provenanceCfg = provCfg.get("Provenance");
		}
		this.stl = stl;
		this.iclient = iclient;
		// The interceptor is registered on the caller's client in place of any earlier bearer
		// token, so this token is sent on every later request made through that client.
		if (oauthToken != null) {
			// Iterating over a copy lets matching interceptors be unregistered inside the loop
			// without modifying the collection being walked.
			for (Object interceptor : new ArrayList<>(iclient.getInterceptorService().getAllRegisteredInterceptors())) {
				if (interceptor instanceof BearerTokenAuthInterceptor) {
					iclient.unregisterInterceptor(interceptor);
				}
			}
			iclient.registerInterceptor(new BearerTokenAuthInterceptor(oauthToken));
		}
	}
	
	/**
	 * 
	 * @param theId			the FHIR Composition ID being created
	 * @param uniqueId		the XDS Document unique ID being appended
	 * @return
	 * @throws Exception
	 */
	public IBaseResource appendResources(String fhirVersion, String theId, String uniqueId) throws Exception {
		
		// fhirVersion is compared by enum name, for example "R4". A null value fails here with a
		// NullPointerException. A name other than DSTU3, R4 or R5 falls through to return null.
		if (fhirVersion.equals(FhirVersionEnum.DSTU3.name())) {
			throw new NotImplementedException("DSTU3 not implemented");
		}else if (fhirVersion.equals(FhirVersionEnum.R4.name())) {
			
			// Searches for Provenance resources whose target references theId. The result count
			// decides between building a new resource and extending the existing one.
			Bundle bundle = (Bundle) 
					FhirSearchInteraction.searchForResoures(iclient, Provenance.class , Arrays.asList(new ICriterion[]{new ReferenceClientParam("target").hasId(theId)}), Collections.emptyList(), Collections.emptyList(), Bundle.class);
			// No match: the new Provenance gets both IDs as entities and as targets. For example,
			// theId c1 and uniqueId 1.2.3 give the targets Provenance/c1 and Provenance/1.2.3.
			if (((Bundle)bundle).getTotal() == 0) {
				stl.debug("Creating provenance resource to represent APND");
				// The new object replaces whatever the inherited resource field held from an
				// earlier call. Every map call below writes into it, so this assignment must come
				// first.
				resource = new Provenance();
				mapId();
				mapRecorded();
				stl.trace("creating provenance entity for: "+theId);
				// If mapEntity throws for missing configuration, the exception leaves
				// appendResources and the partly built Provenance is not returned.
				mapEntity(theId);
				stl.trace("creating provenance entity for: "+uniqueId);
				mapEntity(uniqueId);
				stl.trace("creating provenance target for: "+theId);
				mapTarget(theId);
				stl.trace("creating provenance target for: "+uniqueId);
				mapTarget(uniqueId);
				mapActivity();
				mapReason();
				return resource;
			}else if (((Bundle)bundle).getTotal() == 1) {
				stl.debug("Updating existing provenance resource to represent new APND");
				return this.updateProvenanceResource(fhirVersion, ((Bundle.BundleEntryComponent)((Bundle)bundle).getEntry().get(0)).getResource(), uniqueId);
			}
		}else if (fhirVersion.equals(FhirVersionEnum.R5.name())) {
			throw new NotImplementedException("R5 not implemented");
		}
		return null;
	}
	
	/**
	 * 
	 * Updates the provided Provenance resource from the contextual Provenance configuration with a new target and entity representing this APND relationship
	 * @param r					the existing Provenance resource to be updated
	 * @param uniqueId			the XDS Document unique ID being appended
	 * @return
	 * @throws SException
	 */
	private IBaseResource updateProvenanceResource(String fhirVersion, IBaseResource r, String uniqueId) throws SException {
		
		if (fhirVersion.equals(FhirVersionEnum.DSTU3.name())) {
			throw new NotImplementedException("DSTU3 not implemented");
		}else if (fhirVersion.equals(FhirVersionEnum.R4.name())) {
			// A resource that is not a Provenance yields null and leaves the inherited resource
			// field unchanged.
			if (r instanceof Provenance) {
				// Reuses the fetched object itself, so the new target and entity are added to the
				// entry of the search bundle. Its recorded, activity and reason values keep what
				// the server returned.
				resource = ((Provenance)r);
				stl.trace("adding provenance target/entity for: "+uniqueId);
				
				mapTarget(uniqueId);
				mapEntity(uniqueId);
				
				return resource;
			}	
		}else if (fhirVersion.equals(FhirVersionEnum.R5.name())) {
			throw new NotImplementedException("R5 not implemented");
		}
		
		return null;
	}

	/**
	 * Performs no checks; the configuration entries that Provenance.entity needs are checked
	 * inside mapEntity instead.
	 */
	@Override
	protected void checkMandatory() throws SException {
	}
	
	/**
	 * Adds to the Provenance Resource a new Provenance.entity whose what reference and identifier point to the given document
	 * @param docId	The XDS Document unique ID being appended
	 * @throws SException
	 */
	private void mapEntity(String docId) throws SException {
		// A CodeSystemException is rethrown as SException, and the entity is then never added
		// because addEntity is the last step.
		try {
			Provenance.ProvenanceEntityComponent provenanceEntityComponent = new Provenance.ProvenanceEntityComponent();
			
			BackboneElementFrameworkCfgImpl entity = null;
			
			// Each level of the entity.what configuration is looked up only when its parent
			// exists. A missing level leaves what null and ends in the exception below.
			if (provenanceCfg != null) entity = (BackboneElementFrameworkCfgImpl) provenanceCfg.getCI("entity");
			
			ReferenceDataTypeCfgImpl what = null;
			
			if (entity != null) what = (ReferenceDataTypeCfgImpl) entity.getCI("what");
			
			if (what == null) {
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource, "Unable to find the Provenance.entity.what configuration. Required to build compliant MXDE Provenance resource", this.getClass().getSimpleName());
			}
			
			StringDataTypeCfgImpl ref = (StringDataTypeCfgImpl) what.getCI("reference");
			String url = null;
			
			if (ref == null) {
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource, "Unable to find the Provenance.entity.what.reference configuration. Required to build compliant MXDE Provenance resource", this.getClass().getSimpleName());
			}
			if (ref.getValue() != null) {
				url = ref.getValue();
			}
			if (url == null) {
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource, "Unable to find the Provenance.entity.what.reference.value configuration. Required to build compliant MXDE Provenance resource", this.getClass().getSimpleName());
			}else if (!url.endsWith("/")) url = url+"/";
			provenanceEntityComponent.setWhat(ReferenceCreator.createReference(url+"urn:oid:"+docId));
			
			stl.debug("setting entity.what.reference ="+provenanceEntityComponent.getWhat().getReference());
			
			// type and display are optional; either one is skipped when its configuration or its
			// value is absent.
			UriDataTypeCfgImpl type = (UriDataTypeCfgImpl) what.getCI("type");
			
			if ((type != null)&&(type.getValue() != null)) {
				provenanceEntityComponent.getWhat().setType(type.getValue());
				stl.debug("setting entity.what.reference.type ="+provenanceEntityComponent.getWhat().getType());
			}
			
			StringDataTypeCfgImpl display = (StringDataTypeCfgImpl) what.getCI("display");
			
			if ((display != null)&&(display.getValue() != null)) {
				provenanceEntityComponent.getWhat().setDisplay(display.getValue());
				stl.debug("setting entity.what.reference.display ="+provenanceEntityComponent.getWhat().getDisplay());
			}
			
			// Unlike type and display, the identifier and its system value are required.
			IdentifierDataTypeCfgImpl identifier = (IdentifierDataTypeCfgImpl) what.getCI("identifier");
			
			if (identifier == null) {
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource, "Unable to find the Provenance.entity.what.identifier configuration. Required to build compliant MXDE Provenance resource", this.getClass().getSimpleName());
			}
			
			UriDataTypeCfgImpl system = (UriDataTypeCfgImpl) identifier.getCI("system");
			if (system == null) {
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource, "Unable to find the Provenance.entity.what.identifier.system configuration. Required to build compliant MXDE Provenance resource", this.getClass().getSimpleName());	
			}
			if (system.getValue() == null) {
				throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource, "Unable to find the Provenance.entity.what.identifier.system.value configuration. Required to build compliant MXDE Provenance resource", this.getClass().getSimpleName());	
			}
			
			Identifier.IdentifierUse idUse = null;
			
			// An unknown use code only logs a warning and leaves idUse null, so the identifier is
			// still created with a null use.
			try {
				CodeDataTypeCfgImpl use = (CodeDataTypeCfgImpl) identifier.getCI("use");
				if ((use != null)&&(use.getValue() != null)) {
					idUse = Identifier.IdentifierUse.fromCode(use.getValue());
				}
			}catch(FHIRException fe) {
				stl.warn(fe);
			}
			
			// The identifier value repeats the urn:oid: prefix used in the reference, for example
			// urn:oid:1.2.3 for docId 1.2.3.
			provenanceEntityComponent.getWhat().setIdentifier(IdentifierCreator.createIdentifier(system.getValue(), "urn:oid:"+docId, idUse));
			
			stl.debug("setting entity.what.reference.identifier = "+CDA2FHIRConfiguration.printIdentifierValue(provenanceEntityComponent.getWhat().getIdentifier()));
			
			// Every entity added here gets the role SOURCE, whether it is the Composition ID or
			// the document ID.
			provenanceEntityComponent.setRole(Provenance.ProvenanceEntityRole.SOURCE);
			resource.addEntity(provenanceEntityComponent);
		}
		catch (CodeSystemException cse) {
			stl.warn(cse);
			throw new SException(SExceptionInfoFHIR.UnabletoCreateProvenanceResource, "Unable to build Provenance.entity: "+cse.getMessage(), this.getClass().getSimpleName());
		}		
	}
	
	/**
	 * Adds to the Provenance.target a Provenance reference built from the given document ID
	 * @param docId Document Unique ID
	 */
	private void mapTarget(String docId) {
		// The document ID follows the Provenance/ prefix unchanged, so 1.2.3 becomes
		// Provenance/1.2.3. Each call appends another target, so two calls with the same ID add it
		// twice.
		resource.addTarget(ReferenceCreator.createReference("Provenance/"+docId));
	}
	
	/**
	 * Set the Provenance.recorded to current time
	 */
	private void mapRecorded() {
		// Set only when a new Provenance is built; the update path keeps the existing time.
		resource.setRecorded(new Date());
	}

	/**
	 * Adds to the Provenance.reason the configured CodeableConcept, defaulting to system http://terminology.hl7.org/CodeSystem/v3-ActReason, code RECORDMGT and display record management
	 * @throws SException
	 */
	private void mapReason() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl reasonCC = null;
			
			if (provenanceCfg != null) reasonCC = (CodeableConceptDataTypeCfgImpl) provenanceCfg.getCI("reason");
			
			// addReason appends, so reason gains one entry per call. Only the new-resource path
			// calls this method.
			resource.addReason(CDA2FHIRConfiguration.returnCodeableConceptDtValue(reasonCC, "RECORDMGT", "http://terminology.hl7.org/CodeSystem/v3-ActReason", "record management", null, -1, stl));
			stl.debug("setting Provenance.reason = "+CDA2FHIRConfiguration.printCodeableConceptList(resource.getReason()));
		}	
		catch (CodeSystemException cse) {
			stl.warn(cse);
		}
	}
	
	/**
	 * Sets the Provenance.activity to the configured CodeableConcept, defaulting to system http://terminology.hl7.org/CodeSystem/v3-DataOperation, code APPEND and display append
	 * @throws SException
	 */
	private void mapActivity() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl activityCC = null;
			
			if (provenanceCfg != null) activityCC = (CodeableConceptDataTypeCfgImpl) provenanceCfg.getCI("activity");
			
			// setActivity replaces any earlier value, unlike the list-valued reason.
			resource.setActivity(CDA2FHIRConfiguration.returnCodeableConceptDtValue(activityCC, "APPEND", "http://terminology.hl7.org/CodeSystem/v3-DataOperation", "append", null, 1, stl));
			stl.debug("setting Provenance.activity = "+CDA2FHIRConfiguration.printCodeableConceptValue(resource.getActivity()));
		}	
		catch (CodeSystemException cse) {
			stl.warn(cse);
		}
	}
}
