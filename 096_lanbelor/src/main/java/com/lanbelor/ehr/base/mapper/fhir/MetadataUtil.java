/*
 * Converts between FHIR R4 Patient, Practitioner, Organization and Reference resources and the
 * caret-delimited HL7 v2 strings used in XDS.b metadata: CX patient ids, XCN persons, XON
 * organizations and XTN e-mail telecoms. In one direction, strings are split on '^' into
 * Practitioner and Organization resources, which addAuthor wraps in References. In the other
 * direction, strings are built from each resource's first identifier and first name and gathered
 * into AuthorMetadata. Patient identifier lookups compare identifier systems after removing
 * urn:oid: and urn:uuid: prefixes. All methods are static and share no state.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import com.lanbelor.xds.metadata.AuthorMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.hl7.fhir.exceptions.FHIRException;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.PractitionerSpecialty;

public class MetadataUtil {
	/**
	 * Checks if uuid has format
	 * ^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$"
	 * 
	 * Must not have urn as start
	 * 
	 * @param uuid
	 * @return true for valid
	 */
	public static boolean isValidUUID(String uuid) {
		// The pattern is compiled on each call and accepts only lowercase hex, so
		// "123e4567-e89b-12d3-a456-426614174000" matches, while the same value in uppercase or
		// with a "urn:uuid:" prefix does not.
		Pattern uuidPattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
		return uuidPattern.matcher(uuid).matches();
	}

	/**
	 * Returns xdsDomain included xdsPatientId.
	 * 
	 * XDS.b Patient CX: {id}^^^&{xdsDomain}&ISO
	 */
	public static String getXdsPatientID(String xdsDomain, Patient patient) throws Exception {
		// The identifier is never null here, because the lookup throws when nothing matches; its
		// own system, not the xdsDomain argument, becomes the domain part of the CX.
		Identifier identifier = getXdsPatientIdentifier(xdsDomain, patient);
		return getXdsPatientID(identifier.getSystem(), identifier.getValue());
	}

	/**
	 * Converts xdsDomain and xdsPatientId into xdsPatientID.
	 * 
	 * XDS.b Patient CX: {id}^^^&{xdsDomain}&ISO
	 */
	public static String getXdsPatientID(String xdsDomain, String id) throws Exception {
		String domain = FhirUtil.normalizeURN(xdsDomain);
		// For id "123" and a normalized domain D, the result is "123^^^&D&ISO".
		return new StringBuilder().append(id).append("^^^&").append(domain).append("&ISO").toString();
	}

	/**
	 * Returns Patient.Identifier with .system == xdsDomain.
	 * 
	 * @throws Exception
	 */
	public static Identifier getXdsPatientIdentifier(String xdsDomain, Patient patient) throws Exception {
		if (patient == null) {
			throw new Exception("Patient is null!");
		}
		List<Identifier> identifiers = patient.getIdentifier();
		if (identifiers == null || identifiers.size() == 0) {
			throw new Exception("Patient has no Identifier!");
		}
		String domain = null;

		// The first identifier whose stripped system equals the stripped xdsDomain wins;
		// identifiers whose system is null or becomes empty after stripping are skipped.
		for (Identifier identifier : identifiers) {
			domain = identifier.getSystem();
			if (domain == null) {
				continue;
			}

			// replace removes the prefixes anywhere in the string, not only at its start, so
			// "urn:oid:1.2.3" and "1.2.3" compare equal.
			domain = domain.replace("urn:oid:", "").replace("urn:uuid:", "");
			if (domain.length() == 0) {
				continue;
			}
			if (domain.equals(xdsDomain.replace("urn:oid:", "").replace("urn:uuid:", ""))) {
				String xdsId = identifier.getValue();
				// An empty value on a matching identifier throws at once instead of moving on to
				// later identifiers with the same system.
				if (xdsId == null || xdsId.length() == 0) {
					throw new Exception(
							"Patient.identifier has no value (xds patient id) for xdsDomain: " + domain + "!");
				}
				return identifier;
			}
		}
		throw new Exception("Found no Patient.identifier with system: " + xdsDomain + " (xdsDomain)!");
	}

	/**
	 * Same search as getXdsPatientIdentifier, except that a null patientDomain switches to
	 * choosing by use instead of by system.
	 */
	public static Identifier getPatientIdentifier(String patientDomain, Patient patient) throws Exception {
		if (patient == null) {
			throw new Exception("Patient is null!");
		}
		List<Identifier> identifiers = patient.getIdentifier();
		if (identifiers == null || identifiers.size() == 0) {
			throw new Exception("Patient has no Identifier!");
		}
		String domain = null;

		for (Identifier identifier : identifiers) {
			if (patientDomain == null) {
				// With no domain given, the system is ignored and the first identifier whose use
				// is USUAL is returned; identifiers with any other use, or none, are skipped.
				if (identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.USUAL) == 0) {
					return identifier;
				}
				continue;
			}
			domain = identifier.getSystem();
			if (domain == null) {
				continue;
			}

			domain = domain.replace("urn:oid:", "").replace("urn:uuid:", "");
			if (domain.length() == 0) {
				continue;
			}
			if (domain.equals(patientDomain.replace("urn:oid:", "").replace("urn:uuid:", ""))) {
				String patientId = identifier.getValue();
				if (patientId == null || patientId.length() == 0) {
					throw new Exception(
							"Patient.identifier has no value (patient id) for patientDomain: " + domain + "!");
				}
				return identifier;
			}
		}
		// Reached only when the loop found nothing, so the message tells the no-USUAL case apart
		// from the no-matching-system case.
		if (patientDomain == null) {
			throw new Exception("Found a contained Patient resource (DocumentReference.context.sourcePatientInfo) but Patient " +
					"has no Identifier with use 'usual'");
		}
		throw new Exception("Found no Patient.identifier with system: " + patientDomain + " (patientDomain)!");
	}

	/**
	 * Convert organizationXON and InetXTN to Organization.
	 * 
	 * {organizationName}^^^^^{organizationDomain}^^^^{organizationID}
	 * 
	 * InetXTN: the e-mail address follows the last '^' (after an optional '|').
	 * 
	 * @param organizationXON and InetXTN
	 * @return Organization obj
	 */
	public static Organization getOrganization(String organizationXON, String inetXTN) {
		if (organizationXON == null && inetXTN == null) {
			return null;
		}
		// If only inetXTN is given, the single-argument overload returns null, so the result is
		// null and the e-mail is dropped.
		Organization organization = getOrganization(organizationXON);
		if (organization == null) {
			return null;
		}
		// getTelecom always returns a ContactPoint, so a null inetXTN still adds one empty telecom
		// entry.
		organization.addTelecom(getTelecom(inetXTN));
		return organization;
	}
	
	/**
	 * Convert organizationXON
	 * 
	 * {organizationName}^^^^^{organizationDomain}^^^^{organizationID}
	 * 
	 * @param organizationXON to be converted to Organization object
	 * @return Organization obj
	 */
	private static Organization getOrganization(String organizationXON) {
		Organization organization = null;
		if (organizationXON != null) {
			organization = new Organization();
			// split drops trailing empty parts, so "Acme^^^^^1.2.3^^^^99" yields 10 parts: name
			// "Acme", system "urn:oid:1.2.3" and value "99". If the id after the last caret is
			// empty, fewer than 10 parts remain and only the name is set.
			String[] organizationParts = organizationXON.split("\\^");
			organization.setName(organizationParts[0]);
			if (organizationParts.length == 10) {
				Identifier identifier = new Identifier();
				identifier.setSystem("urn:oid:" + organizationParts[5]);
				identifier.setValue(organizationParts[9]);
				organization.addIdentifier(identifier);
			}
		}
		return organization;
	}
	
	/**
	 * Convert InetXTN
	 * 
	 * ^^Internet^{email}
	 * 
	 * @param inetXTN to be converted to ContactPoint object
	 * @return ContactPoint obj
	 */
	private static ContactPoint getTelecom(String inetXTN) {
		ContactPoint contactPoint = new ContactPoint();
		if (inetXTN != null) {
			inetXTN = inetXTN.substring(inetXTN.lastIndexOf("|") + 1, inetXTN.length());
			String email = inetXTN.substring(inetXTN.lastIndexOf("^") + 1, inetXTN.length());
			contactPoint.setValue(email);
			contactPoint.setSystem(ContactPoint.ContactPointSystem.EMAIL);
		}
		return contactPoint;
	}

	/**
	 * Convert PractitionerXCN and InetXTN to Practitioner.
	 * 
	 * {id}^{family}^{given}^^{suffix}^{prefix}^^^^{system}
	 * 
	 * InetXTN: the e-mail address follows the last '^' (after an optional '|').
	 * 
	 * @param personXCN and inetXTN
	 * @return Practitioner obj
	 */
	public static Practitioner getPractitioner(String personXCN, String inetXTN) {
		if (personXCN == null && inetXTN == null) {
			return null;
		}
		// A null personXCN leaves the practitioner without a name or identifier, and a null
		// inetXTN still adds an empty telecom.
		Practitioner practitioner = new Practitioner();
		setPerson(practitioner, personXCN);
		practitioner.addTelecom(getTelecom(inetXTN));
		return practitioner;
	}

	/**
	 * Add AuthorMetadata as Practitioner and Organization references to authors.
	 * 
	 */
	public static void addAuthor(List<Reference> authors, AuthorMetadata authorMetadata) {
		if (authorMetadata == null) {
			return;
		}
		if (authorMetadata.getAuthorPerson() != null) {
			// Create practitioner
			Practitioner practitioner = new Practitioner();
			setPerson(practitioner, authorMetadata.getAuthorPerson());
			// Add telecom
			List<String> telecoms = authorMetadata.getAuthorTelecommunication();
			if (telecoms != null) {
				for (String telecom: telecoms) {
					// Keeps only the text after the last caret; getTelecom then repeats the '|'
					// and '^' cuts on that text.
					String email = telecom.substring(telecom.lastIndexOf("^") + 1, telecom.length());
					practitioner.addTelecom(getTelecom(email));
				}
			}
			List<String> specialties = authorMetadata.getAuthorSpeciality();
			if (specialties != null) {
				// Add speciality inside of qualification; unknown codes are skipped
				for (String specialty: specialties) {
					try {
						PractitionerSpecialty practitionerSpecialtyEnum = PractitionerSpecialty.fromCode(specialty);
						// The null check covers codes for which fromCode yields no constant
						// without throwing.
						if (practitionerSpecialtyEnum != null) {
							CodeableConcept specialtyCode = new CodeableConcept();
							specialtyCode.addCoding(new Coding(practitionerSpecialtyEnum.getSystem(),
									practitionerSpecialtyEnum.toCode(), practitionerSpecialtyEnum.getDisplay()));
							Practitioner.PractitionerQualificationComponent qualification = new Practitioner.PractitionerQualificationComponent(specialtyCode);
							practitioner.addQualification(qualification);
						}
					} catch (FHIRException fhirE) {
						continue;
					}
				}
			}
			// The Reference holds the Practitioner object itself, so the person reference is added
			// before any institution references.
			authors.add(new Reference(practitioner));
		}
		if (authorMetadata.getAuthorInstitution() != null) {
			for (String authorInstitution : authorMetadata.getAuthorInstitution()) {
				// Each institution string adds its own Organization reference; the private
				// overload returns null only for a null string.
				Organization organization = getOrganization(authorInstitution);
				if (organization != null) {
					authors.add(new Reference(organization));
				}
			}
		}
	}

	/**
	 * Add person into Practitioner name and identifier.
	 * {IdNumber}^{FN}^{GN}^^{SU}^{PRE}^^^{AA-OID}
	 */
	private static Practitioner setPerson(Practitioner practitioner, String person) {
		if (person == null) {
			return practitioner;
		}
		// The indices used below match the layout that getPractitionerPersonXCN writes: id 0,
		// family 1, given 2, suffix 4, prefix 5 and authority 8.
		String[] personParts = person.split("\\^");
		HumanName humanName = new HumanName();
		Identifier identifier = new Identifier();
		// Split drops trailing empty parts, so "123^Doe" sets only id and family; parts 3, 6 and 7
		// are ignored.
		for (int i = 0; i < personParts.length; i++) {
			if (i == 0) {
				identifier.setValue(personParts[i]); //Id of the Human
			}
			if (i == 1) {
				humanName.setFamily(personParts[i]); //Family Name
			}
			if (i == 2) {
				humanName.addGiven(personParts[i]); //GivenName
			}
			if (i == 4) {
				humanName.addSuffix(personParts[i]); //Suffix
			}
			if (i == 5) {
				humanName.addPrefix(personParts[i]); //Prefix
			}
			if (i == 8) {
				// Prefixes are removed and "urn:oid:" is added again, so both "1.2.3" and
				// "urn:oid:1.2.3" become "urn:oid:1.2.3".
				identifier.setSystem("urn:oid:" + personParts[i].replaceAll("urn:oid:", "").replaceAll("urn:uuid:","")); //AA oid
			}
		}
		// The identifier and name are added even when their parts were empty, for example when
		// only the id was present.
		practitioner.addIdentifier(identifier); //Added identifier for practitioner
		practitioner.addName(humanName); //Added humanName for practitioner
		return practitioner;
	}

	/**
	 * Returns AuthorMetadata from DocumentReference.author.
	 * 
	 * @param authorReference
	 * @return AuthorMetadata
	 */
	public static AuthorMetadata getAuthorMetadata(Reference authorReference) {
		// With no existing metadata, the result is either new AuthorMetadata or null.
		return getAuthorMetadata(authorReference, null);
	}

	/**
	 * Returns AuthorMetadata
	 * 
	 * DocumentReference.author -> Practitioner: author person, telecommunication and specialties
	 * DocumentReference.author -> Organization: author institution and telecommunication
	 * 
	 * @param authorReference
	 * @param author existing metadata to fill, or null to create a new one
	 * @return AuthorMetadata
	 */
	public static AuthorMetadata getAuthorMetadata(Reference authorReference, AuthorMetadata author) {
		if (authorReference == null) {
			return author;
		}

		// A Reference that carries only a reference string and no resource object matches neither
		// branch and returns author unchanged.
		if (authorReference.getResource() instanceof Practitioner) {
			Practitioner practitioner = (Practitioner) authorReference.getResource();
			String authorPerson = getPractitionerPersonXCN(practitioner);
			List<String> authorTelecom = getPractitionerTelecomXTN(practitioner);
			// Both helpers return null only when they find nothing, so a practitioner with no id,
			// no name parts and no e-mail changes nothing.
			if (authorPerson == null && authorTelecom == null) {
				return author;
			}
			AuthorMetadata authorMetadata = null;
			if (author == null) {
				// Institutions are passed as null here and replaced with an empty list further
				// down.
				authorMetadata = new AuthorMetadata(null, authorPerson, authorTelecom);
			} else {
				authorMetadata = author;
				authorMetadata.setAuthorPerson(authorPerson);
				authorMetadata.setAuthorTelecommunication(authorTelecom);
			}
			// Institutions and roles start as empty lists for a new author; an existing author
			// keeps its own.
			List<String> authorInstitutions = new ArrayList<String>();

			List<String> authorRoles = new ArrayList<String>();

			List<String> authorSpecialties = new ArrayList<String>();
			List<Practitioner.PractitionerQualificationComponent> qualifications = practitioner.getQualification();
			if (qualifications != null) {
				for (Practitioner.PractitionerQualificationComponent qualification: qualifications) {
					// Only the first coding's code of each qualification is kept, matching the
					// single coding that addAuthor creates.
					authorSpecialties.add(qualification.getCode().getCodingFirstRep().getCode());
				}
			}
			if (author == null) {
				authorMetadata.setAuthorInstitution(authorInstitutions);
				authorMetadata.setAuthorRole(authorRoles);
			}
			// Specialties are always overwritten, with an empty list when the practitioner has no
			// qualifications.
			authorMetadata.setAuthorSpeciality(authorSpecialties);
			return authorMetadata;
		} else if (authorReference.getResource() instanceof Organization) {
			Organization organization = (Organization) authorReference.getResource();
			String authorInstitution = getOrganizationXON(organization);
			List<String> authorTelecom = getOrganizationTelecomXTN(organization);
			if (authorInstitution == null && authorTelecom == null) {
				return author;
			}
			// The organization branch replaces any earlier institution list with this single
			// entry, or with an empty list when the XON is null but an e-mail exists.
			List<String> authorInstitutions = new ArrayList<String>();
			if (authorInstitution != null ) {
				authorInstitutions.add(authorInstitution);
			}
			if (author == null) {
				return new AuthorMetadata(authorInstitutions, null, authorTelecom);
			} else {
				author.setAuthorInstitution(authorInstitutions);
				// Telecommunication is overwritten as well and may become null, which drops any
				// earlier telecom on the existing metadata.
				author.setAuthorTelecommunication(authorTelecom);
				return author;
			}
		}
		return author;
	}

	/**
	 * Builds an XCN in the layout that setPerson parses, leaving out null fields but keeping their
	 * carets; the assigning authority is kept exactly as its system string, prefix included.
	 */
	public static String getPractitionerPersonXCN(Practitioner practitioner) {
		String authorPerson = "";
		String id = "";
		String assigningAuthority = "";
		if(practitioner.getIdentifierFirstRep() != null) {
			id = practitioner.getIdentifierFirstRep().getValue();
			assigningAuthority = practitioner.getIdentifierFirstRep().getSystem();
		}
		String familyName = practitioner.getNameFirstRep().getFamily();
		String givenName = practitioner.getNameFirstRep().getGivenAsSingleString();
		String suffix = practitioner.getNameFirstRep().getSuffixAsSingleString();
		String prefix = practitioner.getNameFirstRep().getPrefixAsSingleString();
		if (id != null) {
			authorPerson = id;
		}
		authorPerson += "^";
		if (familyName != null) {
			authorPerson += familyName;
		}
		authorPerson += "^";
		if (givenName != null) {
			authorPerson += givenName;
		}
		authorPerson += "^^";
		if (suffix != null) {
			authorPerson += suffix;
		}
		authorPerson += "^";
		if (prefix != null) {
			authorPerson += prefix;
		}
		authorPerson += "^^^";
		if (assigningAuthority != null) {
			authorPerson += assigningAuthority;
		}
		// only separators, no content
		if (authorPerson.length() == 8) {
			return null;
		}
		return authorPerson;
	}

	/**
	 * Same XCN layout and all-empty check as getPractitionerPersonXCN, taken from the patient's
	 * first identifier and first name.
	 */
	public static String getPatientXCN(Patient patient) {
		String authorPerson = "";
		String id = "";
		String assigningAuthority = "";
		if(patient.getIdentifierFirstRep() != null) {
			id = patient.getIdentifierFirstRep().getValue();
			assigningAuthority = patient.getIdentifierFirstRep().getSystem();
		}
		String familyName = patient.getNameFirstRep().getFamily();
		String givenName = patient.getNameFirstRep().getGivenAsSingleString();
		String suffix = patient.getNameFirstRep().getSuffixAsSingleString();
		String prefix = patient.getNameFirstRep().getPrefixAsSingleString();
		if (id != null) {
			authorPerson = id;
		}
		authorPerson += "^";
		if (familyName != null) {
			authorPerson += familyName;
		}
		authorPerson += "^";
		if (givenName != null) {
			authorPerson += givenName;
		}
		authorPerson += "^^";
		if (suffix != null) {
			authorPerson += suffix;
		}
		authorPerson += "^";
		if (prefix != null) {
			authorPerson += prefix;
		}
		authorPerson += "^^^";
		if (assigningAuthority != null) {
			authorPerson += assigningAuthority;
		}
		// only separators, no content
		if (authorPerson.length() == 8) {
			return null;
		}
		return authorPerson;
	}

	/**
	 * Builds an XON in the layout that the private getOrganization parses: name at part 0,
	 * authority at 5 with urn:oid: removed, id at 9. Name "Acme", system "urn:oid:1.2.3" and value
	 * "99" give "Acme^^^^^1.2.3^^^^99".
	 */
	public static String getOrganizationXON(Organization organization) {
		String organizationName = "";
		String id = "";
		String assigningAuthority = "";
		if (organization.getIdentifierFirstRep() != null) {
			id = organization.getIdentifierFirstRep().getValue();
			assigningAuthority = organization.getIdentifierFirstRep().getSystem();
		}
		if(organization.getName() != null && organization.getName().length() != 0) {
			organizationName = organization.getName();
		}
		organizationName += "^^^^^";
		if (assigningAuthority != null) {
			organizationName += assigningAuthority.replace("urn:oid:", "");
		}
		organizationName += "^^^^";
		if (id != null) {
			organizationName += id;
		}
		// only separators, no content
		if (organizationName.length() == 9) {
			return null;
		}
		return organizationName;
	}

	/**
	 * A null practitioner returns null, the same result as a practitioner without e-mail contacts.
	 */
	public static List<String> getPractitionerTelecomXTN(Practitioner practitioner) {
		if (practitioner == null) {
			return null;
		}
		return getTelecoms(practitioner.getTelecom());
	}

	public static List<String> getPatientTelecomXTN(Patient patient) {
		if (patient == null) {
			return null;
		}
		return getTelecoms(patient.getTelecom());
	}

	public static List<String> getOrganizationTelecomXTN(Organization organization) {
		if (organization == null) {
			return null;
		}
		return getTelecoms(organization.getTelecom());
	}

	/**
	 * Only contacts whose system code is "email" and whose value is non-empty are kept, each
	 * written as "^^Internet^" followed by the address, the form that getTelecom parses back.
	 */
	private static List<String> getTelecoms(List<ContactPoint> contacts) {
		List<String> telecoms = new ArrayList<String>();
		if (contacts != null) {
			for (ContactPoint contact: contacts) {
				String telecomType = contact.getSystem() != null ? contact.getSystem().toCode() : null;
				if (telecomType != null && telecomType.equals("email")) {
					if (contact.getValue() != null && contact.getValue().length() != 0) {
						telecoms.add("^^Internet^" + contact.getValue());
					}
				}
			}
		}
		// An empty list becomes null, which getAuthorMetadata treats as no telecom at all.
		if(telecoms.size() == 0) {
			return null;
		}
		return telecoms;
	}
}
