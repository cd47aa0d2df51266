/*
 * Static helpers that carry a FHIR server request from body to response: a JSON or DSTU3 XML body
 * is turned into a JSONObject, and a JSONObject response is written back as JSON or XML. Stored
 * search hits become FHIR resources and bundle entries through toFHIRresourceEntry, then
 * toFHIRresource, then removeEnrichedAttributes, and all three change the hit's _source object in
 * place. Other helpers check configured interactions, build term filters and reference values for
 * search parameters, turn aggregation buckets into entries, and start or check batch bundles. The
 * class keeps no state of its own; configuration, request data and logging all come from the
 * transaction argument.
 */
package com.lanbelor.cdr.util;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.parser.IParser;

import com.lanbelor.cdr.resource.FHIRInteraction;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.resource.SwapJsonValue;
import com.lanbelor.cdr.resource.params.SearchParam;
import com.lanbelor.cdr.resource.params.SearchParamReference;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiUtil;
import com.lanbelor.susi.core.resolver.JSONValueResolver;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLContentJSON;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CDRUtil {

    /**
     * FHIR media types for the Content-Type header; the charset is appended when writing, and the
     * JSON type is replaced when the request has _nofct=true.
     */
    public static final String CONTENT_TYPE_JSON = "application/json+fhir";
    public static final String CONTENT_TYPE_XML = "application/xml+fhir";

    /**
     * create a JSONObject from the request input (JSON or XML)
     *
     * @param trans the SusiHttpTransaction for Configuration
     * @throws SException exception with reading the inputStream
     */
    public static JSONObject createJSONInput(SusiHttpTransactionInstance trans, boolean ignoreEmpty)
            throws SException {
        // Opens a log part for the whole conversion; the finally block closes it on every exit,
        // including thrown exceptions.
        trans.stl().startPart("CDRUtil", "createRq");
        try {
            // The raw input buffer is logged at TRACE only when the transaction attribute
            // logHttpInputBuffer is true, which defaults to false.
            if (trans.transaction().getAttrValBool("logHttpInputBuffer", false)) {
                trans.data().inputData().log(STLLevel.TRACE, trans.stl(), null);
            }
            JSONObject jsonRq = null;
            byte[] b = trans.data().inputData().data();
            // An empty body returns null when ignoreEmpty is set and otherwise fails with
            // NORqMessageReceived.
            if (b.length > 0) {
                String s = new String(b).trim();

                // The format is chosen only by the first character after trimming: '{' means JSON,
                // and anything else, including a body starting with '[', goes to the XML parser.
                if (s.startsWith("{")) {
                    trans.stl().debug("found '{' -> parse as JSON");
                    jsonRq = new JSONObject(s);
                    trans.stl().debug(new STLContentJSON(jsonRq, trans.stl().getAction().value() + "Rq"));
                } else {
                    trans.stl().debug("found NO '{' -> parse as XML");
                    trans.stl().debug(new STLContentByteArray(b, trans.stl().getAction().value() + "RqXml"));
                    IParser parser = FhirContext.forDstu3().newXmlParser();
                    // XML is parsed into a DSTU3 resource and re-encoded as a JSON string, so
                    // callers always receive the JSON form of the resource.
                    jsonRq = new JSONObject(FhirContext.forDstu3().newJsonParser().encodeResourceToString(parser.parseResource(new String(b))));
                    trans.stl().debug(new STLContentJSON(jsonRq, trans.stl().getAction().value() + "RqJson"));
                }
            } else {
                if (!ignoreEmpty) {
                    throw new SException(SExceptionInfoCDR.NORqMessageReceived, trans.transaction().buildCfgHierarchyInfo() + "/createXmlRq");
                }
            }
            return jsonRq;
        } catch (SException e) {
            throw e;
        } catch (Exception e) {
            throw new SException(SExceptionInfoCDR.UnableTOCreateJSONObjectFromInputStream, e.getMessage(),
                    trans.transaction().buildCfgHierarchyInfo() + "/createXmlRq", e);
        } finally {
            trans.stl().stopActPart();
        }
    }

    /**
     * Convenience overload that takes the content type and pretty flag from the format negotiated
     * for the current request.
     */
    public static void writeServerResponseData(CDRHttpTransactionInstance trans, JSONObject response, String logPath) throws SException {
        writeServerResponseData(trans, response, logPath, trans.rqInfo().negotiatedFormat(), trans.rqInfo().pretty());
    }

    /**
     * writes the body data of the response with the given content type
     *
     * @param response the {@link JSONObject} response
     * @param logPath  the cfg hierarchy path for logging
     * @param ct       content type for writer
     * @param pretty   indent the JSON output
     * @throws SException this exception will be thrown if the IOStream of the HttpServletResponse throws an IOException
     */
    public static void writeServerResponseData(SusiHttpTransactionInstance trans, JSONObject response, String logPath, CDRResourceOperationInfo.CDRContentType ct, boolean pretty) throws SException {
        byte[] b = null;
        // Any content type other than JSON takes the XML branch.
        if (ct == CDRResourceOperationInfo.CDRContentType.JSON) {
            trans.stl().debug(new STLContentJSON(response, trans.stl().getAction().value() + "Rsp"));
            try {
                // Pretty output indents by 3 spaces per level.
                b = pretty ? response.toString(3).getBytes() : response.toString().getBytes();
            } catch (JSONException e) {
                throw new SException(SExceptionInfoCDR.UnableToCreateJsonObj, e.getMessage(), logPath, e);
            }
            // With the query parameter _nofct=true, the header value
            // ";json;text/json;charset=UTF-8" is sent in place of the FHIR JSON type.
            if (trans.data().httpRq().getParameter("_nofct") != null
                    && trans.data().httpRq().getParameter("_nofct").equals("true")) {
                trans.data().httpRsp().addHeader("Content-Type", ";json;text/json;charset=UTF-8");
            } else {
                trans.data().httpRsp().addHeader("Content-Type", CONTENT_TYPE_JSON + ";charset=UTF-8");
            }

        } else {
            trans.stl().debug(new STLContentJSON(response, trans.stl().getAction().value() + "RspJson"));
            IParser parserXml = FhirContext.forDstu3().newXmlParser();
            IParser parserJson = FhirContext.forDstu3().newJsonParser();
            // The response is encoded to a JSON string, parsed into a DSTU3 resource and encoded
            // as XML, so it must be a resource that the DSTU3 JSON parser accepts.
            String xml = parserXml.encodeResourceToString(parserJson.parseResource(response.toString()));
            trans.stl().debug(new STLContentString(xml, trans.stl().getAction().value() + "RspXml"));
            b = xml.getBytes();
            trans.data().httpRsp().addHeader("Content-Type", CONTENT_TYPE_XML + ";charset=UTF-8");
        }
        // Content-Length is the byte count of the encoded body and is set before the body is
        // written.
        trans.data().httpRsp().addHeader("Content-Length", b.length + "");
        try {
            trans.data().httpRsp().getOutputStream().write(b);
            // Only a CDR transaction records the JSON response, and only after the write
            // succeeded.
            if (trans instanceof CDRHttpTransactionInstance) {
                ((CDRHttpTransactionInstance) trans).jsonRsp(response);
            }
        } catch (IOException e) {
            throw new SException(SExceptionInfoCDR.UnableTOWriteJSONObjectToOutputStream, e.getMessage(), logPath, e);
        }
    }

    /**
     * puts the elasticHits JsonObject in fhirResource-Object
     * and append some meta data
     *
     * @param elasticHit the hit from elasticsearch
     * @return the bundle entry {@link JSONObject} holding the fhir-conformal resource
     * @throws SException this exception will be thrown if a required attribute is missing
     */
    public static JSONObject toFHIRresourceEntry(JSONObject elasticHit, CDRHttpTransactionInstance trans, boolean history) throws SException {

        try {
            // toFHIRresource returns the hit's own _source object, already given a meta object and
            // a versionId, so meta read below is that same object.
            JSONObject source = toFHIRresource(elasticHit, trans, history);


            JSONObject entry = new JSONObject();
            // fill the entry-object with information
            JSONObject meta = (JSONObject) trans.jsonValue(source, "meta", false);
            // Outside history the fullUrl version is the hit's _version. In history it is
            // meta.versionId, and meta.request is taken so that it becomes the entry's request.
            String version = trans.jsonValue(elasticHit, "_version", true) + "";
            JSONObject rq = null;
            if (history) {
                version = meta.get("versionId", true) + "";
                rq = (JSONObject) meta.get("request", false);
            }

            // request is removed from meta after it was taken, so it appears only at entry level.
            // For example, meta {versionId:"2", request:{...}} leaves {versionId:"2"} in the
            // resource.
            if (meta!=null) {
                meta.remove("request");
            }
            entry.put("fullUrl", trans.resourceUrl(source.get("resourceType", true) + "", source.get("id", true) + "", version));
            entry.put("resource", source);
            if (rq != null) {
                trans.jsonValuePut(entry, "request", rq);
            }
            // remove attributes that are not part of the fhir spec
            source = removeEnrichedAttributes(trans, source);
            return entry;
        } catch (
                JSONException e) {
            throw new SException(SExceptionInfoCDR.UnableToCreateFHIRBundle, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
    }

    /**
     * Builds a bundle entry for a resource already in FHIR form, with no hit wrapper. The fullUrl
     * version is meta.versionId, or null when the resource has no meta.
     */
    public static JSONObject wrapToEntry(JSONObject fhirResource, CDRHttpTransactionInstance trans, boolean history) throws SException {

        try {

            JSONObject entry = new JSONObject();
            // fill the entry-object with information
            JSONObject meta = (JSONObject) trans.jsonValue(fhirResource, "meta", false);
            String version = meta != null ? trans.jsonValue(meta, "versionId", true) + "" : null;
            entry.put("fullUrl", trans.resourceUrl(fhirResource.get("resourceType", true) + "", fhirResource.get("id", true) + "", version));
            entry.put("resource", fhirResource);
            // The request is copied into the entry before it is removed from meta; reversing these
            // steps would lose it.
            if (history && meta != null) {
                trans.jsonValuePut(entry, "request", meta.get("request", true));
            }

            if (meta!=null) {
                meta.remove("request");
            }
            return entry;
        } catch (
                JSONException e) {
            throw new SException(SExceptionInfoCDR.UnableToCreateFHIRBundle, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
    }

    /**
     * puts the elasticHits JsonObject in fhirResource-Object
     * and append some meta data
     *
     * @param elasticHit the hit from elasticsearch
     * @return the fhir-conformal resource {@link JSONObject}
     * @throws SException this exception will be thrown if a required attribute is missing
     */
    public static JSONObject toFHIRresource(JSONObject elasticHit, CDRHttpTransactionInstance trans, boolean history) throws SException {

        try {

            JSONObject hit = elasticHit;
            // The resource is changed in place, not copied, so the caller's hit object changes
            // too.
            JSONObject source = (JSONObject) hit.get("_source");
            // make sure the resource has a meta object
            JSONObject meta = (JSONObject) source.get("meta", false);
            if (meta == null) {
                meta = new JSONObject();
                source.put("meta", meta);
            }
            // When a summary was requested and the transaction's addSubsetted setting is on, a
            // SUBSETTED tag is appended to meta's tag values.
            if (trans.isSummaryUsed() && trans.transaction().addSubsetted()) {
                JSONObject subsetted = new JSONObject();
                subsetted.put("system", "http://hl7.org/fhir/v3/ObservationValue");
                subsetted.put("code", "SUBSETTED");
                meta.append("tag", subsetted);

            }
            // meta.request is kept only for history results; normal reads and searches drop it.
            if (!history) {
                meta.remove("request");
            }
            // use the elastic version as versionId if none is set
            String vi = (String) trans.jsonValue(meta, "versionId", false);
            if (vi == null) {
                String v = trans.jsonValue(hit, "_version", true) + "";
                trans.jsonValuePut(meta, "versionId", v);
            }

            // remove attributes that are not part of the fhir spec
            source = removeEnrichedAttributes(trans, source);

            return source;
        } catch (
                JSONException e) {
            throw new SException(SExceptionInfoCDR.UnableToCreateFHIRBundle, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
    }


    /**
     * remove attributes from the given jsonObject
     * that will be enriched on resources but are not part of the fhir spec
     *
     * @param jsonRes - the fhir conform json that has to be flattend
     */
    public static JSONObject removeEnrichedAttributes(CDRHttpTransactionInstance trans, JSONObject jsonRes) throws SException {
        // remove the temporary attributes
        FHIRResource resource = null;
        try {
            // The configuration for the resource's resourceType is looked up. Any failure,
            // including a missing resourceType, logs the resource at warn level as
            // NullResourceType and is rethrown as UnableToAccessConfigEntry.
            resource = trans.transaction().resourceNN((String) jsonRes.get("resourceType"));
        } catch (Exception e) {
            trans.stl().warn(new STLContentJSON(jsonRes, "NullResourceType"));
            throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
        // The top-level TSE_ key is removed.
        jsonRes.remove("TSE_");
        trans.stl().trace("remove _TSE done");
        List<SwapJsonValue> swap = resource.swapValues();
        // Each SwapJsonValue configured for the resource type is applied to the resource in place,
        // in list order.
        for (SwapJsonValue s : swap) {
            s.toSource(jsonRes);
        }
        trans.stl().trace("swap :" + swap.size() + ", values toSource done");

        return jsonRes;

    }


    /**
     * query the interactions of the coding system for the given interaction + level and throw an exception in case of
     * 'throwError' - otherwise just return null
     */
    public static FHIRInteraction interactionSupported(CodeObject interactions, CDRResourceOperationInfo.CDRRestInteraction interaction, CDRResourceOperationInfo.CDRRestInteractionLevel level, CDRResourceOperationInfo.CDRRestOperation operation, STL stl, String buildCfgHierarchyInfo, boolean throwError) throws SException {

        // The lookup key is the interaction name, with "_" and the operation appended when an
        // operation is given, e.g. interaction A with operation B gives "A_B".
        String name = interaction.name() + (operation != null ? "_" + operation : "");
        FHIRInteraction v;
        try {
            v = (FHIRInteraction) interactions.getCI(name);
        } catch (CodeSystemException e) {
            throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo, e);
        }
        // Two checks run in order: the key must be configured, then its level must be supported.
        // levelSupported is only reached for a non-null entry. Each failure returns null when
        // throwError is false; otherwise it logs a notice and throws UnsupportedInteraction.
        if (v == null) {
            if (!throwError) {
                return null;
            }
            stl.notice("FHIR interaction '" + name + "' NOT configured");
            throw new SException(SExceptionInfoCDR.UnsupportedInteraction, name + " is not configured as supported interaction on level :" + level, buildCfgHierarchyInfo);
        }
        if (!v.levelSupported(level)) {
            if (!throwError) {
                return null;
            }
            stl.notice("FHIR interaction '" + name + "' on level '" + level + "' NOT configured");
            throw new SException(SExceptionInfoCDR.UnsupportedInteraction, name + " is not configured as supported interaction for level '" + level + "'", buildCfgHierarchyInfo);
        }
        stl.debug("FHIR interaction '" + name + "' on level '" + level + "' is configured");
        return v;
    }

    /**
     * read a searchparam within a GET query and build the term filter query using that value
     *
     * @param headerParam - the name of the http parameter
     * @param termKey     - the terms key
     * @param must        - the terms to add filter info
     * @param valueStart  - possible startWith value
     */
    public static void buildElasticStringFilter(String headerParam, String termKey, JSONArray must, String valueStart, CDRHttpTransactionInstance trans) throws Exception {

        // A missing or empty parameter adds no filter.
        String value = trans.data().httpRq().getParameter(headerParam);
        if (value != null && value.length() > 0) {
            trans.stl().debug("having " + headerParam + " to query :" + value);
            JSONObject term = new JSONObject();
            // The term object is added to must before it is filled; it is the same object, so the
            // later puts still appear in the array.
            must.put(term);
            JSONObject termIn = new JSONObject();
            term.put("term", termIn);
            // valueStart is prefixed to the parameter value, e.g. valueStart "Patient/", value
            // "12" and termKey "subject" give {"term":{"subject":"Patient/12"}}.
            termIn.put(termKey, valueStart != null ? valueStart + value : value);
        }
    }


    public static List<String> readReferenceValue(CDRHttpTransactionInstance trans, FHIRResource resource, String paramStr,
                                                  JSONObject fhirResource) throws SException {
        // Only reference search parameters produce values; for any other parameter the method
        // returns null.
        SearchParam param = resource.searchParam(paramStr);
        if (param instanceof SearchParamReference) {

            boolean mandatory = param.getAttrValBool("mandatory", false);
            try {
                // reuse JsonValueResolver - build the path to read based on the termKeys
                String jsonPath = termKeysToJsonPath(param.getAttrValNotNull("termKeys"));
                // A throwaway resolver is configured through attributes, and afterInitCS runs
                // after they are set and before values are resolved. It is marked non-mandatory,
                // so the param's own mandatory flag is checked below, after identifier values have
                // been merged.
                JSONValueResolver r = new JSONValueResolver();
                r.setAttribute("key", "Read:" + jsonPath);
                r.setAttribute("attribute", jsonPath);
                r.setAttribute("mandatory", "false");
                trans.stl().debug("readReferenceValue - " + jsonPath);
                r.afterInitCS();
                List<String> values = r.resolveValueList(trans.data(), fhirResource, trans.stl());
                // there might be an identifier to include -> get the identifier using the first part of the jsonPath
                List<String> identifier = ((SearchParamReference) param).copyReferenceToIdentifier(trans, jsonPath.split("/")[0], fhirResource);
                if (identifier != null && identifier.size() > 0) {
                    trans.stl().debug("readReferenceValue add identifier:" + identifier);
                    values.addAll(identifier);
                }
                // A mandatory param with neither resolved nor identifier values fails with
                // MandatoryValueToResolveIsNull.
                if (mandatory && values.size() == 0) {
                    throw new SException(SExceptionInfoCDR.MandatoryValueToResolveIsNull, param.buildCfgHierarchyInfo(), trans.actHandlerExecuted().buildCfgHierarchyInfo());
                }
                return values;

            } catch (CodeSystemException e) {
                throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
            }
        }
        return null;
    }

    /*
    convert a term key combined with '.' into a json path combined with '/'
   */
    public static String termKeysToJsonPath(String termKeys) {
        // Only a trailing ".keyword" is stripped: "a.b.keyword" gives "a/b", while "a.keyword.b"
        // keeps it and gives "a/keyword/b".
        if (termKeys.endsWith(".keyword")) {
            termKeys = termKeys.substring(0, termKeys.lastIndexOf("."));
        }
        // The escaped pattern matches a literal dot, so every dot becomes "/".
        termKeys = termKeys.replaceAll("\\.", "/");
        termKeys = termKeys.replaceAll("\\.", "/");
        return termKeys;
    }

    public static List<String> remvoeResourceFromID(String resource, List<String> ids) {
        // A new list is returned in the same order, and the input list is left unchanged.
        List<String> listn = new ArrayList<String>();
        for (String id : ids) {
            // Every occurrence of resource + "/" is removed, e.g. resource "Patient" turns
            // "Patient/42" into "42". The resource name is used as a regular expression pattern.
            listn.add(id.replaceAll(resource + "/", ""));
        }
        return listn;
    }


    /**
     * create the fhir aggregation json
     *
     * @param agg             the aggregation result
     * @param searchSetBundle the bundle to add the entries to
     * @throws SException if the aggregation cannot be converted
     */
    public static void convertAggregationCountToFHIR(JSONObject agg, JSONObject searchSetBundle, CDRHttpTransactionInstance trans) throws SException {

        try {
            // The aggregation must hold codeCounts.buckets; when either is absent the bundle is
            // left unchanged.
            JSONObject group_by_state = (JSONObject) agg.get("codeCounts", false);
            if (group_by_state != null) {
                JSONArray buckets = (JSONArray) group_by_state.get("buckets", false);
                if (buckets != null) {
                    JSONArray entries = new JSONArray();
                    // The new entry array replaces any entry array the bundle already had.
                    searchSetBundle.put("entry", entries);
                    for (int i = 0; i < buckets.length(); i++) {

                        // Each bucket becomes one Observation entry, e.g.
                        // {"key":"A","doc_count":5} gives
                        // {"resource":{"id":"A","resourceType":"Observation","valueQuantity":{"unit":"quantity","value":"5"}}}.
                        JSONObject bucket = (JSONObject) buckets.get(i);
                        String key = (String) bucket.get("key");
                        // doc_count must be an Integer; any other type fails the cast, and that
                        // failure is wrapped below.
                        int docCnt = (Integer) bucket.get("doc_count");
                        JSONObject entry = new JSONObject();
                        JSONObject resource = new JSONObject();
                        entry.put("resource", resource);
                        entries.put(entry);
                        resource.put("id", key);
                        String type = trans.rqInfo().resourceType();
                        if (type == null) {
                            if (trans.transaction().resourceMap().get(key) != null) {
                                type = key;
                            } else {
                                type = "Bundle";
                            }
                        }
                        resource.put("resourceType", "Observation");
                        JSONObject valueQuantity = new JSONObject();
                        resource.put("valueQuantity", valueQuantity);
                        valueQuantity.put("unit", "quantity");
                        valueQuantity.put("value", docCnt + "");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the loop, such as a missing key or a bad cast, is wrapped as
            // UnableToCreateFHIRBundle.
            throw new SException(SExceptionInfoCDR.UnableToCreateFHIRBundle, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }

    }

    public static void convertAggregationCountHistoToFHIR(JSONObject agg, JSONObject searchSetBundle, String aggrValue, CDRHttpTransactionInstance trans) throws SException {

        try {

            // The date property name is the string form of the cached AGGREGATION_DATE_FIELD
            // object; a missing cache entry gives "null".
            String dateField = trans.data().getCachedObject("AGGREGATION_DATE_FIELD") + "".toLowerCase();

            JSONObject group_by_state = (JSONObject) agg.get("codeCounts", false);
            if (group_by_state != null) {
                trans.stl().debug("codeCounts found ");
                JSONArray buckets = (JSONArray) group_by_state.get("buckets", false);
                if (buckets != null) {
                    trans.stl().debug("buckets size :" + buckets.length());
                    // total is the number of date buckets. With a count- aggregation one date
                    // bucket can give several entries, so total can differ from the entry count.
                    searchSetBundle.put("total",buckets.length());
                    JSONArray entries = new JSONArray();
                    searchSetBundle.put("entry", entries);
                    for (int i = 0; i < buckets.length(); i++) {

                        JSONObject bucket = (JSONObject) buckets.get(i);
                        // key_as_string gives the date that is stored on every entry built from
                        // this bucket.
                        String date = (String) bucket.get("key_as_string");
                        // A "count-" aggregation makes one entry for each per-code sub-bucket,
                        // using its doc_count. Otherwise the date bucket makes one entry whose
                        // value comes from its perCode.value metric.
                        if (aggrValue.startsWith("count-")) {
                            // to code
                            JSONObject perCode = (JSONObject) bucket.get("perCode");
                            JSONArray bucketsCode = (JSONArray) perCode.get("buckets", false);
                            for (int a = 0; a < bucketsCode.length(); a++) {
                                handleOneBucket(entries, date, (JSONObject) bucketsCode.get(a), false, trans, dateField);
                            }
                        } else {
                            handleOneBucket(entries, date, bucket, true, trans, dateField);
                        }

                    }
                }
            }
        } catch (Exception e) {
            throw new SException(SExceptionInfoCDR.UnableToCreateFHIRBundle, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
    }

    private static void handleOneBucket(JSONArray entries, String date, JSONObject bucket, boolean useValue, CDRHttpTransactionInstance trans, String dateField) throws SException {

        try {
            // key and doc_count are turned into strings; with useValue the count is replaced by
            // perCode.value, e.g. a perCode value of 12.5 gives "12.5".
            String key = bucket.get("key") + "";
            String docCnt = bucket.get("doc_count") + "";
            if (useValue) {
                docCnt = ((JSONObject) bucket.get("perCode")).get("value") + "";

            }


            JSONObject entry = new JSONObject();
            JSONObject resource = new JSONObject();
            // The bucket date is stored under the configured date property name, next to the id.
            resource.put(dateField, date);
            entry.put("resource", resource);
            entries.put(entry);
            resource.put("id", key);

            // The resource type is taken from the request, unlike the plain count conversion,
            // which always uses Observation.
            resource.put("resourceType", trans.rqInfo().resourceType());
            JSONObject valueQuantity = new JSONObject();
            resource.put("valueQuantity", valueQuantity);
            valueQuantity.put("unit", "quantity");
            valueQuantity.put("value", docCnt + "");
            valueQuantity.put("system", "SpiritCDR");

            JSONObject code = new JSONObject();
            resource.put("code", code);
            // The bucket key is both the code text and the coding code.
            code.put("text", key);
            JSONObject coding = new JSONObject();
            code.put("coding", coding);
            coding.put("system", "SpiritCDR");
            coding.put("code", key);
        } catch (Exception e) {
            // Any failure while building the entry is wrapped as
            // UnableTOWriteJSONObjectToOutputStream.
            throw new SException(SExceptionInfoCDR.UnableTOWriteJSONObjectToOutputStream, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
    }

    /**
     * Builds an empty response bundle with a random UUID id. Its type is the request type plus
     * "-response", e.g. "batch" gives "batch-response", and it has an empty entry array for
     * callers to fill.
     */
    public static JSONObject startBatchRsp(String type) throws SException {
        JSONObject jsonRsp = new JSONObject();
        SusiUtil.jsonValuePut(jsonRsp, "resourceType", "Bundle");
        SusiUtil.jsonValuePut(jsonRsp, "id", UUID.randomUUID().toString());
        SusiUtil.jsonValuePut(jsonRsp, "type", type + "-response");
        JSONArray entriesRsp = new JSONArray();
        SusiUtil.jsonValuePut(jsonRsp, "entry", entriesRsp);
        return jsonRsp;
    }

    public static String getBatchResourceType(JSONObject json, STL stl) throws SException {
        // resourceType is read as required; any value other than exactly "Bundle" fails with
        // UnsupportedOperation.
        String resourceType = (String) SusiUtil.jsonValue(json, "resourceType", true);
        if (!resourceType.equals("Bundle")) {
            throw new SException(SExceptionInfoCDR.UnsupportedOperation, "expect Bundle as resourceType for batchTransaction", stl.getActPart().toString());
        }
        return resourceType;
    }

    public static String getBatchType(JSONObject json, STL stl) throws SException {
        String type = (String) SusiUtil.jsonValue(json, "type", true);
        // Only "transaction" and "batch" are accepted, matched case-sensitively. The returned
        // value is what startBatchRsp expects as its type.
        if (!type.equals("transaction") && !type.equals("batch")) {
            throw new SException(SExceptionInfoCDR.UnsupportedOperation, "expect transaction or batch as type for batchTransaction", stl.getActPart().toString());
        }
        return type;
    }
}
