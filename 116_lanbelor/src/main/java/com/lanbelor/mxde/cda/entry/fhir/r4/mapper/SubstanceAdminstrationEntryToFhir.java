/*
 * Builds a FHIR R4 MedicationAdministration from a CDA Medication entry while the object is being
 * constructed. It maps status, subject, effective period and dosage, turns the free-text
 * instructions into an XHTML narrative, and adds a reference to a Medication resource produced by
 * MedicationMapper. That Medication resource is stored in a list that callers fetch through
 * getReferencedResources. getMedicationAdministration returns the main resource, which is null
 * after a mandatory or unexpected failure. The holder supplies the patient reference and
 * document-level data. When entryCfg is present, it yields the Medication-specific configuration
 * that is handed to MedicationMapper.
 */
package com.lanbelor.mxde.cda.entry.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.NarrativeCreator;
import com.lanbelor.fhir.creator.r4.datatype.PeriodCreator;
import com.lanbelor.fhir.creator.r4.datatype.QuantityCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.MedicationMapper;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.MedicationAdministration;
import org.hl7.fhir.r4.model.Reference;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SubstanceAdminstrationEntryToFhir extends ResourceMapper<MedicationAdministration>
{
	private Medication entry;
	/**
	 * Created only when a Medication resource is added, so it stays null for an entry without
	 * medication.
	 */
	private ArrayList<IBaseResource> resources;
	private FhirResourceCfgImpl entryCfg;
	/**
	 * Derived from entryCfg in init and passed to MedicationMapper; it stays null when entryCfg is
	 * null.
	 */
	private FhirResourceCfgImpl entryRelCfg;
	private MXDEHolder holder;
	private STL stl;
	
	public SubstanceAdminstrationEntryToFhir(Medication entry, MXDEHolder holder, FhirResourceCfgImpl entryCfg, STL stl) throws SException
	{
		this.resource = new MedicationAdministration();
		this.entry = entry;
		this.holder = holder;
		this.entryCfg = entryCfg;
		this.stl = stl;
		init();
	}
	
	/**
	 * Validation follows all map steps. A mandatory failure sets the resource to null, then
	 * rethrows or returns as the global configuration decides. Any other SException is only
	 * logged. Any other exception, such as a NumberFormatException from the dose, is logged and
	 * sets the resource to null.
	 */
	private void init() throws SException
	{
		try
		{
			this.stl.startPart(getClass(), "init");
			this.stl.info("Mapping CDA entry id: "+(this.entry.getId() != null ? this.entry.getId().getExtension() : ""));
			if (this.entryCfg != null)
				this.entryRelCfg = MXDEConfigurationUtilities.getSpecificEntryRelCfg(org.hl7.fhir.r4.model.Medication.class, this.entryCfg);
			mapId();
			super.addConfidentialityCodeSecurityLabel(this.holder);
			super.mapXdsUniqueIdAsExtension(this.holder);
			mapStatus();
			mapPatientReference();
			mapEffectiveTime();
			mapDoseQuanity();
			mapMedicalInstructions();
			mapMedicationReference();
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
	 * The match is case-sensitive on the status code's string form. "completed" gives COMPLETED,
	 * "aborted" and "obsolete" give STOPPED, and any other value, such as "active", gives UNKNOWN.
	 * With no status code, status stays unset and checkMandatory rejects the resource.
	 */
	private void mapStatus()
	{
		if (this.entry.getStatusCode() != null && this.entry.getStatusCode().toString() != null)
		{
			this.stl.debug("setting MedicationAdministration.status = "+this.entry.getStatusCode().toString());
			switch(this.entry.getStatusCode().toString())
			{
				case "completed" :	this.resource.setStatus(MedicationAdministration.MedicationAdministrationStatus.COMPLETED);
									break;
				case "aborted":
				case "obsolete" :	this.resource.setStatus(MedicationAdministration.MedicationAdministrationStatus.STOPPED);
									break;
				default :			this.resource.setStatus(MedicationAdministration.MedicationAdministrationStatus.UNKNOWN);
									break;
			}
		}
	}
	
	private void mapPatientReference()
	{
		if (this.holder.getPatientRef() != null)
		{
			this.stl.debug("setting MedicationAdministration.subject = "+this.holder.getPatientRef().getReference());
			this.resource.setSubject(this.holder.getPatientRef());
		}	
	}
	
	/**
	 * Effective is set only when both the start and end times exist. With just a start time it
	 * stays unset, and checkMandatory does not require it.
	 */
	private void mapEffectiveTime()
	{
		if (this.entry.getEffectiveTime() != null && this.entry.getEndTime() != null)
		{
			this.stl.debug("setting MedicationAdministration.effective = start:"+this.entry.getEffectiveTime()+", end:"+this.entry.getEndTime());
			this.resource.setEffective(PeriodCreator.createPeriod(this.entry.getEffectiveTime(),this.entry.getEndTime()));
		}
	}

	/**
	 * The dosage is attached whenever a dose value exists, even if neither a dose nor text ends up
	 * set. Only the PQ data type sets the dose: its value code is parsed as a double, so "2.5"
	 * with unit code "mg" yields 2.5 mg. Any other data type contributes only text.
	 */
	private void mapDoseQuanity()
	{
		MedicationAdministration.MedicationAdministrationDosageComponent component = new MedicationAdministration.MedicationAdministrationDosageComponent();
		if (this.entry.getDoseQuanityValue() != null)
		{
			Value val = this.entry.getDoseQuanityValue();
			this.stl.debug("mapping doseQuantity value");
			this.stl.debug("value dataType = "+val.getDataType());
			switch(val.getDataType())
			{
				case "PQ": this.stl.debug("setting MedicationAdministration.dosage = "+val.getValue().getCode());
						   component.setDose(QuantityCreator.createQuantity(null, Double.parseDouble(val.getValue().getCode()), null, null, val.getUnit().getCode()));
						   break;
			}
			if (val.getTextData() != null)
			{
				this.stl.debug("setting MedicationAdministration.dosage.text");
				this.stl.addContent(STLLevel.TRACE,new STLContentString(val.getTextData(),"MedicationAdministration.dosage.text"));
				component.setText(val.getTextData());
			}
			this.resource.setDosage(component);
		}
	}
	
	/**
	 * The instruction text is wrapped in a div element, and the serialized XHTML string becomes
	 * the resource narrative.
	 */
	private void mapMedicalInstructions()
	{
		if (this.entry.getMedicalInstructions() != null)
		{
			this.stl.debug("setting MedicationAdministration.text");
			// XMLOutputter escapes the instruction text. For example, "a < b" becomes "<div>a &lt;
			// b</div>".
			Element root = new Element("div");
			root.setText(this.entry.getMedicalInstructions());
			String narrative = new XMLOutputter().outputString(root);
			this.stl.addContent(STLLevel.TRACE,new STLContentString(narrative,"MedicationAdministration.text"));
			this.resource.setText(NarrativeCreator.createNarrativeDivAsString(narrative));
		}
	}
	
	/**
	 * The Medication resource is listed before the reference to it is built. Medication is
	 * mandatory, so an entry without one makes checkMandatory reject the resource.
	 */
	private void mapMedicationReference() throws SException
	{
		if (this.entry.getMedication() != null)
		{
			MedicationMapper medicationMapper = new MedicationMapper(this.entry.getMedication(),this.holder,this.entryRelCfg,this.stl);
			addResourceToList(medicationMapper.getResource());
			Reference ref = ReferenceCreator.createReference(medicationMapper.getResource());
			this.stl.debug("adding MedicationAdministration.Medication references = "+ref.getReference());
			this.resource.setMedication(ref);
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
	 * Returns the same object as the inherited resource; it is null when init discarded it.
	 */
	public MedicationAdministration getMedicationAdministration()
	{
		return this.resource;
	}

	/**
	 * The checks run in order: status, then medication, then subject, then each performer's actor.
	 * Every RuntimeException, including one from the performer lambda, becomes a
	 * MandatoryResourceValueNull SException, which init handles.
	 */
	@Override
	public void checkMandatory() throws SException 
	{
		try
		{
			if (!this.resource.hasStatus())
				throw new RuntimeException("MedicationAdministration resource requires status value");
			if (!this.resource.hasMedication())
				throw new RuntimeException("MedicationAdministration resource requires medication value");
			if (!this.resource.hasSubject())
				throw new RuntimeException("MedicationAdministration resource requires subject value");
			if (this.resource.hasPerformer())
			{
				this.resource.getPerformer().stream().forEach(X -> 
				{
					if (!X.hasActor())
						throw new RuntimeException("MedicationAdministration resource requires performer.actor value");
				});
			}
		}
		catch(RuntimeException e)
		{
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull,e.getMessage(),this.getClass().getSimpleName());
		}
	}
}
