package com.lanbelor.fhir.client;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.interceptor.AdditionalRequestHeadersInterceptor;
import ca.uhn.fhir.rest.client.interceptor.SimpleRequestHeaderInterceptor;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A FHIR server the configuration names (element "FhirClient"): its endpoint (the WSE child), the
 * client name (attribute "name", empty for the default client of a plug-in) and the FHIR version
 * (attribute "fhirVersion", default R4). Creates HAPI generic clients for it and adds the
 * interceptors the callers ask for.
 */
public class FhirClient extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("FhirClient", FhirClient.class, "A FHIR server called with a HAPI generic client");
		WSE.init();
	}

	private transient CustomFhirContext context = null;

	public FhirClient() {
	}

	public static void init() {
	}

	/**
	 * The client name (attribute "name").
	 */
	public String getClientName() {
		return getAttrVal("name");
	}

	/**
	 * The endpoint (the WSE child), null when none is configured.
	 */
	public WSE getEndpoint() {
		if (getChilds() != null) {
			for (COB child : getChilds()) {
				if (child instanceof WSE) {
					return (WSE) child;
				}
			}
		}
		return null;
	}

	/**
	 * The context of this server's FHIR version, made once: it skips the capability statement check
	 * and, for a secure endpoint, uses the endpoint's client TLS configuration (an unusable one throws
	 * IllegalStateException).
	 */
	public synchronized CustomFhirContext getContext() {
		if (context == null) {
			CustomFhirContext ctx = new CustomFhirContext(FhirVersionEnum.valueOf(getAttrVal("fhirVersion", FhirVersionEnum.R4.name())));
			ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
			WSE endpoint = getEndpoint();
			if (endpoint != null && endpoint.isSecure()) {
				try {
					ctx.setSSLContext(endpoint.sslConfig(SSLConfigType.Client));
				} catch (Exception e) {
					throw new IllegalStateException("TLS configuration of the FhirClient " + buildCfgHierarchyInfo() + " unusable", e);
				}
			}
			context = ctx;
		}
		return context;
	}

	/**
	 * A new generic client for the endpoint's address.
	 */
	public IGenericClient createClient() throws Exception {
		WSE endpoint = getEndpoint();
		if (endpoint == null) {
			throw new IllegalStateException("No WSE configured for the FhirClient " + buildCfgHierarchyInfo());
		}
		return getContext().newRestfulGenericClient(endpoint.url());
	}

	/**
	 * Logs each request and response of the client to the STL at DEBUG, described with the given
	 * name.
	 */
	public IGenericClient registerCustomClientInterceptor(IGenericClient iclient, final String name, final STL stl) {
		iclient.registerInterceptor(new IClientInterceptor() {
			@Override
			public void interceptRequest(IHttpRequest theRequest) {
				try {
					StringBuilder sb = new StringBuilder(theRequest.getHttpVerbName()).append(' ').append(theRequest.getUri()).append('\n');
					appendHeaders(sb, theRequest.getAllHeaders());
					String body = theRequest.getRequestBodyFromStream();
					if (body != null) {
						sb.append(body);
					}
					stl.addContent(STLLevel.DEBUG, new STLContentByteArray(sb.toString().getBytes(StandardCharsets.UTF_8), name + " fhir request"));
				} catch (IOException e) {
					throw new RuntimeException("An error happened when logging the request!", e);
				}
			}

			@Override
			public void interceptResponse(IHttpResponse theResponse) throws IOException {
				StringBuilder sb = new StringBuilder("status: ").append(theResponse.getStatus()).append('\n');
				appendHeaders(sb, theResponse.getAllHeaders());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				// buffered, so that the client still reads the body after it was logged
				theResponse.bufferEntity();
				try (InputStream in = theResponse.readEntity()) {
					if (in != null) {
						in.transferTo(out);
					}
				}
				stl.addContent(STLLevel.DEBUG, new STLContentByteArray(out.toByteArray(), name + " fhir response"));
			}
		});
		return iclient;
	}

	private static void appendHeaders(StringBuilder sb, Map<String, List<String>> headers) {
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			sb.append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append('\n');
		}
	}

	/**
	 * Sends the token in the Authorization header under the given scheme (as "IHE-SAML").
	 */
	public IGenericClient registerBearerTokenAuthInterceptop(IGenericClient iclient, String token, String tokenType) {
		iclient.registerInterceptor(new SimpleRequestHeaderInterceptor("Authorization", tokenType + " " + token));
		return iclient;
	}

	/**
	 * Adds the endpoint's active connection properties that are no payload as HTTP headers, their
	 * values taken now from the input data.
	 */
	public IGenericClient registerAdditionRequestHeaderInterceptor(IGenericClient iclient, Object inputData, STL stl) throws Exception {
		AdditionalRequestHeadersInterceptor interceptor = new AdditionalRequestHeadersInterceptor();
		WSE endpoint = getEndpoint();
		if (endpoint != null) {
			for (WSEConnectProperty property : endpoint.connectionProperties().connectProperties().values()) {
				if (property.active() && !property.isPayload()) {
					String value = property.value(inputData, stl);
					if (value != null) {
						interceptor.addHeaderValue(property.key(), value);
						stl.debug("FhirClient " + getKey() + " adds header " + property.key());
					}
				}
			}
		}
		iclient.registerInterceptor(interceptor);
		return iclient;
	}
}
