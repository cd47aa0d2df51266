/*
 * Turns one XDS author, given as HL7 v2 strings (person XCN, institution XON, specialty and role
 * CX, telecom XTN), into a FHIR STU3 Practitioner plus PractitionerRole resources. A string
 * constructor stores the values and an id through _init, or the Practitioner constructor wraps an
 * existing resource. writeFhirAuthor parses each string with the shared HL7Types readers, builds a
 * new Practitioner kept in myprac and appends the roles it made to rolesL. getFhirReference,
 * getAuthorIds, getAuthorsAsJSONString and toString read that state, so they need writeFhirAuthor
 * or the Practitioner constructor to have run first; getFhirReference and getAuthorIds call
 * methods on the Practitioner and throw NullPointerException while it is null.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.base;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.CXReader;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.HL7Types;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.XCNReader;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.XONReader;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.XTNReader;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.PractitionerRole;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.instance.model.api.IIdType;

public class XdsAuthor {
	private static final HL7Types hl7types = new HL7Types();
	/**
	 * Private and only read in _writeFhirAuthor, so every written Practitioner id gets the leading
	 * '#' used for contained resources.
	 */
	private static boolean isContained = true;
	public String display = null;
	public IdType id = null;
	public String authorPersonXCN = null;
	public List<String> authorInstitutionXON_L = null;
	public List<String> authorSpecialty_L = null;
	public List<String> authorRole_L = null;
	public List<String> authorTelecommunicationXTN_L = null;
	public XdsAuthorTypes type;
	private Practitioner myprac;

	/**
	 * Only the Practitioner and type are set; the type is the text of the first qualification code
	 * matched case-insensitively, e.g. "author" gives Author and anything unmatched gives UNKNOWN.
	 * The HL7 strings and id stay null.
	 */
	public XdsAuthor(final Practitioner prac) {
		this._setPractitioner(prac);
		this.type = XdsAuthorTypes.getTypeForText(prac.getQualificationFirstRep().getCode().getText());
	}

	public XdsAuthor(String authorPersonXCN, List<String> authorInstitutionXON_L,
			List<String> authorSpecialty_L, List<String> authorRole_L,
			List<String> authorTelecommunicationXTN_L, XdsAuthorTypes type, String idPart) {
		this._init(authorPersonXCN, authorInstitutionXON_L, authorSpecialty_L, authorRole_L, authorTelecommunicationXTN_L, type, idPart);
	}
	/**
	 * The lists are assigned as passed, so later changes to them by the caller show up here; the
	 * id is a Practitioner id built by createID from idPart.
	 */
	private void _init(String authorPersonXCN_L, List<String> authorInstitutionXON_L,
			List<String> authorSpecialty_L, List<String> authorRole_L,
			List<String> authorTelecommunicationXTN_L, XdsAuthorTypes type, String idPart) {
		this.authorPersonXCN = authorPersonXCN_L;
		this.authorInstitutionXON_L = authorInstitutionXON_L;
		this.authorSpecialty_L = authorSpecialty_L;
		this.authorRole_L = authorRole_L;
		this.authorTelecommunicationXTN_L = authorTelecommunicationXTN_L;
		this.type = type;
		this.id = BaseResource2JSONObject.createID(org.hl7.fhir.dstu3.model.ResourceType.Practitioner, idPart, -1);
	}

	/**
	 * Each value that is non-null and non-empty becomes a one-element list, otherwise an empty
	 * list, e.g. authorRole "" gives an empty authorRole_L, so no role codes are written.
	 * authorPersonXCN is passed on unchanged and may be null.
	 */
	public XdsAuthor(String authorPersonXCN, String authorInstitutionXON,
			String authorSpecialty, String authorRole,
			String authorTelecommunicationXTN, XdsAuthorTypes type, String idPart) {
		ArrayList<String> authorInstitutionXON_L = new ArrayList<String>();
		if(authorInstitutionXON!=null && authorInstitutionXON.length() >0) {
			authorInstitutionXON_L.add(authorInstitutionXON);
		}
		ArrayList<String> authorSpecialty_L = new ArrayList<String>();
		if(authorSpecialty!=null && authorSpecialty.length() >0) {
			authorSpecialty_L.add(authorSpecialty);
		}
		ArrayList<String> authorRole_L = new ArrayList<String>();
		if(authorRole!=null && authorRole.length() >0) {
			authorRole_L.add(authorRole);
		}
		ArrayList<String> authorTelecommunicationXTN_L = new ArrayList<String>();
		if(authorTelecommunicationXTN!=null && authorTelecommunicationXTN.length() >0) {
			authorTelecommunicationXTN_L.add(authorTelecommunicationXTN);
		}
		_init(authorPersonXCN, authorInstitutionXON_L, authorSpecialty_L, authorRole_L, authorTelecommunicationXTN_L, type, idPart);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Enumeration<String> e = getAuthorsAsJSONString();
		while(e.hasMoreElements()) {
			sb.append(e.nextElement());
		}
		return sb.toString();
	}
	public XdsAuthorTypes getType() { return this.type; }

	private void _setPractitioner(Practitioner prac) { this.myprac = prac; }
	public Practitioner _getPractitioner() { return this.myprac; }

	private List<PractitionerRole> _getPractitionerRoles() { return rolesL; }
	public void addPractitionerRole(PractitionerRole pracrole) {
		if(rolesL==null) { rolesL = new ArrayList<PractitionerRole>(); }
		rolesL.add(pracrole);
	}
	/**
	 * Starts as an empty list, so getAuthorIds and getAuthorsAsJSONString can iterate it before
	 * any role exists.
	 */
	private List<PractitionerRole> rolesL = new ArrayList<PractitionerRole>();
	private void _addPractitionerRole(PractitionerRole pracrole) {
		if(rolesL==null) { rolesL = new ArrayList<PractitionerRole>(); }
		rolesL.add(pracrole);
	}
	private void _addPractitionerRoles(List<PractitionerRole> pracroleL) {
		if(rolesL==null) { rolesL = new ArrayList<PractitionerRole>(); }
		rolesL.addAll(pracroleL);
	}

	public void readFhirAuthor() throws Exception {
	}

	/**
	 * Each call replaces the Practitioner but appends its roles to rolesL, so roles from earlier
	 * calls stay in the role list.
	 */
	public void writeFhirAuthor() throws Exception {
		_writeFhirAuthor(this);
	}

	/**
	 * The role is added to list before it is filled, gets its own id from createID without an id
	 * part, and points to prac both as target resource and as a Reference by prac's id, displayed
	 * through createAuthorReferenceDisplay.
	 */
	private PractitionerRole _createRole(List<PractitionerRole> list, final Practitioner prac, final XdsAuthor author) {
		PractitionerRole role = new PractitionerRole();
		role.getMeta().addProfile("http://hl7.org/fhir/STU3/" + role.fhirType() + ".html");
		list.add(role);
		role.setId(BaseResource2JSONObject.createID(role.getResourceType(), null, -1));
		role.setPractitionerTarget(prac);
		Reference ref = new Reference(prac.getIdElement());
		ref.setDisplay(author.createAuthorReferenceDisplay());
		role.setPractitioner(ref);
		return role;
	}
	
	private void _writeFhirAuthor(final XdsAuthor author) throws Exception {
		Practitioner prac = new Practitioner();
		prac.getMeta().addProfile("http://hl7.org/fhir/STU3/" + prac.fhirType() + ".html");
		_setPractitioner(prac);
		if(XdsAuthor.isContained) {
			prac.setId(("#"+author.id)); // include the leading '#'
		} else {
			prac.setId(author.id);
		}
		Practitioner.PractitionerQualificationComponent quali = prac.getQualificationFirstRep();
		// author.type must be non-null here, otherwise getText throws NullPointerException.
		quali.getCode().setText(author.type.getText());
		System.out.println("author.authorPersonXCN:"+author.authorPersonXCN);
		// Without a person XCN the Practitioner has no identifier or name; the name text keeps the
		// raw XCN string alongside the parsed parts.
		if(author.authorPersonXCN!=null) {
			XCNReader xcn = hl7types.getAsXCN(author.authorPersonXCN);
			prac.getIdentifierFirstRep().setValue(xcn.getID());
			prac.getIdentifierFirstRep().setSystem(xcn.getAssigningAuthorityOID());
			prac.getNameFirstRep().setFamily(xcn.getFamilyName());
			prac.getNameFirstRep().addGiven(xcn.getGivenName());
			prac.getNameFirstRep().addSuffix(xcn.getSuffix());
			prac.getNameFirstRep().addPrefix(xcn.getPrefix());
			prac.getNameFirstRep().setText(author.authorPersonXCN);
		}
		// One PractitionerRole is created per institution XON, each carrying that institution as
		// an Organization reference by identifier plus the raw XON as display.
		ArrayList<PractitionerRole> list = new ArrayList<PractitionerRole>();
		if(author.authorInstitutionXON_L!=null) {
			for(Iterator ii = author.authorInstitutionXON_L.iterator();ii.hasNext();) {
				String authorInstitutionXON = (String)ii.next();
				PractitionerRole role = _createRole(list, prac, author);
				XONReader xon = hl7types.getAsXON(authorInstitutionXON);
				Reference refer = role.getOrganization();
				Identifier ident = new Identifier();
				ident.setValue(xon.getIdentifier());
				ident.setSystem(xon.getAssigningAuthorityUniversalID());
				refer.setIdentifier(ident);
				refer.setDisplay(authorInstitutionXON);
			}
		}
		System.out.println("1) list:"+list.size());
		if(author.authorTelecommunicationXTN_L!=null) {
			for(Iterator ii = author.authorTelecommunicationXTN_L.iterator();ii.hasNext();) {
				XTNReader xtn = hl7types.getAsXTN((String)ii.next());
				// Every XTN becomes an EMAIL contact point holding only the reader's email
				// address.
				ContactPoint cpdt = prac.addTelecom();
				cpdt.setSystem(ContactPoint.ContactPointSystem.EMAIL);
				cpdt.setValue(xtn.getEmailAddress());
			}
		}
		System.out.println("2) list:"+list.size());
		// If no institution created a role, one bare role is made first; then every role in list
		// gets every role code, e.g. 2 institutions and 3 roles give 3 codes on each of the 2
		// roles.
		if(author.authorRole_L!=null && author.authorRole_L.size()>0) {
			if(list.size() == 0) {
				_createRole(list, prac, author);
			}
			for(Iterator rola = list.iterator();rola.hasNext();) {
				PractitionerRole practitionerRole = (PractitionerRole)rola.next();
				for(Iterator r = author.authorRole_L.iterator();r.hasNext();) {
					String authorRole = (String)r.next();
					CXReader cx = hl7types.getAsCX(authorRole);
					CodeableConcept cct = practitionerRole.addCode();
					cct.getCodingFirstRep().setCode(cx.getID());
					cct.setText(authorRole);
				}
			}
		}
		System.out.println("3) list:"+list.size());
		// Same pattern as roles, plus the coding system from the assigning authority OID; a role
		// made in the role step is reused here rather than creating another.
		if(author.authorSpecialty_L!=null && author.authorSpecialty_L.size()>0) {
			if(list.size() == 0) {
				_createRole(list, prac, author);
			}
			for(Iterator rola = list.iterator();rola.hasNext();) {
				PractitionerRole practitionerRole = (PractitionerRole)rola.next();
				for(Iterator r = author.authorSpecialty_L.iterator();r.hasNext();) {
					String authorSpecialty = (String)r.next();
					CXReader cx = hl7types.getAsCX(authorSpecialty);
					CodeableConcept cct = practitionerRole.addSpecialty();
					cct.getCodingFirstRep().setCode(cx.getID());
					cct.getCodingFirstRep().setSystem(cx.getAssigningAuthorityOID());
					cct.setText(authorSpecialty);
				}
			}
		}
		System.out.println("4) list:"+list.size());
		// Reached only when there were no institutions, roles or specialties.
		if(list.size() == 0) {
			// ensure there is at least one role for a known author person
			if(author.authorPersonXCN!=null) {
				_createRole(list, prac, author);
			}
		}
		System.out.println("5) list:"+list.size());
		// Moves the roles built in this call into rolesL, which the getters and JSON output read.
		_addPractitionerRoles(list);
	}

	/**
	 * The reference holds both the Practitioner id and the resource itself, so the Practitioner
	 * can be included where the reference is used.
	 */
	public Reference getFhirReference() {
		Reference reference = new Reference(_getPractitioner().getIdElement());
		reference.setResource(_getPractitioner());
		reference.setDisplay(createAuthorReferenceDisplay());
		return reference;
	}
	/**
	 * An explicit display set through setAuthorReferenceDisplay wins; otherwise the raw XCN, or ""
	 * when it is null.
	 */
	public String createAuthorReferenceDisplay() {
		if(this.display!=null) { return this.display; }
		return this.authorPersonXCN==null?"":this.authorPersonXCN;
	}
	public String setAuthorReferenceDisplay(String text) {
		this.display = text;
		return text;
	}
	/**
	 * Role ids come first in rolesL order and the Practitioner id last.
	 */
	public List<IIdType> getAuthorIds() {
		ArrayList<IIdType> list = new ArrayList<IIdType>();
		for(Iterator ii = _getPractitionerRoles().iterator(); ii.hasNext();) {
			PractitionerRole role = (PractitionerRole)ii.next();
			list.add(role.getIdElement());
		}
		list.add(_getPractitioner().getIdElement());
		return list;
	}
	/**
	 * Pretty-printed JSON with resource ids kept and versions stripped from references; the
	 * Practitioner comes first when set, then each role, and toString concatenates them in that
	 * order.
	 */
	public Enumeration<String> getAuthorsAsJSONString() { 
		Vector<String> v = new Vector<String>();
		Practitioner prac = _getPractitioner();
		if(prac!=null) {
			String sprac = BaseResource2JSONObject.fhirContext.newJsonParser().setPrettyPrint(true).setOmitResourceId(false).setStripVersionsFromReferences(true).encodeResourceToString(prac);
			v.add(sprac);
		}
		for(Iterator ii = _getPractitionerRoles().iterator(); ii.hasNext();) {
			PractitionerRole role = (PractitionerRole)ii.next();
			String s = BaseResource2JSONObject.fhirContext.newJsonParser().setPrettyPrint(true).setOmitResourceId(false).setStripVersionsFromReferences(true).encodeResourceToString(role);
			v.add(s);
		}
		return v.elements();
	}
	
}
