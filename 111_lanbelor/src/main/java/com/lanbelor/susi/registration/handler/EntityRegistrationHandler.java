/*
 * Handles HTTP POST requests whose body is a FHIR DSTU3 resource and passes the parsed resource to
 * the registration manager. The configuration is parsed from the "RegistrationConfiguration"
 * resource in classLoaded, and a subclass must assign the manager after that call. The body is
 * read as JSON or XML according to the Content-Type header, and success sets status 201. Any
 * failure sets status 400 and, when a parser exists, writes an OperationOutcome in the request's
 * encoding. Both outcomes return CONTINUE.
 */
package com.lanbelor.susi.registration.handler;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.parser.DataFormatException;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.fhir.creator.dstu3.datatype.OperationOutcomeCreator;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.registration.configuration.RegistrationManagerConfiguration;
import com.lanbelor.translog.soap.STLSoap;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.stream.Stream;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.OperationOutcome.IssueSeverity;
import org.hl7.fhir.dstu3.model.OperationOutcome.IssueType;

public class EntityRegistrationHandler<X extends DomainResource> extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
    /**
     * Stays null until a subclass assigns it in its own classLoaded, after calling super; execute
     * depends on it being set.
     */
    protected EntityRegistrationManager<X> manager = null;

    protected RegistrationManagerConfiguration configuration = null;

    static {
        // Runs once, when the class is first initialized, before classLoaded or execute runs on
        // any instance.
        SamlArtifactCache.init();
    }

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();

        configuration = new RegistrationManagerConfiguration();
        // This must come before a subclass builds its manager, because the manager's constructor
        // reads values from this configuration.
        this.configuration.parse(this.handler().filter().resource("RegistrationConfiguration"));
    }

    @Override
    public HandlerTerminationCondition execute(final SusiHttpTransactionInstance trans) throws SException {
        IParser parser = null;
        try {
            // A non-POST request throws before any parser is chosen, so the catch block sets 400
            // but writes no body.
            if (!"POST".equals(trans.data().httpRq().getMethod())) {
                throw new IllegalArgumentException("Only Post Method is processed by the Handler!");
            }

            trans.stl().info("Parsing the FHIR Patient");

            final FhirContext context = FhirContext.forDstu3();
            // Returns null when no Content-Type part is recognised, and null falls through to the
            // XML parser below.
            final EncodingEnum encoding = determineRequestEncoding(trans.data().httpRq());
            if (EncodingEnum.JSON.equals(encoding)) {
                parser = context.newJsonParser();
            }
            else {
                //default is XML!
                parser = context.newXmlParser();
            }

            X entity = null;
            // Any read or parse error is replaced by a plain IllegalArgumentException, so the
            // client gets the generic outcome from createOutcome rather than the parser's message.
            try (final Reader reader = new InputStreamReader(trans.data().httpRq().getInputStream())) {
                entity = (X)parser.parseResource(reader);
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Resource is not the expected Type!");
            }

            trans.stl().info("The FHIR Resourse Successfully Parsed");

            this.manager.registerEntity(entity, (STLSoap) trans.stl());
            // The status is set to 201 only when registerEntity returns without throwing.
            trans.data().httpRsp().setStatus(HttpServletResponse.SC_CREATED);

        } catch (final Exception e) {
            // error
            trans.stl().error("Could process Message!", e);
            trans.data().httpRsp().setStatus(HttpServletResponse.SC_BAD_REQUEST);

            //try to write an error message in the response
            final OperationOutcome oo = createOutcome(e);
            // The parser is null only if the failure happened before the encoding was chosen.
            if (oo != null && parser != null) {
                try {
                    trans.data().httpRsp().setContentType(parser.getEncoding().getResourceContentType());
                    parser.encodeResourceToWriter(oo, trans.data().httpRsp().getWriter());
                } catch (DataFormatException | IOException e1) {
                    trans.stl().error("Could NOT write Error Response!" , e1);
                }
            }
        }

        return HandlerTerminationCondition.CONTINUE;
    }

    private OperationOutcome createOutcome(final Exception e) {
        OperationOutcome ret = null;
        // Only an SException whose info is SExceptionInfoRegistration keeps its text. Its code is
        // matched to an IssueType by name, ignoring case: "Duplicate" gives DUPLICATE, while an
        // unmatched or null code gives PROCESSING.
        if (e instanceof SException && ((SException)e).getInfo() instanceof SExceptionInfoRegistration) {
            final SException se = (SException)e;
            final SExceptionInfoBase sInfo = se.getInfo();
            final IssueType issueType = Stream.of(IssueType.values()).filter(x -> x.name().equalsIgnoreCase(sInfo.getCode())).findAny().orElse(IssueType.PROCESSING);
            ret = OperationOutcomeCreator.createOperationOutcome(IssueSeverity.ERROR, issueType, null, null, sInfo.getText(), se.getLocation());
        }
        else {
            // Every other exception gets this fixed text, so the exception's own message never
            // reaches the client.
            ret = OperationOutcomeCreator.createOperationOutcome(IssueSeverity.ERROR, IssueType.PROCESSING, null, null, "An error occured when registering the Patient", "Patient Registration");
        }
        return ret;
    }

    /**
     * Reads each Content-Type header until one yields a known encoding. For example,
     * "application/fhir+json; charset=UTF-8" is cut at ';' to "application/fhir+json", which gives
     * JSON.
     */
    private static EncodingEnum determineRequestEncoding(final HttpServletRequest theReq) {
        EncodingEnum retVal = null;

        Enumeration<String> headers = theReq.getHeaders("Content-Type");
        if (headers != null) {
            while (headers.hasMoreElements() && retVal == null) {
                String nextAcceptHeaderValue = headers.nextElement();
                if (nextAcceptHeaderValue != null && StringUtils.isNotBlank(nextAcceptHeaderValue)) {
                    for (String nextPart : nextAcceptHeaderValue.split(",")) {
                        int scIdx = nextPart.indexOf(';');
                        // A part that starts with ';' has no media type, so it is skipped.
                        if (scIdx == 0) {
                            continue;
                        }
                        if (scIdx != -1) {
                            nextPart = nextPart.substring(0, scIdx);
                        }
                        nextPart = nextPart.trim();

                        // Each comma-separated part overwrites retVal, so the last part of a
                        // header decides. If that part is unrecognised, retVal is null and the
                        // next header is tried.
                        retVal = EncodingEnum.forContentType(nextPart);
                    }
                }
            }
        }

        return retVal;
    }
}
