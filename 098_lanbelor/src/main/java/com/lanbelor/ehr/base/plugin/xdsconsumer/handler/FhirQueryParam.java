/*
 * Turns a FHIR Patient into a client search criterion: Subject and Patient as references to the
 * patient's id, and Identifier as an exact token match on the first identifier's system and value.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import ca.uhn.fhir.model.dstu2.composite.IdentifierDt;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.IParam;
import ca.uhn.fhir.rest.gclient.ReferenceClientParam;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import org.hl7.fhir.r4.model.Patient;

public enum FhirQueryParam {
  Subject,
  Patient,
  Identifier,
  ;
  
  public ICriterion<? extends IParam> createCriterion(Patient patient) {
    ICriterion<? extends IParam> ret = null;

    if (equals( Subject)) {
      ret = new ReferenceClientParam("subject").hasId(patient.getIdElement());
    }
    else if (equals( Patient)) {
      ret = new ReferenceClientParam("patient").hasId(patient.getIdElement());
    }
    else if (equals(Identifier)) {
      IdentifierDt identifierDt = new IdentifierDt();
      identifierDt.setSystem(patient.getIdentifierFirstRep().getSystem());
      identifierDt.setValue(patient.getIdentifierFirstRep().getValue());
      ret = new TokenClientParam("patient.identifier").exactly().identifier(identifierDt);
    }

    return ret;
  }
}
