/*
 * Handles one HTTP request that carries a FHIR DSTU3 Patient. It authenticates a bearer JWT and
 * validates the method, URL type, Content-Type and body. It then checks the demographics that the
 * URL type needs, passes the Patient to PdsClientBase, and returns the SOAP reply turned into a
 * Bundle by ResponseFactory and FhirBundleCreator. Each helper check writes its own error response
 * before returning false, so execute only has to stop. Instance fields carry state from the
 * helpers into execute's finally block, which builds and sends an audit record unless shouldAudit
 * was cleared, and then closes the STL part opened at the start.
 */
package com.lanbelor.uk.pds.handler;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.DataFormatException;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.pix.PatientDemographicsSourceV3Audit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.uk.pds.utilities.JWTValidation;
import com.lanbelor.uk.pds.base.PdsClientBase;
import com.lanbelor.uk.pds.constants.Constants;
import com.lanbelor.uk.pds.factory.OperationOutcomeFactory;
import com.lanbelor.uk.pds.factory.ResponseFactory;
import com.lanbelor.uk.pds.fhir.bundle.FhirBundleCreator;
import com.lanbelor.uk.pds.fhir.dstu3.extractor.PatientExtractorDSTU3;
import com.lanbelor.xml.writer.XmlSerializer;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.SignatureException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.IOUtils;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class SpiritUkPDSClientHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

    /**
     * Raw request body, kept as a field so that the finally block in execute can attach its bytes
     * to the audit participant object. It stays null when the request stops before the body is
     * read.
     */
    private String body;

    /**
     * Local host name and address, resolved once in the static block and used for the responder
     * participant in the audit record. Both stay null if resolution fails.
     */
    protected static String HOST_NAME = null;
    protected static String HOST_ADDRESS = null;

    private boolean isXml = false;
    private String subjectId = null;
    /**
     * Written by execute and isAuthorised and read in the finally block when the audit is built.
     * It starts at nominal success and is changed on the failure paths.
     */
    private int eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.NOMINAL_SUCCESS;
    /**
     * Cleared by the request validation failures and by the signature and unexpected-error paths
     * in isAuthorised, so that the finally block sends no audit. Other failures, such as empty
     * claims or an unparsable body, leave it true and are audited.
     */
    private boolean shouldAudit = true;

    static {
        try {
            HOST_NAME = InetAddress.getLocalHost().getHostName();
            HOST_ADDRESS = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // host name and address stay null
        }

    }

    /**
     * Returns STOP_TRANSACTION for rejected requests and errors, and CONTINUE once a processed
     * request has been answered, including the 400 for missing demographics and the 204 for an
     * empty encoding. Every return from the try block passes through finally, so auditing and
     * stopActPart happen on every path.
     */
    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {

        Patient patient = null;
        String type = null;
        byte[] responseData = null;

        // init FHIR context and XML/JSON parsing
        FhirContext ctx = FhirContext.forDstu3();
        IParser rqParser = null;
        IParser rspParser = null;

        // check HTTP headers for [Accept]
        isXml = isXmlAccept(trans);
        // The response parser and isXml are set before the try block, so every error response
        // built later uses the format the caller accepts.
        if (isXml) {
            rspParser = ctx.newXmlParser();
        }
        else {
            rspParser = ctx.newJsonParser();
        }

        try {
            // Opens an STL part that the finally block closes with stopActPart.
            trans.stl().startPart(this.getClass(), "execute");

            // Runs before the checks because the audit in finally reads the context ID as bytes,
            // even when the request is rejected.
            setContextID(trans);

            // create client object to build payload
            PdsClientBase pdsbClientBase = new PdsClientBase();

            // perform JWT authentication and return true or false
            if (!isAuthorised(trans)) {
                // already sent exception to STL and HTTP Response
                return HandlerTerminationCondition.STOP_TRANSACTION;
            }

            // get Spine client config attributes
            SusiResource susiResource = getClientCfg(trans);

            // extract type from the url
            StringBuffer url = trans.data().httpRq().getRequestURL();
            // Takes the text after the last slash and lower-cases it, so a URL ending in /Verify
            // yields verify. getRequestURL excludes the query string, so parameters do not affect
            // the type.
            type = url.substring(url.lastIndexOf("/") + 1).toLowerCase();

            // check HTTPRequest details
            if (!checkHttpRqMethod(trans, ctx) ||
                    !checkHttpUrl(type, trans, ctx) ||
                    !checkHttpContentType(trans, ctx)) {
                // already sent exception to STL and HTTP Response
                shouldAudit = false;
                // Validation failures are not audited, and each check has already written its own
                // error response.
                return HandlerTerminationCondition.STOP_TRANSACTION;
            }

            // set XML or JSON fhir context
            if (trans.data().httpRq().getHeader("Content-Type") != null &&
                    trans.data().httpRq().getHeader("Content-Type").equals("application/xml")) {
                // Only an exact Content-Type of application/xml selects XML. A missing header
                // falls back to JSON, which checkHttpContentType also lets through.
                rqParser = ctx.newXmlParser();
            }
            else {
                rqParser = ctx.newJsonParser();
            }

            // read body - validity checked
            body = IOUtils.toString(trans.data().httpRq().getInputStream(), Charset.forName("UTF-8"));
            // An empty body gets a 400 from checkHttpRqBody and no audit.
            if (!checkHttpRqBody(body, trans, ctx)) {
                // already sent exception to STL and HTTP Response
                shouldAudit = false;
                return HandlerTerminationCondition.STOP_TRANSACTION;
            }

            // parse body to Patient resource
            try {
                // A body that is not a valid Patient in the chosen format raises
                // DataFormatException and gets a 400. shouldAudit stays true, so this failure is
                // audited with no patient but with the raw body.
                patient = rqParser.parseResource(Patient.class, body);
            }
            catch (DataFormatException e) {
                OperationOutcomeFactory operationOutcomeFactory = new OperationOutcomeFactory(ctx, isXml);

                trans.data().httpRsp().setStatus(400);
                trans.data().httpRsp().getOutputStream().write(operationOutcomeFactory.badRequest(e.getMessage(), trans.stl()).getBytes());
                trans.data().httpRsp().getOutputStream().close();
                return HandlerTerminationCondition.STOP_TRANSACTION;
            }

            // debug only
            trans.stl().addContent(STLLevel.DEBUG, new STLContentString(rqParser.setPrettyPrint(true).encodeResourceToString(patient), "Patient"));

            // carry out minimum demographics check based on request type
            Bundle bundle = null;
            // isMinimumDemographics returns true when required fields are missing, so this branch
            // is the failure case. It answers 400 but returns CONTINUE, unlike the other
            // validation failures, and the request is audited as a minor failure.
            if (isMinimumDemographics(patient, type, trans.stl())) {
                // populate OperationOutcome for invalid request
                OperationOutcomeFactory operationOutcomeFactory = new OperationOutcomeFactory(ctx, isXml);

                trans.data().httpRsp().setStatus(400);
                trans.data().httpRsp().getOutputStream().write(operationOutcomeFactory.invalidRequestMessage("Minimum demographics not met for [" + type +"]", trans.stl()).getBytes());
                trans.data().httpRsp().getOutputStream().close();
                eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.MINOR_FAILURE;
                return HandlerTerminationCondition.CONTINUE;
            }

            // build PDS request and post to Spine
            // passing in full Patient resource
            SOAPMessage rsp = pdsbClientBase.run(type, null, null, null, null, null, null, patient, susiResource, trans.stl());

            // get FHIR response from request
            ResponseFactory responseFactory = new ResponseFactory();
            // If any step from the client call onward throws ResourceNotFoundException, the catch
            // below answers with 404 instead of the generic 500.
            List<IBaseResource> resources = responseFactory.readResponse(rsp, trans.stl(), FhirVersionEnum.DSTU3);

            // Pack iBaseResource into one FHIR bundle for response
            FhirBundleCreator fhirBundleCreator = new FhirBundleCreator();
            bundle = fhirBundleCreator.createBundle(resources, ctx, isXml, trans.stl());

            // The bundle is encoded with the response parser, so the body format follows the
            // Accept header rather than the request's Content-Type.
            responseData = rspParser.encodeResourceToString(bundle).getBytes(Charset.forName("UTF-8"));

            // check to ensure we have something to respond with here
            if (responseData.length == 0) {
                trans.stl().error("responseData is empty - responding with HTTP 204");
                eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.MINOR_FAILURE;
                trans.data().httpRsp().setStatus(204);
                trans.data().httpRsp().getOutputStream().close();
                return HandlerTerminationCondition.CONTINUE;
            }

            // The encoded text is parsed back to choose a response branch. If it is none of
            // Bundle, Patient or OperationOutcome, nothing is written here and the method still
            // returns CONTINUE.
            String responseString = new String(responseData, Charset.forName("UTF-8"));

            // Bundle response - respond with 200
            if (rspParser.parseResource(responseString) instanceof Bundle) {
                trans.data().httpRsp().setStatus(200);
                trans.data().httpRsp().getOutputStream().write(responseData);
                trans.data().httpRsp().getOutputStream().close();
            }
            // Patient response - respond with 200
            else if (rspParser.parseResource(responseString) instanceof Patient) {
                // The parsed Patient replaces the request Patient, so the NHS number used in the
                // audit comes from the response.
                patient = (Patient) rspParser.parseResource(responseString);

                trans.data().httpRsp().setStatus(200);
                trans.data().httpRsp().getOutputStream().write(responseData);
                trans.data().httpRsp().getOutputStream().close();
            }
            // if no bundle returned from PDS post, just return the OperationOutcome returned from the request.
            else if (rspParser.parseResource(responseString) instanceof OperationOutcome) {
                OperationOutcome outcome = rspParser.parseResource(OperationOutcome.class, responseString);
                // Only the first issue's severity decides the status. An empty issue list throws
                // IndexOutOfBoundsException, which the generic catch turns into a 500. Severities
                // other than ERROR and INFORMATION write no response here.
                if (outcome.getIssue().get(0).getSeverity().equals(OperationOutcome.IssueSeverity.ERROR)) {
                    // sendError passes the encoded OperationOutcome as the error message rather
                    // than writing it directly to the output stream.
                    trans.data().httpRsp().sendError(400, responseString);
                    eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.MINOR_FAILURE;
                }
                // an OperationOutcome with a severity of 'Information' is returned with 200
                else if (outcome.getIssue().get(0).getSeverity().equals(OperationOutcome.IssueSeverity.INFORMATION)) {
                    trans.data().httpRsp().setStatus(200);
                    trans.data().httpRsp().getOutputStream().write(responseData);
                    trans.data().httpRsp().getOutputStream().close();
                    eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.MINOR_FAILURE;
                }
            }

            // The response bytes are logged only on this path; the early returns above never reach
            // it.
            trans.stl().addContent(STLLevel.INFO, new STLContentByteArray(responseData, "Response"));

            return HandlerTerminationCondition.CONTINUE;
        }
        // catch when no patient can be found for supplied demographics
        catch (ResourceNotFoundException e) {
            // The factory uses the format chosen from Accept before the try block, so the 404 body
            // matches what the caller asked for.
            OperationOutcomeFactory operationOutcomeFactory = new OperationOutcomeFactory(ctx, isXml);
            // error handling
            trans.stl().addException(STLLevel.ERROR, new STLException(e));
            try {
                eventOutcomeIndicatorCode = EventOutcomeIndicatorCodes.MINOR_FAILURE;
                trans.data().httpRsp().setStatus(404);
                trans.data().httpRsp().getOutputStream().write(operationOutcomeFactory.noPatient(e.getMessage(), trans.stl()).getBytes());

                trans.data().httpRsp().getOutputStream().close();
            }
            catch (IOException e1) {
                trans.stl().error("Bad! - response failed IOException");
                trans.stl().addException(STLLevel.ERROR, new STLException(e1));
            }
            // The 404 is still audited in finally, because shouldAudit is not cleared here.
            return HandlerTerminationCondition.STOP_TRANSACTION;

        }
        // catch all for expeditious error handling
        catch (Exception e) {
            trans.stl().addException(STLLevel.ERROR, new STLException(e));
            // Any other exception from the try block, including an IOException while writing a
            // response, lands here and is answered with a 500 carrying the exception message.
            eventOutcomeIndicatorCode = 12;
            try {
                trans.stl().error("HTTP 500");
                trans.data().httpRsp().sendError(500, e.getMessage());

            }
            catch (IOException e1) {
                trans.stl().error("Bad! - response failed IOException");
                trans.stl().addException(STLLevel.ERROR, new STLException(e1));
            }
            return HandlerTerminationCondition.STOP_TRANSACTION;
        }
        finally {
            // Runs after every return or exception in the try block and reads the patient, body,
            // subjectId and outcome code those paths left behind.
            if (shouldAudit) {
                // Audit the transaction
                // Participant #1 - Requestor, #2 - Responder, #3 - Patient Object
                String nhs = null;
                if (patient != null ) {
                    // patient is null when the request stopped before parsing succeeded; in that
                    // case the audit carries an empty patient list.
                    nhs = PatientExtractorDSTU3.extractNhs(patient, trans.stl()) + "^^^&2.16.840.1.113883.2.1.4.1&ISO";
                }
                PatientDemographicsSourceV3Audit patientDemographicsSourceV3Audit;
                // The participants are the requester, identified by remote host and address plus
                // the JWT SubjectID, and this server, identified by the request URL and the host
                // values from the static block. subjectId is null if authorisation failed before
                // the claim was read.
                patientDemographicsSourceV3Audit = new PatientDemographicsSourceV3Audit(eventOutcomeIndicatorCode, "SpiritUkPDSClient", "SpiritUkPDSClient", "4",
                        new ActiveParticipant(trans.data().httpRq().getRemoteHost(), subjectId, trans.data().httpRq().getRemoteHost(), trans.data().httpRq().getRemoteAddr(), Integer.toString(2)),
                        new ActiveParticipant(trans.data().httpRq().getRequestURL().toString(), subjectId, HOST_NAME, HOST_ADDRESS, Integer.toString(2)),
                        trans.stl().contextID().getBytes(),
                        nhs != null ? new LinkedList<>(Arrays.asList(nhs)) : new LinkedList<>(), new ParticipantObject(null, null, null, "II", body != null ? body.getBytes() : null));
                try {
                    // The audit XML is logged at debug level before it is sent. Send failures are
                    // logged but not rethrown, so the HTTP response already written stands.
                    trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(new XmlSerializer().serialize(patientDemographicsSourceV3Audit.getXML().getOwnerDocument()), "Audit"));
                    AuditTrail.getInstance().send(patientDemographicsSourceV3Audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
                }
                catch (IOException | AuditException | AuditTrailException e) {
                    trans.stl().error("Audit failed!");
                    trans.stl().addException(STLLevel.ERROR, new STLException(e));
                    trans.stl().error(e.getMessage());
                }
            }

            // Closes the part opened by startPart at the top of the try block, on every path.
            trans.stl().stopActPart();
        }
    }

    /**
     * Returns true only when the Authorization header holds a token whose claims are non-empty and
     * include SubjectID, which is stored for the audit. Each false result has already sent a 401
     * or 500 through sendError, or logged why it could not.
     */
    private boolean isAuthorised(SusiHttpTransactionInstance trans) {
        // parse JWT in auth header.
        String authHeader = trans.data().httpRq().getHeader("Authorization");
        // Removes every occurrence of Bearer or bearer followed by a space, so a header of Bearer
        // abc gives abc. Values using other schemes pass through unchanged.
        String recievedToken = authHeader != null ? authHeader.replace("Bearer ", "").replace("bearer ", "") : null;

        // A missing header gets a 401 and leaves shouldAudit and the outcome code as they were.
        if (recievedToken == null) {
            try {
                trans.data().httpRsp().sendError(401, "No Token provided in HTTP header!");
            }
            catch (IOException e1) {
                trans.stl().error("HTTP 401 - " + e1.getMessage());
                trans.stl().addException(STLLevel.ERROR, new STLException(e1));
            }
            return false;
        }

        // ensure the RequestingSystem http header is included when issuing a JWT
        try {
            // instance of the JWTValidation to decrypt value from JWT
            // requestingSystem available here through transaction.
            JWTValidation jwtValidation = new JWTValidation(recievedToken.trim(), trans, trans.data().httpRq().getHeader("RequestingSystem"));

            // The claims come from JWTValidation, which receives the trimmed token and the
            // RequestingSystem header. A signature failure arrives as the SignatureException
            // caught below.
            Claims claims = jwtValidation.decryptValue();

            // Null or empty claims are rejected with 401 but still audited, because shouldAudit is
            // left true here.
            if (claims == null || claims.isEmpty()) {
                trans.stl().error("HTTP 401 - Claims are empty");
                trans.data().httpRsp().sendError(401, "Claims are empty");
                eventOutcomeIndicatorCode = 12;
                return false;
            }

            // SubjectID is required because it identifies both participants in the audit record.
            Object subjectClaim = claims.get("SubjectID");
            subjectId = subjectClaim != null ? subjectClaim.toString() : null;
            if (subjectId == null) {
                trans.stl().error("HTTP 401 - No SubjectID claim found in JWT - please provide this claim for auditing!");
                trans.data().httpRsp().sendError(401, "No SubjectID claim found in JWT - please provide this claim for auditing!");
                eventOutcomeIndicatorCode = 12;
                return false;
            }

            trans.stl().info(subjectId);
            return true;

        }
        catch (SignatureException e) {
            try {
                trans.stl().error("HTTP 401 - " + e.getMessage());
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                eventOutcomeIndicatorCode = 12;
                trans.data().httpRsp().sendError(401, e.getMessage());
            }
            catch (IOException e1) {
                trans.stl().addException(STLLevel.ERROR, new STLException(e1));
            }
            // Signature failures and the unexpected errors below are not audited.
            shouldAudit = false;
            return false;
        }
        catch (Exception e) {
            try {
                trans.stl().error("HTTP 500 - " + e.getMessage());
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                eventOutcomeIndicatorCode = 12;
                trans.data().httpRsp().sendError(500, e.getMessage());
            }
            catch (IOException e1) {
                trans.stl().addException(STLLevel.ERROR, new STLException(e1));
            }
            shouldAudit = false;
            return false;
        }
    }

    /**
     * Some checks for HTTP POST as its the only method allowed here
     *
     * @param trans
     * @param ctx
     */
    private boolean checkHttpRqMethod(SusiHttpTransactionInstance trans, FhirContext ctx) {
        // Only POST passes. A false result means a 405 with an OperationOutcome has already been
        // written, or writing it failed and was logged.
        if (!trans.data().httpRq().getMethod().equals(SusiHttpClient.HttpMethod.POST.toString())) {
            // The 405 body uses the format from Accept, because isXml is set before any check
            // runs.
            try {
                OperationOutcomeFactory operationOutcomeFactory = new OperationOutcomeFactory(ctx, isXml);

                trans.data().httpRsp().setStatus(405);
                trans.data().httpRsp().getOutputStream().write(operationOutcomeFactory.invalidRequestType(trans.data().httpRq().getMethod() + " NOT ALLOWED", trans.stl()).getBytes());
                trans.data().httpRsp().getOutputStream().close();
                return false;
            }
            catch (IOException e) {
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                return false;
            }
        }
        return true;
    }

    /**
     * Some checks for HTTP Content-Type
     *
     * @param trans
     * @param ctx
     * @throws SException
     */
    private boolean checkHttpContentType(SusiHttpTransactionInstance trans, FhirContext ctx) throws SException {
        // A missing Content-Type passes. When present, it must be exactly application/json or
        // application/xml, so a value with parameters, such as application/json; charset=UTF-8, is
        // rejected with 400.
        if (trans.data().httpRq().getHeader("Content-Type") != null &&
                (!trans.data().httpRq().getHeader("Content-Type").equals("application/json") &&
                        !trans.data().httpRq().getHeader("Content-Type").equals("application/xml"))) {
            try {
                OperationOutcomeFactory operationOutcomeFactory = new OperationOutcomeFactory(ctx, isXml);

                trans.data().httpRsp().setStatus(400);
                trans.data().httpRsp().getOutputStream().write(operationOutcomeFactory.badRequest(trans.data().httpRq().getHeader("Content-Type") + " invalid - use [application/json] or [application/xml]", trans.stl()).getBytes());
                trans.data().httpRsp().getOutputStream().close();
                return false;
            }
            catch (IOException e) {
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                return false;
            }
        }
        return true;
    }

    /**
     * Some checks for HTTP Accept header
     *
     * @param trans
     * @return
     */
    private boolean isXmlAccept(SusiHttpTransactionInstance trans) {
        // Exact match only: Accept application/xml selects XML, while a missing header or a list
        // such as application/xml, application/json selects JSON.
        if (trans.data().httpRq().getHeader("Accept") != null &&
                trans.data().httpRq().getHeader("Accept").equals("application/xml")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Some checks for HTTP POST Body
     *
     * @param body
     * @param trans
     * @param ctx
     */
    private boolean checkHttpRqBody(String body, SusiHttpTransactionInstance trans, FhirContext ctx) {
        // The body is checked only for emptiness. Whitespace-only text passes here and is left to
        // the Patient parse in execute.
        if (body == null || body.isEmpty()) {
            try {
                OperationOutcomeFactory operationOutcomeFactory = new OperationOutcomeFactory(ctx, isXml);

                trans.data().httpRsp().setStatus(400);
                trans.data().httpRsp().getOutputStream().write(operationOutcomeFactory.badRequest("No request body found", trans.stl()).getBytes());
                trans.data().httpRsp().getOutputStream().close();
                return false;
            }
            catch (IOException e) {
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                return false;
            }
        }
        return true;
    }

    /**
     * Some checks for HTTP URL endpoint
     *
     * @param type
     * @param trans
     * @param ctx
     */
    private boolean checkHttpUrl(String type, SusiHttpTransactionInstance trans, FhirContext ctx) {
        // check that the request type parsed from the URL is one of the 3 allowed
        if (!type.equals(Constants.PDS_REQUESTS.GETNHS.getValue()) &&
                !type.equals(Constants.PDS_REQUESTS.VERIFY.getValue()) &&
                !type.equals(Constants.PDS_REQUESTS.GETPATIENT.getValue())) {
            // The type was lower-cased in execute, so a constant whose value contains upper-case
            // letters can never match here.
            try {
                OperationOutcomeFactory operationOutcomeFactory = new OperationOutcomeFactory(ctx, isXml);

                trans.data().httpRsp().setStatus(400);
                trans.data().httpRsp().getOutputStream().write(operationOutcomeFactory.badRequest("URL /" + type + " NOT SUPPORTED", trans.stl()).getBytes());
                trans.data().httpRsp().getOutputStream().close();
                return false;
            }
            catch (IOException e) {
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                return false;
            }
        }
        return true;
    }

    /**
     * @param patient - resource package all demographics
     * @param type    - request type parsed from the URL
     * @param stl     - requirement to create structured log items
     * @return true when the minimum demographics for the request type are NOT met
     */
    public boolean isMinimumDemographics(Patient patient, String type, STL stl) {
        stl.debug("Checking minimum demographics for spine request - " + type);
        // cannot have no first name or surname or DOB or Gender
        if (type.equals(Constants.PDS_REQUESTS.GETNHS.getValue())) {
            // GETNHS needs a birth date, gender, family name and given name; any one extractor
            // returning null makes the result true.
            return PatientExtractorDSTU3.extractBirthdate(patient, stl) == null ||
                    PatientExtractorDSTU3.extractGender(patient, stl) == null ||
                    PatientExtractorDSTU3.extractFamilyName(patient, stl) == null ||
                    PatientExtractorDSTU3.extractGivenName(patient, stl) == null;
        }
        // requiring DOB and an NHS number present in the identifier array
        else if (type.equals(Constants.PDS_REQUESTS.GETPATIENT.getValue()) || type.equals(Constants.PDS_REQUESTS.PDS.getValue())) {
            // GETPATIENT and PDS both need a birth date and an NHS number, as VERIFY does below.
            return PatientExtractorDSTU3.extractBirthdate(patient, stl) == null ||
                    PatientExtractorDSTU3.extractNhs(patient, stl) == null;
        }
        else if (type.equals(Constants.PDS_REQUESTS.VERIFY.getValue())) {
            return PatientExtractorDSTU3.extractBirthdate(patient, stl) == null ||
                    PatientExtractorDSTU3.extractNhs(patient, stl) == null;
        }
        // Any other type counts as meeting the minimum, so it returns false and the request is not
        // rejected here.
        return false;
    }

    /**
     * Get Spine client configuration
     *
     * @param trans
     * @return
     * @throws CodeSystemException
     */
    private SusiResource getClientCfg(SusiHttpTransactionInstance trans) throws CodeSystemException {
        // get parent resource which is agnostic
        SusiResource clients = trans.actHandlerExecuted().filter().resource(Constants.SUSI_CONFIG.CLIENTSCFG.getValue());

        // get actual client cfg
        SusiResource susiResource = clients.filter().resource(Constants.SUSI_CONFIG.SPINECLIENTCFG.getValue());

        // Resolved in two steps: the CLIENTSCFG resource under the executing handler, then the
        // SPINECLIENTCFG entry inside it.
        return susiResource;
    }

    /*
     * Create a uniquely identifiable string which can be associated with a particular process execution.
     */
    private void setContextID(SusiHttpTransactionInstance trans) {
        // An existing context ID is kept, so an ID set earlier in the transaction carries through
        // to the logs and the audit record.
        if (trans.stl().contextID() == null) {
            trans.stl().contextID(UUID.randomUUID().toString());
            trans.stl().info("ContextID set: " + trans.stl().contextID());
        }
    }
}
