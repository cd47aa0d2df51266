/*
 * Answers the ArchiveLink serverInfo GET request with a plain-text body of key="value" pairs. The
 * first line holds server time, server date and any configured attributes, and each further line
 * describes one content repository. classLoaded reads the optional default attributes once.
 * execute builds the body only when the requested protocol version matches the configured
 * pVersion; otherwise the body is empty but still returned with status 200.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ArchiveLinkServerInfoHandler extends ArchiveLinkHandler
{
    /**
     * Stays null when no serverInfoAttributes resource exists; in that case only time and date are
     * sent.
     */
    private Map<String, String> defaultServerInfoAttributes = null;

    public ArchiveLinkServerInfoHandler()
    {
        super();
    }

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();

        SusiResource serverInfoAttributesResource = handler().filter().resource("serverInfoAttributes", false);
        if(serverInfoAttributesResource != null)
            defaultServerInfoAttributes = serverInfoAttributesResource.getChilds().stream().collect(Collectors.toMap(CodeObject::getKey, CodeObject::getValue));
    }

    @Override
    protected HandlerTerminationCondition execute(SusiHttpTransactionInstance trans, Map<String, String> requestParams) throws Exception {

        // LinkedHashMap keeps insertion order, so time and date come first in the output line.
        Map<String, String> serverInfoAttributes = new LinkedHashMap<>();
        serverInfoAttributes.put("serverTime", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(TIME_FORMATTER));
        serverInfoAttributes.put("serverDate", LocalDateTime.now().format(DATE_FORMATTER));
        // Added after time and date, so configured serverTime or serverDate values replace the
        // computed ones.
        if(defaultServerInfoAttributes != null)
            serverInfoAttributes.putAll(defaultServerInfoAttributes);

        String requestedContRep = requestParams.get("contRep");
        String requestedPVersion = requestParams.get("pVersion");
        String resultAs = requestParams.getOrDefault("resultAs", "ASCII");

        // A missing resultAs counts as ASCII, and any other value is refused with an SException.
        if(!resultAs.equals("ASCII"))
            throw new SException(SExceptionInfoArchiveLink.ARLI_UNSUPPORTED_RESULT_FORMAT, "ONLY ASCII format is Supported!", handler().buildCfgHierarchyInfo());


        String content = "";
        // The pVersion value is compared ignoring case.
        if(requestedPVersion != null && serverInfoAttributes.get("pVersion").equalsIgnoreCase(requestedPVersion))
        {
            // For example, pVersion=x and serverTime 10:15:30 produce
            // serverTime="10:15:30";serverDate="…";pVersion="x".
            content = serverInfoAttributes.entrySet().stream().map(x -> x.getKey() + "=\"" + x.getValue() + "\"").collect(Collectors.joining(";"));
            if(this.contentRepMapping != null)
            {
                List<Map<String, String>> selectedContRepAttributes = new ArrayList<>();
                if(requestedContRep != null)
                {
                    // An unknown contRep adds no repository line at all.
                    if(contentRepMapping.containsKey(requestedContRep))
                        selectedContRepAttributes.add(contentRepMapping.get(requestedContRep).getProperties());
                }else
                {
                    // Without a contRep parameter, every mapped repository gets its own line.
                    contentRepMapping.forEach((x,y) -> selectedContRepAttributes.add(y.getProperties()));
                }

                for(Map<String, String> contRep : selectedContRepAttributes)
                {
                    // Lines are separated by the platform line separator, not a fixed CRLF.
                    content += System.lineSeparator() + contRep.entrySet().stream().map(x -> x.getKey() + "=\"" + x.getValue() + "\"").collect(Collectors.joining(";"));
                }
            }
        }

        // US_ASCII encoding turns characters outside ASCII into '?' bytes.
        trans.data().httpRsp().getOutputStream().write(content.getBytes(StandardCharsets.US_ASCII));
        trans.data().httpRsp().getOutputStream().flush();
        trans.data().httpRsp().setContentType("text/plain");
        trans.data().httpRsp().setStatus(200);

        return HandlerTerminationCondition.CONTINUE;
    }

    @Override
    protected RequestMethod getSupportedMethod() {
        return RequestMethod.SERVERINFO;
    }

    @Override
    protected SusiHttpClient.HttpMethod getSupportedVerb() {
        return SusiHttpClient.HttpMethod.GET;
    }
}
