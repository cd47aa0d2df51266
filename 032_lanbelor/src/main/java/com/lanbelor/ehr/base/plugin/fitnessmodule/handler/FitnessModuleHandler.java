/*
 * Server-side plugin handler for the fitness module: each operation is exposed as an executor
 * object built from a handle name and this handler, and its exec override delegates to a private
 * implementation that logs to the supplied STLSoap. Callers get the executors through the public
 * getters and run them. Fitness data is fetched by joining the configured endpoint URL with the
 * request's URL fragment and checking that the result stays under the endpoint. The handler then
 * attaches the first SAML assertion the session user holds for that endpoint and reads the HTTP
 * body as a string.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBaseHandlerCallback;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.fitnessmodule.FitnessModuleEBPCfg;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;

public class FitnessModuleHandler extends EhrBasePluginHandler<FitnessModuleEBPCfg> {
	/**
	 * Returned by getHandlerName and also passed to the SusiHttpClient constructor in
	 * createHttpConnectionSusi.
	 */
	public final static String HANDLER_NAME = "FitnessModuleHandler";
	
	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.EhrBasePluginHandler#getHandlerName()
	 */
	protected String getHandlerName() {
		return HANDLER_NAME;
	}
	
	//######################### AOP for doSomething #########################
	/**
	 * <p>handle name for envelope execution</p> 
	 */
	private final static String HANDLE_SOMETHING = "doSomething";
	
	/**
	 * <p>Envelope execution</p> 
	 */
	private SHandlerExecRspRqUsrObj<FitnessModuleRsp, FitnessModuleRq, EhrBaseHandlerCallback<String, Integer>> _doSomethingExec = new SHandlerExecRspRqUsrObj<FitnessModuleRsp, FitnessModuleRq, EhrBaseHandlerCallback<String, Integer>>(this, HANDLE_SOMETHING) {
		@Override
		protected FitnessModuleRsp exec(FitnessModuleRq rq, EhrBaseHandlerCallback<String, Integer> handleData, STLSoap soap) throws Exception {
			return _doSomething(rq, handleData, soap);
		}
	};

	/**
	 * Returns the same executor on every call; it is created once per handler instance during
	 * field initialisation.
	 */
	public SHandlerExecRspRqUsrObj<FitnessModuleRsp, FitnessModuleRq, EhrBaseHandlerCallback<String, Integer>> getDoSomethingExec() { return _doSomethingExec; } 
	
	/**
	 * <p>Envelope implementation</p> 
	 * 
	 * @param rq
	 * @param handleData
	 * @param soap
	 * @return
	 * @throws EhrException
	 */
	private FitnessModuleRsp _doSomething(FitnessModuleRq rq, EhrBaseHandlerCallback<String, Integer> handleData, STLSoap soap) throws EhrException {
		soap.info("FitnessModuleHandler -> ############ doSomething ############ rq :"+rq);
		// Reads callback value 0 and casts it to String; a value of another type throws
		// ClassCastException before any response is built.
		String callBackData = (String) handleData.getCallBackValue(0);
		// String concatenation turns a null callback value into the literal text null rather than
		// failing.
		FitnessModuleRsp rsp = new FitnessModuleRsp("some RSP from FitnessModuleHandler, "+callBackData);	
		return rsp;
	}
	//######################################################################
	
	//######################### AOP for doSomethingElse #########################
	/**
	 * <p>handle name for envelope execution</p> 
	 */
	public final static String HANDLE_SOMETHING_ELSE = "doSomethingElse";
	
	/**
	 * <p>Envelope execution</p> 
	 */
	private SHandlerExecRspRq<FitnessModuleRsp, FitnessModuleRq> _doSomethingElseExec = new SHandlerExecRspRq<FitnessModuleRsp, FitnessModuleRq>(this, HANDLE_SOMETHING_ELSE) {
		@Override
		protected FitnessModuleRsp exec(FitnessModuleRq rq, STLSoap soap) throws Exception {
			return _doSomethingElse(rq, soap);
		}
	};

	public SHandlerExecRspRq<FitnessModuleRsp, FitnessModuleRq> getDoSomethingElseExec() { return _doSomethingElseExec; } 
	
	/**
	 * <p>Envelope implementation</p> 
	 * 
	 * @param rq
	 * @param soap
	 * @return
	 * @throws EhrException
	 */
	private FitnessModuleRsp _doSomethingElse(FitnessModuleRq rq, STLSoap soap) throws EhrException {
		soap.info("FitnessModuleHandler -> ############ doSomethingElse ############ rq :"+rq);
		// Returns a fixed message; the request is only logged.
		FitnessModuleRsp rsp = new FitnessModuleRsp("some RSP from FitnessModuleHandler");	
		return rsp;
	}
	//######################################################################
	
	//######################### AOP for getTestData #########################
	/**
	 * <p>handle name for envelope execution</p> 
	 */
	public final static String HANDLE_GETTESTDATA = "getTestData";
	
	/**
	 * <p>Envelope execution</p> 
	 */
	private SHandlerExecRspRq<FitnessModuleRsp, FitnessModuleRq> _getTestData = new SHandlerExecRspRq<FitnessModuleRsp, FitnessModuleRq>(this, HANDLE_GETTESTDATA) {
		@Override
		protected FitnessModuleRsp exec(FitnessModuleRq rq, STLSoap soap) throws Exception {
			return _getTestData(rq, soap);
		}
	};

	/**
	 * Despite its name this returns the executor, not test data; running it yields the fixed
	 * response below.
	 */
	public SHandlerExecRspRq<FitnessModuleRsp, FitnessModuleRq> getTestData() { return _getTestData; } 
	
	/**
	 * <p>Envelope implementation</p> 
	 * 
	 * @param rq
	 * @param soap
	 * @return
	 * @throws EhrException
	 */
	private FitnessModuleRsp _getTestData(FitnessModuleRq rq, STLSoap soap) throws EhrException {
		soap.info("FitnessModuleHandler -> ############ getTestData ############ rq :"+rq);
		// Fixed sample response: the same message as doSomethingElse plus hard-coded name fields.
		FitnessModuleRsp rsp = new FitnessModuleRsp("some RSP from FitnessModuleHandler");
		rsp.setFirstname("Paul");
		rsp.setLastname("Paulson");
		return rsp;
	}
	//######################################################################
	
	
	//######################### AOP for getFitnessData #########################
	
	private SHandlerExecRspRq<FitnessDataRsp, FitnessDataRq> getFitnessDataExec = new SHandlerExecRspRq<FitnessDataRsp, FitnessDataRq>(this, "getFitnessData") {
		@Override
		protected FitnessDataRsp exec(FitnessDataRq rq, STLSoap soap) throws Exception {
			// Qualified with the outer instance so the call explicitly targets the handler's
			// private method from inside the anonymous executor class.
			return FitnessModuleHandler.this.getFitnessData(rq, soap);
		}
	};

	public SHandlerExecRspRq<FitnessDataRsp, FitnessDataRq> getGetFitnessDataExec() {
		return getFitnessDataExec;
	}
	
	/**
	 * 
	 * @param rq
	 * @param soap
	 * @return
	 * @throws Exception
	 */
	private FitnessDataRsp getFitnessData(FitnessDataRq rq, STLSoap soap) throws Exception {
		// Opens a log part that the finally block closes, so the part ends even when the query
		// throws.
		soap.startPart(this.getClass(), "getFitnessData");
		try {	
			FitnessDataRsp rsp = new FitnessDataRsp();
			rsp.setDatatype(rq.getDatatype());
			// Only the datatype and the URL fragment come from the request; the body argument is
			// null and the method is GET.
			rsp.setFitnessDataJSON(queryServer(rq.getRequestURL(), null, "GET", soap));
			return rsp;
		}
		finally {
			soap.stopActPart();
		}
	}
	
	/**
	 * <p>Uses the external data interface to load the JSON data for a given query</p>
	 * 
	 * @param query
	 * @param rq
	 * @param method
	 * @param log
	 * @return
	 * @throws Exception
	 */
	private String queryServer(String query, String rq, String method, STLSoap log) throws Exception {
		log.startPart(this.getClass(), "queryServer");
		try {
			// The endpoint descriptor and its URL both come from the handler configuration; the
			// descriptor also selects which SAML assertions apply.
			WSE wse = getCfg().getEndpoint();
			String endpointUrl = getCfg().getEndpoint().url();
			EhrSessionBase session = getSession();
			
			EhrBaseUser user = session.getUsr();
			SAMLAssertionContainer samlAssertionContainer = user.getSAMLAssertionContainer();
			String base64Assertion = null;
			// Without a SAML container, or with no assertion for this endpoint, base64Assertion
			// stays null and null is passed on to the connection call; when there are several,
			// only the first is used.
			if (samlAssertionContainer != null) {
				List<WrappedSAMLAssertion> assertions = samlAssertionContainer.assertions4WSE(wse, log);
				if ((assertions != null) && (assertions.size() >= 1)) {
					base64Assertion = assertions.get(0).assertionB64();
				}
			}
			
			log.info("Using configured endpoint: "+endpointUrl);
			log.info("Received query: "+query);
			// The check runs before the wrapped endpoint is built, so a fragment such as
			// '/../admin' throws before any connection opens.
			checkWithinEndpoint(endpointUrl, endpointUrl+query);
			WSEWrapped wseWrapped = new WSEWrapped(wse, endpointUrl+query);
			log.info("Constructed URL: "+endpointUrl+query);
			HttpURLConnection uc = null;
			uc = createHttpConnectionSusi(wseWrapped, base64Assertion, log);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileSystemUtil.copyInOut(uc.getInputStream(), out);
			// getInputStream already throws for 4xx and 5xx statuses, and the body is read before
			// this check, so it only sees other non-200 codes such as 204 or 3xx.
			if (uc.getResponseCode() != 200) throw new Exception("HTTP status :"+uc.getResponseCode()+" / "+uc.getResponseMessage());
			return (new String(out.toByteArray()));
		}
		finally {
			log.stopActPart();
		}		
		
	}
	
	/**
	 * Same containment rule as the servlet variant. With endpoint path '/CDR/REST/Observation',
	 * the fragment '/%2e%2e/x' passes the prefix test, decodes to '/CDR/REST/Observation/../x' and
	 * throws.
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
		// Backslashes become slashes both before and after decoding, so literal and
		// percent-encoded backslashes both split segments.
		String path = URLDecoder.decode(target.getPath().replace('\\', '/'), "UTF-8");
		for (String segment : path.replace('\\', '/').split("/")) {
			if (segment.equals(".."))
				throw new Exception("Request URL is outside of the configured endpoint: "+targetUrl);
		}
	}
	
	/**
	 * Builds a raw connection to the descriptor's own URL, not a composed query URL, and sets
	 * fixed extra headers. A body, when given, is written immediately, which fixes the request
	 * method and headers.
	 */
	protected HttpURLConnection createHttpConnection(WSE wse, String method, String rq, String base64Assertion, STLSoap log) throws Exception {
		HttpURLConnection uc = (HttpURLConnection)new URL(wse.url()).openConnection();
		uc.setRequestMethod(method);
		uc.setDoInput(true);
		uc.setRequestProperty("Test", "TestValue test");
		uc.setRequestProperty("STLID", "DEVHOST-NB_a209046cc0a838010d8f6788f6155d7b");
		uc.setRequestProperty("transportID", "7180b27e-c83a-4f06-8375-3e4a1d5e77bc");
		uc.setRequestProperty("contextID", "null");
		
		// The assertion is sent as a Bearer token only when one was found.
		if (base64Assertion != null) {
			uc.setRequestProperty("Authorization", "Bearer "+base64Assertion);
		}
		
		if (rq != null){
			// A GET with a body is rejected before output is enabled.
			if (method.equals("GET"))
				throw new Exception("http GET method cannot be used with JSON request object");
			uc.setDoOutput(true);
			uc.getOutputStream().write(rq.getBytes());
			uc.getOutputStream().close();
		}
		
		return uc;
	}
	
	protected HttpURLConnection createHttpConnectionSusi(WSE wse, String base64Assertion, STLSoap log) throws Exception {
		// Opens a GET through SusiHttpClient, handing it the endpoint descriptor, the log, the
		// handler name and the assertion, which may be null.
		HttpURLConnection uc = new SusiHttpClient(wse, log, FitnessModuleHandler.HANDLER_NAME, null, true).connect(SusiHttpClient.HttpMethod.GET, base64Assertion);
		uc.setDoInput(true);
		return uc;
		
	}
}
