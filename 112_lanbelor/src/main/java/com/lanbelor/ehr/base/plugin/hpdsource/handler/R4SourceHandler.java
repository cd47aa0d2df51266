/*
 * Selects FHIR R4 by overriding the version hook of the shared handler base; the handler is named
 * by its simple class name.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.handler;

import ca.uhn.fhir.context.FhirVersionEnum;

/**
 * The HPD source handler that writes FHIR R4 resources.
 */
public class R4SourceHandler extends HpdSourceHandler {
    public static final String HANDLER_NAME = R4SourceHandler.class.getSimpleName();

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    @Override
    protected FhirVersionEnum getFhirVersion() {
        return FhirVersionEnum.R4;
    }
}
