package com.lanbelor.fhir.client;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.apache.ApacheRestfulClientFactory;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.interceptor.SimpleRequestHeaderInterceptor;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.security.ssl.CustomSSLSocketFactory;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;

/**
 * A FHIR context whose generic clients can use TLS of an SSL configuration, a fixed encoding and a
 * security token. Settings apply to the clients created after they are set.
 */
public class CustomFhirContext extends FhirContext {

	private EncodingEnum encoding = null;

	public CustomFhirContext(FhirVersionEnum version) {
		super(version);
	}

	/**
	 * Makes the clients connect with the key store, trust store and TLS version of the
	 * configuration. A null configuration leaves the JVM's default TLS set-up.
	 */
	public void setSSLContext(SSLConfig sslConfig) throws Exception {
		if (sslConfig == null) {
			return;
		}
		ApacheRestfulClientFactory factory = (ApacheRestfulClientFactory) getRestfulClientFactory();
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(factory.getConnectTimeout())
				.setSocketTimeout(factory.getSocketTimeout())
				.setConnectionRequestTimeout(factory.getConnectionRequestTimeout())
				.build();
		factory.setHttpClient(HttpClients.custom()
				.setSSLSocketFactory(new SSLConnectionSocketFactory(new CustomSSLSocketFactory(sslConfig), SSLConnectionSocketFactory.getDefaultHostnameVerifier()))
				.setDefaultRequestConfig(requestConfig)
				.build());
	}

	/**
	 * The encoding the clients ask for and send (null: HAPI's default).
	 */
	public void setEncoding(EncodingEnum encoding) {
		this.encoding = encoding;
	}

	/**
	 * A parser of the set encoding: JSON for JSON, else (null included) XML.
	 */
	public IParser newParser() {
		return encoding == EncodingEnum.JSON ? newJsonParser() : newXmlParser();
	}

	@Override
	public IGenericClient newRestfulGenericClient(String serverBase) {
		IGenericClient client = super.newRestfulGenericClient(serverBase);
		if (encoding != null) {
			client.setEncoding(encoding);
		}
		return client;
	}

	/**
	 * A client that sends the token (when not null) in the Authorization header of each request.
	 */
	public IGenericClient newRestfulGenericClient(String serverBase, TokenHolder token) {
		IGenericClient client = newRestfulGenericClient(serverBase);
		if (token != null) {
			client.registerInterceptor(new SimpleRequestHeaderInterceptor("Authorization", token.authorizationHeader()));
		}
		return client;
	}
}
