/*
 * Configures a HAPI FHIR server for DSTU3 that serves FindPatientReferenceProvider as its only
 * resource provider, pages search results from memory, and passes requests through the response
 * highlighter and the project's LoggingInterceptor. All of this setup is done in initialize.
 */
package com.lanbelor.uk.pds.fhir.dstu3.service;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.server.FifoMemoryPagingProvider;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.interceptor.ResponseHighlighterInterceptor;

import com.lanbelor.susi.http.hapi.SusiHapiHttpServer;
import com.lanbelor.uk.pds.fhir.common.LoggingInterceptor;
import com.lanbelor.uk.pds.fhir.dstu3.provider.FindPatientReferenceProvider;

import java.util.ArrayList;
import java.util.List;

public class FHIRResponderService extends SusiHapiHttpServer {

    private static final long serialVersionUID = 4252967588585468453L;

    @Override
    public void initialize() {
        setFhirContext(new FhirContext(FhirVersionEnum.DSTU3));

        setServerName("Spirit UK PDS FHIR DSTU3");

        // Add resource providers
        List<IResourceProvider> resourceProviders = new ArrayList<IResourceProvider>();

        resourceProviders.add(new FindPatientReferenceProvider());

        setResourceProviders(resourceProviders);

        // Keeps up to 100 result sets in memory and drops the oldest first. A page holds 100
        // entries unless the client asks for a different size, and it is capped at 1000.
        FifoMemoryPagingProvider pp = new FifoMemoryPagingProvider(100);
        pp.setDefaultPageSize(100);
        pp.setMaximumPageSize(1000);
        setPagingProvider(pp);

        // Add interceptors
        registerInterceptor(new ResponseHighlighterInterceptor());
        registerInterceptor(new LoggingInterceptor()); // the project's own logging interceptor, not the provided one
    }

}
