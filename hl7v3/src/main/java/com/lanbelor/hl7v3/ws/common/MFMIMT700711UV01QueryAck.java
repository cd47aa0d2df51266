/*
 * Binds the query acknowledgement: the id of the query being answered, a response code, and three
 * result counts (total, current and remaining), each an INT wrapping a BigInteger.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The acknowledgement of a query in its response: the query, its response code (OK, NF, AE, QE) and the result counts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MFMI_MT700711UV01.QueryAck", propOrder = { "queryId", "queryResponseCode", "resultTotalQuantity", "resultCurrentQuantity", "resultRemainingQuantity" })
public class MFMIMT700711UV01QueryAck {

    @XmlElement(required = false)
    protected II queryId;
    @XmlElement(required = false)
    protected CS queryResponseCode;
    // The counts are separate objects and this class keeps no link between them; for example, a
    // total of 25 with a current of 10 is never checked to give a remaining of 15.
    @XmlElement(required = false)
    protected INT resultTotalQuantity;
    @XmlElement(required = false)
    protected INT resultCurrentQuantity;
    @XmlElement(required = false)
    protected INT resultRemainingQuantity;

    public II getQueryId() {
        return queryId;
    }

    public void setQueryId(II value) {
        this.queryId = value;
    }

    public CS getQueryResponseCode() {
        return queryResponseCode;
    }

    public void setQueryResponseCode(CS value) {
        this.queryResponseCode = value;
    }

    public INT getResultTotalQuantity() {
        return resultTotalQuantity;
    }

    public void setResultTotalQuantity(INT value) {
        this.resultTotalQuantity = value;
    }

    public INT getResultCurrentQuantity() {
        return resultCurrentQuantity;
    }

    public void setResultCurrentQuantity(INT value) {
        this.resultCurrentQuantity = value;
    }

    // Returns the INT wrapper, not the number; read getValue on it after a null check, since
    // either the wrapper or its value may be null.
    public INT getResultRemainingQuantity() {
        return resultRemainingQuantity;
    }

    public void setResultRemainingQuantity(INT value) {
        this.resultRemainingQuantity = value;
    }
}
