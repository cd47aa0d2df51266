/*
 * Sets up a HAPI FHIR R4 REST server that serves DiagnosticReportProvider only, with search
 * results paged from memory.
 */
package com.lanbelor.susi.user.fhir.servlet;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.server.FifoMemoryPagingProvider;

import com.lanbelor.susi.http.hapi.SusiHapiHttpServer;
import com.lanbelor.susi.user.fhir.qdem.provider.DiagnosticReportProvider;

import jakarta.servlet.ServletException;

public class DocumentInformationServlet extends SusiHapiHttpServer {

  private static final long serialVersionUID = 1L;
  
  @Override
  public void initialize() throws ServletException {
    super.initialize();
    setFhirContext(new FhirContext(FhirVersionEnum.R4));
    setServerName("Spirit User Information FHIR Server");
    setProviders(new Object[] { new DiagnosticReportProvider() }); 
    // Keeps up to 100 result sets in memory, dropping the oldest first. Pages hold 100 entries
    // unless the client asks for more, and requests are capped at 1000.
    FifoMemoryPagingProvider pp = new FifoMemoryPagingProvider(100); 
    pp.setDefaultPageSize(100); 
    pp.setMaximumPageSize(1000); 
    setPagingProvider(pp);
    }

}
