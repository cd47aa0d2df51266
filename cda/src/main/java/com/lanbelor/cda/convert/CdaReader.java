/*
 * Static helpers that turn CDA XML elements into model objects for CdaConverter. The lookups
 * child, children and path match only direct children in the HL7 v3 namespace and accept a null
 * parent, so long chains of lookups yield null or an empty list when a part is missing instead of
 * throwing. Builders for people, patients, codes, values, times and clinical statements sit on top
 * of them, and timestamps go through DateTimeUtilities with parse failures turned into null. Entry
 * builders first fill id and template ids through common, then their own fields.
 */
package com.lanbelor.cda.convert;

import com.lanbelor.cda.base.data.Addr;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Location;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Multimedia;
import com.lanbelor.cda.base.data.NonXmlBody;
import com.lanbelor.cda.base.data.Translation;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Allergy;
import com.lanbelor.cda.base.data.entry.AnnotationComment;
import com.lanbelor.cda.base.data.entry.CodedResult;
import com.lanbelor.cda.base.data.entry.CodedSocialHistory;
import com.lanbelor.cda.base.data.entry.Encounters;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Immunization;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationMedia;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.PatientEducation;
import com.lanbelor.cda.base.data.entry.Precondition;
import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.cda.base.data.entry.Procedure;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.entry.Range;
import com.lanbelor.cda.base.data.entry.Reaction;
import com.lanbelor.cda.base.data.entry.Specimen;
import com.lanbelor.cda.base.data.entry.SpecimenRecieved;
import com.lanbelor.cda.base.data.entry.Subject;
import com.lanbelor.cda.lab.data.LaboratoryReportItem;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.constant.EnumStatusCode;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the elements of a CDA R2 document into the CDA model.
 */
class CdaReader {

	/**
	 * Every lookup compares against this namespace, so elements from other namespaces are never
	 * seen.
	 */
	static final String NS = "urn:hl7-org:v3";
	/**
	 * Namespace of the xsi:type attribute read by value.
	 */
	static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Only static members; no instances.
	 */
	private CdaReader() {
	}

	static Element child(Element parent, String localName) {
		// Returns the first matching direct child only, never a deeper descendant.
		if (parent == null) return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && NS.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) return (Element) n;
		return null;
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<>();
		// Never null: a null parent or no match gives an empty list, so callers loop without
		// checks.
		if (parent == null) return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && NS.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) list.add((Element) n);
		return list;
	}

	static Element path(Element parent, String... names) {
		Element e = parent;
		// Once a step is missing, child(null) keeps returning null, so the whole path is null;
		// with no names the parent itself comes back.
		for (String n : names) e = child(e, n);
		return e;
	}

	/**
	 * The clinical statements of a section's entries that are one of these kinds, in order.
	 */
	static List<Element> entries(Element section, String... kinds) {
		List<Element> list = new ArrayList<>();
		List<String> k = Arrays.asList(kinds);
		for (Element entry : children(section, "entry"))
			for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && NS.equals(n.getNamespaceURI()) && k.contains(n.getLocalName())) list.add((Element) n);
		return list;
	}

	/**
	 * The text content, trimmed; null for no element or empty text.
	 */
	static String text(Element e) {
		if (e == null) return null;
		// getTextContent joins all descendant text, so narrative markup such as tables is
		// flattened into one string.
		String t = e.getTextContent().trim();
		return t.isEmpty() ? null : t;
	}

	private static String attr(Element e, String name) {
		// A missing attribute gives null instead of DOM's empty string, so callers test for
		// absence with null.
		return e != null && e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	static Identifier identifier(Element e) {
		if (e == null) return null;
		// Either root or extension may be null; only a missing element gives a null identifier.
		return new Identifier(attr(e, "root"), attr(e, "extension"));
	}

	static ArrayList<Identifier> templateIds(Element e) {
		ArrayList<Identifier> list = new ArrayList<>();
		// Never null; empty when there are no templateId children.
		for (Element t : children(e, "templateId")) list.add(identifier(t));
		return list;
	}

	static ConceptDescriptor concept(Element e) {
		if (e == null) return null;
		ConceptDescriptor cd = new ConceptDescriptor(attr(e, "code"), attr(e, "displayName"), attr(e, "codeSystem"), attr(e, "codeSystemName"));
		Element tr = child(e, "translation");
		// Only the first translation is kept.
		if (tr != null) cd.setTranslation(new Translation(attr(tr, "code"), attr(tr, "codeSystem"), attr(tr, "displayName")));
		cd.setCodeSystemVersion(attr(e, "codeSystemVersion"));
		// displayName wins; the trimmed originalText is used only when it is missing.
		if (cd.getDisplay() == null) cd.setDisplay(text(child(e, "originalText")));
		return cd;
	}

	private static Date parse(String ts) {
		try {
			// A ParseException becomes null, so a malformed timestamp quietly yields no date.
			return DateTimeUtilities.getDate(ts);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A point in time: the value, else the low of an interval.
	 */
	static Date time(Element e) {
		if (e == null) return null;
		if (e.hasAttribute("value")) return parse(e.getAttribute("value"));
		// Without a value attribute this defers to low, so time and low give the same result for
		// every element.
		return low(e);
	}

	static Date low(Element e) {
		if (e == null) return null;
		// A point value counts as the low. Example: an effectiveTime with only a value attribute
		// gives that value here and null from high.
		if (e.hasAttribute("value")) return parse(e.getAttribute("value"));
		Element low = child(e, "low");
		return low != null ? parse(attr(low, "value")) : null;
	}

	static Date high(Element e) {
		// child(null) is null, so a missing element gives null; only a high child counts, never a
		// value attribute.
		Element high = child(e, "high");
		return high != null ? parse(attr(high, "value")) : null;
	}

	private static EnumStatusCode status(Element act) {
		// The code attribute of statusCode is passed on as it stands, null when there is no
		// statusCode.
		return EnumStatusCode.getStatusCode(attr(child(act, "statusCode"), "code"));
	}

	/**
	 * Trimmed text of each element, with blank ones dropped; the array may be empty but never
	 * null.
	 */
	private static String[] values(List<Element> list) {
		List<String> v = new ArrayList<>();
		for (Element e : list) {
			String t = text(e);
			if (t != null) v.add(t);
		}
		return v.toArray(new String[0]);
	}

	private static String[] telecoms(Element parent, String use, String scheme) {
		List<String> v = new ArrayList<>();
		for (Element t : children(parent, "telecom")) {
			String value = attr(t, "value");
			// Only telecoms with the scheme prefix are kept, and the prefix is cut off. Example:
			// value tel:123 with use WP gives 123 when asked for use WP.
			if (value == null || !value.startsWith(scheme)) continue;
			String u = attr(t, "use");
			// A null use accepts any use attribute; otherwise the attribute must equal the given
			// use code exactly.
			if (use == null ? true : use.equals(u)) v.add(value.substring(scheme.length()));
		}
		return v.toArray(new String[0]);
	}

	/**
	 * A person of an assigned role (assignedAuthor, assignedEntity, ...) with its name, address,
	 * telecoms and organization.
	 */
	static MedicalPerson person(Element role, String personElement, String typeCode) {
		SpiritUserClientDto user = new SpiritUserClientDto();
		List<String> ids = new ArrayList<>();
		// Each id contributes its extension when it has one, else its root; ids with neither are
		// skipped.
		for (Element id : children(role, "id")) {
			String v = attr(id, "extension") != null ? attr(id, "extension") : attr(id, "root");
			if (v != null) ids.add(v);
		}
		user.setUid(ids.toArray(new String[0]));
		// The name sits under the person element named by the caller, which differs by role, while
		// address and telecoms are read from the role itself.
		Element name = path(role, personElement, "name");
		if (name != null) {
			user.setGivenName(values(children(name, "given")));
			user.setSurname(values(children(name, "family")));
			user.setTitle(values(children(name, "prefix")));
		}
		Element addr = child(role, "addr");
		if (addr != null) {
			user.setStreet(values(children(addr, "streetAddressLine")));
			user.setLocality(values(children(addr, "city")));
			user.setState(values(children(addr, "state")));
			user.setPostalCode(values(children(addr, "postalCode")));
		}
		// Work, home and mobile phones are split by use code; mail addresses are taken whatever
		// their use.
		user.setTelephoneNumber(telecoms(role, "WP", "tel:"));
		user.setHomePhone(telecoms(role, "HP", "tel:"));
		user.setMobile(telecoms(role, "MC", "tel:"));
		user.setMail(telecoms(role, null, "mailto:"));
		Element org = child(role, "representedOrganization");
		if (org != null) user.setLoginOrganisation(organization(org));
		MedicalPerson p = new MedicalPerson();
		p.setPerson(user);
		// The caller's type code records which role the person was read from.
		p.setTypeCode(typeCode);
		return p;
	}

	static SpiritOrganisationClientDto organization(Element org) {
		SpiritOrganisationClientDto o = new SpiritOrganisationClientDto();
		Identifier id = identifier(child(org, "id"));
		// Only the root of the first id is kept as the organization id; its extension is dropped.
		if (id != null) o.setOid(id.getRoot());
		o.setOrganisationName(text(child(org, "name")));
		return o;
	}

	static Device device(Element assignedAuthor) {
		Device d = new Device();
		Element dev = child(assignedAuthor, "assignedAuthoringDevice");
		// child tolerates a null device element, so a missing assignedAuthoringDevice leaves both
		// names null.
		d.setManufacturerModelName(text(child(dev, "manufacturerModelName")));
		d.setSoftwareName(text(child(dev, "softwareName")));
		Element org = child(assignedAuthor, "representedOrganization");
		if (org != null) d.setOrganization(organization(org));
		return d;
	}

	static EhrPatientClientDto patient(Element patientRole) {
		if (patientRole == null) return null;
		EhrPatientClientDto p = new EhrPatientClientDto();
		Identifier id = identifier(child(patientRole, "id"));
		// Only the first id is used, joined as extension^^^&root&ISO. Example: extension 123 and
		// root 1.2.3 give 123^^^&1.2.3&ISO.
		if (id != null) p.setLogicalId(id.getExtension() + "^^^&" + id.getRoot() + "&ISO");
		Element name = path(patientRole, "patient", "name");
		if (name != null) {
			// Only the first family and first given name are taken.
			p.setFamilyName(text(child(name, "family")));
			p.setGivenName(text(child(name, "given")));
		}
		Element gender = path(patientRole, "patient", "administrativeGenderCode");
		if (gender != null) p.setSex(attr(gender, "code"));
		Element birth = path(patientRole, "patient", "birthTime");
		// The birth time is kept as the raw attribute string, not parsed into a date.
		if (birth != null) p.setBirthdate(attr(birth, "value"));
		Element addr = child(patientRole, "addr");
		if (addr != null) {
			// Only the first street address line is read.
			p.setStreetAddress(text(child(addr, "streetAddressLine")));
			p.setCity(text(child(addr, "city")));
			p.setState(text(child(addr, "state")));
			p.setZip(text(child(addr, "postalCode")));
			p.setCountry(text(child(addr, "country")));
		}
		return p;
	}

	static Location location(Element facility) {
		Element place = path(facility, "location");
		Element org = child(facility, "serviceProviderOrganization");
		if (place == null && org == null) return null;
		Location l = new Location();
		// A location element wins over the service provider organization for both name and
		// address; the organization is used only when no location element exists.
		l.setLocationName(text(child(place != null ? place : org, "name")));
		Element addr = child(place != null ? place : org, "addr");
		if (addr != null) {
			Addr a = new Addr();
			a.setStreetAddress(text(child(addr, "streetAddressLine")));
			a.setCity(text(child(addr, "city")));
			a.setPostalCode(text(child(addr, "postalCode")));
			a.setState(text(child(addr, "state")));
			a.setCountry(text(child(addr, "country")));
			l.setAddr(a);
		}
		return l;
	}

	static Multimedia multimedia(Element value) {
		if (value == null) return null;
		Multimedia m = new Multimedia();
		m.setMediaType(attr(value, "mediaType"));
		// The whole trimmed text content is kept as encoded content, without decoding.
		m.setEncodedContent(value.getTextContent().trim());
		return m;
	}

	static NonXmlBody nonXmlBody(Element body) {
		NonXmlBody b = new NonXmlBody();
		// A nonXMLBody without a text element gets a null multimedia object.
		b.setObjMultimedia(multimedia(child(body, "text")));
		return b;
	}

	/**
	 * A value of an observation by its xsi:type.
	 */
	static Value value(Element v) {
		if (v == null) return null;
		String type = v.getAttributeNS(XSI_NS, "type");
		// The namespace prefix of xsi:type is dropped. Example: v3:PQ and PQ both give PQ.
		if (type.contains(":")) type = type.substring(type.indexOf(':') + 1);
		Value val = new Value();
		// A missing xsi:type leaves the data type null, and the value is then read as a code by
		// the last branch.
		val.setDataType(type.isEmpty() ? null : type);
		if ("PQ".equals(type) || "REAL".equals(type) || "INT".equals(type)) {
			// Numbers go into the display slot of a ConceptDescriptor and the unit into the code
			// slot. Example: PQ with value 7.2 and unit mg gives display 7.2 and unit code mg.
			val.setValue(new ConceptDescriptor(null, attr(v, "value"), null, null));
			if (attr(v, "unit") != null) val.setUnit(new ConceptDescriptor(attr(v, "unit"), null, null, null));
		} else if ("IVL_PQ".equals(type)) {
			// Only one bound of an interval is kept: the low if present, else the high.
			Element b = child(v, "low") != null ? child(v, "low") : child(v, "high");
			val.setValue(new ConceptDescriptor(null, attr(b, "value"), null, null));
			if (attr(b, "unit") != null) val.setUnit(new ConceptDescriptor(attr(b, "unit"), null, null, null));
		} else if ("ST".equals(type) || "ED".equals(type)) {
			val.setValue(new ConceptDescriptor(null, text(v), null, null));
		} else {
			val.setValue(concept(v));
		}
		// Original text wins; plain string values fall back to their own text.
		val.setTextData(text(child(v, "originalText")) != null ? text(child(v, "originalText")) : ("ST".equals(type) ? text(v) : null));
		return val;
	}

	private static Value bound(Element b) {
		if (b == null) return null;
		// Reference range bounds are always stored as PQ with their value and unit.
		return new Value("PQ", attr(b, "value"), attr(b, "unit"));
	}

	static Observation observation(Element o) {
		Observation obs = new Observation();
		common(obs, o);
		obs.setObservationType(concept(child(o, "code")));
		// Here the status stays a raw code string, while most other statements map it to
		// EnumStatusCode.
		obs.setStatusCode(attr(child(o, "statusCode"), "code"));
		obs.setEffectiveTime(time(child(o, "effectiveTime")));
		// End time is the high of effectiveTime; the start uses time, so a point value is taken as
		// the start.
		obs.setEndTime(high(child(o, "effectiveTime")));
		obs.setMethodCode(concept(child(o, "methodCode")));
		for (Element v : children(o, "value")) obs.getObservationValueList().add(value(v));
		for (Element i : children(o, "interpretationCode")) obs.getInterpretationCodeList().add(concept(i));
		// Only the first referenceRange and its first observationRange are read.
		Element range = path(o, "referenceRange", "observationRange");
		if (range != null) {
			Range r = new Range();
			Element v = child(range, "value");
			if (v != null) {
				r.getValueInterval().setLow(bound(child(v, "low")));
				r.getValueInterval().setHigh(bound(child(v, "high")));
			}
			r.setInterpretationCode(concept(child(range, "interpretationCode")));
			for (Element p : children(range, "precondition"))
				r.getPreconditionList().add(new Precondition(concept(path(p, "criterion", "code"))));
			obs.setReferencedRange(r);
		}
		// Participants and authors go into one list; authors are marked AUT, and participants keep
		// their typeCode.
		for (Element p : children(o, "participant")) {
			Element role = child(p, "participantRole");
			if (role != null) obs.getParticipantList().add(person(role, "playingEntity", attr(p, "typeCode")));
		}
		for (Element a : children(o, "author")) {
			Element role = child(a, "assignedAuthor");
			if (role != null) obs.getParticipantList().add(person(role, "assignedPerson", "AUT"));
		}
		obs.setText(text(child(o, "text")));
		obs.setComment(comment(o));
		return obs;
	}

	/**
	 * The text of the first comment act (code 48767-8) of a statement or section.
	 */
	static String comment(Element e) {
		// The first matching act wins, searching entryRelationship children before entry children;
		// for a section this reaches the acts in its entries.
		for (Element rel : children(e, "entryRelationship")) {
			Element act = child(rel, "act");
			ConceptDescriptor c = concept(child(act, "code"));
			if (act != null && c != null && "48767-8".equals(c.getCode())) return text(child(act, "text"));
		}
		for (Element entry : children(e, "entry")) {
			Element act = child(entry, "act");
			ConceptDescriptor c = concept(child(act, "code"));
			if (act != null && c != null && "48767-8".equals(c.getCode())) return text(child(act, "text"));
		}
		return null;
	}

	private static void common(Entry entry, Element e) {
		// Only the first id is kept; all template ids are added in document order.
		entry.setId(identifier(child(e, "id")));
		entry.getTemplateIdList().addAll(templateIds(e));
	}

	/**
	 * The statements of the given kind directly inside each entryRelationship, in order.
	 */
	private static List<Element> related(Element e, String kind) {
		List<Element> list = new ArrayList<>();
		for (Element rel : children(e, "entryRelationship")) {
			Element s = child(rel, kind);
			if (s != null) list.add(s);
		}
		return list;
	}

	static ObservationOrganizer organizer(Element o) {
		// Plain organizer: the shared generic reader fills a new ObservationOrganizer.
		return organizer(o, new ObservationOrganizer());
	}

	/**
	 * A coded result: a result organizer, a single result observation or the procedure the results come from.
	 */
	static CodedResult result(Element e) {
		CodedResult r = new CodedResult();
		// Procedures and single observations get id and template ids on the CodedResult as well as
		// on the wrapped object, while an organizer is read into the CodedResult itself.
		if ("procedure".equals(e.getLocalName())) {
			common(r, e);
			r.setProcedure(procedure(e));
		} else if ("observation".equals(e.getLocalName())) {
			common(r, e);
			r.getObservationList().add(observation(e));
		} else {
			organizer(e, r);
		}
		return r;
	}

	/**
	 * Fills any ObservationOrganizer subtype in place and returns it, which lets result reuse it
	 * for a CodedResult.
	 */
	private static <O extends ObservationOrganizer> O organizer(Element o, O org) {
		common(org, o);
		org.setType(concept(child(o, "code")));
		org.setStatusCode(status(o));
		org.setEffectiveTime(time(child(o, "effectiveTime")));
		for (Element comp : children(o, "component")) {
			Element obs = child(comp, "observation");
			// A component may hold an observation, an observationMedia, or both. Every observation
			// is added, but each media replaces the previous one, so only the last is kept.
			if (obs != null) org.getObservationList().add(observation(obs));
			Element media = child(comp, "observationMedia");
			if (media != null) {
				ObservationMedia m = new ObservationMedia();
				common(m, media);
				m.setObjMultimedia(multimedia(child(media, "value")));
				org.setObjObservationMedia(m);
			}
		}
		for (Element ref : children(o, "reference")) {
			// An externalDocument is preferred over an externalAct, and its first id becomes an
			// order id.
			Element ext = child(ref, "externalDocument");
			if (ext == null) ext = child(ref, "externalAct");
			if (ext != null && child(ext, "id") != null) org.getOrderIdList().add(identifier(child(ext, "id")));
		}
		Element related = path(o, "subject", "relatedSubject");
		if (related != null) {
			Subject s = new Subject();
			s.setSubjectType(concept(child(related, "code")));
			Element subj = child(related, "subject");
			if (subj != null) {
				Element name = child(subj, "name");
				// Runs of whitespace in the name are collapsed. Example: A, a line break, then B
				// gives A B.
				s.setName(name != null ? name.getTextContent().trim().replaceAll("\\s+", " ") : null);
				s.setGenderCode(concept(child(subj, "administrativeGenderCode")));
			}
			org.setSubject(s);
		}
		return org;
	}

	/**
	 * A result or family history statement: an organizer or an observation.
	 */
	static Entry entry(Element e) {
		// The statement's element name selects the entry class; any name not listed, such as
		// observation, is read as an observation.
		switch (e.getLocalName()) {
			case "organizer":
				return organizer(e);
			case "encounter":
				return encounter(e);
			case "substanceAdministration": {
				Element consumable = path(e, "consumable", "manufacturedProduct", "manufacturedMaterial", "code");
				ConceptDescriptor c = concept(consumable);
				// a vaccine (CVX code system) is an immunization, other administrations medications
				if (c != null && "2.16.840.1.113883.12.292".equals(c.getCodeSystem())) return immunization(e);
				return medication(e);
			}
			case "procedure":
				return procedure(e);
			case "act": {
				// An act is read as patient education, with its text as the comment.
				PatientEducation pe = new PatientEducation();
				common(pe, e);
				pe.setCode(concept(child(e, "code")));
				pe.setStatusCode(status(e));
				pe.setComment(text(child(e, "text")));
				return pe;
			}
			default:
				return observation(e);
		}
	}

	static Problem problem(Element e) {
		Problem p = new Problem();
		common(p, e);
		p.setStatusCode(status(e));
		p.setEffectiveTime(low(child(e, "effectiveTime")));
		p.setEndTime(high(child(e, "effectiveTime")));
		// The problem observation is the statement itself or, for an act, the first observation in
		// its entryRelationships.
		Element obs = "observation".equals(e.getLocalName()) ? e : related(e, "observation").stream().findFirst().orElse(null);
		if (obs != null) {
			p.setProblem(concept(child(obs, "code")));
			Value v = value(child(obs, "value"));
			// A value without original text falls back to the observation's text.
			if (v != null && v.getTextData() == null) v.setTextData(text(child(obs, "text")));
			p.setObservation(v);
			// The wrapper's times win; the observation's times fill in only when the wrapper has
			// none.
			if (p.getEffectiveTime() == null) p.setEffectiveTime(low(child(obs, "effectiveTime")));
			if (p.getEndTime() == null) p.setEndTime(high(child(obs, "effectiveTime")));
		}
		return p;
	}

	static Allergy allergy(Element e) {
		Allergy a = new Allergy();
		common(a, e);
		a.setStatusCode(status(e));
		a.setEffectiveTime(low(child(e, "effectiveTime")));
		a.setEndTime(high(child(e, "effectiveTime")));
		Element obs = "observation".equals(e.getLocalName()) ? e : related(e, "observation").stream().findFirst().orElse(null);
		if (obs != null) {
			a.setAgent(concept(path(obs, "participant", "participantRole", "playingEntity", "code")));
			for (Element rel : children(obs, "entryRelationship")) {
				Element r = child(rel, "observation");
				// Only entryRelationships typed MFST that hold an observation count as reactions.
				if (r == null || !"MFST".equals(attr(rel, "typeCode"))) continue;
				Reaction reaction = new Reaction();
				common(reaction, r);
				reaction.setReaction(value(child(r, "value")));
				reaction.setTypeCode("MFST");
				a.getManifestedReactionList().add(reaction);
			}
			// Only the start time falls back to the inner observation; the end time does not.
			if (a.getEffectiveTime() == null) a.setEffectiveTime(low(child(obs, "effectiveTime")));
		}
		return a;
	}

	private static Product product(Element substanceAdministration) {
		Element material = path(substanceAdministration, "consumable", "manufacturedProduct", "manufacturedMaterial");
		if (material == null) return null;
		Product p = new Product();
		ConceptDescriptor c = concept(child(material, "code"));
		// With neither displayName nor originalText, the material name becomes the display.
		if (c != null && c.getDisplay() == null) c.setDisplay(text(child(material, "name")));
		p.setMedication(c);
		return p;
	}

	static Medication medication(Element e) {
		Medication m = new Medication();
		common(m, e);
		m.setStatusCode(status(e));
		Element time = child(e, "effectiveTime");
		m.setEffectiveTime(low(time));
		m.setEndTime(high(time));
		m.setMedication(product(e));
		m.setMedicalInstructions(text(child(e, "text")));
		Element dose = child(e, "doseQuantity");
		// The dose is stored as a PQ value with its unit.
		if (dose != null) m.setDoseQuanityValue(new Value("PQ", attr(dose, "value"), attr(dose, "unit")));
		return m;
	}

	static Immunization immunization(Element e) {
		Immunization i = new Immunization();
		common(i, e);
		i.setStatusCode(status(e));
		// Immunizations keep a start time only; no end time is read.
		i.setEffectiveTime(time(child(e, "effectiveTime")));
		i.setImmunization(product(e));
		return i;
	}

	static Procedure procedure(Element e) {
		Procedure p = new Procedure();
		common(p, e);
		p.setProcedureType(concept(child(e, "code")));
		p.setStatusCode(status(e));
		p.setEffectiveTime(low(child(e, "effectiveTime")));
		p.setEndTime(high(child(e, "effectiveTime")));
		Element author = path(e, "author", "assignedAuthor");
		// Only the first author is read, typed AUT.
		if (author != null) p.setAuthor(person(author, "assignedPerson", "AUT"));
		p.setDescription(text(child(e, "text")));
		return p;
	}

	static Encounters encounter(Element e) {
		Encounters enc = new Encounters();
		common(enc, e);
		enc.setCode(concept(child(e, "code")));
		// Status is kept as a raw code string, as in observation.
		enc.setStatusCode(attr(child(e, "statusCode"), "code"));
		enc.setEffectiveTime(low(child(e, "effectiveTime")));
		enc.setEndTime(high(child(e, "effectiveTime")));
		// Observations come from entryRelationships, and performers from performer/assignedEntity
		// typed PRF.
		for (Element o : related(e, "observation")) enc.getObservationList().add(observation(o));
		for (Element perf : children(e, "performer")) {
			Element role = child(perf, "assignedEntity");
			if (role != null) enc.getPerformerList().add(person(role, "assignedPerson", "PRF"));
		}
		return enc;
	}

	static CodedSocialHistory socialHistory(Element o) {
		CodedSocialHistory h = new CodedSocialHistory();
		common(h, o);
		// The observation code names the social history item, and its value, read through value,
		// becomes the quantity.
		h.setSocialHistory(concept(child(o, "code")));
		h.setQuantity(value(child(o, "value")));
		return h;
	}

	/**
	 * A laboratory report item of an entry: its specimens (procedures of specimen collection) and
	 * result organizers; null when the entry holds neither.
	 */
	static LaboratoryReportItem labItem(Element entry) {
		LaboratoryReportItem item = new LaboratoryReportItem();
		Element act = child(entry, "act");
		List<Element> organizers = new ArrayList<>();
		List<Element> procedures = new ArrayList<>();
		if (act != null) {
			// Organizers and procedures come from the act's entryRelationships, plus any organizer
			// placed directly in the entry.
			organizers.addAll(related(act, "organizer"));
			procedures.addAll(related(act, "procedure"));
		}
		if (child(entry, "organizer") != null) organizers.add(child(entry, "organizer"));
		// The specimen elements of every organizer join the procedures list, so specimen reads
		// both procedure and specimen elements.
		for (Element org : new ArrayList<>(organizers))
			for (Element sp : children(org, "specimen")) procedures.add(sp);
		for (Element o : organizers) item.getObservationOrganizerList().add(organizer(o));
		for (Element p : procedures) {
			Specimen s = specimen(p);
			if (s != null) item.getSpecimenList().add(s);
		}
		// An entry yielding no organizer and no specimen gives null, which the laboratory section
		// reader skips.
		return item.getObservationOrganizerList().isEmpty() && item.getSpecimenList().isEmpty() ? null : item;
	}

	private static Specimen specimen(Element e) {
		Specimen s = new Specimen();
		Element role;
		// A procedure supplies collection time, site, collector and receipt acts, with its
		// participantRole as the specimen role; an organizer's specimen element supplies only a
		// specimenRole.
		if ("procedure".equals(e.getLocalName())) {
			common(s, e);
			s.setCollectionDateTime(time(child(e, "effectiveTime")));
			s.setSourceSite(concept(child(e, "targetSiteCode")));
			Element performer = path(e, "performer", "assignedEntity");
			if (performer != null) s.setSpecimenCollector(person(performer, "assignedPerson", "PRF"));
			role = path(e, "participant", "participantRole");
			for (Element act : related(e, "act")) {
				SpecimenRecieved r = new SpecimenRecieved();
				r.setDatRecievedDateTime(time(child(act, "effectiveTime")));
				String comment = comment(act);
				// Each receipt act becomes one SpecimenRecieved; a comment, with the act's status,
				// is attached only when the act has one.
				if (comment != null) {
					AnnotationComment c = new AnnotationComment();
					c.setStrComment(comment);
					c.setStrStatus(status(act));
					r.setObjAnnotationComment(c);
				}
				// The received list is created lazily, so it stays null for a specimen without
				// receipt acts.
				if (s.getObjSpecimenRecievedList() == null) s.setObjSpecimenRecievedList(new ArrayList<>());
				s.getObjSpecimenRecievedList().add(r);
			}
		} else {
			role = child(e, "specimenRole");
		}
		if (role != null) {
			s.setObjAccessionId(identifier(child(role, "id")));
			s.setObjPlayingEntityCode(concept(path(role, "playingEntity", "code")));
			// The playing entity code falls back to specimenPlayingEntity when playingEntity gives
			// none.
			if (s.getObjPlayingEntityCode() == null) s.setObjPlayingEntityCode(concept(path(role, "specimenPlayingEntity", "code")));
		}
		return s;
	}
}
