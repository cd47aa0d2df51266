/*
 * Queries a FHIR server and LDAP or Active Directory servers, and exports CSV data, for callers
 * that go through the SHandlerExecRspRq wrappers at the end of the class. afterInitHandler builds
 * one FHIR client and one XML parser that every entry point shares. Each FHIR entry point first
 * stores its call's log in a shared field, then gets the client through getAuthorizedClient, runs
 * a search or page request, and returns the bundle encoded as XML text. Paging takes back a bundle
 * the caller already holds and follows its link. Directory search walks the configured directories
 * in order and stops at the first success.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.handler;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.client.interceptor.BasicAuthInterceptor;
import ca.uhn.fhir.rest.client.interceptor.BearerTokenAuthInterceptor;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.IQuery;
import ca.uhn.fhir.rest.gclient.QuantityClientParam;
import ca.uhn.fhir.rest.gclient.ReferenceClientParam;
import ca.uhn.fhir.rest.gclient.StringClientParam;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.CsvExportResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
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
import com.lanbelor.ldap.connection.module.DirectoryClientCreator;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.hl7.fhir.instance.model.api.IBaseBundle;

/**
 * Subclasses fix the FHIR version and supply the version-specific bundle steps: counting totals
 * and looking up links.
 */
public abstract class ConsumerHandler extends EhrBasePluginHandler<HpdConsumerEBPCfg> {
	
	public static final String
	HANDLER_NAME = ConsumerHandler.class.getSimpleName();
	
	/**
	 * Sets the version of the FHIR context built in afterInitHandler, and gives the version string
	 * that goes into every bundle response.
	 */
	public abstract FhirVersionEnum getFhirVersion();
	/**
	 * Called by search and getResourceReferencedBy when the caller asks for count 0. It gets a
	 * query (without _count in search's case) and the bundle already fetched, and returns the
	 * bundle to send back.
	 */
	public abstract IBaseBundle getTotal(IQuery<IBaseBundle> query, IBaseBundle bundle);
	/**
	 * Used by next and previous with the relation "next" or "previous" to decide whether a page
	 * request goes to the server at all.
	 */
	public abstract boolean isLinkExisting(IBaseBundle bundle, String type);
	
	/**
	 * Despite its name, holds the XML parser made in afterInitHandler; it encodes every response
	 * bundle and parses the bundles sent back for paging, so both directions use XML.
	 */
	private IParser 						jsonParser 				= null;
	/**
	 * One client shared by all calls; getAuthorizedClient swaps its authentication interceptor on
	 * every call.
	 */
	private IGenericClient 					iclient 				= null;
	/**
	 * Set at the start of each entry point to that call's log and read by the logging interceptor;
	 * while null, logRequest and logResponse write nothing.
	 */
	private STL								log						= null;
	/**
	 * The auth interceptor registered last, kept so the next getAuthorizedClient call can remove
	 * it before adding a new one.
	 */
	private IClientInterceptor				auth					= null;

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	protected void afterInitHandler() throws Exception {
		CustomFhirContext ctx = new CustomFhirContext(getFhirVersion());
		// The SSL context comes from the client-side settings of the consumer endpoint, whose URL
		// the client below is bound to.
		ctx.setSSLContext(getCfg().getHpdConsumerEndpoint().sslConfig(SSLConfigType.Client));
		// NEVER makes the client send requests without first fetching and checking the server's
		// capability statement.
		ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
		this.jsonParser = ctx.newXmlParser();
		this.jsonParser.setPrettyPrint(true);
		this.iclient = ctx.newRestfulGenericClient(getCfg().getHpdConsumerEndpoint().url());
		// Requests ask for XML, matching the XML parser used to encode and parse bundles.
		this.iclient.setEncoding(EncodingEnum.XML);
		this.iclient.setPrettyPrint(true);
		this.iclient.setLogRequestAndResponse(true);
		// Registered once for the client's lifetime; it writes the headers, URI, status and body
		// of every exchange into the current call's log.
		this.iclient.registerInterceptor(new IClientInterceptor() {

			@Override
			public void interceptResponse(IHttpResponse arg0) throws IOException {
           	 	logResponse(arg0, "submitBundleResponse");
				
			}

			@Override
			public void interceptRequest(IHttpRequest arg0) {
				// interceptRequest cannot throw checked exceptions, so a logging failure is only
				// printed and the request still goes out.
				try {
					logRequest(arg0, "submitBundleRequest");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        	
        });

	}
	
	 /**
	  * Returns the shared client after replacing its authentication. Basic auth is used when both
	  * user and password are configured; otherwise a bearer token from the first SAML assertion
	  * the session user holds for the consumer endpoint. If neither applies, the client goes out
	  * with no auth interceptor.
	  */
	 private IGenericClient getAuthorizedClient() throws Exception {
		 // Removing the old interceptor first keeps at most one auth interceptor on the client,
		 // even though this runs on every query.
		 if (auth != null)
			 iclient.unregisterInterceptor(auth);
		 
		 if (getCfg().getUser() != null && getCfg().getPassword() != null) {
			 auth = new BasicAuthInterceptor(getCfg().getUser(), getCfg().getPassword());
			 iclient.registerInterceptor(auth);
         } else {    
	 		WSE wse = getCfg().getHpdConsumerEndpoint();
	 		if (getSession() != null && getSession().getUsr() != null) {
	 			SAMLAssertionContainer container = getSession().getUsr().getSAMLAssertionContainer();
	 			if (container != null) {
	 				// assertions4WSE selects the assertions for this endpoint; only the first one
	 				// becomes the bearer token.
	 				List<WrappedSAMLAssertion> assertions = container.assertions4WSE(wse, log);
	 				if ((assertions != null) && (assertions.size() >= 1)) {
	 					 auth = new BearerTokenAuthInterceptor(assertions.get(0).assertionB64());
	 					 iclient.registerInterceptor(auth);
	 				}
	 			}
	 		}
         }
    	 
    	 return iclient;
    }

	 
	 /**
	  * Writes each header as "name: " followed by every value ending in a newline and a space,
	  * then the request URI, as one DEBUG entry.
	  */
	 private void logRequest(IHttpRequest arg0,  String fName) throws FileNotFoundException, IOException {
		  if (log == null)
			  return;
		  
		  ByteArrayOutputStream bout = new ByteArrayOutputStream();
		  Map<String, List<String>> headers = arg0.getAllHeaders();
		  Iterator<String> it = headers.keySet().iterator();
		  while(it.hasNext()) {
			  String key = it.next();
			  List<String> values = headers.get(key);
			  bout.write((key + ": ").getBytes());
			  for(String value: values)
				  bout.write((value + "\n ").getBytes());
		  }
		  
		  bout.write(("query: " + arg0.getUri()).getBytes());
		  log.addContent(STLLevel.DEBUG, new STLContentByteArray(bout.toByteArray(), "fhir search request"));
	      bout.close();
	}
	 
	 /**
	  * Uses the same header layout as logRequest, then adds the status and the full response body.
	  */
	 private void logResponse(IHttpResponse arg0,  String fName) throws FileNotFoundException, IOException {
		 if (log == null)
			  return;

		  ByteArrayOutputStream bout = new ByteArrayOutputStream();
		  Map<String, List<String>> headers = arg0.getAllHeaders();
		  Iterator<String> it = headers.keySet().iterator();
		  while(it.hasNext()) {
			  String key = it.next();
			  List<String> values = headers.get(key);
			  bout.write((key + ": ").getBytes());
			  for(String value: values)
				  bout.write((value + "\n ").getBytes());
		  }
		  bout.write(("status: " + arg0.getStatus()).getBytes());
		  // Buffering first lets the body be read here and still be read again when the client
		  // parses the response.
		  arg0.bufferEntity();
		  InputStream in = arg0.readEntity();
		  if (in != null) {
			  byte[] buffer = new byte [1024 * 64];
			  int bytes = 0;
			  while ((bytes=in.read(buffer)) != -1)
				  bout.write(buffer, 0, bytes);
		  }
		  
		  this.log.addContent(STLLevel.DEBUG, new STLContentByteArray(bout.toByteArray(), "fhir search response"));
	      bout.close();
	}


	/**
	 * Reads the stream to its end in 64 KiB chunks and returns all bytes; the stream itself is not
	 * closed here.
	 */
	private byte[] getBytes(InputStream in) throws IOException {
		 ByteArrayOutputStream out = new ByteArrayOutputStream();
		 byte[] buffer = new byte [1024 * 64];
		 int bytes = 0;
		 while ((bytes=in.read(buffer)) != -1)
			 out.write(buffer, 0, bytes);
		 out.close();
		 return out.toByteArray();
	}
	 
	
	// ___snippet_start____ HANDLER ENTRY POINTS 
	private SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest> search = new  SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest>(new SExecPlanSessionNoRqValidation(this, "search")) {
		@Override
		protected HpdBundleResponse exec(HpdSearchRequest request, STLSoap log) throws Exception {
			return search(request, log);
		}
	};
	
	/**
	 * The search wrapper runs on SExecPlanSessionNoRqValidation and the searchAuthorized wrapper
	 * on SExecPlanSessionRqValidation; both end in the same private search.
	 */
	public SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest> search() {
		return search;
	}
	
	private SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest> searchAuthorized = new  SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest>(new SExecPlanSessionRqValidation(this, "search")) {
		@Override
		protected HpdBundleResponse exec(HpdSearchRequest request, STLSoap log) throws Exception {
			return search(request, log);
		}
	};
	
	public SHandlerExecRspRq<HpdBundleResponse, HpdSearchRequest> searchAuthorized() {
		return searchAuthorized;
	}
	
	/**
	 * Returns an empty response for a null request or when no query can be built. With count 0,
	 * the first bundle only serves as input to getTotal. Example: count 0 first sends _count=0;
	 * then count becomes -1, so the second query has no _count, and getTotal gets that query plus
	 * the first bundle.
	 */
	private HpdBundleResponse search(HpdSearchRequest request, STLSoap log) throws Exception {
		this.log = log;
		if(request == null)
			return new HpdBundleResponse();
		IQuery<IBaseBundle> iquery = createQuery(request);
		if(iquery == null)
			return new HpdBundleResponse();

		//search entries
		IBaseBundle resourceBundle = iquery.execute();

		// The request object itself is changed here, so the caller sees count -1 afterwards.
		if (request.getCount() == 0) {
			// requests total results (only)
			request.setCount(-1);
			// createQuery runs again and so gets the client and replaces its auth interceptor once
			// more.
			resourceBundle = getTotal(createQuery(request), resourceBundle);
		}
		// The request's include map is passed along with the encoded bundle and version string.
		return new HpdBundleResponse(this.jsonParser.encodeResourceToString(resourceBundle), getFhirVersion().getFhirVersionString(), request.getIncludeResourceMap());
	}

	/**
	 * Builds a search on request.getResource(). The first criterion is added with where and each
	 * later one with and, so all of them must match.
	 */
	private IQuery<IBaseBundle> createQuery(HpdSearchRequest request) throws Exception {
		// if no client is created return null
		if (getAuthorizedClient() == null)
			return null;
		IQuery<IBaseBundle> iquery = getAuthorizedClient().search().forResource(request.getResource());
		//create query
		HashMap<String, List<HpdSearchValue>> searchParameter = request.getParameterMap();
		Iterator<String> it = searchParameter.keySet().iterator();
		// Tracks whether where has been called, since the first criterion must start the chain.
		boolean isWhere = false;
		while(it.hasNext()) {
			String key = it.next();
			List<HpdSearchValue> searchValues = searchParameter.get(key);
			// A parameter name mapped to null adds nothing.
			if(searchValues == null)
				continue;
			for(HpdSearchValue value : searchValues) {
				ICriterion<?> icriterion = null;
				if(value instanceof HpdCodeValue) {
					HpdCodeValue codeValue = (HpdCodeValue) value;
					// Without a system the token matches the code alone; with one it matches
					// system and code together.
					if(codeValue.getSystem() == null)
						icriterion = new TokenClientParam(key).exactly().code(codeValue.getCode());
					else
						icriterion = new TokenClientParam(key).exactly().systemAndCode(codeValue.getSystem(), codeValue.getCode());
				} else if(value instanceof HpdIdentifierValue) {
					HpdIdentifierValue identiferValue = (HpdIdentifierValue) value;
					if(identiferValue.getSystem() == null)
						icriterion = new TokenClientParam(key).exactly().identifier(identiferValue.getIdentifier());
					else
						icriterion = new TokenClientParam(key).exactly().systemAndIdentifier(identiferValue.getSystem(), identiferValue.getIdentifier());
				} else if(value instanceof HpdQuantityValue) {
					HpdQuantityValue quantityValue = (HpdQuantityValue) value;
					// A quantity without a number, like a string value without text, adds no
					// criterion.
					if(quantityValue.getValue() == null)
						continue;
					if(quantityValue.getUnit() != null)
						icriterion = new QuantityClientParam(key).exactly().number(quantityValue.getValue()).andUnits(quantityValue.getUnit());
					else
						icriterion = new QuantityClientParam(key).exactly().number(quantityValue.getValue()).andNoUnits();
				} else if(value instanceof HpdStringValue) {
					HpdStringValue stringValue = (HpdStringValue) value;
					if(stringValue.getValue() == null)
						continue;
					icriterion = new StringClientParam(key).matches().value(stringValue.getValue());
				} else if(value instanceof HpdStringValueList) {
					HpdStringValueList stringValueList = (HpdStringValueList) value;
					if(stringValueList.getValue() == null)
						continue;
					// A list becomes one string criterion that matches any of its values.
					icriterion = new StringClientParam(key).matches().values(stringValueList.getValue());
				}
				// Values of any other type leave icriterion null and are skipped.
				if(icriterion != null) {
					if(isWhere)
						iquery = iquery.and(icriterion);
					else {
						iquery = iquery.where(icriterion);
						isWhere = true;
					}
				}
			}
		}
		// Count -1 means no _count parameter; any other number, 0 included, is sent as text, e.g.
		// 20 gives _count=20.
		if(request.getCount() != -1)
			iquery = iquery.and(new StringClientParam("_count").matches().value(""+request.getCount()));
		// Sort and elements change the query in place, so their return values need not be kept.
		if(request.getHpdSortValue() != null) {
			if(request.getHpdSortValue().isAscending())
				iquery.sort().ascending(request.getHpdSortValue().getSortParameter());
			else
				iquery.sort().descending(request.getHpdSortValue().getSortParameter());
		}
		// An empty elements string adds no subset, the same as null.
		if(request.getElements() != null && request.getElements().length() != 0)
			iquery.elementsSubset(request.getElements());
		// Each include map key becomes an include of the form Resource:key, e.g. resource
		// Practitioner with key organization gives Practitioner:organization.
		Iterator<Map.Entry<String,String>> includeIterator = request.getIncludeResourceMap().entrySet().iterator();
		while(includeIterator.hasNext()) {
			Map.Entry<String,String> includeResourceEntry = includeIterator.next();
			if(includeResourceEntry != null) {
				String include = includeResourceEntry.getKey();
				String resource = includeResourceEntry.getValue();
				iquery = iquery.include(new Include(request.getResource()+":"+include));
			}
		}
		return iquery;
	}

	private SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> next = new  SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest>(new SExecPlanSessionNoRqValidation(this, "next")) {
		@Override
		protected HpdBundleResponse exec(HpdPagingRequest request, STLSoap log) throws Exception {
			return next(request, log);
		}
	};
	/**
	 * next runs on SExecPlanSessionNoRqValidation, while nextAuthorized is built with the handler
	 * and the name alone; both use the same private next.
	 */
	public SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> next() {
		return next;
	}

	private SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> nextAuthorized = new  SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest>(this, "next") {
		@Override
		protected HpdBundleResponse exec(HpdPagingRequest request, STLSoap log) throws Exception {
			return next(request, log);
		}
	};
	public SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> nextAuthorized() {
		return nextAuthorized;
	}

	/**
	 * Parses the caller's bundle with the XML parser, so it must be XML text. The server is called
	 * only when the bundle has a next link, and null is returned otherwise. Unlike search, the
	 * response carries no include map.
	 */
	private HpdBundleResponse next(HpdPagingRequest request, STLSoap log) throws Exception {
		this.log = log;
		//recreate client query from bundle
		IBaseBundle recreatedBundleFromClient = (IBaseBundle) jsonParser.parseResource(new StringReader(request.getBundle()));
		//get next bundle
		if(isLinkExisting(recreatedBundleFromClient, "next")) {
			// loadPage follows the next link stored in the parsed bundle, with the current auth
			// interceptor.
			IBaseBundle nextPageBundle = getAuthorizedClient().loadPage().next(recreatedBundleFromClient).execute();
			return new HpdBundleResponse(this.jsonParser.encodeResourceToString(nextPageBundle), getFhirVersion().getFhirVersionString());
		} else
			return null;
	}

	private SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> previous = new  SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest>(new SExecPlanSessionNoRqValidation(this, "previous")) {
		@Override
		protected HpdBundleResponse exec(HpdPagingRequest request, STLSoap log) throws Exception {
			return previous(request, log);
		}
	};
	public SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> previous() {
		return previous;
	}

	private SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> previousAuthorized = new  SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest>(this, "previous") {
		@Override
		protected HpdBundleResponse exec(HpdPagingRequest request, STLSoap log) throws Exception {
			return previous(request, log);
		}
	};
	public SHandlerExecRspRq<HpdBundleResponse, HpdPagingRequest> previousAuthorized() {
		return previousAuthorized;
	}

	/**
	 * Mirrors next for the "previous" link: null when the bundle has none, otherwise the previous
	 * page encoded as XML.
	 */
	private HpdBundleResponse previous(HpdPagingRequest request, STLSoap log) throws Exception {
		this.log = log;
		//recreate client query from bundle
		IBaseBundle recreatedBundleFromClient = (IBaseBundle) jsonParser.parseResource(new StringReader(request.getBundle()));
		//get previous bundle
		if(isLinkExisting(recreatedBundleFromClient, "previous")) {
			IBaseBundle nextPageBundle = getAuthorizedClient().loadPage().previous(recreatedBundleFromClient).execute();
			return new HpdBundleResponse(this.jsonParser.encodeResourceToString(nextPageBundle), getFhirVersion().getFhirVersionString());
		} else
			return null;
	}

	private SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest> getResourceReferencedBy = new  SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest>(new SExecPlanSessionNoRqValidation(this, "getResourceReferencedBy")) {
		@Override
		protected HpdBundleResponse exec(HpdResourceRequest request, STLSoap log) throws Exception {
			return getResourceReferencedBy(request, log);
		}
	};
	public SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest> getResourceReferencedBy() {
		return getResourceReferencedBy;
	}

	private SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest> getResourceReferencedByAuthorized = new  SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest>(this, "getResourceReferencedBy") {
		@Override
		protected HpdBundleResponse exec(HpdResourceRequest request, STLSoap log) throws Exception {
			return getResourceReferencedBy(request, log);
		}
	};
	public SHandlerExecRspRq<HpdBundleResponse, HpdResourceRequest> getResourceReferencedByAuthorized() {
		return getResourceReferencedByAuthorized;
	}

	/**
	 * Searches request.getResource() for entries whose reference parameter, named by the
	 * lowercased referenced type, points at the given id. Example: reference type Organization
	 * with id 42 gives the parameter organization=42.
	 */
	private HpdBundleResponse getResourceReferencedBy(HpdResourceRequest request, STLSoap log) throws Exception {
		this.log = log;
		IQuery<IBaseBundle> iquery = null;
		iquery = getAuthorizedClient().search().forResource(request.getResource()).where(new ReferenceClientParam(request.getReferenceResource().toLowerCase()).hasId(request.getReferenceId()));
		// Elements and includes are handled as in createQuery, but no _count or sort is ever added
		// here.
		if(request.getElements() != null && request.getElements().length() != 0)
			iquery.elementsSubset(request.getElements());
		Iterator<Map.Entry<String,String>> it = request.getIncludeResourceMap().entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String,String> includeResourceEntry = it.next();
			if(includeResourceEntry != null) {
				String include = includeResourceEntry.getKey();
				String resource = includeResourceEntry.getValue();
				iquery = iquery.include(new Include(request.getResource()+":"+include));
			}
		}
		IBaseBundle resourceBundle = iquery.execute();
		// A null bundle is turned into an exception that names the resource, the reference type
		// and the id.
		if(resourceBundle == null)
			throw new Exception("No Bundle " + request.getResource() + " found for " + request.getReferenceResource() + " " + request.getReferenceId());

		// Unlike search, count 0 passes this same query to getTotal, which never had a _count
		// parameter.
		if (request.getCount() == 0) {
			// requests total results only
			resourceBundle = getTotal(iquery, resourceBundle);
		}

		return new HpdBundleResponse(this.jsonParser.encodeResourceToString(resourceBundle), getFhirVersion().getFhirVersionString(), request.getIncludeResourceMap());
	}

	private SHandlerExecRspRq<DirectoryResponse, DirectoryRequest> searchDirectory = new  SHandlerExecRspRq<DirectoryResponse, DirectoryRequest>(new SExecPlanSessionNoRqValidation(this, "searchDirectory")) {
		@Override
		protected DirectoryResponse exec(DirectoryRequest request, STLSoap log) throws Exception {
			return searchDirectory(request, log);
		}
	};
	public SHandlerExecRspRq<DirectoryResponse, DirectoryRequest> searchDirectory() {
		return searchDirectory;
	}

	private SHandlerExecRspRq<DirectoryResponse, DirectoryRequest> searchDirectoryAuthorized = new  SHandlerExecRspRq<DirectoryResponse, DirectoryRequest>(this, "searchDirectory") {
		@Override
		protected DirectoryResponse exec(DirectoryRequest request, STLSoap log) throws Exception {
			return searchDirectory(request, log);
		}
	};
	public SHandlerExecRspRq<DirectoryResponse, DirectoryRequest> searchDirectoryAuthorized() {
		return searchDirectoryAuthorized;
	}

	/**
	 * Tries each configured directory in list order. A connection failure is logged and kept; a
	 * reached directory is queried as LDAP when its type is "ldap" in any case, and as AD
	 * otherwise. The first "success" is returned, and any other answer moves on to the next
	 * directory.
	 */
	private DirectoryResponse searchDirectory(DirectoryRequest request, STLSoap log) throws Exception{
		this.log = log;
		if(request == null)
			return new DirectoryResponse("notProcessed");
		
		List<Directory> directories = getCfg().getDirectories();
		// Holds the last connection failure, thrown only if no directory was reached at all.
		NamingException unreachable = null;
		boolean searched = false;
		if (directories != null) {
			for (Directory directory : directories) {
				// get the client
				LdapContext ctx = null;
				// a directory that cannot be reached or rejects the bind is skipped, the next one is tried
				try {
					// A new client per directory and request; the query helpers close it in their
					// finally blocks.
					ctx = (new DirectoryClientCreator()).getDirectoryClient(directory,null);
				} catch (NamingException ex) {
					log.error(ex);
					unreachable = ex;
				}
				if (ctx != null) {
					searched = true;
					DirectoryResponse dr = null;
					if (directory.getDirectoryType().equalsIgnoreCase("ldap"))
						dr = queryLdap(request, ctx);
					else
						dr =queryAD(directory, request, ctx);
					// if a result is found, return it
					if (dr != null && dr.getStatus().equals("success"))
						return dr;
				}
			}
		}
		// the search fails when no directory could be asked at all
		if (unreachable != null && !searched)
			throw unreachable;
		// Reached when no directory gave a success, no directories are configured, or some
		// directories failed to connect while another was reached.
		return new DirectoryResponse("notFound");
	}
	
	/*
	 *  helper function to query the ldap
	 */
	private DirectoryResponse queryLdap(DirectoryRequest request, LdapContext ctx) throws Exception {
		try {

			// Searches the whole subtree below the context's own root, named by the empty string,
			// for a uid equal to the id; only the first hit is used.
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Returning the object lets entry.getObject() give a Context whose full DN is read
			// below.
			controls.setReturningObjFlag(true);
			// the id is passed as filter argument so that it gets escaped
			NamingEnumeration e = ctx.search("", "(uid={0})", new Object[] { String.valueOf(request.getDirectoryId()) }, controls);
			if (e.hasMore()) {
				SearchResult entry = (SearchResult) e.next();
				String userDN = null;
				if (entry == null)
					return new DirectoryResponse("notFound");
				userDN = ((Context) entry.getObject()).getNameInNamespace();
				if (userDN == null)
					return  new DirectoryResponse("notFound");
				e.close();
				
				// return the user entry
				InetOrgPerson ioPerson = new InetOrgPerson(userDN, entry.getAttributes());
				entry.getAttributes().getAll().close();
				
				DirectoryResponse response = new DirectoryResponse("success");
				response.setDirectoryId(request.getDirectoryId());
				// Organization takes the first o value untrimmed; the other fields take their
				// first value, trimmed. Missing or empty attributes leave the field unset.
				if (ioPerson.getO() != null && ioPerson.getO().length != 0)
					response.setOrganization(ioPerson.getO()[0]);
				if (ioPerson.getTitle() != null && ioPerson.getTitle().length != 0)
					response.setTitle(ioPerson.getTitle()[0].trim());
				if (ioPerson.getSN() != null && ioPerson.getSN().length != 0)
					response.setSurname(ioPerson.getSN()[0].trim());
				if (ioPerson.getGivenName() != null && ioPerson.getGivenName().length != 0)
					response.setName(ioPerson.getGivenName()[0].trim());
				if (ioPerson.getEmail() != null && ioPerson.getEmail().length != 0)
					response.setMail(ioPerson.getEmail()[0].trim());
				if (ioPerson.getTelephoneNumber() != null && ioPerson.getTelephoneNumber().length != 0)
					response.setPhone(ioPerson.getTelephoneNumber()[0].trim());
				if (ioPerson.getMobile() != null && ioPerson.getMobile().length != 0)
					response.setMobile(ioPerson.getMobile()[0].trim());

				// add all existing attributes
				NamingEnumeration<Attribute> attributes = ioPerson.getLdapAttributes().getAll();
				// Attribute.get() gives only the first value of an attribute, so each id is added
				// once; a List value is reduced to its first element.
				while (attributes.hasMoreElements()) {
					Attribute attribute = attributes.next();
					String id = attribute.getID();
					Object obj =  attribute.get();
					if (obj != null) {
						if (obj instanceof String)
							response.addAttribute(id, ((String)obj).trim());
						else if (obj instanceof  List && ((List)obj).size() != 0)
							response.addAttribute(id,  ""+((List)obj).get(0));
						
					}
				}
				return response;
			}
		} catch(Exception ex) {
			// Any failure becomes an "error" answer instead of an exception, so searchDirectory
			// goes on with the next directory.
			ex.printStackTrace();
			log.error(ex);
			return new DirectoryResponse("error");
		} finally {
			// Closing here covers every return path, so each context made in searchDirectory is
			// closed, also after a success.
			ctx.close();
		}
		// No entry matched the uid.
		return new DirectoryResponse("notFound");
	}

	/*
	 *  helper function to query an AD
	 */
	private DirectoryResponse queryAD(Directory directory, DirectoryRequest request, LdapContext ctx) throws Exception {
		try {
			// Searches below the directory's base DN, or below the context root when none is set,
			// for a matching sAMAccountName.
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningObjFlag(true);
			String baseDN = (directory.getBaseDN() == null ? "" : directory.getBaseDN());
			// the id is passed as filter argument so that it gets escaped
			NamingEnumeration e = ctx.search(baseDN, "(sAMAccountName={0})", new Object[] { String.valueOf(request.getDirectoryId()) }, controls);
			if (e.hasMore()) {
				SearchResult entry = (SearchResult) e.next();
				String userDN = null;
				if (entry == null)
					return new DirectoryResponse("notFound");
				userDN = ((Context) entry.getObject()).getNameInNamespace();
				if (userDN == null)
					return  new DirectoryResponse("notFound");
				
				// test password if required
				if (request.getPassword() != null) {
					if (String.valueOf(request.getPassword()).isEmpty())
						return new DirectoryResponse("error");
					ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
					ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, userDN);
					ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, request.getPassword());
					ctx.reconnect(ctx.getConnectControls());
				}
				e.close();

				// return the user entry
				InetOrgPerson ioPerson = new InetOrgPerson(userDN, entry.getAttributes());
				entry.getAttributes().getAll().close();
				
				DirectoryResponse response = new DirectoryResponse("success");
				response.setDirectoryId(request.getDirectoryId());
				// The organization is the first two characters of the id, e.g. "ab1234" gives
				// "ab"; a shorter id throws, and the catch answers "error".
				response.setOrganization(request.getDirectoryId().substring(0,2));
				if (ioPerson.getLdapAttributes().get("department") != null)
					response.setDepartment((String)ioPerson.getLdapAttributes().get("department").get());
				// Title prefers extensionAttribute10 and falls back to the first title value.
				if (ioPerson.getLdapAttributes().get("extensionAttribute10") != null)
					response.setTitle((String)ioPerson.getLdapAttributes().get("extensionAttribute10").get());
				else if (ioPerson.getTitle() != null && ioPerson.getTitle().length != 0)
					response.setTitle(ioPerson.getTitle()[0].trim());
				if (ioPerson.getSN() != null && ioPerson.getSN().length != 0)
					response.setSurname(ioPerson.getSN()[0].trim());
				if (ioPerson.getGivenName() != null && ioPerson.getGivenName().length != 0)
					response.setName(ioPerson.getGivenName()[0].trim());
				if (ioPerson.getEmail() != null && ioPerson.getEmail().length != 0)
					response.setMail(ioPerson.getEmail()[0].trim());

				// add all existing attributes
				NamingEnumeration<Attribute> attributes = ioPerson.getLdapAttributes().getAll();
				while (attributes.hasMoreElements()) {
					Attribute attribute = attributes.next();
					String id = attribute.getID();
					Object obj =  attribute.get();
					if (obj != null) {
						if (obj instanceof String)
							response.addAttribute(id, ((String)obj).trim());
						else if (obj instanceof  List && ((List)obj).size() != 0)
							response.addAttribute(id,  ""+((List)obj).get(0));
					}
					// Adds a derived flag besides the raw value the loop already stored. Example:
					// 514 has bit value 2 set, so the flag is "false"; 512 gives "true". An
					// unknown type or -1 also gives "false", and text that is not a number throws,
					// making the whole answer "error".
					if (id.equals("userAccountControl") && obj != null) {
						long bitValue = -1;
						if (obj instanceof String)
							bitValue = new Long((String)obj);
						else if (obj instanceof byte[])
							bitValue = new Long(new String((byte[]) obj));
						else if (obj instanceof Integer)
							bitValue = new Long(((Integer) obj).intValue());
						else if (obj instanceof Long)
							bitValue = (Long) obj;
						// bit 2 of userAccountControl marks a disabled account
						if (bitValue == -1)
							response.addAttribute("userAccountControlActive", "false");
						else
							response.addAttribute("userAccountControlActive", ""+((bitValue & 2) != 2));
						
					}
				}
				return response;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			log.error(ex);
			// As in queryLdap, failures become "error" so the next directory is tried.
			return new DirectoryResponse("error");
		} finally {
			// Closes the context on every path, including after the password rebind.
			ctx.close();
		}
		return new DirectoryResponse("notFound");
	}

	
	/**
	 * csvExport has a single wrapper, built with the handler and the name alone.
	 */
	private SHandlerExecRspRq<CsvExportResponse, CsvExportRequest> csvExport = new  SHandlerExecRspRq<CsvExportResponse, CsvExportRequest>(this, "csvExport") {
		@Override
		protected CsvExportResponse exec(CsvExportRequest request, STLSoap log) throws Exception {
			return csvExport(request, log);
		}
	};
	public SHandlerExecRspRq<CsvExportResponse, CsvExportRequest> csvExport() {
		return csvExport;
	}
	/***
	 * build the csv export file for the given organisation, or a global one if none is given
	 */
	private CsvExportResponse csvExport(CsvExportRequest request, STLSoap log) throws Exception{
		// The exporter gets the organisation id as given, null or empty included; only the
		// response label below maps those cases to "global".
		CSVHpdExport exporter = new CSVHpdExport(request.getOrganisationID(),getCfg());
		String csvFile = exporter.exportData(log);
		if (request.getOrganisationID() == null || request.getOrganisationID().isEmpty())
			return new CsvExportResponse("global", csvFile);
		return new CsvExportResponse(request.getOrganisationID(), csvFile);
	}

	 // ___snippet_end____ HANDLER ENTRY POINTS
}
