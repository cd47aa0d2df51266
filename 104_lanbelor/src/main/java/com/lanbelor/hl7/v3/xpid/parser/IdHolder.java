/*
 * Mutable holder for the ids of one duplicates resolved message, filled by
 * DuplicatesResolvedParser.parse and read by DuplicatesResolvedACKCreator. The acknowledgement
 * creator puts the stored receiver ids in the sender role and the sender ids in the receiver role.
 * Every field starts null and stays null when the message lacks it.
 */
package com.lanbelor.hl7.v3.xpid.parser;

import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.II;

public class IdHolder {

    /**
     * Id of the incoming message; the acknowledgement refers to it as the acknowledged message.
     */
    private II messageId = null;
    
    private II senderDeviceId = null;
    private II senderOrgId = null;
    
    private II receiverDeviceId = null;
    private II receiverOrgId = null;
    
    private CD reasonCode = null;
    
    /**
     * newXPID and srcPatId hold the first and second patient ids, and prevXPID and
     * srcPatIdsubsumed hold the first and second replacement ids, as assigned by the parser.
     */
    private II newXPID = null;
    private II prevXPID = null;
    private II srcPatId = null;
    private II srcPatIdsubsumed = null;
    
    /**
     * A duplicates resolved message is treated as a link change
     * whenever no subsumed source patient id was received.
     * @return true if this message is a link change... false otherwise
     */
    public boolean isLinkChange(){
        // Checks only this one field, so a holder built from a null message also counts as a link
        // change.
        return srcPatIdsubsumed == null;
    }
    
    public II getNewXPID() {
        return newXPID;
    }

    public void setNewXPID(II newXPID) {
        this.newXPID = newXPID;
    }

    public II getPrevXPID() {
        return prevXPID;
    }

    public void setPrevXPID(II prevXPID) {
        this.prevXPID = prevXPID;
    }

    public II getSrcPatId() {
        return srcPatId;
    }

    public void setSrcPatId(II srcPatId) {
        this.srcPatId = srcPatId;
    }

    public II getSrcPatIdsubsumed() {
        return srcPatIdsubsumed;
    }

    public void setSrcPatIdsubsumed(II srcPatIdsubsumed) {
        this.srcPatIdsubsumed = srcPatIdsubsumed;
    }

    public II getMessageId() {
        return messageId;
    }

    public void setMessageId(II messageId) {
        this.messageId = messageId;
    }

    public II getSenderDeviceId() {
        return senderDeviceId;
    }

    public void setSenderDeviceId(II senderDeviceId) {
        this.senderDeviceId = senderDeviceId;
    }

    public II getSenderOrgId() {
        return senderOrgId;
    }

    public void setSenderOrgId(II senderOrgId) {
        this.senderOrgId = senderOrgId;
    }

    public II getReceiverDeviceId() {
        return receiverDeviceId;
    }

    public void setReceiverDeviceId(II receiverDeviceId) {
        this.receiverDeviceId = receiverDeviceId;
    }

    public II getReceiverOrgId() {
        return receiverOrgId;
    }

    public void setReceiverOrgId(II receiverOrgId) {
        this.receiverOrgId = receiverOrgId;
    }

    public CD getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(CD reasonCode) {
        this.reasonCode = reasonCode;
    }
    
    
}
