/*
 * Looks up patients on a PDQm service through one PDQFhirConsumer built from the given endpoint.
 * One overload passes an attribute map straight to the consumer. The other builds an example
 * Patient from the search parameters and queries with it while holding the consumer's lock, so
 * that its Authorization header applies to that query alone.
 */
package com.lanbelor.susi.user.fhir.qdem.provider;

import ca.uhn.fhir.rest.param.DateParam;
import ca.uhn.fhir.rest.param.StringParam;
import ca.uhn.fhir.rest.param.TokenParam;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.fhir.creator.r4.PatientCreator;
import com.lanbelor.fhir.pdq.PDQFhirConsumer;
import com.lanbelor.translog.log.msg.STL;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Patient;

public class PatientFinder
{
  private PDQFhirConsumer consumer = null;

  public PatientFinder(WSE endpoint) throws Exception
  {
    this.consumer = new PDQFhirConsumer(endpoint);
  }

  /**
   * Returns null, not an empty list, when the bundle is missing or has no entries; otherwise only
   * the Patient resources of the bundle are returned, in bundle order.
   */
  public List<Patient> findPatient(Map<String, String> attributes, STL stl) throws Exception
  {
    List<Patient> ret = null;
    Bundle patients = this.consumer.queryForPatients(attributes,null,false,null, stl);
    if(patients != null && patients.hasEntry())
    {
      ret = patients.getEntry().stream().map(x -> x.getResource()).filter(Patient.class::isInstance).map(Patient.class::cast).collect(Collectors.toList());
    }
    return ret;
  }

  public List<Patient> findPatient(TokenParam identifier, StringParam familyName, StringParam givenName, DateParam birthDate, TokenParam gender, String authToken, STL stl) throws Exception
  {
    PatientCreator creator = new PatientCreator();
    // Each parameter that is null is left out of the example patient, so it does not constrain the
    // search.
    if(identifier != null)
    {
      creator.addPatientIdentifier(identifier.getSystem(),identifier.getValue(),null);
    }
    if(familyName != null || givenName != null )
    {
      // A name is added when either part is given; the missing part is passed as null.
      creator.addPatientName(familyName!=null?familyName.getValue():null,givenName!=null?givenName.getValue():null, null);
    }
    if(birthDate != null)
    {
      creator.setPatientBirthDate(birthDate.getValue());
    }
    if(gender != null)
    {
      // The gender token's value is mapped through the FHIR AdministrativeGender codes.
      creator.setPatientGender(Enumerations.AdministrativeGender.fromCode(gender.getValue()));
    }
    // The headers are set on the shared consumer for this query only; they are replaced on every
    // call and the consumer is held while the query runs.
    synchronized(this.consumer)
    {
      Hashtable<String, String> httpHeaders = new Hashtable<>();
      if(authToken != null)
      {
        httpHeaders.put("Authorization", authToken);
      }
      this.consumer.setHttpHeaders(httpHeaders);
      return this.consumer.queryForPatients((Patient) creator.getResource(), true, stl);
    }
  }
}
