/*
 * Base for a HAPI FHIR create endpoint that registers a resource of type X. create reads the
 * request's log object and service configuration, gets the caller's assertion when the
 * configuration asks for one, and hands the resource to the manager that the subclass returns from
 * getManager. Errors are logged and turned into an InternalErrorException carrying an
 * OperationOutcome.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import ca.uhn.fhir.rest.annotation.Create;
import ca.uhn.fhir.rest.annotation.ResourceParam;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.exceptions.InternalErrorException;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.http.hapi.SusiUtil;
import com.lanbelor.susi.user.fhir.common.ProviderUtils;
import com.lanbelor.susi.user.fhir.config.UserServiceCfg;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.hl7.fhir.r4.model.DomainResource;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.w3c.dom.Element;

public abstract class EntityProvider <X extends DomainResource, Y extends UserServiceCfg> implements IResourceProvider
{
  @Create
  public MethodOutcome create(@ResourceParam X thePatient, HttpServletRequest theRequest, HttpServletResponse theResponse)
  {
    MethodOutcome ret = new MethodOutcome();
    STLSoap log_message = null;
    try
    {
      log_message = SusiUtil.getSTL("registerUser", theRequest);
      log_message.info(CommandUtils.currentTime() + "EntityProvider.create: Registering User");
      // Unchecked cast: the configuration stored for the request must really be a Y, or a
      // ClassCastException is raised and handled by the catch below.
      Y cfg = (Y)SusiUtil.getServiceCfg(theRequest);
      Element[] assertionElement = SusiUtil.getAssertion(cfg.isAssertionRequired(), cfg.getTokenIssuer(), theRequest,log_message);
      getManager(cfg).registerEntity(thePatient, assertionElement, log_message);
    }
    catch (Exception e)
    {
      // The log object is null when SusiUtil.getSTL itself failed, so logging is skipped in that
      // case.
      if (log_message != null)
      {
        log_message.error(CommandUtils.currentTime() + "PatientProvider.registerUser: Error happened when Registering the User", e);
      }
      OperationOutcome outcome = ProviderUtils.createOperationOutcome(e);
      // HAPI answers an InternalErrorException with HTTP 500, so every failure in this method,
      // including bad input, is reported as a server error.
      throw new InternalErrorException("An Error occured When reading creating the entity", outcome);
    }
    // On success an empty MethodOutcome is returned, with no id or resource set.
    return ret;
  }

  /**
   * Called once per request with that request's configuration.
   */
  protected abstract EntityRegistrationManager<X> getManager(Y serviceCfg);
}
