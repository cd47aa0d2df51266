/*
 * Decides whether an HTTP request passes this filter by turning the request's extended context
 * path, method, query string and headers into a CDRResourceOperationInfo. That info holds the
 * resource type, interaction, interaction level, operation, id and version, plus the negotiated
 * response format. It is then matched against optional regular expressions set at init time.
 * afterInitCS must run before filter so the five filter values are loaded. The parsed info is
 * fetched through the transaction's getCachedObject under this class's name. Its builder first
 * tries a trailing operation token and otherwise hands off to one helper per HTTP method.
 */
package com.lanbelor.cdr.util;

import com.lanbelor.cdr.util.CDRResourceOperationInfo.CDRContentType;
import com.lanbelor.cdr.util.CDRResourceOperationInfo.CDRRestInteraction;
import com.lanbelor.cdr.util.CDRResourceOperationInfo.CDRRestInteractionLevel;
import com.lanbelor.cdr.util.CDRResourceOperationInfo.CDRRestOperation;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;

import java.util.Enumeration;

/**
 * A filter whose configuration holds up to five patterns, one per field of the parsed request
 * description.
 */
public class CDRUrlResourceOperationSelector extends SusiBaseInstanceFilter {

	/**
	 * Each value is a regular expression, or null when not configured; a null value turns its
	 * check in filter off.
	 */
	private String method, resource, interaction, interactionLevel, operation;

	/**
	 * Reads the configured patterns; interaction and interactionLevel are passed through valueOf
	 * and name(), so a configured value must equal a constant name exactly or valueOf throws
	 * during init.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		method = (String)(new AttrCfgStr("method", CDRUrlResourceOperationSelector.class, COBCfgValueResolver.COB_ONLY, null, false, "optional method filter value in regex format").value(this));
		resource = (String)(new AttrCfgStr("resource", CDRUrlResourceOperationSelector.class, COBCfgValueResolver.COB_ONLY, null, false, "optional resource filter value in regex format").value(this));
		if(getAttrVal("interaction", interaction) != null)
			interaction = CDRResourceOperationInfo.CDRRestInteraction.valueOf((String)(new AttrCfgStr("interaction", CDRUrlResourceOperationSelector.class, COBCfgValueResolver.COB_ONLY, null, false, "optional interaction filter value in regex format").value(this))).name();
		if(getAttrVal("interactionLevel", interactionLevel) != null)
			interactionLevel = CDRResourceOperationInfo.CDRRestInteractionLevel.valueOf((String)(new AttrCfgStr("interactionLevel", CDRUrlResourceOperationSelector.class, COBCfgValueResolver.COB_ONLY, null, false, "optional interactionLevel filter value in regex format").value(this))).name();
		operation = (String)(new AttrCfgStr("operation", CDRUrlResourceOperationSelector.class, COBCfgValueResolver.COB_ONLY, null, false, "optional operation filter value in regex format").value(this));     
	}
	
	/**
	 * Returns true only when every configured pattern matches; the first mismatch logs it and
	 * returns false.
	 */
	public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL log) throws CodeSystemException {
		
		// check header information
		CDRResourceOperationInfo info;
		try {
			// The handler below builds the info for this transaction; the lookup uses this class's
			// name as key.
			info = (CDRResourceOperationInfo)data.getCachedObject(CDRUrlResourceOperationSelector.class.getName(), 
					new SusiCacheObjectHandler() {

				@Override
				public Object getObject4Chache(String key) throws Exception {
					// A transaction that is not HTTP fails this cast, and the exception is wrapped
					// into the CodeSystemException thrown below.
					SusiHttpTransactionData httpData = (SusiHttpTransactionData)data;
					
					// get Method and query from request
					String method = httpData.httpRq().getMethod();
					String queryArgs = httpData.httpRq().getQueryString();
					log.trace("CDRResourceOperationInfo not found on transaction cache - create it for " + method + " '" + httpData.contextExt() + "' " + queryArgs);
					CDRResourceOperationInfo result = null;
					// A method name with no matching HttpMethod constant throws here, before any
					// URL parsing.
					SusiHttpClient.HttpMethod httpMethod = SusiHttpClient.HttpMethod.valueOf(method.toUpperCase());
					
					// check extended context 	
					String[] args = httpData.contextExt().trim().length() == 0? new String[] {}: httpData.contextExt().split("/");
					// The last token is tested as an operation first, so an operation URL wins
					// over the method-based rules.
					CDRRestOperation operation = args.length > 0? CDRResourceOperationInfo.operationForUrlToken(args[args.length-1]): null;
					// One token is a system-level operation, two a type-level one on args[0],
					// three an instance-level one with args[1] as id; more than three leaves
					// result null.
					if(operation != null) {
						if(args.length == 1) {
							result = new CDRResourceOperationInfo(null, CDRRestInteraction.Operation, CDRRestInteractionLevel.System, operation, null, null);
						} else if(args.length == 2) {
							result = new CDRResourceOperationInfo(args[0], CDRRestInteraction.Operation, CDRRestInteractionLevel.Type, operation, null, null);
						} else if(args.length == 3) {
							result = new CDRResourceOperationInfo(args[0], CDRRestInteraction.Operation, CDRRestInteractionLevel.Instance, operation, args[1], null);
						} 
					}
					else {

						// check method
						if(method.equalsIgnoreCase("get")) {
							result= createForGet(httpData.contextExt(), log);
						} else if(method.equalsIgnoreCase("put")) {
							result= createForPut(httpData.contextExt(), httpData.httpRq().getQueryString(), log);
						} else if(method.equalsIgnoreCase("post")) {
							result= createForPost(httpData, httpData.contextExt(), log);
						} else if(method.equalsIgnoreCase("delete")) {
							result= createForDelete(httpData.contextExt(), log);
						}
					}
					// Null here only if an operation URL has more than three tokens or the method
					// is none of GET, PUT, POST and DELETE, since the helpers throw on their own
					// bad patterns.
					if(result == null)
						throw new Exception("NO valid URL pattern for method " + method + " received: " + httpData.contextExt());
					// finish - add query str, method and negotiated format
					result.parameterMap();
					result.queryStr(httpData.httpRq().getQueryString());
					result.method(httpMethod);
					result.negotiatedFormat(negotiateFormat(httpData, result, log));
					// A missing _pretty parameter becomes the string "null", so only a
					// case-insensitive "true" turns pretty output on.
					result.pretty((httpData.httpRq().getParameter("_pretty")+"").equalsIgnoreCase("true"));
					
					// rebuild STL action part
					log.reInit(null, null, null, null, new STLAction(result.interactionType() + (result.resourceType() != null? result.resourceType(): "") + (result.operation()!=null? result.operation(): "") ), null);
					return result;
				}
			});
		} catch(Exception e) {
			// Any failure while building the info, including a cast or valueOf error, ends up as
			// this CodeSystemException with the cause attached.
			throw new CodeSystemException(new SException(SExceptionInfoCDR.UnableToCreateResourceOperationSelector, e.getMessage(), buildCfgHierarchyInfo(), e));
		}
		log.info(info);

		// check method, resource, interaction, interaction level and operation if required
		if(method != null) {
			String value = info.method() + "";
			if(!value.matches(method)) {
				log.debug("received method :" + value + ", does not match filter :" + method);
				return false;
			} else
				log.debug("method :"+ info.method() + ", is matching");
		}
		if(resource != null) {
			String value = info.resourceType()+"";
			if(!value.matches(resource)) {
				log.debug("received resource :" + value  + ", does not match filter :" + resource);
				return false;
			} else
				log.debug("resource :" + value + ", is matching");
		}
		if(interaction != null) {
			String value = info.interactionType() + "";
			if(!value.matches(interaction)) {
				log.debug("received interaction :" + value + ", does not match filter :" + interaction);
				return false;
			} else
				log.debug("interaction :" + value + ", is matching");
		}		
		if(interactionLevel != null) {
			String value = info.levelOfInteraction() + "";
			if(!value.matches(interactionLevel)) {
				log.debug("received interactionLevel :" + value + ", does not match filter :" + interactionLevel);
				return false;
			} else
				log.debug("interactionLevel :" + value + ", is matching");
		}
		if(operation != null) {
			String value = info.operation() + "";
			if(!value.matches(operation)) {
				log.debug("received operation :" + value + ", does not match filter :" + operation);
				return false;
			} else
				log.debug("operation :"+ value + ", is matching");
		}
		return true;
	}
	
	/**
	 * Picks JSON or XML from Accept headers first, then the _format parameter, and falls back to
	 * JSON.
	 */
	private CDRContentType negotiateFormat(SusiHttpTransactionData httpData, CDRResourceOperationInfo info, STL log) {
		Enumeration<String> headers = httpData.httpRq().getHeaders("Accept");
		boolean acceptJSON = false, acceptXML = false;
		log.debug("received Accept header:" + httpData.httpRq().getHeader("Accept"));
		String formatAttribute = httpData.httpRq().getParameter("_format");
		log.debug("received _format attribute is :" + formatAttribute);
		
		// evaluate accept
		if(headers != null) {
			while(headers.hasMoreElements()) {
				String accept;
				if((accept = headers.nextElement()).equalsIgnoreCase("application/xml+fhir")) {
					log.debug("select CDRContentType => application/xml+fhir based on accept header");
					acceptXML = true;
				}
				else if(accept.equalsIgnoreCase("application/json+fhir")) {
					log.debug("select CDRContentType => application/json+fhir based on accept header");
					acceptJSON = true;
				}
			}
		}
		
		//check format attribute
		if(!acceptJSON && !acceptXML) {
			log.debug("NO kmown accept header received - unable to select between JSON and XML based on the accept, try _format url attribute");
			if(formatAttribute != null && formatAttribute.length() > 0) {
				if(formatAttribute.equalsIgnoreCase("application/xml+fhir") || formatAttribute.equalsIgnoreCase("application/xml")  || formatAttribute.equalsIgnoreCase("xml") || formatAttribute.equalsIgnoreCase("text/xml")) {
					acceptXML = true;
					log.debug("select CDRContentType => application/xml+fhir based on _format url attribute");
				}
				else if(formatAttribute.equalsIgnoreCase("application/json+fhir") || formatAttribute.equalsIgnoreCase("application/json") || formatAttribute.equalsIgnoreCase("json") || formatAttribute.equalsIgnoreCase("text/json")) {
					log.debug("select CDRContentType => application/json+fhir based on _format url attribute");
					acceptJSON = true;
				}
			}
		} else {
			if(info.interactionType() != CDRRestInteraction.Delete && formatAttribute != null && formatAttribute.length() > 0)
				log.notice("received accept:" + httpData.httpRq().getHeader("Accept") + " and _format attribute - ignore format :" + formatAttribute);
		}
		
		// finished - eval result
		if(acceptJSON)
			return CDRContentType.JSON;
		else if(acceptXML)
			return CDRContentType.XML;
		
		log.notice("received NO known accept header:" + httpData.httpRq().getHeader("accept") + " and no known _format attribute value - use JSON as default");
		return CDRContentType.JSON;
	}

	/**
	 * POST with no path is a batch or transaction; one token is a create, made conditional by a
	 * non-empty If-None-Exist header; "Type/_search" is a type search.
	 */
	private CDRResourceOperationInfo createForPost(SusiHttpTransactionData httpData, String contextExt, STL log) throws Exception {
		String[] args = contextExt.trim().length() == 0? new String[] {}: contextExt.split("/");

		if(args.length == 0)
			return new CDRResourceOperationInfo(null, CDRRestInteraction.BatchTransaction, CDRRestInteractionLevel.System, null, null, null);
		else if(args.length == 1) {
			String ifNotExists = httpData.httpRq().getHeader("If-None-Exist");
			if(ifNotExists != null && ifNotExists.length() > 0)
				return new CDRResourceOperationInfo(args[0], CDRRestInteraction.ConditionalCreate, CDRRestInteractionLevel.Type, null, null, null);
			else
				return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Create, CDRRestInteractionLevel.Type, null, null, null);
		} else if(args.length == 2 && args[1].equals("_search"))
			return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Search, CDRRestInteractionLevel.Type, null, null, null);
		throw new Exception("need type for CREATE OR type and _search for SEARCH - but received: " + contextExt);
	}

	/**
	 * PUT with one token and a non-empty query string is a conditional update; two tokens are type
	 * and id. One token without a query throws.
	 */
	private CDRResourceOperationInfo createForPut(String contextExt, String queryStr, STL log) throws Exception {
		String[] args = contextExt.trim().length() == 0? new String[] {}: contextExt.split("/");

		if(args.length == 1 && queryStr != null && queryStr.length() > 0)
			return new CDRResourceOperationInfo(args[0], CDRRestInteraction.ConditionalUpdate, CDRRestInteractionLevel.Type, null, null, null);
		else if(args.length == 2)
			return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Update, CDRRestInteractionLevel.Instance, null, args[1], null);
		throw new Exception("need type and searchParams for ConditionalUpdate and type and id in URL for UPDATE -  received: " + contextExt);
	}

	/**
	 * DELETE accepts only type and id; any other token count throws.
	 */
	private CDRResourceOperationInfo createForDelete(String contextExt, STL log) throws Exception {
		String[] args = contextExt.trim().length() == 0? new String[] {}: contextExt.split("/");

		if(args.length == 2)
			return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Delete, CDRRestInteractionLevel.Instance, null, args[1], null);
		throw new Exception("need type and id in URL for DELETE - only received: " + contextExt);
	}

	/**
	 * Branch order matters: the four-token version read is tested before the trailing _history
	 * rule, so "Patient/1/_history/2" becomes Vread with id "1" and version "2".
	 */
	private CDRResourceOperationInfo createForGet(String contextExt, STL log) throws Exception {
		String[] args = contextExt.trim().length() == 0? new String[] {}: contextExt.split("/");

		log.trace("createForGet with '" + contextExt + "', args :" + args.length);
		if(args.length == 4 && args[2].equals("_history"))
			return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Vread, CDRRestInteractionLevel.Instance, null, args[1], args[3]);
		else if(args.length > 0 && args[args.length-1].equals("_history")) {
			if(args.length == 1)
				return new CDRResourceOperationInfo(null, CDRRestInteraction.History, CDRRestInteractionLevel.System, null, null, null);
			else if(args.length == 2)
				return new CDRResourceOperationInfo(args[0], CDRRestInteraction.History, CDRRestInteractionLevel.Type, null, null, null);
			else if(args.length == 3)
				return new CDRResourceOperationInfo(args[0], CDRRestInteraction.History, CDRRestInteractionLevel.Instance, null, args[1], null);
			throw new Exception("NO valid _history URL pattern - received: " + contextExt);
		} else if(args.length > 0 && args[args.length-1].equals("_search")) {
			if(args.length == 1)
				return new CDRResourceOperationInfo(null, CDRRestInteraction.Search, CDRRestInteractionLevel.System, null, null, null);
			else if(args.length == 2)
				return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Search, CDRRestInteractionLevel.Type, null, null, null);
			throw new Exception("NO valid _search URL pattern - received: " + contextExt);
		} else if(args.length == 0) {
			return new CDRResourceOperationInfo("", CDRRestInteraction.Search, CDRRestInteractionLevel.System, null, null, null);
		} else if(args.length == 1) {
			// A single "metadata" or "conformance" token is a capability request; any other
			// non-empty token is a type-level search on that type.
			if(args[0].equals("metadata") || args[0].equals("conformance"))
				return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Conformance, CDRRestInteractionLevel.System, null, null, null);
			else if(args[0].length() == 0 || args[0].equals("_search"))
				return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Search, CDRRestInteractionLevel.System, null, null, null);
			else 
				return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Search, CDRRestInteractionLevel.Type, null, null, null);
		} else if(args.length == 2)
			return new CDRResourceOperationInfo(args[0], CDRRestInteraction.Read, CDRRestInteractionLevel.Instance, null, args[1], null);
		throw new Exception("NO valid URL pattern received: " + contextExt);
	}
}
