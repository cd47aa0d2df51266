/*
 * Maps one coded social-history CDA entry to a FHIR R4 Observation while the object is being
 * constructed. The constructor creates an empty Observation, and init fills it in this order: id,
 * XDS unique-id extension, confidentiality label, code, status, a fixed social-history category,
 * patient subject and coded value. After that, init runs checkMandatory and a FHIRPath check. Each
 * field mapper reads an optional per-field configuration from entryCfg and logs code-system
 * failures as warnings instead of aborting. A missing mandatory element or any failure that is not
 * an SException leaves the resource null, so callers must check it before use.
 */
package com.lanbelor.mxde.cda.entry.fhir.r4.mapper;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.entry.CodedSocialHistory;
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

import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.codesystems.ObservationCategory;

public class CodedSocialHistoryToFhir extends ResourceMapper<Observation>
{
	/**
	 * This is the CDA source. init dereferences it and its getSocialHistory() without null checks,
	 * so both must be non-null.
	 */
	private CodedSocialHistory entry;
	private MXDEHolder holder;
	
	/**
	 * A fixed category; mapCategory passes its code, display and system into the Observation.
	 */
	private ObservationCategory observationCategory = ObservationCategory.SOCIALHISTORY;
	
	/**
	 * May be null; each mapper then skips its getCI lookup and passes a null configuration on.
	 */
	private FhirResourceCfgImpl entryCfg;
	
	private STL stl;
	
	public CodedSocialHistoryToFhir(CodedSocialHistory cda, MXDEHolder h, FhirResourceCfgImpl cfg, STL stl) throws SException
	{
		super();
		// The Observation must exist before init runs, because every map step writes into
		// this.resource.
		this.resource = new Observation();
		this.entry = cda;
		this.holder = h;
		this.entryCfg = cfg;
		this.stl = stl;
		// Mapping runs inside the constructor, so a MandatoryResourceValueNull SException reaches
		// the caller only when fail-on-mandatory is configured.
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
			mapId();
			super.mapXdsUniqueIdAsExtension(this.holder);
			super.addConfidentialityCodeSecurityLabel(this.holder);
			mapCode();
			mapStatus();
			mapCategory();
			mapPatientReference();
			mapValue();
			
			// Runs after all map steps because it inspects the finished resource; a missing status
			// or code throws here.
			checkMandatory();
			
			checkFhirPath(this.stl);
		}
		//can happen if mandatory elements are missing...see checkMandatory
		catch(SException e)
		{
			// Only the mandatory-value case nulls the resource; any other SException is logged at
			// ERROR and the partly mapped Observation is kept.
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
			// Unexpected failures are logged and drop the resource. One example is an unknown
			// status text rejected by the enum factory.
			this.stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
		}
		finally
		{
			stl.stopActPart();
		}
	}
	
	private void mapCode() throws SException
	{
		try
		{
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if (this.entryCfg != null)
			{
				// The cast assumes the "code" item is configured as a CodeableConcept type; any
				// other type throws ClassCastException, which init catches.
				codeCC = (CodeableConceptDataTypeCfgImpl)this.entryCfg.getCI("code");
			}
			// When the social-history code is null, code, display and system are all passed as
			// null; the translation display name is checked on its own.
			this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue( codeCC,
																					  this.entry.getSocialHistory().getCode() != null ? this.entry.getSocialHistory().getCode() : null,
																					  this.entry.getSocialHistory().getCode() != null ? this.entry.getSocialHistory().getDisplay() : null,
																					  this.entry.getSocialHistory().getCode() != null ? this.entry.getSocialHistory().getCodeSystem() : null,
																					  this.entry.getSocialHistory().getTranslation() != null ? this.entry.getSocialHistory().getTranslation().getDisplayName() : null,
																					  1,
																					  this.stl ));
			this.stl.debug("setting Observation.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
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
			// No CDA value is passed here, so any status comes only from what returnCodeDtValue
			// yields for statusCfg. A null result leaves status unset, and checkMandatory then
			// rejects the Observation.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, null, this.stl);
			if (val != null)
			{
				// The enum factory expects the lower-case FHIR code, e.g. "final". Any other text
				// throws IllegalArgumentException, which init catches, and the resource is nulled.
				resource.setStatus(new Observation.ObservationStatusEnumFactory().fromCode(val));
				this.stl.debug("setting Observation.status = " + resource.getStatus().name());
			}
		}
		catch (CodeSystemException e)
		{
			this.stl.warn(e);
		}
	}
	
	private void mapCategory() throws SException
	{
		try
		{
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if (this.entryCfg != null)
			{
				codeCC = (CodeableConceptDataTypeCfgImpl)this.entryCfg.getCI("category");
			}
			// addCategory appends; on the freshly created Observation this is the only category.
			resource.addCategory(CDA2FHIRConfiguration.returnCodeableConceptDtValue( codeCC,
																					 this.observationCategory.toCode() != null ? this.observationCategory.toCode() : null,
																					 this.observationCategory.getDisplay() != null ? this.observationCategory.getDisplay() : null,
																					 this.observationCategory.getSystem() != null ? this.observationCategory.getSystem() : null,
																					 null,
																					 -1,
																					 this.stl ) );
			this.stl.debug("setting Observation.category = " + CDA2FHIRConfiguration.printCodeableConceptList(resource.getCategory()));
		}
		catch (CodeSystemException e)
		{
			this.stl.warn(e);
		}
	}
	
	private void mapPatientReference()
	{
		if (this.holder.getPatientRef() != null)
		{
			this.stl.debug("setting Observation.subject = " + holder.getPatientRef().getReference());
			// The holder's patient Reference object is set as the subject; without one the
			// Observation has no subject.
			resource.setSubject(holder.getPatientRef());
		}
	}
	
	private void mapValue() throws SException
	{
		// The value is mapped only when both the quantity and its coded value exist; otherwise
		// Observation.value stays empty, which checkMandatory does not require.
		if (this.entry.getQuantity() != null && this.entry.getQuantity().getValue() != null)
		{
			try
			{
				ConceptDescriptor val = this.entry.getQuantity().getValue();
				
				CodeableConceptDataTypeCfgImpl codeCC = null;
				if (this.entryCfg != null)
				{
					codeCC = (CodeableConceptDataTypeCfgImpl)this.entryCfg.getCI("value");
				}
				// The value is stored as a CodeableConcept, which is why the debug line reads it
				// back with getValueCodeableConcept.
				this.resource.setValue(CDA2FHIRConfiguration.returnCodeableConceptDtValue( codeCC,
																						   val.getCode() != null ? val.getCode() : null,
																						   val.getDisplay() != null ? val.getDisplay() : null,
																						   val.getCodeSystem() != null ? val.getCodeSystem() : null,
																						   val.getTranslation() != null ? val.getTranslation().getDisplayName() : null,
																						   1,
																						   this.stl ));
				this.stl.debug("setting Observation.value = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getValueCodeableConcept()));
			}
			catch (CodeSystemException e)
			{
				this.stl.warn(e);
			}
		}
	}
	
	@Override
	protected void checkMandatory() throws SException
	{
		try
		{
			//status
			if (!this.resource.hasStatus())
			{
				throw new RuntimeException("Observation Resource does not contain the mandatory value Status");
			}
			
			//code
			if (!this.resource.hasCode())
			{
				throw new RuntimeException("Observation Resource does not contain the mandatory value Code");
			}
			
			//component
			if (this.resource.hasComponent())
			{
				// For example, with three components where the second lacks a code, forEach stops
				// at the second and the message names component.code.
				this.resource.getComponent().forEach(X -> { if (!X.hasCode()) { throw new RuntimeException("Observation Resource does not contain the mandatory value component.code"); }} );
			}
		}
		catch(RuntimeException e)
		{
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}
}
