/*
 * Builds a FHIR R4 Condition from a CDA value entry, optionally paired with a separate code
 * concept, and may also create a linked Observation. The constructor runs init, which maps id,
 * security label, XDS extension, narrative, subject, code and stage in that order, then checks for
 * a subject and runs the FHIRPath validation. When the entry carries a value, mapStage builds a
 * final Observation that holds it, references it from a new stage assessment and stores it in a
 * lazily created list that getReferencedResources exposes. A missing subject, or any exception
 * that is not an SException, leaves the resource null.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.NarrativeCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.UUID;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Condition;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Reference;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ConditionMapper extends ResourceMapper<Condition>
{
	//Context
	private Value entry;
	/**
	 * This stays null when the four-argument constructor is used, and mapCode then leaves
	 * Condition.code unset.
	 */
	private ConceptDescriptor code;
	
	//Holder
	private MXDEHolder holder;
	
	//Configs
	private FhirResourceCfgImpl entryRelCfg;
	
	//Resources
	private ArrayList<IBaseResource> resources;
	
	//Logging
	private STL stl;
	
	public ConditionMapper(Value entry, ConceptDescriptor code, MXDEHolder holder, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException
	{
		this.resource = new Condition();
		this.entry = entry;
		this.code = code;
		this.holder = holder;
		this.entryRelCfg = entryRelCfg;
		this.stl = stl;
		init();
	}
	
	public ConditionMapper(Value entry, MXDEHolder holder, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException
	{
		this.resource = new Condition();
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
			stl.startPart(this.getClass(), "init");
			this.mapId();
			super.addConfidentialityCodeSecurityLabel(this.holder);
			super.mapXdsUniqueIdAsExtension(this.holder);
			this.mapNarrative();
			this.mapPatientReference();
			this.mapCode();
			this.mapStage();
			
			//Check Mandatory Data
			this.checkMandatory();
			
			//Check if the resource is valid
			this.checkFhirPath(stl);
		}
		catch (SException e)
		{
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
			{
				//Resource is null
				this.resource = null;
				
				//Check if MXDE is failing on this so we can throw it again
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
				{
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
			stl.addException(STLLevel.ERROR, new STLException(e));
			// Here, unlike for non-mandatory SExceptions, any other exception also discards the
			// resource.
			this.resource = null;
		}
		finally
		{
			stl.stopActPart();
		}
	}
	
	private void mapNarrative()
	{
		if (this.entry.getTextData() != null)
		{
			stl.debug("setting Condition.text");
			// The text goes in as element text, so the outputter escapes markup. For example,
			// "a<b" becomes "<div>a&lt;b</div>".
			Element root = new Element("div");
			root.setText(this.entry.getTextData());
			String narrative = new XMLOutputter().outputString(root);
			stl.addContent(STLLevel.TRACE, new STLContentString(narrative, "Condition.text"));
			// The logged narrative and the one stored in Condition.text are the same escaped
			// string.
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
		}
	}
	
	private void mapPatientReference()
	{
		if (this.holder.getPatientRef() != null)
		{
			stl.debug("setting Condition.subject = "+this.holder.getPatientRef().getReference());
			this.resource.setSubject(this.holder.getPatientRef());
		}
	}
	
	private void mapCode() throws SException
	{
		if (this.code == null)
		{
			return;
		}
		try
		{
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if (this.entryRelCfg != null)
			{
				codeCC = (CodeableConceptDataTypeCfgImpl) this.entryRelCfg.getCI("code");
			}
			// Display and code system are passed only when a code is present. The translation's
			// display name is passed whether or not there is a code.
			this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
					this.code.getCode() != null ? this.code.getCode() : null,
					this.code.getCode() != null ? this.code.getDisplay() : null,
					this.code.getCode() != null ? this.code.getCodeSystem() : null,
					this.code.getTranslation() != null ? this.code.getTranslation().getDisplayName() : null,
					1,
					stl));
			stl.debug("setting Condition.code = "+CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
		}
		catch (CodeSystemException e)
		{
			stl.warn(e);
		}
	}
	
	/**
	 * Runs only when the entry has a value. The Observation becomes visible only after addStage
	 * and addResourceToList, so a CodeSystemException from the value lookup drops both the stage
	 * and the Observation.
	 */
	private void mapStage() throws SException
	{
		if (this.entry.getValue() != null)
		{
			try
			{
				Condition.ConditionStageComponent comp = new Condition.ConditionStageComponent();
				//Create the observation referenced by the stage assessment
				Observation observation = new Observation();
				// A random UUID gives each run a different Observation id. It is set before the
				// reference to the Observation is built.
				String id = UUID.randomUUID().toString();
				observation.setId(id);
				stl.debug("setting Observation.id = " + id);
				// The Observation shares the Condition's patient reference object.
				observation.setSubject(this.holder.getPatientRef());
				stl.debug("setting Observation.subject = "+this.holder.getPatientRef().getReference());
				ConceptDescriptor val = this.entry.getValue();
				CodeableConceptDataTypeCfgImpl codeCC = null;
				if (this.entryRelCfg != null)
				{
					// The value configuration comes from the Observation-specific
					// sub-configuration, not from the Condition's own field entries.
					FhirResourceCfgImpl observationCfg = MXDEConfigurationUtilities.getSpecificEntryRelCfg(Observation.class, this.entryRelCfg);
					if (observationCfg != null)
					{
						codeCC = (CodeableConceptDataTypeCfgImpl) observationCfg.getCI("value");
					}
				}
				observation.setValue(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC,
						val.getCode() != null ? val.getCode() : null,
						val.getDisplay() != null ? val.getDisplay() : null,
						val.getCodeSystem() != null ? val.getCodeSystem() : null,
						val.getTranslation() != null ? val.getTranslation().getDisplayName() : null,
						1,
						stl));
				stl.debug("setting Observation.value = "+CDA2FHIRConfiguration.printCodeableConceptValue((CodeableConcept) observation.getValue()));
				observation.setStatus(Observation.ObservationStatus.FINAL);
				stl.debug("setting Observation.status = "+observation.getStatus().name());
				
				// The Observation gets the same escaped narrative as the Condition.
				if (this.entry.getTextData() != null)
				{
					Element root = new Element("div");
					root.setText(this.entry.getTextData());
					String narrative = new XMLOutputter().outputString(root);
					observation.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
					stl.addContent(STLLevel.TRACE, new STLContentString(narrative, "Observation.text"));
				}
				
				//Add reference for observation to Condition
				Reference ref = ReferenceCreator.createReference(observation);
				comp.addAssessment(ref);
				stl.debug("adding Condition.stage.assessment = "+ref.getReference());
				this.resource.addStage(comp);
				this.addResourceToList(observation);
			}
			catch (CodeSystemException e)
			{
				stl.warn(e);
			}
		}
	}
	
	/**
	 * The list is created on first use, so it stays null until an Observation is added.
	 */
	private void addResourceToList(IBaseResource r)
	{
		if (resources == null)
		{
			resources = new ArrayList<>();
		}
		resources.add(r);
	}
	
	/**
	 * Returns null, not an empty list, when no stage Observation was created.
	 */
	public ArrayList<IBaseResource> getReferencedResources()
	{
		return this.resources;
	}
	
	/**
	 * A missing subject is rewrapped as MandatoryResourceValueNull. Init then nulls the resource
	 * and rethrows only if configured to.
	 */
	@Override
	public void checkMandatory() throws SException
	{
		/*
		 * Reference - subject
		 */
		try
		{
			//subject
			if (!this.resource.hasSubject())
			{
				throw new RuntimeException("Condition resource requires subject value");
			}
		}
		catch (RuntimeException e)
		{
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
