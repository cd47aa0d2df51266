/*
 * Base class for builders of audit records about FHIR exchanges. The local host name and address
 * are read once, when the class loads. Each instance holds the audit source id, the endpoint, the
 * remote host and IP, and the HTTP headers flattened into one string. Subclasses turn these into
 * Audit objects through getAudits, and convertToV2 renders FHIR identifiers as caret-separated
 * strings.
 */
package com.lanbelor.fhir.audit;

import com.lanbelor.audit.dicomsupp95.Audit;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Identifier;

public abstract class AuditMessageCreator {
    static {
        String host = null;
        String address = null;
        try {
            host = InetAddress.getLocalHost().getHostName();
            address = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            //nothing
        }
        HOST_NAME = host;
        HOST_ADDRESS = address;
    }


    protected static String HOST_NAME;
    protected static String HOST_ADDRESS;
    protected String auditSourceID;
    protected String sourceUserid;
    protected String sourceUsername;
    protected String destinationUserid;
    protected String destinationUsername;
    protected String endpoint;
    protected String remoteHost;
    protected String remoteIP;
    protected String httpHeaders;

    public AuditMessageCreator(String auditSourceID, URL endpoint, Map<String, List<String>> httpHeaders) {
        // The URL's host fills both remoteHost and remoteIP, and no DNS lookup is done.
        this(auditSourceID, endpoint.toExternalForm(), endpoint.getHost(), endpoint.getHost(), httpHeaders);
    }

    public AuditMessageCreator(String auditSourceID, String endpoint, String remoteHost, String remoteIP, Map<String, List<String>> httpHeaders) {
        this.auditSourceID = auditSourceID;
        this.endpoint = endpoint;
        this.remoteHost = remoteHost;
        this.remoteIP = remoteIP;

        // The source is this machine's address and the destination is the endpoint string; both
        // usernames stay null.
        this.sourceUserid = HOST_ADDRESS;

        this.destinationUserid = endpoint;

        if (httpHeaders != null) {
            // Each header becomes key, then ":", then the list's toString, and the entries are
            // joined with commas. For example, Accept with values a and b gives "Accept:[a, b]". A
            // null map leaves the field null.
            this.httpHeaders = httpHeaders.entrySet().stream().map(x -> x.getKey() + ":" + x.getValue()).collect(Collectors.joining(","));
        }
    }

    public abstract List<Audit> getAudits(long eventDate) throws Exception;


    /**
     * Examples: value 123 with system urn:x gives "123^^^&urn:x&ISO"; system only gives
     * "^urn:x^ISO"; value only gives "123". It returns null for a null identifier or when both
     * parts are null.
     */
    protected String convertToV2(Identifier identifier) {
        if (identifier != null && (identifier.getSystem() != null || identifier.getValue() != null)) {
            
            String to_return = "";

            if (identifier.getValue() == null) {
                if (identifier.getSystem() != null) {
                    to_return += "^";
                    to_return += identifier.getSystem();
                    to_return += "^ISO";
                }

            } else {
                
                to_return += identifier.getValue();

                if (identifier.getSystem() != null) {
                    to_return += "^^^";

                    if (identifier.getSystem() != null) {
                        to_return += "&";
                        to_return += identifier.getSystem();
                        to_return += "&ISO";
                    }
                }

            }
            return to_return;
        }

        return null;
    }

}
