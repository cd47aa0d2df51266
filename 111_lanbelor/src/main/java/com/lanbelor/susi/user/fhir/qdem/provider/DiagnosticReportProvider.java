/*
 * Exposes DiagnosticReport search and read operations to a HAPI FHIR server. Both handlers take a
 * logger and the service configuration from the HTTP request, then pass the request's
 * Authorization header to a DocumentFinder that does the lookup. Any failure that is not already a
 * HAPI server response exception becomes an InternalErrorException. Search results are handed to
 * HAPI through a BundleProvider for paging.
 */
package com.lanbelor.susi.user.fhir.qdem.provider;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.rest.annotation.IdParam;
import ca.uhn.fhir.rest.annotation.IncludeParam;
import ca.uhn.fhir.rest.annotation.OptionalParam;
import ca.uhn.fhir.rest.annotation.Read;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.api.server.IBundleProvider;
import ca.uhn.fhir.rest.param.DateParam;
import ca.uhn.fhir.rest.param.StringParam;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.exceptions.BaseServerResponseException;
import ca.uhn.fhir.rest.server.exceptions.InternalErrorException;
import ca.uhn.fhir.rest.server.exceptions.InvalidRequestException;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.http.hapi.SusiUtil;
import com.lanbelor.susi.user.fhir.common.ProviderUtils;
import com.lanbelor.susi.user.fhir.config.DocumentServiceCfg;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Set;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.DomainResource;
import org.hl7.fhir.r4.model.IdType;

public class DiagnosticReportProvider implements IResourceProvider {

	/**
	 * Every search parameter is optional and addresses the report's patient; all are passed on
	 * unchanged together with an include flag.
	 */
	@Search
	public IBundleProvider findDiagnosticReport(@IncludeParam(allow = { "DiagnosticReport:patient", "DiagnosticReport:subject"}) Set<Include> theIncludes,
			@OptionalParam(name = "patient.identifier") TokenParam identifier,
			@OptionalParam(name = "patient.family") StringParam familyName,
			@OptionalParam(name = "patient.given") StringParam givenName,
			@OptionalParam(name = "patient.birthdate") DateParam birthDate,
			@OptionalParam(name = "patient.gender") TokenParam gender,
			HttpServletRequest theRequest,
			HttpServletResponse theResponse) {
		STL log_message = null;
		try {
			log_message = SusiUtil.getSTL("findDiagnosticReport", theRequest);
			log_message.info(CommandUtils.currentTime() + "DiagnosticReportProvider.findDiagnosticReport: Searching for Diagnostic Reports");

			boolean includePatient = false;
			if(theIncludes!=null) {
				// Only an include whose parameter name is patient, ignoring case, sets the flag;
				// DiagnosticReport:subject is allowed but leaves it false.
				includePatient = theIncludes.stream().anyMatch(x -> "patient".equalsIgnoreCase(x.getParamName()));
			}

			DocumentServiceCfg configuration = (DocumentServiceCfg) SusiUtil.getServiceCfg(theRequest);
			List<DomainResource> reports = new DocumentFinder(configuration).findReports(identifier, familyName, givenName, birthDate, gender, includePatient,
					theRequest.getHeader("Authorization"),
					log_message);
			return new BundleProvider(reports, log_message);
		} catch (Exception e) {
			// The logger is null only if obtaining it failed, so this check keeps the error path
			// from throwing a NullPointerException.
			if (log_message != null) {
				log_message.error(CommandUtils.currentTime() + "DiagnosticReportProvider.findDiagnosticReport: Error happened when Searching for DiagnosticReport Documents", e);
			}
			// HAPI exceptions already carry an HTTP status and are rethrown as they are; anything
			// else becomes a 500 with an OperationOutcome built from the cause.
			if (e instanceof BaseServerResponseException) {
				throw (BaseServerResponseException) e;
			} else {
				throw new InternalErrorException("An Internal occured in the Server!", ProviderUtils.createOperationOutcome(e));
			}
		}
	}

	/**
	 * Reads one report by id. A versioned id is rejected with InvalidRequestException, which the
	 * catch block passes through unchanged because it is a BaseServerResponseException.
	 */
	@Read
	public DiagnosticReport readDiagnosticReport(@IdParam IdType theId, HttpServletRequest theRequest, HttpServletResponse theResponse) {
		STL log_message = null;
		try {
			log_message = SusiUtil.getSTL("readDiagnosticReport", theRequest);
			log_message.info(CommandUtils.currentTime() + "DiagnosticReportProvider.readDiagnosticReport: Searching for Diagnostic Reports");

			String resourceId = theId.getValue();
			String versionId = theId.getVersionIdPart();
			if (versionId != null) {
				log_message.error(CommandUtils.currentTime() + "DiagnosticReportProvider.readDiagnosticReport: Server Doesn't support History Calls.");
				throw new InvalidRequestException("Server Doesn't support History Calls. ");
			}
			// Strips the resource type prefix, so DiagnosticReport/123 becomes 123.
			resourceId = resourceId.replace("DiagnosticReport/", "");
			log_message.info(CommandUtils.currentTime() + "DiagnosticReportProvider.readDiagnosticReport: Retreiving DiagnosticReport Whose Resource Id: " + resourceId);

			DocumentServiceCfg configuration = (DocumentServiceCfg) SusiUtil.getServiceCfg(theRequest);
			return new DocumentFinder(configuration).readReport(resourceId,
					theRequest.getHeader("Authorization"),
					log_message);
		} catch (Exception e) {
			if (e instanceof BaseServerResponseException) {
				throw (BaseServerResponseException) e;
			} else {
				// Here the wrapped exception carries the cause itself rather than an
				// OperationOutcome, and nothing is logged.
				throw new InternalErrorException("An Error occured When reading the DiagnosticReport.", e);
			}
		}
	}

	/**
	 * Tells HAPI that this provider serves DiagnosticReport resources.
	 */
	@Override
	public Class<? extends IBaseResource> getResourceType() {
		return DiagnosticReport.class;
	}

	/**
	 * Standalone helper that parses a FHIR R4 XML resource from a fixed local file and prints it
	 * as JSON; any error is only printed.
	 */
	public static void main(String[] args) {
		try {
			FhirContext context = FhirContext.forR4();
			try (FileInputStream in = new FileInputStream(new File("/Users/example/tmp/Patient-Registration.xml"))) {
				IBaseResource resource = context.newXmlParser().parseResource(in);
				System.out.println(context.newJsonParser().encodeResourceToString(resource));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
