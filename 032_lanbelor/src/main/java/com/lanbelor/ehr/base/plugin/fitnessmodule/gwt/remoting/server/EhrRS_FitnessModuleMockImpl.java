/*
 * Plain GWT RPC servlet implementing the fitness contract without an EHR session: two calls return
 * a configured or fixed string. Fitness data is fetched by appending the request's URL fragment to
 * an endpoint, taken from the FitnessEndpoint init parameter or a built-in default, and reading
 * the body of a direct HTTP request once the composed URL passes a containment check.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Objects;

public class EhrRS_FitnessModuleMockImpl extends RemoteServiceServlet implements EhrRS_FitnessModule {

	private static final long serialVersionUID = 5078236814346567931L;

	public FitnessModuleRsp doSomeThing(FitnessModuleRq rq) throws EhrException {
		// Echoes the configured endpoint back and passes null when the init parameter is absent.
		return new FitnessModuleRsp(getServletContext().getInitParameter("FitnessEndpoint"));
	}
	
	public FitnessModuleRsp doSomeThingElse(FitnessModuleRq rq) throws EhrException{
		return new FitnessModuleRsp("DoSomeThingElse_Mock_Data");
	}

	@Override
	public FitnessDataRsp getFitnessData(FitnessDataRq rq) throws Exception {
		FitnessDataRsp rsp = new FitnessDataRsp();
		rsp.setDatatype(rq.getDatatype());
		// Only the datatype and the URL fragment are read from the request; the fragment goes out
		// as a GET with no body.
		rsp.setFitnessDataJSON(queryServer(rq.getRequestURL(), null, "GET"));
		return rsp;
	}

	public String loadOverview(String input) throws Exception {
		return this.queryServer(input, null, "GET");
	}

	private String queryServer(String url, String rq, String method) throws Exception {
		// the "FitnessEndpoint" init parameter overrides the default endpoint
		String endpoint = "http://cdr-server.example:8281/CDR/REST/Observation";
		if (getServletContext().getInitParameter("FitnessEndpoint") != null) {
			endpoint = getServletContext().getInitParameter("FitnessEndpoint");
		}
		// Plain concatenation: '/123' yields '.../Observation/123', while '?patient=7' keeps the
		// endpoint path and only adds a query.
		String query = endpoint + url;
		System.out.println("\n\n\nQUERY: "+query+"\n\n\n");
		checkWithinEndpoint(endpoint, query);
		
		HttpURLConnection uc = (HttpURLConnection)new URL(query).openConnection();
		uc.setRequestMethod(method);
		uc.setDoInput(true);
		// A GET with a body is rejected before any output stream is opened.
		if (rq != null){
			if (method.equals("GET"))
				throw new Exception("http GET method cannot be used with JSON request object");
			uc.setDoOutput(true);
			uc.getOutputStream().write(rq.getBytes());
			uc.getOutputStream().close();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileSystemUtil.copyInOut(uc.getInputStream(), out);
		if (uc.getResponseCode() != 200) throw new Exception("HTTP status :"+uc.getResponseCode()+" / "+uc.getResponseMessage());
		return (new String(out.toByteArray()));
	}

	/**
	 * Throws unless scheme, host, port and user info match the endpoint, the path starts with the
	 * endpoint path, and no segment is '..'. For example, '/../Admin' passes the prefix test but
	 * fails on its '..' segment.
	 */
	private static void checkWithinEndpoint(String endpointUrl, String targetUrl) throws Exception {
		URL base = new URL(endpointUrl);
		URL target = new URL(targetUrl);
		if (!base.getProtocol().equalsIgnoreCase(target.getProtocol())
				|| !base.getHost().equalsIgnoreCase(target.getHost())
				|| base.getPort() != target.getPort()
				|| !Objects.equals(base.getUserInfo(), target.getUserInfo())
				|| !target.getPath().startsWith(base.getPath()))
			throw new Exception("Request URL is outside of the configured endpoint: "+targetUrl);
		// Decoding sits between two backslash replacements, so encoded dots and backslashes
		// ('%2e%2e', '%5c') are caught as well.
		String path = URLDecoder.decode(target.getPath().replace('\\', '/'), "UTF-8");
		for (String segment : path.replace('\\', '/').split("/")) {
			if (segment.equals(".."))
				throw new Exception("Request URL is outside of the configured endpoint: "+targetUrl);
		}
	}
}
