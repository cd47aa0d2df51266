/*
 * Holds shared string and number constants for recognising SOAP content inside stored text: the
 * character encoding, the XML header and envelope start, the SOAPAction and Content-Length entry
 * markers, and two error-status labels. The class is abstract and has only static members, so it
 * is used only through its constants.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

public abstract class ForwardQueueData {

    public static final String SOAP_ENCODING = "UTF-8";

    public static final int SOAP_LENGTH_DIGITS = 10;

    /**
     * The final repetition count comes from SOAP_LENGTH_DIGITS, so changing that constant also
     * changes this pattern.
     */
    public static final String SOAP_LENGTH_DIGITS_REGEX = "[\\^[0-9][0-9]{0,9}[\\s]{0,9}]{" + SOAP_LENGTH_DIGITS + "}";

    public static final String SOAP_RECOGNITION = "<entry key=\"SOAPAction\">";

    /**
     * Built from SOAP_ENCODING, so the declared encoding in the header always matches that
     * constant.
     */
    public static final String SOAP_HEADER_START = "<?xml version=\"1.0\" encoding=\"" + SOAP_ENCODING + "\"?>";

    public static final String SOAP_BODY_START = "<env:Envelope";

    /**
     * This marker and SOAP_CONTENT_LENGTH_END enclose the Content-Length value, so the value is
     * the text between the end of this string and the next "</entry>".
     */
    public static final String SOAP_CONTENT_LENGTH_START = "<entry key=\"Content-Length\">";

    public static final String SOAP_CONTENT_LENGTH_END = "</entry>";

    public static final String ERROR_STATUS_BLOCKING = "BLOCKING";

    public static final String ERROR_STATUS_IGNORE = "IGNORE";

}
