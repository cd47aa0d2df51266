/*
 * Builds a FHIR R4 ClinicalImpression from a CDA Problem act while the object is being
 * constructed. The act's nested observation becomes a separate Condition through ConditionMapper,
 * and the ClinicalImpression links to it by reference. The Condition and any resources it refers
 * to are collected in a list that callers read through getReferencedResources. The holder supplies
 * the patient reference and document-level data. When entryCfg is present, it supplies the status
 * mapping and the Condition-specific configuration. A missing mandatory value or an unexpected
 * exception leaves the inherited resource null.
 */
package com.lanbelor.mxde.cda.entry.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ConditionMapper;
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

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.ClinicalImpression;
import org.hl7.fhir.r4.model.Condition;
import org.hl7.fhir.r4.model.Reference;

public class ProblemActEntryToFhir extends ResourceMapper<ClinicalImpression> 
{
	private Problem entry;
	/**
	 * Created only when the first resource is added, so it stays null when the entry has no
	 * observation and the condition mapper yields nothing.
	 */
	private ArrayList<IBaseResource> resources;
	private FhirResourceCfgImpl entryCfg;
	/**
	 * Derived from entryCfg in init and passed to ConditionMapper; it stays null when entryCfg is
	 * null.
	 */
	private FhirResourceCfgImpl entryRelCfg;
	private MXDEHolder holder;
	private STL stl;
	
	public ProblemActEntryToFhir(Problem entry, MXDEHolder holder, FhirResourceCfgImpl entryCfg, STL stl) throws SException 
	{
		this.resource = new ClinicalImpression();
		this.entry = entry;
		this.holder = holder;
		this.entryCfg = entryCfg;
		this.stl = stl;
		init();		
	}

	/**
	 * The Condition configuration is resolved first, because mapProblem needs it. A mandatory
	 * failure sets the resource to null, then rethrows or returns as the global configuration
	 * decides. Any other SException is only logged. Any other exception is logged and sets the
	 * resource to null. The log part is closed on every path.
	 */
	private void init() throws SException
	{
		try
		{
			this.stl.startPart(getClass(), "init");
			this.stl.info("Mapping CDA entry id: "+(this.entry.getId() != null ? this.entry.getId().getExtension() : ""));
			if (this.entryCfg != null)
				this.entryRelCfg = MXDEConfigurationUtilities.getSpecificEntryRelCfg(Condition.class, this.entryCfg);
			mapId();
			super.addConfidentialityCodeSecurityLabel(this.holder);
			super.mapXdsUniqueIdAsExtension(this.holder);
			mapStatus();
			mapPatientReference();
			mapEffectivetime();
			mapProblem();
			checkMandatory();
			checkFhirPath(this.stl);
		}
		catch(SException e)
		{
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull))
			{
				this.resource = null;
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
				else
					return;
			}
			this.stl.addException(STLLevel.ERROR, new STLException(e));
		}
		catch(Exception e)
		{
			this.stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
		}
		finally
		{
			this.stl.stopActPart();
		}
	}
	
	/**
	 * The configured code mapping is applied first, then the value is matched case-insensitively.
	 * For example, "active" becomes "in-progress", and both "aborted" and "suspended" become
	 * "entered-in-error". An unmatched value reaches fromCode unchanged. A CodeSystemException
	 * only logs a warning and leaves status unset, which checkMandatory then rejects.
	 */
	private void mapStatus() throws SException
	{
		try
		{
			CodeDataTypeCfgImpl statusCfg = null;
			if (this.entryCfg != null)
				statusCfg = (CodeDataTypeCfgImpl) this.entryCfg.getCI("status");
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, this.entry.getStatusCode().name(), this.stl);
			switch (val.toLowerCase())
			{
				case "completed":
					this.stl.debug("status value = "+val+", maps to completed");
					val = "completed";
					break;
				case "active":
					this.stl.debug("status value = "+val+", maps to active");
					val = "in-progress";
					break;
				case "aborted":
				case "suspended":
					this.stl.debug("status value = "+val+", maps to entered-in-error");
					val = "entered-in-error";
					break;
			}		
			if (val != null)
			{
				this.resource.setStatus(ClinicalImpression.ClinicalImpressionStatus.fromCode(val));
				this.stl.debug("setting ClinicalImpression.status = "+this.resource.getStatus().name());
			}
		}
		catch(CodeSystemException e)
		{
			this.stl.warn(e);
		}
	}
	
	private void mapPatientReference()
	{
		if (this.holder.getPatientRef() != null)
		{
			this.stl.debug("setting ClinicalImpression.subject = "+this.holder.getPatientRef().getReference());
			this.resource.setSubject(this.holder.getPatientRef());
		}
	}
	
	/**
	 * The period is built from the effective and end times without checking whether either one is
	 * present.
	 */
	private void mapEffectivetime()
	{
		this.resource.setEffective(PeriodCreator.createPeriod(this.entry.getEffectiveTime(), this.entry.getEndTime()));
		this.stl.debug("set ClinicalImpression.effective = "+this.resource.getEffective().primitiveValue());
	}

	/**
	 * Without an observation, no problem reference is added and nothing is collected. The
	 * Condition is added to the list ahead of its own referenced resources, so callers receive it
	 * first. Those referenced resources are collected even when ConditionMapper yields no
	 * Condition.
	 */
	private void mapProblem() throws SException
	{
		if (this.entry.getObservation() != null)
		{
			ConditionMapper conditionMapper = new ConditionMapper(this.entry.getObservation(),this.entry.getProblem(),this.holder,this.entryRelCfg,this.stl);
			if (conditionMapper.getResource() != null)
			{
				Reference ref = ReferenceCreator.createReference(conditionMapper.getResource());
				this.resource.addProblem(ref);
				this.stl.debug("adding ClinicalImpression.problem = "+ref.getReference());
				addResourceToList(conditionMapper.getResource());
			}
			if (conditionMapper.getReferencedResources() != null)
				addExternalResourcesToList(conditionMapper.getReferencedResources());
		}
	}
	
	private void addExternalResourcesToList(List<IBaseResource> rl)
	{
		for (IBaseResource r : rl)
		{
			addResourceToList(r);
		}
	}
	
	private void addResourceToList(IBaseResource r)
	{
		if (this.resources == null)
			this.resources = new ArrayList<IBaseResource>();
		this.resources.add(r);
	}
		
	public ArrayList<IBaseResource> getReferencedResources()
	{
		return this.resources;
	}	
	
	/**
	 * Subject is checked first, then status. Any RuntimeException, including one from the
	 * investigation lambda, becomes a MandatoryResourceValueNull SException, which init handles.
	 */
	@Override
	protected void checkMandatory() throws SException 
	{
		try
		{
			if (!this.resource.hasSubject())
				throw new RuntimeException("ClinicalImpression resource requires subject value");
			if (!this.resource.hasStatus())
				throw new RuntimeException("ClinicalImpression resource requires status value");
			if (this.resource.hasInvestigation())
			{
				this.resource.getInvestigation().stream().forEach(X -> 
				{
					if (!X.hasCode())
						throw new RuntimeException("ClinicalImpression Resource does not contain the mandatory value Investigation.code");
				});
			}
		}
		catch(RuntimeException e)
		{
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull,e.getMessage(),this.getClass().getSimpleName());
		}
	}
}
