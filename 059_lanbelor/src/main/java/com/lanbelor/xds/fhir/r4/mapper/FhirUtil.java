/*
 * Provides static helpers for FHIR R4 mapping: stripping URN prefixes, checking UUID format,
 * pulling entries of one resource type from a Bundle, building OperationOutcome issues, and
 * rendering concepts, codings, identifiers and references as strings. Each Bundle extractor walks
 * the entries in order and returns a new list, empty rather than null for a null bundle. The list
 * printers number each element and delegate to a single-value printer.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Bundle.BundleEntryComponent;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DocumentManifest;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.Resource;

public class FhirUtil
{
	/**
	 * Strips the "urn:oid:" and "urn:uuid:" prefixes from the given value, null stays null.
	 */

	public static String normalizeURN(String urnValue)
	{
		if (urnValue == null)
		{
			return null;
		}
		else
		{
			// replaceAll reads its first argument as a regex, but neither prefix holds a special
			// character, so it removes every literal occurrence, not only a leading one:
			// "urn:oid:1.2.3" gives "1.2.3".
			return urnValue.replaceAll("urn:oid:", "").replaceAll("urn:uuid:", "");
		}
	}

	public static boolean isUUIDValid(String uuid)
	{		
		// Only lower-case hex in 8-4-4-4-12 groups matches, so a value still carrying urn:uuid: or
		// written in upper case fails; a null argument throws NullPointerException.
		Pattern uuidPattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");		
		return (uuidPattern.matcher(uuid).matches());		
	}

    public static List<Patient> getPatients(Bundle bundle) 
    {    	
		List<Patient> patients = new ArrayList<Patient>();
		if (bundle != null)
		{
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if (bundleEntries != null)
			{
				for (BundleEntryComponent bundleEntry : bundleEntries)
				{
					Resource resource = bundleEntry.getResource();
					// instanceof is false for an entry with a null resource, so such entries are
					// skipped instead of failing the cast.
					if (resource instanceof Patient)
					{
						patients.add((Patient) resource);
					}
				}
			}
		}
		return patients;
	}
    
    public static List<DocumentReference> getDocumentReferences(Bundle bundle) 
    {
    	List<DocumentReference> documents = new ArrayList<DocumentReference>();
		if (bundle != null)
		{
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if (bundleEntries != null)
			{
				for (BundleEntryComponent bundleEntry : bundleEntries)
				{
					Resource resource = bundleEntry.getResource();
					if (resource instanceof DocumentReference)
					{
						documents.add((DocumentReference) resource);
					}
				}
			}
		}
		return documents;
    }
    
    public static List<DocumentManifest> getDocumentManifests(Bundle bundle) 
    {
    	List<DocumentManifest> submissions = new ArrayList<DocumentManifest>();
		if (bundle != null)
		{
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if (bundleEntries != null)
			{
				for (BundleEntryComponent bundleEntry : bundleEntries)
				{
					Resource resource = bundleEntry.getResource();
					if (resource instanceof DocumentManifest)
					{
						submissions.add((DocumentManifest) resource);
					}
				}
			}
		}
		return submissions;
    }
    
    public static List<ListResource> getListResources(Bundle bundle) 
    {
    	List<ListResource> folders = new ArrayList<ListResource>();
		if (bundle != null)
		{
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if (bundleEntries != null)
			{
				for (BundleEntryComponent bundleEntry : bundleEntries)
				{
					Resource resource = bundleEntry.getResource();
					if (resource instanceof ListResource)
					{
						folders.add((ListResource) resource);
					}
				}
			}
		}
		return folders;
    }
    
    public static List<BundleEntryComponent> getBinarieBundleEntries(Bundle bundle) 
    {
    	List<BundleEntryComponent> binaryBundleEntries = new ArrayList<BundleEntryComponent>();
		if (bundle != null)
		{
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if (bundleEntries != null)
			{
				for (BundleEntryComponent bundleEntry : bundleEntries)
				{
					Resource resource = bundleEntry.getResource();
					if (resource instanceof Binary)
					{
						// Unlike getBinaries, the whole entry is kept, so the caller still has its
						// fullUrl and request parts.
						binaryBundleEntries.add(bundleEntry);
					}
				}
			}
		}
		return binaryBundleEntries;
    }

    public static List<Binary> getBinaries(Bundle bundle) 
    {
    	List<Binary> attachments = new ArrayList<Binary>();
		if (bundle != null)
		{
			List<BundleEntryComponent> bundleEntries = bundle.getEntry();
			if (bundleEntries != null)
			{
				for (BundleEntryComponent bundleEntry : bundleEntries)
				{
					Resource resource = bundleEntry.getResource();
					if (resource instanceof Binary)
					{
						attachments.add((Binary) resource);
					}
				}
			}
		}
		return attachments;
    }

   
    
    public static OperationOutcome.OperationOutcomeIssueComponent getIssue(OperationOutcome.IssueSeverity  severity, 
    		                                                               OperationOutcome.IssueType  issueType,
    		                                                               String code,
    		                                                               String system, 
    		                                                               String diagnostic)
    {
    	OperationOutcome.OperationOutcomeIssueComponent ret = null;
    	// An issue is created only if a code or a diagnostic is given; with both null the method
    	// returns null, so a caller must check. For example, code null and diagnostic "bad date"
    	// yields severity, type and diagnostics but no details.
    	if (code != null || diagnostic != null)
    	{
	    	ret = new OperationOutcome.OperationOutcomeIssueComponent();
	    	ret.setSeverity(severity);
	    	ret.setDiagnostics(diagnostic);
	    	ret.setCode(issueType);
	    	// Details exist only for a non-null code; the system is passed through as given, even
	    	// null.
	    	if(code != null)
	    	{    	    			    	
		    	CodeableConcept codeableConcept = new CodeableConcept();
		    	codeableConcept.addCoding().setCode(code).setSystem(system);
		    	ret.setDetails(codeableConcept);
	    	}
    	}
    	return ret;
    }

    public static String printCodeableConceptList(List<CodeableConcept> ccs)
    {
    	StringBuffer sb = new StringBuffer();
    	AtomicInteger i = new AtomicInteger();
    	// The index is an AtomicInteger because a lambda may only capture effectively final
    	// locals; a null list throws NullPointerException, an empty one gives "".
    	ccs.stream().forEach( x -> { sb.append("codeableConcept["+i.getAndIncrement()+"] " + printCodeableConceptValue(x)); });
    	return sb.toString();
    }
    
    public static String printCodeableConceptValue(CodeableConcept cc)
    {
    	StringBuffer sb = new StringBuffer(); 
    	AtomicInteger i = new AtomicInteger();
    	cc.getCoding().forEach( x -> { sb.append("coding["+i.getAndIncrement()+"] " + printCodingValue(x)); });
    	// The concept's text appears under the label translation and is omitted when getText
    	// returns null.
    	if(cc.getText() != null)
    	{
    		sb.append(", translation="+cc.getText());
    	}
    	return sb.toString();
    }
    
    public static String printCodingValue(Coding c)
    {
    	StringBuffer sb = new StringBuffer();
    	// Unset fields print as null, e.g. "code=A1, system=null, display=null " whose trailing
    	// space separates successive codings.
    	sb.append("code="+c.getCode() +", system=" +c.getSystem()+", display="+c.getDisplay()+" ");
    	return sb.toString();
    }
    
    public static String printIdentifierValue(Identifier id)
    {
    	StringBuffer sb = new StringBuffer();
    	sb.append("value= "+id.getValue()+", system="+id.getSystem() + ", use="  + id.getUse());
    	return sb.toString();
    }
    
    public static String printRefenceListValue(List<Reference> refs)
    {
    	StringBuffer sb = new StringBuffer();
    	AtomicInteger i = new AtomicInteger();
    	refs.stream().forEach(x -> { sb.append("reference["+i.getAndIncrement()+"] " + printReferenceValue(x)); });
    	return sb.toString();
    }

    public static String printReferenceValue(Reference ref)
    {
    	StringBuffer sb = new StringBuffer();
    	// A Reference with no reference string, such as one holding only an identifier, prints as
    	// "unkown", spelled as written.
    	sb.append("reference= "+ (ref.hasReference()?ref.getReference():"unkown"));
    	return sb.toString();
    }
}
