package com.lanbelor.mxde;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.annotation.IdParam;
import ca.uhn.fhir.rest.annotation.Read;
import ca.uhn.fhir.rest.annotation.Transaction;
import ca.uhn.fhir.rest.annotation.TransactionParam;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.RestfulServer;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Resource;
import org.hl7.fhir.r4.model.ResourceType;

/**
 * Test support: the CDR (and MHD server) the mXDE handlers talk to, a HAPI FHIR R4 plain server on
 * 127.0.0.1 (free port) with in-memory resources: read of every resource type, and transactions of
 * PUT and DELETE entries.
 */
public class CdrR4TestServer implements AutoCloseable {

	/**
	 * Inner maps are created lazily by computeIfAbsent; LinkedHashMap keeps insertion order for
	 * all.
	 */
	public final Map<String, Map<String, Resource>> store = new LinkedHashMap<>();
	private final FhirContext ctx = FhirContext.forR4();
	private final Server server;

	public CdrR4TestServer() throws Exception {
		RestfulServer restful = new RestfulServer(ctx);
		List<IResourceProvider> providers = new ArrayList<>();
		for (ResourceType t : ResourceType.values()) {
			try {
				// R4 names the List model class ListResource, so the enum name alone would not
				// load it; types without a class are skipped.
				providers.add(new Provider(Class.forName("org.hl7.fhir.r4.model." + (t == ResourceType.List ? "ListResource" : t.name())).asSubclass(Resource.class)));
			} catch (ClassNotFoundException e) {
				// no model class for the type
			}
		}
		restful.setResourceProviders(providers);
		restful.registerProvider(new TransactionProvider());
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 picks a free port; url reads back the bound one.
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(restful), "/fhir/*");
		server.setHandler(context);
		server.start();
	}

	public String url() {
		// The one connector added in the constructor is at index 0 and is bound once start has
		// returned.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/fhir";
	}

	public synchronized List<Resource> all(String type) {
		// Returns a copy so the caller can iterate while requests change the store; asking for an
		// unknown type leaves an empty map behind.
		return new ArrayList<>(store.computeIfAbsent(type, k -> new LinkedHashMap<>()).values());
	}

	public synchronized Resource put(String type, String id, Resource r) {
		// The id is set to type and id so that reads return the stored key; a second put with the
		// same id replaces the first resource.
		r.setId(new IdType(type, id));
		store.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(id, r);
		return r;
	}

	public synchronized Resource get(String type, String id) {
		return store.computeIfAbsent(type, k -> new LinkedHashMap<>()).get(id);
	}

	public synchronized void clear() {
		store.clear();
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
			// The context's type name is the store key, so reads look up exactly where put and PUT
			// stored.
			this.name = ctx.getResourceType(type);
		}

		@Override
		public Class<? extends Resource> getResourceType() {
			return type;
		}

		@Read
		public Resource read(@IdParam IdType id) {
			Resource r = get(name, id.getIdPart());
			// An unknown id becomes a not-found response.
			if (r == null) throw new ResourceNotFoundException(id);
			return r;
		}
	}

	public class TransactionProvider {

		@Transaction
		public Bundle transaction(@TransactionParam Bundle in) {
			Bundle out = new Bundle();
			out.setType(Bundle.BundleType.TRANSACTIONRESPONSE);
			for (Bundle.BundleEntryComponent e : in.getEntry()) {
				// The query part is cut off and the rest is split on slashes, so "Patient/7?x=1"
				// gives type "Patient" and id "7".
				String[] url = e.getRequest().getUrl().split("\\?")[0].split("/");
				Bundle.BundleEntryComponent r = out.addEntry();
				switch (e.getRequest().getMethod()) {
					case PUT:
						// Each PUT stores the entry's resource and answers 200 OK, whether the id
						// is new or existing.
						put(url[0], url[1], e.getResource());
						r.getResponse().setStatus("200 OK");
						break;
					case DELETE:
						synchronized (CdrR4TestServer.this) {
							// 204 when an entry was removed, 404 when no entry was stored under
							// that id; the lock is the same one the store methods use.
							r.getResponse().setStatus(store.computeIfAbsent(url[0], k -> new LinkedHashMap<>()).remove(url[1]) != null ? "204 No Content" : "404 Not Found");
						}
						break;
					default:
						// Any other method gets 405 for its own entry, while the other entries are
						// still processed.
						r.getResponse().setStatus("405 Method Not Allowed");
				}
			}
			return out;
		}
	}
}
