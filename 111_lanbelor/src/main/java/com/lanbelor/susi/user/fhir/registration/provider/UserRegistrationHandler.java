/*
 * Builds a UserRegistrationManager once the class is loaded, using the registration type named in
 * the handler's required "registrationType" attribute.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.user.fhir.config.RegistrationType;

import org.hl7.fhir.r4.model.Patient;

public class UserRegistrationHandler extends EntityRegistrationHandler<Patient> {

  /* ******************* */
  /* **  Constructor  ** */
  /* ******************* */

  public UserRegistrationHandler() {

  }

  @Override
  public void classLoaded() throws CodeSystemException {
    // The superclass loading step runs before the manager is built from the inherited
    // configuration.
    super.classLoaded();
    String registrationTypeName = handler().getAttrValNotNull("registrationType");
    RegistrationType registrationType = RegistrationType.forName(registrationTypeName);
    // If forName gives null for the configured name, loading fails here and no manager is created.
    if (registrationType == null) throw new IllegalArgumentException("RegistrationType can NOT be NULL!!");
    manager = new UserRegistrationManager(configuration, registrationType);
  }

}
