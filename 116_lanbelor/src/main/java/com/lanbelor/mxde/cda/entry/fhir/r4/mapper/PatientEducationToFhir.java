/*
 * Builds a FHIR R4 CarePlan from a PatientEducation entry while the object is being constructed.
 * The constructor stores the entry, the shared holder, the optional field configuration and the
 * log, then init fills in the id, security label, XDS extension, subject, status, category, note
 * and intent before validating the result. The holder supplies the patient reference and
 * document-level data, and entryCfg, when present, supplies value mappings for status and code. A
 * missing mandatory value or an unexpected exception leaves the inherited resource null, so
 * callers must check it before use.
 */
package com.lanbelor.mxde.cda.entry.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.PatientEducation;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import org.hl7.fhir.r4.model.Annotation;
import org.hl7.fhir.r4.model.CarePlan;

public class PatientEducationToFhir extends ResourceMapper<CarePlan> 
{	
	private PatientEducation entry;
	private MXDEHolder holder;
	private FhirResourceCfgImpl entryCfg;
	private STL stl;
	
	/**
	 * All mapping runs here through init, so the resource is finished, or null, once the
	 * constructor returns.
	 */
	public PatientEducationToFhir(PatientEducation entry, MXDEHolder holder, FhirResourceCfgImpl entryCfg, STL stl) throws SException 
	{
		this.resource = new CarePlan();
		this.entry = entry;
		this.holder = holder;
		this.entryCfg = entryCfg;
		this.stl = stl;
		init();		
	}

	/**
	 * checkMandatory and checkFhirPath run last because they inspect what the map steps set. A
	 * MandatoryResourceValueNull error sets the resource to null, then either rethrows or returns,
	 * as the global configuration decides. Any other SException is only logged and the resource is
	 * kept. Any other exception is logged and sets the resource to null. The finally block closes
	 * the log part on every path, including the early return.
	 */
	private void init() throws SException
	{
		try
		{
			this.stl.startPart(getClass(), "init");
			mapId();
			super.addConfidentialityCodeSecurityLabel(this.holder);
			super.mapXdsUniqueIdAsExtension(this.holder);
			mapPatientReference();
			mapStatus();
			mapCategory();
			mapNote();
			mapIntent();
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

	private void mapPatientReference()
	{
		if (this.holder.getPatientRef() != null)
		{
			this.stl.debug("setting CarePlan.subject = "+this.holder.getPatientRef().getReference());
			this.resource.setSubject(this.holder.getPatientRef());
		}
	}
	
	/**
	 * The CDA status name first goes through the optional configured code mapping and is then
	 * matched case-insensitively. For example, "SUSPENDED" becomes "on-hold" and "aborted" becomes
	 * "entered-in-error". A value that matches no case reaches fromCode unchanged. A
	 * CodeSystemException is only logged as a warning and leaves status unset, which
	 * checkMandatory then rejects.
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
					val = "active";
					break;
				case "suspended":
					this.stl.debug("status value = "+val+", maps to on-hold");
					val = "on-hold";
					break;
				case "aborted":
					this.stl.debug("status value = "+val+", maps to entered-in-error");
					val = "entered-in-error";
					break;
			}
			if (val != null)
			{
				this.resource.setStatus(CarePlan.CarePlanStatus.fromCode(val));
				this.stl.debug("setting CarePlan.status = "+this.resource.getStatus().name());
			}
		}
		catch(CodeSystemException e)
		{
			this.stl.warn(e);
		}
	}
	
	/**
	 * Each part of the code is passed as null when the entry has no code. The translation display
	 * name is passed only when a translation exists. A CodeSystemException is logged as a warning
	 * and no category is added.
	 */
	private void mapCategory() throws SException
	{
		try
		{
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if (this.entryCfg != null)
				codeCC = (CodeableConceptDataTypeCfgImpl) this.entryCfg.getCI("code");
			this.resource.addCategory(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC, (this.entry.getCode() != null ? this.entry.getCode().getCode() : null), (this.entry.getCode() != null ? this.entry.getCode().getDisplay() : null), (this.entry.getCode() != null ? this.entry.getCode().getCodeSystem() : null), (this.entry.getCode() != null && this.entry.getCode().getTranslation() != null ? this.entry.getCode().getTranslation().getDisplayName() : null), 1, this.stl));
			this.stl.debug("setting CarePlan.code = "+CDA2FHIRConfiguration.printCodeableConceptList(this.resource.getCategory()));
		}
		catch(CodeSystemException e)
		{
			this.stl.warn(e);
		}
	}
	
	private void mapNote()
	{
		if (this.entry.getComment() != null)
			this.resource.addNote(new Annotation().setText(this.entry.getComment()));
	}
	
	/**
	 * Every entry gets the fixed intent "plan", so the intent check in checkMandatory always
	 * passes.
	 */
	private void mapIntent()
	{
		this.resource.setIntent(CarePlan.CarePlanIntent.PLAN);
	}

	/**
	 * Any RuntimeException raised here, including one thrown inside the activity lambda, is
	 * rewrapped as a MandatoryResourceValueNull SException, so init handles every missing value
	 * the same way. An activity is checked only when it carries a detail.
	 */
	@Override
	protected void checkMandatory() throws SException 
	{
		try
		{
			if (!this.resource.hasStatus())
				throw new RuntimeException("CarePlan Resource does not contain the mandatory value Status");
			if (!this.resource.hasIntent())
				throw new RuntimeException("CarePlan Resource does not contain the mandatory value Intent");
			if (!this.resource.hasSubject())
				throw new RuntimeException("CarePlan Resource does not contain the mandatory value Subject");
			if (this.resource.hasActivity())
			{
				this.resource.getActivity().forEach(X -> 
				{
					if (X.hasDetail())
					{
						if (!X.getDetail().hasStatus())
							throw new RuntimeException("CarePlan Resource does not contain the mandatory value Activity.Detail.status");
					}					
				});
			}
		}
		catch(RuntimeException e)
		{
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull,e.getMessage(),this.getClass().getSimpleName());
		}
	}
}
