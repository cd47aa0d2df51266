/*
 * Turns one CDA procedure entry into a FHIR R4 Procedure, plus Practitioner resources for its
 * author. The constructor runs init, which fills the Procedure step by step from the entry, the
 * shared holder (patient reference, confidentiality, XDS unique id) and the optional field
 * configuration. It then checks required fields and FHIRPath rules. Practitioners built for
 * performers are gathered in a side list so the caller can emit them next to the Procedure. A
 * mandatory-field failure leaves the resource null and rethrows only when the global configuration
 * asks for it.
 */
package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.NarrativeCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Procedure;
import org.hl7.fhir.r4.model.Reference;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ProcedureMapper extends ResourceMapper<Procedure>{

	private com.lanbelor.cda.base.data.entry.Procedure entry;
	private MXDEHolder holder;
	/**
	 * Created lazily by addResourceToList, so it stays null when no practitioner was added.
	 */
	private ArrayList<IBaseResource> resources; 
	private FhirResourceCfgImpl entryRelCfg;

	//STL
	private STL stl;

	/**
	 * The resource is created before init because every map step writes into it. When the
	 * constructor returns, the Procedure is either complete or null.
	 */
	public ProcedureMapper (com.lanbelor.cda.base.data.entry.Procedure entry, MXDEHolder holder, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException {
		this.resource = new Procedure();
		this.entry = entry;
		this.holder = holder;
		this.entryRelCfg = entryRelCfg;
		this.stl = stl;
		init();
	}

	/**
	 * The order matters: all map steps must fill the resource before checkMandatory and
	 * checkFhirPath inspect it.
	 */
	private void init() throws SException {
		try {
			stl.startPart(getClass(), "init");
			mapId();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			mapStatus();
			mapCode();
			mapPatientReference();
			mapPerformed();
			mapPerformer();
			mapText();
			checkMandatory();
			checkFhirPath(stl);
		}catch (SException e) {
			// A missing mandatory value drops the resource. Any other SException, or any unchecked
			// exception below, is only logged and the partly filled resource is kept.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				this.resource = null;
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}
			else 
				this.stl.addException(STLLevel.ERROR, new STLException(e));
		} catch (Exception e) {
			this.stl.addException(STLLevel.ERROR, new STLException(e));
		} finally {
			stl.stopActPart();
		}
	}

	private void mapStatus() throws SException {
		try {
			CodeDataTypeCfgImpl statusCfg = null;
			if (entryRelCfg != null)
				statusCfg = (CodeDataTypeCfgImpl) entryRelCfg.getCI("status");
			// The CDA status enum name goes through the optional status configuration. The result
			// may be null, and then no status is set and checkMandatory later fails.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, this.entry.getStatusCode()!= null?this.entry.getStatusCode().name():null, stl);
			if (val != null) {
				// Matching ignores case, and only matched values are replaced by lowercase FHIR
				// codes. "ACTIVE" becomes "in-progress", while an unmatched value such as "Held"
				// is handed to fromCode unchanged.
				switch (val.toLowerCase()) {
				case "aborted":
				case "obsolete":
					val = "stopped";
					break;
				case "active":
				case "new":
					val = "in-progress";
					break;
				case "suspended":
					val = "on-hold";
					break;
				case "completed":
					val = "completed";
					break;
				}
				if (val != null) {
					this.resource.setStatus(Procedure.ProcedureStatus.fromCode(val));
					stl.debug("setting Procedure.status = " + this.resource.getStatus().name());
				}
			}
		}catch (CodeSystemException e) {
			stl.warn(e);
		}
	}

	private void mapCode() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if (entryRelCfg != null)
				codeCC = (CodeableConceptDataTypeCfgImpl) entryRelCfg.getCI("code");
			// Each part of the procedure type is null-guarded on its own, so a missing type passes
			// nulls for code, display, system and translation display name.
			this.resource.setCode(CDA2FHIRConfiguration.returnCodeableConceptDtValue(codeCC, this.entry.getProcedureType()!= null? this.entry.getProcedureType().getCode():null, this.entry.getProcedureType()!= null? this.entry.getProcedureType().getDisplay():null,
					this.entry.getProcedureType()!= null? this.entry.getProcedureType().getCodeSystem():null, this.entry.getProcedureType()!= null && this.entry.getProcedureType().getTranslation()!=null? this.entry.getProcedureType().getTranslation().getDisplayName():null,1, stl));
			stl.debug("setting Procedure.code = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCode()));
		}catch (CodeSystemException e) {
			stl.warn(e);
		}
	}

	private void mapPatientReference() { 
		if (this.holder.getPatientRef() != null) {
			stl.debug("setting Procedure.subject = " + this.holder.getPatientRef().getReference());
			// The subject is the holder's shared patient reference, not a copy made here. Without
			// it checkMandatory fails on Subject.
			this.resource.setSubject(this.holder.getPatientRef());
		}
	}

	/**
	 * Each practitioner built from the entry author becomes one performer whose actor references
	 * it. Each one is also recorded in the referenced-resources list so the reference can be
	 * resolved.
	 */
	private void mapPerformer() throws SException {
		if (entry.getAuthor() != null) {
			List<Procedure.ProcedurePerformerComponent> performers = new ArrayList<Procedure.ProcedurePerformerComponent>();
			PractitionerMapper practitionerMapper = new PractitionerMapper(entry.getAuthor(), stl);
			if (practitionerMapper.getResourceList() != null) {
				for (Practitioner practitioner: practitionerMapper.getPractitionerList()) {
					Procedure.ProcedurePerformerComponent component = new Procedure.ProcedurePerformerComponent();
					Reference ref = ReferenceCreator.createReference(practitioner);
					stl.debug("setting Procedure.performer.actor = " + ref.getReference());
					component.setActor(ref);
					performers.add(component);
					this.addResourceToList(practitioner);
				}
			}
			// Runs whenever an author exists, so the performer list may be set empty when the
			// practitioner mapper yields no list.
			this.resource.setPerformer(performers);
		}
	}

	private void mapPerformed() { 
		// Either bound alone is enough. The period is built with whichever of start and end are
		// present.
		if (entry.getEffectiveTime() != null || entry.getEndTime()!= null) {
			this.resource.setPerformed(PeriodCreator.createPeriod(entry.getEffectiveTime(), entry.getEndTime()));
			stl.debug("set Procedure.performed = " + this.resource.getPerformed().primitiveValue());
		}
	}

	private void mapLocation() {
	}

	private void mapText() {
		// An empty description is skipped just like a null one.
		if (entry.getDescription() != null && entry.getDescription().length() > 0) {
			Element root = new Element("div");
			// setText escapes the description, so markup in it stays text. "a < b" is written as
			// "<div>a &lt; b</div>".
			root.setText(entry.getDescription());
			// The serialized div string becomes the narrative and is also traced under the label
			// "Procedure.text".
			XMLOutputter outputter = new XMLOutputter();
			String narrative = outputter.outputString(root);
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
			stl.addContent(STLLevel.TRACE, new STLContentString(narrative,"Procedure.text"));
		}
	}

	private void addResourceToList(IBaseResource r) {
		if (this.resources == null)
			this.resources = new ArrayList<IBaseResource>();
		this.resources.add(r);
	}

	/**
	 * Returns null, not an empty list, when no practitioner was mapped.
	 */
	public ArrayList<IBaseResource> getReferencedResources(){
		return this.resources;
	}

	/**
	 * Mandatory checks throw a RuntimeException inside the try so that every failure is rewrapped
	 * as MandatoryResourceValueNull, the code init treats specially.
	 */
	@Override
	protected void checkMandatory() throws SException {
		try {
			if(!this.resource.hasStatus())throw new RuntimeException("Procedure Resource does not contain the mandatory value Status");
			if(!this.resource.hasSubject())throw new RuntimeException("Procedure Resource does not contain the mandatory value Subject");
			if(this.resource.hasPerformer()) this.resource.getPerformer().forEach(X->{if(!X.hasActor())throw new RuntimeException("Procedure Resource does not contain the mandatory value Performer.Actor");});
			if(this.resource.hasFocalDevice()) this.resource.getFocalDevice().forEach(X->{if(!X.hasManipulated())throw new RuntimeException("Procedure Resource does not contain the mandatory value FocalDevice.Manipulated");});;
		}catch (RuntimeException e) {
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull,e.getMessage(),this.getClass().getSimpleName());
		}
	}
}
