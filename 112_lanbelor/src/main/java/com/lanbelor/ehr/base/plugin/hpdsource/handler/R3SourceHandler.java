package com.lanbelor.ehr.base.plugin.hpdsource.handler;

/**
 * The HPD source handler that writes FHIR DSTU3 resources.
 */
public class R3SourceHandler extends HpdSourceHandler {
    public static final String HANDLER_NAME = R3SourceHandler.class.getSimpleName();

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }
}
