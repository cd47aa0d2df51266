/*
 * Turns the entry objects of a section into CDA clinical statement elements below the given
 * section element, using the static helpers of CdaLevel3Document to create elements and
 * attributes. write gets the entry list for the section's type from entries, wraps each item in an
 * entry element, and the one-argument statement method picks a builder by the item's class.
 * concern, related, statement, status, interval, value and comment are building blocks shared by
 * those builders. Each builder adds its children in the order it calls them, so reordering steps
 * changes the element order in the output. The class keeps no state.
 */
package com.lanbelor.cda.level3;

import static com.lanbelor.cda.level3.CdaLevel3Document.add;
import static com.lanbelor.cda.level3.CdaLevel3Document.concept;
import static com.lanbelor.cda.level3.CdaLevel3Document.empty;
import static com.lanbelor.cda.level3.CdaLevel3Document.identifier;
import static com.lanbelor.cda.level3.CdaLevel3Document.person;
import static com.lanbelor.cda.level3.CdaLevel3Document.set;
import static com.lanbelor.cda.level3.CdaLevel3Document.text;
import static com.lanbelor.cda.level3.CdaLevel3Document.time;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Allergy;
import com.lanbelor.cda.base.data.entry.CodedSocialHistory;
import com.lanbelor.cda.base.data.entry.Encounters;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Immunization;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.PatientEducation;
import com.lanbelor.cda.base.data.entry.Precondition;
import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.cda.base.data.entry.Procedure;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.entry.Reaction;
import com.lanbelor.cda.base.data.entry.Specimen;
import com.lanbelor.cda.base.data.entry.SpecimenRecieved;
import com.lanbelor.cda.base.data.section.ActiveProblemsSection;
import com.lanbelor.cda.base.data.section.AllergiesSection;
import com.lanbelor.cda.base.data.section.CodedFamilyMedicalHistorySection;
import com.lanbelor.cda.base.data.section.CodedResultsSection;
import com.lanbelor.cda.base.data.section.CodedSocialHistorySection;
import com.lanbelor.cda.base.data.section.CodedVitalSignsSection;
import com.lanbelor.cda.base.data.section.HistoryOfEncountersSection;
import com.lanbelor.cda.base.data.section.ImmunizationsSection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.level2.CarePlanSection;
import com.lanbelor.cda.base.data.section.medication.HospitalDischargeMedicationsSection;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.cda.base.data.section.procedures.ProceduresSection;
import com.lanbelor.cda.lab.data.LaboratoryReportItem;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.constant.EnumStatusCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Writes the entries of a section as CDA R2 clinical statements, in the forms the CDA converter
 * reads them.
 */
final class CdaEntries {

	/**
	 * Namespace of the xsi:type attributes set on effectiveTime and value elements.
	 */
	private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	/** LOINC code of an annotation comment act */
	private static final String COMMENT = "48767-8";

	/**
	 * Only static methods, so no instances are needed.
	 */
	private CdaEntries() {
	}

	/**
	 * Appends the section's entries (and the comment of a laboratory speciality); answers the
	 * entries written.
	 */
	static List<Element> write(Element section, Section s) {
		// Holds only the entries written for items. The laboratory comment entry is not added, so
		// the caller gets one element per entry object.
		List<Element> written = new ArrayList<>();
		// Sections of an unmatched type get an empty list from entries, so nothing is written for
		// them.
		for (Object o : entries(s)) {
			Element entry = add(section, "entry");
			statement(entry, o);
			written.add(entry);
		}
		// The speciality's comment becomes its own entry after all item entries, and only when it
		// is not empty.
		if (s instanceof LaboratorySpeciality && !empty(((LaboratorySpeciality) s).getGeneralComment()))
			comment(add(section, "entry"), ((LaboratorySpeciality) s).getGeneralComment());
		return written;
	}

	/**
	 * Returns the entry list of the first section type that matches. Any other Section, such as
	 * the anonymous consent section, gets an empty list.
	 */
	private static List<?> entries(Section s) {
		if (s instanceof MedicationsSection) return ((MedicationsSection) s).getEntryList();
		if (s instanceof HospitalDischargeMedicationsSection) return ((HospitalDischargeMedicationsSection) s).getEntryList();
		if (s instanceof AllergiesSection) return ((AllergiesSection) s).getEntryList();
		if (s instanceof ImmunizationsSection) return ((ImmunizationsSection) s).getEntryList();
		if (s instanceof ProceduresSection) return ((ProceduresSection) s).getEntryList();
		if (s instanceof CodedVitalSignsSection) return ((CodedVitalSignsSection) s).getEntryList();
		if (s instanceof ActiveProblemsSection) return ((ActiveProblemsSection) s).getEntryList();
		if (s instanceof HistoryOfEncountersSection) return ((HistoryOfEncountersSection) s).getEntryList();
		if (s instanceof CodedSocialHistorySection) return ((CodedSocialHistorySection) s).getEntryList();
		if (s instanceof CodedFamilyMedicalHistorySection) return ((CodedFamilyMedicalHistorySection) s).getEntryList();
		if (s instanceof CodedResultsSection) return ((CodedResultsSection) s).getEntryList();
		if (s instanceof CarePlanSection) return ((CarePlanSection) s).getEntryList();
		if (s instanceof LaboratorySpeciality) return ((LaboratorySpeciality) s).getEntryList();
		return List.of();
	}

	/**
	 * Chooses the builder by the first type that matches; a null or unknown object throws instead
	 * of being skipped.
	 */
	private static Element statement(Element parent, Object o) {
		if (o instanceof Medication) return medication(parent, (Medication) o);
		if (o instanceof Immunization) return immunization(parent, (Immunization) o);
		if (o instanceof Allergy) return allergy(parent, (Allergy) o);
		if (o instanceof Problem) return problem(parent, (Problem) o);
		if (o instanceof Procedure) return procedure(parent, (Procedure) o);
		if (o instanceof Encounters) return encounter(parent, (Encounters) o);
		if (o instanceof CodedSocialHistory) return socialHistory(parent, (CodedSocialHistory) o);
		if (o instanceof ObservationOrganizer) return organizer(parent, (ObservationOrganizer) o);
		if (o instanceof Observation) return observation(parent, (Observation) o);
		if (o instanceof PatientEducation) return education(parent, (PatientEducation) o);
		if (o instanceof LaboratoryReportItem) return labItem(parent, (LaboratoryReportItem) o);
		// For a null object the message ends in "null"; otherwise it ends in the class name.
		throw new IllegalArgumentException("no CDA entry for " + (o == null ? null : o.getClass().getName()));
	}

	/**
	 * The common opening of a statement: the element with its class code and event mood, then all
	 * template ids, then the id when there is one.
	 */
	private static Element statement(Element parent, String name, String classCode, Entry e) {
		Element s = add(parent, name);
		s.setAttribute("classCode", classCode);
		s.setAttribute("moodCode", "EVN");
		for (Identifier t : e.getTemplateIdList()) identifier(s, "templateId", t);
		if (e.getId() != null) identifier(s, "id", e.getId());
		return s;
	}

	private static void status(Element s, EnumStatusCode status) {
		// A missing status is written as "completed".
		add(s, "statusCode").setAttribute("code", status != null ? status.toString() : "completed");
	}

	private static void interval(Element s, Date low, Date high) {
		// No effectiveTime is written when both ends are missing. When an interval is written, low
		// is always passed to time and high only when it is set.
		if (low == null && high == null) return;
		Element et = add(s, "effectiveTime");
		et.setAttributeNS(XSI_NS, "xsi:type", "IVL_TS");
		time(et, "low", low);
		if (high != null) time(et, "high", high);
	}

	private static void value(Element parent, String name, Value v) {
		if (v == null) return;
		Element e = add(parent, name);
		String type = v.getDataType();
		ConceptDescriptor cd = v.getValue();
		// With no data type given, a concept with a non-empty code gives "CD"; a missing concept
		// or an empty code gives "ST".
		if (type == null) type = cd != null && !empty(cd.getCode()) ? "CD" : "ST";
		e.setAttributeNS(XSI_NS, "xsi:type", type);
		// Numeric values are taken from the concept's display text. For example, display "5.2"
		// with unit code "mg" gives value="5.2" unit="mg".
		String number = cd != null ? cd.getDisplay() : null;
		String unit = v.getUnit() != null ? v.getUnit().getCode() : null;
		switch (type) {
			case "PQ":
			case "REAL":
			case "INT":
				set(e, "value", number);
				set(e, "unit", unit);
				break;
			// An IVL_PQ value is written with its low bound only.
			case "IVL_PQ": {
				Element low = add(e, "low");
				set(low, "value", number);
				set(low, "unit", unit);
				break;
			}
			case "ST":
			case "ED":
				// Text types return early and get no originalText. Their content is the display
				// text, or the value's text data when there is no display.
				e.setTextContent(number != null ? number : v.getTextData());
				return;
			// Coded and any other types get the code attributes, but only when a concept is
			// present.
			default:
				if (cd != null) {
					set(e, "code", cd.getCode());
					set(e, "codeSystem", cd.getCodeSystem());
					set(e, "codeSystemName", cd.getCodeSystemName());
					set(e, "displayName", cd.getDisplay());
				}
		}
		// Numeric, IVL_PQ and coded values also carry the value's text data as originalText when
		// it is not empty.
		if (!empty(v.getTextData())) add(e, "originalText").setTextContent(v.getTextData());
	}

	private static void product(Element s, Product p) {
		// The consumable chain is always written, even for a null product; concept then receives
		// null for the code.
		Element material = add(add(add(s, "consumable"), "manufacturedProduct"), "manufacturedMaterial");
		concept(material, "code", p != null ? p.getMedication() : null);
		// A name element is added only when the medication concept has a non-empty display.
		if (p != null && p.getMedication() != null && !empty(p.getMedication().getDisplay()))
			add(material, "name").setTextContent(p.getMedication().getDisplay());
	}

	private static Element medication(Element parent, Medication m) {
		Element s = statement(parent, "substanceAdministration", "SBADM", m);
		text(s, "text", m.getMedicalInstructions());
		status(s, m.getStatusCode());
		interval(s, m.getEffectiveTime(), m.getEndTime());
		// A dose is written only when its value concept exists; the unit is optional.
		if (m.getDoseQuanityValue() != null && m.getDoseQuanityValue().getValue() != null) {
			Element dose = add(s, "doseQuantity");
			set(dose, "value", m.getDoseQuanityValue().getValue().getDisplay());
			if (m.getDoseQuanityValue().getUnit() != null) set(dose, "unit", m.getDoseQuanityValue().getUnit().getCode());
		}
		product(s, m.getMedication());
		return s;
	}

	private static Element immunization(Element parent, Immunization i) {
		Element s = statement(parent, "substanceAdministration", "SBADM", i);
		status(s, i.getStatusCode());
		// Immunizations carry a single point in time, not an interval like medications.
		if (i.getEffectiveTime() != null) time(s, "effectiveTime", i.getEffectiveTime());
		product(s, i.getImmunization());
		return s;
	}

	/**
	 * A concern act with the observation it is about.
	 */
	private static Element concern(Element parent, Entry e, EnumStatusCode status, Date low, Date high) {
		// The act's own code is written with nullFlavor NA; the coded content goes into the
		// observation that the caller relates to it.
		Element act = statement(parent, "act", "ACT", e);
		add(act, "code").setAttribute("nullFlavor", "NA");
		status(act, status);
		interval(act, low, high);
		return act;
	}

	/**
	 * Adds an entryRelationship of the given type with one event-mood child and returns that
	 * child, so the caller fills the child, not the relationship.
	 */
	private static Element related(Element s, String typeCode, String name, String classCode) {
		Element rel = add(s, "entryRelationship");
		rel.setAttribute("typeCode", typeCode);
		Element o = add(rel, name);
		o.setAttribute("classCode", classCode);
		o.setAttribute("moodCode", "EVN");
		return o;
	}

	private static Element allergy(Element parent, Allergy a) {
		// Structure: a concern act, an ASSERTION observation as its subject, and the agent as a
		// consumable participant.
		Element act = concern(parent, a, a.getStatusCode(), a.getEffectiveTime(), a.getEndTime());
		Element obs = related(act, "SUBJ", "observation", "OBS");
		Element code = add(obs, "code");
		code.setAttribute("code", "ASSERTION");
		code.setAttribute("codeSystem", "2.16.840.1.113883.5.4");
		add(obs, "statusCode").setAttribute("code", "completed");
		Element role = add(add(obs, "participant"), "participantRole");
		((Element) role.getParentNode()).setAttribute("typeCode", "CSM");
		role.setAttribute("classCode", "MANU");
		Element entity = add(role, "playingEntity");
		entity.setAttribute("classCode", "MMAT");
		concept(entity, "code", a.getAgent());
		// Each reaction becomes an MFST observation under the allergy observation, with its own
		// template ids and id and the reaction as its value.
		for (Reaction r : a.getManifestedReactionList()) {
			Element reaction = related(obs, "MFST", "observation", "OBS");
			for (Identifier t : r.getTemplateIdList()) identifier(reaction, "templateId", t);
			if (r.getId() != null) identifier(reaction, "id", r.getId());
			add(reaction, "code").setAttribute("nullFlavor", "NA");
			add(reaction, "statusCode").setAttribute("code", "completed");
			value(reaction, "value", r.getReaction());
		}
		return act;
	}

	private static Element problem(Element parent, Problem p) {
		// The problem's observation value is used twice: its text data becomes the text, and the
		// value itself is written after the status code.
		Element act = concern(parent, p, p.getStatusCode(), p.getEffectiveTime(), p.getEndTime());
		Element obs = related(act, "SUBJ", "observation", "OBS");
		concept(obs, "code", p.getProblem());
		if (p.getObservation() != null) text(obs, "text", p.getObservation().getTextData());
		add(obs, "statusCode").setAttribute("code", "completed");
		value(obs, "value", p.getObservation());
		return act;
	}

	private static Element procedure(Element parent, Procedure p) {
		Element s = statement(parent, "procedure", "PROC", p);
		concept(s, "code", p.getProcedureType());
		text(s, "text", p.getDescription());
		status(s, p.getStatusCode());
		interval(s, p.getEffectiveTime(), p.getEndTime());
		// Procedures have at most one author, written only when one is set.
		if (p.getAuthor() != null) author(s, p.getAuthor());
		return s;
	}

	/**
	 * Shared by organizers and observations; encounters write their performers inline with the
	 * same structure.
	 */
	private static void performer(Element s, MedicalPerson p) {
		Element performer = add(s, "performer");
		performer.setAttribute("typeCode", "PRF");
		person(add(performer, "assignedEntity"), p, "assignedPerson");
	}

	private static void author(Element s, MedicalPerson p) {
		Element author = add(s, "author");
		// The author's time comes from the person's effective time.
		time(author, "time", p.getEffectiveTime());
		person(add(author, "assignedAuthor"), p, "assignedPerson");
	}

	private static Element encounter(Element parent, Encounters e) {
		Element s = statement(parent, "encounter", "ENC", e);
		concept(s, "code", e.getCode());
		// Unlike status, no "completed" default is used: an empty status leaves out the statusCode
		// element.
		if (!empty(e.getStatusCode())) add(s, "statusCode").setAttribute("code", e.getStatusCode());
		interval(s, e.getEffectiveTime(), e.getEndTime());
		for (MedicalPerson p : e.getPerformerList()) {
			Element performer = add(s, "performer");
			performer.setAttribute("typeCode", "PRF");
			person(add(performer, "assignedEntity"), p, "assignedPerson");
		}
		// Each observation is written as a reason (RSON) directly inside its entryRelationship.
		for (Observation o : e.getObservationList()) {
			Element rel = add(s, "entryRelationship");
			rel.setAttribute("typeCode", "RSON");
			observation(rel, o);
		}
		return s;
	}

	private static Element socialHistory(Element parent, CodedSocialHistory h) {
		Element s = statement(parent, "observation", "OBS", h);
		concept(s, "code", h.getSocialHistory());
		add(s, "statusCode").setAttribute("code", "completed");
		value(s, "value", h.getQuantity());
		return s;
	}

	private static Element organizer(Element parent, ObservationOrganizer o) {
		Element s = statement(parent, "organizer", "BATTERY", o);
		concept(s, "code", o.getType());
		status(s, o.getStatusCode());
		// Start and end give an interval, a start alone gives one point in time, and neither gives
		// no effectiveTime.
		if (o.getEndTime() != null) interval(s, o.getEffectiveTime(), o.getEndTime());
		else if (o.getEffectiveTime() != null) time(s, "effectiveTime", o.getEffectiveTime());
		// The subject is written as a related subject of class PRS, with an optional gender code.
		if (o.getSubject() != null) {
			Element related = add(add(s, "subject"), "relatedSubject");
			related.setAttribute("classCode", "PRS");
			concept(related, "code", o.getSubject().getSubjectType());
			Element subject = add(related, "subject");
			text(subject, "name", o.getSubject().getName());
			if (o.getSubject().getGenderCode() != null) concept(subject, "administrativeGenderCode", o.getSubject().getGenderCode());
		}
		if (o.getSpecimen() != null) {
			Element role = add(add(s, "specimen"), "specimenRole");
			if (o.getSpecimen().getId() != null) identifier(role, "id", o.getSpecimen().getId());
			if (o.getSpecimen().getObjPlayingEntityCode() != null)
				concept(add(role, "specimenPlayingEntity"), "code", o.getSpecimen().getObjPlayingEntityCode());
		}
		for (MedicalPerson p : o.getPerformerList()) performer(s, p);
		for (MedicalPerson p : o.getAuthorList()) author(s, p);
		for (MedicalPerson p : o.getParticipantList()) {
			Element participant = add(s, "participant");
			// Organizer participants without a type code default to REF, while observation
			// participants default to PRF.
			participant.setAttribute("typeCode", !empty(p.getTypeCode()) ? p.getTypeCode() : "REF");
			person(add(participant, "participantRole"), p, "playingEntity");
		}
		// Each order id becomes a REFR reference to an external document.
		for (Identifier order : o.getOrderIdList()) {
			Element ref = add(s, "reference");
			ref.setAttribute("typeCode", "REFR");
			Element ext = add(ref, "externalDocument");
			identifier(ext, "id", order);
		}
		// Component order is fixed: observations first, then the comment, then the media.
		for (Observation obs : o.getObservationList()) observation(add(s, "component"), obs);
		if (!empty(o.getComment())) comment(add(s, "component"), o.getComment());
		// Media is written only when there is a multimedia object. Its content is expected to be
		// Base64 already and is written as it is.
		if (o.getObjObservationMedia() != null && o.getObjObservationMedia().getObjMultimedia() != null) {
			Element media = add(add(s, "component"), "observationMedia");
			media.setAttribute("classCode", "OBS");
			media.setAttribute("moodCode", "EVN");
			for (Identifier t : o.getObjObservationMedia().getTemplateIdList()) identifier(media, "templateId", t);
			if (o.getObjObservationMedia().getId() != null) identifier(media, "id", o.getObjObservationMedia().getId());
			Element value = add(media, "value");
			set(value, "mediaType", o.getObjObservationMedia().getObjMultimedia().getMediaType());
			value.setAttribute("representation", "B64");
			value.setTextContent(o.getObjObservationMedia().getObjMultimedia().getEncodedContent());
		}
		return s;
	}

	private static Element observation(Element parent, Observation o) {
		Element s = statement(parent, "observation", "OBS", o);
		concept(s, "code", o.getObservationType());
		text(s, "text", o.getText());
		// An empty status is written as "completed".
		add(s, "statusCode").setAttribute("code", !empty(o.getStatusCode()) ? o.getStatusCode() : "completed");
		interval(s, o.getEffectiveTime(), o.getEndTime());
		// One value element is written for each value, so an observation can carry several.
		for (Value v : o.getObservationValueList()) value(s, "value", v);
		for (ConceptDescriptor i : o.getInterpretationCodeList()) concept(s, "interpretationCode", i);
		if (o.getMethodCode() != null) concept(s, "methodCode", o.getMethodCode());
		for (MedicalPerson p : o.getPerformerList()) performer(s, p);
		for (MedicalPerson p : o.getAuthorList()) author(s, p);
		// Participants of type AUT are written as authors, after the author list. Using two loops
		// puts every author before any participant element.
		for (MedicalPerson p : o.getParticipantList())
			if ("AUT".equals(p.getTypeCode())) author(s, p);
		for (MedicalPerson p : o.getParticipantList()) {
			if (!"AUT".equals(p.getTypeCode())) {
				Element participant = add(s, "participant");
				participant.setAttribute("typeCode", !empty(p.getTypeCode()) ? p.getTypeCode() : "PRF");
				person(add(participant, "participantRole"), p, "playingEntity");
			}
		}
		// The comment is related as SUBJ with inversionInd set to true.
		if (!empty(o.getComment())) {
			Element rel = add(s, "entryRelationship");
			rel.setAttribute("typeCode", "SUBJ");
			rel.setAttribute("inversionInd", "true");
			comment(rel, o.getComment());
		}
		// A reference range is written only when it has a value. Its interval is written only when
		// the interval itself has a value, and bound skips any missing end.
		if (o.getReferencedRange() != null && o.getReferencedRange().hasValue()) {
			Element range = add(add(s, "referenceRange"), "observationRange");
			if (o.getReferencedRange().getValueInterval().hasValue()) {
				Element v = add(range, "value");
				v.setAttributeNS(XSI_NS, "xsi:type", "IVL_PQ");
				bound(v, "low", o.getReferencedRange().getValueInterval().getLow());
				bound(v, "high", o.getReferencedRange().getValueInterval().getHigh());
			}
			if (o.getReferencedRange().getInterpretationCode() != null) concept(range, "interpretationCode", o.getReferencedRange().getInterpretationCode());
			for (Precondition p : o.getReferencedRange().getPreconditionList())
				if (p.getCriterion() != null) concept(add(add(range, "precondition"), "criterion"), "code", p.getCriterion());
		}
		return s;
	}

	/**
	 * Skips a missing bound or one without a value concept. As in value, the number is taken from
	 * the concept's display text.
	 */
	private static void bound(Element parent, String name, Value v) {
		if (v == null || v.getValue() == null) return;
		Element b = add(parent, name);
		set(b, "value", v.getValue().getDisplay());
		if (v.getUnit() != null) set(b, "unit", v.getUnit().getCode());
	}

	private static Element education(Element parent, PatientEducation p) {
		Element s = statement(parent, "act", "ACT", p);
		concept(s, "code", p.getCode());
		text(s, "text", p.getComment());
		status(s, p.getStatusCode());
		return s;
	}

	/**
	 * An annotation comment act with its text.
	 */
	private static Element comment(Element parent, String comment) {
		// Uses the same structure everywhere: a fixed COMMENT code, the text, and the status
		// "completed".
		Element act = add(parent, "act");
		act.setAttribute("classCode", "ACT");
		act.setAttribute("moodCode", "EVN");
		Element code = add(act, "code");
		code.setAttribute("code", COMMENT);
		code.setAttribute("codeSystem", "2.16.840.1.113883.6.1");
		add(act, "text").setTextContent(comment);
		add(act, "statusCode").setAttribute("code", "completed");
		return act;
	}

	/**
	 * A laboratory report item: an act with the specimen collections and the result organizers.
	 */
	private static Element labItem(Element parent, LaboratoryReportItem item) {
		// Report items have no id or template ids of their own; the act always gets the fixed
		// template id, and a code only when one is set.
		Element act = add(parent, "act");
		act.setAttribute("classCode", "ACT");
		act.setAttribute("moodCode", "EVN");
		add(act, "templateId").setAttribute("root", "1.3.6.1.4.1.19376.1.3.1");
		if (item.getCode() != null) concept(act, "code", item.getCode());
		add(act, "statusCode").setAttribute("code", !empty(item.getStatusCode()) ? item.getStatusCode() : "completed");
		// Each specimen becomes a COMP procedure with a fixed code, an optional collection time, a
		// target site and the collector.
		for (Specimen sp : item.getSpecimenList()) {
			Element p = related(act, "COMP", "procedure", "PROC");
			for (Identifier t : sp.getTemplateIdList()) identifier(p, "templateId", t);
			if (sp.getId() != null) identifier(p, "id", sp.getId());
			Element code = add(p, "code");
			code.setAttribute("code", "33882-2");
			code.setAttribute("codeSystem", "2.16.840.1.113883.6.1");
			if (sp.getCollectionDateTime() != null) time(p, "effectiveTime", sp.getCollectionDateTime());
			if (sp.getSourceSite() != null) concept(p, "targetSiteCode", sp.getSourceSite());
			if (sp.getSpecimenCollector() != null) {
				Element performer = add(p, "performer");
				performer.setAttribute("typeCode", "PRF");
				person(add(performer, "assignedEntity"), sp.getSpecimenCollector(), "assignedPerson");
			}
			// The specimen participant is always written, even when there is no accession id or
			// playing entity code.
			Element participant = add(p, "participant");
			participant.setAttribute("typeCode", "PRD");
			Element role = add(participant, "participantRole");
			role.setAttribute("classCode", "SPEC");
			if (sp.getObjAccessionId() != null) identifier(role, "id", sp.getObjAccessionId());
			if (sp.getObjPlayingEntityCode() != null) concept(add(role, "playingEntity"), "code", sp.getObjPlayingEntityCode());
			// A null list of received events is skipped; each event becomes a COMP act with its
			// time and an optional comment.
			if (sp.getObjSpecimenRecievedList() != null) {
				for (SpecimenRecieved r : sp.getObjSpecimenRecievedList()) {
					Element received = related(p, "COMP", "act", "ACT");
					Element rcode = add(received, "code");
					rcode.setAttribute("code", "SPRECEIVE");
					rcode.setAttribute("codeSystem", "1.3.6.1.4.1.19376.1.5.3.2");
					if (r.getDatRecievedDateTime() != null) time(received, "effectiveTime", r.getDatRecievedDateTime());
					if (r.getObjAnnotationComment() != null && !empty(r.getObjAnnotationComment().getStrComment())) {
						Element rel = add(received, "entryRelationship");
						rel.setAttribute("typeCode", "SUBJ");
						comment(rel, r.getObjAnnotationComment().getStrComment());
					}
				}
			}
		}
		// Result organizers follow all specimen procedures, each inside its own COMP
		// entryRelationship.
		for (ObservationOrganizer o : item.getObservationOrganizerList()) {
			Element rel = add(act, "entryRelationship");
			rel.setAttribute("typeCode", "COMP");
			organizer(rel, o);
		}
		return act;
	}
}
