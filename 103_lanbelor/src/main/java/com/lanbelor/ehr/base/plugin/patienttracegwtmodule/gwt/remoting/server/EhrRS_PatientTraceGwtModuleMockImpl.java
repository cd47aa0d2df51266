/*
 * Servlet for the same service that answers from fixed data instead of a backend. After a delay it
 * reads the first patient ID in the request and either returns an empty response, throws an
 * exception, or returns one fixed sample patient with two identifiers. The outcome depends only on
 * that ID, so a client can reach the no-result, error and found cases by sending special values.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRsp;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.gwt.remoting.client.EhrRS_PatientTraceGwtModule;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class EhrRS_PatientTraceGwtModuleMockImpl extends RemoteServiceServlet implements EhrRS_PatientTraceGwtModule {

      private static final long serialVersionUID = 5078236814346567931L;

      @Override
      public PatientTraceGetPatientRsp getPatient(PatientTraceGetPatientRq request) throws EhrException {

            try {
                  // Every call waits two seconds before answering. If the thread is interrupted,
                  // the trace is printed and the call carries on, so a response is still built.
                  Thread.sleep(2000);
            }
            catch (InterruptedException e) {
                  e.printStackTrace();
            }

            PatientTraceGetPatientRsp response = new PatientTraceGetPatientRsp();

            // @formatter:off
            EhrPatientClientDto searchParameter = request.getSearchParameters();
            EhrPIDClientDto pidFromRequest = null;
            String patientIdFromRequest = null;
            // Only the first PID of the search parameters counts. A null parameter object, a null
            // PID list or an empty one all leave the ID null, which yields an empty response.
            if (searchParameter != null && searchParameter.getPid() != null && !searchParameter.getPid().isEmpty()) {
                  pidFromRequest = searchParameter.getPid().get(0);
            }
            if (pidFromRequest != null) {
                  patientIdFromRequest = pidFromRequest.getPatientID();
            }
            // A null ID, a blank one or "Nothing" returns the response with no patient set. Any
            // other ID, such as "42", gets the sample patient, except "Fail", which throws first.
            if (patientIdFromRequest != null && !patientIdFromRequest.trim().isEmpty() && !patientIdFromRequest.equals("Nothing")) {
                  if (patientIdFromRequest.equals("Fail")) {
                        // The exception reaches the client callback's failure path instead of a
                        // response.
                        throw new EhrException(EhrExceptionCode.UNKNOWN, "Failed on purpose");
                  }

                  EhrPatientClientDto patientToReturn = new EhrPatientClientDto();
                  // The patient is attached before its fields are filled. The setters below change
                  // this same object, so the returned response carries their values.
                  response.setPatient(patientToReturn);
                  
                  // These values are the same for every accepted ID, and the requested ID is not
                  // copied into the patient.
                  patientToReturn.setFamilyName("Gans");
                  patientToReturn.setGivenName("Gustav");
                  patientToReturn.setFatherFamilyName("Gans");
                  patientToReturn.setMiddleName("Rudi");
                  patientToReturn.setSecondFamilyName("Ente");
                  patientToReturn.setSex("M");
                  // The birthdate is an eight-digit string in year, month, day order.
                  patientToReturn.setBirthdate("19430215");
                  patientToReturn.setBirthPlace("Entenhausen");
                  patientToReturn.setCountry("Entenhausen");
                  patientToReturn.setState("Entenburg");
                  patientToReturn.setStreetAddress("Entengasse 13");
                  patientToReturn.setCity("Duckburg");
                  patientToReturn.setZip("482942");
                  patientToReturn.setNationality("Entenahusen");
                  patientToReturn.setCitizenship("Entenahusen");
                  patientToReturn.setHomePhone("01423893932");
                  patientToReturn.setBusinessPhone("01423893932");
                  patientToReturn.setEmailHome("gustav.gans@entenhausen.example");
                  patientToReturn.setEmailBusiness("gustav.gans@entenhausen.example");
                  
                  // Adds two identifiers from different domains, so clients that list several PIDs
                  // receive more than one.
                  patientToReturn.addPid(createPid("1234567890", "https://fhir.nhs.uk/Id/nhs-number"));
                  patientToReturn.addPid(createPid("3095302399", "423.2.3424.433"));
                  
            }

            return response;
      }

      /**
       * Builds one PID whose domain carries only the given universal ID; the other domain fields
       * stay at their defaults.
       */
      protected EhrPIDClientDto createPid(String patientId, String domainId) {
            EhrPIDClientDto pid = new EhrPIDClientDto();
            pid.setPatientID(patientId);

            EhrDomainClientDto domain = new EhrDomainClientDto();
            domain.setAuthUniversalID(domainId);

            pid.setDomain(domain);
            return pid;
      }
}
