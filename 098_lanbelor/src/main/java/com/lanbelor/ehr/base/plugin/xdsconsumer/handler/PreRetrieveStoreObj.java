/*
 * Serializable holder that bundles a retrieve request, its response and the raw document bytes,
 * with every field null until it is set by the three-argument constructor or a setter. toString
 * prints the request and the response, but only the byte count of the document, or the word null.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;

import java.io.Serializable;

public class PreRetrieveStoreObj
implements Serializable {

    private static final long serialVersionUID = -559306662888212435L;

    private EhrXdsRetrReq rq = null;
    private EhrXdsRetrRsp rsp = null;
    private byte[] docBytes = null;

    public PreRetrieveStoreObj() {

    }

    public PreRetrieveStoreObj(EhrXdsRetrReq rq, EhrXdsRetrRsp rsp, byte[] docBytes) {
        this.rq = rq;
        this.rsp = rsp;
        this.docBytes = docBytes;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("*** PreRetrieveStoreObj ***\n");
        sb.append("--> Request:\n" + this.rq + "\n");
        sb.append("--> Response:\n" + this.rsp + "\n");
        // Prints only the length, so large documents are never dumped into the text.
        sb.append("--> docBytes.length: " + (docBytes != null ? docBytes.length : "null") + "\n");

        sb.append("\n");
        return sb.toString();
    }

    public EhrXdsRetrRsp getRsp() {
        return rsp;
    }

    public void setRsp(EhrXdsRetrRsp rsp) {
        this.rsp = rsp;
    }

    public byte[] getDocBytes() {
        return docBytes;
    }

    public void setDocBytes(byte[] docBytes) {
        this.docBytes = docBytes;
    }

    public void setRq(EhrXdsRetrReq rq) {
        this.rq = rq;
    }

    public EhrXdsRetrReq getRq() {
        return this.rq;
    }

}
