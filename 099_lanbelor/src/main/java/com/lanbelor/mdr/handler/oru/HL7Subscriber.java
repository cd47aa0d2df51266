/*
 * Holds the settings for one HL7 v2 notification recipient: an identifier, a value filter, the
 * client used to send, four identifier resources and a source domain. Every value arrives through
 * the constructor without checks. The client, deviceId and organizationId have no setters and stay
 * fixed after construction, while the identifier, filter, source domain and sender ids can be
 * replaced later.
 */
package com.lanbelor.mdr.handler.oru;

import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;

import org.apache.commons.lang.builder.ToStringBuilder;

public class HL7Subscriber {

    private String identifier;

    /**
     * The ValueValidator held for this subscriber. This class stores it but never applies it.
     */
    private ValueValidator filter;

    private HL7V2Client hl7v2Client;

    /**
     * The receiver-side pair, which has getters only.
     */
    private IIResource deviceId;
    private IIResource organizationId;

    /**
     * The sender-side pair, which has setters and can be changed after construction.
     */
    private IIResource senderDeviceId;
    private IIResource senderOrganizationId;

    private String sourceDomain;

    /**
     * Four arguments share the IIResource type, so swapping deviceId, organizationId and the
     * sender ids compiles without error. The filter comes after them in the argument order even
     * though it is declared earlier.
     */
    public HL7Subscriber(String identifier, HL7V2Client hl7v2Client, IIResource deviceId, IIResource organizationId, IIResource senderDeviceId, IIResource senderOrganizationId, ValueValidator filter, String sourceDomain) {
        this.identifier = identifier;
        this.hl7v2Client = hl7v2Client;
        this.deviceId = deviceId;
        this.organizationId = organizationId;

        this.senderDeviceId = senderDeviceId;
        this.senderOrganizationId = senderOrganizationId;

        this.filter = filter;
        this.sourceDomain = sourceDomain;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public ValueValidator getFilter() {
        return filter;
    }

    public void setFilter(ValueValidator filter) {
        this.filter = filter;
    }

    public String getSourceDomain() {
        return sourceDomain;
    }

    public void setSourceDomain(String sourceDomain) {
        this.sourceDomain = sourceDomain;
    }

    public HL7V2Client getHl7v2Client() {
        return hl7v2Client;
    }

    public IIResource getDeviceId() {
        return deviceId;
    }

    public IIResource getOrganizationId() {
        return organizationId;
    }

    public IIResource getSenderDeviceId() {
        return senderDeviceId;
    }

    public void setSenderDeviceId(IIResource senderDeviceId) {
        this.senderDeviceId = senderDeviceId;
    }

    public IIResource getSenderOrganizationId() {
        return senderOrganizationId;
    }

    public void setSenderOrganizationId(IIResource senderOrganizationId) {
        this.senderOrganizationId = senderOrganizationId;
    }

    @Override
    public String toString() {
        // The identifier and sender ids are left out, so two subscribers that differ only in those
        // print the same.
        return new ToStringBuilder(this)
                .append("filter", filter)
                .append("hl7v2Client", hl7v2Client)
                .append("deviceId", deviceId)
                .append("organizationId", organizationId)
                .append("sourceDomain", sourceDomain)
                .toString();
    }
}
