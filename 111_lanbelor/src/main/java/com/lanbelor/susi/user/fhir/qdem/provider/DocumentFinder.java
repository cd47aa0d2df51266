/*
 * Finds reports for one patient. findReports first asks a PDQm patient service, through
 * PatientFinder, for exactly one matching patient and picks that patient's identifier from the
 * configured XDS domain. It then searches an MHD service for DocumentReference resources filtered
 * by that identifier and by each configured metadata code, and converts each hit into a
 * DiagnosticReport. readReport instead reads one DocumentReference by id and converts it without
 * patient data. Both MHD calls share the one FhirConsumer built in the constructor, and every
 * failure reaches the caller as an SException.
 */
package com.lanbelor.susi.user.fhir.qdem.provider;

import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.IQuery;
import ca.uhn.fhir.rest.gclient.TokenClientParam;
import ca.uhn.fhir.rest.param.DateParam;
import ca.uhn.fhir.rest.param.StringParam;
import ca.uhn.fhir.rest.param.TokenParam;

import com.lanbelor.exception.SException;
import com.lanbelor.fhir.FhirConsumer;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.user.fhir.config.DocumentServiceCfg;
import com.lanbelor.susi.user.fhir.config.SExceptionInfoUserInfo;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.DomainResource;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;

public class DocumentFinder
{
  /**
   * Source of the XDS domain, the MHD metadata filters and both endpoints; all three fields are
   * set once in the constructor.
   */
  private DocumentServiceCfg configuration = null;
  private PatientFinder patientFinder = null;
  private FhirConsumer documentConsumer = null;

  public DocumentFinder(DocumentServiceCfg configuration) throws Exception
  {
    this.configuration = configuration;
    this.patientFinder = new PatientFinder(configuration.getPdqmEndpoint());
    this.documentConsumer = new FhirConsumer(configuration.getMhdEndpoint());
  }


  public List<DomainResource> findReports(TokenParam identifier, StringParam familyName, StringParam givenName, DateParam birthDate, TokenParam gender, boolean includePatient, String authToken, STL stl) throws SException
  {
    List<DomainResource> ret = new ArrayList<>();
    List<Patient> patients = null;
    try
    {
      patients = patientFinder.findPatient(identifier, familyName, givenName, birthDate, gender, authToken, stl);
    } catch (Exception e)
    {
      // Any query failure is logged and reported to the caller as "no patient found" rather than
      // as a service error.
      stl.error(CommandUtils.currentTime() + ": An Error Happened when Querying the PDQm!", e);
      throw new SException(SExceptionInfoUserInfo.NoResourceFound, "NO Patient Found!", "Patient.*");
    }
    Patient patient = null;
    // Zero matches gives NoResourceFound and more than one gives DuplicateResourceDectected, so
    // only a unique patient goes on.
    if (patients == null || patients.size() == 0) throw new SException(SExceptionInfoUserInfo.NoResourceFound, "NO Patient Found!", "Patient.*");
    else if (patients.size() > 1) throw new SException(SExceptionInfoUserInfo.DuplicateResourceDectected, "Too Many Patients Found!", "Patient.*");
    else//exactly 1 entry
    {
      patient = patients.get(0);
    }
    // The system is compared with its "urn:oid:" prefix removed and case ignored, so
    // "urn:oid:1.2.3" matches a domain of "1.2.3"; if several identifiers match, any one of them
    // is used.
    Identifier patientIdentifier = patient.getIdentifier().stream().filter(x -> x.getSystem() != null && x.getSystem().replace("urn:oid:","").equalsIgnoreCase(configuration.getXdsDomain().domain())).findAny().orElseThrow(() -> new SException(SExceptionInfoUserInfo.NoResourceFound, "NO XDS Identifier Found!", "Patient.*"));

    Bundle documentReferences = null;
    try
    {
      documentReferences = findDocumentReference(patientIdentifier, authToken, stl);
    } catch (Exception e)
    {
      // The cause is kept on the SException, including the IllegalArgumentException thrown by the
      // preconditions of findDocumentReference.
      throw new SException(SExceptionInfoUserInfo.NoResourceFound, "NO DocumentReference Found!", "DocumentReference.*", e);
    }
    if (documentReferences != null && documentReferences.hasEntry())
    {
      DiagnosticReportConverter converter = new DiagnosticReportConverter(patient);
      for (Bundle.BundleEntryComponent reference : documentReferences.getEntry())
      {
        // Entries that are not DocumentReference are skipped, and reports the converter cannot
        // build (null) are dropped.
        if(reference.getResource() instanceof DocumentReference)
        {
          DiagnosticReport report = converter.fromDocumentReference((DocumentReference)reference.getResource(), reference.getFullUrl());
          if(report!= null)
          {
            ret.add(report);
          }
        }
      }
      // The patient is appended after all reports and only when the search returned entries; an
      // empty search gives an empty list even with includePatient set.
      if(includePatient)
      {
       ret.add(patient);
      }
    }

    return ret;
  }


  public DiagnosticReport readReport(String id, String authToken, STL stl) throws SException
  {
    DiagnosticReport ret = null;
    try
    {
      // The Authorization header is installed on the shared consumer only when a token is given.
      if(authToken != null)
      {
        Hashtable<String, String> httpHeaders = new Hashtable<>();
        httpHeaders.put("Authorization", authToken);
        this.documentConsumer.setHttpHeaders(httpHeaders);
      }
      IGenericClient client = this.documentConsumer.createClient(stl);
      DocumentReference reference =(DocumentReference) client.read().resource(DocumentReference.class).withId(id).execute();
      // No patient is passed to the converter here, and the resource id stands in the place of the
      // full URL used by findReports.
      ret = new DiagnosticReportConverter().fromDocumentReference(reference, reference.getId());
    }
    catch (Exception e)
    {
      throw new SException(SExceptionInfoUserInfo.NoResourceFound, "NO DocumentReference Found!", "DocumentReference.*", e);
    }
    return ret;
  }


  /**
   * Builds and runs the MHD search: an exact token match on the chained patient.identifier
   * parameter, and-combined with one token parameter per configured metadata entry.
   */
  private Bundle findDocumentReference(Identifier patientIdentifier, String authToken, STL stl) throws Exception
  {
    if (patientIdentifier == null) throw new IllegalArgumentException("patientIdentifier can NOT be Null!");
    if (this.configuration.getMhdMetadata() == null) throw new IllegalArgumentException("mhdMetadata can NOT be Null!");
    if(authToken != null)
    {
      Hashtable<String, String> httpHeaders = new Hashtable<>();
      httpHeaders.put("Authorization", authToken);
      this.documentConsumer.setHttpHeaders(httpHeaders);
    }
    IGenericClient client = this.documentConsumer.createClient(stl);

    IQuery<IBaseBundle> query = client.search().forResource(DocumentReference.class).where(new TokenClientParam("patient.identifier").exactly().systemAndIdentifier(patientIdentifier.getSystem(), patientIdentifier.getValue()));
    for(String key : this.configuration.getMhdMetadata().keySet())
    {
      IHEClassification classification = this.configuration.getMhdMetadata().get(key);
      // The system is the first schema entry, or null when the schema list is missing or empty;
      // with key "type", schema ["S"] and node representation "N", the search gains type=S|N.
      query.and(new TokenClientParam(key).exactly().systemAndCode(classification.getSchema() != null && classification.getSchema().size()>0?classification.getSchema().get(0):null, classification.getNodeRepresentation()));
    }
    return query.returnBundle(Bundle.class).execute();
  }
}
