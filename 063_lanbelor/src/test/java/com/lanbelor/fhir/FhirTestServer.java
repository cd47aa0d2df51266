package com.lanbelor.fhir;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.annotation.ConditionalUrlParam;
import ca.uhn.fhir.rest.annotation.Create;
import ca.uhn.fhir.rest.annotation.Delete;
import ca.uhn.fhir.rest.annotation.IdParam;
import ca.uhn.fhir.rest.annotation.Operation;
import ca.uhn.fhir.rest.annotation.OperationParam;
import ca.uhn.fhir.rest.annotation.OptionalParam;
import ca.uhn.fhir.rest.annotation.Read;
import ca.uhn.fhir.rest.annotation.ResourceParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.annotation.Transaction;
import ca.uhn.fhir.rest.annotation.TransactionParam;
import ca.uhn.fhir.rest.annotation.Update;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.param.StringParam;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.server.FifoMemoryPagingProvider;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.RestfulServer;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.Parameters;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.StringType;
import org.hl7.fhir.r4.model.Subscription;

/**
 * Test support: a HAPI FHIR plain server on 127.0.0.1 (free port) with in-memory Patient and
 * Subscription providers: patient search by identifier, family and given (paged), read, conditional
 * update and delete by identifier, the $ihe-pix operation (all other identifiers of the patient
 * found by the source identifier, OperationOutcome not-found else) and transactions. It keeps the
 * Authorization and X-Test headers it received.
 */
public class FhirTestServer implements AutoCloseable {

	public final Map<String, Patient> patients = new LinkedHashMap<>();
	public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
	public final List<String> authorizations = new CopyOnWriteArrayList<>();
	public final List<String> testHeaders = new CopyOnWriteArrayList<>();
	public final List<Bundle> transactions = new CopyOnWriteArrayList<>();
	private final Server server;
	private int nextId = 1;

	public FhirTestServer() throws Exception {
		RestfulServer restful = new RestfulServer(FhirContext.forR4());
		restful.setResourceProviders(new PatientProvider(), new SubscriptionProvider());
		restful.registerProvider(new TransactionProvider());
		restful.setPagingProvider(new FifoMemoryPagingProvider(10));
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(restful), "/fhir/*");
		server.setHandler(context);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/fhir";
	}

	public synchronized String add(Patient patient) {
		String id = Integer.toString(nextId++);
		patient.setId(id);
		patients.put(id, patient);
		return id;
	}

	private void headers(HttpServletRequest rq) {
		if (rq.getHeader("Authorization") != null) authorizations.add(rq.getHeader("Authorization"));
		if (rq.getHeader("X-Test") != null) testHeaders.add(rq.getHeader("X-Test"));
	}

	private static boolean has(Patient p, String system, String value) {
		return p.getIdentifier().stream().anyMatch(i -> (system == null || system.equals(i.getSystem())) && value.equals(i.getValue()));
	}

	private Patient byIdentifier(String conditional) {
		// conditional URL as Patient?identifier=system|value
		String token = java.net.URLDecoder.decode(conditional.substring(conditional.indexOf("identifier=") + 11), java.nio.charset.StandardCharsets.UTF_8);
		String[] sv = token.split("\\|", 2);
		return patients.values().stream().filter(p -> has(p, sv[0], sv[1])).findFirst().orElse(null);
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}

	public class PatientProvider implements IResourceProvider {

		@Override
		public Class<? extends IBaseResource> getResourceType() {
			return Patient.class;
		}

		@Read
		public Patient read(@IdParam IdType id, HttpServletRequest rq) {
			headers(rq);
			Patient p = patients.get(id.getIdPart());
			if (p == null) throw new ResourceNotFoundException(id);
			return p;
		}

		@Search
		public List<Patient> search(@OptionalParam(name = Patient.SP_IDENTIFIER) TokenParam identifier, @OptionalParam(name = Patient.SP_FAMILY) StringParam family,
				@OptionalParam(name = Patient.SP_GIVEN) StringParam given, HttpServletRequest rq) {
			headers(rq);
			List<Patient> result = new ArrayList<>();
			for (Patient p : patients.values()) {
				if (identifier != null && !has(p, identifier.getSystem(), identifier.getValue())) continue;
				if (family != null && !p.getNameFirstRep().getFamily().toLowerCase().startsWith(family.getValue().toLowerCase())) continue;
				if (given != null && !p.getNameFirstRep().getGivenAsSingleString().toLowerCase().startsWith(given.getValue().toLowerCase())) continue;
				result.add(p);
			}
			return result;
		}

		@Update
		public MethodOutcome update(@IdParam IdType id, @ResourceParam Patient patient, @ConditionalUrlParam String conditional) {
			Patient old = conditional != null ? byIdentifier(conditional) : patients.get(id.getIdPart());
			if (old == null) {
				add(patient);
				return new MethodOutcome(patient.getIdElement(), true).setResource(patient);
			}
			patient.setId(old.getIdElement().getIdPart());
			patients.put(old.getIdElement().getIdPart(), patient);
			return new MethodOutcome(patient.getIdElement(), false).setResource(patient);
		}

		@Delete
		public MethodOutcome delete(@IdParam IdType id, @ConditionalUrlParam String conditional) {
			Patient old = conditional != null ? byIdentifier(conditional) : patients.get(id.getIdPart());
			OperationOutcome oo = new OperationOutcome();
			if (old == null) {
				oo.addIssue().setSeverity(OperationOutcome.IssueSeverity.ERROR).setCode(OperationOutcome.IssueType.NOTFOUND).setDiagnostics("no such patient");
			} else {
				patients.remove(old.getIdElement().getIdPart());
				oo.addIssue().setSeverity(OperationOutcome.IssueSeverity.INFORMATION).setCode(OperationOutcome.IssueType.INFORMATIONAL).setDiagnostics("deleted");
			}
			return new MethodOutcome().setOperationOutcome(oo);
		}

		@Operation(name = "$ihe-pix", idempotent = true)
		public Parameters pix(@OperationParam(name = "sourceIdentifier") StringType sourceIdentifier, @OperationParam(name = "targetSystem") StringType targetSystem,
				HttpServletRequest rq) {
			headers(rq);
			String[] sv = sourceIdentifier.getValue().split("\\|", 2);
			Patient p = patients.values().stream().filter(x -> has(x, sv[0], sv[1])).findFirst().orElse(null);
			if (p == null) {
				OperationOutcome oo = new OperationOutcome();
				oo.addIssue().setSeverity(OperationOutcome.IssueSeverity.ERROR).setCode(OperationOutcome.IssueType.NOTFOUND).setDiagnostics("sourceIdentifier Patient Identifier not found");
				throw new ResourceNotFoundException("sourceIdentifier Patient Identifier not found", oo);
			}
			Parameters out = new Parameters();
			for (Identifier i : p.getIdentifier()) {
				if (has(p, sv[0], sv[1]) && sv[0].equals(i.getSystem()) && sv[1].equals(i.getValue())) continue;
				if (targetSystem != null && !targetSystem.getValue().equals(i.getSystem())) continue;
				out.addParameter().setName("targetIdentifier").setValue(i.copy());
			}
			out.addParameter().setName("targetId").setValue(new org.hl7.fhir.r4.model.Reference("Patient/" + p.getIdElement().getIdPart()));
			return out;
		}
	}

	public class SubscriptionProvider implements IResourceProvider {

		@Override
		public Class<? extends IBaseResource> getResourceType() {
			return Subscription.class;
		}

		@Create
		public synchronized MethodOutcome create(@ResourceParam Subscription subscription) {
			String id = "s" + nextId++;
			subscription.setId(id);
			subscriptions.put(id, subscription);
			return new MethodOutcome(new IdType("Subscription", id), true);
		}

		@Update
		public MethodOutcome update(@IdParam IdType id, @ResourceParam Subscription subscription) {
			subscriptions.put(id.getIdPart(), subscription);
			return new MethodOutcome(id, false);
		}

		@Delete
		public MethodOutcome delete(@IdParam IdType id) {
			if (subscriptions.remove(id.getIdPart()) == null) throw new ResourceNotFoundException(id);
			return new MethodOutcome();
		}
	}

	public class TransactionProvider {

		@Transaction
		public Bundle transaction(@TransactionParam Bundle bundle) {
			transactions.add(bundle);
			Bundle rsp = new Bundle().setType(Bundle.BundleType.TRANSACTIONRESPONSE);
			for (Bundle.BundleEntryComponent e : bundle.getEntry()) {
				if (e.getResource() instanceof Patient) {
					add((Patient) e.getResource());
				}
				rsp.addEntry().getResponse().setStatus("201 Created");
			}
			return rsp;
		}
	}
}
