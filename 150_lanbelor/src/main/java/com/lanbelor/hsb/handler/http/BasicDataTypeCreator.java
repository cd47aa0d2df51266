package com.lanbelor.hsb.handler.http;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Coding;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.Practitioner;

/**
 * Small factories for FHIR DSTU3 data types. Each returns null rather than an empty element when
 * none of its identifying inputs is given, so callers can test for null.
 */
public class BasicDataTypeCreator
{	
    /**
     * Creates and fills an {@link Identifier} object.
     * 
     * @param value
     *            the value can be null
     * @param system
     *            the system can be null
     * @param use
     *            the use can be null
     * @return the identifier, or null if both value and system are null
     */
    public static Identifier createIdentifier(String value, String system, Identifier.IdentifierUse use)
    {
        Identifier ret = null;
        // A use alone does not create an identifier; value or system must be non-null.
        if (value != null || system != null) {
            ret = new Identifier();
            ret.setValue(value);
            ret.setSystem(system);
            ret.setUse(use);
        }
        return ret;
    }
    
    /**
     * Creates and fills a {@link Coding} object.
     * 
     * @param code
     *            the code can be null
     * @param system
     *            the system can be null
     * @param display
     *            the display can be null
     * @return the coding, or null if both code and system are null
     */
    public static Coding createCoding(String code, String system, String display)
    {
        Coding ret = null;
        // A display alone does not create a coding; code or system must be non-null.
        if (code != null || system != null) {
            ret = new Coding();
            ret.setCode(code);
            ret.setSystem(system);
            ret.setDisplay(display);
        }
        return ret;
    }
    
    /**
     * Creates and fills a {@link Coding} object from the "code", "codeSystem"
     * and "display" items of the given code item.
     * 
     * @param code
     *            the code item, can be null
     * @return the coding, or null if the code item is null
     * @throws CodeSystemException 
     */
    public static Coding createCoding(CodeItem code) throws CodeSystemException
    {
        Coding ret = null;
        // Absent sub-items stay unset. A code item with none of "code", "codeSystem" or "display"
        // therefore still yields a non-null, empty coding.
        if (code != null) {
            ret = new Coding();
            if(code.ciExists("code"))
                ret.setCode(code.getCI("code").getValue());
            if(code.ciExists("codeSystem"))
                ret.setSystem(code.getCI("codeSystem").getValue());
            if(code.ciExists("display"))
                ret.setDisplay(code.getCI("display").getValue());
        }
        return ret;
    }
    
    /**
     * Creates and fills a {@link CodeableConcept} object.
     * 
     * @param code
     *            the code can be null
     * @param system
     *            the system can be null
     * @param display
     *            the display can be null
     * @return the codeable concept, or null if no coding could be created
     */
    public static CodeableConcept createCodeableConcept(String code, String system, String display)
    {
        CodeableConcept ret = null;
        Coding coding = createCoding(code, system, display);
        if(coding != null){
            ret = new CodeableConcept();
            ret.addCoding(coding);
        }
        return ret;
    }
    
    /**
     * Creates and fills a {@link CodeableConcept} object.
     * 
     * @param code
     *            the code item, can be null
     * @return the codeable concept, or null if no coding could be created
     * @throws CodeSystemException 
     */
    public static CodeableConcept createCodeableConcept(CodeItem code) throws CodeSystemException
    {
        CodeableConcept ret = null;
        Coding coding = createCoding(code);
        // The coding from a non-null code item is never null, so this returns a concept whenever
        // the item is non-null.
        if(coding != null){
            ret = new CodeableConcept();
            ret.addCoding(coding);
        }
        return ret;
    }
    
    /**
     * This will create a {@link Organization} object.
     * 
     * @param id
     *            the Org ID
     * @param domain
     *            the domain of the Org ID
     * @param name
     *            the name of the organization
     * 
     * @return an {@link Organization} object
     */
    public static Organization createOrganization(String id, String domain, String name)
    {
    	Organization organization = null;
    	// A name alone is enough to create the organization. The id and domain go into its
    	// identifier.
    	if(id != null || domain != null || name != null){
            organization = new Organization();
            organization.setName(name);
            organization.addIdentifier(createIdentifier(id, domain, null));
        }          
        return organization;
    } // createOrganization

    /**
     * This will create a {@link Practitioner} object.
     * 
     * @param family
     *              the name of the practitioner
     * @param given
     *              the given name
     * @param email
     *              the given email
     * @param qualificationCode
     *              the qualification like: SysArch
     * @return a {@link Practitioner} object
     */
    public static Practitioner createPractitioner(String family, String given, String email, CodeableConcept qualificationCode)
    {
    	Practitioner practitioner = null;
    	// A qualification alone does not create a practitioner. With family, given and email all
    	// null this returns null and the qualification is dropped.
    	if (family != null || given != null || email != null) {
            practitioner = new Practitioner();
            // Exactly one name is always added, even when only the email is given.
            HumanName practitionerName = new HumanName();
            practitionerName.setFamily(family);
            practitionerName.addGiven(given);
            practitioner.addName(practitionerName);

            // The email is stored as a work email contact point.
            if (email != null) {
                ContactPoint practitionerTelecom = new ContactPoint();
                practitionerTelecom.setValue(email);
                practitionerTelecom.setUse(ContactPoint.ContactPointUse.WORK);
                practitionerTelecom.setSystem(ContactPoint.ContactPointSystem.EMAIL);
                practitioner.addTelecom(practitionerTelecom);
            }
            if (qualificationCode != null) {
                practitioner.addQualification(new Practitioner.PractitionerQualificationComponent(qualificationCode));
            }
        }
    	return practitioner;
    } // createPractitioner
} // class BasicDataTypeCreator
