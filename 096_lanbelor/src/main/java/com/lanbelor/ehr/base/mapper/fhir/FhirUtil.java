/*
 * Static helpers for FHIR R4 handling: stripping urn:oid: and urn:uuid: prefixes, checking
 * lowercase UUID syntax, pulling resources of one type out of a Bundle, and building
 * OperationOutcome issues. The six Bundle extractors share one pattern: a null bundle or null
 * entry list yields an empty list, never null, and matches keep their Bundle order.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.DocumentManifest;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.OperationOutcome.IssueSeverity;
import org.hl7.fhir.r4.model.OperationOutcome.IssueType;
import org.hl7.fhir.r4.model.OperationOutcome.OperationOutcomeIssueComponent;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Resource;

public class FhirUtil {
	
	
	/**
	 * Removes every occurrence of either prefix, not only a leading one; for example
	 * urn:uuid:ab-12 becomes ab-12. Neither prefix holds regex metacharacters, so replaceAll
	 * matches them literally, and null input returns null.
	 */
	public static String normalizeURN(String urnValue){
		if(urnValue == null)
			return null;
		return urnValue.replaceAll("urn:oid:", "").replaceAll("urn:uuid:", "");
	}

	/**
	 * Accepts only the 8-4-4-4-12 grouping of lowercase hex digits over the whole string, so a URN
	 * prefix or uppercase letters fail. The input must be non-null because Pattern.matcher throws
	 * on null, and the pattern is compiled again on every call.
	 */
	public static boolean isUUIDValid(String uuid) { 
	    Pattern uuidPattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$"); 
	    return uuidPattern.matcher(uuid).matches(); 
	} 
	
	
	public static List<Patient> getPatients(Bundle bundle){
		List<Patient> patients = new ArrayList<Patient>();
		if(bundle != null){
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if(bundleEntries != null){
				for(BundleEntryComponent bundleEntry : bundleEntries){
					// Entries whose resource is unset are skipped, since instanceof is false for
					// null.
					Resource resource = bundleEntry.getResource();
					if(resource instanceof Patient){
						Patient patient = (Patient)resource;
						patients.add(patient);
					}
				}
			}
		}
		return patients;
	}
	
	
	public static List<DocumentReference> getDocumentReferences(Bundle bundle){
		List<DocumentReference> documents = new ArrayList<DocumentReference>();
		if(bundle != null){
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if(bundleEntries != null){
				for(BundleEntryComponent bundleEntry : bundleEntries){
					Resource resource = bundleEntry.getResource();
					if(resource instanceof DocumentReference){
						DocumentReference document = (DocumentReference)resource;
						documents.add(document);
					}
				}
			}
		}
		return documents;
	}
	
	
	public static List<DocumentManifest> getDocumentManifests(Bundle bundle){
		List<DocumentManifest> submissions = new ArrayList<DocumentManifest>();
		if(bundle != null){
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if(bundleEntries != null){
				for(BundleEntryComponent bundleEntry : bundleEntries){
					Resource resource = bundleEntry.getResource();
					if(resource instanceof DocumentManifest){
						DocumentManifest documentManifest = (DocumentManifest)resource;
						submissions.add(documentManifest);
					}
				}
			}
		}
		return submissions;
	}
	
	
	public static List<ListResource> getListResources(Bundle bundle){
		List<ListResource> folders = new ArrayList<ListResource>();
		if(bundle != null){
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if(bundleEntries != null){
				for(BundleEntryComponent bundleEntry : bundleEntries){
					Resource resource = bundleEntry.getResource();
					if(resource instanceof ListResource){
						ListResource listResource = (ListResource)resource;
						folders.add(listResource);
					}
				}
			}
		}
		return folders;
	}
	
	
	/**
	 * Returns the enclosing entries rather than the Binary resources, keeping entry-level fields
	 * next to each resource.
	 */
	public static List<BundleEntryComponent> getBinarieBundleEntries(Bundle bundle){
		List<BundleEntryComponent> binaryBundleEntries = new ArrayList<BundleEntryComponent>();
		if(bundle != null){
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if(bundleEntries != null){
				for(BundleEntryComponent bundleEntry : bundleEntries){
					Resource resource = bundleEntry.getResource();
					if(resource instanceof Binary){
						binaryBundleEntries.add(bundleEntry);
					}
				}
			}
		}
		return binaryBundleEntries;
	}
	
	public static List<Binary> getBinaries(Bundle bundle){
		List<Binary> attachments = new ArrayList<Binary>();
		if(bundle != null){
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if(bundleEntries != null){
				for(BundleEntryComponent bundleEntry : bundleEntries){
					Resource resource = bundleEntry.getResource();
					if(resource instanceof Binary){
						Binary attachment = (Binary)resource;
						attachments.add(attachment);
					}
				}
			}
		}
		return attachments;
	}
	
	
	
	/**
	 * Returns null when both code and diagnostic are null, so callers must check before adding the
	 * issue. Severity and issueType are set as given, even if null, and a details coding is only
	 * added when code is non-null; system may then be null.
	 */
	public static OperationOutcomeIssueComponent getIssue(IssueSeverity severity, IssueType issueType, String code, String system, String diagnostic){
		OperationOutcomeIssueComponent ret = null;
		if((code != null) || (diagnostic != null)){
			ret = new OperationOutcomeIssueComponent();
			ret.setSeverity(severity);
			ret.setDiagnostics(diagnostic);
			ret.setCode(issueType);
			if(code != null){
				CodeableConcept codeableConcept = new CodeableConcept();
				// addCoding appends and returns the new Coding, so code and system chain onto that
				// same Coding.
				codeableConcept.addCoding().setCode(code).setSystem(system);
				ret.setDetails(codeableConcept);
			}
		}
		return ret;		
	}
	
}
