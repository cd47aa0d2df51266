/*
 * Turns a FHIR Patient resource into a map of registration attributes and then checks and
 * completes that map before registration. The map holds demographics, contact, credentials,
 * address, billing, identifiers and the registration type. The constructor reads from the
 * configuration whether SSN and test kit ids must be unique for this registration type. The
 * alignment step checks the username, then the SSN and the test kit id when they apply. Each
 * failed check throws and stops the step. If all pass, a newly created patient id is added to the
 * map.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.fhir.extractor.r4.UserExtractor;
import com.lanbelor.ehr.base.mapper.patient.CodeMapping;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.user.fhir.config.RegistrationType;
import com.lanbelor.susi.user.fhir.config.RegistrationTypeConfiguration;
import com.lanbelor.susi.user.fhir.config.UserRegistrationServiceCfg;
import com.lanbelor.susi.user.fhir.config.ValidatingRegistrationAttribute;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Patient;
import org.w3c.dom.Element;

public class UserRegistrationManager extends EntityRegistrationManager<Patient> {

  /**
   * True only when the allowed attributes for this registration type include SSN and it is marked
   * unique; set once in the constructor.
   */
  private boolean checkUniqueSSN = false;
  private boolean checkUniqueTestKidId = false;


  /* *****************/
  /* **  Constructor  **/
  /* ****************** */

  public UserRegistrationManager(UserRegistrationServiceCfg configuration, RegistrationType registrationType) {
    super(configuration, registrationType);
    // Looks up this type's configuration, keeps the allowed attribute whose key is SSN and takes
    // its isUnique flag. For example, an allowed SSN attribute with isUnique true gives true,
    // while a type that does not list SSN gives the orElse default false.
    checkUniqueSSN = ((RegistrationTypeConfiguration) configuration.getRegistrationTypeConfiguration().get(registrationType)).getAllowedAttributes().stream().filter(x -> x.getRegistrationAttribute().equals(RegistrationAttribute.SSN)).map(ValidatingRegistrationAttribute::isUnique).findAny().orElse(false);
    // Same derivation as above, applied to the TESTKIT_ID attribute.
    checkUniqueTestKidId = ((RegistrationTypeConfiguration) configuration.getRegistrationTypeConfiguration().get(registrationType)).getAllowedAttributes().stream().filter(x -> x.getRegistrationAttribute().equals(RegistrationAttribute.TESTKIT_ID)).map(ValidatingRegistrationAttribute::isUnique).findAny().orElse(false);
  }


  /* ********************************************/
  /* **  EntityRegistrationManager Overrides    **/
  /* ******************************************** */


  @Override
  protected Map<RegistrationAttribute, String> extractRegistrationAttributes(Patient patient, STLSoap stl) {
    // ConcurrentHashMap rejects null values, so every entry goes through putNotNull, and absent
    // fields are left out rather than stored.
    Map<RegistrationAttribute, String> ret = new ConcurrentHashMap<>();
    // A null patient yields an empty map.
    if (patient != null) {
      UserExtractor extractor = new UserExtractor(patient);
      putNotNull(ret, RegistrationAttribute.GENDER, extractGender(extractor));
      // SSN and test kit id are both patient identifiers, told apart only by the identifier domain
      // each one is read from in the configuration.
      putNotNull(ret, RegistrationAttribute.SSN, extractor.extractPatientIdentifier(configuration.getSsnDomain().domain()));
      putNotNull(ret, RegistrationAttribute.BIRTHDATE, extractor.extractPatientBirthDate());
      putNotNull(ret, RegistrationAttribute.GIVEN_NAME, extractor.extractPatientGivenName());
      putNotNull(ret, RegistrationAttribute.FAMILY_NAME, extractor.extractPatientFamilyName());
      putNotNull(ret, RegistrationAttribute.TELEPHONE, extractor.extractPatientPhone());
      putNotNull(ret, RegistrationAttribute.EMAIL, extractor.extractPatientEmail());
      putNotNull(ret, RegistrationAttribute.USERNAME, extractor.extractUsername());
      putNotNull(ret, RegistrationAttribute.PASSWORD, extractor.extractUserPassword());
      putNotNull(ret, RegistrationAttribute.PASSWORD_REPEAT, extractor.extractUserPasswordRepeat());
      putNotNull(ret, RegistrationAttribute.CITIZENSHIP, extractor.extractPatientCitizenshipCode());
      putNotNull(ret, RegistrationAttribute.COUNTRY, extractor.extractCountry());
      putNotNull(ret, RegistrationAttribute.CITY, extractor.extractCity());
      putNotNull(ret, RegistrationAttribute.STREET, extractor.extractStreet());
      putNotNull(ret, RegistrationAttribute.HOUSE_NUMBER, extractor.extractHouseNumber());
      putNotNull(ret, RegistrationAttribute.POSTAL_CODE, extractor.extractPostalCode());
      putNotNull(ret, RegistrationAttribute.COUNTRY_BILLING, extractor.extractBillingCountry());
      putNotNull(ret, RegistrationAttribute.CITY_BILLING, extractor.extractBillingCity());
      putNotNull(ret, RegistrationAttribute.STREET_BILLING, extractor.extractBillingStreet());
      putNotNull(ret, RegistrationAttribute.HOUSE_NUMBER_BILLING, extractor.extractBillingHouseNumber());
      putNotNull(ret, RegistrationAttribute.POSTAL_CODE_BILLING, extractor.extractBillingPostalCode());
      putNotNull(ret, RegistrationAttribute.COMPANY_NAME_BILLING, extractor.extractBillingCompany());
      putNotNull(ret, RegistrationAttribute.VAT_ID_BILLING, extractor.extractUserVatIdBilling());
      putNotNull(ret, RegistrationAttribute.TESTKIT_ID, extractor.extractPatientIdentifier(configuration.getTestKitDomain().domain()));
      putNotNull(ret, RegistrationAttribute.USER_PHOTO, extractor.extractPatientPhoto());
      putNotNull(ret, RegistrationAttribute.PREVIOUS_INFECTION_DATE, extractor.extractUserVatIdBilling());
      // The registration type is stored with the other attributes, so later steps can read it from
      // the map.
      putNotNull(ret, RegistrationAttribute.REGISTRATION_TYPE, registrationType.name());
    }

    return ret;
  }


  @Override
  protected void alignEntityAttributes(Map<RegistrationAttribute, String> registrationAttributes, Element[] assertions, STLSoap stl) throws Exception {
    // Username
    String username = registrationAttributes.get(RegistrationAttribute.USERNAME);
    stl.info("username: " + username);
    // Username Unique Check
    checkUserNameAvailable(username, true, stl);
    // testKitId
    String testKitId = registrationAttributes.get(RegistrationAttribute.TESTKIT_ID);
    stl.info("testKitId: " + testKitId);
    // InsureeNumber
    String insureeNumber = registrationAttributes.get(RegistrationAttribute.SSN);
    stl.info("insureeNumber: " + insureeNumber);
    // Insuree Number Unique Check
    if (insureeNumber == null || insureeNumber.trim().isEmpty()) {
      stl.info("No InsureeNumber given -> do not check");
    } else if (checkUniqueSSN) {
      stl.info("InsureeNumber given -> check");
      checkInsureeNumberAvailable(insureeNumber, assertions, true, stl);
    } else {
      stl.info("InsureeNumber uniqueness check disabled");
    }
    // Testkit Id Unique Check
    if (checkUniqueTestKidId && testKitId != null && !testKitId.trim().isEmpty()) {
      if (checkUniqueTestKidId) {
        stl.info("TestKitId given -> check");
        checkTestKitIdAvailable(testKitId, assertions, true, stl);
      } else {
        stl.info("TestKidId uniqueness check disabled");
      }
    } else {
      stl.info("No TestKitId given -> do not check");
    }
    // Create Patient ID
    PatID patientId = createPatientIdentifier(configuration.getPortalSourceDomain());
    registrationAttributes.put(RegistrationAttribute.PATIENT_ID, patientId.getXdsCX());
  }

  /* ***************** */
  /* **  Utilities  ** */
  /* ***************** */

  private static String extractGender(UserExtractor extractor) {
    // Matches the raw gender case-insensitively against AdministrativeGender names and maps a
    // match back through the inverse of GENDER_MAPPING. For example, "female" matches FEMALE and
    // is replaced by the code mapped to it. A value that matches no name is returned unchanged,
    // and null stays null because equalsIgnoreCase(null) is false.
    String input = extractor.extractPatientGender();
    String ret = input;
    Enumerations.AdministrativeGender gender = Stream.of(Enumerations.AdministrativeGender.values()).filter(x -> x.name().equalsIgnoreCase(input)).findAny().orElse(null);
    if (gender != null) {
      ret = CodeMapping.GENDER_MAPPING.inverse().get(gender);
    }
    return ret;
  }

}
