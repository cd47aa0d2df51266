/*
 * Maps a CDA hospital discharge medications section to one FHIR R4 MedicationStatement, plus the
 * resources that its entries produce. The constructor runs init. init narrows the section
 * configuration to the MedicationStatement entry and, inside that, to the configuration for CDA
 * Medication entries mapped as MedicationAdministration. Each CDA medication entry is handed to
 * SubstanceAdminstrationEntryToFhir. Its MedicationAdministration becomes a partOf reference, and
 * any FHIR Medication among its referenced resources becomes the statement's medication. Every
 * produced resource is collected for getReferencedResources, and the statement must have status,
 * medication and subject before it is kept.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.section.medication.HospitalDischargeMedicationsSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.MetaCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.mxde.cda.entry.fhir.r4.mapper.SubstanceAdminstrationEntryToFhir;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.MXDEConfigurationUtilities;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.MedicationAdministration;
import org.hl7.fhir.r4.model.MedicationStatement;
import org.hl7.fhir.r4.model.Reference;

/**
 * Mapper class for the Hospital Discharge Medications section of a CDA Document to MedicationStatement FHIR resource.
 * <br>
 * Instance methods:<br>
 * <ul>
 	<li>HospitalDischargeMedicationsSectionToFhir(HospitalDischargeMedicationsSection, MXDEHolder, Map, STL) : ctor
 * 	<li>mapMeta() : void
 * 	<li>mapPatientReference() : void
 * 	<li>mapCategory() : void
 * 	<li>mapPartOf() : void
 * 	<li>addResourceToList(IBaseResource) : void
 * 	<li>checkMandatory() : void
 * </ul>
 * @extends ResourceMapper<MedicationStatement>, a ResourceMapper-specific abstract extended class 
 * @see com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper
 */
public class HospitalDischargeMedicationsSectionToFhir extends ResourceMapper<MedicationStatement> {

	private HospitalDischargeMedicationsSection section;
	private MXDEHolder holder;
	/**
	 * Created on the first add, so it is null when nothing was produced. It holds each
	 * administration followed by that administration's referenced resources, in the order they are
	 * met.
	 */
	private ArrayList<IBaseResource> resources;
	private Map<String, FhirResourceCfgImpl> sectionCfg;
	private FhirResourceCfgImpl resourceCfg;
	/**
	 * Configuration passed to every SubstanceAdminstrationEntryToFhir. It is null whenever
	 * resourceCfg is null.
	 */
	private FhirResourceCfgImpl entryCfg;
	private STL stl;

    public HospitalDischargeMedicationsSectionToFhir(HospitalDischargeMedicationsSection section, MXDEHolder holder, Map<String, FhirResourceCfgImpl> sectionCfg, STL stl) throws SException {
		this.resource = new MedicationStatement();
		this.section = section;
		this.holder = holder;
		this.sectionCfg = sectionCfg;
		this.stl = stl;
		init();
    }

    private void init() throws SException {
        try {
			stl.startPart(this.getClass(), "init");
			stl.info("Mapping CDA section id: " + ((this.section.getId() != null)? this.section.getId().getExtension() : ""));
			if (this.sectionCfg != null) {
				// this.resource.getClass() is MedicationStatement here, because the constructor
				// has just created the resource.
				this.resourceCfg = MXDEConfigurationUtilities.getSpecificFhirResourceCfg(this.resource.getClass(), this.sectionCfg);
			}
			if (this.resourceCfg != null) {
				// entryCfg is looked up inside resourceCfg, so this step must follow the lookup
				// above.
				this.entryCfg = MXDEConfigurationUtilities.getSpecificEntryCfg(Medication.class, MedicationAdministration.class, this.resourceCfg);
			}
			mapId();
			super.addConfidentialityCodeSecurityLabel(this.holder);
			super.mapXdsUniqueIdAsExtension(this.holder);
			mapStatus(); 
			mapPatientReference();
        	mapCategory();
			// mapPartOf runs last among the mapping steps because it is the only place that sets
			// the medication which checkMandatory requires.
			mapPartOf();

			checkMandatory();
			checkFhirPath(this.stl);

		} catch (SException e) {
			// A missing mandatory value nulls the statement and is rethrown only when the
			// configuration demands it. Other SExceptions are logged and the statement is kept,
			// while any other exception is logged and nulls it.
			if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
				this.resource = null;
				if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}
			else {
				this.stl.addException(STLLevel.ERROR, new STLException(e));
			}
		} catch (Exception e) {
			this.stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
			
		} finally {
			stl.stopActPart();
		}
	}

	private void mapMeta() {
		if (this.section.getTemplateIdList() != null && !this.section.getTemplateIdList().isEmpty()) {
			this.stl.debug("setting MedicationStatment.meta");
			this.stl.addContent(STLLevel.TRACE, new STLContentObjToString(this.section.getTemplateIdList(), "templateIds"));
			this.resource.setMeta(MetaCreator.createMeta(this.section.getTemplateIdList().stream().map(Identifier::getRoot).collect(Collectors.toList())));
		}
	}

	private void mapStatus() throws SException {
		try {
			CodeDataTypeCfgImpl statusCfg = null;
			if (this.resourceCfg != null) {
				statusCfg = (CodeDataTypeCfgImpl) this.resourceCfg.getCI("status");
			}
			// No CDA value is supplied, so any status can only come from the "status"
			// configuration item.
			String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, null, this.stl);
			// A null value leaves status unset, and checkMandatory later rejects the statement for
			// that.
			if (val != null) {
				// fromCode expects a FHIR status code such as "completed". A value it does not
				// recognise raises an exception that the CodeSystemException catch below does not
				// handle, so it reaches init.
				this.resource.setStatus(MedicationStatement.MedicationStatementStatus.fromCode(val));
				this.stl.debug("setting MedicationStatment.status = " + this.resource.getStatus().name());
			}
		}
		catch (CodeSystemException e) {
			this.stl.warn(e);
		}
	}

	private void mapPatientReference() {
		if (this.holder.getPatientRef() != null) {
			this.stl.debug("setting MedicationStatement.subject = " + this.holder.getPatientRef().getReference());
			this.resource.setSubject(this.holder.getPatientRef());
		}
	}

	private void mapCategory() throws SException {
		try {
			CodeableConceptDataTypeCfgImpl codeCC = null;
			if (this.resourceCfg != null) {
				codeCC = (CodeableConceptDataTypeCfgImpl) this.resourceCfg.getCI("category");
			}
				
			// The category is built from the name of the section's entry category enum, or from
			// null when the section has none, together with the "category" configuration item.
			this.resource.setCategory(CDA2FHIRConfiguration.returnCodeableConceptDtValue(
				codeCC,
				(this.section.getEntryCategory() != null)? this.section.getEntryCategory().name() : null,
				null, null,	null, 1, this.stl));
			this.stl.debug("setting MedicationStatement.category = " + CDA2FHIRConfiguration.printCodeableConceptValue(this.resource.getCategory()));
		}
		catch (CodeSystemException e) {
			this.stl.warn(e);
		}
	}

	private void mapPartOf() throws SException {
		// References are gathered first and set once. An absent entry list still sets partOf, to
		// an empty list.
		ArrayList<Reference> refs = new ArrayList<>();
		if (this.section.getEntryList() != null) {
			this.stl.debug("mapping medicationList of size = " + this.section.getEntryList().size());
			for (Medication medication : this.section.getEntryList()) {
				// Each entry mapper shares the holder, entryCfg and stl with this mapper.
				SubstanceAdminstrationEntryToFhir substanceAdminstrationEntryToFhir = new SubstanceAdminstrationEntryToFhir(medication, this.holder, this.entryCfg, this.stl);
				addResourceToList(substanceAdminstrationEntryToFhir.getMedicationAdministration());
				Reference ref = ReferenceCreator.createReference(substanceAdminstrationEntryToFhir.getMedicationAdministration());
				// Referenced resources are collected only when a reference to the administration
				// could be built.
				if (ref != null) {
					this.stl.debug("adding MedicationStatement.MedicationAdministration reference = " + ref.getReference());
					refs.add(ref);
					if (substanceAdminstrationEntryToFhir.getReferencedResources() != null) {
						addExternalResourcesToList(substanceAdminstrationEntryToFhir.getReferencedResources());
						// The fully qualified name picks the FHIR Medication, because the CDA
						// Medication is imported under the same simple name. Each match becomes
						// the statement's medication.
						substanceAdminstrationEntryToFhir.getReferencedResources().stream()
							.filter(x -> (x instanceof org.hl7.fhir.r4.model.Medication))
							.map(x -> (org.hl7.fhir.r4.model.Medication)x)
							.forEach(this::mapMedications);						
					}
				}
			}
		}
		this.resource.setPartOf(refs);
	}

	private void mapMedications(org.hl7.fhir.r4.model.Medication r) {
		if (r != null) {
			Reference ref = ReferenceCreator.createReference(r);
			// Each call replaces the previous medication. For example, if two entries each yield a
			// FHIR Medication, the statement ends up referencing the second one.
			this.resource.setMedication(ref);
			this.stl.debug("adding MedicationStatement.medication reference = " + ref.getReference());
		}
	}
	
	private void addResourceToList(IBaseResource r) {
		if (this.resources == null) {
			this.resources = new ArrayList<IBaseResource>();
		}
		this.resources.add(r);
	}

	private void addExternalResourcesToList(List<IBaseResource> rl) {
		for (IBaseResource r : rl) {
			addResourceToList(r);
		}
	}
	
	/**
	 * @return resources
	 */
	public ArrayList<IBaseResource> getReferencedResources() {
		// Returns the live list, or null when no entry produced anything.
		return this.resources;
	}

	@Override
	public void checkMandatory() throws SException {
		try {
			// Checks run in this order and the first missing value is reported. Because medication
			// is set only in mapPartOf, a section whose entries yield no FHIR Medication fails
			// here.
			if (!this.resource.hasStatus()) 
				throw new RuntimeException("MedicationStatement resource requires status value");
			if (!this.resource.hasMedication()) 
				throw new RuntimeException("MedicationStatement resource requires medication value");
			if (!this.resource.hasSubject()) 
				throw new RuntimeException("MedicationStatement resource requires subject value");
		}
		catch (RuntimeException e){
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), this.getClass().getSimpleName());
		}
	}

}
