/*
 * Decides whether an email or a username is already taken in the LDAP user directory, using the
 * patient or organizer lookup chosen by the registration type fixed at construction. Each check
 * has its own flag; when the flag is off, no lookup is made and the value counts as available.
 * Both checks log into a part opened on the given STLSoap and closed in a finally block.
 * Afterwards they either return the result or, on request, throw an SException for a duplicate.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.exception.SException;
import com.lanbelor.ldap.user.covidstayfree.CovidStayFreeLdapUserManager;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeKeycloakUser;
import com.lanbelor.susi.user.fhir.config.RegistrationType;
import com.lanbelor.susi.user.fhir.config.SExceptionInfoUserInfo;
import com.lanbelor.translog.soap.STLSoap;

public class UserLdapChecker {

  /**
   * The only constructor assigns this field, so this initial value is always replaced by the
   * constructor argument.
   */
  private boolean checkUniqueUserName = true; // unique by default
  private boolean checkUniqueEmail = false;
  /**
   * Picks which directory lookup the checks use; if it is null, the switch statements throw
   * NullPointerException.
   */
  protected RegistrationType registrationType = null;


  /* ***************** */
  /* **  Interface  ** */
  /* ***************** */

  public UserLdapChecker(RegistrationType registrationType, boolean checkUniqueUserName, boolean checkUniqueEmail) {
    this.registrationType = registrationType;
    this.checkUniqueEmail = checkUniqueEmail;
    this.checkUniqueUserName = checkUniqueUserName;
  }


  /* ***************************** */
  /* **  Unique Email Detection **  */
  /* ***************************** */

  protected boolean checkEmailAvailable(String email, boolean throwException, STLSoap stl) throws Exception {
    // The part opened here is closed in the finally block, so the log stays balanced even if the
    // lookup or the switch throws.
    stl.startPart(getClass(), "CheckEmail");
    boolean emailAvailable = true;
    CovidStayFreeKeycloakUser foundUser = null;
    try {
      stl.info("checkUniqueEmail: " + checkUniqueEmail);
      if (checkUniqueEmail) {
        CovidStayFreeLdapUserManager manager = new CovidStayFreeLdapUserManager();
        // PATIENT and PATIENT_EXTERNAL both search patient entries, and ORGANIZER and
        // ORGANIZER_USER both search organizer entries; any other type fails the check with an
        // Exception.
        switch (registrationType) {
          case PATIENT:
            foundUser = manager.getUserPatientForEmail(email);
            break;
          case PATIENT_EXTERNAL:
            foundUser = manager.getUserPatientForEmail(email);
            break;
          case ORGANIZER:
            foundUser = manager.getUserOrganizerForEmail(email);
            break;
          case ORGANIZER_USER:
            foundUser = manager.getUserOrganizerForEmail(email);
            break;
          default:
            throw new Exception("Unknown RegistrationType!");
        }
        // Any matching entry makes the email unavailable; the found user is only tested for null
        // and not used further.
        if (foundUser != null) {
          emailAvailable = false;
        } else {
          emailAvailable = true;
        }
      }
    } finally {
      stl.stopActPart();
    }
    // This runs after the part is closed, so a duplicate is thrown outside the logged part; with
    // checkUniqueEmail off, emailAvailable stays true and nothing is thrown.
    if (throwException && !emailAvailable) {
      throw new SException(SExceptionInfoUserInfo.DuplicateResourceDectected, "Email not available!", "Email");
    }
    return emailAvailable;
  }

  /* ****************************** */
  /* **  Username Unique Check   ** */
  /* ****************************** */

  protected boolean checkUserNameAvailable(String username, boolean throwException, STLSoap stl) throws Exception {
    stl.startPart(getClass(), "CheckUsername");
    boolean usernameAvailable = true;
    CovidStayFreeKeycloakUser foundUser = null;
    try {
      stl.info("checkUniqueUserName: " + checkUniqueUserName);
      if (checkUniqueUserName) {
        CovidStayFreeLdapUserManager manager = new CovidStayFreeLdapUserManager();
        switch (registrationType) {
          case PATIENT:
            foundUser = manager.getUserPatientForUsername(username);
            break;
          case PATIENT_EXTERNAL:
            foundUser = manager.getUserPatientForUsername(username);
            break;
          case ORGANIZER:
            foundUser = manager.getUserOrganizerForUsername(username);
            break;
          case ORGANIZER_USER:
            foundUser = manager.getUserOrganizerForUsername(username);
            break;
          default:
            throw new Exception("Unknown RegistrationType!");
        }
        if (foundUser != null) {
          usernameAvailable = false;
        } else {
          usernameAvailable = true;
        }
      }
    } finally {
      stl.stopActPart();
    }
    // The outcome is logged after the part is closed, so it appears even when the check is
    // disabled, where it is always true.
    stl.info("usernameAvailable: " + usernameAvailable);
    if (throwException && !usernameAvailable) {
      throw new SException(SExceptionInfoUserInfo.DuplicateResourceDectected, "Username not available!", "Username");
    }
    return usernameAvailable;
  }
}
