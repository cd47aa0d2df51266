/*
 * Supplies the wrapper fields and accessors that concrete messages extend, and implements Message
 * so code can read any message through one type. Being XmlTransient, it has no XML type of its
 * own: JAXB folds its fields into each subclass, and each subclass's propOrder must list them
 * first, by field name, before its control act. Lists are created on the first get and filled by
 * adding; single fields use setters.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * The transmission wrapper (MCCI_MT000100UV01 / MCCI_MT000300UV01) every message starts with: id,
 * creation time, interaction id, processing codes, receivers, sender, attention lines and, in
 * answers, the acknowledgements. The messages add their control act after it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlTransient
public abstract class TransmissionWrapper implements Message {

    /**
     * required = true marks these elements as mandatory for the schema, but JAXB still marshals a
     * message whose field is null and just leaves the element out, so callers must set them.
     */
    @XmlElement(required = true)
    protected II id;
    @XmlElement(required = true)
    protected TS creationTime;
    @XmlElement(required = true)
    protected II interactionId;
    @XmlElement(required = true)
    protected CS processingCode;
    @XmlElement(required = true)
    protected CS processingModeCode;
    @XmlElement(required = true)
    protected CS acceptAckCode;
    /**
     * Required but created lazily: a message with no receiver added marshals with no receiver
     * element at all.
     */
    @XmlElement(required = true)
    protected List<MCCIMT000100UV01Receiver> receiver;
    @XmlElement(required = true)
    protected MCCIMT000100UV01Sender sender;
    @XmlElement(required = false)
    protected List<MCCIMT000300UV01AttentionLine> attentionLine;
    @XmlElement(required = false)
    protected List<MCCIMT000300UV01Acknowledgement> acknowledgement;
    /**
     * A fixed attribute default with no accessor, written on every marshalled message unless
     * unmarshalled input replaced it.
     */
    @XmlAttribute(name = "ITSVersion")
    protected String itsVersion = "XML_1.0";

    public II getId() {
        return id;
    }

    public void setId(II value) {
        this.id = value;
    }

    public TS getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(TS value) {
        this.creationTime = value;
    }

    public II getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(II value) {
        this.interactionId = value;
    }

    public CS getProcessingCode() {
        return processingCode;
    }

    public void setProcessingCode(CS value) {
        this.processingCode = value;
    }

    public CS getProcessingModeCode() {
        return processingModeCode;
    }

    public void setProcessingModeCode(CS value) {
        this.processingModeCode = value;
    }

    public CS getAcceptAckCode() {
        return acceptAckCode;
    }

    public void setAcceptAckCode(CS value) {
        this.acceptAckCode = value;
    }

    /**
     * Each list getter here creates its list on the first call and returns that same instance
     * after that. Edits made through it change the message directly, and the Message interface
     * exposes these same live lists.
     */
    public List<MCCIMT000100UV01Receiver> getReceiver() {
        if (receiver == null) {
            receiver = new ArrayList<MCCIMT000100UV01Receiver>();
        }
        return this.receiver;
    }

    public MCCIMT000100UV01Sender getSender() {
        return sender;
    }

    public void setSender(MCCIMT000100UV01Sender value) {
        this.sender = value;
    }

    public List<MCCIMT000300UV01AttentionLine> getAttentionLine() {
        if (attentionLine == null) {
            attentionLine = new ArrayList<MCCIMT000300UV01AttentionLine>();
        }
        return this.attentionLine;
    }

    public List<MCCIMT000300UV01Acknowledgement> getAcknowledgement() {
        if (acknowledgement == null) {
            acknowledgement = new ArrayList<MCCIMT000300UV01Acknowledgement>();
        }
        return this.acknowledgement;
    }
}
