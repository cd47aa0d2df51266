/*
 * Serves an in-memory FHIR R4 provider directory through a HAPI RestfulServer mounted at /fhir in
 * an embedded Jetty on a free loopback port. The three resource providers search the public lists
 * at each request, so resources added by a test after construction are found. Matching uses two
 * static helpers. Results are kept by a memory paging provider, so a bundle's next and previous
 * links point to result sets held on the server. url() gives clients the address once the
 * constructor has started the server.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.rest.annotation.IncludeParam;
import ca.uhn.fhir.rest.annotation.OptionalParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.param.ReferenceParam;
import ca.uhn.fhir.rest.param.StringParam;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.server.FifoMemoryPagingProvider;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.RestfulServer;
import ca.uhn.fhir.rest.server.exceptions.InternalErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.PractitionerRole;
import org.hl7.fhir.r4.model.Resource;

/**
 * Test support: an HPD (FHIR R4 provider directory) on 127.0.0.1 (free port), a HAPI plain server
 * over in-memory Organizations, Practitioners and PractitionerRoles: search by identifier and name,
 * roles by organization, practitioner and identifier with their references included, paged.
 */
public class HpdStandIn implements AutoCloseable {

	/**
	 * Filled by the test and read by the providers on server threads at each search.
	 */
	public final List<Organization> organizations = new ArrayList<>();
	public final List<Practitioner> practitioners = new ArrayList<>();
	public final List<PractitionerRole> roles = new ArrayList<>();
	/** While set, a role search fails with a server error. */
	public volatile boolean rolesFail = false;
	private final Server server;

	public HpdStandIn() throws Exception {
		RestfulServer restful = new RestfulServer(FhirContext.forR4());
		restful.setResourceProviders(new OrganizationProvider(), new PractitionerProvider(), new RoleProvider());
		// Holds the 10 most recent result sets in memory, and the paging links of a bundle resolve
		// against them.
		restful.setPagingProvider(new FifoMemoryPagingProvider(10));
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 picks a free port; url() reads the bound one back from the connector.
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

	@Override
	public void close() throws Exception {
		server.stop();
	}

	/**
	 * A null token matches anything. A null system accepts any system, and a null or empty value
	 * any value. For example, system ORG_ID with value "ORG2" matches only o2's identifier.
	 */
	private static boolean matches(List<Identifier> identifiers, TokenParam token) {
		if (token == null)
			return true;
		for (Identifier identifier : identifiers)
			if ((token.getSystem() == null || token.getSystem().equals(identifier.getSystem()))
					&& (token.getValue() == null || token.getValue().isEmpty() || token.getValue().equals(identifier.getValue())))
				return true;
		return false;
	}

	/**
	 * A null parameter accepts every reference. Otherwise only the id parts are compared, so
	 * "Practitioner/p1" matches a parameter whose id part is "p1".
	 */
	private static boolean refers(org.hl7.fhir.r4.model.Reference reference, ReferenceParam param) {
		return param == null || reference.getReferenceElement().getIdPart().equals(param.getIdPart());
	}

	public class OrganizationProvider implements IResourceProvider {
		@Override
		public Class<? extends IBaseResource> getResourceType() {
			return Organization.class;
		}

		@Search
		public List<Organization> search(@OptionalParam(name = "identifier") TokenParam identifier, @OptionalParam(name = "name") StringParam name) {
			List<Organization> found = new ArrayList<>();
			// The name must be a case-insensitive prefix of the organization's name, so "klinikum"
			// matches all three test organizations.
			for (Organization organization : organizations)
				if (matches(organization.getIdentifier(), identifier)
						&& (name == null || organization.getName().toLowerCase().startsWith(name.getValue().toLowerCase())))
					found.add(organization);
			return found;
		}
	}

	public class PractitionerProvider implements IResourceProvider {
		@Override
		public Class<? extends IBaseResource> getResourceType() {
			return Practitioner.class;
		}

		@Search
		public List<Practitioner> search(@OptionalParam(name = "identifier") TokenParam identifier) {
			List<Practitioner> found = new ArrayList<>();
			for (Practitioner practitioner : practitioners)
				if (matches(practitioner.getIdentifier(), identifier))
					found.add(practitioner);
			return found;
		}
	}

	public class RoleProvider implements IResourceProvider {
		@Override
		public Class<? extends IBaseResource> getResourceType() {
			return PractitionerRole.class;
		}

		@Search
		public List<PractitionerRole> search(@OptionalParam(name = "organization") ReferenceParam organization,
				@OptionalParam(name = "practitioner") ReferenceParam practitioner, @OptionalParam(name = "identifier") TokenParam identifier,
				@IncludeParam(allow = {"PractitionerRole:practitioner", "PractitionerRole:organization"}) Set<Include> includes) {
			// rolesFail is volatile, so a change made by the test thread is seen by the server
			// thread handling this search.
			if (rolesFail)
				throw new InternalErrorException("directory unavailable");
			List<PractitionerRole> found = new ArrayList<>();
			for (PractitionerRole role : roles)
				if (refers(role.getOrganization(), organization) && refers(role.getPractitioner(), practitioner) && matches(role.getIdentifier(), identifier)) {
					// Attaches the referenced Practitioner and Organization to the role's
					// references, from which a requested include can add them to the bundle. This
					// changes the shared role objects in place.
					role.getPractitioner().setResource(find(practitioners, role.getPractitioner().getReferenceElement().getIdPart()));
					role.getOrganization().setResource(find(organizations, role.getOrganization().getReferenceElement().getIdPart()));
					found.add(role);
				}
			return found;
		}
	}

	/**
	 * Linear search by id part. It returns null when no resource has that id, which leaves the
	 * reference without a resource.
	 */
	private static Resource find(List<? extends Resource> resources, String id) {
		for (Resource resource : resources)
			if (resource.getIdElement().getIdPart().equals(id))
				return resource;
		return null;
	}
}
