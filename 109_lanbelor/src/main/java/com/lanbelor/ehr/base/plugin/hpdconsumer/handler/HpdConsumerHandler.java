/*
 * Connects a plugin to a FHIR DSTU3 provider directory and, separately, to LDAP or Active
 * Directory servers to look up a person's account data. afterInitHandler builds one shared REST
 * client and parser, and every FHIR operation gets that client through getAuthorizedClient, which
 * swaps in a bearer token taken from the session's SAML assertions. search builds its query in
 * createQuery, next and previous follow paging links in a bundle the caller sends back, and
 * getResourceReferencedBy searches by reference. Each operation first stores its log in a shared
 * field, because the client interceptor writes request and response dumps to that log.
 * searchActiveDirectory tries the configured directories in order until one answers with success.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.handler;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.client.impl.GenericClient;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.interceptor.BearerTokenAuthInterceptor;
import ca.uhn.fhir.rest.gclient.IClientExecutable;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.IQuery;
import ca.uhn.fhir.rest.gclient.QuantityClientParam;
import ca.uhn.fhir.rest.gclient.ReferenceClientParam;
import ca.uhn.fhir.rest.gclient.StringClientParam;
import ca.uhn.fhir.rest.gclient.TokenClientParam;
import ca.uhn.fhir.rest.api.EncodingEnum;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.ActiveDirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.ActiveDirectoryResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdCodeValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdIdentifierValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdQuantityValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValueList;
import com.lanbelor.fhir.client.CustomFhirContext;
import com.lanbelor.ldap.objectclass.inetorgperson.InetOrgPerson;
import com.lanbelor.susi.core.directory.Directory;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.hl7.fhir.instance.model.api.IBaseBundle;

/**
 * Each of the five operations is held in an SHandlerExecRspRq field whose exec forwards the
 * request and log to a private method of the same name.
 */
public class HpdConsumerHandler extends
		EhrBasePluginHandler<HpdConsumerEBPCfg> {

	public static final String HANDLER_NAME = HpdConsumerHandler.class.getSimpleName(); // plugin handler name

	/**
	 * Created by newXmlParser, so it reads and writes XML; it encodes every returned bundle and
	 * parses the bundle text handed to next and previous.
	 */
	private IParser jsonParser = null;
	/**
	 * One client for all operations; getAuthorizedClient changes its interceptor list on every
	 * call.
	 */
	private GenericClient iclient = null;
	/**
	 * Log of the operation that ran most recently, set at the start of each operation; logRequest
	 * and logResponse do nothing while it is null.
	 */
	private STL log = null;
	/**
	 * Bearer interceptor currently registered on iclient, kept so the next getAuthorizedClient
	 * call can unregister it before adding a new one.
	 */
	private BearerTokenAuthInterceptor auth = null;

	
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	protected void afterInitHandler() throws Exception {

		// The SSL context comes from the endpoint's client-side config; validation mode NEVER
		// stops the client from fetching the server's capability statement before its first
		// request.
		CustomFhirContext ctx = new CustomFhirContext(FhirVersionEnum.DSTU3);	
		ctx.setSSLContext(getCfg().getHpdConsumerEndpoint().sslConfig(SSLConfigType.Client));
			ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
		
		
		jsonParser = ctx.newXmlParser();
		jsonParser.setPrettyPrint(true);	

		
		// Create a client to talk to the HAPI FHIR server
		iclient = (GenericClient) ctx.newRestfulGenericClient(getCfg().getHpdConsumerEndpoint().url());
		// Requests are sent as XML, matching the XML parser used to encode responses.
		iclient.setEncoding(EncodingEnum.XML);
		iclient.setPrettyPrint(true); 
	 	iclient.setLogRequestAndResponse(true);
	 	// Every request and response through this client is dumped to the current log; an
	 	// IOException while logging a request is printed and the request still goes out, while one
	 	// while logging a response propagates from interceptResponse.
	 	iclient.registerInterceptor(new IClientInterceptor(){

			@Override
			public void interceptResponse(IHttpResponse response) throws IOException {
				logResponse(response, "submitBundleResponse");
			}

			@Override
			public void interceptRequest(IHttpRequest request) {
				try {
					logRequest(request, "submitBundleRequest");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			
	 		
	 	});
	}
	

	/**
	 * The old interceptor is removed first so that tokens from earlier sessions do not pile up on
	 * the shared client. Only the first assertion for the endpoint is used, in base64 form.
	 * Without a session, user, container or assertion the client is returned with no bearer
	 * interceptor at all. The result is the shared client, which is null only before
	 * afterInitHandler has run.
	 */
	private GenericClient getAuthorizedClient() throws Exception {
		if (auth!=null){
			iclient.unregisterInterceptor(auth);
		}
		
		WSE wse = getCfg().getHpdConsumerEndpoint();
		if (getSession()!=null && getSession().getUsr()!=null){
			SAMLAssertionContainer container = getSession().getUsr().getSAMLAssertionContainer();
			if (container!=null){
				// get SAML assertion for the endpoint and send it as bearer token
				List<WrappedSAMLAssertion> assertions = container.assertions4WSE(wse, log);
				if (assertions!=null && assertions.size()>=1){
					auth = new BearerTokenAuthInterceptor(assertions.get(0).assertionB64());
					iclient.registerInterceptor(auth);
				}
				
				
			}
		}
		
		return iclient;
	}

	/**
	 * Writes each header as the name, a colon and a space, then each value followed by a newline
	 * and a space, and ends with the request URI. A header Accept with values a and b becomes
	 * "Accept: a\n b\n ".
	 */
	private void logRequest(IHttpRequest request, String fName) throws FileNotFoundException, IOException{
		
		if (log==null){
			return;
		}
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		
		
		Map<String, List<String>> headers = request.getAllHeaders();
		for (Iterator<String> it = headers.keySet().iterator(); it.hasNext(); ){
			String key = it.next();
			List<String> values = headers.get(key);
			bout.write((key + ": ").getBytes());
			for (String value : values){
				bout.write((value + "\n ").getBytes());
			}
		}
		
		bout.write(("query: " + request.getUri()).getBytes());
				
		log.addContent(STLLevel.DEBUG, new STLContentByteArray(bout.toByteArray(), "fhir search request"));

		
		bout.close();
	}
	
	/**
	 * Same header layout as logRequest, followed by the status code and the full response body.
	 */
	private void logResponse(IHttpResponse response, String fName) throws FileNotFoundException, IOException{
		
		
		if (log==null){
			return;
		}
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		
		Map<String, List<String>> headers = response.getAllHeaders();
		for (Iterator<String> it = headers.keySet().iterator(); it.hasNext(); ){
			String key = it.next();
			List<String> values = headers.get(key);
			bout.write((key + ": ").getBytes());
			for (String value : values){
				bout.write((value + "\n ").getBytes());
			}
		}
		
		bout.write(("status: " + response.getStatus()).getBytes());
				
		// Buffering the entity lets the body be read here while still leaving it readable when the
		// client parses the bundle.
		response.bufferEntity();
		InputStream in = response.readEntity();
		if (in!=null){
			byte[] buffer = new byte[65536];
			int bytes = 0;
			
			
			// Copies the body in chunks of up to 65536 bytes until read returns -1.
			while ((bytes = in.read(buffer)) != -1){
				bout.write(buffer, 0, bytes);
			}
		}

				
		log.addContent(STLLevel.DEBUG, new STLContentByteArray(bout.toByteArray(), "fhir search response"));

		
		bout.close();
	}
	
	/**
	 * True only when the link has the same scheme and host as the configured endpoint, compared
	 * without case, and the same effective port; path and query are not compared. An endpoint
	 * using https with no port and a link using https with port 443 both give 443 and match. A
	 * null or unparsable link gives false.
	 */
	private boolean isEndpointLink(String link) throws Exception {
		if (link==null){
			return false;
		}
		try {
			URI endpoint = new URI(getCfg().getHpdConsumerEndpoint().url());
			URI target = new URI(link);
			return endpoint.getScheme()!=null && endpoint.getScheme().equalsIgnoreCase(target.getScheme())
					&& endpoint.getHost()!=null && endpoint.getHost().equalsIgnoreCase(target.getHost())
					&& effectivePort(endpoint)==effectivePort(target);
		} catch (URISyntaxException e) {
			return false;
		}
	}
	
	/**
	 * A port of -1 means the URI names none; https then counts as 443 and every other scheme as
	 * 80.
	 */
	private int effectivePort(URI uri) {
		if (uri.getPort()!=-1){
			return uri.getPort();
		}
		return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
	}
	
	/**
	 * Reads the stream to its end into a new array; the input stream itself is left open.
	 */
	private byte[] getBytes(InputStream in) throws IOException{
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[65536];
		int bytes = 0;
		 
		while ((bytes = in.read(buffer)) != -1){
			out.write(buffer, 0, bytes);
		}
		
		out.close();
		
		return out.toByteArray();
	}
	
	// ------------- search --------------------------------------------
	
	private SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest> search = new SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest>(
			new SExecPlanSessionNoRqValidation(this, "search")
			) {
		// Registered under the plan name "search"; exec passes the request and the operation's log
		// to the private search.
		@Override
		protected HpdBundleResponse exec(HpdSearchRequest request, STLSoap log)
				throws Exception {
			return search( request, log);
		}
	};

	public SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest> search() {
		return search;
	}


	/**
	 * A null request, or a null query from createQuery, yields an empty HpdBundleResponse. The
	 * result holds the XML-encoded bundle, the DSTU3 version string and the request's include map.
	 * In the count-0 case setCount changes the caller's request object.
	 */
	private HpdBundleResponse search (HpdSearchRequest request, STLSoap log) throws Exception{
		
		this.log = log;
		if (request==null){
			return new HpdBundleResponse();	
		}
		
		
		IClientExecutable<IQuery<org.hl7.fhir.dstu3.model.Bundle>, org.hl7.fhir.dstu3.model.Bundle> iquery = createQuery(request);
		
	
		
		if (iquery==null){
			return new HpdBundleResponse();
		}
		
		org.hl7.fhir.dstu3.model.Bundle resourceBundle = iquery.execute();
		
		// A count of 0 means "return every match". The first query only learns the total, then the
		// search runs again with _count set to it. For example, a total of 37 leads to a second
		// request with _count=37. A bundle without a total runs again with no _count.
		if (request.getCount()==0){
			int totalMatcheResources = resourceBundle.hasTotal() ? resourceBundle.getTotal() : -1;
			request.setCount(totalMatcheResources);
			iquery = createQuery(request);
			resourceBundle = iquery.execute();
		}

		return new HpdBundleResponse(jsonParser.encodeResourceToString(resourceBundle), FhirVersionEnum.DSTU3.getFhirVersionString(), request.getIncludeResourceMap());
	}
	
	
	@SuppressWarnings("unchecked")
	private IClientExecutable<IQuery<org.hl7.fhir.dstu3.model.Bundle>, org.hl7.fhir.dstu3.model.Bundle> createQuery(HpdSearchRequest request) throws Exception{
		if (getAuthorizedClient()==null){
			return null;
		}
		
		IQuery<IBaseBundle> iquery = getAuthorizedClient().search()
				.forResource(request.getResource());
		HashMap<String, List<HpdSearchValue>> searchParameter = request.getParameterMap();
		boolean isWhere = false;
		// All criteria from all keys are joined with AND: the first goes in through where, later
		// ones through and. For example, name with string Smith and active with code true give
		// where(name matches Smith).and(active = true).
		for (Iterator<String> it=searchParameter.keySet().iterator();it.hasNext();){
			String key = it.next();
			List<HpdSearchValue> searchValues = (List<HpdSearchValue>)searchParameter.get(key);
			if (searchValues != null) {

				for (HpdSearchValue value: searchValues){
				
					ICriterion<?> icriterion = null;
					
					if (value instanceof HpdCodeValue) {
						HpdCodeValue codeValue = (HpdCodeValue) value;
						
						// Without a system only the code is matched; with one the token is matched
						// as system plus code.
						if (codeValue.getSystem()==null){
							icriterion = new TokenClientParam(key)
									.exactly()
									.code(codeValue.getCode());
						}else{
							icriterion = new TokenClientParam(key)
									.exactly()
									.systemAndCode(codeValue.getSystem(), codeValue.getCode());
						}
					}else if (value instanceof HpdIdentifierValue){
						HpdIdentifierValue identiferValue = (HpdIdentifierValue) value;
						
						// Identifier values follow the same system rule as codes.
						if (identiferValue.getSystem()==null){
							icriterion = new TokenClientParam(key)
									.exactly()
									.identifier(identiferValue.getIdentifier());
						}else{
							icriterion = new TokenClientParam(key)
									.exactly()
									.systemAndIdentifier(identiferValue.getSystem(), identiferValue.getIdentifier());
						}
					}else if (value instanceof HpdQuantityValue){
						HpdQuantityValue quantityValue = (HpdQuantityValue) value;
						// A quantity with no value adds no criterion; with a value it is matched
						// with its unit, or explicitly without units.
						if (quantityValue.getValue()!=null){
							if (quantityValue.getUnit()!=null){
								icriterion = new QuantityClientParam(key)
										.exactly()
										.number(quantityValue.getValue())
										.andUnits(quantityValue.getUnit());
							}else{
								icriterion = new QuantityClientParam(key)
										.exactly()
										.number(quantityValue.getValue())
										.andNoUnits();
							}
						}
						
						
					}else if (value instanceof HpdStringValue){
						HpdStringValue stringValue = (HpdStringValue) value;
						// String values use the matches modifier, not exact matching.
						if (stringValue.getValue()!=null){
							icriterion = new StringClientParam(key)
									.matches()
									.value(stringValue.getValue());
						}
					}else if (value instanceof HpdStringValueList){
						// The list form puts every string into one criterion through values,
						// rather than one criterion per string.
						HpdStringValueList stringValueList = (HpdStringValueList) value;
						if (stringValueList.getValue()!=null){
							icriterion = new StringClientParam(key)
									.matches()
									.values(stringValueList.getValue());
						}
					}
					
					// Values of any other type, or whose content is null, leave icriterion null
					// and are skipped.
					if (icriterion!= null){
						if (isWhere){
							iquery= iquery.and(icriterion);
						}else{
							iquery= iquery.where(icriterion);
							isWhere = true;
						}
					}
				}
			}
		}
		// -1 means no page size is sent; any other count, including the 0 of the first pass in
		// search, goes out as a _count string, e.g. count 20 gives _count=20.
		if (request.getCount()!=-1){
			iquery = iquery.and(new StringClientParam("_count").matches().value(request.getCount()+""));  
		}
		
		
		// Sorts on one parameter, ascending or descending as the sort value says; a null sort
		// value leaves the server's order.
		if(request.getHpdSortValue()!= null) {
			if(request.getHpdSortValue().isAscending()) {
				iquery.sort().ascending(request.getHpdSortValue().getSortParameter());
			}
			else{
				iquery.sort().descending(request.getHpdSortValue().getSortParameter());
			}
		}
		
		
		// A null or empty elements string requests full resources.
		if (request.getElements()!=null && request.getElements().length()!=0){
			iquery.elementsSubset(request.getElements());
		}
				
		
		// Each include key becomes resource, colon, key: resource Practitioner and key
		// organization give Practitioner:organization. Null entries are skipped and the entry's
		// value does not affect the query.
		for (Iterator<Map.Entry<String, String>> includeIterator = request.getIncludeResourceMap().entrySet().iterator(); includeIterator.hasNext(); ){
			Map.Entry<String, String> includeResourceEntry = includeIterator.next();
			
			if (includeResourceEntry==null){
				continue;
			}
			
			String include = includeResourceEntry.getKey();
			String resource = includeResourceEntry.getValue();
			
			iquery = iquery.include( new Include(request.getResource() + ":" + include));
		}
		
		return iquery.returnBundle(org.hl7.fhir.dstu3.model.Bundle.class);
		
		
		
	}
	
	
	// ------------- paging next --------------------------------------------
	
	private SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> next = new SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest>(
			new SExecPlanSessionNoRqValidation(this, "next")
			) {
		// Registered under the plan name "next"; exec forwards to the private next.
		@Override
		protected HpdBundleResponse exec(HpdPagingRequest request, STLSoap log)
				throws Exception {
			return next( request, log);
		}
	};

	public SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> next() {
		return next;
	}


	/**
	 * Parses the caller's bundle text as XML and loads the page its next link points to. The link
	 * must match the configured endpoint's scheme, host and port, so the paging request carrying
	 * the bearer token goes only to that server; otherwise an exception is thrown. A bundle with
	 * no next link yields null. Unlike search, the response carries no include map.
	 */
	private HpdBundleResponse next (HpdPagingRequest request, STLSoap log) throws Exception{
		
		this.log = log;
		
		org.hl7.fhir.dstu3.model.Bundle recreatedBundleFromClient = jsonParser.parseResource(org.hl7.fhir.dstu3.model.Bundle.class, new StringReader(request.getBundle()));
	
		if (recreatedBundleFromClient.getLink("next")!=null){
			if (!isEndpointLink(recreatedBundleFromClient.getLink("next").getUrl())){
				throw new Exception("Paging link does not refer to the configured HPD endpoint");
			}
			org.hl7.fhir.dstu3.model.Bundle nextPageBundle = getAuthorizedClient().loadPage().next(recreatedBundleFromClient).execute();
			return new HpdBundleResponse(jsonParser.encodeResourceToString(nextPageBundle), FhirVersionEnum.DSTU3.getFhirVersionString());
		}
		
		return null;
		
	}
	
	
	// ------------- paging previous --------------------------------------------
	
	private SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> previous = new SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest>(
			new SExecPlanSessionNoRqValidation(this, "previous")
			) {
		// Registered under the plan name "previous"; exec forwards to the private previous.
		@Override
		protected HpdBundleResponse exec(HpdPagingRequest request, STLSoap log)
				throws Exception {
			return previous( request, log);
		}
	};

	public SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> previous() {
		return previous;
	}


	/**
	 * Mirrors next using the previous link: same endpoint check, null when the bundle has no
	 * previous link, and no include map in the response.
	 */
	private HpdBundleResponse previous (HpdPagingRequest request, STLSoap log) throws Exception{
		
		this.log = log;
		org.hl7.fhir.dstu3.model.Bundle recreatedBundleFromClient = jsonParser.parseResource(org.hl7.fhir.dstu3.model.Bundle.class, new StringReader(request.getBundle()));
	
		if (recreatedBundleFromClient.getLink("previous")!=null){
			if (!isEndpointLink(recreatedBundleFromClient.getLink("previous").getUrl())){
				throw new Exception("Paging link does not refer to the configured HPD endpoint");
			}
			org.hl7.fhir.dstu3.model.Bundle nextPageBundle = getAuthorizedClient().loadPage().previous(recreatedBundleFromClient).execute();
			return new HpdBundleResponse(jsonParser.encodeResourceToString(nextPageBundle), FhirVersionEnum.DSTU3.getFhirVersionString());
		}
		
		return null;
		
	}

	
	// ------------- getResourceReferencedBy --------------------------------------------------------
	
	
	private SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest> getResourceReferencedBy = new SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest>(
			new SExecPlanSessionNoRqValidation(this, "getResourceReferencedBy")
			) {
		// Registered under the plan name "getResourceReferencedBy"; exec forwards to the private
		// method.
		@Override
		protected HpdBundleResponse exec(HpdResourceRequest request, STLSoap log)
				throws Exception {
			return getResourceReferencedBy( request, log);
		}
	};

	public SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest> getResourceReferencedBy() {
		return getResourceReferencedBy;
	}

	/**
	 * Searches request.getResource() for resources whose reference parameter, named by the
	 * lowercased reference resource, points at the given id. Reference resource Organization and
	 * id 123 give a search on organization with id 123. Element subset and includes are added as
	 * in createQuery, but no _count or sort.
	 */
	private HpdBundleResponse getResourceReferencedBy (HpdResourceRequest request, STLSoap log) throws Exception{
		
		this.log = log;
		IQuery<IBaseBundle> iquery = null;
		iquery = getAuthorizedClient().search()
				.forResource(request.getResource())
				.where(new ReferenceClientParam(request.getReferenceResource().toLowerCase()).hasId( request.getReferenceId()));
		
		if (request.getElements()!=null && request.getElements().length()!=0){
			iquery.elementsSubset(request.getElements());
		}
		
		for (Iterator<Map.Entry<String, String>> it = request.getIncludeResourceMap().entrySet().iterator(); it.hasNext(); ){
			Map.Entry<String, String> includeResourceEntry = it.next();
			
			if (includeResourceEntry==null){
				continue;
			}
			
			String include = includeResourceEntry.getKey();
			String resource = includeResourceEntry.getValue();
			
			iquery = iquery.include( new Include(request.getResource() + ":" + include));
		}
		
		org.hl7.fhir.dstu3.model.Bundle resourceBundle = iquery.returnBundle(org.hl7.fhir.dstu3.model.Bundle.class).execute();
		
		// A null bundle ends the call with an exception naming the resource, the reference
		// resource and the id.
		if (resourceBundle==null){
			throw new Exception("No Bundle " + request.getResource() + " found for " + request.getReferenceResource() + " " + request.getReferenceId());
		}
		
		// Same rule as search(): a count of 0 re-runs the query with count set to the reported
		// total, so every match is returned in one bundle. A bundle without a total is kept.
		if (request.getCount()==0 && resourceBundle.hasTotal()){
			int totalMatcheResources = resourceBundle.getTotal();
			// The builder is reused with count set to the reported total, e.g. a total of 12
			// re-runs the same search with a count of 12.
			iquery = iquery.count(totalMatcheResources);
			resourceBundle = iquery.returnBundle(org.hl7.fhir.dstu3.model.Bundle.class).execute();
		}
	
		return new HpdBundleResponse(jsonParser.encodeResourceToString(resourceBundle), FhirVersionEnum.DSTU3.getFhirVersionString(), request.getIncludeResourceMap());
		
	}
	

	
	
	
	
	
	
	 	/**
	 	 * Registered under the plan name "searchActiveDirectory"; exec forwards to the private
	 	 * method.
	 	 */
	 	private SHandlerExecRspRq<ActiveDirectoryResponse, ActiveDirectoryRequest> searchActiveDirectory = new SHandlerExecRspRq<ActiveDirectoryResponse, ActiveDirectoryRequest>(
	 			new SExecPlanSessionNoRqValidation(this, "searchActiveDirectory")
	 			) {
	 		@Override
	 		protected ActiveDirectoryResponse exec(ActiveDirectoryRequest request, STLSoap log)
	 				throws Exception {
	 			return searchActiveDirectory( request, log);
	 		}
	 	};

	 	public SHandlerExecRspRq<ActiveDirectoryResponse, ActiveDirectoryRequest> searchActiveDirectory() {
	 		return searchActiveDirectory;
	 	}

	 	/**
	 	 * Returns "notProcessed" for a null request and "notFound" when no directories are
	 	 * configured or none answers with success. Each directory gets its own context, which
	 	 * queryLdap or queryAD closes. An exception from getADClient other than NamingException is
	 	 * not caught here and ends the call.
	 	 */
	 	private ActiveDirectoryResponse searchActiveDirectory(ActiveDirectoryRequest request, STL log) throws Exception{
	 		
	 		this.log = log;
	 		if (request==null){
	 			return new ActiveDirectoryResponse("notProcessed");
	 		}
	 		
	 		List<Directory> directories = getCfg().getDirectories();
	 		
	 		if(directories != null) {
	 			for (Directory directory :directories) {
	 				
	 				LdapContext ctx = null;
	 				// A directory that cannot be reached or rejects the bind counts as "error".
	 				try {
	 					// getADClient returns null for a directory without a URL, and that
	 					// directory is skipped.
	 					ctx = getADClient(directory);
	 				} catch (NamingException ex) {
	 					log.error(ex);
	 				}
	 				if(ctx != null) {
	 					ActiveDirectoryResponse dr = null;
	 					
	 					// A type of "ldap", in any case, searches by uid; every other type
	 					// searches by sAMAccountName.
	 					if(directory.getDirectoryType().equalsIgnoreCase("ldap")) {
	 						dr = queryLdap(request, ctx);
	 					}
	 					else {
	 						dr = queryAD(request, ctx);
	 					}
	 					
	 					
	 					// "notFound" and "error" both move on to the next directory; only
	 					// "success" stops the loop.
	 					if(dr != null && dr.getStatus().equals("success")) {
	 						return dr;
	 					}
	 				}
	 			}
	 			
	 			
	 		}else {
	 		
	 			return new ActiveDirectoryResponse("notFound");
	 		}
	 		return new ActiveDirectoryResponse("notFound");
	 		}
	 	
	 	/**
	 	 * Binds with simple authentication using the directory's principal and credentials,
	 	 * ignores referrals and adds the ssl protocol when isSSL is set. A null or empty URL
	 	 * returns null without binding; a failed bind throws from the InitialLdapContext
	 	 * constructor.
	 	 */
	 	private LdapContext getADClient(Directory directory ) throws Exception{
	 		
	 		
	 		
	        if ((directory.getURL() != null) && (!directory.getURL().isEmpty())) {
	            Hashtable<String, String> ldapEnvironment = new Hashtable<String, String>();
	            ldapEnvironment.put(Context.INITIAL_CONTEXT_FACTORY,
	                    "com.sun.jndi.ldap.LdapCtxFactory");
	            ldapEnvironment.put(Context.REFERRAL, "ignore");

	            ldapEnvironment.put(Context.PROVIDER_URL, directory.getURL());
	            if(directory.isSSL()) {
	            	ldapEnvironment.put(Context.SECURITY_PROTOCOL, "ssl");
	            }
	            ldapEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");

	            ldapEnvironment.put(Context.SECURITY_CREDENTIALS, directory.getCredentials());
	            ldapEnvironment.put(Context.SECURITY_PRINCIPAL, directory.getPrincipal());
	            return new InitialLdapContext(ldapEnvironment, null);
	        }
	        return null;    
	 	}
	 	
	 	
	 	 /**
	 	  * Searches the whole subtree below the context's base for a uid equal to the requested id
	 	  * and maps the first match into a response. No match gives "notFound", and any exception
	 	  * is logged and gives "error".
	 	  */
	 	 private ActiveDirectoryResponse queryLdap(ActiveDirectoryRequest request, LdapContext ctx) throws Exception {
	     	

	     	try {

	     		SearchControls controls = new SearchControls();
	     		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	     		// The object flag is needed so entry.getObject() returns a Context whose
	     		// getNameInNamespace gives the entry's full DN.
	     		controls.setReturningObjFlag(true);
	     		
	     		
	     		// the id is passed as filter argument so that it gets escaped
	     		NamingEnumeration e = ctx.search("", "(uid={0})",
	     				new Object[] { request.getActiveDirectoryId() }, controls);

	     		// Only the first match is used; further matches are ignored.
	     		if (e.hasMore()) {
	     			SearchResult entry = (SearchResult) e.next();
	     			String userDN = null;
	     			
	     			if (entry == null) {
	     				return new ActiveDirectoryResponse("notFound");
	     			}
	     			
	     			userDN = ((Context) entry.getObject()).getNameInNamespace();

	     			if (userDN == null){
	     				return new ActiveDirectoryResponse("notFound");
	     			}
	     				
	     				
	     			e.close();

	     			InetOrgPerson ioPerson = new InetOrgPerson(userDN, entry.getAttributes());
	     			entry.getAttributes().getAll().close();

	     			ActiveDirectoryResponse response = new ActiveDirectoryResponse("success");
	     			response.setActiveDirectoryId(request.getActiveDirectoryId());	
	     			// The organization is the first o value as stored; title, surname, given name
	     			// and mail are trimmed.
	     			if (ioPerson.getO()!=null && ioPerson.getO().length!=0){
	     				response.setOrganization(ioPerson.getO()[0]);
	     			}	
	     			if (ioPerson.getTitle()!=null && ioPerson.getTitle().length!=0){
	     				response.setTitle( ioPerson.getTitle()[0].trim());
	     			}
	     			if (ioPerson.getSN()!=null && ioPerson.getSN().length!=0){
	     				response.setSurname( ioPerson.getSN()[0].trim());
	     			}
	     			if (ioPerson.getGivenName()!=null && ioPerson.getGivenName().length!=0){
	     				response.setName( ioPerson.getGivenName()[0].trim());
	     			}
	     			if (ioPerson.getEmail()!=null && ioPerson.getEmail().length!=0){
	     				response.setMail( ioPerson.getEmail()[0].trim());
	     			}

	     			
	     			
	     			// Every attribute is also copied under its id, using only the value returned
	     			// by attribute.get(): strings are trimmed, a list gives its first element as
	     			// text, and an empty list or other value types add nothing.
	     			NamingEnumeration<Attribute> attributes = ioPerson.getLdapAttributes().getAll();
	     			
	     			while(attributes.hasMoreElements()) {
	     				Attribute attribute = attributes.next();

	     				String id = attribute.getID();
	     				Object obj = attribute.get();
	     				if (obj!=null){
	     					if (obj instanceof String){
	     						response.addAttribute(id, ((String)obj).trim());
	     					}else if (obj instanceof List){
	     						if (((List)obj).size()!=0){
	     							response.addAttribute(id, ((List)obj).get(0) + "");
	     						}
	     					
	     					}
	     				}
	     			}
	     			
	     			return response;
	     		}
	     	} catch (Exception ex) {
	     		ex.printStackTrace();
	     		log.error(ex);
	     		return new ActiveDirectoryResponse("error");
	     	}
	     	finally{
	     		// Closing here covers every path, including the early notFound returns and the
	     		// error path, so the caller never closes the context.
	     		ctx.close();
	     	}
	     	return new ActiveDirectoryResponse("notFound");
	     }
	 	 
	 	/**
	 	 * Same flow as queryLdap, but matches sAMAccountName, takes the organization from the id,
	 	 * adds department and derives userAccountControlActive from the userAccountControl
	 	 * attribute.
	 	 */
	 	private ActiveDirectoryResponse queryAD(ActiveDirectoryRequest request, LdapContext ctx) throws Exception {
		     	

		     	try {

		     		SearchControls controls = new SearchControls();
		     		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		     		controls.setReturningObjFlag(true);
		     		
		     		
		     		// the id is passed as filter argument so that it gets escaped
		     		NamingEnumeration e = ctx.search("", "(sAMAccountName={0})",
		     				new Object[] { request.getActiveDirectoryId() }, controls);

		     		if (e.hasMore()) {
		     			SearchResult entry = (SearchResult) e.next();
		     			String userDN = null;
		     			
		     			if (entry == null) {
		     				return new ActiveDirectoryResponse("notFound");
		     			}
		     			
		     			userDN = ((Context) entry.getObject()).getNameInNamespace();

		     			if (userDN == null){
		     				return new ActiveDirectoryResponse("notFound");
		     			}
		     				
		     				
		     			e.close();

		     			InetOrgPerson ioPerson = new InetOrgPerson(userDN, entry.getAttributes());
		     			entry.getAttributes().getAll().close();

		     			ActiveDirectoryResponse response = new ActiveDirectoryResponse("success");
		     			response.setActiveDirectoryId(request.getActiveDirectoryId());	
		     			// The organization is the first two characters of the id, e.g. an id
		     			// ZH12345 gives ZH; an id shorter than two characters throws inside the
		     			// try and the result is "error".
		     			response.setOrganization(request.getActiveDirectoryId().substring(0, 2));
		     		
		     			if (ioPerson.getLdapAttributes().get("department")!=null){
		     				// Only the first department value is used, cast to String.
		     				response.setDepartment( (String)ioPerson.getLdapAttributes().get("department").get());	
		     			}
		     			if (ioPerson.getTitle()!=null && ioPerson.getTitle().length!=0){
		     				response.setTitle( ioPerson.getTitle()[0].trim());
		     			}
		     			if (ioPerson.getSN()!=null && ioPerson.getSN().length!=0){
		     				response.setSurname( ioPerson.getSN()[0].trim());
		     			}
		     			if (ioPerson.getGivenName()!=null && ioPerson.getGivenName().length!=0){
		     				response.setName( ioPerson.getGivenName()[0].trim());
		     			}
		     			if (ioPerson.getEmail()!=null && ioPerson.getEmail().length!=0){
		     				response.setMail( ioPerson.getEmail()[0].trim());
		     			}

		     			
		     			
		     			NamingEnumeration<Attribute> attributes = ioPerson.getLdapAttributes().getAll();
		     			
		     			while(attributes.hasMoreElements()) {
		     				Attribute attribute = attributes.next();

		     				String id = attribute.getID();
		     				Object obj = attribute.get();
		     				if (obj!=null){
		     					if (obj instanceof String){
		     						response.addAttribute(id, ((String)obj).trim());
		     					}else if (obj instanceof List){
		     						if (((List)obj).size()!=0){
		     							response.addAttribute(id, ((List)obj).get(0) + "");
		     						}
		     					
		     					}
		     				}
		     				// The flag is read as a number from a String, byte array, Integer or
		     				// Long; a value that does not parse throws and the whole lookup
		     				// returns "error".
		     				if (id.equals("userAccountControl") && obj!=null){
		     					long bitValue = -1;
		     					
		     					if (obj instanceof String){
		     						bitValue = new Long((String)obj);
		     					}else if (obj instanceof byte[]){
		     						bitValue = new Long(new String((byte[])obj));
		     					}else if (obj instanceof Integer){
		     						bitValue = new Long((Integer)obj);
		     					}else if (obj instanceof Long){
		     						bitValue = (Long)obj;
		     					}
		     					
		     					// bit 0x0002 of userAccountControl marks a disabled account
		     					if (bitValue==-1){
		     						response.addAttribute("userAccountControlActive", false + "");
		     					}else{
		     						response.addAttribute("userAccountControlActive", ((bitValue & 0x0002) != 0x0002) + "");
		     					}
		     						
		     				}
		     			}
		     			return response;
		     		}
		     	} catch (Exception ex) {
		     		ex.printStackTrace();
		     		log.error(ex);
		     		return new ActiveDirectoryResponse("error");
		     	}
		     	finally{
		     		ctx.close();
		     	}
		     	return new ActiveDirectoryResponse("notFound");
	 }
}
