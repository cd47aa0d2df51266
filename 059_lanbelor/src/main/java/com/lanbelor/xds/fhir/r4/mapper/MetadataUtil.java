package com.lanbelor.xds.fhir.r4.mapper;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.AuthorMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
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
import org.hl7.fhir.r4.model.Practitioner.PractitionerQualificationComponent;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.codesystems.PractitionerSpecialty;

/**
 * Static helpers that map between FHIR R4 resources and the XDS string types CX, XON, XCN and XTN.
 */
public class MetadataUtil {

	public static boolean isValidUUID(String uuid) {
    	// Only lowercase hex digits match, so uppercase UUIDs are rejected. A null uuid throws
    	// from matcher.
    	Pattern uuidPattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
		return uuidPattern.matcher(uuid).matches();
	}
	public static String getXdsPatientID(String xdsDomain, Patient patient) throws Exception {

    	Identifier identifier = getXdsPatientIdentifier(xdsDomain, patient);
    	// The identifier's own system is passed on rather than xdsDomain. It may differ from
    	// xdsDomain by a urn prefix.
    	return getXdsPatientID(identifier.getSystem(), identifier.getValue());
	}

	/**
	 * The CX data type contains a string (the ID) followed by an "&" followed by
	 * a hierarchic designator (the Assigning Authority).<br>
	 * CX Format:<br>
	 * id ^^^ &domain& ISO
	 * 
     * @throws Exception when no valid values are found
	 */
	public static String getXdsPatientID(String xdsDomain, String id) throws Exception {
    	// All four checks throw before any formatting, so a missing or empty part never yields a
    	// partial CX.
    	if (xdsDomain == null) {
    		throw new Exception("XdsDomain is not existing!");
    	} else if(xdsDomain.length() == 0) {
    		throw new Exception("XdsDomain value is empty!");
    	} else if(id == null) {
    		throw new Exception("XdsDomainID is not existing!");
    	} else if(id.length() == 0) {
    		throw new Exception("XdsDomainID value is empty!");
    	}
    	String domain = FhirUtil.normalizeURN(xdsDomain);
    	// The result shape is id^^^&domain&ISO, e.g. "4711^^^&1.2.3&ISO" when the normalized
    	// domain is "1.2.3".
    	return id + "^^^&" + domain + "&ISO";
    }

	/**
	 * return patient.identifier.system = xdsDomain<br>
	 * If patient identifier uses URN, the URN part will be removed.<br>
	 * Otherwise system/oid will be used as is.
	 */
	public static Identifier getXdsPatientIdentifier(String xdsDomain, Patient patient) throws Exception {
		//Check patient
    	if (patient == null) {    		
    		throw new Exception("Patient is null!");
    	}
    	
    	List<Identifier> identifiers = patient.getIdentifier();
    	if (identifiers == null || identifiers.size() == 0) {
    		throw new Exception("Patient has no Identifier!");
    	}
    	
    	//find domain
    	for (Identifier identifier : identifiers) {
    		String domain = identifier.getSystem();
    		if (domain == null) {
    			continue;
    		}
    		domain = domain.replace("urn:oid:", "").replace("urn:uuid:", "");
    		if (domain.length() == 0) {
    			continue;
    		}
    		
    		// Prefixes are removed on both sides, so "urn:oid:1.2.3" and "1.2.3" match. xdsDomain
    		// must be non-null once an identifier with a system is reached.
    		String localXdsdomin = xdsDomain.replace("urn:oid:", "").replace("urn:uuid:", "");
    		if (!domain.equals(localXdsdomin)) {    		
    			continue;
    		}
    		//Found identifier.system with matching domain

    		//check identifier.value
    		String xdsId = identifier.getValue();
    		// The first identifier with a matching system decides. An empty value there throws
    		// instead of trying later identifiers.
    		if (xdsId == null || xdsId.length() == 0) {
    			throw new Exception("Patient.identifier has no value (xds patient id) for xdsDomain: " + domain + "!");
    		}
    		return identifier;
    	}
    	throw new Exception("Found no Patient.identifier with system: " + xdsDomain + " (xdsDomain)!");
	}
	
	public static Identifier getPatientIdentifier(Set<String> patientDomains, Patient patient) throws Exception {
		//Check patient
    	if (patient == null) {    		
    		throw new Exception("Patient is null!");
    	}
    	
    	List<Identifier> identifiers = patient.getIdentifier();
    	if (identifiers == null || identifiers.size() == 0) {
    		throw new Exception("Patient has no Identifier!");
    	}
    	
    	//find domain
    	for (Identifier identifier : identifiers) {
    		// Without domains, the first identifier with use 'usual' is returned as is, and its
    		// value is not checked.
    		if (patientDomains == null) {
    			if(identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.USUAL) == 0) {
    				return identifier;
    			}
    			continue;
    		}
    		String domain = identifier.getSystem()!=null ? 
    				identifier.getSystem()
    					.replace("urn:oid:", "")
    					.replace("urn:uuid:", "")
    						: null;
    		
    		// The domain match ignores urn:oid: and urn:uuid: prefixes on both sides. Identifiers
    		// without a system never match.
    		if (domain == null || domain.length() == 0 || patientDomains.stream()
    				.noneMatch(patientDomain -> patientDomain
    						.replace("urn:oid:", "")
    						.replace("urn:uuid:", "")
    						.equals(domain))) {    		
    			continue;
    		}
    		//Found identifier.system with matching domain

    		//check identifier.value
    		String patientId = identifier.getValue();
    		if (patientId == null || patientId.length() == 0) {
    			throw new Exception("Patient.identifier has no value (patient id) for patientDomain: " + domain + "!");
    		}
    		return identifier;
    	}

		// This is reached with null domains only when no identifier had use 'usual'.
		if (patientDomains == null) {
			throw new Exception("Found a contained Patient resource (DocumentReference.context.sourcePatientInfo) " +
					"but Patient has no Identifier with use 'usual'");
		}
    	throw new Exception("Found no Patient.identifier with system: " + patientDomains + " (patientDomain)!");
	}

	/**
	 * 
	 * The XON data type contains string components followed by three string components 
	 * (the organization identifier namespace, the organization identifier universal ID, the organization identifier universal ID type) followed by 
	 * an "^" followed by string subcomponents (the ID check digit, the ID check digit scheme), an "^" followed by a two-character subcomponent (ID type code), 
	 * a"^" followed by another hierarchic designator (the assigning facility), an "^" followed by a subcomponent (name representation code), 
	 * an "^" followed by another hierarchic designator (the assigning jurisdiction), and another "^" followed by a subcomponent (identifier type code).
	 * 
	 * @param organizationXON, an organization represented by an XON
	 * @param inetXTN, sub-component of the XON (an XTN containing the organization email)
	 * 
	 * @return An organization with added email telecom
	 */	
    public static Organization getOrganization(String organizationXON, String inetXTN) {
    	if (organizationXON == null && inetXTN == null) {
    		return null;
    	}
    	Organization organization = getOrganization(organizationXON);
    	// With a null XON this returns null even when an email was given, so an email alone never
    	// creates an Organization.
    	if (organization == null) {
    		return null;
    	}
    	organization.addTelecom(getTelecom(inetXTN));
    	return organization;
    }

	/**
	 * 
	 * The XON data type contains string components followed by three string components 
	 * (the organization identifier namespace, the organization identifier universal ID, the organization identifier universal ID type)
	 * 
	 * @param organizationXON, an organization represented by an XON
	 * 
	 * @return An organization with identifier set
	 */		
    private static Organization getOrganization(String organizationXON) {
    	Organization organization = null;           			
		if (organizationXON != null) {			
			organization = new Organization();
			String[] organizationParts = organizationXON.split("\\^");
			// An empty XON still splits into one empty part, so index 0 always exists. A leading
			// "^" gives an empty name.
			organization.setName(organizationParts[0]);
			// String.split drops trailing empty strings, so exactly ten parts only arise when the
			// tenth component (the id) is non-empty. Index 5 then becomes the OID system and index
			// 9 the value. Any other shape keeps just the name.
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
	 * 
	 * The XTN data type contains a telephone number as an optional leading string component, 
	 * followed by five additional string components (the telecommunications use code, the telecommunication equipment type, 
	 * the email address, the country code, and the area/city code), followed by a local number (composite: local number, number&tel, 
	 * telecom, all string), followed by an "^" followed by another local number (composite: extension prefix, extension, all string).
	 * 
	 * @param inetXTN, containing the email address
	 * 
	 * @return The email address in a ContactPoint object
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
	 * 
	 * The XCN data type contains a string ID followed by an "^" followed by a subcomponent (the family name) followed by an 
	 * "^" followed by a string subcomponent (the given name) followed by an "^" followed by another string subcomponent (the middle initial or name) 
	 * followed by an "^" followed by another string subcomponent (the suffix e.g. Jr), an "^" followed by a string subcomponent (the prefix e.g. Dr), 
	 * another "^" followed by a subcomponent (the degree, e.g., MD), another "^" followed by a subcomponent (the source table), 
	 * another "^" followed by another hierarchic designator (the assigning authority), another "^" followed by a string 
	 * subcomponent (the value, separated by the pipe "| "), and another "^" followed by a subcomponent (the identifier type code).
	 *  
	 * @param personXCN, a practitioner represented by an XCN
	 * @param inetXTN containing the email address
	 * 
	 * @return A practitioner with telecom
	 */
    public static Practitioner getPractitioner(String personXCN, String inetXTN) {
    	// A practitioner is built when either argument is present. A null XCN leaves it without
    	// identifier and name.
    	if (personXCN == null && inetXTN == null) {
    		return null;
    	}
    	Practitioner practitioner = new Practitioner();
    	setPerson(practitioner, personXCN);
    	practitioner.addTelecom(getTelecom(inetXTN));
    	return practitioner;
    }

    /**
     * add author (practitioner/organisation metadata) to list
     * 
     * @param authors, a practitioner or organization reference list (Metadata.author)
     * @param authorMetadata, containing relevant author information
     */
    public static void addAuthor(List<Reference> authors, AuthorMetadata authorMetadata) {
		if (authorMetadata == null) {
			return;
		}
		if (authorMetadata.getAuthorPerson() != null) {    			
			Practitioner practitioner = new Practitioner();
			setPerson(practitioner, authorMetadata.getAuthorPerson());
			List<String> telecoms = authorMetadata.getAuthorTelecommunication();
			if (telecoms != null) {
				for (String telecom: telecoms) {
					// getTelecom strips up to the last "^" again, so passing the already stripped
					// address gives the same value.
					String email = telecom.substring(telecom.lastIndexOf("^") + 1, telecom.length());
					practitioner.addTelecom(getTelecom(email));
				}
			}      		    			
			authorMetadata.getAuthorRole();
			List<String> specialties = authorMetadata.getAuthorSpeciality();
			authorMetadata.getAuthorInstitution();

			if (specialties != null) {
				for (String specialty: specialties) {
					try {				
						// fromCode throws FHIRException for codes it does not know. The catch
						// below skips those, and a null result is skipped as well.
						PractitionerSpecialty practitionerSpecialtyEnum = PractitionerSpecialty.fromCode(specialty);
						if (practitionerSpecialtyEnum != null) {
							CodeableConcept specialtyCode = new CodeableConcept();
							specialtyCode.addCoding(new Coding(practitionerSpecialtyEnum.getSystem(), practitionerSpecialtyEnum.toCode(), practitionerSpecialtyEnum.getDisplay()));					
							PractitionerQualificationComponent qualification = new PractitionerQualificationComponent(specialtyCode);
							practitioner.addQualification(qualification);
						}
					} catch (FHIRException fe) {} // unknown specialty codes are skipped
				}
			}
			// The practitioner reference is added before any institution references, so a person
			// author always precedes its organizations in the list.
			authors.add(new Reference(practitioner));
		}
		//add organisation of practitioner
		if (authorMetadata.getAuthorInstitution() != null) {
			// Each institution XON becomes its own Organization reference. Null entries yield no
			// Organization and are skipped.
			for (String authorInstitution: authorMetadata.getAuthorInstitution()) {
				Organization organization = getOrganization(authorInstitution);
				if (organization != null) {
					authors.add(new Reference(organization));
				}
			}
		}
    }

	/**
	 * set a practitioners information from an XCN array
	 * 
	 * @param practitioner, to be set with information provided in an XCN
	 * @param person, an XCN containing the practitioners information
	 * 
	 * @return practitioner with information from the XCN provided
	 */		
    private static Practitioner setPerson(Practitioner practitioner, String person) {
		if (person == null) {
			return practitioner;
		}
		
    	String[] personParts = person.split("\\^");
    	HumanName humanName = new HumanName();
    	Identifier identifier = new Identifier();
    	// The index mapping is 0 id, 1 family, 2 given, 4 suffix, 5 prefix, 8 assigning authority.
    	// Index 3 and all others are ignored. Trailing empty components are dropped by split, so a
    	// short XCN just leaves those fields unset.
    	for (int i = 0; i < personParts.length; i++) {
    		if (i == 0) {
    			identifier.setValue(personParts[i]);
    		}
    		if (i == 1) {
    			humanName.setFamily(personParts[i]);
    		}
    		if (i == 2) {
    			humanName.addGiven(personParts[i]);
    		}
    		if (i == 4) {
    			humanName.addSuffix(personParts[i]);
    		}
    		if (i == 5) {
    			humanName.addPrefix(personParts[i]);
    		}
    		if (i == 8) {
    			// Any urn:oid: or urn:uuid: prefix is stripped before urn:oid: is added, so
    			// "1.2.3" and "urn:oid:1.2.3" both become "urn:oid:1.2.3".
    			identifier.setSystem("urn:oid:" + personParts[i].replaceAll("urn:oid:", "").replaceAll("urn:uuid:", ""));
    		}    		    		    		    		    	
    	}
    	// The identifier and name are added even when the XCN left them empty.
    	practitioner.addIdentifier(identifier);
    	practitioner.addName(humanName);
    	return practitioner;
    }
    
    /**
     * Generate{@link AuthorMetadata} from Practitioner or Organization and initialise {@link AuthorMetadata}
     * 
     * @param authorReference, a reference to a Practitioner or Organization as contained in the composition context
     * @param logger
     * @return AuthorMetadata
     */
    public static AuthorMetadata getAuthorMetadata(Reference authorReference, STL logger) {
    	return getAuthorMetadata(authorReference, null, logger);
    }
    /**
     * Generate{@link AuthorMetadata} from Practitioner or Organization
     * 
     * @param authorReference, a reference to a Practitioner or Organization as contained in the composition context
     * @param author, containing results of previous mappings
     * @param logger
     * @return AuthorMetadata
     */    
    public static AuthorMetadata getAuthorMetadata(Reference authorReference, AuthorMetadata author, STL logger) {
    	if (authorReference == null) { 
    		return author;
    	}    	
    	
    	if (authorReference.getResource() instanceof Practitioner) {    		
    		logger.trace("Mapping author practitioner");
			Practitioner practitioner = (Practitioner) authorReference.getResource();			
			String authorPerson = getPractitionerPersonXCN(practitioner);
			List<String> authorTelecom = getPractitionerTelecomXTN(practitioner);
			
			// The telecom helpers return null, not an empty list, when no email is present, so
			// this check treats both as absent.
			if (authorPerson == null && authorTelecom == null) {
				logger.trace("nothing to map from practitioner");
				return author;
			}
			logger.trace("authorPerson: " + authorPerson);
			logger.trace("authorTelecom: " + authorTelecom);

			AuthorMetadata authorMetadata = null;
			if (author == null) {
				authorMetadata = new AuthorMetadata(null, authorPerson, authorTelecom);
			} else {
				// The passed author is changed in place and returned, with person and telecom
				// overwritten.
				authorMetadata = author;
				authorMetadata.setAuthorPerson(authorPerson);
				authorMetadata.setAuthorTelecommunication(authorTelecom);
			}
			
			List<String> authorInstitutions = new ArrayList<String>();
			List<String> authorRoles = new ArrayList<String>();
			List<String> authorSpecialties = new ArrayList<String>();
			
			List<PractitionerQualificationComponent> qualifications = practitioner.getQualification();
			if (qualifications != null) {
				for (PractitionerQualificationComponent qualification : qualifications) {
					// Only the code of the first coding of each qualification is kept. A
					// qualification without a coding adds a null entry.
					authorSpecialties.add(qualification.getCode().getCodingFirstRep().getCode());
				}
			}
						
			// Institution and role start as empty lists for a new author; an existing author keeps
			// its own.
			if (author == null) {
				authorMetadata.setAuthorInstitution(authorInstitutions);
				authorMetadata.setAuthorRole(authorRoles);
			}
			authorMetadata.setAuthorSpeciality(authorSpecialties);
			return authorMetadata;
    	} else if (authorReference.getResource() instanceof Organization) {
    		logger.trace("Mapping author organization");
			Organization organization = (Organization) authorReference.getResource();			
			String authorInstitution = getOrganizationXON(organization);
			List<String> authorTelecom = getOrganizationTelecomXTN(organization);

			if (authorInstitution == null && authorTelecom == null) {
				logger.trace("nothing to map from organization");
				return author;
			}
			logger.trace("authorInstitution: " + authorInstitution);
			logger.trace("authorTelecom: " + authorTelecom);

			List<String> authorInstitutions = new ArrayList<String>();
			if (authorInstitution != null) {
				authorInstitutions.add(authorInstitution);
			}
			// The institution list is empty when the XON was null but an email was found.
			if (author == null) {
				return new AuthorMetadata(authorInstitutions, null, authorTelecom);
			} else {
				// Person is left untouched, so mapping a practitioner and then an organization
				// into the same author keeps both.
				author.setAuthorInstitution(authorInstitutions);
				author.setAuthorTelecommunication(authorTelecom);
				return author;    				
			}
    	}
    	// References whose resource is neither a Practitioner nor an Organization, including
    	// unresolved ones, leave author unchanged.
    	return author;
    }
             
	/**
	 * return an XCN string representing the Practitioner
	 * 
	 * @param practitioner, containing the practitioners information
	 * 
	 * @return XCN string with practioners information
	 */		
    public static String getPractitionerPersonXCN(Practitioner practitioner) {
    	String authorPerson = "";
		
		String id = "";
		String assigningAuthority = "";
		// For HAPI resources getIdentifierFirstRep does not return null. With no identifier, value
		// and system are null and the checks below skip them.
		if (practitioner.getIdentifierFirstRep() != null) {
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
		authorPerson += "^"; //Family Name
		if (familyName != null) {
			authorPerson += familyName;
		}
		authorPerson += "^"; //Given Name
		if (givenName != null) {
			authorPerson += givenName;
		}
		authorPerson += "^"; //Middle Initial
		authorPerson += "^"; //Suffix
		if (suffix != null) {
			authorPerson += suffix;
		}
		authorPerson += "^"; //Prefix
		if (prefix != null) {
			authorPerson += prefix;
		}
		authorPerson += "^"; //Degree
		authorPerson += "^"; //Table
		authorPerson += "^"; //Assigning Authority
		if (assigningAuthority != null) {
			authorPerson += assigningAuthority;
		}
		// Eight carets are always appended, so a length of exactly 8 means id, family, given,
		// suffix, prefix and assigning authority were all null or empty. The practitioner then
		// yields null rather than "^^^^^^^^".
		if (authorPerson.length() == 8) {
			return null;
		} else {
			return authorPerson;
		}    	
    }

	/**
	 * return an XCN string representing the patient
	 * 
	 * @param patient, containing the patients information
	 * 
	 * @return XCN string with the patients information
	 */		
    public static String getPatientXCN(Patient patient) {
    	String authorPerson = "";
		
		String id = "";
		String assigningAuthority = "";
		if (patient.getIdentifierFirstRep() != null) {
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
		authorPerson += "^"; //Family Name
		if (familyName != null) {
			authorPerson += familyName;
		}
		authorPerson += "^"; //Given Name
		if (givenName != null) {
			authorPerson += givenName;
		}
		authorPerson += "^"; //Middle Initial
		authorPerson += "^"; //Suffix
		if (suffix != null) {
			authorPerson += suffix;
		}
		authorPerson += "^"; //Prefix
		if (prefix != null) {
			authorPerson += prefix;
		}
		authorPerson += "^"; //Degree
		authorPerson += "^"; //Table
		authorPerson += "^"; //Assigning Authority
		if (assigningAuthority != null) {
			authorPerson += assigningAuthority;
		}
		// This follows the same rule as for practitioners: eight bare separators mean nothing was
		// mapped, so null is returned.
		if (authorPerson.length() == 8) {
			return null;
		} else {
			return authorPerson;
		}    	
    }
           
	/**
	 * return an XON string representing the Organization
	 * 
	 * @param organization, containing the organization information
	 * 
	 * @return XON representing the organization
	 */		
    public static String getOrganizationXON(Organization organization) {
    	String organizationName = "";
		
		String id = "";
		String assigningAuthority = "";
		if (organization.getIdentifierFirstRep() != null) {
			id = organization.getIdentifierFirstRep().getValue();
			assigningAuthority = organization.getIdentifierFirstRep().getSystem();
		}
		// An empty name is treated like a missing one.
		if (organization.getName() != null && organization.getName().length() != 0) {
			organizationName = organization.getName();
		}
		organizationName += "^"; //Organization Name Type Code
		organizationName += "^"; //ID Number
		organizationName += "^"; //Check Digit
		organizationName += "^"; //Check Digit Scheme
		organizationName += "^"; //Assigning Authority
		// The assigning authority ends up as component index 5 and the id as index 9, e.g.
		// "Clinic^^^^^1.2.3^^^^42". The system is written without its urn:oid: prefix.
		if (assigningAuthority != null) {
			organizationName += assigningAuthority.replace("urn:oid:", "");
		}
		organizationName += "^"; //Identifier Type Code
		organizationName += "^"; //Assigning Facility
		organizationName += "^"; //Name Representation Code
		organizationName += "^"; //Organization Identifier
		if (id != null) {
			organizationName += id;
		}
		// Nine carets are always appended, so a length of 9 means name, assigning authority and id
		// were all missing. Null is returned instead of "^^^^^^^^^".
		if (organizationName.length() == 9) {
			return null;
		} else {
			return organizationName;
		}    		
    }            	    
    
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
        
    private static List<String> getTelecoms(List<ContactPoint> contacts) {
    	List<String> telecoms = new ArrayList<String>();
		if (contacts != null) {
			for (ContactPoint contact : contacts) {
				String telecomType = contact.getSystem() != null ? contact.getSystem().toCode() : null;
				// Only email contact points are mapped, each as an XTN of the form "^^Internet^" +
				// address. Empty values are skipped.
				if (telecomType != null && telecomType.equals("email")) {
					if (contact.getValue() != null && contact.getValue().length() != 0) {
						telecoms.add("^^Internet^" + contact.getValue());
					}
				}
			}
		}
    	// Callers get null, never an empty list, when there is no email.
    	if (telecoms.size() == 0) {
    		return null;
    	}
    	return telecoms;    	
    }
}
