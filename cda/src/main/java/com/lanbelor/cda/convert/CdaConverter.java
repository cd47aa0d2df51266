/*
 * Turns a parsed DOM tree of a CDA document into model objects in one pass. The constructor checks
 * the root element, reads each header part through the static CdaReader helpers into final fields
 * and lists, then walks the structured body with readSection. readSection picks a section type
 * through sectionType, builds the matching section class with its entries and recurses into nested
 * sections, so sectionList comes out flat. All work happens at construction; the getters only hand
 * back what was stored, including the converter's own list objects.
 */
package com.lanbelor.cda.convert;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.HealthcareFacility;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.NonXmlBody;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.ActiveProblemsSection;
import com.lanbelor.cda.base.data.section.AllergiesSection;
import com.lanbelor.cda.base.data.section.CodedFamilyMedicalHistorySection;
import com.lanbelor.cda.base.data.section.CodedResultsSection;
import com.lanbelor.cda.base.data.section.CodedSocialHistorySection;
import com.lanbelor.cda.base.data.section.CodedVitalSignsSection;
import com.lanbelor.cda.base.data.section.HistoryOfEncountersSection;
import com.lanbelor.cda.base.data.section.ImmunizationsSection;
import com.lanbelor.cda.base.data.section.PayersSection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.level2.ChiefComplaintSection;
import com.lanbelor.cda.base.data.section.level2.FunctionalStatusSection;
import com.lanbelor.cda.base.data.section.level2.HistoryOfPresentIllnessSection;
import com.lanbelor.cda.base.data.section.level2.HospitalDischargeInstructionsSection;
import com.lanbelor.cda.base.data.section.level2.PhysicalExaminationSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForReferralSection;
import com.lanbelor.cda.base.data.section.level2.ReasonForVisitSection;
import com.lanbelor.cda.base.data.section.medication.HospitalDischargeMedicationsSection;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.cda.base.data.section.procedures.ProceduresSection;
import com.lanbelor.cda.lab.data.LaboratoryReportItem;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.constant.EnumSectionType;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a CDA R2 document (namespace urn:hl7-org:v3): its header (id, code, title, time,
 * confidentiality, language, template ids, patient, authors, authoring device, legal
 * authenticator, service events, encounter) and its body, either the structured sections (each
 * recognised section type read into its section class with its entries) or the non-XML body.
 */
public class CdaConverter {

	private final Element root;
	/**
	 * Per section type, the template id roots that identify it. It is null when the
	 * single-argument constructor was used, and then sections are matched by LOINC code only.
	 */
	private final HashMap<EnumSectionType, HashSet<String>> mappedTemplateIds;

	private final Identifier id;
	private final ArrayList<Identifier> templateIds;
	private final ConceptDescriptor code;
	private final String title;
	private final Date effectiveTime;
	private final String confidentialityCode;
	private final String locale;
	private final EhrPatientClientDto patient;
	private final ArrayList<MedicalPerson> authorList = new ArrayList<>();
	/**
	 * Not final because the author loop assigns it on the first device author only; later device
	 * authors are dropped.
	 */
	private Device authorDevice = null;
	private final MedicalPerson legalAuthenticator;
	private final DocumentationOf documentationOf = null;
	private final ArrayList<DocumentationOf> documentationOfList = new ArrayList<>();
	private final EncompassingEncounter encounter;
	private final ArrayList<ConceptDescriptor> countryCodeList = new ArrayList<>();
	private final Identifier setId;
	private final String versionNumber;
	private final ArrayList<MedicalPerson> guardianList = new ArrayList<>();
	private final MedicalPerson dataEnterer;
	private final IOrganization custodian;
	private final ArrayList<MedicalPerson> informationRecipientList = new ArrayList<>();
	private final ArrayList<MedicalPerson> authenticatorList = new ArrayList<>();
	private final ArrayList<MedicalPerson> participantList = new ArrayList<>();
	private final ArrayList<InFulfillmentOf> inFulfillmentOfList = new ArrayList<>();
	private final ArrayList<RelatedDocument> relatedDocumentList = new ArrayList<>();
	/**
	 * Flat list of recognised sections from all nesting levels, each parent ahead of its own
	 * subsections.
	 */
	private final ArrayList<Section> sectionList = new ArrayList<>();
	private final NonXmlBody nonXmlBody;

	/**
	 * Reads the document; sections are recognised by their LOINC code.
	 */
	public CdaConverter(Document doc) {
		this(doc, null);
	}

	/**
	 * Reads the document. A section type with template ids in the map is recognised by them (any of
	 * the section's template id roots), the others by their LOINC code.
	 */
	public CdaConverter(Document doc, HashMap<EnumSectionType, HashSet<String>> mappedTemplateIds) {
		this.root = doc.getDocumentElement();
		this.mappedTemplateIds = mappedTemplateIds;
		// Rejects anything but a ClinicalDocument element in the HL7 v3 namespace. A tree parsed
		// without namespace awareness has null namespace URIs and fails here, and an empty
		// Document has no root at all.
		if (root == null || !CdaReader.NS.equals(root.getNamespaceURI()) || !"ClinicalDocument".equals(root.getLocalName()))
			throw new IllegalArgumentException("not a CDA document (urn:hl7-org:v3 ClinicalDocument): " + (root != null ? root.getNodeName() : null));

		id = CdaReader.identifier(CdaReader.child(root, "id"));
		templateIds = CdaReader.templateIds(root);
		code = CdaReader.concept(CdaReader.child(root, "code"));
		title = CdaReader.text(CdaReader.child(root, "title"));
		effectiveTime = CdaReader.time(CdaReader.child(root, "effectiveTime"));
		Element conf = CdaReader.child(root, "confidentialityCode");
		// hasAttribute makes a missing code give null rather than DOM's empty string; language and
		// version use the same pattern.
		confidentialityCode = conf != null && conf.hasAttribute("code") ? conf.getAttribute("code") : null;
		Element lang = CdaReader.child(root, "languageCode");
		locale = lang != null && lang.hasAttribute("code") ? lang.getAttribute("code") : null;
		// CdaReader.path yields null if recordTarget or patientRole is missing, and patient then
		// returns null, so no check is needed here.
		patient = CdaReader.patient(CdaReader.path(root, "recordTarget", "patientRole"));
		for (Element realm : CdaReader.children(root, "realmCode")) countryCodeList.add(CdaReader.concept(realm));
		setId = CdaReader.identifier(CdaReader.child(root, "setId"));
		Element version = CdaReader.child(root, "versionNumber");
		versionNumber = version != null && version.hasAttribute("value") ? version.getAttribute("value") : null;
		// children of a null parent is an empty list, so a document without a patient element
		// simply has no guardians. The last argument is the role type code stamped on each person.
		for (Element guardian : CdaReader.children(CdaReader.path(root, "recordTarget", "patientRole", "patient"), "guardian"))
			guardianList.add(CdaReader.person(guardian, "guardianPerson", "GUARD"));
		Element enterer = CdaReader.path(root, "dataEnterer", "assignedEntity");
		dataEnterer = enterer != null ? CdaReader.person(enterer, "assignedPerson", "ENT") : null;
		Element custodianOrg = CdaReader.path(root, "custodian", "assignedCustodian", "representedCustodianOrganization");
		custodian = custodianOrg != null ? CdaReader.organization(custodianOrg) : null;
		// Recipients without an intendedRecipient element are skipped rather than added empty.
		for (Element recipient : CdaReader.children(root, "informationRecipient")) {
			Element intended = CdaReader.child(recipient, "intendedRecipient");
			if (intended != null) informationRecipientList.add(CdaReader.person(intended, "informationRecipient", "PRCP"));
		}
		// Each authenticator keeps its own time element as effective time; one without
		// assignedEntity is left out.
		for (Element authenticator : CdaReader.children(root, "authenticator")) {
			Element assigned = CdaReader.child(authenticator, "assignedEntity");
			if (assigned == null) continue;
			MedicalPerson p = CdaReader.person(assigned, "assignedPerson", "AUTHEN");
			p.setEffectiveTime(CdaReader.time(CdaReader.child(authenticator, "time")));
			authenticatorList.add(p);
		}
		for (Element participant : CdaReader.children(root, "participant")) {
			Element entity = CdaReader.child(participant, "associatedEntity");
			// The participation type is copied as it stands from the participant's typeCode
			// attribute.
			if (entity != null) participantList.add(CdaReader.person(entity, "associatedPerson", participant.getAttribute("typeCode")));
		}
		// Each inFulfillmentOf becomes one entry even without an order element, in which case its
		// order id list stays empty.
		for (Element order : CdaReader.children(root, "inFulfillmentOf")) {
			InFulfillmentOf o = new InFulfillmentOf();
			Element orderElement = CdaReader.child(order, "order");
			if (orderElement != null)
				for (Element id : CdaReader.children(orderElement, "id")) o.getOrderIdList().add(CdaReader.identifier(id));
			inFulfillmentOfList.add(o);
		}
		for (Element related : CdaReader.children(root, "relatedDocument")) {
			RelatedDocument r = new RelatedDocument();
			r.setTypeCode(related.getAttribute("typeCode"));
			// path returns null when parentDocument or its id is missing, and identifier(null) is
			// null, so such a relation keeps a null id.
			r.setId(CdaReader.identifier(CdaReader.path(related, "parentDocument", "id")));
			relatedDocumentList.add(r);
		}

		// Authors are split by kind. An assignedAuthor holding an assignedAuthoringDevice becomes
		// the device, but only the first one; any other becomes a person with the author time, and
		// authors without assignedAuthor are ignored. Example: device, person, device gives one
		// device and a one-person author list.
		for (Element author : CdaReader.children(root, "author")) {
			Element assigned = CdaReader.child(author, "assignedAuthor");
			if (assigned == null) continue;
			Element dev = CdaReader.child(assigned, "assignedAuthoringDevice");
			if (dev != null) {
				if (authorDevice == null) authorDevice = CdaReader.device(assigned);
			} else {
				MedicalPerson p = CdaReader.person(assigned, "assignedPerson", "AUT");
				p.setEffectiveTime(CdaReader.time(CdaReader.child(author, "time")));
				authorList.add(p);
			}
		}
		Element la = CdaReader.child(root, "legalAuthenticator");
		// Both legalAuthenticator and its assignedEntity must exist; otherwise the field is set to
		// null, as a final field must be assigned on every path.
		if (la != null && CdaReader.child(la, "assignedEntity") != null) {
			legalAuthenticator = CdaReader.person(CdaReader.child(la, "assignedEntity"), "assignedPerson", "LA");
			legalAuthenticator.setEffectiveTime(CdaReader.time(CdaReader.child(la, "time")));
		} else {
			legalAuthenticator = null;
		}
		// Start and end come from the low and high of the service event's effectiveTime. A service
		// event with only a value attribute gets that value as start and no end.
		for (Element docOf : CdaReader.children(root, "documentationOf")) {
			Element event = CdaReader.child(docOf, "serviceEvent");
			if (event == null) continue;
			DocumentationOf d = new DocumentationOf();
			d.setServiceEventCode(CdaReader.concept(CdaReader.child(event, "code")));
			d.setEffectiveTime(CdaReader.low(CdaReader.child(event, "effectiveTime")));
			d.setEndTime(CdaReader.high(CdaReader.child(event, "effectiveTime")));
			for (Element performer : CdaReader.children(event, "performer")) {
				Element assigned = CdaReader.child(performer, "assignedEntity");
				if (assigned != null) d.getPerformerList().add(CdaReader.person(assigned, "assignedPerson", "PRF"));
			}
			documentationOfList.add(d);
		}
		// Null when componentOf or encompassingEncounter is absent, since encounter() returns null
		// for a null element.
		encounter = encounter(CdaReader.path(root, "componentOf", "encompassingEncounter"));

		// Both body kinds are looked up: the non-XML body is read on its own, and sections come
		// only from a structuredBody.
		Element body = CdaReader.path(root, "component", "structuredBody");
		Element nonXml = CdaReader.path(root, "component", "nonXMLBody");
		nonXmlBody = nonXml != null ? CdaReader.nonXmlBody(nonXml) : null;
		if (body != null) {
			// Only top-level sections are read here; readSection descends into their subsections
			// itself.
			for (Element comp : CdaReader.children(body, "component")) {
				Element section = CdaReader.child(comp, "section");
				if (section != null) readSection(section);
			}
		}
	}

	/**
	 * Builds the encompassing encounter, or null for no element. Every id goes to the id list,
	 * admission is the low (or plain value) of effectiveTime and discharge its high. A facility is
	 * attached only when location/healthCareFacility exists.
	 */
	private static EncompassingEncounter encounter(Element enc) {
		if (enc == null) return null;
		EncompassingEncounter e = new EncompassingEncounter();
		for (Element id : CdaReader.children(enc, "id"))
			e.getEncounterIdList().add(CdaReader.identifier(id));
		e.setCode(CdaReader.concept(CdaReader.child(enc, "code")));
		e.setAdmitDateTime(CdaReader.low(CdaReader.child(enc, "effectiveTime")));
		e.setDischargeDateTime(CdaReader.high(CdaReader.child(enc, "effectiveTime")));
		Element facility = CdaReader.path(enc, "location", "healthCareFacility");
		if (facility != null) {
			HealthcareFacility f = new HealthcareFacility();
			f.setId(CdaReader.identifier(CdaReader.child(facility, "id")));
			f.setLocation(CdaReader.location(facility));
			e.setHealthcareFacility(f);
		}
		return e;
	}

	/**
	 * The type of a section: the first type whose configured template ids hold one of the section's
	 * template id roots, else (for types without configured ids) the first type of the section's
	 * LOINC code.
	 */
	private EnumSectionType sectionType(List<Identifier> sectionTemplateIds, ConceptDescriptor sectionCode) {
		// Template ids win. Types are tried in enum declaration order, and the first type whose
		// configured set holds any of the section's roots is returned.
		if (mappedTemplateIds != null) {
			for (EnumSectionType type : EnumSectionType.values()) {
				HashSet<String> ids = mappedTemplateIds.get(type);
				if (ids == null) continue;
				for (Identifier t : sectionTemplateIds)
					if (ids.contains(t.getRoot())) return type;
			}
		}
		if (sectionCode != null && sectionCode.getCode() != null) {
			for (EnumSectionType type : EnumSectionType.values()) {
				// A type with a non-empty configured set is never chosen by code, even when none
				// of its ids matched, while a type mapped to an empty set still falls back to
				// LOINC. Example: with MEDICATIONS mapped to one root, a section carrying one of
				// MEDICATIONS' LOINC codes but another root is not read as MEDICATIONS.
				if (mappedTemplateIds != null && mappedTemplateIds.get(type) != null && !mappedTemplateIds.get(type).isEmpty()) continue;
				if (type.getLoincCodes().contains(sectionCode.getCode())) return type;
			}
		}
		// No match leaves the section unrecognised; readSection then builds nothing for it but
		// still reads its subsections.
		return null;
	}

	/**
	 * Builds one section object for a section element and appends it to sectionList, then recurses
	 * into nested sections, so the list follows a pre-order walk of the section tree.
	 */
	private void readSection(Element s) {
		ArrayList<Identifier> tids = CdaReader.templateIds(s);
		ConceptDescriptor sectionCode = CdaReader.concept(CdaReader.child(s, "code"));
		EnumSectionType type = sectionType(tids, sectionCode);
		Section section = null;
		// A null type, or a type without a case below, leaves section null.
		if (type != null) {
			switch (type) {
				case CHIEF_COMPLAINT: section = new ChiefComplaintSection(); break;
				case REASON_FOR_VISIT: section = new ReasonForVisitSection(); break;
				case HISTORY_OF_PRESENT_ILLNESS: section = new HistoryOfPresentIllnessSection(); break;
				case FUNCTIONAL_STATUS: section = new FunctionalStatusSection(); break;
				case PHYSICAL_EXAMINATION: section = new PhysicalExaminationSection(); break;
				case HOSPITAL_DISCHARGE_INSTRUCTIONS: section = new HospitalDischargeInstructionsSection(); break;
				case REASON_FOR_REFERRAL: section = new ReasonForReferralSection(); break;
				case PAYERS: section = new PayersSection(); break;
				case MEDICATIONS: {
					MedicationsSection m = new MedicationsSection();
					// entries looks only at the statements directly inside each entry element, of
					// the listed kinds; other kinds in the same section are ignored.
					for (Element e : CdaReader.entries(s, "substanceAdministration")) m.getEntryList().add(CdaReader.medication(e));
					section = m;
					break;
				}
				case HOSPITAL_DISCHARGE_MEDICATIONS: {
					HospitalDischargeMedicationsSection m = new HospitalDischargeMedicationsSection();
					for (Element e : CdaReader.entries(s, "substanceAdministration")) m.getEntryList().add(CdaReader.medication(e));
					section = m;
					break;
				}
				case ALLERGIES: {
					AllergiesSection a = new AllergiesSection();
					// Problems and allergies may be wrapped in an act or given as a bare
					// observation, and the reader handles both.
					for (Element e : CdaReader.entries(s, "act", "observation")) a.getEntryList().add(CdaReader.allergy(e));
					section = a;
					break;
				}
				case IMMUNIZATIONS: {
					ImmunizationsSection i = new ImmunizationsSection();
					for (Element e : CdaReader.entries(s, "substanceAdministration")) i.getEntryList().add(CdaReader.immunization(e));
					section = i;
					break;
				}
				case PROCEDURES: {
					ProceduresSection p = new ProceduresSection();
					for (Element e : CdaReader.entries(s, "procedure")) p.getEntryList().add(CdaReader.procedure(e));
					section = p;
					break;
				}
				case CODED_VITAL_SIGNS: {
					CodedVitalSignsSection v = new CodedVitalSignsSection();
					// Vital signs and family history both arrive as organizers and share the plain
					// organizer reader.
					for (Element e : CdaReader.entries(s, "organizer")) v.getEntryList().add(CdaReader.organizer(e));
					section = v;
					break;
				}
				case ACTIVE_PROBLEMS: {
					ActiveProblemsSection p = new ActiveProblemsSection();
					for (Element e : CdaReader.entries(s, "act", "observation")) p.getEntryList().add(CdaReader.problem(e));
					section = p;
					break;
				}
				case HISTORY_OF_ENCOUNTERS: {
					HistoryOfEncountersSection h = new HistoryOfEncountersSection();
					for (Element e : CdaReader.entries(s, "encounter")) h.getEntryList().add(CdaReader.encounter(e));
					section = h;
					break;
				}
				case CODED_SOCIAL_HISTORY: {
					CodedSocialHistorySection h = new CodedSocialHistorySection();
					for (Element e : CdaReader.entries(s, "observation")) h.getEntryList().add(CdaReader.socialHistory(e));
					section = h;
					break;
				}
				case CODED_FAMILY_MEDICAL_HISTORY: {
					CodedFamilyMedicalHistorySection f = new CodedFamilyMedicalHistorySection();
					for (Element e : CdaReader.entries(s, "organizer")) f.getEntryList().add(CdaReader.organizer(e));
					section = f;
					break;
				}
				case CODED_RESULTS: {
					CodedResultsSection r = new CodedResultsSection();
					// Each organizer, observation or procedure becomes its own CodedResult;
					// CdaReader.result chooses by element name.
					for (Element e : CdaReader.entries(s, "organizer", "observation", "procedure")) r.getEntryList().add(CdaReader.result(e));
					section = r;
					break;
				}
				case CARE_PLAN: {
					CarePlanSection c = new CarePlanSection();
					// The element name of each statement selects the entry class in
					// CdaReader.entry.
					for (Element e : CdaReader.entries(s, "encounter", "observation", "substanceAdministration", "procedure", "act"))
						c.getEntryList().add(CdaReader.entry(e));
					section = c;
					break;
				}
				case LABORATORY_SPECIALITY: {
					LaboratorySpeciality l = new LaboratorySpeciality();
					// Lab entries are read whole rather than per statement, since one item gathers
					// organizers and specimens from different places inside the entry; entries
					// yielding neither are skipped.
					for (Element entry : CdaReader.children(s, "entry")) {
						LaboratoryReportItem item = CdaReader.labItem(entry);
						if (item != null) l.getEntryList().add(item);
					}
					// The general comment is the first comment act among the section's own
					// entryRelationship or entry children.
					l.setGeneralComment(CdaReader.comment(s));
					section = l;
					break;
				}
				default:
					break;
			}
		}
		if (section != null) {
			// Header fields are set after the switch so every section kind gets them the same way;
			// template ids are copied in document order.
			section.setId(CdaReader.identifier(CdaReader.child(s, "id")));
			section.setCode(sectionCode);
			section.setTitle(CdaReader.text(CdaReader.child(s, "title")));
			section.setNarrativeText(CdaReader.text(CdaReader.child(s, "text")));
			section.getTemplateIdList().addAll(tids);
			sectionList.add(section);
		}
		// subsections
		for (Element comp : CdaReader.children(s, "component")) {
			// This runs even when the current section was not recognised, so sections nested in an
			// unknown wrapper are still collected.
			Element sub = CdaReader.child(comp, "section");
			if (sub != null) readSection(sub);
		}
	}

	/**
	 * The document id.
	 */
	public Identifier getId() {
		return id;
	}

	/**
	 * The template ids of the document, empty when it has none.
	 */
	public ArrayList<Identifier> getTemplateIds() {
		return templateIds;
	}

	/**
	 * The realm codes of the document (the country codes).
	 */
	public ArrayList<ConceptDescriptor> getCountryCodeList() {
		return countryCodeList;
	}

	/**
	 * The setId as root and extension, null when the document has none.
	 */
	public Identifier getSetId() {
		return setId;
	}

	/**
	 * The version number, null when the document has none.
	 */
	public String getVersionNumber() {
		return versionNumber;
	}

	/**
	 * The code of the document type (its LOINC code), null when the document has none.
	 */
	public String getTypeCode() {
		return code != null ? code.getCode() : null;
	}

	/**
	 * The guardians of the patient.
	 */
	public ArrayList<MedicalPerson> getGuardianList() {
		return guardianList;
	}

	/**
	 * The data enterer with type code ENT, null when dataEnterer or its assignedEntity is missing.
	 */
	public MedicalPerson getDataEnterer() {
		return dataEnterer;
	}

	/**
	 * The custodian organization, null when the document has none.
	 */
	public IOrganization getCustodian() {
		return custodian;
	}

	/**
	 * Each intendedRecipient with type code PRCP. The list object itself is returned, so changes
	 * made by a caller show in later calls.
	 */
	public ArrayList<MedicalPerson> getInformationRecipientList() {
		return informationRecipientList;
	}

	/**
	 * The authenticators with type code AUTHEN, each carrying the time from its own time element.
	 */
	public ArrayList<MedicalPerson> getAuthenticatorList() {
		return authenticatorList;
	}

	/**
	 * The participants, each with its participation type as type code.
	 */
	public ArrayList<MedicalPerson> getParticipantList() {
		return participantList;
	}

	/**
	 * One entry per inFulfillmentOf, each with the ids of its order.
	 */
	public ArrayList<InFulfillmentOf> getInFulfillmentOfList() {
		return inFulfillmentOfList;
	}

	/**
	 * The parent documents, each with its relation (RPLC, APND, XFRM) as type code.
	 */
	public ArrayList<RelatedDocument> getRelatedDocumentList() {
		return relatedDocumentList;
	}

	/**
	 * The document type code.
	 */
	public ConceptDescriptor getCode() {
		return code;
	}

	/**
	 * Trimmed title text, null when absent or blank.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * The value of effectiveTime, else its low; null when absent or when the timestamp does not
	 * parse.
	 */
	public Date getEffectiveTime() {
		return effectiveTime;
	}

	/**
	 * The confidentiality code (N, R, V, ...), null when the document has none.
	 */
	public String getConfidentialityCode() {
		return confidentialityCode;
	}

	/**
	 * The language code (for example "en-GB"), null when the document has none.
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * The patient of the record target.
	 */
	public EhrPatientClientDto getPatient() {
		return patient;
	}

	/**
	 * The authors that are persons, in document order.
	 */
	public ArrayList<MedicalPerson> getAuthorList() {
		return authorList;
	}

	/**
	 * The first author that is a device, null when there is none.
	 */
	public Device getAuthorDevice() {
		return authorDevice;
	}

	/**
	 * Type code LA with its time, null unless both legalAuthenticator and assignedEntity exist.
	 */
	public MedicalPerson getLegalAuthenticator() {
		return legalAuthenticator;
	}

	/**
	 * A single service event given apart from the list; the list holds every service event the
	 * document gives, so this is always null.
	 */
	public DocumentationOf getDocumentationOf() {
		return documentationOf;
	}

	/**
	 * The service events (documentationOf), in document order.
	 */
	public ArrayList<DocumentationOf> getDocumentationOfList() {
		return documentationOfList;
	}

	/**
	 * The encompassing encounter, null when the document has none.
	 */
	public EncompassingEncounter getEncounter() {
		return encounter;
	}

	/**
	 * The recognised sections, in document order (a subsection after its parent).
	 */
	public ArrayList<Section> getSectionList() {
		return sectionList;
	}

	/**
	 * The non-XML body, null for a structured document.
	 */
	public NonXmlBody getNonXmlBody() {
		return nonXmlBody;
	}
}
