/*
 * Subclass of CDRHttpHandler that adds nothing, so all behaviour is inherited.
 */
package com.lanbelor.cdr.old;

import com.lanbelor.cdr.handler.CDRHttpHandler;

public class CDRJsonFHIRObservationQueryHandler extends CDRHttpHandler {
}
