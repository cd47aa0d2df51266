/*
 * Holds the three parts of an HL7 v2 message type, plus a description. setMSH writes messageType,
 * trigger and messageStructure into MSH-9 components 1, 2 and 3, in that order.
 */
package com.lanbelor.mdr.handler.hl7;

public class HL7MessageIdentification {
    private String messageType;		// like ADT
    private String trigger;			// like A28
    private String messageStructure;// like ADT_A05
    private String triggerDescription;

    public HL7MessageIdentification(String messageType, String trigger, String messageStructure, String triggerDescription) {
        this.messageType = messageType;
        this.trigger = trigger;
        this.messageStructure = messageStructure;
        this.triggerDescription = triggerDescription;
    }

    public HL7MessageIdentification(String messageType, String trigger, String messageStructure) {
        // Without an explicit description, the trigger is reused as the description. For example,
        // ("ADT", "A28", "ADT_A05") yields triggerDescription "A28".
        this(messageType, trigger, messageStructure, trigger);
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getMessageStructure() {
        return messageStructure;
    }

    public void setMessageStructure(String messageStructure) {
        this.messageStructure = messageStructure;
    }

    public String getTriggerDescription() {
        return triggerDescription;
    }

    public void setTriggerDescription(String triggerDescription) {
        this.triggerDescription = triggerDescription;
    }


}
