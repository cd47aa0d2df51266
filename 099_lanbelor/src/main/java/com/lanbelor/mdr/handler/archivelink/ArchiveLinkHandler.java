/*
 * Common entry point for ArchiveLink HTTP handlers. At load time it reads the allowed HTTP verbs
 * and a table of content repositories from the configuration. On each request it checks the verb,
 * splits the query string into an ArchiveLink method name plus named parameters, checks the method
 * against the subclass's own, and passes the parameters to the subclass's execute. Any exception
 * on that path is logged and turned into an HTTP status and an x-errordescription header, and the
 * error path returns CONTINUE.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The ArchiveLinkHandler class is a abstract base class for specifically handling of read requests
 */
public abstract class ArchiveLinkHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

    /**
     * Shared formats for ArchiveLink date and time values, used by subclasses for headers such as
     * X-dateC and X-timeC.
     */
    protected static DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;
    protected static DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ISO_LOCAL_TIME;

    /**
     * Set in classLoaded; execute reads it without a null check, so classLoaded must run before
     * any request.
     */
    protected HashSet<String> supportedVerbs = null;
    /**
     * Keyed by the contRep value from the request; it stays null when no
     * contentRepositoryAttributes resource is configured.
     */
    protected Map<String, ContentRepositoryDetails> contentRepMapping = null;

    /*
     * (non-Javadoc)
     *
     * @see com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack#classLoaded()
     */
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // A configured value of "GET,POST" gives two entries; without the attribute, the set holds
        // just the name of the subclass's verb.
        this.supportedVerbs = new HashSet<>(
            Arrays.asList(handler().getAttrVal("supportedVerbs", getSupportedVerb().name()).split(",")));
        SusiResource contRepAttributesResource =
            handler().filter().resource("contentRepositoryAttributes", false);
        if (contRepAttributesResource != null) {
            this.contentRepMapping = new HashMap<String, ContentRepositoryDetails>();
            for (CodeObject child : contRepAttributesResource.getChilds()) {
                ContentRepositoryDetails contentRepositoryDetails = new ContentRepositoryDetails();
                // The child's key is the identifier that a request's contRep parameter must match.
                contentRepositoryDetails.setIdentifier(child.getKey());
                contentRepositoryDetails.setRepositoryUniqueId(child.getAttrVal("repositoryUniqueId")); //$NON-NLS-1$
                contentRepositoryDetails.setVersion(child.getAttrVal("version")); //$NON-NLS-1$
                // Every child, endpoints included, also lands in the properties map as key and
                // value.
                contentRepositoryDetails.setProperties(child.getChilds().stream()
                    // on duplicate keys the last defined value wins
                    .collect(Collectors.toMap(CodeObject::getKey, CodeObject::getValue, (x, y) -> y, LinkedHashMap::new)));
                // Takes a WSE child keyed repositoryEndpoint; if there is none, the
                // CodeSystemException aborts class loading.
                contentRepositoryDetails.setRepositoryEndpoint(
                    (WSE) child.getChilds().stream()
                    .filter(x -> x instanceof WSE && x.getKey().equals("repositoryEndpoint")) //$NON-NLS-1$
                    .map(WSE.class::cast)
                    .findAny()
                    .orElseThrow(() -> new CodeSystemException("repositoryEndpoint is Required"))); //$NON-NLS-1$
                // The registry endpoint is required in the same way.
                contentRepositoryDetails.setRegistryEndpoint(
                    (WSE) child.getChilds().stream()
                    .filter(x -> x instanceof WSE && x.getKey().equals("registryEndpoint")) //$NON-NLS-1$
                    .map(WSE.class::cast)
                    .findAny()
                    .orElseThrow(() -> new CodeSystemException("registryEndpoint is Required"))); //$NON-NLS-1$
                // A later child with the same key replaces an earlier one.
                this.contentRepMapping.put(child.getKey(), contentRepositoryDetails);
            }
        }
    }

    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans)
        throws SException {
        try {
            // Compares the request's method string with the configured entries exactly, as plain
            // strings.
            if (!this.supportedVerbs.contains(trans.data().httpRq().getMethod())) {
                throw new IllegalArgumentException("Only " + this.supportedVerbs + " Method is processed by the Handler!"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            String queryString = trans.data().httpRq().getQueryString();
            // A null query string yields no parameters and is rejected; an empty one splits into
            // one empty token and fails in the method lookup instead.
            String[] params = queryString != null ? queryString.split("&") : null; //$NON-NLS-1$
            if (params == null || params.length == 0) {
                throw new SException(SExceptionInfoArchiveLink.ARLI_INTERNALERROR, "No Parameters Provided in the URL", //$NON-NLS-1$
                    handler().buildCfgHierarchyInfo());
            }

            // The first token names the ArchiveLink method and carries no "=value" part.
            RequestMethod requestMethod = RequestMethod.forName(params[0]);
            if (requestMethod == null) {
                throw new SException(SExceptionInfoArchiveLink.ARLI_UNSUPPORTED_REQUEST,
                    "No Valid Request Method found in the Provided URL Param", //$NON-NLS-1$
                    handler().buildCfgHierarchyInfo());
            }

            // A method that is valid for ArchiveLink but belongs to another handler is rejected
            // here too.
            if (requestMethod != getSupportedMethod()) {
                throw new SException(SExceptionInfoArchiveLink.ARLI_UNSUPPORTED_REQUEST,
                    "No Valid Request Method found for the Provided URL Param", //$NON-NLS-1$
                    handler().buildCfgHierarchyInfo());
            }

            Map<String, String> requestParams = null;
            if (params.length > 1) {
                // For a query string of the form M&contRep=R&docId=a%20b, this builds {contRep=R,
                // docId=a b}. The split limit of 2 keeps any further "=" inside the value. Only
                // values are URL-decoded. A repeated parameter name makes toMap throw
                // IllegalStateException, which the catch below reports as 500.
                requestParams = Stream.of(Arrays.copyOfRange(params, 1, params.length)).map(x -> x.split("=", 2)) //$NON-NLS-1$
                    .collect(Collectors.toMap(x -> x[0], x -> URLDecoder.decode(x[1], StandardCharsets.UTF_8)));
            }

            // The subclass's termination condition is returned as it is; when only the method
            // token is present, requestParams is null.
            return execute(trans, requestParams);
        } catch (Exception e) {
            trans.stl().error("An Error Happened when handling the Transaction", e); //$NON-NLS-1$
            // 500 remains for any exception that is not an SException carrying ArchiveLink info,
            // for example the verb check's IllegalArgumentException.
            int httpStatusCode = 500;
            String errorMessage = null;
            if (e instanceof SException) {
                SException sException = (SException) e;
                if (sException.getInfo() != null && sException.getInfo() instanceof SExceptionInfoArchiveLink) {
                    // The ArchiveLink error info supplies its own HTTP status, for example the
                    // status tied to a missing docId.
                    httpStatusCode = ((SExceptionInfoArchiveLink) sException.getInfo()).getHttpStatusCode();
                }
                errorMessage = sException.getMessage();
            } else {
                errorMessage = e.getMessage();
            }

            trans.data().httpRsp().setStatus(httpStatusCode);
            // The exception message, which may be null, is returned to the client in this header.
            trans.data().httpRsp().addHeader("x-errordescription", errorMessage); //$NON-NLS-1$
        }

        // Reached only after an exception was turned into an error response.
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * @return the accepted archive link method (e.g. GET)
     */
    protected abstract RequestMethod getSupportedMethod();

    /**
     * @return the accepted http verb (e.g. GET/PUT/POST)
     */
    protected abstract SusiHttpClient.HttpMethod getSupportedVerb();

    /**
     * processes the request
     *
     * @param trans the SUSI HTTP transaction
     * @param requestParams the request parameters
     * @return the termination condition
     * @throws Exception thrown on errors
     */
    protected abstract HandlerTerminationCondition execute(SusiHttpTransactionInstance trans,
        Map<String, String> requestParams) throws Exception;

}
