/*
 * Makes an HTTP service answer a failed transaction with a bare HTTP error status. Initialisation
 * fills in default "type" and "actor" attributes before the superclass initialisation runs.
 * Exception handling takes the first recorded exception and maps its info to a status code. It
 * sends that code on the transaction's HTTP response and tells the caller that error handling is
 * done. If nothing was recorded, or sending fails, handling continues.
 */
package com.lanbelor.healthportal.remoteaccess.susi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLType;

public class HealthPortalRemoteAccessService extends SusiHttpService
{
  private static final long serialVersionUID = -940447992131495965L;

  @Override
  public void afterInitCS()
    throws CodeSystemException
  {
    // Each default is applied only when the attribute is absent, so values configured earlier are
    // kept; a null attribute map also leads to the default.
    if (getAttributes() == null || getAttributes().get("type") == null)
      setAttribute("type", STLType.Backend.name());
    if (getAttributes() == null || getAttributes().get("actor") == null)
      setAttribute("actor", STLActor.HealthPortalRemoteAccess.name());
    // Runs after the defaults are set, so the superclass initialisation already sees both
    // attributes.
    super.afterInitCS();
  }

  public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors)
      throws SException
  {
    // Requires the transaction to be an HTTP transaction instance, because the response is written
    // through its HTTP response object.
    SusiHttpTransactionInstance tSoap = (SusiHttpTransactionInstance) trans;

    try
    {
      if (trans.exceptions().size() > 0)
      {
        if (trans.exceptions().size() > 1)
          trans.stl().warn(
              "handleExceptions - having multiple exceptions but only able to handle one with http, returning first one");

        // only first exception is returned
        SException exception = (SException) trans.exceptions().get(0);
        // Only this first exception's info decides the status; any others are reported solely
        // through the warning above.
        SExceptionInfoBase eInfo = exception.getInfo();
        int statusCode = determineErrorStatusCodeToReturn(eInfo);
        // For example, an info equal to MalformatedURLFormat is mapped to 400 and sent here.
        tSoap.data().httpRsp().sendError(statusCode);
        return HandlerTerminationCondition.ERROR_HANDLING_DONE;
      }
    }
    catch (Exception e)
    {
      // A failure in the try block, such as a recorded exception that is not an SException or a
      // failing sendError, is only logged; the method then returns CONTINUE.
      trans.stl().error(e);
    }
    return HandlerTerminationCondition.CONTINUE;
  }

  protected int determineErrorStatusCodeToReturn(SExceptionInfoBase eInfo)
  {
    // Any info not matched by the checks below keeps this 500.
    int statusCode = 500;
    if (SExceptionInfo.MalformatedURLFormat.equals(eInfo))
    {
      statusCode = 400;
    }
    else if (SExceptionInfoWSSE.WSSE_InvalidSecurity.equals(eInfo)
        || SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable.equals(eInfo)
        || SExceptionInfoWSSE.WSSE_UnsupportedSecurityToken.equals(eInfo)
        || SExceptionInfoWSSE.UnableToDecodeBase64SAMLResponseElement.equals(eInfo)
        || SExceptionInfoWSSE.SAMLAssertionContainerIsNull.equals(eInfo)
        || SExceptionInfoEHB.EhrBaseLoginWithSAMLAssertionFailed.equals(eInfo)
        || SExceptionInfoEHB.UnableToRequestWsTrustAssertion.equals(eInfo)
        || "76543452".equals(eInfo.getCode()))
    {
      // Security-token, SAML and login failures, plus one literal error code, map to 403.
      statusCode = 403;
    }
    else if (SExceptionInfoHl7V3Client.MultiplePatientsFoundInPIXUsingPDQ.equals(eInfo)
        || SExceptionInfoHl7V3Client.PatientNotFoundInPIXUsingPDQ.equals(eInfo))
    {
      // Both patient-lookup outcomes, several matches or no match, map to 404.
      statusCode = 404;
    }

    return statusCode;
  }
}
