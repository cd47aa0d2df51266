package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This fault detail binds as element EhrException, not under the class name. Clients reading a
 * fault match this name and namespace.
 */
@XmlRootElement(name = "EhrException", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EhrException", namespace = "http://remoting.ws.ehr.lanbelor.com/", propOrder = {
    "exceptionCode",
    "level",
    "message",
    "oriExceptionType",
    "soapErrorString",
    "stackTraceStrg"
})
public class EhrExceptionBean {

    // propOrder fixes the XML order of these six fields. Every bound field must appear in that
    // list, so adding or renaming a field without updating it makes JAXB reject the class.
    private EhrExceptionCode exceptionCode;
    // Under field access with no annotations, each element is named after its field, so renaming a
    // field changes the XML.
    private String level;
    private String message;
    private String oriExceptionType;
    private String soapErrorString;
    private String stackTraceStrg;

    /**
     * 
     * @return
     *     returns EhrExceptionCode
     */
    public EhrExceptionCode getExceptionCode() {
        // JAXB never calls these accessors; logic added here does not run during marshalling.
        return this.exceptionCode;
    }

    /**
     * 
     * @param exceptionCode
     *     the value for the exceptionCode property
     */
    public void setExceptionCode(EhrExceptionCode exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getLevel() {
        return this.level;
    }

    /**
     * 
     * @param level
     *     the value for the level property
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * 
     * @param message
     *     the value for the message property
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getOriExceptionType() {
        return this.oriExceptionType;
    }

    /**
     * 
     * @param oriExceptionType
     *     the value for the oriExceptionType property
     */
    public void setOriExceptionType(String oriExceptionType) {
        this.oriExceptionType = oriExceptionType;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getSoapErrorString() {
        return this.soapErrorString;
    }

    /**
     * 
     * @param soapErrorString
     *     the value for the soapErrorString property
     */
    public void setSoapErrorString(String soapErrorString) {
        this.soapErrorString = soapErrorString;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getStackTraceStrg() {
        return this.stackTraceStrg;
    }

    /**
     * 
     * @param stackTraceStrg
     *     the value for the stackTraceStrg property
     */
    public void setStackTraceStrg(String stackTraceStrg) {
        this.stackTraceStrg = stackTraceStrg;
    }

}
