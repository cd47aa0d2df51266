/*
 * Handles an HTTP POST carrying one FHIR resource. execute picks a JSON or XML parser from the
 * Content-Type header, parses the body, hands the resource to the registration manager and answers
 * 201. Any failure, including a method other than POST, is logged and answered with 400, plus an
 * OperationOutcome body when a parser already exists to encode it. classLoaded parses the
 * registration configuration from the handler's resource, and the static block initialises the
 * SAML artifact cache when the class is loaded.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.parser.DataFormatException;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.fhir.creator.r4.datatype.OperationOutcomeCreator;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.user.fhir.config.SExceptionInfoUserInfo;
import com.lanbelor.susi.user.fhir.config.UserRegistrationServiceCfg;
import com.lanbelor.translog.soap.STLSoap;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.hl7.fhir.r4.model.DomainResource;
import org.hl7.fhir.r4.model.OperationOutcome;

public class EntityRegistrationHandler <X extends DomainResource> extends SusiHandlerExecutionCallBack <SusiHttpTransactionInstance>
{
  /**
   * execute calls registerEntity on this field without a null check, so it must be assigned before
   * the first request.
   */
  protected EntityRegistrationManager <X> manager = null;
  protected UserRegistrationServiceCfg configuration = null;
  static
  {
    SamlArtifactCache.init();
  }
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    this.configuration = new UserRegistrationServiceCfg();
    this.configuration.parse(this.handler().filter().resource("RegistrationConfiguration"));
  }

  @Override
  public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException
  {
    IParser parser = null;
    try
    {
      if(!"POST".equals(trans.data().httpRq().getMethod())) throw new IllegalArgumentException("Only Post Method is processed by the Handler!");
      trans.stl().info("Parsing the FHIR Patient");
      FhirContext context = FhirContext.forR4();
      EncodingEnum encoding = determineRequestEncoding(trans.data().httpRq());
      // A missing or unrecognised Content-Type yields null, so XML is the fallback parser.
      if(EncodingEnum.JSON.equals(encoding))
      {
        parser = context.newJsonParser();
      }
      else
      {
        parser = context.newXmlParser();
      }
      X entity = null;
      // The reader is closed by try-with-resources; any read or parse failure is replaced by an
      // IllegalArgumentException, so the client later gets the generic processing outcome rather
      // than the parser's message.
      try(Reader reader = new InputStreamReader(trans.data().httpRq().getInputStream()))
      {
        entity = (X) parser.parseResource(reader);
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("Resource is not the expected Type!");
      }
      trans.stl().info("The FHIR Resourse Successfully Parsed");
      this.manager.registerEntity(entity, null, (STLSoap) trans.stl());
      // Status 201 is set only after registerEntity returns, and no response body is written.
      trans.data().httpRsp().setStatus(201);
    }
    catch (Exception e)
    {
      trans.stl().error("Could process Message!",e);
      trans.data().httpRsp().setStatus(400);
      OperationOutcome oo = createOutcome(e);
      // The parser is still null when the failure came before it was chosen, such as a request
      // that is not a POST; those 400 answers carry no body. Otherwise the outcome is written in
      // the request's own encoding.
      if(oo != null && parser != null)
      {
        try
        {
          trans.data().httpRsp().setContentType(parser.getEncoding().getResourceContentType());
          parser.encodeResourceToWriter(oo,trans.data().httpRsp().getWriter());
        } catch (DataFormatException | IOException e1)
        {
          trans.stl().error("Could NOT write Error Response!",e1);
        }
      }
    }
    // CONTINUE is returned on success and on error alike.
    return HandlerTerminationCondition.CONTINUE;
  }

  private OperationOutcome createOutcome(Exception e)
  {
    OperationOutcome ret = null;
    // Only an SException whose info is an SExceptionInfoUserInfo keeps its issue type, text and
    // location; any other exception gets a generic PROCESSING issue.
    if( e instanceof SException && (((SException)e).getInfo() instanceof SExceptionInfoUserInfo))
    {
      SException se = (SException)e;
      SExceptionInfoUserInfo sInfo = (SExceptionInfoUserInfo) se.getInfo();
      ret = OperationOutcomeCreator.createOperationOutcome(OperationOutcome.IssueSeverity.ERROR, sInfo.getIssueType(), null, null,sInfo.getText(),se.getLocation());
    }
    else
    {
      ret = OperationOutcomeCreator.createOperationOutcome(OperationOutcome.IssueSeverity.ERROR, OperationOutcome.IssueType.PROCESSING, null, null,"An error occured when registering the Patient","Patient Registration");
    }
    return ret;
  }
  private static EncodingEnum determineRequestEncoding(HttpServletRequest request)
  {
    EncodingEnum retVal = null;

    Enumeration<String> headers = request.getHeaders("Content-Type");
    if (headers != null)
    {
      while (headers.hasMoreElements() && retVal == null)
      {
        String nextAcceptHeaderValue = headers.nextElement();
        if (nextAcceptHeaderValue != null && StringUtils.isNotBlank(nextAcceptHeaderValue))
        {
          // Every comma-separated part is parsed and overwrites retVal, so the last part of a
          // header value decides; the while loop stops after the first header that yields a
          // non-null encoding. For example, "application/fhir+json; charset=UTF-8" is cut at ';'
          // to "application/fhir+json", which maps to JSON.
          for (String nextPart : nextAcceptHeaderValue.split(","))
          {
            int scIdx = nextPart.indexOf(';');
            // A part that starts with ';' (index 0) holds no media type and is skipped; -1 means
            // the part has no parameters, so it is only trimmed.
            if(scIdx != 0)
            {
              if (scIdx != -1)
              {
                nextPart = nextPart.substring(0, scIdx);
              }
              nextPart = nextPart.trim();
              retVal = EncodingEnum.forContentType(nextPart);
            }
          }
        }
      }
    }

    return retVal;
  }
}
