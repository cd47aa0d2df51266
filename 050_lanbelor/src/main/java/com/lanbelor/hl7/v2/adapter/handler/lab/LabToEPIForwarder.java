/*
 * Fills a JSON template with resolved values, sends it to the EPI service and handles what comes
 * back. The template, the resolvers and the EPI requestor are set up once in classLoaded, and
 * execute reuses them for every transaction. In execute, each non-blank resolved value is
 * JSON-escaped and put into the template, and the result is posted through EPIRequestor. The
 * returned link is then cached in the transaction. The image and PDF are written to disk only when
 * a matching file-name resolver is set. Any failure other than an SException is wrapped as an
 * UnexpectedError SException.
 */
package com.lanbelor.hl7.v2.adapter.handler.lab;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Fills a JSON body template with resolved values, sends it to the EPI service and stores the returned
 * link in the transaction and the returned image and PDF in the file system.
 * <pre>
 attributes:
 - jsonBodyTemplatePath => Path of the JSON body template file.
 resources:
 - valueResolvers => Resolvers whose keys are the template variables.
 - epiEndpoint => The WSE of the EPI service.
 complexProperties:
 - pdfFileNameResolver => Optional resolver of the file name the returned PDF is stored in.
 - imageFileNameResolver => Optional resolver of the file name the returned image is stored in.
 * </pre>
 */
public class LabToEPIForwarder extends SusiHandlerExecutionCallBack<V2TransactionInstance>
{
    /**
     * Key under which the returned link is put into the transaction's cached objects.
     */
    private static final String QR_CODE_LINK_KEY = "LAB_EPI_QR_CODE_LINK";
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private String jsonBodyTemplate = null;
    private Map<String, ValueResolverBase<?>> valueResolvers = null;
    private EPIRequestor epiRequestor = null;
    private ValueResolverBase<?> pdfFileNameResolver = null;
    private ValueResolverBase<?> imageFileNameResolver = null;

    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        try
        {
            // The template is read once, as UTF-8, when the class loads; if it cannot be read,
            // loading fails with a CodeSystemException.
            this.jsonBodyTemplate = new String(Files.readAllBytes(Paths.get(this.handler().getAttrVal("jsonBodyTemplatePath"))), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new CodeSystemException("Unable to read jsonBodyTemplate", e);
        }
        this.valueResolvers = new ConcurrentHashMap<>();
        // Only children that are ValueResolverBase are kept. Each child's key becomes a template
        // variable name, and a later child with the same key replaces an earlier one.
        this.handler().filter().resource("valueResolvers", true).getChilds().stream().filter(ValueResolverBase.class::isInstance).forEach(x -> valueResolvers.put(x.getKey(), (ValueResolverBase<?>) x));
        this.epiRequestor = new EPIRequestor(this.handler().filter().wsEndoint("epiEndpoint"));
        // Either of these two resolvers may be null; execute then skips writing that content to
        // disk.
        this.pdfFileNameResolver = (ValueResolverBase<?>) this.handler().getCP("pdfFileNameResolver");
        this.imageFileNameResolver = (ValueResolverBase<?>) this.handler().getCP("imageFileNameResolver");
    }

    @Override
    public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException
    {
        try
        {
            Map<String, String> valuesMap = new ConcurrentHashMap<>();

            trans.stl().info(CommandUtils.currentTime() + ": Computing Variables using ");

            for (Map.Entry<String, ValueResolverBase<?>> resolver : valueResolvers.entrySet())
            {
                trans.stl().info(CommandUtils.currentTime() + ": Computing Variable: " + resolver.getKey());
                String value = resolver.getValue().resolveValue(trans.data(), null, trans.stl());
                trans.stl().info(CommandUtils.currentTime() + ": Computed Value for Variable: " + resolver.getKey() + " = " + value);
                // A null or blank value is left out of the map, so its ${key} placeholder stays in
                // the body unreplaced, because StrSubstitutor leaves unknown variables as they
                // are.
                if (value != null && value.trim().length() > 0)
                {
                    // Escaping keeps quotes and backslashes in a value from ending the JSON string
                    // that the placeholder sits in.
                    valuesMap.put(resolver.getKey(), escapeJson(value));
                }
            }

            // StrSubstitutor's default ${ and } delimiters apply. For example, the template
            // {"n":"${name}"} with name = Ann "A" gives {"n":"Ann \"A\""}.
            StrSubstitutor sub = new StrSubstitutor(valuesMap);
            String content = sub.replace(jsonBodyTemplate);

            trans.stl().info(CommandUtils.currentTime() + ": Calling the EPI service");
            EPIResponse response = this.epiRequestor.requestQRCode(content, trans.stl());
            if (response != null)
            {
                if (response.getLink() != null)
                {
                    trans.stl().info(CommandUtils.currentTime() + ": Found LINK in the Response, Setting it in the Transaction");
                    trans.data().cachedObjects().put(QR_CODE_LINK_KEY, response.getLink());
                }

                // Content that has no file-name resolver configured is dropped without being
                // written.
                if (this.imageFileNameResolver != null && response.getImage() != null)
                {
                    trans.stl().info(CommandUtils.currentTime() + ": Found Image in the Response, Storing it in the FileSystem");
                    trans.stl().info(CommandUtils.currentTime() + ": Resolving FileName");
                    String path = this.imageFileNameResolver.resolveValue(trans.data(), null, trans.stl());
                    trans.stl().info(CommandUtils.currentTime() + ": Resolved FileName: " + path);
                    // Files.write creates the file or truncates an existing one at the resolved
                    // path.
                    Files.write(Paths.get(path), response.getImage());
                }

                if (this.pdfFileNameResolver != null && response.getPdf() != null)
                {
                    trans.stl().info(CommandUtils.currentTime() + ": Found PDF in the Response, Storing it in the FileSystem");
                    trans.stl().info(CommandUtils.currentTime() + ": Resolving FileName");
                    String path = this.pdfFileNameResolver.resolveValue(trans.data(), null, trans.stl());
                    trans.stl().info(CommandUtils.currentTime() + ": Resolved FileName: " + path);
                    Files.write(Paths.get(path), response.getPdf());
                }
            }
        }
        catch (Exception e)
        {
            // An SException is rethrown as it is, so its own error info is kept; every other
            // exception is wrapped as an UnexpectedError.
            if (e instanceof SException)
            {
                throw (SException) e;
            }

            throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, this.handler().buildCfgHierarchyInfo(), e);
        }
        return HandlerTerminationCondition.CONTINUE;
    }

    private static String escapeJson(String value)
    {
        // Gson writes the string as a quoted JSON literal, and the substring drops the two outer
        // quotes. For example, a"b\ becomes "a\"b\\" and then a\"b\\.
        String quoted = JSON.toJson(value);
        return quoted.substring(1, quoted.length() - 1);
    }
}
