package com.lanbelor.hl7v3.ws.interfaces;

/**
 * An HL7 v3 message that answers another one: its acknowledgements tell whether the request was
 * accepted.
 */
public interface ResponseMessage extends Message {
}
