/*
 * Base class for request handlers of a FHIR-style REST server that keeps resources as JSON
 * documents behind an HTTP search index. execute finds the handler for the request, which is the
 * interaction's configured class, then the resource's class, then this one. executeInteraction
 * then passes the request to one of the abstract create/read/search/update/… methods by
 * interaction type. The shared helpers build the read, write, search and meta HTTP responses,
 * evaluate conditional headers (If-Match, If-None-Match, If-Modified-Since, If-None-Exist) and
 * copy earlier versions into a history index. Every index call goes through processJSONToElastic,
 * which opens a communication log part on the transaction's STL and always closes it in a finally
 * block.
 */
package com.lanbelor.cdr.handler;

import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.resource.SwapJsonValue;
import com.lanbelor.cdr.resource.params.SearchParam;
import com.lanbelor.cdr.resource.params.SearchParamReference;
import com.lanbelor.cdr.resource.params.SearchParamSourceFields;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.cdr.util.ElasticQueryUtil;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Concrete subclasses implement one method per FHIR interaction, and each returns the termination
 * condition that the handler framework uses after execute.
 */
public abstract class CDRHttpBaseHandler extends SusiHandlerExecutionCallBack<CDRHttpTransactionInstance> {

  /**
   * Each interaction method gets the transaction and the resolved resource. For system-level
   * interactions execute does not resolve a resource, so the argument is whatever
   * rqInfo().resource() already holds.
   */
  public abstract HandlerTerminationCondition create(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException;

  public abstract HandlerTerminationCondition search(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException;

  public abstract HandlerTerminationCondition delete(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException;

  public abstract HandlerTerminationCondition read(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException;

  public abstract HandlerTerminationCondition vread(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException;

  public abstract HandlerTerminationCondition update(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException;

  public abstract HandlerTerminationCondition history(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException;

  /**
   * Conformance takes no resource because executeInteraction calls it with the transaction alone.
   */
  public abstract HandlerTerminationCondition conformance(CDRHttpTransactionInstance trans) throws SException;

  /**
   * Operation also gets the operation descriptor and the interaction that execute stored on
   * rqInfo, so one implementation can serve several custom operations.
   */
  public abstract HandlerTerminationCondition operation(
    CDRHttpTransactionInstance trans,
    CDRResourceOperationInfo.CDRRestOperation operation,
    FHIRInteraction interaction,
    FHIRResource resource
  ) throws SException;

  public abstract HandlerTerminationCondition batchTransaction(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException;

  @Override
  public HandlerTerminationCondition execute(CDRHttpTransactionInstance trans) throws SException {
    trans.stl().debug("start processing :" + handler().buildCfgHierarchyInfo());
    String resourceType = trans.rqInfo().resourceType();
    // Records the HTTP method on the operation descriptor before interaction support is checked
    // further down.
    if (trans.rqInfo().operation() != null) {
      trans.rqInfo().operation().supportedMethod(trans.rqInfo().method());
    }
    FHIRResource resource = null;
    CDRHttpBaseHandler usedCallBack = null;

    // Instance and type level need a resource type, while system level (for example batch or
    // conformance) is checked against the transaction as a whole.
    if (trans.rqInfo().levelOfInteraction() != CDRResourceOperationInfo.CDRRestInteractionLevel.System) {
      trans.stl().debug("is an INSTANCE or TYPE level interaction - start to get FHIRResource and check if interactin is supported");
      // A null or all-whitespace type, for example "  ", is rejected with UnsupportedResource
      // before any lookup.
      if (resourceType == null || resourceType.trim().length() == 0) { throw new SException(SExceptionInfoCDR.UnsupportedResource, "received empty resourceType", handler().buildCfgHierarchyInfo()); }
      resource = trans.transaction().resourceNN(resourceType);
      // The resource and interaction are stored on rqInfo because executeInteraction and the
      // helpers below read them back from there, not from local variables.
      trans.rqInfo().resource(resource);
      FHIRInteraction interaction = resource.interactionSupported(trans.rqInfo().interactionType(), trans.rqInfo().levelOfInteraction(), trans.rqInfo().operation(), trans.stl());
      trans.rqInfo().interaction(interaction);
      // Lookup order: the interaction-level handler class wins, and the resource-level class is
      // used only when the interaction has none.
      usedCallBack = interaction.loadHandlerClass(trans.stl());
      if (usedCallBack == null) {
        usedCallBack = resource.loadHandlerClass(trans.stl());
      }
    } else {
      trans.stl().debug("is a SYSTEM level interaction - start to check if interaction is supported");
      FHIRInteraction interaction = trans.transaction().interactionSupported(trans.rqInfo().interactionType(), trans.rqInfo().levelOfInteraction(), trans.rqInfo().operation(), trans.stl());
      trans.rqInfo().interaction(interaction);
      // At system level only the interaction can supply a handler class, and no resource fallback
      // exists.
      usedCallBack = interaction.loadHandlerClass(trans.stl());
    }

    if (usedCallBack == null) {
      trans.stl().trace("NO callback configured for interaction or resource - use default handler");
      // With nothing configured, this instance handles the request itself.
      usedCallBack = this;
    }
    trans.stl().trace("Use handler callBack :" + usedCallBack.getClass().getName());
    // The chosen callback runs its own executeInteraction, so a subclass that overrides that
    // method also changes the dispatch for requests routed to it.
    return usedCallBack.executeInteraction(trans, usedCallBack);
  }

  /**
   * Maps the interaction type to one abstract method. Conditional variants share the plain methods
   * (ConditionalUpdate goes to update, ConditionalCreate to create), and those methods use
   * checkConditionalUpdate or checkConditionalCreate to tell the cases apart.
   */
  protected HandlerTerminationCondition executeInteraction(CDRHttpTransactionInstance trans, CDRHttpBaseHandler usedCallBack) throws SException {
    HandlerTerminationCondition termCondition;
    if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.BatchTransaction) {
      termCondition = usedCallBack.batchTransaction(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.Conformance) {
      termCondition = usedCallBack.conformance(trans);
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.Create) {
      termCondition = usedCallBack.create(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.Delete) {
      termCondition = usedCallBack.delete(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.History) {
      termCondition = usedCallBack.history(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.Read) {
      termCondition = usedCallBack.read(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.Vread) {
      termCondition = usedCallBack.vread(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.Search) {
      termCondition = usedCallBack.search(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.Update) {
      termCondition = usedCallBack.update(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.ConditionalUpdate) {
      termCondition = usedCallBack.update(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.ConditionalCreate) {
      termCondition = usedCallBack.create(trans, trans.rqInfo().resource());
    } else if (trans.rqInfo().interactionType() == CDRResourceOperationInfo.CDRRestInteraction.Operation) {
      termCondition = usedCallBack.operation(trans, trans.rqInfo().operation(), trans.rqInfo().interaction(), trans.rqInfo().resource());
    } else {
      // Any interaction type not listed above, including null, ends in UnsupportedInteraction, so
      // a new enum value needs a branch added here.
      throw new SException(SExceptionInfoCDR.UnsupportedInteraction, trans.rqInfo().interactionType() + " is not supported", handler().buildCfgHierarchyInfo());
    }
    return termCondition;
  }

  /**
   * Shared by every handler and passed to each SusiHttpClient as its success code set. Only 200
   * and 201 are listed, so for example a 204 from the index is not in that set.
   */
  private static Set<String> successHttpRspCodes = new HashSet<String>();
  static {
    successHttpRspCodes.add("200");
    successHttpRspCodes.add("201");
  }

  /**
   * GET can still carry a body, so obj may hold a search query. noErrorLogHttpRspCodes lists
   * status codes, such as "404", that the client should not log as errors.
   */
  public String readFromElastic(WSE wse, STL stl, Object obj, Set<String> noErrorLogHttpRspCodes) throws SException {
    return processJSONToElastic("GET", wse, stl, obj, "readFromElastic", noErrorLogHttpRspCodes);
  }

  /**
   * POST lets the index pick or accept the target from the WSE URL. No extra quiet codes are
   * passed, so every non-success is handled as an error.
   */
  public String insertToElastic(WSE wse, STL stl, Object obj) throws SException {
    return processJSONToElastic("POST", wse, stl, obj, "insertToElastic", null);
  }

  public String updateToElastic(WSE wse, STL stl, Object obj) throws SException {
    return processJSONToElastic("PUT", wse, stl, obj, "updateToElastic", null);
  }

  /**
   * DELETE sends no body, which is why obj is passed as null.
   */
  public String deleteFromElastic(WSE wse, STL stl, Set<String> noErrorLogHttpRspCodes) throws SException {
    return processJSONToElastic("DELETE", wse, stl, null, "deleteFromElastic", noErrorLogHttpRspCodes);
  }

  private boolean ignore404 = false;

  public boolean isIgnore404() {
    return ignore404;
  }

  public void setIgnore404(boolean ignore404) {
    this.ignore404 = ignore404;
  }

  /**
   * httpMethod must match a SusiHttpClient.HttpMethod constant name exactly (for example "PUT"),
   * because valueOf throws on any other string. A null method falls back to POST.
   */
  private String processJSONToElastic(String httpMethod, WSE wse, STL stl, Object obj, String what, Set<String> noErrorLogHttpRspCodes) throws SException {
    // The log part opened here is closed in the finally block, even when connect or process
    // throws, so nested log parts stay balanced.
    stl.startPart(this.getClass(), what);
    try {
      stl.getActPart().setIsCommunicationPart();
      stl.debug("processJSONToElastic new SusiHttpClient wse " + wse.url());
      SusiHttpClient client = new SusiHttpClient(wse, stl, what, successHttpRspCodes, noErrorLogHttpRspCodes, true);
      HttpURLConnection connection = client.connect(httpMethod != null ? SusiHttpClient.HttpMethod.valueOf(httpMethod) : SusiHttpClient.HttpMethod.POST);
      // the Authorization value itself is masked in the log
      stl.debug("urlConnection returned from client.connect '" + (connection.getRequestProperty("Authorization") != null ? "***" : null) + "' " + connection);
      // The JSON content type is set on the connection the client last opened, which is the one
      // process then uses for obj.
      client.lastURLConnection().setRequestProperty("Content-Type", "application/json");
      stl.debug("used client.lastURLConnection() '" + (client.lastURLConnection().getRequestProperty("Authorization") != null ? "***" : null) + "' " + client.lastURLConnection());
      return new String(client.process(obj));
    } finally {
      stl.stopActPart();
    }
  }

  /**
   * Prepares a resource for storage. Any incoming meta.versionId is removed, so a version sent by
   * the client is never stored as is. Then meta.request (method, interaction key, request URL) and
   * meta.lastUpdated are added.
   */
  public JSONObject setMetaForWrite(CDRHttpTransactionInstance trans, FHIRResource resource, JSONObject jsonRes, boolean swapValues) throws SException {
    JSONObject meta = (JSONObject) trans.jsonValue(jsonRes, "meta", false);
    if (meta == null) {
      meta = new JSONObject();
      trans.jsonValuePut(jsonRes, "meta", meta);
    } else {
      meta.remove("versionId");
    }

    JSONObject request = new JSONObject();
    trans.jsonValuePut(request, "method", trans.rqInfo().method() + "");
    trans.jsonValuePut(request, "interaction", trans.rqInfo().interaction().getKey() + "");
    trans.jsonValuePut(request, "url", trans.data().httpRq().getRequestURL());
    trans.jsonValuePut(meta, "request", request);
    DateTime lastModified = new DateTime();
    // lastUpdated is the current server time as a Joda ISO string. writeReadResponse and
    // checkReturnRead later parse it back with new DateTime(...) to build Last-Modified.
    trans.jsonValuePut(meta, "lastUpdated", lastModified.toString());

    // With swapValues, each SwapJsonValue configured on the resource rewrites jsonRes in place,
    // after meta has been set, so swaps can also see meta fields.
    if (swapValues) {
      List<SwapJsonValue> swap = resource.swapValues();
      for (SwapJsonValue s : swap) {
        s.toTarget(jsonRes);
      }
      trans.stl().trace("swap :" + swap.size() + ", values toTarget done");
    }
    return meta;
  }

  /**
   * Sets status and optional headers for create, update and delete. Any null among location,
   * version and lastModified just drops that header. Version 3 becomes the weak ETag W/"3", and
   * lastModified goes out as an HTTP date built from its milliseconds.
   */
  public void writeWriteResponse(CDRHttpTransactionInstance trans, int status, String info, String version, String location, DateTime lastModified) {
    trans.data().httpRsp().setStatus(status);
    if (location != null) {
      trans.data().httpRsp().addHeader("Location", location);
    }
    if (version != null) {
      trans.data().httpRsp().addHeader("ETag", "W/\"" + version + "\"");
    }
    if (lastModified != null) {
      trans.data().httpRsp().addDateHeader("Last-Modified", lastModified.getMillis());
    }
    trans.stl().info(new Object[] { (status + "/" + info + ", location:"+location+", ETag:w/\"" + version + "\", Last-Modified:" + lastModified), "successRsp" });

    trans.stl().info(trans.stl().getAction().value() + " succeeded - set " + status + "/" + info);
  }

  /**
   * The stored resource must hold meta.versionId as a String and meta.lastUpdated in a form
   * DateTime can parse. ETag and Last-Modified are added before the conditional check, so a 304
   * answer carries them too.
   */
  public void writeReadResponse(CDRHttpTransactionInstance trans, int status, String info, JSONObject response) throws SException {
    JSONObject meta = (JSONObject) trans.jsonValue(response, "meta", true);
    String version = (String) trans.jsonValue(meta, "versionId", true);
    DateTime lastModified = new DateTime(trans.jsonValue(meta, "lastUpdated", true));
    trans.data().httpRsp().addHeader("ETag", "W/\"" + version + "\"");
    trans.data().httpRsp().addDateHeader("Last-Modified", lastModified.getMillis());
    // checkReturnRead decides between sending the body with the given status and sending 304 with
    // no body.
    if (checkReturnRead(trans, response)) {
      trans.data().httpRsp().setStatus(status);
      trans.stl().info(status + "/" + info + ", ETag:w/\"" + version + "\", Last-Modified:" + lastModified);
      CDRUtil.writeServerResponseData(trans, response, handler().buildCfgHierarchyInfo());
      trans.stl().info(trans.stl().getAction().value() + " succeeded - set " + status + "/" + info);
    } else {
      trans.stl().info(304 + "/" + "not modified" + ", ETag:w/\"" + version + "\", Last-Modified:" + lastModified);
      trans.data().httpRsp().setStatus(304);
      trans.stl().info(trans.stl().getAction().value() + " succeeded - set " + 304 + "/" + "not modified" + " -> resource not modified, return no content");
    }
  }

  /**
   * When the transaction asks for it, "took" is added to the response JSON: the time between the
   * log's creation date and now, formatted by SUtil. Any exception from put is rethrown as
   * UnableToSetJsonAttr.
   */
  public void writSearchResponse(CDRHttpTransactionInstance trans, int status, String info, JSONObject response) throws SException {
    if (trans.transaction().addTook()) {
      try {
        response.put("took", SUtil.toTimeUnitString(System.currentTimeMillis() - (Long)trans.stl().getCreaDate().value()));
      } catch (Exception e) {
        throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
      }
    }
    trans.stl().info(status + " status for search response");
    trans.data().httpRsp().setStatus(status);
    CDRUtil.writeServerResponseData(trans, response, handler().buildCfgHierarchyInfo());
    trans.stl().info(trans.stl().getAction().value() + " succeeded - set " + status + "/" + info);
  }

  /**
   * Works like writeReadResponse, but versionId and lastUpdated are read from the object under
   * "return" instead of "meta". Nothing is checked against conditional headers here, so the given
   * status is always set.
   */
  public void writeMetaResponse(CDRHttpTransactionInstance trans, int status, String info, JSONObject response) throws SException {
    JSONObject meta = (JSONObject) trans.jsonValue(response, "return", true);
    String version = (String) trans.jsonValue(meta, "versionId", true);
    DateTime lastModified = new DateTime(trans.jsonValue(meta, "lastUpdated", true));
    trans.data().httpRsp().addHeader("ETag", "W/\"" + version + "\"");
    trans.data().httpRsp().addDateHeader("Last-Modified", lastModified.getMillis());
    trans.data().httpRsp().setStatus(status);
    trans.stl().info(status + "/" + info + ", ETag:w/\"" + version + "\", Last-Modified:" + lastModified);
    CDRUtil.writeServerResponseData(trans, response, handler().buildCfgHierarchyInfo());
    trans.stl().info(trans.stl().getAction().value() + " succeeded - set " + status + "/" + info);
  }

  /**
   * Resolves a conditional update to one document id. The search is built from the request's query
   * parameters, and the result is null when nothing matches. It throws when the interaction does
   * not allow conditional updates, when no query could be built, or when more than one document
   * matches.
   */
  public String checkConditionalUpdate(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
    FHIRInteraction interaction = trans.rqInfo().interaction();
    trans.stl().debug("checkConditionalRead '" + trans.data().httpRq().getQueryString() + "'");
    if (!interaction.supportConditionalUpdate()) { throw new SException(SExceptionInfoCDR.ConditionalUpdateNotSupported, handler().buildCfgHierarchyInfo()); }
    trans.stl().startPart(this.getClass(), "handleConditional");
    try {
        ElasticQueryUtil util = new ElasticQueryUtil();
        // RETURN_NULL makes createElasticQuery yield null when the request has no usable
        // parameters, and the next line turns that into ConditionalAttributesQueryNotConfigured
        // rather than running an unrestricted search.
        JSONObject main = util.createElasticQuery(trans, resource, null, ElasticQueryUtil.ElasticQueryNOParamRsp.RETURN_NULL);
        if (main == null) { throw new SException(SExceptionInfoCDR.ConditionalAttributesQueryNotConfigured, "NO query performed", handler().buildCfgHierarchyInfo()); }
        SearchParamSourceFields sf = new SearchParamSourceFields();
        // Only id and resourceType are fetched for each hit, because the only value read back is
        // the hit's _id.
        sf.setAttribute("includes_ID", "id,resourceType");
        sf.addToQuery(trans, main, new String[] { "ID" }, null, false, false);

        String rsp = readFromElastic(trans.elasticActiveWSE(resource, "_search"), trans.stl(), main, null);
        JSONObject elasticJson = trans.jsonValueCreate(rsp);
        JSONObject hits = (JSONObject) trans.jsonValue(elasticJson, "hits", false);
        // A response without "hits", without an inner "hits" array, or with an empty array counts
        // as no match and returns null.
        if (hits == null) {
          trans.stl().info("NO result found");
          return null;
        }
        JSONArray allhits = (JSONArray) trans.jsonValue(hits, "hits", false);
        if (allhits == null) {
          trans.stl().info("NO result found");
          return null;
        } else if (allhits.length() == 0) {
          trans.stl().info("NO result found");
          return null;
        } else if (allhits.length() > 1) {
          throw new SException(SExceptionInfoCDR.MultiResultsForConditionalUpdate, allhits.length() + " hits - for " + trans.data().httpRq().getQueryString(), handler().buildCfgHierarchyInfo());
        } else {
          try {
            // Exactly one hit: its index _id is returned as the id to update.
            return (String) trans.jsonValue((JSONObject) allhits.get(0), "_id", true);
          } catch (JSONException e) {
            throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
          }
        }
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Returns true when the caller should create and false when a matching resource already exists.
   * With no If-None-Exist header, or an empty one, it is a plain create.
   */
  public boolean checkConditionalCreate(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
    FHIRInteraction interaction = trans.rqInfo().interaction();
    String ifNotExists = trans.data().httpRq().getHeader("If-None-Exist");
    if (ifNotExists == null || ifNotExists.length() == 0) {
      trans.stl().debug("NO If-None-Exist found - is NO conditional" + trans.stl().getAction().value());
      return true; // is no conditional at all - do as create
    } else {
      trans.stl().debug("If-None-Exist '" + ifNotExists + "' found - start to process conditional" + trans.stl().getAction().value());
      // A non-empty header on an interaction without conditional-create support throws
      // ConditionalCreateNotSupported.
      if (!interaction.supportConditionalCreate()) { throw new SException(SExceptionInfoCDR.ConditionalCreateNotSupported, handler().buildCfgHierarchyInfo()); }
        // hitCount results are read this way: -1 is logged as the index answering 404, 0 means no
        // match (both lead to a create), 1 means one existing match (no create), and more than 1
        // throws MultiResultsForConditionalCreate.
        int i = handleConditionalCreate(trans, resource, ifNotExists);
        if (i == -1) {
          trans.stl().info("If-None-Exist is TRUE - no result found 404");
          return true; // do create here
        } else if (i == 0) {
          trans.stl().info("If-None-Exist is TRUE - no result found with If-None-Exist");
          return true; // do create here
        } else if (i == 1) {
          trans.stl().info("If-None-Exist is FALSE - found exact one match - return 200 OK");
          return false; // do not create here
        } else if (i > 1) {
          throw new SException(SExceptionInfoCDR.MultiResultsForConditionalCreate, i + " for " + ifNotExists, handler().buildCfgHierarchyInfo());
        }
    }
    return true;
  }

  /**
   * Runs the If-None-Exist criteria as a search on the active index and returns the hit count from
   * ElasticQueryUtil. TRY_MATCH is the mode passed to createElasticQuery here, unlike RETURN_NULL
   * in checkConditionalUpdate, and this method has no null check on the query.
   */
  public int handleConditionalCreate(CDRHttpTransactionInstance trans, FHIRResource resource, String ifNotExists) throws SException {
    trans.stl().startPart(this.getClass(), "handleConditional");
    try {
      ElasticQueryUtil util = new ElasticQueryUtil();
      JSONObject main = util.createElasticQuery(trans, resource, ifNotExists, ElasticQueryUtil.ElasticQueryNOParamRsp.TRY_MATCH);
      SearchParamSourceFields sf = new SearchParamSourceFields();
      sf.setAttribute("includes_ID", "id,resourceType");
      sf.addToQuery(trans, main, new String[] { "ID" }, null, false, false);
      // A 404 from the index (for example when the index does not exist yet) is kept out of the
      // error log, because checkConditionalCreate treats it as the no-match case.
      Set<String> noErrorLogHttpRspCodes = new HashSet<String>();
      noErrorLogHttpRspCodes.add("404");
      String rsp = readFromElastic(trans.elasticActiveWSE(resource, "_search"), trans.stl(), main, noErrorLogHttpRspCodes);
      JSONObject elasticJson = trans.jsonValueCreate(rsp);
      return util.hitCount(trans, elasticJson);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Returns the version the client expects, or null when the header is absent and the interaction
   * does not require it. Otherwise it throws IfMatchIsRequired. The text between the first and
   * last double quote is taken, so W/"3" gives "3", and a header without quotes, such as 3, is
   * returned unchanged.
   */
  public String checkIfMatch(CDRHttpTransactionInstance trans) throws SException {
    FHIRInteraction interaction = trans.rqInfo().interaction();
    String ifMatch = trans.data().httpRq().getHeader("If-Match");
    if (ifMatch == null || ifMatch.length() == 0) {
      if (interaction.requireIfMatch()) {
        throw new SException(SExceptionInfoCDR.IfMatchIsRequired, handler().buildCfgHierarchyInfo());
      } else {
        return null;
      }
    } else {
      int i = ifMatch.indexOf("\"");
      if (i > -1) {
        return ifMatch.substring(i + 1, ifMatch.lastIndexOf("\""));
      } else {
        return ifMatch;
      }
    }
  }

  /**
   * Decides whether a read returns the body (true) or 304 (false). When the interaction is set to
   * ignore If-Modified-Since, the body is always returned. Otherwise If-None-Match is checked
   * first and If-Modified-Since second, and a date in the request overrides a version match.
   */
  public boolean checkReturnRead(CDRHttpTransactionInstance trans, JSONObject resource) throws SException {
    if ( trans.rqInfo().interaction().ignoreIfModifiedSince()) {
      trans.stl().debug("ignoreIfModifiedSince is true - do return read");
      return true;
    }
    DateTime modified = IfModifiedSince(trans);
    String version = IfNonMatch(trans);
    JSONObject meta = (JSONObject) trans.jsonValue(resource, "meta", true);
    String versionRsp = (String) trans.jsonValue(meta, "versionId", true);
    DateTime lastModifiedRsp = new DateTime(trans.jsonValue(meta, "lastUpdated", true));
    trans.stl().debug("rqModified :" + modified + ", rqVersion :" + version + ", resourceModified :" + lastModifiedRsp + ", resourceVersion :" + versionRsp);
    Boolean returnVersion = null;
    // A version that differs from the stored one returns the body at once. A match only records
    // FALSE, because If-Modified-Since may still ask for the body.
    if (version != null) {
      if (!version.equals(versionRsp)) {
        trans.stl().info("do return read - If-None-Match version :" + version + " does not match actual resource version");
        return true;
      } else {
        trans.stl().info("do not return read - If-None-Match version :" + version + " matches actual resource version");
        returnVersion = Boolean.FALSE;
      }
    }

    if (modified != null) {
      // A resource updated at or before the requested date counts as unchanged. Example:
      // lastUpdated 10:00:00.000 with If-Modified-Since 10:00:00 gives 304.
      if (lastModifiedRsp.getMillis() <= modified.getMillis()) {
        trans.stl().info("do not return read - lastModified :" + lastModifiedRsp + " <= If-Modified-Since " + modified);
        return false;
      } else {
        // HTTP dates carry whole seconds, so a stored 10:00:00.500 against If-Modified-Since
        // 10:00:00 first compares as newer. The milliseconds are cut to give 10:00:00.000, and
        // when the interaction allows it, that value is compared again and gives 304.
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastModifiedRsp.toDate());
        cal.set(Calendar.MILLISECOND, 0);
        lastModifiedRsp = new DateTime(cal.getTime());
        if( trans.rqInfo().interaction().ignoreMillisForIfModifiedSince()) {
          trans.stl().debug("date did not match - ignoreMillisForIfModifiedSince is true - retry without millis");
          if (lastModifiedRsp.getMillis() <= modified.getMillis()) {
            trans.stl().info("do not return read - lastModified :" + lastModifiedRsp + " <= If-Modified-Since " + modified);
            return false;
          }
        }
        // Without ignoreMillisForIfModifiedSince the truncated value is only logged, and the body
        // is returned.
        trans.stl().info("do return read - lastModified :" + lastModifiedRsp + " > If-Modified-Since " + modified);
        return true;
      }
    } else if (returnVersion != null && returnVersion.equals(Boolean.FALSE)) {
      trans.stl().info("do not return read - If-None-Match matched and If-Modified-Since not requested");
      return false;
    }
    return true;
  }

  /**
   * getDateHeader returns -1 when the header is absent, which maps to null here. A value the
   * servlet container cannot parse as a date throws from that call.
   */
  public DateTime IfModifiedSince(CDRHttpTransactionInstance trans) throws SException {
    long ifModifiedSince = trans.data().httpRq().getDateHeader("If-Modified-Since");
    if (ifModifiedSince != -1) {
      return new DateTime(ifModifiedSince);
    } else {
      return null;
    }
  }

  /**
   * Same quote rule as checkIfMatch: W/"7" gives "7", and an empty or missing header gives null.
   */
  public String IfNonMatch(CDRHttpTransactionInstance trans) throws SException {
    String ifNonMatch = trans.data().httpRq().getHeader("If-None-Match");
    if (ifNonMatch == null || ifNonMatch.length() == 0) {
      return null;
    } else {
      int i = ifNonMatch.indexOf("\"");
      if (i > -1) {
        return ifNonMatch.substring(i + 1, ifNonMatch.lastIndexOf("\""));
      } else {
        return ifNonMatch;
      }
    }
  }

  /**
   * Fetches the current stored document (the index response, not yet converted to FHIR) before an
   * update, but only when the resource has a history index. Otherwise, or when the document is not
   * found, the result is null. With a parentID the id is suffixed with ?parent=<parentID>.
   */
  public JSONObject readActualVersion(CDRHttpTransactionInstance trans, FHIRResource resource, String id, String parentID) throws SException {
    JSONObject previous = null;
    if (resource.historyIndex() != null) {
      trans.stl().debug("HISTORY type configured '" + resource.getKey() + " on index " + resource.historyIndex() + "', with id :" + id + " start to process previous version from active index");
      trans.stl().startPart(CDRHttpHandler.class, "updateVersionQuery");
      WSE wse = trans.elasticActiveWSE(resource, id + (parentID == null ? "" : ("?parent=" + parentID)));
      try {
        Set<String> noErrorLogHttpRspCodes = new HashSet<String>();
        noErrorLogHttpRspCodes.add("404");
        String json = readFromElastic(wse, trans.stl(), null, noErrorLogHttpRspCodes);
        previous = trans.jsonValueCreate(json);
      } catch (SException e) {
        // A 404 is recognized only by "404" appearing in the exception message. It means there is
        // no earlier version to archive, and every other failure is rethrown.
        if (e.getMessage().indexOf("404") != -1) {
          trans.stl().debug("HISTORY resource to update not found - " + wse.url());
        } else {
          throw e;
        }
      } finally {
        trans.stl().stopActPart();
      }
    } else {
      trans.stl().trace("HISTORY - NO historyType configured for :" + resource.buildCfgHierarchyInfo());
    }
    return previous;
  }

  /**
   * Copies the earlier stored version into the history index and returns that version number, or
   * -1 when updatedResource is null. It expects the index response shape: _version at the top and
   * the document under _source.
   */
  public int insertHistoryVersion(CDRHttpTransactionInstance trans, FHIRResource resource, String id, Integer version, JSONObject updatedResource) throws SException {
    if (updatedResource != null) {
      int versionOld = (Integer) trans.jsonValue(updatedResource, "_version", true);
      // A version argument that is not exactly one above the stored one only logs a warning.
      // Example: stored 4 and new 6 gives a warning, and version 4 is still archived.
      if (version != null && version - versionOld != 1) {
        trans.stl().warn("having version conflict - version old '" + versionOld + "' - version now :" + version);
      }
      updatedResource = (JSONObject) trans.jsonValue(updatedResource, "_source", true);
      JSONObject meta = (JSONObject) trans.jsonValue(updatedResource, "meta", false);
      // The archived copy gets meta.versionId set to the old version as a string, and is written
      // with PUT under the id "<id>_<old version>", for example abc_4.
      trans.jsonValuePut(meta, "versionId", versionOld + "");
      updateToElastic(trans.elasticHistoryWSE(resource, id + "_" + versionOld), trans.stl(), updatedResource);
      return versionOld;
    } else {
      if (resource.historyIndex() != null) {
        trans.stl().trace("HISTORY - NO previouse version found for :" + id);
      }
    }
    return -1;
  }

  /**
   * Goes through the resource's search parameters. For each reference parameter, it reads the
   * reference values from the request JSON, optionally checks that each target exists, and picks
   * out the parent id. It returns that parent id, or null when no parent parameter matches.
   */
  public String validateReferences(CDRHttpTransactionInstance trans, FHIRResource resource) throws SException {
    Iterator<String> itNtity = resource.searchParams().keySet().iterator();
    String parentId = null;
    while (itNtity.hasNext()) {
      SearchParam param = resource.searchParam(itNtity.next());
      if (param instanceof SearchParamReference) {
        trans.stl().startPart(this.getClass(), "validateReference");
        try {
          // The validate attribute defaults to false, so a reference parameter is checked only
          // when configuration enables it.
          boolean validate = param.getAttrValBool("validate", false);
          List<String> list = CDRUtil.readReferenceValue(trans, resource, param.getKey(), trans.jsonRq());
          // The parent parameter is collected even when validate is false.
          boolean isParent =( resource.parentParam() != null && resource.parentParam().equals(param));
          if (validate || isParent) {
            String res = param.getAttrValNotNull("resource");
            for (String id : list) {
              if(validate) {
                trans.stl().debug("validate reference exists - " + res + "/" + id);
                // getReference throws ReferencedRersourceNotFound for a missing target, which
                // stops the whole request.
                getReference(trans, res, id);
              }
              if (isParent) {
                trans.stl().debug("set as parent - " + res + "/" + id);
                // When the parent parameter holds several ids, each one overwrites the last, and
                // the last one is returned.
                parentId = id;
              }
            }
          } else {
            if (trans.stl().shouldLog().trace()) {
              trans.stl().trace("check reference - validate is false - do not check - " + list);
            }
          }
        } catch (CodeSystemException e) {
          // Configuration lookup failures (CodeSystemException) are rethrown as
          // UnableToAccessConfigEntry. The finally block still closes this parameter's log part.
          throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
        } finally {
          trans.stl().stopActPart();
        }
      }
    }
    return parentId;
  }

  /**
   * Reads a referenced resource once per transaction data cache. The key joins the resource type
   * and the id exactly as given, so "Patient/1" and "1" are cached apart even though both read the
   * same document.
   */
  protected JSONObject getReference(final CDRHttpTransactionInstance trans, final String resource, final String id) throws SException {
    try {
      return (JSONObject) trans.data().getCachedObject("cacheResource_" + resource + id, new SusiCacheObjectHandler() {
        @Override
        public JSONObject getObject4Chache(String key) throws Exception {
          String uid = id;
          try {
            // Strips the type prefix from the id, for example resource Patient and id Patient/1
            // give uid 1 for the read.
            if (id.startsWith(resource + "/")) {
              uid = id.replace(resource + "/", "");
            }
            trans.stl().debug("retrieve reference - " + resource + "/" + uid);
            // Uses this class's JSON read, not the abstract interaction read, with no version, no
            // quiet status codes and history false.
            return CDRHttpBaseHandler.this.read(trans, resource, uid, null, null, false);
          } catch (Exception e) {
            // Any failure of the read, including not found, is rethrown as
            // ReferencedRersourceNotFound with the resource/uid that was tried.
            throw new SException(
              SExceptionInfoCDR.ReferencedRersourceNotFound,
              resource + "/" + uid + " - " + e.getMessage(),
              CDRHttpBaseHandler.this.handler().buildCfgHierarchyInfo(),
              e
            );
          }
        }
      });
    } catch (Exception e) {
      // Relies on the cache rethrowing the SException built inside the loader.
      throw (SException) e;
    }
  }

  /**
   * Reads one document from the active index by id, or one version of it when vid is given
   * (id?version=vid), and converts the index response to FHIR JSON through CDRUtil.toFHIRresource.
   * The history flag is passed on to that conversion.
   */
  public JSONObject read(CDRHttpTransactionInstance trans, String resourceType, String id, String vid, Set<String> noErrorLogHttpRspCodes, boolean history) throws SException {
    STL stl = trans.stl();
    stl.startPart(CDRHttpHandler.class, "readInternal");
    try {
      stl.debug("read resource from elastic '" + resourceType + "', with id :" + id + " start to process");
      String rsp;
      try {
        rsp = readFromElastic(trans.elasticActiveWSE(resourceType, id + (vid != null ? "?version=" + vid : "")), stl, null, noErrorLogHttpRspCodes);
      } catch (SException e) {
        // As in readActualVersion, a 404 is found by the text of the message, and here it becomes
        // RequestedResourceNotFound with the type/id added.
        if (e.getMessage().indexOf("404") != -1) {
          throw new SException(SExceptionInfoCDR.RequestedResourceNotFound, resourceType + "/" + id + " -> " + e.getMessage(), handler().buildCfgHierarchyInfo(), e);
        } else {
          throw e;
        }
      }
      JSONObject elasticRsp = trans.jsonValueCreate(rsp);
      JSONObject jsonRes = CDRUtil.toFHIRresource(elasticRsp, trans, history);
      return jsonRes;
    } finally {
      stl.stopActPart();
    }
  }

  /**
   * Standalone check that sends an empty POST to a fixed alive endpoint and prints the response
   * through a console logger. It does not use the handler classes above.
   */
  public static void main(String[] args) throws SException {
    STL stl = new STLSysOut();

    WSE wse;
    String query;
    wse = new WSEImpl("http://server.example:8081/CDR/APP/alive");
    query = null;

    // The client is built without the success code set from this class.
    SusiHttpClient httpClient = new SusiHttpClient(wse, stl, "test", null, true);
    httpClient.connect(SusiHttpClient.HttpMethod.POST);
    httpClient.lastURLConnection().addRequestProperty("Content-Type", "application/json");
    String rsp = new String(httpClient.process(query != null ? query.getBytes() : null));
    stl.info("rsp :\n" + rsp);
  }
}
