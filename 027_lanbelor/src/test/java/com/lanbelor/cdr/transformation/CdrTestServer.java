package com.lanbelor.cdr.transformation;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.annotation.Delete;
import ca.uhn.fhir.rest.annotation.IdParam;
import ca.uhn.fhir.rest.annotation.Read;
import ca.uhn.fhir.rest.annotation.ResourceParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.annotation.Transaction;
import ca.uhn.fhir.rest.annotation.TransactionParam;
import ca.uhn.fhir.rest.annotation.Update;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.RestfulServer;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hl7.fhir.dstu3.model.Binary;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.CodeSystem;
import org.hl7.fhir.dstu3.model.Composition;
import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.ListResource;
import org.hl7.fhir.dstu3.model.Observation;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.PractitionerRole;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.ValueSet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test support: the clinical data repository the transformation writes to, a HAPI FHIR (DSTU3) plain
 * server on 127.0.0.1 (free port) with in-memory resources. Like the CDR it searches by element
 * paths of the resource JSON, ignoring case ("identifier.value=...", ":contains", ":missing", ge/le/gt/lt prefixes,
 * "," for alternatives), and it runs batches and transactions of PUT, GET and DELETE entries.
 */
public class CdrTestServer implements AutoCloseable {

	public final Map<String, Map<String, Resource>> store = new LinkedHashMap<>();
	private final FhirContext ctx = FhirContext.forDstu3();
	private final Server server;

	public CdrTestServer() throws Exception {
		RestfulServer restful = new RestfulServer(ctx);
		List<IResourceProvider> providers = new ArrayList<>();
		for (Class<? extends Resource> c : List.of(DocumentReference.class, DocumentManifest.class, ListResource.class, Binary.class, Patient.class,
				Practitioner.class, PractitionerRole.class, Composition.class, Observation.class, org.hl7.fhir.dstu3.model.AllergyIntolerance.class, CodeSystem.class, ValueSet.class))
			providers.add(new Provider(c));
		restful.setResourceProviders(providers);
		restful.registerProvider(new TransactionProvider());
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(restful), "/cdr/*");
		server.setHandler(context);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/cdr";
	}

	public synchronized List<Resource> all(String type) {
		return new ArrayList<>(store.computeIfAbsent(type, k -> new LinkedHashMap<>()).values());
	}

	synchronized Resource put(String type, String id, Resource r) {
		Map<String, Resource> m = store.computeIfAbsent(type, k -> new LinkedHashMap<>());
		Resource old = m.get(id);
		int version = old != null && old.getMeta().getVersionId() != null ? Integer.parseInt(old.getMeta().getVersionId()) + 1 : 1;
		r.setId(new IdType(type, id, Integer.toString(version)));
		r.getMeta().setVersionId(Integer.toString(version));
		r.getMeta().setLastUpdated(new Date());
		m.put(id, r);
		return r;
	}

	synchronized Resource get(String type, String id) {
		return store.computeIfAbsent(type, k -> new LinkedHashMap<>()).get(id);
	}

	synchronized boolean delete(String type, String id) {
		return store.computeIfAbsent(type, k -> new LinkedHashMap<>()).remove(id) != null;
	}

	synchronized List<Resource> search(String type, Map<String, String[]> params) {
		List<Resource> result = new ArrayList<>();
		for (Resource r : all(type)) {
			JSONObject json = new JSONObject(ctx.newJsonParser().encodeResourceToString(r));
			boolean ok = true;
			for (Map.Entry<String, String[]> p : params.entrySet()) {
				if (p.getKey().startsWith("_") && !p.getKey().equals("_id")) continue;
				for (String v : p.getValue()) ok &= matches(json, p.getKey(), v);
			}
			if (ok) result.add(r);
		}
		return result;
	}

	private static boolean matches(JSONObject json, String param, String value) {
		String path = param, modifier = null;
		if (param.contains(":")) {
			path = param.substring(0, param.indexOf(':'));
			modifier = param.substring(param.indexOf(':') + 1);
		}
		if (path.equals("_id")) path = "id";
		List<String> leaves = new ArrayList<>();
		collect(json, path.split("\\."), 0, leaves);
		if ("missing".equals(modifier)) return Boolean.parseBoolean(value) == leaves.isEmpty();
		for (String alternative : value.split(",")) {
			for (String leaf : leaves) {
				if ("contains".equals(modifier) ? leaf.contains(alternative) : compare(leaf, alternative)) return true;
			}
		}
		return false;
	}

	private static boolean compare(String leaf, String v) {
		if (v.length() > 2 && v.substring(0, 2).matches("ge|le|gt|lt|eq") && Character.isDigit(v.charAt(2))) {
			int c = leaf.compareTo(v.substring(2));
			switch (v.substring(0, 2)) {
				case "ge": return c >= 0 || leaf.startsWith(v.substring(2));
				case "le": return c <= 0 || leaf.startsWith(v.substring(2));
				case "gt": return c > 0;
				case "lt": return c < 0;
				default: return leaf.startsWith(v.substring(2));
			}
		}
		return leaf.equalsIgnoreCase(v);
	}

	private static void collect(Object o, String[] path, int i, List<String> leaves) {
		if (o instanceof JSONArray) {
			for (Object e : (JSONArray) o) collect(e, path, i, leaves);
			return;
		}
		if (i == path.length) {
			if (!(o instanceof JSONObject)) leaves.add(String.valueOf(o));
			return;
		}
		if (o instanceof JSONObject && ((JSONObject) o).has(path[i])) collect(((JSONObject) o).get(path[i]), path, i + 1, leaves);
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}

	public class Provider implements IResourceProvider {

		private final Class<? extends Resource> type;
		private final String name;

		Provider(Class<? extends Resource> type) {
			this.type = type;
			this.name = ctx.getResourceType(type);
		}

		@Override
		public Class<? extends Resource> getResourceType() {
			return type;
		}

		@Read
		public Resource read(@IdParam IdType id) {
			Resource r = get(name, id.getIdPart());
			if (r == null) throw new ResourceNotFoundException(id);
			return r;
		}

		@Update
		public MethodOutcome update(@IdParam IdType id, @ResourceParam String body) {
			boolean created = get(name, id.getIdPart()) == null;
			Resource r = put(name, id.getIdPart(), (Resource) ctx.newJsonParser().parseResource(type, body));
			return new MethodOutcome(r.getIdElement(), created).setResource(r);
		}

		@Delete
		public MethodOutcome delete(@IdParam IdType id) {
			OperationOutcome oo = new OperationOutcome();
			oo.addIssue().setSeverity(OperationOutcome.IssueSeverity.INFORMATION).setCode(OperationOutcome.IssueType.INFORMATIONAL)
					.setDiagnostics(CdrTestServer.this.delete(name, id.getIdPart()) ? "deleted" : "not found");
			return new MethodOutcome().setOperationOutcome(oo);
		}

		@Search(allowUnknownParams = true)
		public List<Resource> search(HttpServletRequest rq) {
			return CdrTestServer.this.search(name, rq.getParameterMap());
		}
	}

	public class TransactionProvider {

		@Transaction
		public Bundle transaction(@TransactionParam Bundle in) {
			Bundle out = new Bundle();
			out.setType(in.getType() == Bundle.BundleType.BATCH ? Bundle.BundleType.BATCHRESPONSE : Bundle.BundleType.TRANSACTIONRESPONSE);
			for (Bundle.BundleEntryComponent e : in.getEntry()) {
				String[] url = e.getRequest().getUrl().split("\\?")[0].split("/");
				Bundle.BundleEntryComponent r = out.addEntry();
				switch (e.getRequest().getMethod()) {
					case PUT:
						r.setResource(put(url[0], url[1], e.getResource()));
						r.getResponse().setStatus("200 OK");
						break;
					case GET:
						Resource found = get(url[0], url[1]);
						if (found != null) r.setResource(found);
						r.getResponse().setStatus(found != null ? "200 OK" : "404 Not Found");
						break;
					case DELETE:
						r.getResponse().setStatus(delete(url[0], url[1]) ? "204 No Content" : "404 Not Found");
						break;
					default:
						r.getResponse().setStatus("405 Method Not Allowed");
				}
			}
			return out;
		}
	}
}
