/*
 * Builds a FHIR R4 AllergyIntolerance from a CDA allergy entry, and does all of it inside the
 * constructor. The constructor stores the entry, the holder that carries document-level data such
 * as the patient reference, an optional field configuration and the logger. It then calls init,
 * which runs each map step in turn against the shared resource field, prints the result and checks
 * it. Code lookups use the per-field configuration when one is present. If a required value is
 * missing, the resource is replaced with null, so a caller can get back a mapper without a
 * resource.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.entry.Allergy;
import com.lanbelor.cda.base.data.entry.Reaction;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.DateTimeCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.AllergyIntolerance;

public class AllergyIntoleranceMapper extends ResourceMapper<AllergyIntolerance>
{
	//Entry
	private Allergy entry;
	
	//Holder
	private MXDEHolder holder;

	//Configs
	private FhirResourceCfgImpl entryRelCfg;

	//Logging
	private STL stl;
	
	/**
	 * The resource must exist before init runs, because every map step writes into it. The
	 * configuration may be null: each lookup checks for that and then passes a null field
	 * configuration.
	 */
	public AllergyIntoleranceMapper(Allergy entry, MXDEHolder holder, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException
	{
		this.resource = new AllergyIntolerance();
		this.entry = entry;
		this.holder = holder;
		this.entryRelCfg = entryRelCfg;
		this.stl = stl;
		init();
	}
	
	private void init() throws SException
	{
		try
		{
			// This part is always closed by stopActPart in the finally block, even when an
			// exception is rethrown.
			stl.startPart(this.getClass(), "init");
			this.mapId();
			super.addConfidentialityCodeSecurityLabel(this.holder);
			super.mapXdsUniqueIdAsExtension(this.holder);
			this.mapType();
			this.mapCode();
			this.mapClinicalStatus();
			this.mapOnsetDate();
			this.mapLastOccurance();
			this.mapReaction();
			this.mapPatientReference();
			
			// The resource is printed before the mandatory check, so the log shows it even when it
			// is then rejected and set to null.
			this.printResource(MXDEConfiguration.getInstance().getFhirCdr().getContext(), stl);
			
			//Check Mandatory Data
			this.checkMandatory();
			
			//Check if the resource is valid
			this.checkFhirPath(stl);
		}
		catch (SException e)
		{
			// Only MandatoryResourceValueNull discards the resource. Any other SException is
			// logged, and the partly mapped resource is kept.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
			{
				//Resource is null
				this.resource = null;
				
				//Check if MXDE is failing on this so we can throw it again
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
				{
					// The exception is rethrown only when the global configuration asks for it.
					// Otherwise the mapper finishes quietly with a null resource.
					throw e;
				}
			}
			else
			{
				//Non Mandatory data exception
				stl.addException(STLLevel.ERROR, new STLException(e));
			}
		}
		catch (Exception e)
		{
			// Unexpected exceptions are logged and the resource is left as far as mapping got.
			stl.addException(STLLevel.ERROR, new STLException(e));
		}
		finally
		{
			stl.stopActPart();
		}
	}
	
	private void mapType()
	{
		// The type is fixed to ALLERGY whatever the entry holds.
		this.resource.setType(AllergyIntolerance.AllergyIntoleranceType.ALLERGY);
		stl.debug("setting AllergyIntolerance.type = " + AllergyIntolerance.AllergyIntoleranceType.ALLERGY);
	}
	
	/**
	 * Maps the agent concept into AllergyIntolerance.code through the "code" field configuration,
	 * and only when an agent exists. A CodeSystemException is logged as a warning and leaves code
	 * unset, so mapping carries on.
	 */
	private void mapCode() throws SException
	{
		try
		{
		    if (this.entry.getAgent() != null)
		    {
				CodeableConceptDataTypeCfgImpl codeCC = null;
				if (this.entryRelCfg != null)
				{
					codeCC = (CodeableConceptDataTypeCfgImpl) this.entryRelCfg.getCI("code");
				}
		    	this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
						this.entry.getAgent().getCode() != null ? this.entry.getAgent().getCode() : null,
						this.entry.getAgent().getDisplay() != null ? this.entry.getAgent().getDisplay() : null,
						this.entry.getAgent().getCodeSystem() != null ? this.entry.getAgent().getCodeSystem() : null,
						null,
						1,
						stl));
		    	stl.debug("setting AllergyIntolerance.code = "+CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
		    }
		}
		catch (CodeSystemException e)
		{
			stl.warn(e);
		}
	}
	
	/**
	 * Turns the entry's status enum into a lowercase code. For example, a constant named ACTIVE is
	 * passed as "active", and a missing status passes null. Display and code system are left to
	 * the lookup.
	 */
	private void mapClinicalStatus() throws SException
	{
		try
		{
			CodeableConceptDataTypeCfgImpl statusCC = null;
			if(this.entryRelCfg != null)
			{
				statusCC = (CodeableConceptDataTypeCfgImpl) this.entryRelCfg.getCI("clinicalStatus");
			}
			this.resource.setClinicalStatus(CDA2FHIRConfiguration.returnCodeableConceptDtValue(statusCC,
					this.entry.getStatusCode() != null ? this.entry.getStatusCode().name().toLowerCase() : null,
					null,
					null,
					null,
					1,
					stl));
			stl.debug("setting AllergyIntolerance.clincialStatus = "+CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getClinicalStatus()));
		}
		catch (CodeSystemException e)
		{
			stl.warn(e);
		}
	}
	
	private void mapOnsetDate()
	{
		// Onset is written only when the entry has an effective time.
		if (this.entry.getEffectiveTime() != null)
		{
			this.resource.setOnset(DateTimeCreator.createDateTimeType(this.entry.getEffectiveTime()));
			stl.debug("setting AllergyIntolerance.onsetDatetime = "+this.resource.getOnset());
		}
	}

	private void mapLastOccurance()
	{
		if (this.entry.getEndTime() != null)
		{
			// The entry's end time becomes lastOccurrence as it stands.
			this.resource.setLastOccurrence(this.entry.getEndTime());
			stl.debug("setting AllergyIntolerance.lastOccurance = "+this.resource.getLastOccurrence());
		}
	}
	
	/**
	 * All SUBJ and MFST reactions are merged into a single reaction component. A later SUBJ entry
	 * overwrites the earlier severity, and every MFST entry adds a manifestation. The component
	 * is only added when at least one manifestation was set.
	 */
	private void mapReaction() throws SException
	{
		if (this.entry.getManifestedReactionList() != null)
		{
			// This list never holds more than the single merged component built below.
			List<AllergyIntolerance.AllergyIntoleranceReactionComponent> components = new ArrayList<>();
			AllergyIntolerance.AllergyIntoleranceReactionComponent comp = new AllergyIntolerance.AllergyIntoleranceReactionComponent();
			for (Reaction reaction : this.entry.getManifestedReactionList())
			{
				//Get the type of reaction
				if (reaction.getTypeCode() != null)
				{
					String strTypeCode = reaction.getTypeCode();
					stl.debug("mapping " + strTypeCode);
					// The match on the type code is case-sensitive. Any type code other than SUBJ
					// or MFST is skipped without a log entry.
					switch (strTypeCode)
					{
						case "SUBJ": //Severity
							if (reaction.getReaction() != null)
							{
								if (reaction.getReaction().getValue() != null)
								{
									if (reaction.getReaction().getValue().getDisplay() != null)
									{
										String display = reaction.getReaction().getValue().getDisplay();
										// The display is lowercased before matching. For example,
										// "Severe" becomes SEVERE. Any other text leaves the
										// severity as it was, including one set by an earlier SUBJ
										// entry.
										switch (display.toLowerCase())
										{
											case "mild":
												comp.setSeverity(AllergyIntolerance.AllergyIntoleranceSeverity.MILD);
												break;
											case "moderate":
												comp.setSeverity(AllergyIntolerance.AllergyIntoleranceSeverity.MODERATE);
												break;
											case "severe":
												comp.setSeverity(AllergyIntolerance.AllergyIntoleranceSeverity.SEVERE);
												break;
										}

										if (comp.getSeverity() != null)
										{
											stl.debug("setting AllergyIntolerance.reaction.severity = "+ comp.getSeverity());
										}
									}
								}
							}
							break;
						case "MFST": //Manifestation
							try
							{
								// A reaction without a value is skipped. A failed code lookup
								// drops only this manifestation, and the loop goes on with the
								// next reaction.
								if (reaction.getReaction() != null && reaction.getReaction().getValue() != null)
								{
									ConceptDescriptor val = reaction.getReaction().getValue();
									CodeableConceptDataTypeCfgImpl codeCC = null;
									if(this.entryRelCfg != null)
									{
										codeCC = (CodeableConceptDataTypeCfgImpl) this.entryRelCfg.getCI("manifestation.code");
									}
									// Each MFST reaction adds one concept to the manifestation list.
									comp.addManifestation(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
											val.getCode() != null ? val.getCode() : null,
											val.getDisplay() != null ? val.getDisplay() : null,
											val.getCodeSystem() != null ? val.getCodeSystem() : null,
											val.getTranslation() != null ? val.getTranslation().getDisplayName() : null,
											1,
											stl));
									if (comp.getManifestation() != null)
									{
										stl.debug("setting AllergyIntolerance.reaction.manifestation = "+CDA2FHIRConfiguration.printCodeableConceptList(comp.getManifestation()));
									}
								}
							}
							catch (CodeSystemException e)
							{
								stl.warn(e);
							}
							
							break;
					}
				}
			}
			
			// The agent also fills reaction.substance, looked up through the "substance.code"
			// configuration instead of "code". The substance is lost along with the component when
			// no manifestation was added.
			if (this.entry.getAgent() != null)
			{
				try
				{
					ConceptDescriptor val = this.entry.getAgent();
					CodeableConceptDataTypeCfgImpl codeCC = null;
					if(this.entryRelCfg != null)
					{
						codeCC = (CodeableConceptDataTypeCfgImpl) this.entryRelCfg.getCI("substance.code");
					}
					comp.setSubstance(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
							val.getCode() != null ? val.getCode() : null,
							val.getDisplay() != null ? val.getDisplay() : null,
							val.getCodeSystem() != null ? val.getCodeSystem() : null,
							val.getTranslation() != null ? val.getTranslation().getDisplayName() : null,
							1,
							stl));
					if (comp.getSubstance() != null)
					{
						stl.debug("setting AllergyIntolerance.reaction.substance = "+CDA2FHIRConfiguration.printCodeableConceptValue(comp.getSubstance()));
					}
				}
				catch (CodeSystemException e)
				{
					stl.warn(e);
				}
			}
			
			// The component is added only when a manifestation was set.
			if (comp.hasManifestation())
			{
				components.add(comp);
			}
			// The reaction list is set even when it is empty, which replaces whatever reaction the
			// resource had.
			this.resource.setReaction(components);
		}
	}
	
	/**
	 * With no patient reference in the holder, patient stays unset, and checkMandatory then
	 * rejects the whole resource.
	 */
	private void mapPatientReference()
	{
		if (this.holder.getPatientRef() != null)
		{
			stl.debug("setting AllergyIntolerance.patient = "+this.holder.getPatientRef().getReference());
			this.resource.setPatient(this.holder.getPatientRef());
		}
	}
	
	/**
	 * RuntimeExceptions are used only to leave the checks early. They are rewrapped as
	 * MandatoryResourceValueNull, which init turns into a null resource. Because mapReaction adds
	 * a component only when it has a manifestation, the reaction check guards against reactions
	 * set elsewhere.
	 */
	@Override
	protected void checkMandatory() throws SException
	{
		/*
		 * Reference - patient
		 * Reaction.manifestation - Codeable Concept Data Type
		 */
		try
		{
			//patient
			if (!this.resource.hasPatient())
			{
				throw new RuntimeException("AllergyIntolerance resource requires patient value");
			}
			
			//reaction manifestation
			if (this.resource.hasReaction())
			{
				for(AllergyIntolerance.AllergyIntoleranceReactionComponent r : this.resource.getReaction())
				{
					if (!r.hasManifestation())
					{
						throw new RuntimeException("AllergyIntolerance resource requires reaction.manifestation value");
					}
				}
			}
		}
		catch (RuntimeException e)
		{
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
