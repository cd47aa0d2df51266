package com.lanbelor.hsb;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.annotation.Create;
import ca.uhn.fhir.rest.annotation.RequiredParam;
import ca.uhn.fhir.rest.annotation.ResourceParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.annotation.Transaction;
import ca.uhn.fhir.rest.annotation.TransactionParam;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.RestfulServer;
import ca.uhn.fhir.rest.server.exceptions.UnprocessableEntityException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.instance.model.api.IBaseResource;

/**
 * Test support: the PIX and MHD FHIR (DSTU3) endpoints the Health Service Bus talks to, HAPI FHIR plain servers on
 * 127.0.0.1 (free ports) with in-memory providers. The PIX creates patients (or answers 422 with an OperationOutcome
 * when rejecting is set) and finds them by identifier; the MHD keeps each transaction Bundle and answers 201 per entry.
 */
class FhirEndpoints implements AutoCloseable {

	static final FhirContext CTX = FhirContext.forDstu3();

	final List<Patient> patients = new CopyOnWriteArrayList<>();
	final List<Bundle> submissions = new CopyOnWriteArrayList<>();
	volatile boolean rejectPatients = false;
	final String pixUrl;
	final String mhdUrl;
	private final Server server = new Server();

	FhirEndpoints() throws Exception {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		RestfulServer pix = new RestfulServer(CTX);
		pix.setResourceProviders(new PatientProvider());
		RestfulServer mhd = new RestfulServer(CTX);
		mhd.registerProvider(new MhdProvider());
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(pix), "/pix/*");
		context.addServlet(new ServletHolder(mhd), "/mhd/*");
		server.setHandler(context);
		server.start();
		String base = "http://127.0.0.1:" + connector.getLocalPort();
		pixUrl = base + "/pix";
		mhdUrl = base + "/mhd";
	}

	public class PatientProvider implements IResourceProvider {

		@Override
		public Class<? extends IBaseResource> getResourceType() {
			return Patient.class;
		}

		@Create
		public MethodOutcome create(@ResourceParam Patient patient) {
			if (rejectPatients) {
				OperationOutcome oo = new OperationOutcome();
				oo.addIssue().setSeverity(OperationOutcome.IssueSeverity.ERROR).setCode(OperationOutcome.IssueType.BUSINESSRULE).setDiagnostics("patient rejected");
				throw new UnprocessableEntityException("patient rejected", oo);
			}
			MethodOutcome outcome = new MethodOutcome();
			patient.setId(new IdType("Patient", "" + (patients.size() + 1)));
			patients.add(patient);
			outcome.setId(patient.getIdElement());
			return outcome;
		}

		@Search
		public List<Patient> search(@RequiredParam(name = Patient.SP_IDENTIFIER) TokenParam identifier) {
			List<Patient> found = new ArrayList<>();
			for (Patient p : patients)
				for (Identifier i : p.getIdentifier())
					if (identifier.getValue().equals(i.getValue()) && (identifier.getSystem() == null || identifier.getSystem().equals(i.getSystem()))) {
						found.add(p);
						break;
					}
			return found;
		}
	}

	public class MhdProvider {

		@Transaction
		public Bundle transaction(@TransactionParam Bundle bundle) {
			submissions.add(bundle);
			Bundle rsp = new Bundle().setType(Bundle.BundleType.TRANSACTIONRESPONSE);
			int n = 0;
			for (Bundle.BundleEntryComponent entry : bundle.getEntry())
				rsp.addEntry().getResponse().setStatus("201 Created").setLocation(entry.getResource().fhirType() + "/" + (++n));
			return rsp;
		}
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
