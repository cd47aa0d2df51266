/*
 * Maps one CDA encounter entry to a FHIR R4 Encounter and collects the extra resources the
 * Encounter points to. The constructor creates an empty Encounter, and init runs the field mappers
 * in a fixed order, then checkMandatory and a FHIRPath check. Performers become participants
 * backed by Practitioner resources. Related CDA observations go through ObservationMapper and are
 * referenced as reasons. Those Practitioners, the Observations and the Observations' own
 * referenced resources are gathered in resources, which getReferencedResources exposes so the
 * caller can emit them alongside the Encounter.
 */
package com.lanbelor.mxde.cda.entry.fhir.r4.mapper;

import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.entry.Encounters;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodingDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ObservationMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.PractitionerMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.instance.model.api.IAnyResource;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;

public class EncounterEntryToFhir extends ResourceMapper<Encounter>
{
	/**
	 * This is the CDA source. init and the mappers dereference it without null checks, so it must
	 * be non-null.
	 */
	private Encounters entry;
	private MXDEHolder holder;
	
	/**
	 * Passed to every ObservationMapper as the category for the related observations.
	 */
	private ObservationCategory observationCategory = ObservationCategory.SOCIALHISTORY;
	
	/**
	 * Stays null until the first resource is added, so getReferencedResources returns null rather
	 * than an empty list when nothing was collected.
	 */
	private ArrayList<IBaseResource> resources;//resources other than the resource mapped from the source Entry
	
	private FhirResourceCfgImpl entryCfg;
	/**
	 * Configuration for the related Observations, looked up from entryCfg in init; it stays null
	 * when entryCfg is null.
	 */
	private FhirResourceCfgImpl entryRelCfg;
	
	private STL stl;
	
	public EncounterEntryToFhir(Encounters cda, MXDEHolder h, FhirResourceCfgImpl cfg, STL stl) throws SException
	{
		super();
		this.resource = new Encounter();
		this.entry = cda;
		this.holder = h;
		this.entryCfg = cfg;
		this.stl = stl;
		// Mapping runs inside the constructor, so the Encounter and its collected resources are
		// complete, or the resource is null, once construction returns.
		init();
	}
	
	private void init() throws SException
	{
		try
		{
			// Opens a log section that the finally block closes with stopActPart, so it is closed
			// on every exit path, including a rethrow.
			stl.startPart(this.getClass(), "init");
			stl.info("Mapping CDA entry id: " + (this.entry.getId() != null ? this.entry.getId().getExtension() : ""));
			if (this.entryCfg != null)
			{
				// Must be set before mapRelatedObservations, which hands it to each
				// ObservationMapper.
				this.entryRelCfg = MXDEConfigurationUtilities.getSpecificEntryRelCfg(Observation.class, this.entryCfg);
			}
			mapId();
			super.mapXdsUniqueIdAsExtension(this.holder);
			super.addConfidentialityCodeSecurityLabel(this.holder);
			mapPatientReference();
			mapType();
			mapClass();
			mapStatus();
			mapPerformer();
			mapActualPeriod();
			mapRelatedObservations();
			
			// Runs after all map steps because it inspects the finished Encounter; a missing
			// status or class throws here.
			checkMandatory();
			
			checkFhirPath(this.stl);
		}
		//can happen if mandatory elements are missing...see checkMandatory
		catch(SException e)
		{
			// Only the mandatory-value case nulls the resource. Any other SException is logged at
			// ERROR and the partly mapped Encounter is kept. Practitioners and Observations
			// already collected stay in resources either way.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
			{
				this.resource = null;
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
				{
					throw e;
				}
			}
			else
			{
				this.stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}
		catch(Exception e)
		{
			this.stl.addException(STLLevel.ERROR, new STLException(e));
			// Unexpected failures are logged and drop the Encounter.
			this.resource = null;
		}
		finally
		{
			stl.stopActPart();
		}
	}
	
	private void mapPatientReference()
	{
		if (this.holder.getPatientRef() != null)
		{
			this.stl.debug("setting Encounter.subject = " + holder.getPatientRef().getReference());
			resource.setSubject(holder.getPatientRef());
		}
	}
	
	private void mapType() throws SException
	{
		try
		{
			CodeableConceptDataTypeCfgImpl typeCC = null;
			if (this.entryCfg != null)
			{
				typeCC = (CodeableConceptDataTypeCfgImpl)this.entryCfg.getCI("type");
			}
			// addType appends one CodeableConcept built from the entry code. When getCode() is
			// null, code, display, system and translation are all passed as null.
			resource.addType(CDA2FHIRConfiguration.returnCodeableConceptDtValue( typeCC,
																				 this.entry.getCode() != null ? this.entry.getCode().getCode() : null,
																				 this.entry.getCode() != null ? this.entry.getCode().getDisplay() : null,
																				 this.entry.getCode() != null ? this.entry.getCode().getCodeSystem() : null,
																				 this.entry.getCode() != null && this.entry.getCode().getTranslation() != null ? this.entry.getCode().getTranslation().getDisplayName() : null,
																				 1,
																				 this.stl ) );
			this.stl.debug("setting Encounter.type = " + CDA2FHIRConfiguration.printCodeableConceptList(this.resource.getType()));
		}
		catch (CodeSystemException e)
		{
			this.stl.warn(e);
		}
	}
	
	private void mapClass()
	{
		try
		{
			CodingDataTypeCfgImpl classCfg = null;
			if (this.entryCfg != null)
			{
				classCfg = (CodingDataTypeCfgImpl)this.entryCfg.getCI("class");
			}
			// Class is built from the same entry code as type, but as a single Coding. Class is
			// mandatory, so if none is set here, checkMandatory rejects the Encounter.
			resource.setClass_(CDA2FHIRConfiguration.returnCodingDtValue( classCfg,
																		  this.entry.getCode() != null ? this.entry.getCode().getCode() : null,
																		  this.entry.getCode() != null ? this.entry.getCode().getDisplay() : null,
																		  this.entry.getCode() != null ? this.entry.getCode().getCodeSystem() : null,
																		  this.stl ) );
			this.stl.debug("setting Encounter.class = " + CDA2FHIRConfiguration.printCodingValue(this.resource.getClass_()));
		}
		catch (CodeSystemException e)
		{
			this.stl.warn(e);
		}
	}
	
	private void mapStatus() throws SException
	{
		try
		{
			CodeDataTypeCfgImpl statusCfg = null;
			if (this.entryCfg != null)
			{
				statusCfg = (CodeDataTypeCfgImpl)this.entryCfg.getCI("status");
			}
			// Unlike the Observation status, this reads the CDA status code and then translates
			// the CDA status words into Encounter status codes.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, this.entry.getStatusCode(), this.stl);
			if (val != null)
			{
				// The match ignores case. For example, "Completed" becomes FINISHED.name(), that
				// is "FINISHED", and the lower-casing below yields "finished". "aborted" and
				// "obsolete" both yield "cancelled", and any other word becomes "unknown".
				switch (val.toLowerCase())
				{
					case "completed": val = Encounter.EncounterStatus.FINISHED.name(); break;
					// The FHIR code is hyphenated, unlike the enum name IN_PROGRESS, so it is
					// written out directly rather than taken from name().
					case "active": val = "in-progress"; break;
					case "aborted":
					case "obsolete": val = Encounter.EncounterStatus.CANCELLED.name(); break;
					default: val = Encounter.EncounterStatus.UNKNOWN.name();
				}
			}
			if (val != null)
			{
				// Lower-casing is needed because name() returns upper-case constant names while
				// fromCode expects the lower-case FHIR codes.
				resource.setStatus(Encounter.EncounterStatus.fromCode(val.toLowerCase()));
				this.stl.debug("setting Encounter.status = " + resource.getStatus().name());
			}
		}
		catch (CodeSystemException e)
		{
			this.stl.warn(e);
		}
	}
	
	private void mapPerformer() throws SException
	{
		// Built fresh and set at the end even when empty, so the participant list holds exactly
		// the performers that produced a practitioner.
		ArrayList<Encounter.EncounterParticipantComponent> components = new ArrayList<Encounter.EncounterParticipantComponent>();
		if (this.entry.getPerformerList() != null && !this.entry.getPerformerList().isEmpty())
		{
			this.stl.debug("mapping performerList of size = " + this.entry.getPerformerList().size());
			for (MedicalPerson person : this.entry.getPerformerList())
			{
				Encounter.EncounterParticipantComponent component = new Encounter.EncounterParticipantComponent();
				// Every participant is typed as primary performer (PPRF), whatever the CDA
				// performer's own role.
				component.addType(CodeableConceptCreator.createCodeableConcept(CodingCreator.createCoding("PPRF", "http://terminology.hl7.org/CodeSystem/v3-ParticipationType", "primary performer")));
				PractitionerMapper practitionerMapper = new PractitionerMapper(person, this.stl);
				// Performers whose PractitionerMapper yields no practitioner get no participant;
				// when several are returned, only the first is referenced and collected.
				if (practitionerMapper.getPractitionerList() != null && practitionerMapper.getPractitionerList().size() > 0)
				{
					Reference ref = ReferenceCreator.createReference((IAnyResource)practitionerMapper.getPractitionerList().get(0));
					component.setIndividual(ref);
					components.add(component);
					// Collected so the Practitioner the reference points to is emitted with the
					// Encounter.
					addResourceToList((IBaseResource)practitionerMapper.getPractitionerList().get(0));
					this.stl.debug("setting Encounter.participent = " + ref.getReference());
				}
			}
		}
		resource.setParticipant(components);
	}
	
	private void mapActualPeriod()
	{
		// Either boundary alone is enough; PeriodCreator then receives the other one as null.
		if (this.entry.getEffectiveTime() != null || this.entry.getEndTime() != null)
		{
			resource.setPeriod(PeriodCreator.createPeriod(this.entry.getEffectiveTime(), this.entry.getEndTime())); 
		}
	}
	
	private void mapRelatedObservations() throws SException
	{
		ArrayList<Reference> refs = new ArrayList<Reference>();
		// A null or empty observation list leaves reasonReference untouched.
		if (this.entry.getObservationList() != null)
		{
			this.stl.debug("mapping related Observations of list size = " + this.entry.getObservationList().size());
			for (com.lanbelor.cda.base.data.entry.Observation o : this.entry.getObservationList())
			{
				// mapObservation both returns the reference and gathers the Observation plus its
				// referenced resources into resources.
				Reference ref = this.mapObservation(o);//map this way so resources can be collected
				// Observations that fail to map yield null and are left out of reasonReference.
				if (ref != null)
				{
					this.stl.debug("adding Observation reference = " + ref.getReference());
					this.resource.addReasonReference(ref);
					refs.add(ref);
				}
			}
		}
	}
	
	private Reference mapObservation(com.lanbelor.cda.base.data.entry.Observation observation) throws SException
	{
		ObservationMapper observationMapper = new ObservationMapper(observation, this.observationCategory, null, this.holder, this.entryRelCfg, this.stl);
		Reference ref = null;
		// A null resource means the Observation was not produced; then nothing is collected and
		// null is returned.
		if (observationMapper.getResource() != null)
		{
			// The Observation is added before its referenced resources, so the list holds each
			// Observation followed by what it references.
			this.addResourceToList(observationMapper.getResource());
			ref = ReferenceCreator.createReference(observationMapper.getResource());
			if (observationMapper.getReferencedResources() != null)
			{
				this.addExternalResourcesToList(observationMapper.getReferencedResources());
			}
		}
		
		return ref;
	}
	
	private void addResourceToList(IBaseResource r)
	{
		// Created lazily on first use, which is why the field can still be null after mapping.
		if (this.resources == null)
		{
			this.resources = new ArrayList<IBaseResource>();
		}
		this.resources.add(r);
	}
	
	private void addExternalResourcesToList(List<IBaseResource> rl)
	{
		for (IBaseResource r : rl)
		{
			this.addResourceToList(r);
		}
	}
	
	public ArrayList<IBaseResource> getReferencedResources()
	{
		return this.resources;
	}
	
	@Override
	protected void checkMandatory() throws SException
	{
		try
		{
			//status
			if (!this.resource.hasStatus())
			{
				throw new RuntimeException("Encounter Resource does not contain the mandatory value Status");
			}
			
			//statusHistory
			if (this.resource.hasStatusHistory())
			{
				this.resource.getStatusHistory().stream().forEach(X -> {
					if (!X.hasStatus())
					{
						throw new RuntimeException("Encounter Resource does not contain the mandatory value statusHistory.status");
					}
					if (!X.hasPeriod())
					{
						throw new RuntimeException("Encounter Resource does not contain the mandatory value statusHistory.period");
					}
				} );
			}
			
			//class
			if (!this.resource.hasClass_())
			{
				throw new RuntimeException("Encounter Resource does not contain the mandatory value Class");
			}
			
			//classHistory
			if (this.resource.hasClassHistory())
			{
				this.resource.getClassHistory().stream().forEach(X -> {
					if (!X.hasClass_())
					{
						throw new RuntimeException("Encounter Resource does not contain the mandatory value classHistory.class");
					}
					if (!X.hasPeriod())
					{
						throw new RuntimeException("Encounter Resource does not contain the mandatory value classHistory.period");
					}
				} );
			}
			
			//diagnosis
			if (this.resource.hasDiagnosis())
			{
				this.resource.getDiagnosis().stream().forEach(X -> {
					if (!X.hasCondition())
					{
						throw new RuntimeException("Encounter Resource does not contain the mandatory value diagnosis.condition");
					}
				} );
			}
			
			//location
			if (this.resource.hasLocation())
			{
				this.resource.getLocation().stream().forEach(X -> {
					if (!X.hasLocation())
					{
						throw new RuntimeException("Encounter Resource does not contain the mandatory value location.location");
					}
				} );
			}
		}
		catch(RuntimeException e)
		{
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
