/*
 * Serializable bean for one forward queue entry, with a getter and a setter for each field: group,
 * status, retry and instance counts, identifiers, timestamps, and raw byte payloads. Numeric
 * fields start at -1, strings at "", and the byte arrays and the Date at null, so a fresh instance
 * returns no null strings or numbers until a setter stores one.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import java.io.Serializable;
import java.util.Date;

public class ForwardQueueFilterClientDto implements Serializable {

    private static final long serialVersionUID = 2453843980128184672L;

    private String forwardGroup = "";
    /**
     * Boxed Integer, so a setter can store null here, and any caller that unboxes the result would
     * then throw NullPointerException. The same applies to retry and instCnt.
     */
    private Integer active = -1;
    /**
     * Capitalised field name. Its setter assigns without "this." because the parameter name
     * differs in case.
     */
    private String OrderStatus = "";
    private Integer retry = -1;
    private String called = "";
    private String calling = "";
    /**
     * Primitive long, unlike the boxed counters, so it can never be null and starts at -1. It is
     * held separately from touchedDateTime, which is a Date.
     */
    private long creationDateTime = -1;
    private String creationNode = "";
    /**
     * Capitalised like OrderStatus, and assigned directly in setDestination for the same reason.
     */
    private String Destination = "";
    private String forwardChain = "";
    private String forwardType = "";
    private Integer instCnt = -1;
    private String lastErr = "";

    private String patUid = "";
    private String pk = "";
    private String serUid = "";
    private String serviceCfgName = "";
    private String statusHistory = "";

    private String styUid = "";
    private String transactionID = "";
    private String uID = "";

    /**
     * The getters return these arrays and the setters store them without copying. Changes to an
     * array's contents through any holder of the reference show up here.
     */
    private byte[] dataFile = null;
    private byte[] errorObj = null;
    private byte[] props = null;

    /**
     * Only field besides the byte arrays that starts as null, so callers must check it before use.
     */
    private Date touchedDateTime = null;

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        OrderStatus = orderStatus;
    }

    public Integer getRetry() {
        return retry;
    }

    public void setRetry(Integer retry) {
        this.retry = retry;
    }

    public String getForwardGroup() {
        return forwardGroup;
    }

    public void setForwardGroup(String forwardGroup) {
        this.forwardGroup = forwardGroup;
    }

    public String getCalled() {
        return called;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public String getCalling() {
        return calling;
    }

    public void setCalling(String calling) {
        this.calling = calling;
    }

    /**
     * Returns -1 when nothing was set, which is not a real epoch-millisecond value callers should
     * format.
     */
    public long getCreationDateTime() {
        return creationDateTime;
    }

    public void setCreationDateTime(long creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public String getCreationNode() {
        return creationNode;
    }

    public void setCreationNode(String creationNode) {
        this.creationNode = creationNode;
    }

    public String getDestination() {
        return Destination;
    }

    public void setDestination(String destination) {
        Destination = destination;
    }

    public String getForwardChain() {
        return forwardChain;
    }

    public void setForwardChain(String forwardChain) {
        this.forwardChain = forwardChain;
    }

    public String getForwardType() {
        return forwardType;
    }

    public void setForwardType(String forwardType) {
        this.forwardType = forwardType;
    }

    /**
     * Defaults to -1 like active and retry, so a count of zero is distinguishable from an unset
     * count.
     */
    public Integer getInstCnt() {
        return instCnt;
    }

    public void setInstCnt(Integer instCnt) {
        this.instCnt = instCnt;
    }

    public String getLastErr() {
        return lastErr;
    }

    public void setLastErr(String lastErr) {
        this.lastErr = lastErr;
    }

    public String getPatUid() {
        return patUid;
    }

    public void setPatUid(String patUid) {
        this.patUid = patUid;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getSerUid() {
        return serUid;
    }

    public void setSerUid(String serUid) {
        this.serUid = serUid;
    }

    public String getServiceCfgName() {
        return serviceCfgName;
    }

    public void setServiceCfgName(String serviceCfgName) {
        this.serviceCfgName = serviceCfgName;
    }

    public String getStatusHistory() {
        return statusHistory;
    }

    public void setStatusHistory(String statusHistory) {
        this.statusHistory = statusHistory;
    }

    public String getStyUid() {
        return styUid;
    }

    public void setStyUid(String styUid) {
        this.styUid = styUid;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * This pair and getuID/setuID read and write the same uID field. A value set through either
     * pair is seen through both.
     */
    public String getUID() {
        return uID;
    }

    public void setUID(String uID) {
        this.uID = uID;
    }

    /**
     * The lowercase form differs only in the letter after get/set, giving bean tools a second
     * property name for the same field.
     */
    public String getuID() {
        return uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }

    public byte[] getDataFile() {
        return dataFile;
    }

    public void setDataFile(byte[] dataFile) {
        this.dataFile = dataFile;
    }

    public byte[] getErrorObj() {
        return errorObj;
    }

    public void setErrorObj(byte[] errorObj) {
        this.errorObj = errorObj;
    }

    public byte[] getProps() {
        return props;
    }

    public void setProps(byte[] props) {
        this.props = props;
    }

    public Date getTouchedDateTime() {
        return touchedDateTime;
    }

    public void setTouchedDateTime(Date touchedDateTime) {
        this.touchedDateTime = touchedDateTime;
    }

}
